/*
 * Plain holder pairing a speedId with a sort value; with only the default constructor, both fields
 * start at 0 until their setters run.
 */
package com.jallevel.speed.data.user.model;

/**
 * <p> 描述: 基础数据模型 <p>
 */
public class BaseInfo {

    private int speedId;
     private int sort;

    public int getSort() {
        return sort;
    }

    public int getSpeedId() {
        return speedId;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setSpeedId(int speedId) {
        this.speedId = speedId;
    }

    @Override
    public String toString() {

        // For speedId 3 and sort 1 this prints BaseInfo [speedId=3, sort=1].
        StringBuilder sb = new StringBuilder();
        sb.append("BaseInfo [");
        sb.append("speedId=").append(speedId);
        sb.append(", sort=").append(sort);
        sb.append("]");
        return sb.toString();
    }

}//end BaseInfo
