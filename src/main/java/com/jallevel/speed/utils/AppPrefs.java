/*
 * Persists the app's login, speed, game and timing data in one private SharedPreferences file
 * named gsl_preference, storing each object as a Gson JSON string under a fixed key. Every typed
 * getter and setter goes through readObject and writeObject, which in turn use readString and
 * writeString, so all values share the same file and encoding. Writes use commit, so each finishes
 * before the call returns. Getters return null when nothing is stored, except the game-info
 * getters, which fall back to a default built in code.
 */
package com.jallevel.speed.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jallevel.speed.GzApplication;
import com.jallevel.speed.R;
import com.jallevel.speed.data.event.SpeedSpendTime;
import com.jallevel.speed.data.speed.SpeedInfoResp;
import com.jallevel.speed.data.user.GetGameInfoResp;
import com.jallevel.speed.data.user.GetSetectAppResp;
import com.jallevel.speed.data.user.LoginResp;
import com.jallevel.speed.data.user.model.GameInfo;
import com.jallevel.speed.data.user.model.SelectAppInfo;

import java.util.List;

public class AppPrefs {

    /**
     * Returns null when the key is empty, when nothing is stored, or when an empty string was
     * stored; only a non-empty string reaches Gson.
     */
    public static <T> T readObject(String key, Class<T> clz) {
        String json = null;
        T object = null;
        if (!TextUtils.isEmpty(key)) {
            json = readString(key, "");
        }

        Gson gson = new Gson();
        if (!TextUtils.isEmpty(json)) {
            object = gson.fromJson(json, clz);
        }

        return object;
    }

    public static void writeString(String key, String value) {
        SharedPreferences pref = GzApplication.getInstance()
                .getSharedPreferences("gsl_preference", Context.MODE_PRIVATE);
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        pref.edit().putString(key, value).commit();
    }

    public static String readString(String key, String defVal) {
        SharedPreferences pref = GzApplication.getInstance()
                .getSharedPreferences("gsl_preference", Context.MODE_PRIVATE);
        return pref.getString(key, defVal);
    }

    // 以 Json 形式保存对象，对象为 null 时写入空字符串
    public static <T> void writeObject(String key, T object) {
        if (!TextUtils.isEmpty(key)) {
            Gson gson = new Gson();
            if (object != null) {
                writeString(key, gson.toJson(object));
            } else {
                // Writing an empty string instead of removing the key makes a later readObject
                // return null, the same as for an unset key.
                writeString(key, "");
            }
        }
    }

    public static SpeedInfoResp getSpeedInfo() {
        return readObject("SPEED_INFO", SpeedInfoResp.class);
    }

    public static void saveSpeedInfo(SpeedInfoResp speedInfo) {
        writeObject("SPEED_INFO", speedInfo);
    }

    public static void saveUserInfo(LoginResp loginResp) {
        writeObject("USER_INFO", loginResp);
    }

    public static LoginResp getUserInfo() {
        return readObject("USER_INFO", LoginResp.class);
    }

    public static GameInfo getGameInfo() {
        // Fallback order is the saved selected game, then the saved common game, then the default
        // built by getCommonGameInfo.
        GameInfo game = readObject("GAME_INFO", GameInfo.class);
        if (game == null) {
            return getCommonGameInfo();
        } else {
            return game;
        }
    }

    public static void saveGameInfo(GameInfo game) {
        writeObject("GAME_INFO", game);
    }

    public static SpeedSpendTime getSpendTime() {
        return readObject("SPEND_TIME", SpeedSpendTime.class);
    }

    public static void saveSpendTime(SpeedSpendTime time) {
        writeObject("SPEND_TIME", time);
    }

    public static void saveLastPhone(String phone) {
        writeString("LAST_PHONE", phone);
    }

    public static String getLastPhone() {
        return readString("LAST_PHONE", "");
    }

    public static void saveGameList(List<GameInfo> gameInfos) {
        // The list is wrapped in a response object because readObject takes a plain Class, and a
        // raw List class would lose the GameInfo element type when Gson reads it back.
        GetGameInfoResp gameList = new GetGameInfoResp();
        gameList.setGameList(gameInfos);
        writeObject("GAME_LIST", gameList);
    }

    public static List<GameInfo> getGameList() {
        GetGameInfoResp gameInfos = readObject("GAME_LIST", GetGameInfoResp.class);
        return gameInfos == null ? null : gameInfos.getGameList();
    }

    public static void saveCommonGameInfo(GameInfo game) {
        writeObject("KEY_COMMON_GAME_INFO", game);
    }

    public static GameInfo getCommonGameInfo() {
        GameInfo game = readObject("KEY_COMMON_GAME_INFO", GameInfo.class);
        if (game == null) {
            // The default is built fresh on each call and never saved; it gets defaultFlag 1 and a
            // fixed ping host.
            game = new GameInfo(ResUtils.getStringById(R.string.default_speed), R.drawable.default_speed_up);
            game.setDefaultFlag(1);
            game.setPingUrl("www.baidu.com");
        }
        return game;
    }

    public static void saveHandpickList(List<SelectAppInfo> appInfos) {
        // Stored the same way as the game list, so the SelectAppInfo element type survives the
        // round trip.
        GetSetectAppResp gameList = new GetSetectAppResp();
        gameList.setGameList(appInfos);
        writeObject("GET_HANDPICK_LIST", gameList);
    }

    public static List<SelectAppInfo> getHandpickList() {
        GetSetectAppResp gameInfos = readObject("GET_HANDPICK_LIST", GetSetectAppResp.class);
        return gameInfos == null ? null : gameInfos.getGameList();
    }
}
