/*
 * Shows short toasts from any thread by posting to the main looper, reusing one lazily created
 * Toast so a new message replaces the current text.
 */
package com.jallevel.speed.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.jallevel.speed.GzApplication;

public class ToastUtils {

    /**
     * Created on the main thread on first use from the application context, then kept and reused
     * for every later message.
     */
    private static Toast toast;

    public static void showToast(final int resId) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                ensureToast(GzApplication.getInstance());
                // Negative resource ids are ignored; toast is already non-null here after
                // ensureToast.
                if (resId >= 0 && toast != null) {
                    showText(ResUtils.getStringById(resId));
                }
            }
        });
    }

    public static void showToast(final String text) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                ensureToast(GzApplication.getInstance());
                if (!TextUtils.isEmpty(text)) {
                    showText(text);
                }
            }
        });
    }

    private static void ensureToast(Context context) {
        if (toast == null) {
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }
    }

    private static void showText(String text) {
        toast.setText(text);
        toast.show();
    }
}
