package com.nordadex.purchases.ui.videoCache.file;

/**
 * Maps a url to the file name used to store its cache.
 */
public interface FileNameGenerator {

    /**
     * Generates name for source file that is used for saving.
     *
     * @param url URL for generating name
     * @return generated name
     */
    String generate(String url);
}
