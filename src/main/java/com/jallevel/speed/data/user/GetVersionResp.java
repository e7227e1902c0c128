/*
 * Response data describing a version, on top of BaseResp: an isUse flag, a version name and
 * number, a content text, a url and a size held as a string.
 */
package com.jallevel.speed.data.user;

import com.jallevel.speed.data.BaseResp;

public class GetVersionResp extends BaseResp {

	/**
	 * isUse is an int flag that reads 0 until set; this class gives no meaning to any value.
	 */
	private int isUse;
	private String versionName;
	private int versionNo;
	private String content;
	private String url;
	private String size;
	
	public String getContent() {
		return content;
	}

	public int getIsUse() {
		return isUse;
	}

	public String getSize() {
		return size;
	}

	public String getUrl() {
		return url;
	}

	public String getVersionName() {
		return versionName;
	}

	public int getVersionNo() {
		return versionNo;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setIsUse(int isUse) {
		this.isUse = isUse;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	/**
	 * Takes an Integer but stores an int, so a null argument throws a NullPointerException on
	 * unboxing.
	 */
	public void setVersionNo(Integer versionNo) {
		this.versionNo = versionNo;
	}

	@Override
	public String toString() {
		return "GetVersionResp [isUse=" + isUse + ", versionName="
				+ versionName + ", versionNo=" + versionNo + ", content="
				+ content + ", url=" + url + ", size=" + size + "]";
	}
	
}
