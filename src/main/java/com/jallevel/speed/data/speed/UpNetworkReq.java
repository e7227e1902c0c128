/*
 * Request data, on top of BaseReq, that reports a device's network details: phone and uuid to
 * identify it, a network type, a ping URL with its measured ping, and an IP address.
 */
package com.jallevel.speed.data.speed;

import com.jallevel.speed.data.BaseReq;

public class UpNetworkReq extends BaseReq {
	
	private String phone;
	private String uuid;
	/**
	 * networkType and ping are primitive ints, so an unset value is 0 rather than null.
	 */
	private int networkType;
	/**
	 * The underscore name carries through to getPing_url and setPing_url, so bean-style tools see
	 * the property as ping_url.
	 */
	private String ping_url;
	private int ping;
	private String ip;

	public String getIp() {
		return ip;
	}

	public int getNetworkType() {
		return networkType;
	}

	public String getPhone() {
		return phone;
	}

	public int getPing() {
		return ping;
	}

	public String getPing_url() {
		return ping_url;
	}

	public String getUuid() {
		return uuid;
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

	public void setPing(int ping) {
		this.ping = ping;
	}

	public void setPing_url(String ping_url) {
		this.ping_url = ping_url;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	@Override
	public String toString() {
		return "UpNetworkReq [phone=" + phone + ", uuid=" + uuid
				+ ", networkType=" + networkType + ", ping_url=" + ping_url
				+ ", ping=" + ping + "]";
	}

}
