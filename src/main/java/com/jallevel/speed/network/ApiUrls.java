/*
 * Holds the server endpoints as static strings and builds request URLs from them. The static block
 * fills the endpoints once, when the class loads. buildSpeedUrl and buildUrl join a base with an
 * action path. buildCommonUrl, buildRewardUrl and buildInviteUrl append query strings carrying the
 * token, phone or user name, app id, device uuid, channel id and app version, all read from the
 * application singleton. Other classes read the fields directly; for example, JsonParams uses
 * indexHtmlUrl as a payment return address.
 */
package com.jallevel.speed.network;

import com.jallevel.speed.GzApplication;
import com.jallevel.speed.utils.AppUtils;
import com.jallevel.speed.utils.NetUtils;

import okhttp3.MediaType;

public class ApiUrls {

    /**
     * Fields with an initializer start as empty strings, and the rest stay null until the static
     * block sets them. DELAY_INFO_URL is set only in the case 1 branch.
     */
    public static String speedBaseUrl = "";
    public static String apiBaseUrl = "";
    public static String indexHtmlUrl = "";
    public static String indexUrl = "";
    public static String agreementUrl;
    public static String questionUrl;
    public static String codeUrl;
    public static String rewardUrl;
    public static String privacyUrl = "";
    public static String infoUrl;
    public static String DELAY_INFO_URL;
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * vipUrl and homesUrl start as bare paths; after class load the static block has prefixed each
     * with the host.
     */
    public static String vipUrl = "/vips";
    public static String homesUrl = "/homes";

    /**
     * Joins apiBaseUrl with the action; a null action yields apiBaseUrl alone.
     */
    public static String buildSpeedUrl(String action) {
        return apiBaseUrl.concat(nullToEmpty(action));
    }

    /**
     * Either part may be null, so buildUrl(null, null) returns an empty string.
     */
    public static String buildUrl(String host, String action) {
        return nullToEmpty(host).concat(nullToEmpty(action));
    }

    /**
     * Extends the query string from buildCommonUrl with a speedId parameter.
     */
    public static String buildSpeedUrlWithId(String userName, String token, String speedId) {
        String url = buildCommonUrl(userName, token);
        // speedId is appended unchecked, so a null here adds the text "null" to the URL.
        url = url.concat("&speedId=").concat(speedId);
        return url;
    }

    private static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    /**
     * Starts from indexUrl and adds the shared parameters in a fixed order. networkStatus is empty
     * when no network is available, "4G" for any mobile connection and "WiFi" otherwise, and
     * soureIp is always empty. A null token and userName become empty strings, so a logged-out
     * call yields "?token=&appId=100101&networkStatus=..." rather than the text null.
     */
    public static String buildCommonUrl(String userName, String token) {
        String url = indexUrl;
        String netType = "";
        if (NetUtils.isNetworkAvailable()) {
            netType = NetUtils.isMobileConnected() ? "4G" : "WiFi";
        }
        url = url.concat("?token=").concat(nullToEmpty(token)).concat("&appId=").concat("100101").concat("&networkStatus=").concat(netType)
                .concat("&phone=").concat(nullToEmpty(userName)).concat("&uuid=").concat(AppUtils.getUuid(GzApplication.getInstance()))
                .concat("&soureIp=").concat("").concat("&channelId=").concat(GzApplication.getInstance().getChannelId()).concat("&version=").concat(AppUtils.getVersion(GzApplication.getContext()));
        return url;
    }

    /**
     * Same pattern on rewardUrl with fewer parameters: no network state, uuid or channel id.
     */
    public static String buildRewardUrl(String userName, String token) {
        String url = rewardUrl;
        url = url.concat("?token=").concat(nullToEmpty(token)).concat("&phone=").concat(nullToEmpty(userName))
                .concat("&appId=").concat("100101").concat("&version=").concat(AppUtils.getVersion(GzApplication.getContext()));
        return url;
    }

    /**
     * Builds the invite page URL; unlike userName, code is not passed through nullToEmpty.
     */
    public static String buildInviteUrl(String code, String userName) {
        String url = codeUrl;
        url = url.concat("?inviterCode=").concat(code).concat("&userName=").concat(nullToEmpty(userName))
                .concat("&appId=").concat("100101").concat("&uuId=").concat(AppUtils.getUuid(GzApplication.getInstance()))
                .concat("&channelId=").concat(GzApplication.getInstance().getChannelId()).concat("&version=").concat(AppUtils.getVersion(GzApplication.getContext()));
        return url;
    }

    /**
     * Declared before the static block so its empty-string initializer runs first. Static
     * initializers run in textual order, which is also why vipUrl and homesUrl already hold their
     * paths when the block prefixes them.
     */
    private static String serverHost = "";

    static {
        // selects the server environment
        switch (1) {
            case 0:
                speedBaseUrl = "http://203.0.113.10:8886";
                apiBaseUrl = "http://203.0.113.10:8886";
                serverHost = "http://test.server.example:8600";
                codeUrl = serverHost + "/code";
                questionUrl = serverHost + "/wenti";
                agreementUrl = serverHost + "/xieyi";
                rewardUrl = serverHost + "/static/jiangli.html";
                indexHtmlUrl = serverHost + "/static/index.html";
                indexUrl = serverHost + "/index";
                vipUrl = serverHost + vipUrl;
                homesUrl = serverHost + homesUrl;
                privacyUrl = serverHost + "/yinsi";
                infoUrl = serverHost + "/info";
                break;
            // With the constant 1 in the switch, this branch is the one that runs at class load,
            // and it is the only one that sets DELAY_INFO_URL. speedBaseUrl and apiBaseUrl both
            // get the /speed suffix.
            case 1:
                // the system property "speed.server" points the app at another server
                serverHost = System.getProperty("speed.server", "https://api.server.example");
                speedBaseUrl = serverHost + "/speed";
                apiBaseUrl = serverHost + "/speed";
                codeUrl = serverHost + "/code";
                questionUrl = serverHost + "/wenti";
                agreementUrl = serverHost + "/xieyi";
                rewardUrl = serverHost + "/static/jiangli.html";
                indexHtmlUrl = serverHost + "/static/index.html";
                indexUrl = serverHost + "/index";
                vipUrl = serverHost + vipUrl;
                homesUrl = serverHost + homesUrl;
                privacyUrl = serverHost + "/yinsi";
                infoUrl = serverHost + "/info";
                DELAY_INFO_URL = serverHost + "/delay";
                break;
            default:
                break;
        }
    }

}
