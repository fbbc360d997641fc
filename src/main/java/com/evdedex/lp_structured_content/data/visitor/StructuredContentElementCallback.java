/*
 * Gives the structured content tree double dispatch. Each element's accept calls the method for
 * its own kind, so one implementing class handles every kind of element.
 */
package com.evdedex.lp_structured_content.data.visitor;

import com.evdedex.lp_structured_content.model.tree.node.content.ButtonElement;
import com.evdedex.lp_structured_content.model.tree.node.content.ImageElement;
import com.evdedex.lp_structured_content.model.tree.node.content.MapElement;
import com.evdedex.lp_structured_content.model.tree.node.content.TextElement;
import com.evdedex.lp_structured_content.model.tree.node.layout.CarouselElement;
import com.evdedex.lp_structured_content.model.tree.node.layout.LayoutElement;
import com.evdedex.lp_structured_content.model.tree.node.layout.QuickRepliesElement;

/**
 * Visitor of the structured content tree: one call per element kind.
 */
public interface StructuredContentElementCallback {
    void visitButtonElement(ButtonElement element);

    void visitImageElement(ImageElement element);

    void visitMapElement(MapElement element);

    void visitTextElement(TextElement element);

    void visitLayoutElement(LayoutElement element);

    void visitCarouselElement(CarouselElement element);

    void visitQuickRepliesElement(QuickRepliesElement element);

    // The content elements call visit(this).
    default void visit(ButtonElement element) {
        // These overloads only forward to the matching visitXxx method. They exist for the four
        // content kinds only. The layout classes here call visitLayoutElement,
        // visitCarouselElement or visitQuickRepliesElement directly from accept.
        visitButtonElement(element);
    }

    default void visit(ImageElement element) {
        visitImageElement(element);
    }

    default void visit(MapElement element) {
        visitMapElement(element);
    }

    default void visit(TextElement element) {
        visitTextElement(element);
    }
}
