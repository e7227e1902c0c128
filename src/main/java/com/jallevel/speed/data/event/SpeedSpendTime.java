/*
 * Holds a started flag, a long startTime, an int speedType and two strings, cdrid and authCode,
 * with accessors; it implements Serializable, and since no field is transient, all five take part
 * in default serialization.
 */
package com.jallevel.speed.data.event;

import java.io.Serializable;

public class SpeedSpendTime implements Serializable {
    /**
     * Starts false, the boolean default, until setHasStartSpeed(true) is called.
     */
    boolean hasStartSpeed;
    long startTime;
    int speedType;
    String cdrid;
    String authCode;

    public String getAuthCode() {
        return authCode;
    }

    public String getCdrid() {
        return cdrid;
    }

    public int getSpeedType() {
        return speedType;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isHasStartSpeed() {
        return hasStartSpeed;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setCdrid(String cdrid) {
        this.cdrid = cdrid;
    }

    public void setHasStartSpeed(boolean hasStartSpeed) {
        this.hasStartSpeed = hasStartSpeed;
    }

    public void setSpeedType(int speedType) {
        this.speedType = speedType;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
