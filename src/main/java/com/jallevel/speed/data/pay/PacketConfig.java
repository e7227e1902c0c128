/*
 * Holds an int speedId and two strings, name and packetId, each with accessors and listed in
 * toString.
 */
package com.jallevel.speed.data.pay;

public class PacketConfig {
    private int speedId;
    private String name;
    private String packetId;
    public String getName() {
        return name;
    }

    public String getPacketId() {
        return packetId;
    }

    public int getSpeedId() {
        return speedId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public void setSpeedId(int speedId) {
        this.speedId = speedId;
    }
    @Override
    public String toString() {
        // Unset strings appear as null, so a fresh instance prints PacketConfig [speedId=0,
        // name=null, packetId=null].
        return "PacketConfig [speedId=" + speedId + ", name=" + name + ", packetId=" + packetId + "]";
    }
}
