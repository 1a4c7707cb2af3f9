/*
 * Callback contract for AWHttpHelper: it parses each successful response into a typed model, then
 * gets onResponse or onError.
 */
package com.nordadex.purchases.common.http2;

import com.nordadex.purchases.common.http2.data.AWBaseResponseModel;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Callback for okhttp
 */
public abstract class AWGenericsCallback<T extends AWBaseResponseModel> {
    /**
     * Filled by AWHttpHelper from the Trace-Id response header, even when the request then fails.
     */
    protected String traceId;

    public abstract void onSuccess(T t);

    public abstract void onError(String code, String msg);

    public abstract void onError(Call call, Exception e, String traceId);

    /**
     * called when network response has returned.
     */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onResponse(String originalUrl, T response);
}
