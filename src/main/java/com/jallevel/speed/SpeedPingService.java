package com.jallevel.speed;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.jallevel.speed.data.event.PingInfo;
import com.jallevel.speed.data.speed.model.VpnInfo;
import com.jallevel.speed.data.user.model.GameInfo;
import com.jallevel.speed.utils.AppPrefs;
import com.jallevel.speed.utils.PingUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Pings the current game's server on a background thread for as long as the service runs, posting
 * a PingInfo per ping (needUpNetWork 0: that ping, or -1 when lost, and the loss in percent over the
 * current window of ROUNDS pings). At the end of each window it posts one report with the window's
 * average: the first window after startPing() asks for a network speed-up, with the earlier latency
 * as baseline (3) or without one (1); later windows upload the game latency (2).
 * <p>
 * It also runs the one-off VPN route test of startPing(VpnInfo, Handler).
 */
public class SpeedPingService extends Service {

    /**
     * The host being pinged, sent with the latency uploads.
     */
    public static String pingUrl = AppPrefs.getGameInfo().getPingUrl();

    /**
     * With 10 pings per window, the loss percent moves in steps of 10.
     */
    private static final int ROUNDS = 10;
    private static final long INTERVAL_MS = 1000;

    private static volatile Thread pingThread;
    /**
     * Bumped by startPing(), so the loop starts a new window and a new first report.
     */
    private static volatile int session;
    /**
     * True once any ping got an answer, so the next first report has a baseline.
     */
    private static volatile boolean measured;
    /**
     * The VPN route test whose answer is still wanted.
     */
    private static volatile Object vpnTest;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Under START_STICKY the system may restart the service with a null intent. The current
        // pingUrl is then kept.
        GameInfo game = intent != null ? (GameInfo) intent.getSerializableExtra("PING_INFO") : null;
        if (game != null) {
            pingUrl = game.getPingUrl();
        }
        startLoop();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing pingThread first makes the loop's condition fail. The interrupt then wakes it
        // from its sleep so it returns at once.
        Thread thread = pingThread;
        pingThread = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Measures the current game afresh: new target, new window, and a new first report. Called
     * when the game changes and whenever a speed-up starts or stops.
     */
    public static void startPing() {
        pingUrl = GzApplication.getInstance().getPingInfo().getPingUrl();
        // The loop sees the changed session on its next pass and resets its window.
        session++;
        startLoop();
    }

    /**
     * Drops the answer of a VPN route test still running: the speed-up has been decided.
     */
    public static void stopPing() {
        vpnTest = null;
    }

    /**
     * Pings the VPN gateway, the game directly and the route's target, then answers handler with
     * "vpnPing", "targetPing", "vpnTarget" (ms, -1 when lost) and "TargetIp".
     */
    public static void startPing(final VpnInfo vpnInfo, final Handler handler) {
        // Each test gets its own token. A newer test or stopPing replaces vpnTest, so this
        // thread's answer is dropped.
        final Object test = new Object();
        vpnTest = test;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String targetIp = vpnInfo != null ? vpnInfo.getTargetIp() : null;
                int vpnPing = PingUtil.ping(vpnInfo != null ? vpnInfo.getServerIp() : null);
                int targetPing = PingUtil.ping(pingUrl);
                int vpnTarget = PingUtil.ping(targetIp);
                // Checked only after all three pings, since they can take a while and the test may
                // be cancelled meanwhile.
                if (vpnTest != test) {
                    return;
                }
                Message msg = handler.obtainMessage();
                Bundle data = new Bundle();
                data.putInt("vpnPing", vpnPing);
                data.putInt("targetPing", targetPing);
                data.putInt("vpnTarget", vpnTarget);
                data.putString("TargetIp", targetIp);
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Synchronized, with the null check, so concurrent callers never start a second loop.
     */
    private static synchronized void startLoop() {
        if (pingThread != null) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                pingLoop();
            }
        }, "SpeedPing");
        // A daemon thread does not keep the process's JVM from exiting.
        thread.setDaemon(true);
        pingThread = thread;
        thread.start();
    }

    private static void pingLoop() {
        // Starting one behind session forces a reset on the first pass, so hadBaseline is read
        // from measured.
        int seenSession = session - 1;
        int count = 0, lost = 0, sum = 0, windows = 0;
        boolean hadBaseline = false;
        while (pingThread == Thread.currentThread()) {
            if (seenSession != session) {
                seenSession = session;
                count = lost = sum = windows = 0;
                // Captured before this session's pings can set measured, so it reflects only
                // earlier answers.
                hadBaseline = measured;
            }
            int ping = PingUtil.ping(pingUrl);
            count++;
            if (ping >= 0) {
                sum += ping;
                measured = true;
            } else {
                lost++;
            }
            // The loss is integer percent of the pings so far: 3 lost of 7 gives 300 / 7 = 42.
            EventBus.getDefault().post(new PingInfo(ping, lost * 100 / count, 0));
            if (count == ROUNDS) {
                // Averages only the answered pings: a sum of 450 over 9 answers gives 50. If all
                // 10 are lost, the average is -1.
                int average = count > lost ? sum / (count - lost) : -1;
                int kind = windows > 0 ? 2 : (hadBaseline ? 3 : 1);
                PingInfo report = new PingInfo(average, lost * 100 / count, kind);
                report.setAveragePing(average);
                EventBus.getDefault().post(report);
                windows++;
                // windows is kept, so every later window in the session reports as kind 2.
                count = lost = sum = 0;
            }
            try {
                Thread.sleep(INTERVAL_MS);
            } catch (InterruptedException e) {
                // An interrupt from onDestroy ends the loop.
                return;
            }
        }
    }
}
