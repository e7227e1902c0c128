/*
 * Process-wide settings in static fields: mutable flags and strings that any code may read or
 * overwrite, plus constant storage paths and the JSON media type for requests.
 */
package com.jallevel.speed.utils;

import android.os.Environment;

import java.io.File;

import okhttp3.MediaType;

public class AppConfig {

    public static boolean encryptEnabled = true;

    public static boolean verbose = false;

    /**
     * Start empty and are shared by the whole process; the last writer wins.
     */
    public static String currentUrl = "";

    public static String currentName = "";

    /**
     * 关于页版本号后缀
     */
    public static String versionSuffix = "";

    /**
     * 网络请求 MediaType
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * apk文件缓存目录
     */
    public static final String APK_DIR = Environment.getExternalStorageDirectory().getPath() + File.separator + "gslSpeed" + File.separator + "apk" + File.separator;

    /**
     * 日志文件目录
     * */
    public static final String LOG_DIR = Environment.getExternalStorageDirectory().getPath() + File.separator + "gslSpeed" + File.separator + "log" + File.separator;

    /**
     * 数据文件目录
     */
    public static final String DATA_DIR = Environment.getExternalStorageDirectory().getPath() + File.separator + "gslSpeed" + File.separator + "data" + File.separator;

    /**
     * Resolved once at class load; the trailing separator lets callers append a file name
     * directly.
     */
    public static final String DCIM_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "gslSpeed" + File.separator;

}
