/*
 * Extends BaseResp with speed and network type codes, an auth code, a resCDRID string and a
 * VpnInfo from speed.model, and every value is stored as given.
 */
package com.jallevel.speed.data.speed;

import com.jallevel.speed.data.BaseResp;
import com.jallevel.speed.data.speed.model.VpnInfo;

public class StartSpeedResp extends BaseResp {
    private int speedType; //   加速类型
    private int networkType; // 网络类型
    private String authCode;
    /**
     * null until setVpnInfo runs, and toString then prints vpnInfo=null.
     */
    private VpnInfo vpnInfo;
    private String resCDRID;
    
	public String getAuthCode() {
		return authCode;
	}
	public int getNetworkType() {
		return networkType;
	}
	public String getResCDRID() {
		return resCDRID;
	}
	public int getSpeedType() {
		return speedType;
	}
	public VpnInfo getVpnInfo() {
		return vpnInfo;
	}
	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}
	/**
	 * The int fields networkType and speedType have Integer setters, so passing null to either
	 * throws a NullPointerException on unboxing.
	 */
	public void setNetworkType(Integer networkType) {
		this.networkType = networkType;
	}
	public void setResCDRID(String resCDRID) {
		this.resCDRID = resCDRID;
	}
	public void setSpeedType(Integer speedType) {
		this.speedType = speedType;
	}
	public void setVpnInfo(VpnInfo vpnInfo) {
		this.vpnInfo = vpnInfo;
	}
	@Override
	public String toString() {
		return "StartSpeedResp [speedType=" + speedType + ", networkType=" + networkType + ", authCode=" + authCode
				+ ", vpnInfo=" + vpnInfo + ", resCDRID=" + resCDRID + "]";
	}


}
