/*
 * Gathers path strings as public static final constants.
 */
package com.jallevel.speed.data;

public class PathConstant {
    public static final String HTTP_CHECK = "/check";
    /**
     * From here on each value spells '/' as %2F, its URL percent-encoding, unlike HTTP_CHECK
     * above; HTTP_TEST decodes to /test.
     */
    public static final String HTTP_TEST = "%2Ftest";//测试链接是否通畅
    public static final String HTTP_SPEED_NETWORK = "%2Fspeed%2Fnetwork";//上报后台网络情况
    public static final String HTTP_START_SPEED = "%2Fspeed%2Fstart";//开始加速
    public static final String HTTP_STOP_SPEED = "%2Fspeed%2Fstop";//结束加速
    public static final String HTTP_SPEED_INFO = "%2Fspeed%2Finfo";//拉取账户余额加速信息
    public static final String HTTP_GAME_NETWORK = "%2FgameUp%2Fnetwork";//游戏登录情况
    public static final String HTTP_QUERY_APPID = "%2Fquery%2Fappid";//查询游戏id
}
