/*
 * Extends BaseReq with a phone, speed id, IP and port. The constructor sets speedId to 1, so an
 * instance whose setter never runs reports 1, not 0.
 */
package com.jallevel.speed.data.speed;

import com.jallevel.speed.data.BaseReq;

public class OrderQualificationReq extends BaseReq {
    private String phone;
    private int speedId;
    private String ip;
    private int port;

    public String getIp() {
        return ip;
    }

    public String getPhone() {
        return phone;
    }

    public int getPort() {
        return port;
    }

    public Integer getSpeedId() {
        return speedId;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public OrderQualificationReq() {
        speedId = 1;
    }

    /**
     * The Integer argument is unboxed into an int field, so passing null throws a
     * NullPointerException.
     */
    public void setSpeedId(Integer speedId) {
        this.speedId = speedId;
    }

    @Override
    public String toString() {
        return "OrderQualificationReq [phone=" + phone + ", speedId="
                + speedId + ", ip=" + ip + ", port=" + port + "]";
    }
}
