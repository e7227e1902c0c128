/*
 * Keeps a process-wide record of the connection category and tells registered listeners when it
 * changes. init stores the current category and registers a receiver on the application for
 * connectivity broadcasts. Each broadcast runs onNetworkChanged, which recomputes the category and
 * notifies listeners only when it differs; currentType is null until init runs. The boolean and
 * integer queries read the active network directly and leave the stored state alone.
 */
package com.jallevel.speed.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jallevel.speed.GzApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NetUtils {

    /**
     * Written only by init and onNetworkChanged.
     */
    public static NetworkType currentType = null;

    /**
     * 网络类型
     */
    public enum NetworkType {
        /**
         * Covers both Wi-Fi and Ethernet.
         */
        WIFI_FAST,
        MOBILE,
        NONE
    }

    /**
     * 监听网络切换
     */
    public interface NetworkListener {
        void onNetworkTypeChanged(NetworkType oldType, NetworkType newType);
    }

    /**
     * Iterated in place, so a listener must not add or remove listeners inside its callback, or
     * the ArrayList iterator throws ConcurrentModificationException.
     */
    public static List<NetworkListener> listeners = new ArrayList<>();

    /**
     * 获取网络类型
     *
     * @param info
     * @return
     */
    private static NetworkType toNetworkType(NetworkInfo info) {
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }

        NetworkType networkType = NetworkType.NONE;
        int netType = info.getType();

        // A connected network of any other type, such as Bluetooth or VPN, stays NONE here,
        // although getNetworkTypeCode counts it as 1.
        if (netType == ConnectivityManager.TYPE_WIFI || netType == ConnectivityManager.TYPE_ETHERNET) {
            // wi-fi 或以太网
            networkType = NetworkType.WIFI_FAST;
        } else if (netType == ConnectivityManager.TYPE_MOBILE) {
            networkType = NetworkType.MOBILE;
        }

        return networkType;
    }

    /**
     * 记录当前网络类型并注册网络变化广播
     */
    public static void init() {
        // Recorded before registering, so the first broadcast is compared against a real value
        // instead of null.
        currentType = toNetworkType(getActiveNetworkInfo());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        BroadcastReceiver reciver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onNetworkChanged();
            }
        };
        // Registered on the application object, so the receiver is tied to the process rather than
        // to a screen.
        GzApplication.getInstance().registerReceiver(reciver, intentFilter);
    }

    /**
     * 增加监听
     *
     * @param listener
     */
    public static void addListener(NetworkListener listener) {
        listeners.add(listener);
    }

    /**
     * 移除监听
     *
     * @param listener
     */
    public static void removeListener(NetworkListener listener) {
        listeners.remove(listener);
    }

    /**
     * 判断网路是否可用
     *
     * @return <code>true</code> 可用 <br/>
     * <code>false</code> 不可用
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) GzApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Uses isAvailable rather than isConnected, so an available network that is still
        // connecting counts as true.
        return activeNetworkInfo != null ? activeNetworkInfo.isAvailable() : false;
    }

    /**
     * 判断Wifi是否已连接
     *
     * @return {@code true}: WiFi已连接 <br>
     * {@code false}: WiFi未连接
     */
    public static boolean isWifiConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) GzApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI && ni.isConnected();
    }


    /**
     * 判断移动网络是否已连接
     *
     * @return {@code true}: 移动网络已连接 <br>
     * {@code false}: 移动网络未连接
     */
    public static boolean isMobileConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) GzApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.getType() == ConnectivityManager.TYPE_MOBILE && ni.isConnected();
    }

    /**
     * 获取网络类型 （0:无网 1:wifi或其他 2:移动网络）
     *
     * @return
     */

    public static int getNetworkTypeCode() {
        int netType = 0;
        NetworkInfo networkInfo = getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = 1;
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                netType = 2;
            } else {
                // Any other connected type, such as Ethernet, maps to 1 like Wi-Fi; with no
                // connected network the result stays 0.
                netType = 1;
            }
        }

        return netType;
    }

    /**
     * 网络发生变化
     */
    private static void onNetworkChanged() {
        // 网络发生变化
        NetworkInfo newNetworkInfo = getActiveNetworkInfo();
        NetworkType oldNetworkType = currentType;
        NetworkType newNetworkType = toNetworkType(newNetworkInfo);
        currentType = newNetworkType;
        // Repeated broadcasts with an unchanged category are filtered out here.
        if (newNetworkType != oldNetworkType && listeners != null) {
            Iterator<NetworkListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                NetworkListener listener = iterator.next();
                listener.onNetworkTypeChanged(oldNetworkType, newNetworkType);
            }
        }
    }

    /**
     * 将 getActiveNetworkInfo 放入同步方法中
     *
     * @return
     */
    synchronized private static NetworkInfo getActiveNetworkInfo() {
        // Synchronized on the NetUtils class, so concurrent callers query ConnectivityManager one
        // at a time.
        ConnectivityManager cm = (ConnectivityManager) GzApplication.getInstance().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
