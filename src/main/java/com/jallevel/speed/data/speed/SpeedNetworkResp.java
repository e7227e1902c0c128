/*
 * Extends BaseResp with a type, a need-token flag, a network type and a speed type, all stored as
 * int.
 */
package com.jallevel.speed.data.speed;

import com.jallevel.speed.data.BaseResp;

public class SpeedNetworkResp extends BaseResp {
    private int type = 0;
    private int needToken;//需要取Token
    private int networkType; //网络类型
    private int speedType; //加速类型

    public int getNeedToken() {
        return needToken;
    }

    public int getNetworkType() {
        return networkType;
    }

    public int getSpeedType() {
        return speedType;
    }

    public int getType() {
        return type;
    }

    public void setNeedToken(int needToken) {
        this.needToken = needToken;
    }

    /**
     * networkType, speedType and type are int fields with Integer setters, so passing null to any
     * of those three setters throws a NullPointerException on unboxing. setNeedToken takes a plain
     * int.
     */
    public void setNetworkType(Integer networkType) {
        this.networkType = networkType;
    }

    public void setSpeedType(Integer speedType) {
        this.speedType = speedType;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "SpeedNetworkResp [type=" + type + ", needToken=" + needToken
                + ", networkType=" + networkType + ", speedType=" + speedType
                + "]";
    }
}
