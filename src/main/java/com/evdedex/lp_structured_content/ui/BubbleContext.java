package com.evdedex.lp_structured_content.ui;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Provides context regarding the bubble and delegating actions from elements in Structured Content and
 * Quick Replies
 */
public abstract class BubbleContext {

    /**
     * Delegate the link actions
     * @param uri The link uri
     * @param elementMetaData element meta data
     */
    public abstract void onLink(String uri, JSONArray elementMetaData);

    /**
     * Delegate the navigation actions
     * @param latitude The 'Lat' of coordinates
     * @param longitude The 'Long' of coordinates
     * @param elementMetaData element meta data
     */
    public abstract void onNavigate(String latitude, String longitude, JSONArray elementMetaData);

    /**
     * Delegate the publish text actions
     * @param payload The quick reply text
     * @param elementMetaData element meta data
     */
    public abstract void onPublishText(String payload, JSONArray elementMetaData);

    /**
     * On DatePicker action called
     * @param params The date picker parameters
     */
    public abstract void onDatePicker(JSONObject params);

}
