/*
 * Static readers of app and device facts. They cover a random id kept across runs, the package's
 * version name and code, a local IPv4 address, and telephony, Wi-Fi and Android ids. Most readers
 * catch their lookup failure and return a blank value instead of throwing: "" for strings, 0 for
 * the version code, and null from getInstalledPackage. getUuid is the only one with state: it
 * reads and writes the prefs key "UUID" through AppPrefs.
 */
package com.jallevel.speed.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.UUID;

/**
 * App and device facts for request parameters. Device ids the app may not read (missing permission
 * or hardware) come back as "".
 */
public class AppUtils {

    /**
     * A random id made on first use and kept in the prefs, so it stays the same until the app data
     * is cleared.
     */
    public static String getUuid(Context context) {
        String uuid = AppPrefs.readString("UUID", "");
        // isEmpty is true for both null and "", so a missing key leads to a new id being made and
        // saved.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            AppPrefs.writeString("UUID", uuid);
        }
        return uuid;
    }

    /**
     * Looks up this app's own package; null when it is not found, which the version readers turn
     * into "" or 0.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static String getVersion(Context context) {
        return getVersionName(context);
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    public static int getVersionNo(Context context) {
        return getVersionCode(context);
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback, whatever the network.
     */
    public static String getIp(Context context) {
        try {
            // Interfaces are checked in the order the system lists them, so with several active
            // networks the first qualifying one wins.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                // Addresses of other families, such as IPv6, are skipped; an interface with none
                // of IPv4 is passed over.
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // The failure is only logged, and the method falls through to "".
            e.printStackTrace();
        }
        return "";
    }

    public static String getMac(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi != null ? wifi.getConnectionInfo() : null;
            // With no Wi-Fi service or no connection info the result is "".
            return info != null ? nullToEmpty(info.getMacAddress()) : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSubscriberId throws SecurityException without the phone-state permission, which
            // is caught below.
            return tm != null ? nullToEmpty(tm.getSubscriberId()) : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId needs the same permission, and a refusal is caught the same way.
            return tm != null ? nullToEmpty(tm.getDeviceId()) : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getAndroidId(Context context) {
        return nullToEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     * Returns adPackage when that package is installed, otherwise null.
     */
    public static String getInstalledPackage(Context context, String adPackage) {
        try {
            // Returns the name the package manager reports; a package that is not installed throws
            // NameNotFoundException and gives null.
            return context.getPackageManager().getPackageInfo(adPackage, 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
