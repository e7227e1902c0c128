/*
 * Extends BaseResp with two ints, a type that starts at 0 and a network type, set and read through
 * plain accessors. toString prints both.
 */
package com.jallevel.speed.data.speed;

import com.jallevel.speed.data.BaseResp;

public class SpeedOfVPNResp extends BaseResp {
	private int type = 0;
	// 网络类型
	private int networkType;

	public int getNetworkType() {
		return networkType;
	}

	public int getType() {
		return type;
	}

	public void setNetworkType(int networkType) {
		this.networkType = networkType;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "SpeedOfVPNResp [type=" + type + ", networkType=" + networkType
				+ "]";
	}

}
