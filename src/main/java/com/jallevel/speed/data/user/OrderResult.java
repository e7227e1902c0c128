/*
 * Holds the state of a single order: its id, a status with a status message, an expiry time, the
 * app id, the user's phone and device uuid, packet and product details, a transaction value,
 * several int flags, a duration in minutes, an order type and an openId. It extends and implements
 * nothing, so unlike the BaseReq and BaseResp subclasses here it carries no inherited fields.
 */
package com.jallevel.speed.data.user;

public class OrderResult {

	/** 订单号    **/
	private String orderId;
	/** 订单状态  **/
	private int orderStatus;
	/** 订单结果描述  **/
	private String orderStatusMsg;
	/** 时限到期时间  **/
	private String endTime;
	/** 开发者应用ID **/
	private String appId;
	
	private String phone;//用户手机号码
	private String uuid;//用户设备uuid
	
	private String packetId;
	private String productNo;
	private String transaction;
	/**
	 * needToken, operator and packetType are plain ints that start at 0, so an unset value can't
	 * be told from an explicit 0.
	 */
	private int needToken;
	private int operator;
	private int packetType;
	/**
	 * activeStatus alone starts at 1 rather than 0, so a new OrderResult reports 1 until
	 * setActiveStatus changes it.
	 */
	private int activeStatus = 1;

	private int minutes ;//时长 套餐时长
	private int orderType;//订单类型

	public int getActiveStatus() {
		return activeStatus;
	}

	public String getAppId() {
		return appId;
	}

	/**
	 * Returns the expiry time exactly as the stored string; no parsing or format check happens
	 * here, so callers must parse it before comparing dates.
	 */
	public String getEndTime() {
		return endTime;
	}

	public int getMinutes() {
		return minutes;
	}

	public int getNeedToken() {
		return needToken;
	}

	public String getOpenId() {
		return openId;
	}

	public int getOperator() {
		return operator;
	}

	public String getOrderId() {
		return orderId;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public String getOrderStatusMsg() {
		return orderStatusMsg;
	}

	public int getOrderType() {
		return orderType;
	}

	public String getPacketId() {
		return packetId;
	}

	public int getPacketType() {
		return packetType;
	}

	public String getPhone() {
		return phone;
	}

	public String getProductNo() {
		return productNo;
	}

	public String getTransaction() {
		return transaction;
	}

	public String getUuid() {
		return uuid;
	}

	public void setActiveStatus(int activeStatus) {
		this.activeStatus = activeStatus;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}

	public void setNeedToken(int needToken) {
		this.needToken = needToken;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setOperator(int operator) {
		this.operator = operator;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public void setOrderStatusMsg(String orderStatusMsg) {
		this.orderStatusMsg = orderStatusMsg;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public void setPacketId(String packetId) {
		this.packetId = packetId;
	}

	public void setPacketType(int packetType) {
		this.packetType = packetType;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setProductNo(String productNo) {
		this.productNo = productNo;
	}

	public void setTransaction(String transaction) {
		this.transaction = transaction;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * openId is declared after the setters but is an ordinary field like the rest; getOpenId
	 * returns null until setOpenId runs.
	 */
	private String openId;
	
	@Override
	public String toString() {
		return "OrderResult [orderId=" + orderId + ", orderStatus="
				+ orderStatus + ", orderStatusMsg=" + orderStatusMsg + ", endTime=" + endTime + ", appId=" + appId
				+ ", phone=" + phone + ", uuid=" + uuid + ", packetId=" + packetId + ", productNo=" + productNo
				+ ", transaction=" + transaction + ", needToken=" + needToken + ", operator=" + operator
				+ ", packetType=" + packetType + ", activeStatus=" + activeStatus + ", openId=" + openId + "]";
	}


}
