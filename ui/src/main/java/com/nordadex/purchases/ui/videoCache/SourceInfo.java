package com.nordadex.purchases.ui.videoCache;

/**
 * What is known of a source: its url, length in bytes (-1 while unknown) and mime type.
 */
public class SourceInfo {

    public final String url;
    /**
     * The whole resource size as HttpUrlSource computes it, with any offset included.
     */
    public final long length;
    public final String mime;

    public SourceInfo(String url, long length, String mime) {
        this.url = url;
        this.length = length;
        this.mime = mime;
    }
}
