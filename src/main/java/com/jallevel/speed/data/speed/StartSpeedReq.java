/*
 * Extends BaseReq with a uuid, phone, game name, network, speed and OS type codes, several IPs, a
 * security token, auth code, IMEI and port. setSourceIp is the only setter with a side effect: it
 * also copies a non-empty source IP into ip.
 */
package com.jallevel.speed.data.speed;

import com.jallevel.speed.data.BaseReq;

public class StartSpeedReq extends BaseReq {
    private String uuid;
    private String phone;
    private String gameName;
    private String groupName = "game";
    /**
     * The three type codes are Integer and may be null, and unboxing a null one into an int throws
     * a NullPointerException.
     */
    private Integer networkType;  // 网络类型
    private Integer speedType;   //加速类型
    private Integer osType;   // 系统类型
    private String interIp;
    private String security_token;
    private String authCode;
    private String IMEI;
    private String sourceIp;
    private String ip;
    private int port;
    
	public String getAuthCode() {
		return authCode;
	}
	public String getGameName() {
		return gameName;
	}
	public String getIMEI() {
		return IMEI;
	}
	public String getInterIp() {
		return interIp;
	}
	public String getIp() {
		return ip;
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
	public int getPort() {
		return port;
	}
	public String getSecurity_token() {
		return security_token;
	}
	public String getSourceIp() {
		return sourceIp;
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
	public void setGameName(String gameName) {
		this.gameName = gameName;
	}
	/**
	 * The field is named IMEI in capitals, so the setter assigns without this.
	 */
	public void setIMEI(String iMEI) {
		IMEI = iMEI;
	}
	public void setInterIp(String interIp) {
		this.interIp = interIp;
	}
	public void setIp(String ip) {
		this.ip = ip;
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
	public void setPort(int port) {
		this.port = port;
	}
	public void setSecurity_token(String security_token) {
		this.security_token = security_token;
	}
	/**
	 * sourceIp itself is stored exactly as given, empty or null included. For example, after
	 * setSourceIp("") sourceIp is empty while ip keeps its earlier value.
	 */
	public void setSourceIp(String sourceIp) {
		this.sourceIp = sourceIp;
		// Only a non-empty sourceIp overwrites ip. A null or empty one leaves any ip set earlier
		// unchanged, which means calling setIp after this method replaces the copied value.
		if(sourceIp != null && !sourceIp.isEmpty()){
			this.ip = sourceIp;
		}
	}
	public void setSpeedType(Integer speedType) {
		this.speedType = speedType;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	
	/**
	 * The printed text includes security_token and authCode, and shows port as 0 when it was never
	 * set.
	 */
	@Override
	public String toString() {
		return "StartSpeedReq [uuid=" + uuid + ", phone=" + phone + ", gameName=" + gameName + ", networkType="
				+ networkType + ", speedType=" + speedType + ", osType=" + osType + ", interIp=" + interIp
				+ ", security_token=" + security_token + ", authCode=" + authCode + ", IMEI=" + IMEI + ", sourceIp="
				+ sourceIp + ", ip=" + ip + ", port=" + port + "]";
	}
}
