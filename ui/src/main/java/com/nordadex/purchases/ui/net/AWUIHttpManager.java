/*
 * Sends signed POST requests to the UI backend and hands results to an AWUIGenericsCallback.
 * postForm and postJson share one pipeline: wrapParams merges caller parameters with identity
 * values from AWHttpRequestConfig in key order and adds an MD5 signature, encodeTotalParam escapes
 * characters outside printable ASCII, the body is serialized, and execute resolves relative URLs,
 * adds the platform header and enqueues the call. The OkHttpClient and Gson are created on first
 * use and reused.
 */
package com.nordadex.purchases.ui.net;

import com.google.gson.Gson;
import com.nordadex.purchases.common.http.interceptor.RedirectInterceptor;
import com.nordadex.purchases.common.http2.data.AWBaseResponseModel;
import com.nordadex.purchases.utils.MD5Tool;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AWUIHttpManager {
	private static AWUIHttpManager instance;

	private OkHttpClient client;

	private Gson gson;

	/**
	 * Parameter name under which the signature is sent.
	 */
	private final String SECRET_KEY = "secret";

	public static AWUIHttpManager getInstance() {
		if (instance == null) {
			instance = new AWUIHttpManager();
		}
		return instance;
	}

	private AWUIHttpManager() {
	}

	private OkHttpClient getClient() {
		if (client == null) {
			// Each timeout is 10 seconds, and the RedirectInterceptor runs on every call.
			OkHttpClient.Builder builder = new OkHttpClient.Builder()
					.connectTimeout(10, TimeUnit.SECONDS)
					.readTimeout(10, TimeUnit.SECONDS)
					.addInterceptor(new RedirectInterceptor())
					.writeTimeout(10, TimeUnit.SECONDS);
			client = builder.build();
		}
		return client;
	}

	private Gson getGson() {
		if (gson == null) {
			gson = new Gson();
		}
		return gson;
	}

	/**
	 * Exceptions while building parameters, such as a null value, reach the caller directly rather
	 * than the callback.
	 */
	public <T extends AWBaseResponseModel> void postForm(String url, Map<String, String> params, final AWUIGenericsCallback<T> callback) {
		Map<String, String> wrapP = wrapParams(params);
		encodeTotalParam(wrapP);
		String paramsString = generateForm(wrapP);
		RequestBody requestBody = FormBody.create(MediaType.parse("application/x-www-form-urlencoded"), paramsString);
		execute(requestBody, url, callback);
	}

	public <T extends AWBaseResponseModel> void postJson(String url, Map<String, String> params, final AWUIGenericsCallback<T> callback) {
		Map<String, String> wrapP = wrapParams(params);
		encodeTotalParam(wrapP);
		// The JSON body is a flat object of the same escaped string pairs the form variant sends.
		String paramsString = getGson().toJson(wrapP);
		RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), paramsString);
		execute(requestBody, url, callback);
	}

	/**
	 * Both OkHttp callbacks run on its dispatcher thread, not the main thread, so the
	 * AWUIGenericsCallback methods do too.
	 */
	private <T extends AWBaseResponseModel> void execute(RequestBody requestBody, String url, final AWUIGenericsCallback<T> callback) {
		String wrapUrl = wrapUrl(url);
		final Request.Builder builder = new Request.Builder()
				.url(wrapUrl)
				.headers(getHeader())
				.post(requestBody);
		Call call = getClient().newCall(builder.build());
		call.enqueue(new Callback() {
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					// A canceled call is reported as an error even if a response arrived.
					if (call.isCanceled()) {
						callback.onError(call, new IOException("Canceled!"));
						return;
					}

					// A non-2xx status such as 500 becomes an error message carrying the code; the
					// body is not parsed.
					if (!response.isSuccessful()) {
						callback.onError(call, new IOException("request failed , reponse's code is : " + response.code()));
						return;
					}

					T baseResponse = callback.parseNetworkResponse(response);
					callback.onResponse(baseResponse);
				} catch (Exception e) {
					// Catches parse failures and also exceptions thrown by the callback's own
					// onSuccess or onError handlers, sending them to onError.
					callback.onError(call, e);
				} finally {
					if (response.body() != null) {
						response.body().close();
					}
				}

			}

			@Override
			public void onFailure(Call call, IOException e) {
				callback.onError(call, e);
			}
		});
	}

	private Map<String, String> wrapParams(Map<String, String> params) {
		// TreeMap sorts keys, so signature and body use one stable order; the shared values below
		// overwrite any caller parameter with the same name.
		TreeMap<String, String> treeMap = new TreeMap<>();
		if (params != null) {
			treeMap.putAll(params);
		}
		treeMap.put("appId", AWHttpRequestConfig.getInstance().getAppID());
		treeMap.put("version", String.valueOf(101000800));
		treeMap.put("country", AWHttpRequestConfig.getInstance().getCountry());
		// todo 极端情况为空如何处理
		treeMap.put("uDeviceId", AWHttpRequestConfig.getInstance().getUDeviceId());
		treeMap.put("userid", AWHttpRequestConfig.getInstance().getAppUserId());
		// The signature covers every other entry as it stands before escaping, then is stored in
		// its sorted position.
		addSecret(treeMap);
		return treeMap;
	}

	private void encodeTotalParam(Map<String, String> totalParam) {
		if (totalParam != null && totalParam.size() > 0) {
			// Rebuilt through a temporary map because keys change too; putting back into the
			// caller's TreeMap keeps the sorted order. A null key or value throws in
			// encodeHeadInfo.
			Map<String, String> newTotalParam = new HashMap<>(totalParam.size());
			for (Map.Entry<String, String> item : totalParam.entrySet()) {
				newTotalParam.put(encodeHeadInfo(item.getKey()), encodeHeadInfo(item.getValue()));
			}
			totalParam.clear();
			totalParam.putAll(newTotalParam);
		}
	}

	/**
	 * escape characters outside printable ASCII as \\uXXXX
	 *
	 * @param headInfo should be encoded info
	 * @return encoded info
	 */
	private String encodeHeadInfo(String headInfo) {
		final StringBuffer stringBuffer = new StringBuffer();
		final int length = headInfo.length();
		for (int i = 0; i < length; i++) {
			char c = headInfo.charAt(i);
			if (c > 0x1F && c < 0x7f) {
				stringBuffer.append(c);
			} else {
				stringBuffer.append(String.format("\\u%04x", (int) c));
			}
		}
		return stringBuffer.toString();
	}

	private Headers getHeader() {
		Headers.Builder builder = new Headers.Builder();
		builder.set(encodeHeadInfo("platform"), encodeHeadInfo(AWNetConstants.Platform));

		return builder.build();
	}

	/**
	 * 如果是相对路径则拼接host
	 */
	private String wrapUrl(String url) {
		// "/page" becomes host + "/page"; absolute URLs are left as they are.
		if (url.startsWith("/")) {
			url = getHost() + url;
		}
		return url;
	}

	private String getHost() {
		// A non-empty host from setServerHost takes precedence.
		if (!AWHttpRequestConfig.getInstance().getServerHost().isEmpty()) {
			return AWHttpRequestConfig.getInstance().getServerHost();
		}
		// With serverType set to PRO here, the production URL is returned.
		AWNetConstants.ServerType serverType = AWNetConstants.ServerType.PRO;
		if (serverType == AWNetConstants.ServerType.DEV) {
			return AWNetConstants.HTTP_URL_DEV;
		} else if (serverType == AWNetConstants.ServerType.PRE) {
			return AWNetConstants.HTTP_URL_PRE;
		}
		return AWNetConstants.HTTP_URL_PRO;
	}

	private void addSecret(Map<String, String> totalParam) {
		totalParam.put(SECRET_KEY, generateSecret(totalParam));
	}

	/**
	 * TODO UTF-8
	 */
	private String generateSecret(Map<String, String> requestParams) throws NullPointerException {
		// The signature is the MD5 of the same "key=value&..." layout the form body uses.
		String postdata = generateForm(requestParams);
		return MD5Tool.getMD5(postdata);
	}

	private String generateForm(Map<String, String> requestParams) {
		StringBuilder sb = new StringBuilder();
		// Keys follow the map's iteration order, which is sorted for the TreeMap from wrapParams.
		// The one-argument URLEncoder.encode uses the platform default charset and turns a space
		// into "+", so {a=1, b=x y} gives "a=1&b=x+y".
		for (String key : requestParams.keySet()) {
			sb.append(key)
					.append("=").append(URLEncoder.encode(requestParams.get(key)))
					.append("&");
		}
		// Drops the trailing "&"; the map must be non-empty, which wrapParams ensures by always
		// adding entries.
		sb.deleteCharAt(sb.lastIndexOf("&"));
		return sb.toString();
	}
}
