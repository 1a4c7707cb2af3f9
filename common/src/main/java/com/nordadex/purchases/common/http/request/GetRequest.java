/*
 * Appends each param to the url as an encoded query parameter and builds a GET with the tag and
 * headers set by the base builder.
 */
package com.nordadex.purchases.common.http.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * GET with the params as the query string.
 */
public class GetRequest extends OkHttpRequest {

    public GetRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, int id) {
        super(url, tag, params, headers, id);
    }

    @Override
    public Request generateRequest() {
        HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                httpUrl.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        // newBuilder has already set the plain url; this url call replaces it with the one that
        // carries the query.
        return newBuilder().url(httpUrl.build()).get().build();
    }
}
