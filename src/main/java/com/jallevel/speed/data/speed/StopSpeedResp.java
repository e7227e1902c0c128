/*
 * Response data that adds two int fields, speedType and networkType, to BaseResp.
 */
package com.jallevel.speed.data.speed;

import com.jallevel.speed.data.BaseResp;

public class StopSpeedResp extends BaseResp {

	/**
	 * These are primitive ints, unlike the Integer fields of StopSpeedReq, so an unset value reads
	 * as 0 and can't be told from a real 0.
	 */
	private int speedType;
	private int networkType;
	
	public int getNetworkType() {
		return networkType;
	}

	public int getSpeedType() {
		return speedType;
	}

	public void setNetworkType(int networkType) {
		this.networkType = networkType;
	}

	public void setSpeedType(int speedType) {
		this.speedType = speedType;
	}

	@Override
	public String toString() {
		return "StartStopResp [speedType=" + speedType + ", networkType="
				+ networkType + "]";
	}
	
}
