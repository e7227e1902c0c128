/*
 * Plain holder for one record: an int speedId plus string baseType, sort, unitPrice and appid,
 * with getters, setters and a toString that prints all five.
 */
package com.jallevel.speed.data.speed.model;

public class BaseInfo {
	private int speedId;
	private String baseType;
	/**
	 * sort and unitPrice are kept as strings, so any numeric ordering or price arithmetic needs
	 * the caller to parse them first, and that parse can fail on non-numeric text.
	 */
	private String sort;
	private String unitPrice;
	private String appid;
	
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
