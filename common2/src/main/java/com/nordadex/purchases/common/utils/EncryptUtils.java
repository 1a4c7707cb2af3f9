/*
 * Provides two string transforms: an XOR of every char with 16, and Base64 of the string's
 * platform-default bytes.
 */
package com.nordadex.purchases.common.utils;

import android.util.Base64;

public class EncryptUtils {

    public static String getEncryption(String para){
        // XOR is its own inverse, so applying getEncryption twice restores the input; for example,
        // 'a' (0x61) becomes 'q' (0x71).
        int secret = 16;

        // 定义结果
        StringBuilder result = new StringBuilder();
        // 异或运算
        for (char c : para.toCharArray()) {
            // 对每个字符进行异或运算
            result.append((char) (c ^ secret));
        }
        return result.toString();

    }

    public static String encodeForBase64(String originValue){
        try {
            return Base64.encodeToString(originValue.getBytes(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
