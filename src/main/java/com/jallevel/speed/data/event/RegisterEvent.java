/*
 * Wraps a single LoginResp reference, set through the constructor or through setLoginResp.
 */
package com.jallevel.speed.data.event;

import com.jallevel.speed.data.user.LoginResp;

public class RegisterEvent {
    LoginResp loginResp;

    /**
     * Leaves loginResp null until setLoginResp is called.
     */
    public RegisterEvent(){

    }
    public RegisterEvent(LoginResp loginResp){
        this.loginResp = loginResp;
    }

    public LoginResp getLoginResp() {
        return loginResp;
    }

    public void setLoginResp(LoginResp loginResp) {
        this.loginResp = loginResp;
    }
}
