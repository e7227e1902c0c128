/*
 * Wraps one LoginResp, passed in the constructor or through setUser.
 */
package com.jallevel.speed.data.event;

import com.jallevel.speed.data.user.LoginResp;

public class UserUpdateEvent {
    public UserUpdateEvent(){};
    public UserUpdateEvent(LoginResp user){
        this.user = user;
    }

    /**
     * Stays null when the no-argument constructor was used.
     */
    LoginResp user;

    public LoginResp getUser() {
        return user;
    }

    public void setUser(LoginResp user) {
        this.user = user;
    }
}
