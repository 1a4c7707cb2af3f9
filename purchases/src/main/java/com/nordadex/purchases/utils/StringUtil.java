/*
 * Concatenates varargs strings into one, with an overload that appends into a caller-supplied
 * StringBuilder and returns it for chaining.
 */
package com.nordadex.purchases.utils;

/**
 * Joins fewer than four strings with +, more with a StringBuilder
 **/
public class StringUtil {
    public static String append(String... strs) {
        if (strs.length < 4) {
            String tmp = "";
            for (String s: strs) {
                // Null elements become the text "null" in both branches; no arguments yields "".
                tmp += s;
            }
            return tmp;
        } else {
            return append(new StringBuilder(), strs).toString();
        }
    }

    public static StringBuilder append(StringBuilder tmp, String... strs) {
        for (String s: strs) {
            tmp.append(s);
        }
        return tmp;
    }
}
