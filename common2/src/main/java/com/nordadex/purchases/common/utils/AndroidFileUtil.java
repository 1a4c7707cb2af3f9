/*
 * Builds directory paths for app storage, preferring the app folder on external storage and
 * falling back to the internal cache directory; getAndroidCacheDir also creates the directory
 * before returning it.
 */
package com.nordadex.purchases.common.utils;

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
     * 结果格式为：/sdcard/Android/data/<application package>/cache/subdir/，
     * 外部存储不可用时为应用cache目录下的 subdir/
     *
     * @param subDir 路径下的子目录。如：test
     */
    public static String getAndroidCacheDir(String subDir) {
        StringBuilder sb = new StringBuilder();
        // External storage is used only when it is mounted and write permission is granted. For
        // subDir "test" this yields "<external root>/Android/data/<package>/cache/test/",
        // otherwise "<app cache dir>/test/".
        if (isSDCardAvailable()) {
            sb.append(getExternalStoragePath())
                    .append("cache")
                    .append(File.separator);
        } else {
            sb.append(getCachePath());
        }
        String cacheDir = sb.append(subDir).append(File.separator).toString();
        // The boolean from createDirs is ignored, so the path is returned even if the directory
        // could not be made.
        AndroidFileUtil.createDirs(cacheDir);

        return cacheDir;
    }


    /**
     * 结果格式为：/sdcard/Android/data/<application package>/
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
     * 获取cache目录，该目录会随着应用被删除
     */
    public static String getCachePath() {
        // The path ends with a separator so that subDir can be appended directly.
        return Cxt.get().getCacheDir().getAbsolutePath() + File.separator;
    }

    public static boolean createDirs(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            // An existing plain file at the path counts as failure; only an existing directory
            // returns true.
            return file.isDirectory();
        }
        return file.mkdirs();
    }

    public static boolean isSDCardAvailable() {
        return TextUtils.equals("mounted", Environment.getExternalStorageState()) &&
                ContextCompat.checkSelfPermission(Cxt.get(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
