/*
 * Builds the JSON request bodies sent to the server, one public method per request, each returning
 * the body as a string. Every builder fills a fresh JSONObject from its arguments and then calls
 * private put helpers that add shared fields from app state: the device uuid and identifiers, the
 * network type, and the token, phone, authCode or cdrid stored in AppPrefs. Helpers leave out
 * token, authCode, cdrid and returnUrl when that state is missing. The helpers catch their own
 * JSONException, so one failed field does not discard the body, and most builders fall back to
 * "{}" when their own puts fail. OkHttpUtils later adds appId and channelId before sending.
 */
package com.jallevel.speed.network;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.jallevel.speed.GzApplication;
import com.jallevel.speed.SpeedPingService;
import com.jallevel.speed.data.event.SpeedSpendTime;
import com.jallevel.speed.data.pay.PayOrderReq;
import com.jallevel.speed.data.pay.model.OrderGoodsInfo;
import com.jallevel.speed.utils.AppPrefs;
import com.jallevel.speed.utils.AppUtils;
import com.jallevel.speed.utils.NetUtils;
import com.jallevel.speed.utils.PhoneUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParams {


    /**
     * Shared fallback body; OkHttpUtils also sends it when a caller passes an empty body.
     */
    private static String emptyJson = "{}";

    public static String emptyJson() {
        return emptyJson;
    }

    /**
     * The page size is fixed, so page 3 gives {"page":3,"pageSize":10}; page is not range-checked.
     */
    public static String pageRequest(int page) {
        JSONObject object = new JSONObject();
        try {
            object.put("page", page);
            object.put("pageSize", 10);
        } catch (JSONException e) {
            e.printStackTrace();
            return emptyJson;
        }
        return object.toString();
    }

    /**
     * The key "TargetIp" is capitalized, unlike its neighbours. phone comes from the stored user,
     * not an argument, and token and authCode are added only when a stored user or saved speed
     * session exists.
     */
    public static String pingReport(int targetPing, int vpnPing, int vpnTarget, String targetIp) {
        JSONObject object = new JSONObject();
        try {
            object.put("targetPing", targetPing);
            object.put("vpnPing", vpnPing);
            object.put("vpnTarget", vpnTarget);
            object.put("TargetIp", targetIp);
            putNetworkType(object);
            putPhone(object);
            putToken(object);
            putAuthCode(object);
        } catch (JSONException e) {
            e.printStackTrace();
            return emptyJson;
        }
        return object.toString();
    }

    /**
     * Carries the device uuid and no token.
     */
    public static String sendCodeRequest(int type, String userName) {
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
            object.put("phone", userName);
            putUuid(object);
        } catch (JSONException e) {
            e.printStackTrace();
            return emptyJson;
        }
        return object.toString();
    }

    /**
     * Picks the identity by userName. An empty or null name sends only the uuid; otherwise the
     * body has phone, plus the token when a user is stored.
     */
    public static String phoneRequest(String userName) {
        JSONObject object = new JSONObject();
        try {
            if (TextUtils.isEmpty(userName)) {
                putUuid(object);
            } else {
                object.put("phone", userName);
                putToken(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return emptyJson;
        }
        return object.toString();
    }

    /**
     * ping_url is read from the static SpeedPingService.pingUrl at call time, so it reflects
     * whatever that field holds then.
     */
    public static String pingLogRequest(String userName, int ping) {
        JSONObject object = new JSONObject();
        try {
            object.put("phone", userName);
            object.put("ping_url", SpeedPingService.pingUrl);
            object.put("ping", ping);
            putUuid(object);
            putNetworkType(object);
            putToken(object);
        } catch (JSONException e) {
            e.printStackTrace();
            return emptyJson;
        }
        return object.toString();
    }

    /**
     * phone comes from the stored user rather than an argument. authCode is left out when empty,
     * while speedType and both ping values are always sent.
     */
    public static String speedStartRequest(String authCode, int pingBefore, int pingAfter, int speedType) {
        JSONObject object = new JSONObject();
        try {
            putPhone(object);
            if (!TextUtils.isEmpty(authCode))
                object.put("authCode", authCode);
            object.put("speedType", speedType);
            object.put("beforePing", pingBefore);
            object.put("afterPing", pingAfter);
            putSpeedType(object, speedType);
            putNetworkType(object);
            putToken(object);
        } catch (JSONException e) {
            e.printStackTrace();
            return emptyJson;
        }
        return object.toString();
    }

    /**
     * Credentials plus the full device block from putDeviceInfo; no token is added.
     */
    public static String passwordLoginRequest(String userName, String password) {
        JSONObject object = new JSONObject();
        try {
            object.put("password", password);
            object.put("phone", userName);
            putDeviceInfo(object);
        } catch (JSONException e) {
            e.printStackTrace();
            return emptyJson;
        }
        return object.toString();
    }

    /**
     * speedTime is a boxed Long, so a null value leaves the key out, because JSONObject.put with a
     * null value removes the mapping. cdrid is added only when a speed session was saved.
     */
    public static String speedRecordRequest(String userName, String gameName, int speedType, Long speedTime, String authCode, int networkType) {
        JSONObject object = new JSONObject();
        try {
            object.put("phone", userName);
            object.put("gameName", gameName);
            object.put("speedType", speedType);
            object.put("authCode", authCode);
            object.put("networkType", networkType);
            putUuid(object);
            putToken(object);
            putSpeedType(object, speedType);
            putCdrid(object);
            object.put("speedTime", speedTime);
        } catch (JSONException e) {
            e.printStackTrace();
            return emptyJson;
        }
        return object.toString();
    }

    /**
     * Same shape as resetPasswordRequest, with the verification code under "key", but no token is
     * sent.
     */
    public static String registerRequest(String userName, String code, String password) {
        JSONObject object = new JSONObject();
        try {
            object.put("key", code);
            object.put("phone", userName);
            object.put("password", password);
            // "2" marks a registration; resetPasswordRequest sends "1", a reset.
            object.put("type", "2");
            putDeviceInfo(object);
        } catch (JSONException e) {
            e.printStackTrace();
            return emptyJson;
        }
        return object.toString();
    }

    /**
     * 游戏加速接口
     */
    public static String gameSpeedRequest(String gameName, String userName, String securityToken, int speedType, String authCode) {
        // Unlike the other builders, this takes interIp and imei from PhoneUtils. It sends
        // securityToken under "security_token" next to the login token and tags the request with
        // groupName "game".
        JSONObject object = new JSONObject();
        try {
            object.put("gameName", gameName);
            object.put("phone", userName);
            object.put("osType", 1);
            object.put("security_token", securityToken);
            object.put("interIp", PhoneUtils.getInterIp(GzApplication.getInstance()));
            object.put("speedType", speedType);
            object.put("authCode", authCode);
            object.put("imei", PhoneUtils.getImei(GzApplication.getInstance()));
            putSpeedType(object, speedType);
            putUuid(object);
            putNetworkType(object);
            putToken(object);
            putGroupName(object, "game");
        } catch (JSONException e) {
            e.printStackTrace();
            return emptyJson;
        }
        return object.toString();
    }

    /**
     * Puts the plain fields in a JSONObject first, then round-trips them through Gson into
     * PayOrderReq so the goods list is serialized by Gson. Only keys that PayOrderReq maps reach
     * the result.
     */
    public static String payOrderRequest(String phone, String zfType, List<OrderGoodsInfo> goods, float price) {
        JSONObject object = new JSONObject();
        String result;
        try {
            // Orders without a phone carry neither phone nor token.
            if (!TextUtils.isEmpty(phone)) {
                object.put("phone", phone);
                putToken(object);
            }
            object.put("ZFType", zfType);
            object.put("orderAmt", price);
            putReturnUrl(object);
            putUuid(object);
            putDeviceIds(object);
            Gson gson = new Gson();
            PayOrderReq request = gson.fromJson(object.toString(), PayOrderReq.class);
            request.setGoods(goods);
            result = gson.toJson(request);
        } catch (JSONException e) {
            e.printStackTrace();
            result = emptyJson;
        }
        return result;
    }

    /**
     * Catches its own JSONException so the caller still returns its body, just without uuid.
     */
    private static void putUuid(JSONObject object) {
        try {
            object.put("uuid", AppUtils.getUuid(GzApplication.getInstance()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void putSpeedType(JSONObject object, int speedType) {
    }

    private static void putGroupName(JSONObject object, String value) {
        try {
            object.put("groupName", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Catches every exception silently and returns whatever fields were set before the failure,
     * never "{}". phone is the stored user's phone, or "" when logged out.
     */
    public static String versionRequest() {
        JSONObject object = new JSONObject();
        try {
            putDeviceInfo(object);
            object.put("phone", getPhone());
            object.put("versionNo", AppUtils.getVersionNo(GzApplication.getInstance()));
        } catch (Exception e) {

        }
        return object.toString();
    }


    public static String tokenPhoneRequest(String userName) {
        JSONObject object = new JSONObject();
        try {
            object.put("phone", userName);
            putToken(object);
        } catch (JSONException e) {
            e.printStackTrace();
            return emptyJson;
        }
        return object.toString();
    }

    /**
     * On JSONException the partly filled object is returned instead of "{}".
     */
    public static String speedIdRequest(String userName, int speedId) {
        JSONObject object = new JSONObject();
        try {
            object.put("phone", userName);
            object.put("speedId", speedId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public static String nicknameRequest(String userName, String nickname) {
        JSONObject object = new JSONObject();
        try {
            object.put("nickname", nickname);
            object.put("phone", userName);
            putToken(object);
        } catch (JSONException e) {
            e.printStackTrace();
            return emptyJson;
        }
        return object.toString();
    }

    /**
     * The token is added only when a user is stored, so the same body serves logged-in and
     * logged-out resets.
     */
    public static String resetPasswordRequest(String userName, String code, String password) {
        JSONObject object = new JSONObject();
        try {
            object.put("key", code);
            object.put("phone", userName);
            object.put("password", password);
            object.put("type", "1");
            putToken(object);
            putDeviceInfo(object);
        } catch (JSONException e) {
            e.printStackTrace();
            return emptyJson;
        }
        return object.toString();
    }

    /**
     * Encodes the connection as 2 for WiFi and 1 for anything else, including mobile data or no
     * network.
     */
    private static void putNetworkType(JSONObject object) {
        try {
            int type = NetUtils.isWifiConnected() ? 2 : 1;
            object.put("networkType", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends osType as the string "1", whereas osTypeRequest sends the number 1 under the same key.
     */
    public static String osTypeStringRequest() {
        JSONObject object = new JSONObject();
        try {
            object.put("osType", "1");
        } catch (JSONException e) {
            e.printStackTrace();
            return emptyJson;
        }
        return object.toString();
    }

    /**
     * Identifies the caller by phone, token and the putDeviceIds block: the Android id goes under
     * "equId", and no uuid is sent.
     */
    public static String phoneDeviceRequest(String userName) {
        JSONObject object = new JSONObject();
        try {
            object.put("phone", userName);
            putToken(object);
            putDeviceIds(object);
        } catch (JSONException e) {
            e.printStackTrace();
            return emptyJson;
        }
        return object.toString();
    }

    /**
     * startFlag is always sent. With an empty phone the caller is identified by uuid, otherwise by
     * phone and token.
     */
    public static String startFlagRequest(String phone, String startFlag) {
        JSONObject object = new JSONObject();
        try {
            object.put("startFlag", startFlag);
            if (TextUtils.isEmpty(phone)) {
                putUuid(object);
            } else {
                object.put("phone", phone);
                putToken(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return emptyJson;
        }
        return object.toString();
    }

    /**
     * The new password goes under "updatePassword", the old one under "oldPassword".
     */
    public static String changePasswordRequest(String userName, String oldPassword, String newPassword) {
        JSONObject object = new JSONObject();
        try {
            object.put("oldPassword", oldPassword);
            object.put("updatePassword", newPassword);
            object.put("phone", userName);
            putToken(object);
        } catch (JSONException e) {
            e.printStackTrace();
            return emptyJson;
        }
        return object.toString();
    }

    /**
     * Adds no token key when no user is stored. A stored user whose token is null also ends
     * without the key, since put with null removes it.
     */
    private static void putToken(JSONObject object) {
        if (AppPrefs.getUserInfo() == null) {
            return;
        }
        String token = "";
        if (AppPrefs.getUserInfo() != null) {
            token = AppPrefs.getUserInfo().getToken();
        }
        try {
            object.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public static String osTypeRequest() {
        JSONObject object = new JSONObject();
        try {
            object.put("osType", 1);
        } catch (JSONException e) {
            e.printStackTrace();
            return emptyJson;
        }
        return object.toString();
    }

    /**
     * speedType is the fixed string "3" and authCode an empty string. phone and token are added
     * only when userName is non-empty.
     */
    public static String speedTypeRequest(String userName) {
        JSONObject object = new JSONObject();
        try {
            if (!TextUtils.isEmpty(userName)) {
                object.put("phone", userName);
                putToken(object);
            }
            object.put("osType", 1);
            object.put("authCode", "");
            object.put("speedType", "3");
            putUuid(object);
            putNetworkType(object);
        } catch (JSONException e) {
            e.printStackTrace();
            return emptyJson;
        }
        return object.toString();
    }

    public static String gameNameRequest(String gameName, String userName) {
        JSONObject object = new JSONObject();
        try {
            object.put("phone", userName);
            object.put("gameName", gameName);
            putToken(object);
        } catch (JSONException e) {
            e.printStackTrace();
            return emptyJson;
        }
        return object.toString();
    }

    /**
     * cdrid comes from the speed session saved in AppPrefs; without one the key is omitted.
     */
    private static void putCdrid(JSONObject object) {
        SpeedSpendTime speedSpendTime = AppPrefs.getSpendTime();
        if (speedSpendTime == null)
            return;
        try {
            object.put("cdrid", speedSpendTime.getCdrid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixed body in which isFree and osType are both the number 1.
     */
    public static String freeRequest() {
        JSONObject object = new JSONObject();
        try {
            object.put("isFree", 1);
            object.put("osType", 1);
        } catch (JSONException e) {
            e.printStackTrace();
            return emptyJson;
        }
        return object.toString();
    }

    public static String phoneOnlyRequest(String userName) {
        JSONObject object = new JSONObject();
        try {
            object.put("phone", userName);
            putToken(object);
        } catch (JSONException e) {
            e.printStackTrace();
            return emptyJson;
        }
        return object.toString();
    }

    /**
     * No token is sent. phone is omitted when empty, while transaction is always put.
     */
    public static String transactionRequest(String userName, String transaction) {
        JSONObject object = new JSONObject();
        try {
            if (!TextUtils.isEmpty(userName)) {
                object.put("phone", userName);
            }
            object.put("transaction", transaction);
        } catch (JSONException e) {
            e.printStackTrace();
            return emptyJson;
        }
        return object.toString();
    }

    /**
     * Always writes phone, using "" when no user is stored.
     */
    private static void putPhone(JSONObject object) {
        try {
            object.put("phone", getPhone());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static String getPhone() {
        String phone = "";
        if (AppPrefs.getUserInfo() != null) {
            phone = AppPrefs.getUserInfo().getPhone();
        }
        return phone;
    }

    /**
     * OkHttpUtils overwrites appId with the same value before sending, and rewrites channelId when
     * it is non-empty.
     */
    public static String channelRequest(String phone) {
        JSONObject object = new JSONObject();
        try {
            object.put("phone", phone);
            object.put("channelId", GzApplication.getInstance().getChannelId());
            object.put("appId", "100101");
            putUuid(object);
            putToken(object);
        } catch (JSONException e) {
            e.printStackTrace();
            return emptyJson;
        }
        return object.toString();
    }

    /**
     * Skips the key when there is no saved session or its authCode is empty.
     */
    private static void putAuthCode(JSONObject object) {
        String authCode = getAuthCode();
        if (TextUtils.isEmpty(authCode))
            return;
        try {
            object.put("authCode", authCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" without a saved speed session; otherwise the session's authCode, which may itself
     * be null or empty.
     */
    private static String getAuthCode() {
        SpeedSpendTime speedSpendTime = AppPrefs.getSpendTime();
        if (speedSpendTime == null)
            return "";
        return speedSpendTime.getAuthCode();
    }

    /**
     * Only logged-in users get returnUrl, set to ApiUrls.indexHtmlUrl.
     */
    private static void putReturnUrl(JSONObject object) {
        if (AppPrefs.getUserInfo() == null)
            return;
        try {
            object.put("returnUrl", ApiUrls.indexHtmlUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Full device block used by login, registration, reset and version requests. It holds uuid,
     * ip, mac, imsi, imei, maker, model, network type and the Android id under "androidId".
     */
    private static void putDeviceInfo(JSONObject object) {
        try {
            putUuid(object);
            object.put("ip", AppUtils.getIp(GzApplication.getInstance()));
            object.put("mac", AppUtils.getMac(GzApplication.getInstance()));
            object.put("imsi", AppUtils.getImsi(GzApplication.getInstance()));
            object.put("imei", AppUtils.getImei(GzApplication.getInstance()));
            object.put("osType", 1);
            object.put("factory", AppUtils.getManufacturer());
            object.put("model", AppUtils.getModel());
            putNetworkType(object);
            object.put("androidId", AppUtils.getAndroidId(GzApplication.getInstance()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Device block for payment and phone-device requests, with no uuid or ip. The Android id goes
     * under "equId", and networkType maps WiFi to 1 and anything else to 2, the reverse of
     * putNetworkType.
     */
    private static void putDeviceIds(JSONObject object) {
        try {
            object.put("mac", AppUtils.getMac(GzApplication.getInstance()));
            object.put("imsi", AppUtils.getImsi(GzApplication.getInstance()));
            object.put("imei", AppUtils.getImei(GzApplication.getInstance()));
            object.put("osType", 1);
            object.put("factory", AppUtils.getManufacturer());
            object.put("model", AppUtils.getModel());
            int type = !NetUtils.isWifiConnected() ? 2 : 1;
            object.put("networkType", type);
            object.put("equId", AppUtils.getAndroidId(GzApplication.getInstance()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
