/*
 * Extends BaseReq with a phone, auth code, network and speed type codes, two ping readings, an IP
 * and a packet id, all set and read through plain accessors with no checking or computation.
 */
package com.jallevel.speed.data.speed;

import com.jallevel.speed.data.BaseReq;

public class SpeedNetworkReq extends BaseReq {
    private String phone;
    private String authCode;
    /**
     * networkType and speedType are Integer and may be null, and unboxing a null one into an int
     * throws a NullPointerException. The int fields below read 0 when never set.
     */
    private Integer networkType;
    private Integer speedType;
    /**
     * beforePing and afterPing are stored separately and never compared or subtracted here, so any
     * difference must be computed by the caller.
     */
    private int beforePing;
    private int afterPing;
    private String ip;
    private int packetId;

    public int getAfterPing() {
        return afterPing;
    }

    public String getAuthCode() {
        return authCode;
    }

    public int getBeforePing() {
        return beforePing;
    }

    public String getIp() {
        return ip;
    }

    public Integer getNetworkType() {
        return networkType;
    }

    public int getPacketId() {
        return packetId;
    }

    public String getPhone() {
        return phone;
    }

    public Integer getSpeedType() {
        return speedType;
    }

    public void setAfterPing(int afterPing) {
        this.afterPing = afterPing;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setBeforePing(int beforePing) {
        this.beforePing = beforePing;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setNetworkType(Integer networkType) {
        this.networkType = networkType;
    }

    public void setPacketId(int packetId) {
        this.packetId = packetId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSpeedType(Integer speedType) {
        this.speedType = speedType;
    }

    /**
     * Prints all eight fields declared here but nothing inherited from BaseReq.
     */
    @Override
    public String toString() {
        return "SpeedNetworkReq [phone=" + phone + ", authCode=" + authCode
                + ", networkType=" + networkType + ", speedType=" + speedType
                + ", beforePing=" + beforePing + ", afterPing=" + afterPing
                + ", ip=" + ip + ", packetId=" + packetId + "]";
    }
}
