package com.jallevel.speed.data.event;

/**
 * Posted when the VIP expiry is known after a refresh; endTime is in epoch seconds.
 */
public class VipTimeUpdate {
    /**
     * Epoch seconds. Multiply by 1000 for millisecond APIs.
     */
    private long endTime;

    public VipTimeUpdate(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
