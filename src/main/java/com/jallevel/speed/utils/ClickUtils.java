/*
 * Debounces calls using one timestamp shared by all callers.
 */
package com.jallevel.speed.utils;

/**
 * 点击屏幕次数限制
 */
public class ClickUtils {
    private static long lastCallTime;
    /**
     * 默认500ms刷新一次
     * * @return
     */
    public static boolean isRapidCall() {
        return isRapidCall(500);
    }
    /**
     * 传入时间间隔
     * @param time
     * @return
     */
    public static boolean isRapidCall(long time) {
        // Only accepted calls move lastCallTime: with the 500 ms default, taps every 300 ms are
        // accepted at 0, 600 and 1200 ms.
        if (Math.abs(System.currentTimeMillis() - lastCallTime) < time) {
            return true;
        } else {
            lastCallTime = System.currentTimeMillis();
            return false;
        }
    }
}
