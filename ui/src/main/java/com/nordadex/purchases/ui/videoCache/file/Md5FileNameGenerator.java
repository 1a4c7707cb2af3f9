package com.nordadex.purchases.ui.videoCache.file;

import android.text.TextUtils;

import com.nordadex.purchases.utils.MD5Tool;

/**
 * Names a cache file by the MD5 of its url, keeping the url's extension.
 */
public class Md5FileNameGenerator implements FileNameGenerator {

    @Override
    public String generate(String url) {
        String path = url.split("[?#]")[0];
        int dot = path.lastIndexOf('.');
        // The extension is kept only when the last dot follows the last "/" and at most four
        // characters come after it. "v/a.mp4?x=1" gives "<md5>.mp4". The MD5 covers the whole url,
        // query included.
        String extension = dot > path.lastIndexOf('/') && path.length() - dot <= 5 ? path.substring(dot + 1) : "";
        String name = MD5Tool.getMD5(url);
        return TextUtils.isEmpty(extension) ? name : name + "." + extension;
    }
}
