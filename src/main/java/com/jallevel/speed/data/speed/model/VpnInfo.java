package com.jallevel.speed.data.speed.model;

import java.io.Serializable;

/**
 * VPN gateway and credentials returned by a VPN speed start. targetIp is the address the speed-up
 * routes to.
 */
public class VpnInfo implements Serializable {
    /**
     * serverIp is pinged as "vpnPing" and targetIp as "vpnTarget". Serializable lets the whole
     * object travel in Intent extras or a Bundle.
     */
    private String serverIp;
    private int serverPort;
    private String account;
    private String password;
    private String targetIp;

    public String getServerIp() {
        return serverIp;
    }

    public int getServerPort() {
        return serverPort;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getTargetIp() {
        return targetIp;
    }
}
