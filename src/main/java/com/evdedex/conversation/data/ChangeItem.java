/*
 * Parses one change entry into a required type string and a ChangeResult built from the required
 * nested result object; a missing key raises JSONException.
 */
package com.evdedex.conversation.data;

import com.evdedex.errors.SdkError;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeItem {

    public String type;
    public ChangeResult result;

    public ChangeItem(JSONObject json) throws JSONException, SdkError {
        type = json.getString("type");
        result = new ChangeResult(json.getJSONObject("result"));
    }
}
