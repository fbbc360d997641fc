package com.evdedex.conversation.data;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signature and expiry that make a file URL valid for a while.
 */
public class TempUrlParams {

    public String tempUrl;
    public String expireTime;

    public TempUrlParams(JSONObject json) throws JSONException {
        // Both fields are required, and a missing one throws JSONException.
        tempUrl = json.getString("temp_url_sig");
        expireTime = json.getString("temp_url_expires");
    }

    public Uri.Builder addParams(Uri.Builder builder) {
        // The query names match the JSON keys. The same builder is appended to and returned.
        return builder.appendQueryParameter("temp_url_sig", tempUrl)
                .appendQueryParameter("temp_url_expires", expireTime);
    }
}
