/*
 * Wraps a single string, stored in the field result, which the constructor sets and getToken and
 * setToken expose as the token.
 */
package com.jallevel.speed.data.speed;

public class Token {
    private String result;

    public Token(String result) {
        this.result = result;
    }

    public String getToken() {
        return result;
    }

    public void setToken(String result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "Token{" +
                "token='" + result + '\'' +
                '}';
    }
}
