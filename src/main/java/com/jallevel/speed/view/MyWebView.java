package com.jallevel.speed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class MyWebView extends WebView {

    private long lastTouchTime;

    /**
     * Updates lastTouchTime on every call, so the interval is always measured from the previous
     * down event, even a swallowed one.
     */
    private boolean isDoubleTouch() {
        long now = System.currentTimeMillis();
        long diff = now - lastTouchTime;
        lastTouchTime = now;

        return (0 < diff && diff < 600);
    }

    /**
     * 忽略 600ms 内连续的按下事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isDoubleTouch()) {
                // Returning true consumes the event, so the WebView never sees a second down
                // within 600 ms.
                return true;// 防止双击事件穿透
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
