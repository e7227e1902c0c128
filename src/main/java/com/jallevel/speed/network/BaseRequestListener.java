/*
 * Turns the OkHttp callback for one request into calls on overridable hooks: onStart, onSuccess,
 * onOccupied, onRequestError and onFinish. onResponse accepts only status 200 and decrypts the
 * body when AppConfig.encryptEnabled is set. It then checks the JSON "result" code for login
 * conflicts and otherwise parses the body with Gson into the subclass's type argument. Results
 * reach onSuccess or onRequestError through the main looper, each followed by onFinish, while
 * onOccupied runs directly on the OkHttp callback thread.
 */
package com.jallevel.speed.network;

import android.os.Handler;
import android.os.Looper;
import android.secure.codec.DataCipher;
import android.secure.codec.TextCodec;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jallevel.speed.data.pay.Result;
import com.jallevel.speed.utils.AppConfig;
import com.jallevel.speed.utils.LogUtils;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The hooks are empty so subclasses override only what they need; OkHttpUtils calls onStart itself
 * right after enqueueing.
 */
public class BaseRequestListener<T> implements Callback {
    private static final String TAG = "BaseRequestListener";
    public void onStart() {
    }

    public void onSuccess(T response) {
    }

    public void onOccupied(String msg) {
    }

    public void onRequestError() {
    }

    public void onFinish() {
    }


    /**
     * Posts to the main thread so onSuccess may touch views. onFinish runs in the same runnable
     * right after onSuccess, so it always follows the handled result.
     */
    private void deliverSuccess(final T result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                onSuccess(result);
                onFinish();
            }
        });
    }

    /**
     * Every failure path ends here, giving one onRequestError followed by onFinish on the main
     * thread per failed call.
     */
    private void deliverFailure() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                onRequestError();
                onFinish();
            }
        });
    }

    @Override
    public void onFailure(Call call, IOException e) {
        LogUtils.error(TAG, "onFailure() -->" + e);
        deliverFailure();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Any status other than 200, including other 2xx codes, counts as a failure and the body
        // is closed unread.
        if (response.code() != 200) {
            LogUtils.error(TAG, "onResponse() -->  code = " + response.code());
            response.close();
            deliverFailure();
            return;
        }
        String result = "";
        // If decryption throws, result keeps the raw body and parsing continues with it, which
        // ends in deliverFailure when that text is not a JSON object.
        if (response.body() != null) {
            result = response.body().string();
            if (AppConfig.encryptEnabled) {
                try {
                    result = DataCipher.decrypt(TextCodec.decode(result));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            LogUtils.debug(TAG, "Response --> " + result);
        }
        if (TextUtils.isEmpty(result)) {
            LogUtils.error(TAG, "Response data is null ");
            deliverFailure();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            // optInt reads a missing or non-numeric "result" as 0.
            if (jsonObject.optInt("result") == Result.ERR_LOGIN_OCCUPY) {
                String msg = jsonObject.optString("msg");
                // onOccupied is called on the OkHttp thread before the failure is posted, so it
                // precedes onRequestError and onFinish.
                onOccupied(msg);
                deliverFailure();
                return;
            }
            if (jsonObject.optInt("result") == Result.ERR_PHONE_LOGIN || jsonObject.optInt("result") == Result.ERR_LOGIN_PHONE_T) {
                onOccupied("");
                deliverFailure();
                return;
            }
            Gson gson = new Gson();
            // the model type is the type argument given by the subclass
            Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            T model = gson.fromJson(result, type);
            deliverSuccess(model);
        } catch (Exception e) {
            e.printStackTrace();
            deliverFailure();
        }
    }
}
