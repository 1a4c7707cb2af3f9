/*
 * Encodes the params as an application/x-www-form-urlencoded body and posts it with the url, tag
 * and headers from the base builder.
 */
package com.nordadex.purchases.common.http.request;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * POST with the params as an url-encoded form.
 */
public class PostFormRequest extends OkHttpRequest {

    private final List<File> files;

    public PostFormRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, List<File> files, int id) {
        super(url, tag, params, headers, id);
        this.files = files;
    }

    public List<File> getFiles() {
        return files;
    }

    @Override
    public Request generateRequest() {
        FormBody.Builder form = new FormBody.Builder();
        // With no params, an empty form is still posted.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Names and values are encoded and joined in map order; type=1 followed by
                // appId=app-1 gives type=1&appId=app-1.
                form.add(entry.getKey(), entry.getValue());
            }
        }
        return newBuilder().post(form.build()).build();
    }
}
