/*
 * Rewrites every outgoing request before it is sent. Relative URLs are resolved against a
 * configured host or the selected environment, and apiKey and applicationId headers are added.
 * Caller parameters are merged with the common ones into a key-sorted map and signed. The
 * signature is the MD5 of key=URL-encoded-value pairs joined by "&" in key order, stored under
 * "secret". Form POST parameters are then escaped to ASCII and the request is rebuilt. GET
 * requests are rebuilt without that escaping, and any other request type is returned unchanged.
 */
package com.nordadex.purchases.net;

import com.nordadex.purchases.BuildConfig;
import com.nordadex.purchases.common.http.OkRequestWrapper;
import com.nordadex.purchases.common.http.request.GetRequest;
import com.nordadex.purchases.common.http.request.OkHttpRequest;
import com.nordadex.purchases.common.http.request.PostFormRequest;
import com.nordadex.purchases.net.config.HttpRequestConfig;
import com.nordadex.purchases.utils.MD5Tool;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class MTGBillingOkRequestWrapper implements OkRequestWrapper
{
    /**
     * Name of the request parameter that carries the signature of the other parameters
     */
    private static final String SECRET_KEY = "secret";

    @Override
    public OkHttpRequest wrap(OkHttpRequest request)
    {
        String url = wrapUrl(request.getUrl());
        Map<String, String> header = wrapHeader(request.getHeaders());
        // Parameters are signed inside wrapParams before any escaping, so the signature covers the
        // raw values.
        Map<String, String> param = wrapParams(request.getParams());

        if (request instanceof PostFormRequest) {
            // Escaping happens after signing, so a non-ASCII value is signed raw but sent in its
            // escaped form.
            encodeTotalParam(param);
            request = new PostFormRequest(url, request.getTag(), param, header, ((PostFormRequest) request).getFiles(), request.getId());
        } else if (request instanceof GetRequest) {
            // GET parameters keep their raw values; only headers are escaped.
            request = new GetRequest(url, request.getTag(), param, header, request.getId());
        }

        return request;
    }

    private Map<String, String> wrapParams(Map<String, String> params)
    {
        // The TreeMap gives generateSecret its key-sorted order. Common parameters overwrite any
        // caller parameter with the same name.
        Map<String, String> totalParam = new TreeMap<>();
        if (params != null) {
            totalParam.putAll(params);
        }
        totalParam.put("appId", HttpRequestConfig.getInstance().getAppID());
        totalParam.put("appVer", HttpRequestConfig.getInstance().getAppVer());
        totalParam.put("deviceLanguage", HttpRequestConfig.getInstance().getDeviceLanguage());
        totalParam.put("version", String.valueOf(BuildConfig.VERSION_CODE));
        totalParam.put("regionCode", HttpRequestConfig.getInstance().getRegionCode());
        totalParam.put("uDeviceId", HttpRequestConfig.getInstance().getUDeviceId());
        totalParam.put("slug", HttpRequestConfig.getInstance().getSlug());
        // The current time is sent in whole seconds, cast to int.
        totalParam.put("timeStamp", String.valueOf((int) (System.currentTimeMillis() / 1000L)));
        totalParam.put("language", HttpRequestConfig.getInstance().getAppLanguage());
        totalParam.put("appUserId", HttpRequestConfig.getInstance().getAppUserId());
        // The secret is added last, so it covers every other parameter but not itself.
        addSecret(totalParam);
        return totalParam;
    }

    private void encodeTotalParam(Map<String, String> totalParam)
    {
        if (totalParam != null && totalParam.size() > 0) {
            // Escaped entries are built in a separate map and copied back, so the TreeMap keeps
            // sorted order.
            Map<String, String> newTotalParam = new HashMap<>(totalParam.size());
            for (Map.Entry<String, String> entry : totalParam.entrySet()) {
                newTotalParam.put(encodeHeadInfo(entry.getKey()), encodeHeadInfo(entry.getValue()));
            }
            totalParam.clear();
            totalParam.putAll(newTotalParam);
        }
    }

    private String encodeHeadInfo(String headInfo)
    {
        StringBuffer stringBuffer = new StringBuffer();
        int length = headInfo.length();
        for (int i = 0; i < length; i++) {
            char c = headInfo.charAt(i);
            if (c > 0x1F && c < 127) {
                stringBuffer.append(c);
            } else {
                stringBuffer.append(String.format("\\u%04x", (int) c));
            }
        }
        return stringBuffer.toString();
    }

    // Add the request header
    private Map<String, String> wrapHeader(Map<String, String> headers)
    {
        // When the caller passes a non-null header map, the apiKey and applicationId entries are
        // added to that map itself.
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put("apiKey", HttpRequestConfig.getInstance().getApiKey());
        headers.put("applicationId", HttpRequestConfig.getInstance().getApplicationId());

        Map<String, String> newTotalHeaders = new HashMap<>(headers.size());
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            newTotalHeaders.put(encodeHeadInfo(entry.getKey()), encodeHeadInfo(entry.getValue()));
        }

        return newTotalHeaders;
    }

    private String wrapUrl(String url)
    {
        // just wrapper host
        if (url.startsWith("/")) {
            url = getHost() + url;
        }

        return url;
    }

    private String getHost()
    {
        // A non-empty configured host overrides ServerType, and a null ServerType means
        // production.
        if (!HttpRequestConfig.getInstance().getServerHost().isEmpty()) {
            return HttpRequestConfig.getInstance().getServerHost();
        }
        NetConstants.ServerType serverType = HttpRequestConfig.getInstance().getServerType();
        if (serverType == null) {
            serverType = NetConstants.ServerType.PRO;
        }
        if (serverType == NetConstants.ServerType.DEV) {
            return NetConstants.HTTP_URL_DEV;
        } else if (serverType == NetConstants.ServerType.PRE) {
            return NetConstants.HTTP_URL_PRE;
        }
        return NetConstants.HTTP_URL_PRO;
    }

    private void addSecret(Map<String, String> totalParam)
    {
        totalParam.put(SECRET_KEY, generateSecret(totalParam));
    }

    /**
     * Generating dynamic sercret.
     *
     * @throws NullPointerException Throw NullPointerException if requestParams is null object.
     */
    private String generateSecret(Map<String, String> requestParams) throws NullPointerException
    {

        StringBuilder sb = new StringBuilder();
        for (String key : requestParams.keySet()) {
            // For example, {a=1, b="x y"} yields "a=1&b=x+y&", because URLEncoder encodes a space
            // as "+".
            sb.append(key).append("=").append(URLEncoder.encode(requestParams.get(key))).append("&");
        }

        // This removes the trailing "&". wrapParams always adds entries first, so at least one "&"
        // exists.
        sb.deleteCharAt(sb.lastIndexOf("&"));
        return MD5Tool.getMD5(sb.toString());
    }
}
