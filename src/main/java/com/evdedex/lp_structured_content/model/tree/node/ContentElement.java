package com.evdedex.lp_structured_content.model.tree.node;

import com.evdedex.lp_structured_content.data.visitor.Visitable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the content tree. The JSON constructor requires "type", and parent is set only through
 * setParent.
 */
public abstract class ContentElement implements Visitable {
    protected String type;

    private ContentElement parent;
    /**
     * All four flags start true until setFlags changes them.
     */
    public boolean visible = true;
    public boolean enabled = true;
    public boolean highlighted = true;
    public boolean selectable = true;

    public ContentElement(String type) {
        this.type = type;
    }

    public ContentElement(JSONObject jsonObject) throws JSONException {
        type = jsonObject.getString("type");
    }

    public String getType() {
        return type;
    }

    public void setFlags(boolean visible, boolean enabled, boolean highlighted, boolean selectable) {
        this.visible = visible;
        this.enabled = enabled;
        this.highlighted = highlighted;
        this.selectable = selectable;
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
