package com.evdedex.lp_structured_content.utils;

import android.graphics.Color;

public class ColorParser {
    /**
     * "#RRGGBB", "#AARRGGBB" or a colour name; null for anything else.
     */
    public static Integer parse(String color) {
        try {
            // "#ff0000" gives 0xFFFF0000; the short form "#f00" is rejected and gives null.
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
