/*
 * Joins strings, using + for fewer than four and a StringBuilder otherwise; no arguments give ""
 * and a null element appears as "null".
 */
package com.nordadex.purchases.common.utils;

public class StringUtil {

    /**
     * append
     *
     * @param strings
     * @return String
     */
    public static String append(String... strings) {
        //< 4个字符串， 采用+的方式
        if (strings.length < 4) {
            String temp = "";
            for (String string : strings) {
                temp += string;
            }
            return temp;
        }
        return append(new StringBuilder(), strings).toString();
    }

    // 注意看这个方法，返回的是StringBuilder
    public static StringBuilder append(StringBuilder tmp, String... strings) {
        for (String string : strings) {
            tmp.append(string);
        }
        return tmp;
    }
}
