/*
 * Plain holder for one opened speed service: its id, name, base type, expiry time, a preferential
 * offer (id, end time and unit price) and a sort key. It has only getters and setters. Nothing is
 * computed or checked, so each value is exactly what was last set, and it defaults to 0 or null.
 */
package com.jallevel.speed.data.user.model;

/**
 * 描述:开通服务请求返回数据
 */
public class VipServiceInfo{

    /**
     * Three public type codes, 1, 2 and 3, offered to callers. No field of this class is tied to
     * them here, and no setter checks that a stored value falls among them.
     */
    public static final int SPEED_TYPE_4G = 1;
    public static final int SPEED_TYPE_WIFI = 2;
    public static final int SPEED_TYPE_VPN = 3;
    private long expTime;
    private int speedId;
    private String speedName;
    private int baseType;
    private long preferEndTime;
    private int preferId;
    private double unitPrice;//prefer价格
    private int sort;

    public int getBaseType() {
        return baseType;
    }

    public long getExpTime() {
        return expTime;
    }

    public long getPreferEndTime() {
        return preferEndTime;
    }

    public int getPreferId() {
        return preferId;
    }

    public int getSort() {
        return sort;
    }

    public int getSpeedId() {
        return speedId;
    }

    public String getSpeedName() {
        return speedName;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public void setBaseType(int baseType) {
        this.baseType = baseType;
    }

    public void setExpTime(long expTime) {
        this.expTime = expTime;
    }

    public void setPreferEndTime(long preferEndTime) {
        this.preferEndTime = preferEndTime;
    }

    public void setPreferId(int preferId) {
        this.preferId = preferId;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setSpeedId(int speedId) {
        this.speedId = speedId;
    }

    public void setSpeedName(String speedName) {
        this.speedName = speedName;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }

    @Override
    public String toString() {
        // Only speedName is wrapped in single quotes, so a null name prints as 'null' while
        // numbers print bare.
        return "VipServiceInfo{" +
                "expTime=" + expTime +
                ", speedId=" + speedId +
                ", speedName='" + speedName + '\'' +
                ", baseType=" + baseType +
                ", preferEndTime=" + preferEndTime +
                ", preferId=" + preferId +
                ", unitPrice=" + unitPrice +
                ", sort=" + sort +
                '}';
    }
}
