/*
 * Tests the my-services screen: its list of speed-up types built from the stored user and the
 * configured type list, the links that open WebActivity, and moving a guest's paid service to a
 * newly registered account. Accounts, orders, taps and dialog checks come from WebActivityTest's
 * static helpers, while AppHarness opens screens and lets server replies arrive. The list rows are
 * read only after a forced layout, since the RecyclerView has no children until it is laid out.
 */
package com.jallevel.speed.ui.account;

import static com.jallevel.speed.ui.web.WebActivityTest.dialog;
import static com.jallevel.speed.AppHarness.open;
import static com.jallevel.speed.AppHarness.settle;
import static com.jallevel.speed.ui.web.WebActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jallevel.speed.AppHarness;
import com.jallevel.speed.GzApplication;
import com.jallevel.speed.R;
import com.jallevel.speed.adapter.MyVipServiceAdapter2;
import com.jallevel.speed.data.user.LoginResp;
import com.jallevel.speed.data.user.model.SpeedTypeInfo;
import com.jallevel.speed.data.user.model.VipServiceInfo;
import com.jallevel.speed.network.ApiUrls;
import com.jallevel.speed.ui.MainActivity;
import com.jallevel.speed.ui.login.ForgetPwdActivity;
import com.jallevel.speed.ui.web.WebActivity;
import com.jallevel.speed.ui.web.WebActivityTest;
import com.jallevel.speed.utils.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Arrays;
import java.util.List;

import server.StandInServer;

/** My services and the VIP transfer. Phones 15505001xxx. */
@RunWith(RobolectricTestRunner.class)
public class MyVipActivityTest {

    /**
     * Counter for the transfer test's phones, padded to three digits, e.g. the first gives
     * 15505001001.
     */
    private static int phones;
    private StandInServer server;

    @Before
    public void startServer() {
        server = AppHarness.server();
    }

    @After
    public void destroyActivities() {
        AppHarness.closeAll();
    }

    /**
     * The user tab's login-action row starts MyVipActivity, which is then opened from that start
     * request; tap may wait, hence InterruptedException.
     */
    private static MyVipActivity openFromUserTab() throws InterruptedException {
        MainActivity main = open(MainActivity.class, new Intent().putExtra("TAB_INDEX", 1));
        tap(main.findViewById(R.id.lly_login_action));
        return open(MyVipActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** Row i of the list as "name|time|button". */
    private static String row(MyVipActivity vip, int i) {
        RecyclerView list = vip.findViewById(R.id.rv_my_vip);
        // Measuring and laying out at 1080 by 1920 makes the RecyclerView create the row views
        // that getChildAt reads.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View item = list.getChildAt(i);
        return text(item, R.id.tv_packet_name) + "|" + text(item, R.id.tv_packet_time) + "|" + text(item, R.id.tv_buy);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void myServicesListTheUsersTypesAndOpenThePurchasePageForOne() throws Exception {
        WebActivityTest.register(); // the registration award: a day of basic speed-up
        MyVipActivity vip = openFromUserTab();
        // The registration award puts basic speed-up first, with one day left and a renew button;
        // the other two types are not bought.
        assertTrue(row(vip, 0), row(vip, 0).matches("基础加速\\|有效期至.* 剩余1天\\|续费"));
        assertEquals("4G专属加速|尚未购买此会员套餐|购买", row(vip, 1));
        assertEquals("Wi-Fi专属加速|尚未购买此会员套餐|购买", row(vip, 2));
        // The transfer entry stays hidden for an account that already has a phone.
        assertFalse(vip.findViewById(R.id.tv_vip_transfer).isShown());

        RecyclerView list = vip.findViewById(R.id.rv_my_vip);
        // Row 2 is the Wi-Fi type, so its buy link carries speedId=2 after the user's token.
        list.getChildAt(2).findViewById(R.id.tv_buy).performClick();
        Intent buy = shadowOf(vip).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), buy.getComponent().getClassName());
        assertTrue(buy.getStringExtra("key_url").startsWith(ApiUrls.indexUrl + "?token=" + AppPrefs.getUserInfo().getToken()));
        assertTrue(buy.getStringExtra("key_url").endsWith("&speedId=2"));

        vip.findViewById(R.id.ll_vip_note).performClick();
        // The note row opens the VIP page URL unchanged.
        assertEquals(ApiUrls.vipUrl, shadowOf(vip).getNextStartedActivity().getStringExtra("key_url"));
    }

    @Test
    public void guestMovesAPaidServiceToANewAccount() throws Exception {
        WebActivityTest.guestOrder(WebActivityTest.openBuyPageFromUserTab(), WebActivityTest.B7, 6);
        // markPaid reports true when the order was found and marked paid.
        assertTrue(server.markPaid(server.lastOrderId())); // the billing service's notice
        // The guest's list now shows the seven days just bought.
        MyVipActivity vip = openFromUserTab();
        assertTrue(row(vip, 0), row(vip, 0).contains("剩余7天"));

        tap(vip.findViewById(R.id.tv_vip_transfer));
        WebActivityTest.choose(1); // 注册新账号
        // The registration screen is started for a result with request code 2001.
        IntentForResult request = shadowOf(vip).getNextStartedActivityForResult();
        assertEquals(2001, request.requestCode);
        String phone = "15505001" + String.format("%03d", ++phones);
        // Registers the new phone on that screen, which ends by finishing itself with a result.
        ForgetPwdActivity reg = WebActivityTest.register(request.intent, phone);
        assertTrue(reg.isFinishing());
        // Feeds the registration's result back to the services screen, which then binds the
        // guest's services to the phone.
        shadowOf(vip).receiveResult(request.intent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        settle(); // /uuidBindPhone, then /getUser

        assertEquals("转移成功", ((TextView) dialog().findViewById(R.id.dlg_title)).getText().toString());
        assertTrue(row(vip, 0), row(vip, 0).contains("剩余8天")); // 7 bought + 1 registration award
        assertFalse(vip.findViewById(R.id.tv_vip_transfer).isShown());
        assertEquals(phone, AppPrefs.getUserInfo().getPhone());
    }

    @Test
    public void listKeepsActiveAndConfiguredServicesAndAddsTheMissingTypes() {
        // Expiry times in the stored user are in seconds, so the current time is divided down from
        // ms.
        long now = System.currentTimeMillis() / 1000;
        // A stored user with no phone and three services: type 4 expired a minute ago, type 2
        // active for a day, and base type 3 expired a day ago.
        AppPrefs.saveUserInfo(new Gson().fromJson("{\"phone\":\"\",\"vipServiceList\":["
                + "{\"speedId\":4,\"sort\":0,\"expTime\":" + (now - 60) + "},"
                + "{\"speedId\":2,\"sort\":3,\"expTime\":" + (now + 86400) + "},"
                + "{\"speedId\":3,\"baseType\":1,\"sort\":1,\"expTime\":" + (now - 86400) + "}]}", LoginResp.class));
        // Types 1, 2 and 3 are configured; only type 1 has a name, so the name check below can
        // only come from this list.
        GzApplication.saveSpeedTypeList(Arrays.asList(new Gson().fromJson(
                "[{\"speedId\":1,\"typeName\":\"4G专属加速\"},{\"speedId\":2},{\"speedId\":3}]", SpeedTypeInfo[].class)));
        // built from the stored user before the server's answer is let in
        ActivityController<MyVipActivity> controller = Robolectric.buildActivity(MyVipActivity.class).create();
        MyVipActivity vip = controller.get();
        List<VipServiceInfo> rows = ((MyVipServiceAdapter2) ((RecyclerView) vip.findViewById(R.id.rv_my_vip)).getAdapter()).getData();
        assertEquals(3, rows.size()); // the expired type 4 is not configured: dropped
        // The base type comes first even though expired, and ahead of type 2 whose sort value is
        // higher.
        assertEquals(3, rows.get(0).getSpeedId()); // base type first, though expired
        assertEquals(2, rows.get(1).getSpeedId());
        assertEquals(1, rows.get(2).getSpeedId());
        // Type 1 was missing from the user's services, so it is added with expTime 0, meaning not
        // purchased, and takes its name from the configured list.
        assertEquals(0, rows.get(2).getExpTime()); // not purchased
        assertEquals("4G专属加速", rows.get(2).getSpeedName());
        assertEquals("基础加速|套餐已过期|续费", row(vip, 0));
        assertEquals(View.VISIBLE, vip.findViewById(R.id.tv_vip_transfer).getVisibility()); // no phone, an active service
        assertEquals(View.GONE, vip.findViewById(R.id.ll_vip_note).getVisibility());
        // Built with Robolectric directly instead of through AppHarness, so the controller is
        // destroyed here.
        controller.destroy();
    }
}
