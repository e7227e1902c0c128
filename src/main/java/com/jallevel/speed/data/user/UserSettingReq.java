/*
 * Request data that adds a phone, a uuid and a startFlag to BaseReq.
 */
package com.jallevel.speed.data.user;

import com.jallevel.speed.data.BaseReq;

public class UserSettingReq extends BaseReq {

	private String phone;
	private String uuid;
	/**
	 * startFlag is a String here while LoginResp holds an int startFlag, so moving the value
	 * between them needs a conversion that can fail on non-numeric text.
	 */
	private String startFlag;
	
	public String getPhone() {
		return phone;
	}
	public String getStartFlag() {
		return startFlag;
	}
	
	public String getUuid() {
		return uuid;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setStartFlag(String startFlag) {
		this.startFlag = startFlag;
	}
	
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	@Override
	public String toString() {
		return "UserSettingReq{" +
				"phone='" + phone + '\'' +
				", uuid='" + uuid + '\'' +
				", startFlag='" + startFlag + '\'' +
				'}';
	}
}
