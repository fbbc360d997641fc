/*
 * Parses a float from text, giving defaultValue when the text is not a number, such as "abc".
 */
package com.evdedex.lp_structured_content.utils;

public class FloatParser {
    public static float parse(String value, float defaultValue) {
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
