/*
 * Serializable record of one game entry: its name, an icon given either as a string or as a
 * drawable resource id, a rank, ping settings, an ad package, a URL scheme and a creation time.
 * Each of the two constructors fills the name and one icon form. Every other field is filled only
 * through setters and stays 0 or null until then. toString reports most fields for logging.
 */
package com.jallevel.speed.data.user.model;

import java.io.Serializable;

public class GameInfo implements Serializable{
	private int id;
	private String gameName;
	private String gameIcon;
	private String rank;
	private String adPackage;
	private String ping;
	private int pingRate;
	private int pingSize;
    private String pingUrl;
    private String urlScheme;
    private long createTime;
    private int defaultFlag;
    private int drawableId;

    /**
     * For a local drawable icon; gameIcon is left null, so readers must check which icon form is
     * set.
     */
    public GameInfo(String gameName, int drawableId) {
        this.gameName = gameName;
        this.drawableId = drawableId;
    }

    /**
     * For an icon given as a string; drawableId stays 0, which is how this entry differs from one
     * built with the other constructor.
     */
    public GameInfo(String gameName, String gameIcon){
	    this.gameName = gameName;
	    this.gameIcon = gameIcon;
    }

    public String getAdPackage() {
		return adPackage;
	}
	public long getCreateTime() {
		return createTime;
	}
    public int getDefaultFlag() {
        return defaultFlag;
    }

    public int getDrawableId() {
        return drawableId;
    }

	public String getGameIcon() {
		return gameIcon;
	}
	public String getGameName() {
		return gameName;
	}
	public int getId() {
		return id;
	}
	public String getPing() {
		return ping;
	}
	public int getPingRate() {
		return pingRate;
	}
	public int getPingSize() {
		return pingSize;
	}
	/**
	 * 游戏ping服的地址
	 */
	public String getPingUrl() {
		return pingUrl;
	}
	public String getRank() {
		return rank;
	}
	public String getUrlScheme() {
		return urlScheme;
	}
	public void setAdPackage(String adPackage) {
		this.adPackage = adPackage;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

    public void setDefaultFlag(int defaultFlag) {
        this.defaultFlag = defaultFlag;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public void setGameIcon(String gameIcon) {
		this.gameIcon = gameIcon;
	}
	public void setGameName(String gameName) {
		this.gameName = gameName;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setPing(String ping) {
		this.ping = ping;
	}
	public void setPingRate(int pingRate) {
		this.pingRate = pingRate;
	}
	public void setPingSize(int pingSize) {
		this.pingSize = pingSize;
	}
	public void setPingUrl(String pingUrl) {
		this.pingUrl = pingUrl;
	}
	public void setRank(String rank) {
		this.rank = rank;
	}
	public void setUrlScheme(String urlScheme) {
		this.urlScheme = urlScheme;
	}

	/**
	 * Lists every field except defaultFlag and drawableId, so two entries that differ only in
	 * those print the same. Null string fields print as the word null.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("GameInfo [");
		sb.append("id=").append(id);
		sb.append(", gameName=").append(gameName);
		sb.append(", gameIcon=").append(gameIcon);
		sb.append(", rank=").append(rank);
		sb.append(", adPackage=").append(adPackage);
		sb.append(", ping=").append(ping);
		sb.append(", pingRate=").append(pingRate);
		sb.append(", pingSize=").append(pingSize);
		sb.append(", pingUrl=").append(pingUrl);
		sb.append(", urlScheme=").append(urlScheme);
		sb.append(", createTime=").append(createTime);
		sb.append("]");
		return sb.toString();
	}
	
}
