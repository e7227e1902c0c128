/*
 * Request data carrying the client's OS type and current version number on top of BaseReq.
 */
package com.jallevel.speed.data.user;

import com.jallevel.speed.data.BaseReq;

public class GetVersionReq extends BaseReq {

	private int osType;
	private int versionNo;
	
	public int getOsType() {
		return osType;
	}

	public Integer getVersionNo() {
		return versionNo;
	}

	public void setOsType(int osType) {
		this.osType = osType;
	}

	/**
	 * Unboxes into the int field, so passing null throws a NullPointerException; getVersionNo
	 * boxes the value back and never returns null.
	 */
	public void setVersionNo(Integer versionNo) {
		this.versionNo = versionNo;
	}

	@Override
	public String toString() {
		return "GetVersionReq [osType=" + osType + ", versionNo=" + versionNo
				+ "]";
	}
	
}
