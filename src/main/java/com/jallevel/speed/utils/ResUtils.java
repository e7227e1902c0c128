/*
 * Resource lookups go through the application instance, so callers need no Context of their own.
 * Values come from the application's resources and configuration, not from an activity theme.
 */
package com.jallevel.speed.utils;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.jallevel.speed.GzApplication;

/**
 * 资源获取工具类
 */

public class ResUtils {
    /**
     * 通过资源id获取dimens.xml文件中的像素值
     *
     * @param resId
     * @return
     */
    public static int getDimenPixelSize(int resId) {
        return GzApplication.getInstance().getResources().getDimensionPixelSize(resId);
    }

    /**
     * 通过资源id获取strings.xml文件中的格式化字符串
     *
     * @param resId
     * @param formatArgs
     * @return
     */
    public static String getFormattedString(int resId, Object... formatArgs) {
        // formatArgs fill the string resource's placeholders in the manner of String.format, so
        // "%1$d items" with 3 gives "3 items".
        return GzApplication.getInstance().getResources().getString(resId, formatArgs);
    }

    /**
     * 通过color资源文件的id获取该资源文件中定义的颜色值
     *
     * @param id
     * @return
     */
    public static int getColorById(int id) {
        // ContextCompat chooses the getColor variant suited to the running API level.
        return ContextCompat.getColor(GzApplication.getInstance(), id);
    }

    /**
     * 通过id获取drawable资源
     *
     * @param id
     * @return
     */
    public static Drawable getDrawableById(int id) {
        return GzApplication.getInstance().getResources().getDrawable(id);
    }

    /**
     * 通过id获取字符串资源
     *
     * @param id
     * @return
     */
    public static String getStringById(int id) {
        return GzApplication.getInstance().getResources().getString(id);
    }
}
