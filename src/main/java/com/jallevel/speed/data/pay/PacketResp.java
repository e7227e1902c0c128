/*
 * Extends BaseResp with a BaseInfo object and a list of Packet entries, both stored and returned
 * as given.
 */
package com.jallevel.speed.data.pay;

import com.jallevel.speed.data.BaseResp;
import com.jallevel.speed.data.pay.model.BaseInfo;
import com.jallevel.speed.data.pay.model.Packet;

import java.util.List;

public class PacketResp extends BaseResp {

    private BaseInfo baseInfo;

    private List<Packet> packet;


    public BaseInfo getBaseInfo() {
        return baseInfo;
    }

    public List<Packet> getPacket() {
        return packet;
    }

    public void setBaseInfo(BaseInfo baseInfo) {
        this.baseInfo = baseInfo;
    }

    public void setPacket(List<Packet> packet) {
        this.packet = packet;
    }

    @Override
    public String toString() {
        // The list prints through List.toString, which joins each Packet's own toString inside
        // brackets; a null list prints as null.
        return "PacketResp [packet=" + packet + ", baseInfo=" + baseInfo + "]";
    }
}
