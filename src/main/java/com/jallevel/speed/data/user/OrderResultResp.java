/*
 * Wraps one message string in a package-visible msg field.
 */
package com.jallevel.speed.data.user;

public class OrderResultResp {
    String msg;
    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
