/*
 * Holds, on top of BaseReq, device and network details, an ip and port, a payment type, a packet
 * type, an amount, a goods list, a price and a uuid. Each field is plain data with a matching
 * getter and setter and no checks, so numeric fields stay 0 and object fields stay null until set.
 */
package com.jallevel.speed.data.pay;

import com.jallevel.speed.data.BaseReq;
import com.jallevel.speed.data.pay.model.OrderGoodsInfo;

import java.util.List;

public class PayOrderReq extends BaseReq {
    private String model; // string 手机型号
    /**
     * An int here, unlike the String osType in PacketReq, so the two request types cannot share
     * one value without conversion.
     */
    private int osType; // int 平台类型
    private String imei; // string 国际移动设备身份码
    private String phone; // string 手机号
    private String ip; // string IP地址
    /**
     * Kept as a String, not a number; no parsing happens in this class.
     */
    private String port; // string 端口
    private String returnUrl; // string 支付完成后页面显示的信息
    private String mac; // string 物理地址
    private String factory; // string 产商
    private String imsi; // string 国际移动用户识别码
    private String networkType; // string 网络类型
    private String equId; // string 设备ID
    private String ZFType; // string 支付类型
    private String packetType;//string 套餐类型
    /**
     * orderAmt is a whole int while price is a double; the class derives neither from the other,
     * so each must be set on its own.
     */
    private int orderAmt;//int 订单金额
    private int  mobileType;//int 终端类型
    private List<OrderGoodsInfo> goods;// 商品信息（多个）
    private double price; //支付价格
    private String uuid;//中台标识

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getEquId() {
        return equId;
    }

    public String getFactory() {
        return factory;
    }

    public List<OrderGoodsInfo> getGoods() {
        return goods;
    }

    public String getImei() {
        return imei;
    }

    public String getImsi() {
        return imsi;
    }

    public String getIp() {
        return ip;
    }

    public String getMac() {
        return mac;
    }

    public int getMobileType() {
        return mobileType;
    }

    public String getModel() {
        return model;
    }

    public String getNetworkType() {
        return networkType;
    }

    public int getOrderAmt() {
        return orderAmt;
    }

    public int getOsType() {
        return osType;
    }

    public String getPacketType() {
        return packetType;
    }

    public String getPhone() {
        return phone;
    }

    public String getPort() {
        return port;
    }

    /**
     * Returns the double as stored; no rounding is applied here.
     */
    public double getPrice() {
        return price;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public String getZFType() {
        return ZFType;
    }

    public void setEquId(String equId) {
        this.equId = equId;
    }

    public void setFactory(String factory) {
        this.factory = factory;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getGoods; null is accepted.
     */
    public void setGoods(List<OrderGoodsInfo> goods) {
        this.goods = goods;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMobileType(int mobileType) {
        this.mobileType = mobileType;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setOrderAmt(int orderAmt) {
        this.orderAmt = orderAmt;
    }

    public void setOsType(int osType) {
        this.osType = osType;
    }

    public void setPacketType(String packetType) {
        this.packetType = packetType;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    /**
     * The parameter has exactly the same name as the field ZFType, so this.ZFType is needed to
     * reach the field.
     */
    public void setZFType(String ZFType) {
        this.ZFType = ZFType;
    }
}
