/*
 * Groups three static nested holders of String fields, each with plain getters and setters, and
 * the outer class has no state of its own. Because the nested classes are static, each can be
 * created as new MobileToken.RedirectInfo() without an outer instance.
 */
package com.jallevel.speed.data.speed;

public class MobileToken {
	
	/**
	 * RedirectInfo and RedirectResp both carry desc and resultcode but are unrelated types, so
	 * values must be copied field by field between them.
	 */
	public static class RedirectInfo {
		private String desc;
		private String redirecturl;
		private String resultcode;
		private String tokenurl;
		
		public String getDesc() {
			return desc;
		}
		public String getRedirecturl() {
			return redirecturl;
		}
		public String getResultcode() {
			return resultcode;
		}
		public String getTokenurl() {
			return tokenurl;
		}
		public void setDesc(String desc) {
			this.desc = desc;
		}
		public void setRedirecturl(String redirecturl) {
			this.redirecturl = redirecturl;
		}
		public void setResultcode(String resultcode) {
			this.resultcode = resultcode;
		}
		public void setTokenurl(String tokenurl) {
			this.tokenurl = tokenurl;
		}
	}
	
	/**
	 * None of the three classes overrides toString, so printing one shows only its class name and
	 * hash code.
	 */
	public static class TokenResult {
		private String code;
		private String result;
		public String getCode() {
			return code;
		}
		public String getResult() {
			return result;
		}
		public void setCode(String code) {
			this.code = code;
		}
		public void setResult(String result) {
			this.result = result;
		}
		
	}

	public static class RedirectResp {
		private String desc;
		private String msgId;
		private String resultcode;
		private String timestamp;
		public String getDesc() {
			return desc;
		}
		public String getMsgId() {
			return msgId;
		}
		public String getResultcode() {
			return resultcode;
		}
		public String getTimestamp() {
			return timestamp;
		}
		public void setDesc(String desc) {
			this.desc = desc;
		}
		public void setMsgId(String msgId) {
			this.msgId = msgId;
		}
		public void setResultcode(String resultcode) {
			this.resultcode = resultcode;
		}
		public void setTimestamp(String timestamp) {
			this.timestamp = timestamp;
		}
		
		
	}
}
