/*
 * Single-method hook mapping one OkHttpRequest to the OkHttpRequest returned in its place.
 */
package com.nordadex.purchases.common.http;

import com.nordadex.purchases.common.http.request.OkHttpRequest;

public interface OkRequestWrapper
{
    OkHttpRequest wrap(OkHttpRequest request);
}
