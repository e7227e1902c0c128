package com.jallevel.speed.data.pay;

/**
 * Server result codes that end the login session.
 */
public class Result {
    /**
     * The account is logged in on another device; the reply's msg is shown on the login screen.
     */
    public static final int ERR_LOGIN_OCCUPY = 10001;
    /**
     * The values are the server's codes and must stay unchanged.
     */
    public static final int ERR_PHONE_LOGIN = 10002;
    public static final int ERR_LOGIN_PHONE_T = 10003;
}
