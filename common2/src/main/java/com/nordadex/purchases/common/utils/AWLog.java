package com.nordadex.purchases.common.utils;

import android.util.Log;

import com.google.gson.Gson;

public class AWLog {
    private final static String BASE_TAG = "AWLog";
    private final static String LEFT_BOUNDARY = "[";
    private final static String RIGHT_BOUNDARY = "]";
    /**
     * Collects every debug message while isDebug is true and is never cleared here, so it grows
     * for the whole process lifetime.
     */
    public final static StringBuffer sb = new StringBuffer();
    public static boolean isDebug = false;
    public static Gson gson;


    /**
     * i
     *
     * @param classTag 类标识
     * @param msg      msg
     */
    public static void i(String classTag, String msg) {
        Log.i(classTag, msg);
    }

    /**
     * i
     *
     * @param msg msg
     */
    public static void i(String msg) {
        AWLog.i(BASE_TAG, msg);
    }


    /**
     * d
     *
     * @param classTag 类标识
     * @param msg      msg
     */
    public static void d(String classTag, String msg) {
        Log.d(classTag, msg);
    }

    /**
     * d
     *
     * @param msg msg
     */
    public static void d(String msg) {
        AWLog.d(BASE_TAG, msg);
    }

    /**
     * w
     *
     * @param classTag 类标识
     * @param msg      msg
     */
    public static void w(String classTag, String msg) {
        Log.w(classTag, msg);
    }

    /**
     * w
     *
     * @param msg msg
     */
    public static void w(String msg) {
        AWLog.w(BASE_TAG, msg);
    }

    /**
     * e
     *
     * @param classTag 类标识
     * @param msg      msg
     */
    public static void e(String classTag, String msg) {
        Log.e(classTag, msg);
    }


    /**
     * e
     *
     * @param msg msg
     */
    public static void e(String msg) {
        AWLog.e(BASE_TAG, msg);
    }

    /**
     * get format msg
     *
     * @param classTag classTag
     * @param msg      msg
     * @return String
     */
    private static String getFormatMsg(String classTag, String msg) {
        return StringUtil.append(LEFT_BOUNDARY, classTag, RIGHT_BOUNDARY, LEFT_BOUNDARY, msg, RIGHT_BOUNDARY);
    }

    /**
     * When isDebug is false nothing is logged or buffered; when true the message is also logged at
     * info level under BASE_TAG.
     */
    public static void debug(String msg) {
        if (isDebug) {
            sb.append(msg).append("\n\n");
            Log.i(BASE_TAG, msg);
        }
    }

    /**
     * The tag is prepended to the JSON text with no separator and is not used as the log tag; the
     * Gson instance is created lazily without locking.
     */
    public static void debug(String tag,Object msgObj) {
        if (isDebug) {
            if(gson == null){
                gson = new Gson();
            }
            String msg = gson.toJson(msgObj);
            debug(tag+msg);
        }
    }
}
