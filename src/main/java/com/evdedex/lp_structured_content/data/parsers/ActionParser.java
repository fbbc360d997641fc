/*
 * Turns a click's JSON action array into model objects, one for each entry with a known type, in
 * array order. Each entry is parsed in its own try block, so one bad entry does not stop the rest.
 * The result can be shorter than the input, and it is empty when no entry parses.
 */
package com.evdedex.lp_structured_content.data.parsers;

import com.evdedex.lp_structured_content.data.model.actions.DatePickerAction;
import com.evdedex.lp_structured_content.data.model.actions.ElementBase;
import com.evdedex.lp_structured_content.data.model.actions.LinkAction;
import com.evdedex.lp_structured_content.data.model.actions.NavigateAction;
import com.evdedex.lp_structured_content.data.model.actions.PublishTextAction;
import com.evdedex.lp_structured_content.logger.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses a click's "actions" by their "type"; unknown or bad actions are logged and left out. The
 * click's metadata goes with publish-text, and with the date picker as its "metadata".
 */
public class ActionParser {
    private static final String TAG = "ActionParser";

    public static List<ElementBase> parse(JSONArray actions, JSONArray metadata) {
        List<ElementBase> result = new ArrayList<>();
        for (int i = 0; i < actions.length(); i++) {
            try {
                JSONObject action = actions.getJSONObject(i);
                // getString throws when "type" is missing, and that throw lands in the catch
                // below.
                switch (action.getString("type")) {
                    case "link": result.add(new LinkAction(action)); break;
                    case "navigate": result.add(new NavigateAction(action)); break;
                    case "publishText": result.add(new PublishTextAction(action, metadata)); break;
                    // put writes the metadata into the action object itself and returns that
                    // object, so the caller's array entry is changed too.
                    case "datePicker": result.add(new DatePickerAction(action.put("metadata", metadata))); break;
                    default: Logger.instance.warn(TAG, "Unknown action: " + action);
                }
            } catch (JSONException e) {
                Logger.instance.error(TAG, "Bad action: " + e);
            }
        }
        return result;
    }
}
