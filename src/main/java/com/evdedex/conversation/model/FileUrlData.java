/*
 * Parses a file URL response into a relative path and the TempUrlParams built from its required
 * queryParams object, then logs the path, temporary URL and expiry.
 */
package com.evdedex.conversation.model;

import com.evdedex.conversation.data.TempUrlParams;
import com.evdedex.infra.log.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUrlData {

    private static final String TAG = "FileUrlData";

    public String relativePath;
    public TempUrlParams queryParams;

    public FileUrlData(JSONObject json) throws JSONException {
        // A null payload leaves both fields null.
        if (json == null) {
            return;
        }

        relativePath = json.optString("relativePath");

        queryParams = new TempUrlParams(json.getJSONObject("queryParams"));

        AppLogger.instance.debug(TAG, "RELATIVE_PATH:" + relativePath + " TEMP_URL:" + queryParams.tempUrl + " EXPIRE_TIME:" + queryParams.expireTime);
    }

}
