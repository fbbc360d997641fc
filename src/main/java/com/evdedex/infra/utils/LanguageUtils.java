package com.evdedex.infra.utils;

import java.util.Locale;

/**
 * The language of the conversation: the device's, until the engagement's configuration gives one.
 */
public class LanguageUtils {

    private static final LanguageUtils instance = new LanguageUtils();

    /**
     * Volatile, so a language set on one thread is seen by readers on others; "en" for an English
     * locale.
     */
    private volatile String language = Locale.getDefault().getLanguage();

    public static LanguageUtils getInstance() {
        return instance;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
