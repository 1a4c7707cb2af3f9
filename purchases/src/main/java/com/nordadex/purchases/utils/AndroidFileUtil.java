/*
 * Resolves a per-app cache directory and makes sure it exists. getAndroidCacheDir uses <external
 * storage>/Android/data/<package>/cache/ when isSDCardAvailable holds, otherwise the internal
 * cache dir of the Context from Cxt.get(), then appends dirName plus a trailing separator and
 * calls createDirs. The paths from getAndroidCacheDir, getExternalStoragePath and getCachePath all
 * end with File.separator, so further segments can be appended directly.
 */
package com.nordadex.purchases.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.io.File;

public class AndroidFileUtil {

    private static String getRootDir() {
        return "Android/data/" + getPackageName();
    }

    public static String getPackageName() {
        return Cxt.get().getPackageName();
    }

    /**
     * Android 取App Cache Dir
     * 如果sdcard可用就使用:/sdcard/android/data/packagname/cache/path1/path2
     * 如果sdcard不可用就使用: /data/data/packagename/cache/path1/path2
     *
     * @param dirName, 文件的父目录
     * @return
     */
    public static String getAndroidCacheDir(String dirName) {
        StringBuilder sb = new StringBuilder();
        if (isSDCardAvailable()) {
            sb.append(getExternalStoragePath())
                    .append("cache")
                    .append(File.separator);
        } else {
            sb.append(getCachePath());
        }
        // dirName is inserted as-is, so a nested value such as a/b works because mkdirs creates
        // every missing level.
        sb.append(dirName)
                .append(File.separator);
        String dir = sb.toString();

        createDirs(dir);
        return dir;
    }

    /**
     * 获取sdcard的路径
     *
     * @return
     */
    public static String getExternalStoragePath() {
        StringBuilder sb = new StringBuilder();
        sb.append(Environment.getExternalStorageDirectory().getAbsolutePath())
                .append(File.separator)
                .append(getRootDir())
                .append(File.separator);
        return sb.toString();
    }

    /**
     * get /cache dir
     *
     * @return
     */
    public static String getCachePath() {
        File file = Cxt.get().getCacheDir();
        return file.getAbsolutePath() + File.separator;
    }

    /**
     * 创建文件夹
     *
     * @param dirPath
     * @return
     */
    public static boolean createDirs(String dirPath) {
        File file = new File(dirPath);
        // An existing plain file at the path yields false instead of being replaced.
        if (file.exists()) {
            return file.isDirectory();
        }
        return file.mkdirs();
    }

    /**
     * check sdcard is available
     *
     * @return
     */
    public static boolean isSDCardAvailable() {
        // Both checks must pass, media mounted and WRITE_EXTERNAL_STORAGE granted; if either fails
        // getAndroidCacheDir falls back to the internal cache.
        return TextUtils.equals(Environment.MEDIA_MOUNTED, Environment.getExternalStorageState())
                && ContextCompat.checkSelfPermission(Cxt.get(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
