/*
 * Collects a url and form params and turns them into a PostFormRequest with no tag, headers or
 * files, and id 0.
 */
package com.nordadex.purchases.common.http.builder;

import com.nordadex.purchases.common.http.request.OkHttpRequest;
import com.nordadex.purchases.common.http.request.PostFormRequest;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a form POST; build() gives the request, whose execute sends it.
 */
public class OkHttpRequestBuilder implements IParamsAble {

    private String url;
    private Map<String, String> params;

    public OkHttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    @Override
    public OkHttpRequestBuilder params(Map<String, String> params) {
        // Keeps the caller's map itself, so later addParams calls write into it.
        this.params = params;
        return this;
    }

    @Override
    public OkHttpRequestBuilder addParams(String key, String val) {
        if (params == null) {
            // A LinkedHashMap keeps the form fields in the order they were added.
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }

    public OkHttpRequest build() {
        return new PostFormRequest(url, null, params, null, null, 0);
    }
}
