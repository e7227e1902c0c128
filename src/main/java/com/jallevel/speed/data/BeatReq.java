/*
 * Holds an ip String and an int packetsize with accessors, and prints both in a brace-wrapped
 * form.
 */
package com.jallevel.speed.data;

public class BeatReq {
    private String ip;
    private int packetsize;
    public String getIp() {
        return ip;
    }
    public int getPacketsize() {
        return packetsize;
    }
    public void setIp(String ip) {
        this.ip = ip;
    }
    public void setPacketsize(int packetsize) {
        this.packetsize = packetsize;
    }

    @Override
    public String toString() {
        // With ip unset the text reads ip='null', because string concatenation turns a null
        // reference into "null".
        return "{" +
                "ip='" + ip + '\'' +
                ", packetsize=" + packetsize +
                '}';
    }
}
