/*
 * Builds, once at construction, the JSON object that describes this client and device, and
 * serialises it on request. The constructor resolves the app id and SDK version first because
 * buildProperties reads both fields. It falls back to values stored in app-level preferences when
 * none are given, and saves them when they are. toJsonString can add one more feature to the
 * stored object, depending on a feature flag and the caller. buildLogHeader formats much of the
 * same device data as a readable block for the log.
 */
package com.evdedex.messaging.controller;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.evdedex.infra.InfraCore;
import com.evdedex.infra.configuration.Configuration;
import com.evdedex.infra.errors.ErrorCodes;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.preferences.PreferenceManager;
import com.evdedex.infra.res.FeatureResources.FeatureFlags;
import com.evdedex.infra.utils.AppInfoUtils;
import com.evdedex.infra.utils.OsUtils;
import com.evdedex.messaging.EvdeDex;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for building the Client JSON.
 * Enum values pushed to JSON includes: DeviceFamily, OperatingSystem, IntegrationType,
 * Client's features (adds features based on configurations and feature flags).
 * In addition to enums, the JSON contains other fields such as
 * appId, os version, integration version, etc.
 */
public class ClientProperties {

    private String appId;
    private String sdkVersion;
    private JSONObject properties;
    private final String hostAddress;

    /**
     * InetAddress.getLocalHost is resolved once here. On UnknownHostException the address falls
     * back to the string "unknown" and construction carries on.
     */
    public ClientProperties(String appId, String sdkVersion) {
        String tmpIpAddress = "";
        try {
            tmpIpAddress = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            AppLogger.instance.error("ClientProperties", ErrorCodes.ERR_0000008E, "Failed to get ip address, unknown host exception.", e);
            tmpIpAddress = "unknown"; //default in case of unknown host exception
        }

        hostAddress = tmpIpAddress;

        // Must run before buildProperties, which copies appId and sdkVersion into the JSON.
        setAppId(appId);
        setSdkVersion(sdkVersion);
        buildProperties();
        String logHeader = buildLogHeader(InfraCore.instance.getApplicationContext(), "Created ClientProperties:", appId);
        AppLogger.instance.verbose("ClientProperties", logHeader);
    }

    /**
     * With both values null, the app id and SDK version come from preferences, or are empty
     * strings if nothing was stored.
     */
    public ClientProperties() {
        this(null, null);
    }

    /**
     * A JSONException stops filling at the failing key and is only logged, so properties may end
     * up with fewer fields than listed here.
     */
    private void buildProperties() {
        properties = new JSONObject();

        try {
            Context context = InfraCore.instance.getApplicationContext();

            properties.put("appId", appId);
            properties.put("appVersion", AppInfoUtils.getAppVersion(context));
            properties.put("deviceFamily", DeviceFamily.MOBILE.name());
            properties.put("os", OperatingSystem.ANDROID.name());
            properties.put("osName", OsUtils.instance.getOsName());
            properties.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
            properties.put("deviceModel", Build.MODEL);
            properties.put("deviceManufacture", Build.MANUFACTURER);
            properties.put("integration", IntegrationType.MOBILE_SDK.name());
            properties.put("integrationVersion", sdkVersion);
            properties.put("type", ".ClientProperties");


            // Seven features are always advertised. The two flag checks below can raise the count
            // to nine.
            JSONArray array = new JSONArray();
            array.put(ClientFeature.PHOTO_SHARING.name())
                    .put(ClientFeature.CO_APP.name())
                    .put(ClientFeature.RICH_CONTENT.name())
                    .put(ClientFeature.SECURE_FORMS.name())
                    .put(ClientFeature.AUTO_MESSAGES.name())
                    .put(ClientFeature.QUICK_REPLIES.name())
                    .put(ClientFeature.MULTI_DIALOG.name());

            if(Configuration.getBoolean(FeatureFlags.enable_file_Sharing)) {
                array.put(ClientFeature.FILE_SHARING.name());
            }

            if(Configuration.getBoolean(FeatureFlags.enable_markdown_hyperlink)) {
                array.put(ClientFeature.MARKDOWN_HYPERLINKS.name());
            }

            properties.put("features", array);

            properties.put("timeZone", TimeZone.getDefault().getID());
        } catch (JSONException e) {
            AppLogger.instance.error("ClientProperties", ErrorCodes.ERR_0000008F, "JSONException while adding properties to JSON Object.", e);
        }
    }

    /**
     * The feature flag is read on every call. With it on and isApp false, CO_BROWSE is appended to
     * the features array held in properties, so it stays there for all later calls, including ones
     * with isApp true. hasCoBrowseFeature keeps it from being added twice.
     */
    public String toJsonString(boolean isApp) {
        String jsonString = "";
        if(Configuration.getBoolean(FeatureFlags.lp_enable_voice_video_call)) {
        try {
            if(!isApp) {
            boolean hasCoBrowse = hasCoBrowseFeature(properties.getJSONArray("features"));
            if(!hasCoBrowse){
                properties.getJSONArray("features").put(ClientFeature.CO_BROWSE.name());
            }
        }
        }catch ( JSONException e) {
            AppLogger.instance.error("ClientProperties", ErrorCodes.ERR_0000008F, "JSONException while adding properties to JSON Object.", e);
        }
        }
        jsonString =  properties.toString();
        return jsonString;
    }
    /**
     * Scans the array entry by entry for the CO_BROWSE name.
     */
    private boolean hasCoBrowseFeature(JSONArray json) throws JSONException{
        for (int i = 0; i < json.length(); i++) {
            if (json.getString(i).equals(ClientFeature.CO_BROWSE.name())) {
                return true;
            }
        }

        return false;
    }

    /**
     * An empty or null app id keeps whatever was stored before, or "" if nothing was. A non-empty
     * one overwrites the stored value.
     */
    private void setAppId(String appId) {
        if (TextUtils.isEmpty(appId)) {
            this.appId = PreferenceManager.getInstance().getStringValue("APP_ID_PREFERENCE_KEY", "appLevelPreferences", "");
        } else {
            this.appId = appId;
            PreferenceManager.getInstance().setStringValue("APP_ID_PREFERENCE_KEY", "appLevelPreferences", this.appId);
        }
    }

    /**
     * The clear-database flag is raised only when a version was stored before and differs from the
     * given one. A stored x with a given y sets it. A first run with nothing stored, or the same
     * version again, leaves it untouched. This method never clears the flag.
     */
    private void setSdkVersion(String sdkVersion) {
        if (TextUtils.isEmpty(sdkVersion)) {
            this.sdkVersion = PreferenceManager.getInstance().getStringValue("SDK_VERSION_PREFERENCE_KEY", "appLevelPreferences", "");
        } else {
            String version = PreferenceManager.getInstance().getStringValue("SDK_VERSION_PREFERENCE_KEY", "appLevelPreferences", "");

            if (!TextUtils.isEmpty(version) && !version.equals(sdkVersion)) {
                PreferenceManager.getInstance().setBooleanValue("SDK_VERSION_CHANGED_CLEAR_DATABASE_KEY", "appLevelPreferences", true);
            }

            this.sdkVersion = sdkVersion;
            PreferenceManager.getInstance().setStringValue("SDK_VERSION_PREFERENCE_KEY", "appLevelPreferences", this.sdkVersion);
        }
    }

    /**
     * Removes the three stored values but leaves this object's fields and properties as they are.
     */
    public void clearPreferences() {
        PreferenceManager.getInstance().remove("APP_ID_PREFERENCE_KEY", "appLevelPreferences");
        PreferenceManager.getInstance().remove("SDK_VERSION_PREFERENCE_KEY", "appLevelPreferences");
        PreferenceManager.getInstance().remove("SDK_VERSION_CHANGED_CLEAR_DATABASE_KEY", "appLevelPreferences");
    }

    /**
     * Static, so it can be called without an instance. The host app id line is left out when appId
     * is null. The OS version line shows the release name, while the JSON carries the numeric API
     * level.
     */
    public static String buildLogHeader(Context context, String title, String appId) {
        StringBuilder sb = new StringBuilder();
        sb.append("\n========================================\n");
        sb.append(title).append("\n");
        sb.append("----------------------------------------\n");
        sb.append("Device Family:      ").append(DeviceFamily.MOBILE.name()).append("\n");
        sb.append("OS:                 ").append(OperatingSystem.ANDROID.name()).append("\n");
        sb.append("OS Name:            ").append(OsUtils.instance.getOsName()).append("\n");
        sb.append("OS Version:         ").append(Build.VERSION.RELEASE).append("\n");
        sb.append("OS Codename:        ").append(Build.VERSION.CODENAME).append("\n");
        sb.append("API Version:        ").append(Build.VERSION.SDK_INT).append("\n");
        sb.append("Device Model:       ").append(Build.MODEL).append("\n");
        sb.append("Device Maker:       ").append(Build.MANUFACTURER).append("\n");

        if (appId != null) {
            sb.append("Host App ID:        ").append(appId).append("\n");
        }

        sb.append("Host App Version:   ").append(AppInfoUtils.getAppVersion(context)).append("\n");
        sb.append("LP Client:          ").append(IntegrationType.MOBILE_SDK.name()).append("\n");
        // The SDK's own version, which does not have to match sdkVersion.
        sb.append("LP Client Version:  ").append(EvdeDex.SDK_VERSION).append("\n");
        sb.append("========================================");

        return sb.toString();
    }


    /**
     * Only MOBILE is used, and its name is what goes into the JSON and the log header.
     */
    private enum DeviceFamily {
        MOBILE,
        TABLET,
        PERSONAL_COMPUTER,
        PDA,
        OTHER,
        UNKNOWN
    }


    private enum OperatingSystem {
        WINDOWS,
        LINUX,
        OSX,
        ANDROID,
        IOS,
        OTHER
    }


    private enum IntegrationType {
        WEB_SDK,
        MOBILE_SDK,
        BRAND_SDK
    }

    /**
     * Public, unlike the other enums. The constant names are the strings sent in the features
     * array.
     */
    public enum ClientFeature {
        CO_BROWSE,
        CO_APP,
        PHOTO_SHARING,
        SECURE_FORMS,
        RICH_CONTENT,
        AUTO_MESSAGES,
        QUICK_REPLIES,
        MULTI_DIALOG,
        FILE_SHARING,
        MARKDOWN_HYPERLINKS
    }
}
