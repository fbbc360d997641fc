/*
 * Root of the structured content tree. Every node has a type string, an optional parent link and
 * four border flags, and is visitable.
 */
package com.evdedex.lp_structured_content.model.tree.node;

import com.evdedex.lp_structured_content.data.visitor.Visitable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ContentElement implements Visitable {
    protected String type;

    /**
     * Neither constructor sets it, so it stays null until setParent is called, as for a root node.
     */
    private ContentElement parent;
    /**
     * The sides that show a border; all four start true until setCorners changes them.
     */
    public boolean bottom = true;
    public boolean left = true;
    public boolean top = true;
    public boolean right = true;

    public ContentElement(String type) {
        this.type = type;
    }

    public ContentElement(JSONObject jsonObject) throws JSONException {
        // "type" is required, and its absence throws JSONException.
        type = jsonObject.getString("type");
    }

    public String getType() {
        return type;
    }

    public void setCorners(boolean bottom, boolean left, boolean top, boolean right) {
        this.bottom = bottom;
        this.left = left;
        this.top = top;
        this.right = right;
    }

    public ContentElement getParent() {
        return parent;
    }

    public void setParent(ContentElement parent) {
        this.parent = parent;
    }

    @Override
    public abstract String toString();
}
