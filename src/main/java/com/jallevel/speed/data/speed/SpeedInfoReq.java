/*
 * Extends BaseReq with a uuid, phone and auth code plus OS, network and speed type codes, and adds
 * a detailed toString for logging.
 */
package com.jallevel.speed.data.speed;

import com.jallevel.speed.data.BaseReq;

public class SpeedInfoReq extends BaseReq {

	private String uuid;
	private String phone;
	private String authCode;
	/**
	 * The three type codes are Integer, so null can mean never set, and unboxing a null one into
	 * an int throws a NullPointerException.
	 */
	private Integer osType;
	private Integer networkType;
	private Integer speedType;
	
	public String getAuthCode() {
		return authCode;
	}
	public Integer getNetworkType() {
		return networkType;
	}
	public Integer getOsType() {
		return osType;
	}
	public String getPhone() {
		return phone;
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
	public void setNetworkType(Integer networkType) {
		this.networkType = networkType;
	}
	public void setOsType(Integer osType) {
		this.osType = osType;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setSpeedType(Integer speedType) {
		this.speedType = speedType;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	@Override
	public String toString() {
		// super.toString() runs BaseReq's version, not this one, so the call does not recurse.
		// getToken() and hashCode() also come from BaseReq or Object, since this class overrides
		// neither.
		StringBuilder builder = new StringBuilder();
		builder.append("SpeedInfoReq [uuid=").append(uuid).append(", phone=").append(phone).append(", authCode=")
				.append(authCode).append(", osType=").append(osType).append(", networkType=").append(networkType)
				.append(", speedType=").append(speedType).append(", getToken()=").append(getToken())
				.append(", toString()=").append(super.toString()).append(", getClass()=").append(getClass())
				.append(", hashCode()=").append(hashCode()).append("]");
		return builder.toString();
	}
	
	
}
