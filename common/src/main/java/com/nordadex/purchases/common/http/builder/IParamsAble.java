/*
 * Adds string parameters to a request builder, either as a whole map or as one key-value pair,
 * each returning an OkHttpRequestBuilder so calls can be chained.
 */
package com.nordadex.purchases.common.http.builder;

import java.util.Map;

public interface IParamsAble
{
    OkHttpRequestBuilder params(Map<String, String> params);

    OkHttpRequestBuilder addParams(String key, String val);
}
