package com.jallevel.speed.utils;

import android.content.Context;

/**
 * Names the speed-start request uses for device facts that AppUtils provides.
 */
public class PhoneUtils {

    /**
     * This is the local interface address, not the public one the server sees.
     */
    public static String getInterIp(Context context) {
        return AppUtils.getIp(context);
    }

    public static String getImei(Context context) {
        return AppUtils.getImei(context);
    }
}
