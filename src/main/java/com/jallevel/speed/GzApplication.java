package com.jallevel.speed;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.jallevel.speed.base.BaseViewActivity;
import com.jallevel.speed.data.user.LoginResp;
import com.jallevel.speed.data.user.model.GameInfo;
import com.jallevel.speed.data.user.model.SpeedTypeInfo;
import com.jallevel.speed.data.user.model.VipServiceInfo;
import com.jallevel.speed.utils.ApkChannelReader;
import com.jallevel.speed.utils.AppPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The application: the shared Context, the registry of open activities by page name, and the
 * stored login, VIP and speed-type state.
 */
public class GzApplication extends Application {

    /**
     * Set in onCreate, so getInstance and getContext return null when called before the
     * application is created.
     */
    private static GzApplication instance;

    /**
     * Insertion order is registration order, so the last entry is the newest activity still open.
     */
    private final Map<String, BaseViewActivity> activities = new LinkedHashMap<>();

    private String channelId;

    /**
     * The game picked in this run; null until one is picked, then the saved game is used.
     */
    private GameInfo currentGame;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static GzApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * Read once from the package's channel block; "100" when the package carries none.
     */
    public String getChannelId() {
        if (channelId == null) {
            channelId = ApkChannelReader.getChannel(this, "100");
        }
        return channelId;
    }

    // The registry is also read from OkHttp's callback thread (LoginRequestListener.onOccupied).
    public synchronized void addActivity(String pageName, BaseViewActivity activity) {
        // A put on a key already in a LinkedHashMap keeps its old position. Removing first moves a
        // re-registered page to the end, where getApkInstaller looks for the newest activity.
        activities.remove(pageName);
        activities.put(pageName, activity);
    }

    public synchronized void removeActivity(String pageName) {
        activities.remove(pageName);
    }

    public synchronized BaseViewActivity getActivity(String pageName) {
        return activities.get(pageName);
    }

    /**
     * The newest registered activity, which installs downloaded packages; null when none is open.
     */
    public synchronized BaseViewActivity getApkInstaller() {
        BaseViewActivity last = null;
        // LinkedHashMap gives no direct access to its last entry, so the loop walks to the end.
        for (BaseViewActivity activity : activities.values()) {
            last = activity;
        }
        return last;
    }

    /**
     * Closes every registered activity.
     */
    public void exit() {
        List<BaseViewActivity> open;
        // Copy under the lock and finish outside it. The lock is then not held while activities
        // close, and a removal from the registry during the loop cannot disturb the iteration.
        synchronized (this) {
            open = new ArrayList<>(activities.values());
        }
        for (BaseViewActivity activity : open) {
            activity.finish();
        }
    }

    /**
     * The game to ping: the one picked in this run, else the saved one.
     */
    public GameInfo getPingInfo() {
        return currentGame != null ? currentGame : AppPrefs.getGameInfo();
    }

    public void setCurrentGame(GameInfo game) {
        this.currentGame = game;
    }

    public static LoginResp getLoginUser() {
        return AppPrefs.getUserInfo();
    }

    public static void logout() {
        // Logging out means storing null as the user.
        AppPrefs.saveUserInfo(null);
    }

    public static void clearLoginInfo() {
        logout();
    }

    /**
     * A guest account has no phone, so only a stored user with a phone counts as logged in.
     */
    public static boolean isLoggedIn() {
        LoginResp user = getLoginUser();
        // An empty phone counts the same as no phone.
        return user != null && !TextUtils.isEmpty(user.getPhone());
    }

    public static boolean isLogin() {
        return isLoggedIn();
    }

    /**
     * The latest expiry (epoch seconds) among the stored user's services; 0 with none.
     */
    public static long getVipEndTime() {
        // For services expiring at 1600000000 and 1700000000, this returns 1700000000. An empty or
        // null list returns 0.
        long endTime = 0;
        LoginResp user = getLoginUser();
        if (user != null && user.getVipServiceList() != null) {
            for (VipServiceInfo service : user.getVipServiceList()) {
                endTime = Math.max(endTime, service.getExpTime());
            }
        }
        return endTime;
    }

    public static long getVipExpireTime() {
        return getVipEndTime();
    }

    /**
     * The speed types from the last /app/management reply, kept in the prefs so a screen restored
     * without the user tab still has them; null before the first reply.
     */
    public static List<SpeedTypeInfo> getSpeedTypeList() {
        // This key must match the one in saveSpeedTypeList. A list is written there and read back
        // as an array.
        SpeedTypeInfo[] types = AppPrefs.readObject("SPEED_TYPE_LIST", SpeedTypeInfo[].class);
        // Arrays.asList gives a fixed-size list, so add and remove throw
        // UnsupportedOperationException.
        return types == null ? null : Arrays.asList(types);
    }

    public static List<SpeedTypeInfo> getSpeedTypes() {
        return getSpeedTypeList();
    }

    public static void saveSpeedTypeList(List<SpeedTypeInfo> speedTypes) {
        AppPrefs.writeObject("SPEED_TYPE_LIST", speedTypes);
    }
}
