/*
 * Carries a packet's identifiers, name and description, several prices, minutes, status and flag
 * ints, creation and update times, and a separate set of apple-prefixed fields. Every setter
 * stores its argument unchanged, so no field is validated, rounded or kept consistent with
 * another. A fresh instance reads zero for each number and null for each String until its setters
 * run. toString prints all twenty-one fields in declaration order, so it is long but complete in
 * logs.
 */
package com.jallevel.speed.data.pay.model;

//商品包
public class Packet {

	private String appId;
	private String goodsId;
	private String packetName;
	/**
	 * price, discountPrice, unitPrice and applePayPrice are doubles, while payAmt is an int, so
	 * copying a price into payAmt needs a cast that drops the fraction; for example, 9.9 becomes
	 * 9.
	 */
	private double price;
	private int minutes;
	/**
	 * status and the int flags below (isPromoted, isFree, applePacket) accept any int, and nothing
	 * here limits them to particular codes.
	 */
	private int status;
	private String order;
	/**
	 * createTime and updateTime are longs stored as given, and this class neither fills nor
	 * compares them.
	 */
	private long createTime;
	private long updateTime;
	private double discountPrice;
	private String description;
	private int isPromoted;
	private int speedId;
	private int isFree;
	/**
	 * baseType is an int here but a String in pay.model.BaseInfo, so copying between the two needs
	 * a conversion.
	 */
	private int baseType;
	private double unitPrice;
	private int payAmt;
	private String transaction;
	/**
	 * applePayPacket and applePayPrice are independent of goodsId and price, so setting one pair
	 * does not update the other.
	 */
	private String applePayPacket;
	private double applePayPrice;
	private int applePacket;
	
	public String getAppId() {
		return appId;
	}
	public int getApplePacket() {
		return applePacket;
	}
	public String getApplePayPacket() {
		return applePayPacket;
	}
	public double getApplePayPrice() {
		return applePayPrice;
	}
	public int getBaseType() {
		return baseType;
	}
	public long getCreateTime() {
		return createTime;
	}
	public String getDescription() {
		return description;
	}
	public double getDiscountPrice() {
		return discountPrice;
	}
	public String getGoodsId() {
		return goodsId;
	}
	public int getIsFree() {
		return isFree;
	}
	public int getIsPromoted() {
		return isPromoted;
	}
	public int getMinutes() {
		return minutes;
	}
	public String getOrder() {
		return order;
	}
	public String getPacketName() {
		return packetName;
	}
	public int getPayAmt() {
		return payAmt;
	}
	public double getPrice() {
		return price;
	}
	public int getSpeedId() {
		return speedId;
	}
	public int getStatus() {
		return status;
	}
	public String getTransaction() {
		return transaction;
	}
	public double getUnitPrice() {
		return unitPrice;
	}
	public long getUpdateTime() {
		return updateTime;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public void setApplePacket(int applePacket) {
		this.applePacket = applePacket;
	}
	public void setApplePayPacket(String applePayPacket) {
		this.applePayPacket = applePayPacket;
	}
	public void setApplePayPrice(double applePayPrice) {
		this.applePayPrice = applePayPrice;
	}
	public void setBaseType(int baseType) {
		this.baseType = baseType;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setDiscountPrice(double discountPrice) {
		this.discountPrice = discountPrice;
	}
	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}
	public void setIsFree(int isFree) {
		this.isFree = isFree;
	}
	public void setIsPromoted(int isPromoted) {
		this.isPromoted = isPromoted;
	}
	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}
	public void setOrder(String order) {
		this.order = order;
	}
	public void setPacketName(String packetName) {
		this.packetName = packetName;
	}
	public void setPayAmt(int payAmt) {
		this.payAmt = payAmt;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public void setSpeedId(int speedId) {
		this.speedId = speedId;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setTransaction(String transaction) {
		this.transaction = transaction;
	}
	public void setUnitPrice(double unitPrice) {
		this.unitPrice = unitPrice;
	}
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	@Override
	public String toString() {
		return "Packet [appId=" + appId + ", goodsId=" + goodsId + ", packetName=" + packetName + ", price=" + price
				+ ", minutes=" + minutes + ", status=" + status + ", order=" + order + ", createTime=" + createTime
				+ ", updateTime=" + updateTime + ", discountPrice=" + discountPrice + ", description=" + description
				+ ", isPromoted=" + isPromoted + ", speedId=" + speedId + ", isFree=" + isFree 
				+ ", baseType=" + baseType + ", unitPrice=" + unitPrice+ ", payAmt=" + payAmt+ ", transaction=" + transaction
				+ ", applePayPacket=" + applePayPacket + ", applePayPrice=" + applePayPrice + ", applePacket=" + applePacket
				+ "]";
	}

	

	


}
