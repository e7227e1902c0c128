/*
 * Robolectric tests open MainActivity against the server from AppHarness and drive the speed tab:
 * the start/stop button, VPN consent, the network-change dialog, ping stats, the remaining-time
 * text, the game picker and the add-game page. Accounts are made over HTTP through call(). It
 * posts a JSON body to the server's "/speed" paths, decodes the answer with TextCodec and
 * DataCipher, and fails unless result is 0. account() registers a phone number, optionally orders
 * and marks packets paid, then saves the /getUser answer as the logged-in user. Network type is
 * set on the shadow ConnectivityManager and optionally broadcast. await polls started() or other
 * conditions by settling the app.
 */
package com.jallevel.speed.ui.speed.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.secure.codec.DataCipher;
import android.secure.codec.TextCodec;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jallevel.speed.AppHarness;
import com.jallevel.speed.GzApplication;
import com.jallevel.speed.R;
import com.jallevel.speed.SpeedControl;
import com.jallevel.speed.SpeedPingService;
import com.jallevel.speed.data.event.PingInfo;
import com.jallevel.speed.data.event.SpeedSpendTime;
import com.jallevel.speed.data.event.VpnStatusEvent;
import com.jallevel.speed.data.speed.SpeedInfoResp;
import com.jallevel.speed.data.user.LoginResp;
import com.jallevel.speed.data.user.model.GameInfo;
import com.jallevel.speed.ui.MainActivity;
import com.jallevel.speed.ui.game.AddGameActivity;
import com.jallevel.speed.ui.game.ChooseGamesActivity;
import com.jallevel.speed.utils.AppPrefs;
import com.jallevel.speed.utils.AppUtils;
import com.jallevel.speed.utils.NetUtils;
import com.jallevel.speed.view.dialog.NetworkChangeDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/** The speed tab's jobs from the app's start against the stand-in server, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTabTest {

    /**
     * Static, so it keeps counting across test instances and each register() call in the run
     * builds a new phone number.
     */
    private static int accounts;
    /**
     * Assigned in start(). Used for the base URL, verification codes and order ids.
     */
    private StandInServer server;

    @Before
    public void start() {
        server = AppHarness.server();
        NetUtils.listeners.clear(); // main activities left open by other tests would react to network changes
    }

    @After
    public void close() {
        AppHarness.closeAll();
        Robolectric.buildService(SpeedPingService.class).create().destroy(); // ends the ping loop
    }

    @Test
    public void vipStartsAndStopsOnWifiAndOnMobileData() {
        account("177", "W30", "G30"); // 177: the carrier's one-step POST token
        network(ConnectivityManager.TYPE_WIFI, false);
        MainActivity main = open();
        // The membership expiry text appears only once the logged-in user's info is loaded.
        await(() -> text(main, R.id.tv_residue_time).startsWith("会员有效期至"));

        tapStart(main);
        assertEquals("停止加速", text(main, R.id.tv_start_speed));
        // This text is shown right after the tap, before any server answer.
        assertEquals("正在开启WiFi加速…", text(main, R.id.tv_residue_time));
        await(SpeedTabTest::started); // the answers first, then the status cycle's steps
        // Two seconds of looper time let the status cycle reach the combined speed-up text.
        AppHarness.advance(2000);
        assertEquals("正在使用组合加速", text(main, R.id.tv_residue_time));
        assertTrue(main.findViewById(R.id.tv_start_speed).isEnabled());
        SpeedSpendTime record = AppPrefs.getSpendTime();
        // The saved record's type is 2 on Wi-Fi, 4 on mobile data and 1 on the VPN. The manager's
        // own type reads 2 here and 1 on mobile data.
        assertEquals(2, record.getSpeedType());
        assertTrue(record.getCdrid().startsWith("CDR"));
        assertEquals(2, tab(main).speedManager.getSpeedType());

        tapStart(main); // stop: /speed/stop, then /speed/info
        AppHarness.settle();
        assertEquals("开始加速", text(main, R.id.tv_start_speed));
        assertNull(AppPrefs.getSpendTime());
        assertTrue(text(main, R.id.tv_residue_time).startsWith("会员有效期至"));

        // Broadcasting CONNECTIVITY_ACTION and settling lets the open activity react to the switch
        // to mobile data.
        network(ConnectivityManager.TYPE_MOBILE, true);
        tapStart(main); // /speed/network, /query/appid, the token URL, /speed/start with its token
        assertEquals("正在开启4G加速…", text(main, R.id.tv_residue_time));
        await(SpeedTabTest::started);
        AppHarness.advance(2000);
        assertEquals(4, AppPrefs.getSpendTime().getSpeedType());
        assertEquals(1, tab(main).speedManager.getSpeedType());
        tapStart(main);
        AppHarness.settle();
        assertEquals("开始加速", text(main, R.id.tv_start_speed));
        assertNull(AppPrefs.getSpendTime());

        account("166"); // registration's basic speed-up alone (mask 1): the VPN path
        tapStart(main);
        // Account 166 has no Wi-Fi or carrier packet, so the start goes through the VPN consent.
        consentStartsTheVpn(main);
        assertEquals(1, AppPrefs.getSpendTime().getSpeedType());
        tapStart(main); // /speed/stop clears the record
        AppHarness.settle();
        assertEquals("开始加速", text(main, R.id.tv_start_speed));
        assertNull(AppPrefs.getSpendTime());
    }

    @Test
    public void freeTimeRunsOnTheVpnCountsDownAndEnds() {
        MainActivity main = open(); // /speed/info 30003, /getPacketList, the free order, /speed/info
        // The free trial's 30 minutes are shown only once the free order and the second
        // /speed/info have answered.
        awaitText(main, "今日剩余体验时间30分钟");
        ShadowVpnService.setPrepareResult(null); // consent already given

        tapStart(main);
        assertEquals("正在开启加速…", text(main, R.id.tv_residue_time));
        await(SpeedTabTest::started);
        AppHarness.advance(5000);
        // The text ends the free window at an HH:MM time, so only the shape is matched.
        assertTrue(text(main, R.id.tv_residue_time).matches("今日免费加速将于\\d\\d:\\d\\d结束"));
        SpeedSpendTime record = AppPrefs.getSpendTime();
        assertEquals(1, record.getSpeedType());
        assertTrue(record.getAuthCode().startsWith("AC"));
        assertTrue(record.getCdrid().startsWith("CDR"));
        // The manager reports type 3 for free time, against 2 and 1 for the paid paths above.
        assertEquals(3, tab(main).speedManager.getSpeedType());

        tab(main).speedManager.getSpeedInfo().setEndTime(System.currentTimeMillis() / 1000 - 1); // the end time is reached
        // One more second of looper time lets the next check see the passed end time and stop
        // everything.
        AppHarness.advance(1000);
        assertEquals("开始加速", text(main, R.id.tv_start_speed));
        assertNull(AppPrefs.getSpendTime());
        assertFalse(SpeedControl.isActive());

        // the device's free time moves to a phone account: nothing is left here
        JsonObject user = register("188");
        // The device's uuid is bound to the new phone account. The main activity opened after that
        // finds no free time left for this device.
        call("/uuidBindPhone", obj("phone", user.get("phone").getAsString(), "token", user.get("token").getAsString(),
                "uuid", AppUtils.getUuid(main)));
        MainActivity again = open();
        awaitText(again, "今日加速时间已用完");
        tapStart(again);
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的加速时长已用完，是否购买？", shadowOf(expired).getMessage().toString());
        expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.settle();
        Intent page = shadowOf(again).getNextStartedActivity();
        // The purchase page's key_url starts from the server's base URL.
        assertTrue(page.getStringExtra("key_url").startsWith(server.baseUrl() + "/index?token=&appId=100101"));
    }

    @Test
    public void vpnAsksConsentReconnectsAfterANetworkChangeAndStops() {
        MainActivity main = open();
        tapStart(main);
        await(() -> shadowOf(main).peekNextStartedActivityForResult() != null); // after /speed/start
        IntentForResult consent = shadowOf(main).getNextStartedActivityForResult();
        // 12 is the request code the tab uses for the VPN consent.
        assertEquals(12, consent.requestCode);
        // Refusing consent fails the start: a toast is shown and the button returns to start.
        shadowOf(main).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        AppHarness.settle();
        assertEquals("加速启动失败", ShadowToast.getTextOfLatestToast());
        assertEquals("开始加速", text(main, R.id.tv_start_speed));

        tapStart(main);
        consentStartsTheVpn(main);

        // A Wi-Fi broadcast while the VPN runs shows the change dialog, and the button is already
        // back to start.
        network(ConnectivityManager.TYPE_WIFI, true);
        NetworkChangeDialog changed = (NetworkChangeDialog) ShadowDialog.getLatestDialog();
        assertTrue(changed.isShowing());
        assertEquals("开始加速", text(main, R.id.tv_start_speed));
        // Confirming the dialog starts the speed-up again.
        changed.findViewById(R.id.dlg_confirm).performClick();
        await(SpeedTabTest::started);
        AppHarness.advance(5000);
        assertEquals("停止加速", text(main, R.id.tv_start_speed));

        tapStart(main); // the VPN is released; its stopped report ends the speed-up
        AppHarness.settle();
        assertFalse(SpeedControl.isActive());
        assertEquals("开始加速", text(main, R.id.tv_start_speed));
        assertNull(AppPrefs.getSpendTime());
    }

    @Test
    public void pingServiceFromMainUpdatesTheStatsWhileSpeeding() {
        MainActivity first = open();
        // A game is picked first so the next MainActivity has a saved game to ping. Clearing
        // started services makes the next one read come from that second open.
        choose(first, openPicker(first), 0);
        shadowOf((Application) RuntimeEnvironment.getApplication()).clearStartedServices();
        MainActivity main = open(); // starts SpeedPingService for the picked game
        Intent service = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        // The picked game's ping target from the server is the loopback address.
        assertEquals("127.0.0.1", ((GameInfo) service.getSerializableExtra("PING_INFO")).getPingUrl());
        // Robolectric only records started services, so the service is created and its start
        // command is run by hand with the recorded intent.
        Robolectric.buildService(SpeedPingService.class, service).create().startCommand(0, 1);
        ShadowVpnService.setPrepareResult(null);

        tapStart(main); // startPing(); stopPing(); the loop keeps posting
        // Polls for up to 50 steps of 200 ms of looper time until the loss text leaves its
        // placeholder.
        for (int i = 0; i < 50 && text(main, R.id.speed_lose_packet).startsWith("--"); i++) AppHarness.advance(200);
        assertEquals("0%\n丢包率", text(main, R.id.speed_lose_packet));

        tapStart(main);
        AppHarness.settle();
        // Once stopped, the loss stat returns to its placeholder.
        assertEquals("--\n丢包率", text(main, R.id.speed_lose_packet));
    }

    @Test
    public void gamePickerSetsTheDiscLaunchesTheGameAndTheCommonEntryStarts() {
        MainActivity main = open();
        ChooseGamesActivity picker = openPicker(main);
        RecyclerView grid = picker.findViewById(R.id.choose_games_recycler_view);
        assertEquals(8, grid.getAdapter().getItemCount()); // the server's list without its common entry
        // Position 1 in the grid is the game whose name is then checked on the tab and in
        // AppPrefs.
        choose(main, picker, 1);
        assertEquals("王城战记", text(main, R.id.tv_game_name));
        assertEquals("王城战记", AppPrefs.getGameInfo().getGameName());

        main.findViewById(R.id.iv_game_icon).performClick();
        AppHarness.settle();
        // Without the package installed, tapping the icon only shows a toast.
        assertEquals("游戏未安装", ShadowToast.getTextOfLatestToast());
        // The package is installed, and a launcher activity is registered for it, so the launch
        // lookup resolves to it.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game2";
        shadowOf(main.getPackageManager()).installPackage(game);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = game.packageName;
        launcher.activityInfo.name = "com.example.game2.Main";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(game.packageName), launcher);
        main.findViewById(R.id.iv_game_icon).performClick();
        assertEquals("com.example.game2", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());

        picker = openPicker(main);
        picker.findViewById(R.id.tv_common_speed).performClick();
        deliver(main, picker);
        assertEquals("通用加速", text(main, R.id.tv_game_name));
        assertEquals("停止加速", text(main, R.id.tv_start_speed)); // the common entry starts speeding
        await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        // The common entry starts the VPN path, so request 12 asks for consent.
        assertEquals(12, shadowOf(main).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void addGameNeedsLoginAndANameThenShowsTheSuccessPage() {
        MainActivity main = open();
        ChooseGamesActivity picker = openPicker(main);
        picker.findViewById(R.id.tv_add_game).performClick();
        // With no user logged in, adding a game sends the user to the login page.
        assertEquals("com.jallevel.speed.ui.login.LoginActivity", shadowOf(picker).getNextStartedActivity().getComponent().getClassName());

        account("155");
        picker.findViewById(R.id.tv_add_game).performClick();
        IntentForResult apply = shadowOf(picker).getNextStartedActivityForResult();
        AddGameActivity add = Robolectric.buildActivity(AddGameActivity.class, apply.intent).setup().get();
        // Applying with an empty name shows the name error.
        add.findViewById(R.id.tv_apply_add).performClick();
        assertEquals(View.VISIBLE, add.findViewById(R.id.tv_game_name_error_tips).getVisibility());
        EditText name = add.findViewById(R.id.et_game_name);
        // 1 space, 3 characters and 50 digits make 54 characters typed. The field holds 40.
        name.setText(" 新游戏" + "0123456789".repeat(5));
        assertEquals(40, name.length());
        add.findViewById(R.id.tv_apply_add).performClick();
        await(() -> add.findViewById(R.id.lly_apply_success).isShown());
        assertEquals(View.GONE, add.findViewById(R.id.lly_apply_edit).getVisibility());
        assertEquals(View.VISIBLE, add.findViewById(R.id.lly_apply_success).getVisibility());
        assertEquals("申请成功", add.getTitleBar().getTitle().toString());

        add.findViewById(R.id.tv_try_common_speed).performClick();
        // The add page's result is handed to the picker, which then finishes with a game whose
        // defaultFlag is 1.
        shadowOf(picker).receiveResult(apply.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertTrue(picker.isFinishing());
        assertEquals(1, ((GameInfo) shadowOf(picker).getResultIntent().getSerializableExtra("CHOICE_GAME")).getDefaultFlag());
    }

    // refreshSupportType and isNetworkAvailable by mask; the carrier token chains
    @Test
    public void servicesAndNetworkDecideTheStart() {
        MainActivity main = open();
        account("166", "W30"); // basic and Wi-Fi (mask 3) on mobile data
        tapStart(main);
        // The positive button of the unsupported-network dialog opens the system settings.
        assertNetworkDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.settle();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        for (String carrier : new String[]{"130", "138"}) { // a GET token; auth, redirect, token (177's POST: vipStartsAndStopsOnWifiAndOnMobileData)
            account(carrier, "G30");
            network(ConnectivityManager.TYPE_WIFI, false);
            // With only a carrier packet, Wi-Fi is refused by the dialog. After switching to
            // mobile data without a broadcast, the start goes through.
            tapStart(main);
            assertNetworkDialog().dismiss();
            network(ConnectivityManager.TYPE_MOBILE, false);
            tapStart(main);
            assertEquals("正在开启4G加速…", text(main, R.id.tv_residue_time));
            await(SpeedTabTest::started);
            assertEquals(carrier, 4, AppPrefs.getSpendTime().getSpeedType());
            tapStart(main);
            AppHarness.settle();
        }
    }

    // handleStartError and retryStart
    @Test
    public void startErrorsResetTheTabOrKeepTheRunningSpeedUp() {
        LoginResp user = account("177", "W30");
        network(ConnectivityManager.TYPE_WIFI, false);
        MainActivity main = open();
        EventBus.getDefault().post(new VpnStatusEvent(VpnStatusEvent.TYPE_START_ERROR)); // the engine failed: mask 3 tries the network
        await(SpeedTabTest::started);
        // The engine error on a mask-3 account falls back to the Wi-Fi network speed-up, type 2.
        assertEquals(2, AppPrefs.getSpendTime().getSpeedType());
        tapStart(main);
        AppHarness.settle();

        call("/login", obj("phone", user.getPhone(), "password", "pw123456")); // the same account logs in elsewhere
        tapStart(main); // /speed/start answers 10001: logged out, then retryStart(-1)
        // Waits until a toast ending in the -1 error code appears, since the start answers first
        // and retryStart follows.
        await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().endsWith("-1)"));
        assertEquals("开启加速失败(错误码:-1)", ShadowToast.getTextOfLatestToast());
        assertEquals("开始加速", text(main, R.id.tv_start_speed));
        assertNull(AppPrefs.getSpendTime());
        assertFalse(GzApplication.isLoggedIn());

        // A fresh account is logged in so the next start succeeds.
        account("177", "W30");
        tapStart(main);
        await(SpeedTabTest::started);
        EventBus.getDefault().post(new VpnStatusEvent(VpnStatusEvent.TYPE_START_ERROR)); // while a network speed-up runs
        AppHarness.settle();
        // The network speed-up keeps running through the engine error: the button still offers
        // stop and the record stays type 2, though the failure toast is shown.
        assertEquals("停止加速", text(main, R.id.tv_start_speed));
        assertEquals(2, AppPrefs.getSpendTime().getSpeedType());
        assertEquals("开启加速失败(错误码:-1)", ShadowToast.getTextOfLatestToast());
    }

    // adjustPing and calcPromoteRate tiers, then the expiry stop on a ping
    @Test
    public void pingStatsScaleByTierAndAPingAfterTheEndStops() {
        MainActivity main = open();
        ShadowVpnService.setPrepareResult(null);
        tapStart(main);
        await(SpeedTabTest::started);
        AppHarness.advance(5000);
        int[][] cases = { // interval, loss -> shown delay, promotion
                {20, 10, 20, 98}, {30, 25, 28, 86}, {60, 50, 54, 52}, {150, 80, 127, 0},
                {200, 150, 160, 25}, {300, 0, 240, 1}, {400, 5, 320, 0}};
        // Each row is read as interval, loss, shown delay, promotion. The loss is shown unchanged,
        // and interval 150 with loss 80 shows 127 ms and 0% promotion.
        for (int[] c : cases) {
            EventBus.getDefault().post(new PingInfo(c[0], c[1], 0));
            assertEquals(c[2] + "ms\n延迟", text(main, R.id.speed_ping));
            assertEquals(c[1] + "%\n丢包率", text(main, R.id.speed_lose_packet));
            assertEquals(c[3] + "%\n提升", text(main, R.id.speed_promote));
        }

        tab(main).speedManager.getSpeedInfo().setEndTime(System.currentTimeMillis() / 1000 - 1);
        // A failed ping after the end time is enough to stop the speed-up and clear the record.
        EventBus.getDefault().post(new PingInfo(-1, 100, 0));
        AppHarness.settle();
        assertEquals("开始加速", text(main, R.id.tv_start_speed));
        assertNull(AppPrefs.getSpendTime());
        assertFalse(SpeedControl.isActive());
    }

    // updateResidueText: VIP end, missing record, free window, free minutes, none left
    @Test
    public void residueTextChecksInItsOrder() {
        MainActivity main = open();
        SpeedFragment tab = tab(main);
        // End times are in epoch seconds.
        long now = System.currentTimeMillis() / 1000;
        String[] expected = {"今日加速时间已用完", "今日免费加速将于\\d\\d:\\d\\d结束", "会员有效期至.*", "今日剩余体验时间2分钟",
                "今日加速时间已用完", ""};
        // Each info pairs with the expected text at the same index. An end time already passed
        // with 120000 left shows 2 minutes, so leftDuration is read in milliseconds.
        SpeedInfoResp[] infos = {null, info(now + 600, 120000), info(now + 600, 0), info(now - 1, 120000),
                info(now - 1, 0), info(0, -1)};
        for (int i = 0; i < infos.length; i++) {
            tab.updateResidueText(infos[i], false, false);
            // The actual text is the failure message, so a mismatch shows what was displayed.
            assertTrue(text(main, R.id.tv_residue_time), text(main, R.id.tv_residue_time).matches(expected[i]));
        }
        // A VIP service with speedId 2 that expires a day from now.
        LoginResp vip = new Gson().fromJson("{\"phone\":\"\",\"vipServiceList\":[{\"speedId\":2,\"expTime\":" + (now + 86400) + "}]}",
                LoginResp.class);
        AppPrefs.saveUserInfo(vip);
        tab.updateResidueText(null, false, false);
        assertTrue(text(main, R.id.tv_residue_time).startsWith("会员有效期至"));
        AppPrefs.saveUserInfo(null);
        main.findViewById(R.id.tv_start_speed).setEnabled(false); // a start or stop in flight
        // With the button disabled, the text is left as it was, so the VIP text stays even for an
        // info with nothing left.
        tab.updateResidueText(info(0, 0), false, false);
        assertTrue(text(main, R.id.tv_residue_time).startsWith("会员有效期至"));
    }

    private MainActivity open() {
        return AppHarness.open(MainActivity.class, new Intent());
    }

    /** Lets the app's requests finish: a slow answer can outlast one settle. */
    private static void await(BooleanSupplier done) {
        // Up to 40 settles. No failure is raised here, so the caller's next assertion reports a
        // timeout.
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) AppHarness.settle();
    }

    private static void awaitText(MainActivity main, String residue) {
        await(() -> text(main, R.id.tv_residue_time).equals(residue));
        // Asserting after the wait makes a timeout fail with the expected and actual text.
        assertEquals(residue, text(main, R.id.tv_residue_time));
    }

    /** The start asks for the VPN consent (request 12); once given, the VPN connects and the button offers the stop. */
    private static void consentStartsTheVpn(MainActivity main) {
        await(() -> shadowOf(main).peekNextStartedActivityForResult() != null); // after /speed/start
        IntentForResult consent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(12, consent.requestCode);
        // Cleared before the result arrives, so later prepare calls report consent as given.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(main).receiveResult(consent.intent, Activity.RESULT_OK, null);
        await(SpeedTabTest::started);
        // Five seconds of looper time let the VPN report itself connected.
        AppHarness.advance(5000);
        assertTrue(SpeedControl.isVpnConnected());
        assertEquals("停止加速", text(main, R.id.tv_start_speed));
    }

    private static boolean started() {
        // True once the saved record exists and marks the start as done.
        return AppPrefs.getSpendTime() != null && AppPrefs.getSpendTime().isHasStartSpeed();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static SpeedFragment tab(MainActivity main) {
        // The tab is found by the tag "SpeedFragment".
        return (SpeedFragment) main.getSupportFragmentManager().findFragmentByTag("SpeedFragment");
    }

    /**
     * Only the end time (epoch seconds) and the left duration are set. Every other field keeps its
     * default.
     */
    private static SpeedInfoResp info(long endTime, int leftDuration) {
        SpeedInfoResp info = new SpeedInfoResp();
        info.setEndTime(endTime);
        info.setLeftDuration(leftDuration);
        return info;
    }

    /** The start button ignores taps within 500 ms of the last one. */
    private static void tapStart(MainActivity main) {
        try {
            // Sleeping 510 ms of real time puts each tap past the 500 ms window, which advancing
            // the looper does not reach.
            Thread.sleep(510);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        main.findViewById(R.id.tv_start_speed).performClick();
        // Idling runs the work the click posted without moving the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void network(int type, boolean broadcast) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        if (broadcast) {
            // Sent only on request, because some checks need the new type to be read at the next
            // tap rather than pushed to listeners.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            AppHarness.settle();
        }
    }

    private static AlertDialog assertNetworkDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("当前网络不支持您的加速类型，请切换网络", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    /** The title bar's game list button opens the picker. */
    private static ChooseGamesActivity openPicker(MainActivity main) {
        ViewGroup bar = main.findViewById(R.id.titlebar_toolbar_activity);
        // The game list button is the toolbar's last child.
        View button = bar.getChildAt(bar.getChildCount() - 1);
        assertEquals("游戏列表", ((TextView) button).getText().toString());
        button.performClick();
        // peek leaves the request in place for deliver() to take later.
        IntentForResult request = shadowOf(main).peekNextStartedActivityForResult();
        ChooseGamesActivity picker = Robolectric.buildActivity(ChooseGamesActivity.class, request.intent).setup().get();
        RecyclerView grid = picker.findViewById(R.id.choose_games_recycler_view);
        await(() -> grid.getAdapter().getItemCount() > 0); // /getGame/list
        return picker;
    }

    private static void choose(MainActivity main, ChooseGamesActivity picker, int position) {
        RecyclerView grid = picker.findViewById(R.id.choose_games_recycler_view);
        // The grid is measured and laid out on a 1080 by 1920 area so it has child views.
        // getChildAt counts laid-out children from the top.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.getChildAt(position).performClick();
        deliver(main, picker);
    }

    private static void deliver(MainActivity main, ChooseGamesActivity picker) {
        assertTrue(picker.isFinishing());
        // Takes main's pending request and hands it the picker's result code and intent. 300 ms of
        // looper time then let the tab apply the choice.
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppHarness.advance(300);
    }

    /** A new account on a phone of that number segment, with the given packets paid, stored as the logged-in user. */
    private LoginResp account(String segment, String... goods) {
        JsonObject user = register(segment);
        String phone = user.get("phone").getAsString(), token = user.get("token").getAsString();
        // With goods, one order for all of them is submitted with ZFType "1", and the server marks
        // it paid. /getUser then returns a user holding those packets.
        if (goods.length > 0) {
            JsonArray list = new JsonArray();
            for (String id : goods) list.add(obj("goodsId", id));
            JsonObject order = obj("phone", phone, "token", token, "ZFType", "1");
            order.add("goods", list);
            call("/submit/order", order);
            server.markPaid(server.lastOrderId());
        }
        LoginResp resp = new Gson().fromJson(call("/getUser", obj("phone", phone, "token", token)), LoginResp.class);
        AppPrefs.saveUserInfo(resp);
        return resp;
    }

    private JsonObject register(String segment) {
        // The number is the segment, "07" and a six-digit counter: segment "177" with the counter
        // at 3 gives 17707000003.
        String phone = segment + String.format("07%06d", ++accounts);
        call("/getCheck/code", obj("phone", phone, "type", 2));
        // The code sent by /getCheck/code is read back from the server to complete registration.
        return call("/register/user", obj("phone", phone, "type", "2", "key", server.lastCode(phone), "password", "pw123456"));
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        // Arguments alternate key and value. Values go through Gson, so the int 2 stays a JSON
        // number while "2" stays a string.
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], new Gson().toJsonTree(kv[i + 1]));
        return o;
    }

    private JsonObject call(String path, JsonObject body) {
        try {
            // Every path is sent under "/speed" on the server's base URL. setDoOutput makes the
            // connection send the body.
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/speed" + path).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // The answer text is decoded by TextCodec first, then decrypted by DataCipher, and
            // then parsed.
            JsonObject json = JsonParser.parseString(DataCipher.decrypt(TextCodec.decode(answer))).getAsJsonObject();
            // The whole answer is the failure message, so a non-zero result shows why.
            assertEquals(json.toString(), 0, json.get("result").getAsInt());
            return json;
        } catch (Exception e) {
            // Checked I/O and parsing errors are wrapped. A failed assertEquals is an Error, not
            // an Exception, so it passes through this catch unchanged.
            throw new IllegalStateException(e);
        }
    }
}
