package com.jallevel.speed;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;

import com.jallevel.speed.data.speed.model.VpnInfo;
import com.jallevel.speed.vpn.VpnEngine;

/**
 * Drives the VPN speed-up. The engine reports its state as VpnStatusEvent on the EventBus: 0
 * connected, 1 stopped, 4 start error.
 */
public class SpeedControl {

    /**
     * MainActivity's request code for the VPN consent screen; its onActivityResult calls
     * startSpeedVpn again when the user agrees.
     */
    private static final int REQUEST_VPN = 12;

    /**
     * Null until setVpnInfo is called. A startSpeedVpn before that connects with null.
     */
    private static VpnInfo vpnInfo;

    /**
     * The gateway of the latest VPN speed start, used by the next startSpeedVpn.
     */
    public static void setVpnInfo(VpnInfo info) {
        vpnInfo = info;
    }

    /**
     * Asks for the system VPN consent first if the app does not hold it; otherwise connects.
     */
    public static void startSpeedVpn(Activity activity) {
        // VpnService.prepare returns an Intent when consent is still needed and null when the app
        // already holds it.
        Intent consent = VpnService.prepare(activity);
        if (consent != null) {
            activity.startActivityForResult(consent, REQUEST_VPN);
        } else {
            VpnEngine.connect(vpnInfo);
        }
    }

    public static boolean isVpnConnected() {
        return VpnEngine.isConnected();
    }

    /**
     * True when the app holds the system VPN consent.
     */
    public static boolean isEnabled() {
        return VpnService.prepare(GzApplication.getInstance()) == null;
    }

    /**
     * True while a VPN connection is up or being set up.
     */
    public static boolean isActive() {
        return VpnEngine.isRunning();
    }

    /**
     * The speed tab is locked (dark) while the VPN holds the speed-up. Unlocking releases the VPN:
     * this is how a VPN speed-up stops, and the engine then reports it stopped.
     */
    public static void setStatusBarDark(Activity activity, boolean dark) {
        // Only the false call acts. Passing true leaves the engine as it is.
        if (!dark) {
            VpnEngine.disconnect();
        }
    }
}
