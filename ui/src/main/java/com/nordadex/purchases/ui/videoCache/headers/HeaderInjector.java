/*
 * Supplies, for a given URL, a map of header names to values.
 */
package com.nordadex.purchases.ui.videoCache.headers;

import java.util.Map;

public interface HeaderInjector {

    Map<String, String> addHeaders(String url);
}
