/*
 * Offers a reversible per-character XOR transform and a Base64 encoding of a string's bytes in the
 * platform default charset.
 */
package com.nordadex.purchases.utils;

import android.util.Base64;

public class EncryptUtils {

    // XORs every character with a fixed key; applying it twice restores the input
    public static String getEncryption(String text) {
        int key = 16;
        char[] chars = text.toCharArray();
        int cnt = chars.length;
        for (int i = 0; i < cnt; i++)
            chars[i] ^= key;
        return new String(chars);
    }

    public static String encodeForBase64(String text) {
        String textEncoded;
        try {
            byte[] textBytes = text.getBytes();
            // DEFAULT inserts line breaks every 76 characters and a trailing newline into the
            // output.
            textEncoded = Base64.encodeToString(textBytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return textEncoded;
    }
}
