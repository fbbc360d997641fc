/*
 * Abstract base for parsed click actions. It adds nothing to ContentElement, whose constructor
 * reads the required "type" field.
 */
package com.evdedex.lp_structured_content.data.model.actions;

import com.evdedex.lp_structured_content.model.tree.node.ContentElement;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class ElementBase extends ContentElement {

    public ElementBase(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }
}
