/*
 * Carries the url, tag, params, headers and id of a request. Subclasses build the OkHttp Request
 * in generateRequest, starting from newBuilder. execute hands the object to the HttpHelper
 * singleton, whose wrapper may replace it before sending.
 */
package com.nordadex.purchases.common.http.request;

import com.nordadex.purchases.common.http.Callback;
import com.nordadex.purchases.common.http.HttpHelper;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;

/**
 * A request as the builders make it and the OkRequestWrapper sees it.
 */
public abstract class OkHttpRequest {

    protected final String url;
    protected final Object tag;
    protected final Map<String, String> params;
    protected final Map<String, String> headers;
    /**
     * HttpHelper passes this value to each Callback method, reading it after any wrapping.
     */
    protected final int id;

    protected OkHttpRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, int id) {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public Object getTag() {
        return tag;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public int getId() {
        return id;
    }

    /**
     * Sends this request through HttpHelper.
     */
    public <T> void execute(Callback<T> callback) {
        // getInstance creates an instance with a default client if initClient was never called.
        HttpHelper.getInstance().execute(this, callback);
    }

    public abstract Request generateRequest();

    protected Request.Builder newBuilder() {
        Request.Builder builder = new Request.Builder().url(url).tag(tag);
        if (headers != null) {
            // Replaces the builder's headers with exactly the entries of the map.
            builder.headers(Headers.of(headers));
        }
        return builder;
    }
}
