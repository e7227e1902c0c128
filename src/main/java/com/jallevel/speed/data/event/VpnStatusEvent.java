/*
 * Carries one int status, charonStatus, and defines six int codes, 0 to 5, for it.
 */
package com.jallevel.speed.data.event;

public class VpnStatusEvent {
    public static final int TYPE_CONNECTED = 0;
    public static final int TYPE_DIS_CONNECTED = 1;

    public static final int TYPE_TEMP_DIS_CONNECTED = 2;
    public static final int TYPE_CHARON_DESTORY = 3;
    public static final int TYPE_START_ERROR = 4;
    public static final int TYPE_VPN_REVOKE = 5;

    /**
     * charonStatus keeps the int default 0, which equals TYPE_CONNECTED; nothing here checks that
     * a value stays within 0 to 5.
     */
    public VpnStatusEvent(){

    }
    public VpnStatusEvent(int charonStatus){
        this.charonStatus = charonStatus;
    }

    int charonStatus;


    public int getCharonStatus() {
        return charonStatus;
    }

    public void setCharonStatus(int charonStatus) {
        this.charonStatus = charonStatus;
    }
}
