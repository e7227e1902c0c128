/*
 * Holds an app id, base type, sort, speed id and unit price with plain accessors, and no value is
 * checked or converted. SpeedInfoResp uses a different BaseInfo, from the speed.model package, not
 * this one.
 */
package com.jallevel.speed.data.pay.model;

public class BaseInfo {
	private String appid;
	private String baseType;
	private String sort;
	private int speedId;
	/**
	 * Kept as text, unlike Packet.unitPrice, which is a double.
	 */
	private String unitPrice;
	
	public String getAppid() {
		return appid;
	}
	public String getBaseType() {
		return baseType;
	}
	public String getSort() {
		return sort;
	}
	public int getSpeedId() {
		return speedId;
	}
	public String getUnitPrice() {
		return unitPrice;
	}
	public void setAppid(String appid) {
		this.appid = appid;
	}
	public void setBaseType(String baseType) {
		this.baseType = baseType;
	}
	public void setSort(String sort) {
		this.sort = sort;
	}
	public void setSpeedId(int speedId) {
		this.speedId = speedId;
	}
	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}
	@Override
	public String toString() {
		return "BaseInfo [speedId=" + speedId + ", baseType=" + baseType
				+ ", sort=" + sort + ", unitPrice=" + unitPrice + ", appid="
				+ appid + "]";
	}

	
	
}
