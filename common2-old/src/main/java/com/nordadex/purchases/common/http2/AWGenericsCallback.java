/*
 * Turns an OkHttp response whose JSON body holds a result code, a message and a data field into a
 * model of type T, then routes it by the model's own success check to onSuccess or onError.
 * Failures before or during parsing reach onError(Call, Exception), which forwards an empty code
 * and the exception message.
 */
package com.nordadex.purchases.common.http2;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordadex.purchases.common.http2.data.AWBaseResponseModel;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 封装数据返回4种可能： 1:网络错误回调, 2:数据解析失败, 3:请求成功但结果为失败（接口返回的结果失败）, 4:请求成功并且接口返回成功
 * 并解析数据
 */
public abstract class AWGenericsCallback<T extends AWBaseResponseModel> {

    private static final String TAG = AWGenericsCallback.class.getSimpleName();
    private final Gson json = new Gson();

    /**
     * 服务器返回数据，但是结果为失败
     *
     * @param errorCode 服务器实际返回的错误码
     * @param desc      服务器实际返回的错误描述
     */
    public abstract void onError(String errorCode, String desc);

    /**
     * 服务器返回数据，处理中间逻辑
     */
    public abstract void onSuccess(T data);


    public T parseNetworkResponse(final Response response)
            throws IOException, IllegalAccessException, InstantiationException {
        String string = response.body().string();
        JsonParser jsonParser = new JsonParser();
        // The cast throws ClassCastException when the body is valid JSON but not an object, and
        // that exception ends up in onError.
        JsonObject rootObject = (JsonObject) jsonParser.parse(string);
        String code = rootObject.get(AWBaseResponseModel.SERVER_RESULT_CODE).getAsString();
        String desc = rootObject.get(AWBaseResponseModel.SERVER_RESULT_MSG).getAsString();
        // T is read from the runtime subclass's generic superclass, so a callback must be a
        // subclass that fixes T directly, such as an anonymous new AWGenericsCallback<Foo>() {}.
        ParameterizedType type = (ParameterizedType) this.getClass().getGenericSuperclass();
        Class<T> entityClass = (Class<T>) type.getActualTypeArguments()[0];
        T mData = json
                .fromJson(rootObject.get(AWBaseResponseModel.SERVER_RESULT_DATA), entityClass);
        // A missing or null data field leaves mData null, so an empty T is built with its no-arg
        // constructor and still carries the code and message.
        if (mData == null) {
            mData = entityClass.newInstance();
        }
        mData.setCode(code);
        mData.setMessage(desc);
        return mData;
    }


    public void onResponse(final T t) {
        if (t.isSuccess()) {
            onSuccess(t);
        } else {
            onError(t.getCode(), t.getMessage());
        }
    }


    /**
     * 失败回调
     */
    public void onError(Call call, Exception e) {
        onError("", e.getMessage());
    }

}
