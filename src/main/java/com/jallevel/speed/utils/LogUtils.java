/*
 * Logging entry points with empty bodies, so every call is discarded.
 */
package com.jallevel.speed.utils;

/**
 * 日志输出为空实现
 */
public class LogUtils {

    public static void info(String tag, String msg) {
    }

    public static void debug(String name, String content){
    }

    public static void error(String name, String content){
    }

}
