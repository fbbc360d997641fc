package com.evdedex.messaging.model;

import com.evdedex.conversation.data.ConversationSnapshot;
import com.evdedex.errors.SdkError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One page of the history's conversation list: {conversationHistoryRecords: [...], _metadata:
 * {count, next: {href}}}; nextUrl is the next page's URL, null on the last page.
 */
public class ConversationsPage {

    public String nextUrl;
    private final ArrayList<ConversationSnapshot> conversations;
    private final int total;

    public ConversationsPage(String json) throws JSONException {
        JSONObject page = new JSONObject(json);
        JSONArray records = page.optJSONArray("conversationHistoryRecords");
        // A missing array leaves the list null rather than empty, so a page without a list can be
        // told apart from an empty one.
        conversations = records == null ? null : new ArrayList<>();
        for (int i = 0; records != null && i < records.length(); i++) {
            try {
                conversations.add(new ConversationSnapshot(records.getJSONObject(i)));
            } catch (SdkError e) {
                // A record that fails to parse fails the whole page, and it surfaces as the
                // constructor's one checked exception.
                throw new JSONException("Bad conversation: " + e.getMessage());
            }
        }
        JSONObject metadata = page.optJSONObject("_metadata");
        // Both the total and nextUrl fall back (0 and null) when _metadata is absent.
        total = metadata == null ? 0 : metadata.optInt("count");
        JSONObject next = metadata == null ? null : metadata.optJSONObject("next");
        nextUrl = next == null ? null : next.optString("href", null);
    }

    /** Null when the page has no conversation list. */
    public ArrayList<ConversationSnapshot> getConversations() {
        return conversations;
    }

    public int getTotal() {
        return total;
    }
}
