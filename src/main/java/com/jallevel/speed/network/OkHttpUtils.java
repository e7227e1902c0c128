/*
 * Sends requests with OkHttp and delivers the replies to a LoginRequestListener. get and post both
 * go through request, which adds appId and channelId to the JSON body and builds a GET or POST. It
 * encrypts the POST body when AppConfig.encryptEnabled is set, enqueues the call asynchronously
 * and then calls onStart. The listener, acting as the OkHttp Callback, receives the response and
 * reports it through its hooks.
 */
package com.jallevel.speed.network;

import android.secure.codec.DataCipher;
import android.secure.codec.TextCodec;
import android.text.TextUtils;

import com.jallevel.speed.GzApplication;
import com.jallevel.speed.utils.AppConfig;
import com.jallevel.speed.utils.AppUtils;
import com.jallevel.speed.utils.LogUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpUtils {
    private static String TAG = "OkHttpUtils";

    private static String getMethod = "get";
    private static String postMethod = "post";


    public static void get(String url, LoginRequestListener tokenRequestListener) {
        request(url, "", getMethod, tokenRequestListener);
    }

    public static void post(final String url, final String jsonStr, LoginRequestListener tokenRequestListener) {
        request(url, jsonStr, postMethod, tokenRequestListener);
    }

    private static void request(final String url, final String jsonStr, final String methods, LoginRequestListener requestListener) {
        // A new client is built for every request, so calls share no connection pool or settings.
        OkHttpClient client = new OkHttpClient();
        String requestBodyStr;
        if (TextUtils.isEmpty(jsonStr)) {
            requestBodyStr = JsonParams.emptyJson();
        } else {
            requestBodyStr = jsonStr;
        }
        //每个接口都带上appId、channelId
        try {
            // If the body is not a JSON object, the JSONException is only logged and the body goes
            // out unchanged, without appId or channelId. channelId is skipped when empty.
            JSONObject object = new JSONObject(requestBodyStr);
            object.put("appId", "100101");
            if (!TextUtils.isEmpty(GzApplication.getInstance().getChannelId())) {
                object.put("channelId", GzApplication.getInstance().getChannelId());
            }
            requestBodyStr = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtils.debug(TAG, "request url -->>" + url);
        LogUtils.debug(TAG, "request body length -->>" + requestBodyStr.length());

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // A GET sends only the URL. The prepared body, including appId and channelId, is not
        // attached, so GET parameters must already be in the url.
        if (getMethod.equals(methods)) {
            builder.get();
        } else {
            //网络加密
            if (AppConfig.encryptEnabled) {
                builder.addHeader("version", AppUtils.getVersion(GzApplication.getContext()));
                try {
                    // The JSON is encrypted and then text-encoded. If either step throws,
                    // requestBodyStr is still the plain JSON, so the POST goes out unencrypted
                    // with the version header still set.
                    requestBodyStr = TextCodec.encode(DataCipher.encrypt(requestBodyStr));
                    RequestBody requestBody = RequestBody.create(ApiUrls.JSON_MEDIA_TYPE, requestBodyStr);
                    builder.post(requestBody);
                } catch (Exception e) {
                    e.printStackTrace();
                    RequestBody requestBody = RequestBody.create(ApiUrls.JSON_MEDIA_TYPE, requestBodyStr);
                    builder.post(requestBody);
                }
            } else {
                RequestBody requestBody = RequestBody.create(ApiUrls.JSON_MEDIA_TYPE, requestBodyStr);
                builder.post(requestBody);
            }
        }

        // onStart runs on the caller's thread after enqueue. Because onSuccess and onRequestError
        // are posted to the main looper, a call made on the main thread still sees onStart first.
        // onOccupied, called directly on the OkHttp thread, may come before it.
        client.newCall(builder.build()).enqueue(requestListener);
        requestListener.onStart();
    }


}
