package com.evdedex.infra.ui.view.util;

public class UrlHelper {

    /**
     * Urls starting with "http" and any url with a null origin are returned unchanged.
     */
    public static String resolveUrl(String origin, String url) {
        if (origin == null || url.startsWith("http")) {
            return url;
        }

        String slashIfNeeded = url.startsWith("/") ?  "" : "/";

        // Skip the scheme part ("https://") when looking for the end of the host
        int indexOfSlash = origin.indexOf("/", "https://".length());

        if (indexOfSlash > -1) {
            String host = origin.substring(0, origin.indexOf("/", "https://".length()));
            return host + slashIfNeeded + url;
        }

        return origin + slashIfNeeded + url;
    }

}
