package com.evdedex.lp_structured_content.ui;

/**
 * Notified when an element action was clicked
 */
public interface ElementActionHandler {

    /**
     * Invoked on element action handled
     */
    void onClick();
}
