/*
 * Specializes the base listener for a login conflict reported by the server. onOccupied logs the
 * user out, posts a LoginEvent(false) on EventBus and reopens a screen, while the other overrides
 * only call through to the base hooks. OkHttpUtils accepts this type as its listener, so callers
 * subclass it to receive the parsed model.
 */
package com.jallevel.speed.network;

import android.content.Intent;
import android.text.TextUtils;

import com.jallevel.speed.GzApplication;
import com.jallevel.speed.base.BaseViewActivity;
import com.jallevel.speed.data.event.LoginEvent;
import com.jallevel.speed.ui.MainActivity;
import com.jallevel.speed.ui.login.LoginActivity;

import org.greenrobot.eventbus.EventBus;

public class LoginRequestListener<T> extends BaseRequestListener<T> {
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSuccess(T response) {
        super.onSuccess(response);
    }

    @Override
    public void onOccupied(String msg) {
        // Runs on the OkHttp callback thread, since BaseRequestListener calls onOccupied directly
        // instead of posting it, and logs out before any screen changes.
        GzApplication.logout();
        LoginEvent event = new LoginEvent(false);
        EventBus.getDefault().post(event);
        // An empty msg comes from the phone-login result codes, or from an occupy reply without
        // text, and leads to MainActivity.start with 1. Any other msg reopens LoginActivity with
        // the occupy flag and text as extras. Nothing opens if the wanted activity is not
        // registered with the application.
        if (TextUtils.isEmpty(msg)) {
            BaseViewActivity mainActivity = GzApplication.getInstance().getActivity("MainActivity");
            if (mainActivity != null)
                MainActivity.start(mainActivity, 1);
        } else {
            BaseViewActivity loginActivity = GzApplication.getInstance().getActivity("LoginActivity");
            if (loginActivity != null) {
                Intent in = new Intent(loginActivity, LoginActivity.class);
                in.putExtra("KEY_IS_OCCUPY", true);
                in.putExtra("KEY_IS_OCCUPY_MSG", msg);
                loginActivity.startActivity(in);
            }
        }
    }

    @Override
    public void onRequestError() {
        super.onRequestError();
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }
}
