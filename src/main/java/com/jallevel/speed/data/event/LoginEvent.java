/*
 * Carries a msg string and an isLogin flag.
 */
package com.jallevel.speed.data.event;

public class LoginEvent {
    private String msg;
    /**
     * Defaults to true, so the no-argument constructor yields a login event with a null msg; pass
     * false to the other constructor for the opposite.
     */
    private boolean isLogin = true;
    public LoginEvent(){};
    public LoginEvent(boolean isLogin){
        this.isLogin = isLogin;
    }
    public String getMsg() {
        return msg;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
