package com.nordadex.purchases.ui.utils;

import android.graphics.Color;
import android.text.TextUtils;

public class AWColorUtil {

    /**
     * Parses "#rrggbb" and applies an opacity from "0" to "1" when one is given. Throws on a
     * colour or opacity that can't be parsed.
     */
    public static int parseColor(String color, String opacity) {
        int parsed = Color.parseColor(color);
        if (TextUtils.isEmpty(opacity)) {
            return parsed;
        }
        // Opacity "0.5" gives alpha round(127.5) = 128. Any alpha already in the colour, e.g. from
        // "#aarrggbb", is replaced.
        int alpha = Math.round(Float.parseFloat(opacity) * 255);
        return Color.argb(alpha, Color.red(parsed), Color.green(parsed), Color.blue(parsed));
    }
}
