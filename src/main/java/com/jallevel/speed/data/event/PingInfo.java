/*
 * Holds four int values, interval_time, lose_packet, averagePing and needUpNetWork, each readable
 * and writable, with constructors that preset the first two or three of them.
 */
package com.jallevel.speed.data.event;

public class PingInfo {
    int interval_time = 0;
    int lose_packet = 0;
    /**
     * averagePing has no constructor parameter; it stays 0, the Java default for an int field,
     * until setAveragePing is called.
     */
    int averagePing ;
    int needUpNetWork;
    public PingInfo(){

    }
    /**
     * needUpNetWork keeps its default of 0 here, so new PingInfo(30, 2) gives interval_time 30,
     * lose_packet 2 and needUpNetWork 0.
     */
    public PingInfo(int interval_time,int lose_packet){
        this.interval_time = interval_time;
        this.lose_packet = lose_packet;
    }
    public PingInfo(int interval_time,int lose_packet,int needUpNetWork){
        this.interval_time = interval_time;
        this.lose_packet = lose_packet;
        this.needUpNetWork = needUpNetWork;
    }

    public int getAveragePing() {
        return averagePing;
    }

    public int getInterval_time() {
        return interval_time;
    }

    public int getLose_packet() {
        return lose_packet;
    }

    public int getNeedUpNetWork() {
        return needUpNetWork;
    }

    public void setAveragePing(int averagePing) {
        this.averagePing = averagePing;
    }

    public void setInterval_time(int interval_time) {
        this.interval_time = interval_time;
    }

    public void setLose_packet(int lose_packet) {
        this.lose_packet = lose_packet;
    }

    public void setNeedUpNetWork(int needUpNetWork) {
        this.needUpNetWork = needUpNetWork;
    }
}
