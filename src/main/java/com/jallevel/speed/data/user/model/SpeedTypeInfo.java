package com.jallevel.speed.data.user.model;

/**
 * A speed type the server offers: speedId 1 = 4G, 2 = Wi-Fi, 3 = basic (VPN).
 */
public class SpeedTypeInfo {
    /**
     * Compare by speedId. typeName is only the server's display text.
     */
    private int speedId;
    private String typeName;

    public int getSpeedId() {
        return speedId;
    }

    public String getTypeName() {
        return typeName;
    }
}
