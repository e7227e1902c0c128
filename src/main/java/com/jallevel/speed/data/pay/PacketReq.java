/*
 * Extends BaseReq with strings describing the device and its network, each readable and writable
 * through plain accessors, plus a groupName preset to "game" and a token field of its own.
 */
package com.jallevel.speed.data.pay;

import com.jallevel.speed.data.BaseReq;

public class PacketReq extends BaseReq {
    /**
     * Every instance starts with this value; no setter in this class changes it.
     */
    private String groupName = "game";
    private String model; // string 手机型号
    /**
     * A String here, while PayOrderReq declares its osType as int, so a value moved between the
     * two needs conversion.
     */
    private String osType; // 平台类型
    private String imei; // string 国际移动设备身份码
    private String phone; // string 手机号
    private String mac; // string 物理地址
    private String factory; // string 产商
    private String imsi; // string 国际移动用户识别码
    private String networkType; // string 网络类型
    private String equId; // string 设备ID
    /**
     * An int, so it holds 0 unless assigned.
     */
    private int isFree;

    private String token;

    public String getEquId() {
        return equId;
    }

    public String getFactory() {
        return factory;
    }

    public String getImei() {
        return imei;
    }

    public String getImsi() {
        return imsi;
    }

    public String getMac() {
        return mac;
    }

    public String getModel() {
        return model;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getOsType() {
        return osType;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Overrides BaseReq's getter, so a call made through a BaseReq reference to a PacketReq
     * returns this class's token field.
     */
    @Override
    public String getToken() {
        return token;
    }

    public void setEquId(String equId) {
        this.equId = equId;
    }

    public void setFactory(String factory) {
        this.factory = factory;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Pairs with getToken above: both use the same field, so a value set here is exactly what
     * getToken returns.
     */
    @Override
    public void setToken(String token) {
        this.token = token;
    }
}
