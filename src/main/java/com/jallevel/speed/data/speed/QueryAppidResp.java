/*
 * Extends BaseResp with an app id, a URL and a class name, each a String that stays null until set
 * and is stored without checking. toString prints these three but no inherited BaseResp field.
 */
package com.jallevel.speed.data.speed;

import com.jallevel.speed.data.BaseResp;

public class QueryAppidResp extends BaseResp {

	private String appid;
	private String url;
	private String className;

	public String getAppid() {
		return appid;
	}

	public String getClassName() {
		return className;
	}

	public String getUrl() {
		return url;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "QueryAppidResp [appid=" + appid + ", url=" + url + ", className=" + className + "]";
	}

}
