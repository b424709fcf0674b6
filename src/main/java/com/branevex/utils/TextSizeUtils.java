package com.branevex.utils;

/**
 * Text sizes (sp) that keep an amount inside the round spend chart: the longer the text, the
 * smaller.
 */
public final class TextSizeUtils {

    private TextSizeUtils() {
    }

    public static float getTextSize(String text) {
        int length = text != null ? text.length() : 0;
        if (length <= 6) {
            return 28f;
        } else if (length <= 8) {
            return 24f;
        } else if (length <= 10) {
            return 20f;
        } else if (length <= 12) {
            return 17f;
        }
        return 14f;
    }
}
