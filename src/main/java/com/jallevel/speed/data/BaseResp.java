/*
 * Holds an int result and a String msg with plain accessors; the response classes in this document
 * extend it and add their own fields to these two.
 */
package com.jallevel.speed.data;

public class BaseResp {
    private int result;
    /**
     * msg starts non-null, so getMsg returns a String even before setMsg runs, unless null is set
     * explicitly.
     */
    private String msg = "";

    public String getMsg() {
        return msg;
    }

    public int getResult() {
        return result;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("BaseResp{");
        sb.append("result=").append(result);
        sb.append(", msg='").append(msg).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
