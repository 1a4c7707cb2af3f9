/*
 * Base HTTP callback that turns a JSON body into a typed response model. It reads the result code
 * and message from the top level of the body, deserializes the data member into the subclass's
 * generic type, and sets the code and message on that object. onResponse then routes to onSuccess
 * or onError(code, msg) according to the model's isSuccess. Transport failures reach onError with
 * an empty code, so subclasses implement only the two abstract methods.
 */
package com.nordadex.purchases.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordadex.purchases.common.http.Callback;
import com.nordadex.purchases.common.http2.data.AWBaseResponseModel;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;

import okhttp3.Call;
import okhttp3.Response;

public abstract class BillingGenericsCallback<T extends AWBaseResponseModel> extends Callback<T>
{
    private static final String TAG = BillingGenericsCallback.class.getSimpleName();

    private final Gson json = new Gson();

    public abstract void onSuccess(T response);

    public abstract void onError(String code , String msg);

    @Override
    public T parseNetworkResponse(Response response, int id) throws IOException, IllegalAccessException, InstantiationException
    {
        String string = response.body().string();
        JsonParser jsonParser = new JsonParser();
        // The cast requires the top-level body to be a JSON object that contains the code and
        // message members.
        JsonObject jsonObject = (JsonObject) jsonParser.parse(string);
        String code = jsonObject.get(AWBaseResponseModel.SERVER_RESULT_CODE).getAsString();
        String msg = jsonObject.get(AWBaseResponseModel.SERVER_RESULT_MSG).getAsString();

        // the model type is the generic argument of the concrete subclass
        Class<T> entityClass = (Class<T>) ((ParameterizedType) this.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        // The reflection above works only when the concrete class extends this one directly with a
        // concrete type argument, for example an anonymous new
        // BillingGenericsCallback<ResponseSubInfo>(){}. Gson returns null here when the data
        // member is absent or JSON null.
        T userResponse = json.fromJson(jsonObject.get(AWBaseResponseModel.SERVER_RESULT_DATA), entityClass);

        if (userResponse == null) {
            // An empty instance is created through the model's no-arg constructor so that the code
            // and message can still be attached.
            userResponse = entityClass.newInstance();
        }

        userResponse.setCode(code);
        userResponse.setMessage(msg);
        return userResponse;
    }

    @Override
    public void onResponse(T response, int id)
    {
        if (response.isSuccess()) {
            onSuccess(response);
        } else {
            Log.e(TAG, "Server Error=" + response.getCode() + " Msg=" + response.getMessage());
            onError(response.getCode() , response.getMessage());
        }
    }

    public void onError(Call call, Exception e, int id) {
        Log.e(TAG, "Error= Msg=" + e.getMessage());
        // The empty code distinguishes transport failures from errors reported by the server.
        onError( "" , e.getMessage());
    }
}
