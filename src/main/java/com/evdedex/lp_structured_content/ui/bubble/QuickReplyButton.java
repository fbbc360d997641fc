/*
 * Turns a button element of a quick-replies tree into one inflated Button, shortening its title,
 * drawing its background shape and describing it for accessibility by its place among the replies.
 * The other visit callbacks build nothing, so the caller reads the result afterwards through
 * getLastButton. A click first sends the element's actions to the BubbleContext through the
 * inherited dispatch and then, when one was given, notifies the ElementActionHandler. The
 * description builder is kept across visits, so each description returned also holds those built
 * earlier by the same instance.
 */
package com.evdedex.lp_structured_content.ui.bubble;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import com.evdedex.lp_structured_content.R;
import com.evdedex.lp_structured_content.data.model.actions.ElementBase;
import com.evdedex.lp_structured_content.logger.Logger;
import com.evdedex.lp_structured_content.model.tree.node.ClickableNode;
import com.evdedex.lp_structured_content.model.tree.node.content.ButtonElement;
import com.evdedex.lp_structured_content.model.tree.node.content.ElementStyle;
import com.evdedex.lp_structured_content.model.tree.node.content.ImageElement;
import com.evdedex.lp_structured_content.model.tree.node.content.MapElement;
import com.evdedex.lp_structured_content.model.tree.node.content.TextElement;
import com.evdedex.lp_structured_content.model.tree.node.layout.CarouselElement;
import com.evdedex.lp_structured_content.model.tree.node.layout.LayoutElement;
import com.evdedex.lp_structured_content.model.tree.node.layout.QuickRepliesElement;
import com.evdedex.lp_structured_content.ui.BubbleContext;
import com.evdedex.lp_structured_content.ui.ElementActionHandler;

/**
 * Quick Reply Button builder.
 * Handles the initialization of the quick replies element.
 * Builds views only for button elements; the other visit methods do nothing.
 */
public class QuickReplyButton extends BaseViewBuilder {
    /**
     * Passed to the inflater only to resolve layout params; the button is not attached to it here.
     */
    private ViewGroup container;
    private int textLimit;
    /**
     * Position and count are used only as the first two arguments of the content description
     * format.
     */
    private int position;
    private int count;
    /**
     * Null until a button element is visited; each later visit replaces it.
     */
    private View lastButton = null;

    public QuickReplyButton(Context context, ViewGroup container,
                            BubbleContext actionListener, ElementActionHandler clickListener,
                            int position, int count, DimensionListener listener, BubbleOptions bubbleOptions) {
        super(context, actionListener, listener, bubbleOptions);
        this.container = container;
        // Written straight to the inherited field, with the same effect as calling
        // setClickListener.
        this.clickListener = clickListener;
        textLimit = context.getResources().getInteger(R.integer.lp_quick_replies_button_text_limit);
        this.position = position;
        this.count = count;
    }

    @Override
    public void visitButtonElement(ButtonElement elem) {
        Button button = (Button) LayoutInflater.from(context).inflate(R.layout.lp_structured_content_bubble_quick_reply_button, container, false);
        String btnText = elem.getTitle();
        // With a limit of 25, a 30-character title keeps its first 22 characters plus "...", 25 in
        // all; a title of exactly 25 is kept whole.
        button.setText(btnText.length() > textLimit ? btnText.substring(0, textLimit - 3) + "..." : btnText);

        applyTextStyle(button, elem.getStyle());

        // A button whose element has no actions is made neither clickable nor long-clickable.
        setupClickListener(elem, button);

        // The override ignores the label and empty type, and the accumulated builder text replaces
        // the description set inside the call.
        button.setContentDescription(buildContentDescription(button, context.getString(R.string.lp_accessibility_sc_button), "", elem.getTitle()));
        lastButton = button;
    }

    /**
     * Returns null when no button element was visited.
     */
    public View getLastButton() {
        return lastButton;
    }

    @Override
    protected String buildContentDescription(View view, String label, String type, String text){

        // Format arguments are position, count, then title; the label and type parameters are
        // ignored.
        String descriptionText = String.format(context.getResources().getString(R.string.lpmessaging_ui_quick_replies_button_content_description), position , count, (text != null ? text : ""));
        view.setContentDescription(descriptionText);
        descriptionBuilder.append(descriptionText);
        return descriptionBuilder.toString();
    }

    @Override
    protected void activateActions(List<ElementBase> compositeAction, ClickableNode elem) {
        // Actions go to the BubbleContext before the handler's onClick, so any publish or link
        // runs first.
        super.activateActions(compositeAction, elem);
        if(clickListener != null) {
            // The cast fails for a non-button node; the exception is logged so onClick still runs.
            try {
                Logger.instance.debug("QuickRepliesViewBuilderVisitor: QUICK_REPLIES", "Button '" + ((ButtonElement) elem).getTitle() + "' was clicked");
            }
            catch (Exception error) {
                Logger.instance.warn("QuickRepliesViewBuilderVisitor: QUICK_REPLIES", "activateActions: QuickReplies element is not a button. Cannot log: " + error);
            }

            clickListener.onClick();
        }
    }

    /**
     * Images, maps, text, carousels, layouts and nested quick replies yield no view in this
     * builder.
     */
    @Override
    public void visitImageElement(ImageElement imageElement) {
        // not relevant
    }

    @Override
    public void visitMapElement(MapElement mapElement) {
        // not relevant
    }

    @Override
    public void visitTextElement(TextElement textElement) {
        // not relevant
    }

    @Override
    public void visitCarouselElement(CarouselElement carousel) {
        // not relevant
    }

    @Override
    protected void applyTextStyle(TextView view, ElementStyle style) {
        // The base call sets text color, typeface, background color and size; this step then adds
        // the border and corner radius.
        super.applyTextStyle(view, style);
        // The dimension in pixels is cut to an int before being used as the stroke width.
        int borderWidth = (int) context.getResources().getDimension(R.dimen.lpui_quick_reply_button_border_width);

        GradientDrawable background = (GradientDrawable) view.getBackground();
        // Mutating keeps the stroke and radius from spreading to other buttons inflated from the
        // same drawable resource.
        background.mutate();

        if (style.getBackgroundColor() != null) {
            background.setColor(style.getBackgroundColor());
        }

        // Without a border color no stroke is drawn, whatever the width.
        if (style.getBorderColor() != null) {
            background.setStroke(borderWidth, style.getBorderColor());
        }

        if (style.getBorderRadius() != null) {
            background.setCornerRadius(style.getBorderRadius());
        }
        view.setBackground(background);
    }

    @Override
    public void visitLayoutElement(LayoutElement layoutElement) {
        // not relevant
    }

    @Override
    public void visitQuickRepliesElement(QuickRepliesElement quickReplies) {
        // not relevant
    }

}
