/*
 * Request data that adds only an int osType to BaseReq; it reads 0 when unset.
 */
package com.jallevel.speed.data.user;

import com.jallevel.speed.data.BaseReq;

public class GlobalReq extends BaseReq {

	private int osType;

	public int getOsType() {
		return osType;
	}

	public void setOsType(int osType) {
		this.osType = osType;
	}

	@Override
	public String toString() {
		return "GlobalReq{" +
				"osType=" + osType +
				'}';
	}
}
