/*
 * Wraps one JSONArray given at construction and hands the same reference back through getArray.
 */
package com.evdedex.conversation.data;

import org.json.JSONArray;

public class ArrayHolder {
    private JSONArray array;

    public ArrayHolder(JSONArray array) {
        this.array = array;
    }

    public JSONArray getArray() {
        return array;
    }
}
