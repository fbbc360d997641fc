package com.evdedex.lp_structured_content.data.visitor;

/**
 * An element of the structured content tree that a visitor can walk.
 */
public interface Visitable {
    /**
     * An implementation calls the visitor method for its own kind.
     */
    void accept(StructuredContentElementCallback visitor);
}
