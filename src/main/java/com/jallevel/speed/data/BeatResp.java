/*
 * Holds a long result, a long respNum, a msg and a long timestamp, each with accessors and a
 * preset default.
 */
package com.jallevel.speed.data;

public class BeatResp {
	private long result = 0;
	private long respNum = 0;
	/**
	 * msg starts as "ok" while the three numbers start at zero, so getMsg on an untouched instance
	 * returns "ok".
	 */
	private String msg = "ok";
	private long timestamp = 0;
	
	public String getMsg() {
		return msg;
	}
	
	public long getRespNum() {
		return respNum;
	}
	
	public long getResult() {
		return result;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setRespNum(long respNum) {
		this.respNum = respNum;
	}
	
	public void setResult(long result) {
		this.result = result;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public String toString() {
		// A fresh instance prints as BeatResp [result=0, msg=ok, timestamp=0].
		return "BeatResp [result=" + result + ", msg=" + msg + ", timestamp=" + timestamp + "]";
	}
	
}
