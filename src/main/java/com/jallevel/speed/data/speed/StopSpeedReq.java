/*
 * Holds the fields of a request to stop speeding up: the caller's uuid and phone, a game name,
 * network and speed types, an auth code, a cdrid value and a speed time. It extends BaseReq, so
 * anything BaseReq defines travels with these fields. Each field has a plain getter and setter,
 * and toString prints all eight for logging.
 */
package com.jallevel.speed.data.speed;

import com.jallevel.speed.data.BaseReq;

public class StopSpeedReq extends BaseReq {

    private String uuid;

    private String phone;

    private String gameName;
    /**
     * networkType, speedType and speedTime use wrapper types, so each stays null until set; a
     * caller must check before unboxing to int or long, or get a NullPointerException.
     */
    private Integer networkType;
    private Integer speedType;
    private String authCode;
    private String cdrid;
    private Long speedTime;

    public String getAuthCode() {
        return authCode;
    }

    public String getCdrid() {
        return cdrid;
    }

    public String getGameName() {
        return gameName;
    }

    public Integer getNetworkType() {
        return networkType;
    }

    public String getPhone() {
        return phone;
    }

    public Long getSpeedTime() {
        return speedTime;
    }

    public Integer getSpeedType() {
        return speedType;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setCdrid(String cdrid) {
        this.cdrid = cdrid;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setNetworkType(Integer networkType) {
        this.networkType = networkType;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSpeedTime(Long speedTime) {
        this.speedTime = speedTime;
    }

    public void setSpeedType(Integer speedType) {
        this.speedType = speedType;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        return "StopSpeedReq [uuid=" + uuid + ", phone=" + phone + ", gameName=" + gameName + ", networkType="
                + networkType + ", speedType=" + speedType + ", authCode=" + authCode + ", cdrid=" + cdrid
                + ", speedTime=" + speedTime + "]";
    }

}
