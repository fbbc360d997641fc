package com.evdedex.infra.utils;

import android.util.Patterns;

import java.util.regex.Matcher;

/** Finds web addresses in a text. */
public class UrlUtils {

    public static boolean containsUrl(String text) {
        return text != null && Patterns.WEB_URL.matcher(text).find();
    }

    /** The text's first web address, as https when it names no scheme; null when it has none. */
    public static String findUrl(String text) {
        // Unlike containsUrl, text must not be null here.
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        if (!matcher.find()) {
            return null;
        }
        return matcher.group().contains("://") ? matcher.group() : "https://" + matcher.group();
    }
}
