/*
 * Turns an HTTP response into a typed result and routes it to success or error handlers.
 * AWUIHttpManager calls parseNetworkResponse and then onResponse with the result, while transport
 * failures and exceptions arrive through onError(Call, Exception). Subclasses implement the two
 * abstract methods and must name a concrete T in their declaration, because the type is read from
 * the generic superclass at runtime.
 */
package com.nordadex.purchases.ui.net;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordadex.purchases.common.http2.data.AWBaseResponseModel;
import com.nordadex.purchases.ui.utils.AWUILog;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;

import okhttp3.Call;
import okhttp3.Response;

public abstract class AWUIGenericsCallback<T extends AWBaseResponseModel> {
	private static final String TAG = AWUIGenericsCallback.class.getSimpleName();
	private final Gson json = new Gson();

	public T parseNetworkResponse(Response response) throws IOException, IllegalAccessException, InstantiationException {
		// The body must be a JSON object; anything else makes the cast throw, which execute
		// catches and reports through onError.
		String bodyStr = response.body().string();
		JsonParser parser = new JsonParser();
		JsonObject jsonObject = (JsonObject) parser.parse(bodyStr);
		// A missing code or message key throws a NullPointerException here, which also ends in
		// onError.
		String code = jsonObject.get(AWBaseResponseModel.SERVER_RESULT_CODE).getAsString();
		String msg = jsonObject.get(AWBaseResponseModel.SERVER_RESULT_MSG).getAsString();
		// Works only for a direct subclass that fixes T, such as an anonymous new
		// AWUIGenericsCallback<PageResp>() {...}; otherwise the ParameterizedType cast fails.
		Class<T> entityClass = (Class) ((ParameterizedType) this.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		T t = json.fromJson(jsonObject.get(AWBaseResponseModel.SERVER_RESULT_DATA), entityClass);
		// Missing or JSON-null data yields null, so an empty instance is built through the no-arg
		// constructor to still carry code and message.
		if (t == null) {
			t = entityClass.newInstance();
		}
		t.setCode(code);
		t.setMessage(msg);
		return t;
	}

	public void onResponse(T response) {
		if (response.isSuccess()) {
			onSuccess(response);
		} else {
			AWUILog.e(TAG, "Server Error=" + response.getCode() + " Msg=" + response.getMessage());
			onError(response.getCode(), response.getMessage());
		}
	}

	public void onError(Call call, Exception e) {
		AWUILog.e(TAG, "Error=" + " Msg=" + e.getMessage());
		// The empty code marks a local or transport failure, as opposed to a code sent by the
		// server.
		onError("", e.getMessage());
	}

	public abstract void onSuccess(T baseRespModelNet);
	public abstract void onError(String code, String message);

}
