/*
 * Carries a goods id, packet name, price, amount, speed id, minutes and type, set and read through
 * plain accessors. Five fields (goodsId, packetName, price, minutes, speedId) share name and type
 * with Packet, so they copy across directly.
 */
package com.jallevel.speed.data.pay.model;

//订单商品详细信息
public class OrderGoodsInfo {
	private String goodsId;
	private String packetName;
	private double price;
	/**
	 * goodsAmt is a float while price is a double, so storing a price here needs an explicit cast
	 * and keeps only about seven significant digits.
	 */
	private float goodsAmt;
	private int speedId;
	private int minutes;
	private int type;
	public float getGoodsAmt() {
		return goodsAmt;
	}
	public String getGoodsId() {
		return goodsId;
	}
	public int getMinutes() {
		return minutes;
	}
	public String getPacketName() {
		return packetName;
	}
	public double getPrice() {
		return price;
	}
	public int getSpeedId() {
		return speedId;
	}
	public int getType() {
		return type;
	}
	public void setGoodsAmt(float goodsAmt) {
		this.goodsAmt = goodsAmt;
	}
	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}
	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}
	public void setPacketName(String packetName) {
		this.packetName = packetName;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public void setSpeedId(int speedId) {
		this.speedId = speedId;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	
	@Override
	public String toString() {
		return "OrderGoodsInfo{" +
				"goodsId='" + goodsId + '\'' +
				", packetName='" + packetName + '\'' +
				", price=" + price +
				", goodsAmt=" + goodsAmt +
				", speedId=" + speedId +
				", minutes=" + minutes +
				", type=" + type +
				'}';
	}
}
