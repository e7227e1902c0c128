/*
 * Response data with a user's account details, on top of BaseResp: phone, inviter code, nickname,
 * a token, an int start flag, a list of VipServiceInfo and one BaseInfo. It implements
 * Serializable, so Java serialization of an instance needs any non-null list and BaseInfo held
 * here to be serializable too, or writing fails with a NotSerializableException.
 */
package com.jallevel.speed.data.user;

import com.jallevel.speed.data.BaseResp;
import com.jallevel.speed.data.user.model.BaseInfo;
import com.jallevel.speed.data.user.model.VipServiceInfo;

import java.io.Serializable;
import java.util.List;

public class LoginResp extends BaseResp implements Serializable {

	private String phone;
	private String inviterCode;
	private String nickname;
	private String token;
	private int startFlag;
	private List<VipServiceInfo> vipServiceList;

	public BaseInfo getBaseInfo() {
		return baseInfo;
	}

	public void setBaseInfo(BaseInfo baseInfo) {
		this.baseInfo = baseInfo;
	}

	/**
	 * This BaseInfo is the data.user.model type named in the imports, not the data.speed.model
	 * class of the same name.
	 */
	private BaseInfo baseInfo;
	public String getInviterCode() {
		return inviterCode;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPhone() {
		return phone;
	}

	public int getStartFlag() {
		return startFlag;
	}

	public String getToken() {
		return token;
	}

	public List<VipServiceInfo> getVipServiceList() {
		return vipServiceList;
	}

	public void setInviterCode(String inviterCode) {
		this.inviterCode = inviterCode;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setStartFlag(int startFlag) {
		this.startFlag = startFlag;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setVipServiceList(List<VipServiceInfo> vipServiceList) {
		this.vipServiceList = vipServiceList;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("LoginResp [phone=").append(phone).append(", inviterCode=")
				.append(inviterCode).append(", startFlag=").append(startFlag).append(", nickname=")
				.append(nickname).append(", token=").append(token).append("]");
		return builder.toString();
	}

}
