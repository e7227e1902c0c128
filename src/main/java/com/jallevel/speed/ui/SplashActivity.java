/*
 * Splash page that reports the launch to the server, then after a fixed delay opens MainActivity
 * and closes itself. The delay runs through a static Handler that holds the page only by weak
 * reference. onDestroy clears that Handler's queue, so a splash already closed does not open the
 * main page.
 */
package com.jallevel.speed.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jallevel.speed.R;
import com.jallevel.speed.base.BaseViewActivity;
import com.jallevel.speed.data.BaseResp;
import com.jallevel.speed.network.ApiUrls;
import com.jallevel.speed.network.JsonParams;
import com.jallevel.speed.network.LoginRequestListener;
import com.jallevel.speed.network.OkHttpUtils;

import java.lang.ref.WeakReference;

public class SplashActivity extends BaseViewActivity {


    private void openMainPage() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing takes the splash out of the back stack, so Back from the main page does not
        // return here.
        finish();
    }

    private void reportLaunch(){
        // Fire-and-forget: the empty listener subclass adds no handling of its own to the
        // response.
        OkHttpUtils.post(ApiUrls.speedBaseUrl + "/qeuiment", JsonParams.versionRequest(), new LoginRequestListener<BaseResp>(){});
    }

    @Override
    public String getPageName() {
        return "SplashActivity";
    }

    private static class DelayHandler extends Handler{

        /**
         * Weak so that a pending message does not keep a destroyed activity in memory; get()
         * returns null once the activity is collected.
         */
        WeakReference<SplashActivity> activityRef;

        public DelayHandler(SplashActivity activity){
            super();
            this.activityRef = new WeakReference<SplashActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if( activityRef.get() != null ){
                activityRef.get().openMainPage();
            }
        }
    }

    private DelayHandler delayHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        reportLaunch();
        delayHandler = new DelayHandler(this);
        // Opens the main page after 2000 ms, unless the splash is destroyed first (e.g. Back).
        delayHandler.sendEmptyMessageDelayed(0, 2000);
    }

    @Override
    protected void onDestroy() {
        // Removes every pending message of this handler before the activity goes away.
        delayHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
