package com.jallevel.speed.data;

/**
 * Common base of the request models. Gson writes the token under the key "token"; toString is left
 * to Object, which the subclasses' toString calls through super.toString().
 */
public class BaseReq {
    /**
     * The field name is the JSON key. Set it before the request is sent.
     */
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
