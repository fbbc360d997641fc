package com.evdedex.infra.utils;

import android.util.Patterns;

/** Finds web addresses in a text. */
public class UrlUtils {

    public static boolean containsUrl(String text) {
        return text != null && Patterns.WEB_URL.matcher(text).find();
    }
}
