package com.jallevel.speed.vpn;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jallevel.speed.data.event.VpnStatusEvent;
import com.jallevel.speed.data.speed.model.VpnInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * Stand-in for the VPN engine (the IPsec client the app drives through SpeedControl), which is not
 * available. It builds no tunnel: connect() takes the gateway from the VpnInfo and then, on the main
 * thread like a real engine's status callback, reports connected (VpnStatusEvent 0), or a start
 * error (4) when there is no gateway; disconnect() reports stopped (1). Call it on the main thread.
 */
public class VpnEngine {

    /**
     * True from connect() until disconnect() or a failed start.
     */
    private static boolean running;
    private static boolean connected;

    /**
     * Counts connects and disconnects, so a pending connect that was replaced reports nothing.
     */
    private static int attempts;

    public static void connect(final VpnInfo vpnInfo) {
        final int attempt = ++attempts;
        running = true;
        connected = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (attempt != attempts) {
                    return;
                }
                if (vpnInfo != null && !TextUtils.isEmpty(vpnInfo.getServerIp())) {
                    connected = true;
                    EventBus.getDefault().post(new VpnStatusEvent(VpnStatusEvent.TYPE_CONNECTED));
                } else {
                    running = false;
                    EventBus.getDefault().post(new VpnStatusEvent(VpnStatusEvent.TYPE_START_ERROR));
                }
            }
        });
    }

    /**
     * Ends a running or pending connection; does nothing when idle.
     */
    public static void disconnect() {
        if (!running) {
            return;
        }
        attempts++;
        running = false;
        connected = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new VpnStatusEvent(VpnStatusEvent.TYPE_DIS_CONNECTED));
            }
        });
    }

    public static boolean isRunning() {
        return running;
    }

    public static boolean isConnected() {
        return connected;
    }
}
