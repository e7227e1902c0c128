/*
 * Extends BaseReq with a phone, auth code, network type, three ping-related ints, a target IP, an
 * IP, a port and its own token, all stored as given.
 */
package com.jallevel.speed.data.speed;

import com.jallevel.speed.data.BaseReq;

public class SpeedOfVpnReq extends BaseReq {
    private String phone;
    private String authCode;
    private int networkType;
    private int targetPing;
    private int vpnPing;
    private int vpnTarget;
    /**
     * The field is spelled TargetIp with a capital T, so its setter assigns without this., while
     * the accessors are named getTargetIp and setTargetIp.
     */
    private String TargetIp;
    private String ip;
    /**
     * port is a String here, while OrderQualificationReq and StartSpeedReq keep port as an int.
     */
    private String port;
    private String token;

    public String getAuthCode() {
        return authCode;
    }

    public String getIp() {
        return ip;
    }

    public int getNetworkType() {
        return networkType;
    }

    public String getPhone() {
        return phone;
    }

    public String getPort() {
        return port;
    }

    public String getTargetIp() {
        return TargetIp;
    }

    public int getTargetPing() {
        return targetPing;
    }

    /**
     * Overriding both token accessors routes every getToken and setToken call on this object, even
     * one made through a BaseReq reference, to this class's token field.
     */
    @Override
    public String getToken() {
        return token;
    }

    public int getVpnPing() {
        return vpnPing;
    }

    public int getVpnTarget() {
        return vpnTarget;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setTargetIp(String targetIp) {
        TargetIp = targetIp;
    }

    public void setTargetPing(int targetPing) {
        this.targetPing = targetPing;
    }

    @Override
    public void setToken(String token) {
        this.token = token;
    }

    public void setVpnPing(int vpnPing) {
        this.vpnPing = vpnPing;
    }

    public void setVpnTarget(int vpnTarget) {
        this.vpnTarget = vpnTarget;
    }

    /**
     * Prints every field declared here except token.
     */
    @Override
    public String toString() {
        return "SpeedOfVpnReq [phone=" + phone + ", authCode=" + authCode
                + ", networkType=" + networkType + ", targetPing=" + targetPing
                + ", vpnPing=" + vpnPing + ", vpnTarget=" + vpnTarget
                + ", TargetIp=" + TargetIp + ", ip=" + ip + ", port=" + port
                + "]";
    }
}
