/*
 * Response data with two int flags, rewardFlag and applePay, a boolean baseFlag and a list of
 * SpeedTypeInfo entries, all on top of BaseResp.
 */
package com.jallevel.speed.data.user;

import com.jallevel.speed.data.BaseResp;
import com.jallevel.speed.data.user.model.SpeedTypeInfo;

import java.util.List;

public class GlobalResp extends BaseResp {

	private int rewardFlag;
	private int applePay;
	private List<SpeedTypeInfo> speedTypeInfo;
	private boolean baseFlag;

	public int getApplePay() {
		return applePay;
	}

	public int getRewardFlag() {
		return rewardFlag;
	}

	/**
	 * Returns the stored list itself, which is null until setSpeedTypeInfo runs. Because the
	 * setter keeps the caller's list reference, a change made through either side shows up in this
	 * response.
	 */
	public List<SpeedTypeInfo> getSpeedTypeInfo() {
		return speedTypeInfo;
	}

	public boolean isBaseFlag() {
		return baseFlag;
	}

	public void setApplePay(int applePay) {
		this.applePay = applePay;
	}

	public void setBaseFlag(boolean baseFlag) {
		this.baseFlag = baseFlag;
	}

	public void setRewardFlag(int rewardFlag) {
		this.rewardFlag = rewardFlag;
	}

	public void setSpeedTypeInfo(List<SpeedTypeInfo> speedTypeInfo) {
		this.speedTypeInfo = speedTypeInfo;
	}

	@Override
	public String toString() {
		return "GlobalResp{" +
				"rewardFlag=" + rewardFlag +
				", applePay=" + applePay +
				", baseFlag=" + baseFlag +
				'}';
	}
}
