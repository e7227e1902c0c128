/*
 * Extends BaseResp with an overall state, mobile and wifi states, a level, remaining duration, end
 * time and a packet description. The packet's type is the BaseInfo from speed.model.
 */
package com.jallevel.speed.data.speed;

import com.jallevel.speed.data.BaseResp;
import com.jallevel.speed.data.speed.model.BaseInfo;

public class SpeedInfoResp extends BaseResp {
	/**
	 * state, stateMoblie, stateWifi and level start at 0 explicitly. leftDuration and endTime also
	 * read 0 until set, as the int and long defaults.
	 */
	private int state = 0;
	private int leftDuration;
	private long endTime; //时间戳
	private int stateMoblie = 0;
	private int stateWifi = 0;
	private int level = 0;
	/**
	 * null until setPacket runs, and toString then prints packet=null instead of calling into
	 * BaseInfo.
	 */
	private BaseInfo packet;
	
	public long getEndTime() {
		return endTime;
	}
	public int getLeftDuration() {
		return leftDuration;
	}
	public int getLevel() {
		return level;
	}
	public BaseInfo getPacket() {
		return packet;
	}
	public int getState() {
		return state;
	}
	public int getStateMoblie() {
		return stateMoblie;
	}
	public int getStateWifi() {
		return stateWifi;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public void setLeftDuration(int leftDuration) {
		this.leftDuration = leftDuration;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public void setPacket(BaseInfo packet) {
		this.packet = packet;
	}
	public void setState(int state) {
		this.state = state;
	}
	public void setStateMoblie(int stateMoblie) {
		this.stateMoblie = stateMoblie;
	}
	public void setStateWifi(int stateWifi) {
		this.stateWifi = stateWifi;
	}
	@Override
	public String toString() {
		return "SpeedInfoResp{" +
				"state=" + state +
				", stateMoblie=" + stateMoblie +
				", stateWifi=" + stateWifi +
				", leftDuration=" + leftDuration +
				", endTime=" + endTime +
				", level=" + level +
				", packet=" + packet +
				'}';
	}
}
