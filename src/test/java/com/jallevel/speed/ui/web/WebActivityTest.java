/*
 * Drives the purchase page, the payment page and the invite page end to end under Robolectric
 * against the test server. Most tests open a WebActivity, directly or through MainActivity's user
 * tab, and reach the page's JavaScript bridge object through the shadow WebView. They call bridge
 * methods as the page script would, let queued work settle, then check the dialogs, toasts,
 * started intents and loaded URLs that follow. The helpers chain: openBuyPageFromUserTab or
 * openBuyPage builds the page, guestOrder walks the buy dialog and payment picker to the payment
 * page's intent, and payPageFinishes hands that page's result back. The static main field carries
 * the user tab between helpers and later assertions.
 */
package com.jallevel.speed.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.jallevel.speed.AppHarness.open;
import static com.jallevel.speed.AppHarness.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jallevel.speed.AppHarness;
import com.jallevel.speed.GzApplication;
import com.jallevel.speed.LegacyMediaStore;
import com.jallevel.speed.R;
import com.jallevel.speed.data.pay.model.OrderGoodsInfo;
import com.jallevel.speed.data.user.LoginResp;
import com.jallevel.speed.data.user.model.SpeedTypeInfo;
import com.jallevel.speed.network.ApiUrls;
import com.jallevel.speed.network.JsonParams;
import com.jallevel.speed.ui.MainActivity;
import com.jallevel.speed.ui.login.ForgetPwdActivity;
import com.jallevel.speed.utils.AppConfig;
import com.jallevel.speed.utils.AppPrefs;
import com.jallevel.speed.utils.StringUtils;
import com.jallevel.speed.view.MyWebView;
import com.jallevel.speed.view.dialog.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import server.StandInServer;

/** The purchase page and its bridge, payment results, and the invite page. Phones 15505000xxx. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * Goods JSON for three packets: B7 is speedId 3 at price 6, G30 is speedId 1 at price 30, and
     * F30 is speedId 3 at price 0 with type 1. Tests pass the amount to buy separately, so pairing
     * B7 with 5 instead of 6 is how a stale price is provoked.
     */
    public static final String B7 = goods("B7", 3, 6, 0), G30 = goods("G30", 1, 30, 0), F30 = goods("F30", 3, 0, 1);
    /**
     * Incremented before use, so the first register() call in a run gets suffix 001.
     */
    private static int phones;
    private StandInServer server;
    /**
     * Set by openBuyPageFromUserTab and the invite test; later checks of the user tab's views read
     * it, so a test that uses it must open through one of those first.
     */
    private static MainActivity main;

    /** One packet as the page's buy(i) builds it. */
    static String goods(String id, int speedId, int amount, int free) {
        // Built by concatenation with no escaping, so id must hold no quotes; price and goodsAmt
        // both take amount. goods("B7", 3, 6, 0) gives goodsId and packetName B7, price 6,
        // goodsAmt 6, speedId 3, minutes 60, type 0.
        return "{\"goodsId\":\"" + id + "\",\"packetName\":\"" + id + "\",\"price\":" + amount + ",\"goodsAmt\":" + amount
                + ",\"speedId\":" + speedId + ",\"minutes\":60,\"type\":" + free + "}";
    }

    @Before
    public void startServer() {
        // Taken before each test; tests later read order ids, auth codes and request counts from
        // it.
        server = AppHarness.server();
    }

    /** Opened activities stay subscribed to the (static) event bus until destroyed. */

    @After
    public void destroyActivities() {
        // Runs after every test, passing or failing, as JUnit guarantees for @After.
        AppHarness.closeAll();
    }

    /** A tap after ClickUtils' 500 ms. */
    public static void tap(View view) throws InterruptedException {
        // Sleeps 510 ms, 10 ms past the debounce window, so the click counts even right after an
        // earlier tap; each tap costs over half a second of real time.
        Thread.sleep(510);
        view.performClick();
        // Lets the work the click queued run before the caller checks its result.
        settle();
    }

    /**
     * Depth-first search of the view tree; it returns the first WebView found, or null if there is
     * none.
     */
    static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        // The instanceof test in the loop condition keeps non-group views from being cast; a leaf
        // that is not a WebView simply ends the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The object the page reaches as window.JavaScriptObject (Robolectric runs no page script). */
    public static WebActivity.JsBridge bridge(Activity web) {
        // Fetches the interface the activity registered on its WebView under the name
        // JavaScriptObject; the cast fails if another type was registered under that name.
        return (WebActivity.JsBridge) shadowOf(webView(web.getWindow().getDecorView())).getJavascriptInterface("JavaScriptObject");
    }

    public static Dialog dialog() {
        // The most recently shown dialog, so the helpers below act on whatever dialog the last
        // step opened.
        return ShadowDialog.getLatestDialog();
    }

    public static String dialogText(int id) {
        // Throws if the latest dialog has no view with this id or that view is not a TextView, so
        // a check against the wrong dialog fails at once.
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    /** Picks entry i of the shown ThreeLayerDialog or PayDialog. */
    public static void choose(int i) {
        ((ViewGroup) dialog().findViewById(R.id.dlg_list)).getChildAt(i).performClick();
        // Settles so the dialog or request the chosen entry triggers is in place for the next
        // assertion.
        settle();
    }

    /** Registers phone on the register screen the intent opens; it stays logged in. */
    public static ForgetPwdActivity register(Intent intent, String phone) throws InterruptedException {
        // is_register opens ForgetPwdActivity as the register screen; any extras already on the
        // caller's intent are kept.
        ForgetPwdActivity reg = open(ForgetPwdActivity.class, intent.putExtra("is_register", true));
        ((TextView) reg.findViewById(R.id.et_forget_input_phone)).setText(phone);
        // Asking for the code makes the server issue one, which lastCode then reads back for the
        // input.
        tap(reg.findViewById(R.id.tv_get_auth_code));
        ((TextView) reg.findViewById(R.id.et_input_auth_code)).setText(AppHarness.server().lastCode(phone));
        ((TextView) reg.findViewById(R.id.et_forget_input_pwd)).setText("abc12345");
        // Submitting registers and logs in, which leaves the user in AppPrefs for the pages opened
        // afterwards.
        tap(reg.findViewById(R.id.tv_register_and_login));
        return reg;
    }

    public static void register() throws InterruptedException {
        // The pre-increment and %03d give 15505000001, then 15505000002 and so on, so each call
        // registers a new number.
        register(new Intent(), "15505000" + String.format("%03d", ++phones));
    }

    public static WebActivity openBuyPageFromUserTab() throws InterruptedException {
        // TAB_INDEX 1 opens the user tab; main is kept so later asserts can read its views.
        main = open(MainActivity.class, new Intent().putExtra("TAB_INDEX", 1));
        tap(main.findViewById(R.id.tv_buy_vip));
        // The buy button only starts an intent, so opening that intent creates the purchase page
        // exactly as the tab requested it.
        return open(WebActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** The purchase page as the user tab opens it, for the stored user. */
    private WebActivity openBuyPage() {
        // A stored user is required, since its phone and token are read straight away; call it
        // after register or saveUserInfo.
        LoginResp user = AppPrefs.getUserInfo();
        return open(WebActivity.class, new Intent().putExtra("PAGE_TYPE", "购买套餐").putExtra("key_url",
                ApiUrls.buildCommonUrl(user.getPhone(), user.getToken())));
    }

    /** A guest buys goods as a guest and picks the first payment type: the payment page's intent. */
    public static Intent guestOrder(WebActivity web, String goods, int amount) {
        // Each call consumes one queued entry, so the loop drains earlier starts and the read at
        // the end sees only this order's payment page.
        while (shadowOf(web).getNextStartedActivityForResult() != null) {
            // the queue holds every start of the run; the payment page is the one after the order
        }
        // Calls buy with the goods JSON and the amount the page claims, as the page script would.
        bridge(web).buy(goods, amount);
        settle();
        // For a guest, buy first shows the purchase dialog.
        assertEquals("购买会员套餐", dialogText(R.id.dlg_title));
        choose(1); // 游客身份购买: /queryZflb, then PayDialog
        assertEquals("选择支付方式", dialogText(R.id.dlg_title));
        // Entry 0 is the first payment type; choosing it starts the payment page for a result.
        choose(0);
        IntentForResult pay = shadowOf(web).getNextStartedActivityForResult();
        // Null when the server refused the order and no payment page was started;
        // serverRefusalsShowTheirDialogs relies on this.
        return pay == null ? null : pay.intent;
    }

    /** The payment page calls finishPay(result, orderId); its result reaches the purchase page. */
    private void payPageFinishes(WebActivity web, Intent pay, int result, String orderId) {
        // Opens the payment page from its own intent so its bridge can be driven.
        WebActivity payPage = open(WebActivity.class, pay);
        bridge(payPage).finishPay(result, orderId);
        settle();
        // finishPay must close the payment page.
        assertTrue(payPage.isFinishing());
        // Robolectric does not pass results between activities, so the payment page's result code
        // and intent are handed to the purchase page by hand.
        shadowOf(web).receiveResult(pay, shadowOf(payPage).getResultCode(), shadowOf(payPage).getResultIntent());
        settle();
    }

    @Test
    public void guestOrdersOnThePageAndAnUnpaidOrderOffersRetry() throws Exception {
        WebActivity web = openBuyPageFromUserTab();
        Intent pay = guestOrder(web, B7, 6);
        // Read right after the order so it names the order guestOrder created.
        String order = server.lastOrderId();
        assertTrue(pay.getStringExtra("key_url").startsWith(server.baseUrl() + "/pay?orderId=" + order));

        payPageFinishes(web, pay, -1, order); // 我已完成支付, but nothing was paid: /queryOrderStatus answers 0
        assertEquals("支付失败", ((TextView) dialog().findViewById(R.id.alertTitle)).getText().toString());
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The positive button reopens the payment picker for the same order, and the purchase page
        // stays open.
        assertEquals("选择支付方式", dialogText(R.id.dlg_title));
        assertFalse(web.isFinishing());
    }

    @Test
    public void paidOrderReturnsToTheUserTabWithTheNewExpiry() throws Exception {
        WebActivity web = openBuyPageFromUserTab();
        Intent pay = guestOrder(web, B7, 6);
        // Marking the order paid first makes the status query after finishPay answer paid.
        assertTrue(server.markPaid(server.lastOrderId()));
        payPageFinishes(web, pay, -1, server.lastOrderId());

        // A paid result closes the purchase page and starts MainActivity on tab 1.
        assertTrue(web.isFinishing());
        assertEquals(1, shadowOf(web).getNextStartedActivity().getIntExtra("TAB_INDEX", 0));
        // Seven days from now (7 × 86400000 ms), formatted yyyy-MM-dd, matches the 剩余7天 the speed
        // tab shows.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 7 * 86400000L));
        String message = ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
        // replaceFirst turns the first dash into 年 and replace turns the remaining one into 月, so
        // yyyy-MM-dd becomes yyyy年MM月dd, followed by 日.
        assertTrue(message, message.startsWith("会员有效期已变更为：" + day.replaceFirst("-", "年").replace("-", "月") + "日"));
        assertEquals("到期时间：" + day, ((TextView) main.findViewById(R.id.tv_login_action)).getText().toString());
        // The speed tab is found by its fragment tag so the same expiry can be checked there.
        View speedTab = main.getSupportFragmentManager().findFragmentByTag("SpeedFragment").getView();
        assertEquals("会员有效期至" + day + "(剩余7天)", ((TextView) speedTab.findViewById(R.id.tv_residue_time)).getText().toString());
    }

    /** The free packets the purchase page lists (its script's P), as its buy(i) hands them to the bridge. */
    private static List<String> freeGoodsListed(WebActivity web) throws Exception {
        // Fetches the page's HTML from key_url itself, so the list reflects what the server serves
        // now rather than what the WebView holds.
        String html = new String(new URL(web.getIntent().getStringExtra("key_url")).openStream().readAllBytes(), StandardCharsets.UTF_8);
        List<String> free = new ArrayList<>();
        // The regex keeps only the array literal assigned to P, the part just before ;var NET; if
        // that marker is missing the whole HTML is left and parsing fails.
        for (JsonElement e : JsonParser.parseString(html.replaceFirst("(?s).*var P=(\\[.*?\\]);var NET.*", "$1")).getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject(), g = new JsonObject();
            // Pairs of output key and source key: the page's payAmt becomes goodsAmt and isFree
            // becomes type, giving each entry the shape goods() builds.
            String[] keys = {"goodsId", "goodsId", "packetName", "packetName", "price", "price", "goodsAmt", "payAmt",
                    "speedId", "speedId", "minutes", "minutes", "type", "isFree"};
            for (int i = 0; i < keys.length; i += 2) g.add(keys[i], p.get(keys[i + 1]));
            // Only entries with isFree 1 are kept, each as a JSON string ready for buy.
            if (p.get("isFree").getAsInt() == 1) free.add(g.toString());
        }
        return free;
    }

    @Test
    public void guestGateAsksToLogInWithoutBasicTypeAndTakesFreeGoodsAtOnce() throws Exception {
        WebActivity web = openBuyPageFromUserTab(); // the speed tab has claimed the device's free time (F30)
        // Saving only speedId 1 and 2 leaves out type 3, which B7 has, so the guest is told the
        // packet can't be bought.
        SpeedTypeInfo[] exclusive = new Gson().fromJson("[{\"speedId\":1},{\"speedId\":2}]", SpeedTypeInfo[].class);
        GzApplication.saveSpeedTypeList(Arrays.asList(exclusive));
        bridge(web).buy(B7, 6);
        settle();
        assertEquals("不可购买", dialogText(R.id.dlg_title));
        choose(1);
        // Entry 1 of that dialog starts registration with both is_register and is_back_main.
        Intent register = shadowOf(web).getNextStartedActivity();
        assertTrue(register.getBooleanExtra("is_register", false) && register.getBooleanExtra("is_back_main", false));
        // The choice started exactly one activity.
        assertNull(shadowOf(web).getNextStartedActivity());

        // With type 3 saved, the free packet can be bought.
        GzApplication.saveSpeedTypeList(Arrays.asList(new Gson().fromJson("[{\"speedId\":3}]", SpeedTypeInfo[].class)));
        List<String> free = freeGoodsListed(web);
        assertEquals(1, free.size()); // the one-day basic trial
        bridge(web).buy(free.get(0), 0);
        settle();
        choose(1); // 游客身份购买: a free order goes straight to /submit/order
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(web).getNextStartedActivity());
        String expiry = ((TextView) main.findViewById(R.id.tv_login_action)).getText().toString(); // a day left: MM-dd HH:mm
        // Only the prefix up to tomorrow's MM-dd is compared, since the time part depends on when
        // the order ran.
        assertTrue(expiry, expiry.startsWith("到期时间：" + new SimpleDateFormat("MM-dd ").format(new Date(System.currentTimeMillis() + 86400000L))));
        // Once claimed, the free packet drops out of the page's list.
        assertTrue(freeGoodsListed(web).isEmpty());

        // The same free JSON bought again is refused with the already-claimed message.
        bridge(web).buy(free.get(0), 0);
        settle();
        choose(1);
        assertEquals("免费体验已领取过", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void loggedInGateWantsBasicSpeedOnlyWhenTheUserHasIt() throws Exception {
        register(); // the registration award: one day of basic speed-up, so baseInfo is set
        WebActivity web = openBuyPage();
        WebView page = webView(web.getWindow().getDecorView());
        // Gives the page history, so the back press below takes the page's own path instead of
        // simply closing the activity.
        shadowOf(page).setCanGoBack(true);
        web.onBackPressed(); // back on the index page asks, and so does the page when it has finished
        // onPageFinished is called by hand because Robolectric loads no page and never fires it.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        settle(); // mobile network: only speedId 1 is asked
        // The check reaches the page as a javascript: URL, so the last loaded URL shows its
        // argument.
        assertEquals("javascript:zigeJiaoyan({\"Four\":1})", shadowOf(page).getLastLoadedUrl());
        // No loading dialog may still be showing once the check is answered.
        for (Dialog shown : ShadowDialog.getShownDialogs()) assertFalse(shown instanceof LoadingDialog && shown.isShowing());

        bridge(web).buy(G30, 30);
        settle();
        // G30 is speedId 1 while the user holds basic speed, so a reminder comes before payment;
        // entry 0 carries on.
        assertEquals("温馨提示", dialogText(R.id.dlg_title));
        choose(0); // 继续付款
        assertPayDialogShown();

        // B7 is speedId 3, so it goes to payment with no reminder.
        bridge(web).buy(B7, 6);
        settle();
        assertPayDialogShown();

        LoginResp user = AppPrefs.getUserInfo();
        // With baseInfo cleared, G30 also goes straight to the payment picker.
        user.setBaseInfo(null);
        AppPrefs.saveUserInfo(user);
        bridge(web).buy(G30, 30);
        settle();
        assertPayDialogShown();
    }

    private static void assertPayDialogShown() {
        assertTrue(dialog().isShowing());
        assertEquals("选择支付方式", dialogText(R.id.dlg_title));
        // Dismissed so the next check cannot pass on this dialog still showing.
        dialog().dismiss();
    }

    @Test
    public void serverRefusalsShowTheirDialogs() throws Exception {
        WebActivity web = openBuyPageFromUserTab();
        bridge(web).buy(F30, 0); // the speed tab has taken this device's free packet: 215
        settle();
        choose(1);
        assertEquals("免费体验已领取过", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());

        assertNull(guestOrder(web, G30, 30)); // exclusive goods for a guest: 240, 查看 opens the purchase notice
        assertEquals("专属加速需使用手机号登录后购买，详情请查看购买须知", dialogText(R.id.dlg_content));
        // dlg_confirm is the dialog's confirm button; here it opens the purchase notice.
        dialog().findViewById(R.id.dlg_confirm).performClick();
        WebView page = webView(web.getWindow().getDecorView());
        // The notice loads in the same WebView, so its last URL shows it.
        assertEquals(ApiUrls.infoUrl, shadowOf(page).getLastLoadedUrl());

        assertNull(guestOrder(web, B7, 5)); // a stale price: 241, 重试 reloads the page
        assertEquals("套餐价格已更新，请刷新页面后重试", dialogText(R.id.dlg_content));
        dialog().findViewById(R.id.dlg_confirm).performClick();
        // Retry loads the page's original key_url again.
        assertEquals(web.getIntent().getStringExtra("key_url"), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void paymentResultsWithoutAQueryOrWithAnUnknownOrder() throws Exception {
        WebActivity web = openBuyPageFromUserTab();
        Intent pay = guestOrder(web, B7, 6);
        payPageFinishes(web, pay, 0, server.lastOrderId()); // 取消支付: no query, the failure dialog
        assertEquals("支付失败", ((TextView) dialog().findViewById(R.id.alertTitle)).getText().toString());

        shadowOf(web).receiveResult(pay, Activity.RESULT_CANCELED, null); // closed without finishPay: ""
        settle();
        assertEquals("暂时无法获取支付结果", ShadowToast.getTextOfLatestToast());

        // With the order now paid, a fresh page for the same payment intent is opened on its own.
        assertTrue(server.markPaid(server.lastOrderId()));
        WebActivity paid = open(WebActivity.class, pay);
        bridge(paid).finishPay(1, server.lastOrderId()); // 完成 on the paid order's page
        settle();
        // Result 1 on the paid order returns to tab 1 even with no purchase page taking the
        // result.
        assertEquals(1, shadowOf(paid).getNextStartedActivity().getIntExtra("TAB_INDEX", 0));
        // getLatestAlertDialog picks the alert itself, whatever other dialog was shown after it.
        assertEquals("支付完成", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void bridgeCountNoticeNotBuyAndSubmitData() {
        // An empty LoginResp counts as a stored user with no phone or token set.
        AppPrefs.saveUserInfo(new LoginResp());
        WebActivity web = openBuyPage();
        // count is only called; no effect of it is checked.
        bridge(web).count("buy_B7");
        bridge(web).notice();
        settle();
        String reloaded = shadowOf(webView(web.getWindow().getDecorView())).getLastLoadedUrl();
        // notice reloads the page, and the reloaded URL carries networkStatus=1.
        assertTrue(reloaded, reloaded.contains("&networkStatus=1&"));
        bridge(web).notBuy();
        settle();
        assertEquals("不可购买", dialogText(R.id.dlg_title));
        // An ordinary code shows its message as a toast.
        bridge(web).submitData(3, "活动已结束");
        settle();
        assertEquals("活动已结束", ShadowToast.getTextOfLatestToast());
        // 10001 logs the user out; the check runs without settle, so the stored user is cleared
        // during the call itself.
        bridge(web).submitData(10001, "您的账号已在其他设备登录");
        assertNull(AppPrefs.getUserInfo());
    }

    @Test
    public void pageRefusesPlainScriptsAndAnUntrustedCertificate() {
        // indexUrl opened directly, with no login step.
        WebActivity web = open(WebActivity.class, new Intent().putExtra("PAGE_TYPE", "购买套餐").putExtra("key_url", ApiUrls.indexUrl));
        WebView page = webView(web.getWindow().getDecorView());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
        List<String> calls = new ArrayList<>();
        // A null SslError is passed; the client answers with an alert whose positive button must
        // cancel the load rather than proceed.
        shadowOf(page).getWebViewClient().onReceivedSslError(page, new SslErrorHandler() {
            @Override
            public void proceed() {
                calls.add("proceed");
            }

            @Override
            public void cancel() {
                calls.add("cancel");
            }
        }, null);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Exactly one handler call was made, and it was cancel.
        assertEquals(Collections.singletonList("cancel"), calls);

        // isJson returns false on null rather than throwing.
        assertFalse(StringUtils.isJson(null));
        MyWebView view = new MyWebView(web, null); // a second press within 600 ms is swallowed
        // Two ACTION_DOWN events, both at event time 0, so the second falls inside the window.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
    }

    @Test
    public void payOrderRequestCarriesTheOrderKeys() {
        OrderGoodsInfo goods = new Gson().fromJson(B7, OrderGoodsInfo.class);
        // An empty phone builds a guest order: no phone, token or returnUrl key, with ZFType set
        // to the payment type.
        JsonObject guest = new Gson().fromJson(JsonParams.payOrderRequest("", "1", Collections.singletonList(goods), 6f), JsonObject.class);
        assertFalse(guest.has("phone") || guest.has("token") || guest.has("returnUrl"));
        assertEquals("1", guest.get("ZFType").getAsString());
        // 6f is written as the integer 6, with no fraction.
        assertEquals("6", guest.get("orderAmt").toString());
        // The guest order carries the device's UUID stored in AppPrefs.
        assertEquals(AppPrefs.readString("UUID", ""), guest.get("uuid").getAsString());
        assertEquals("B7", guest.getAsJsonArray("goods").get(0).getAsJsonObject().get("goodsId").getAsString());

        LoginResp user = new Gson().fromJson("{\"phone\":\"15505000999\",\"token\":\"t1\"}", LoginResp.class);
        AppPrefs.saveUserInfo(user);
        // With a phone, token is taken from the stored user and returnUrl is the index page; 0f is
        // written as 0.
        JsonObject member = new Gson().fromJson(JsonParams.payOrderRequest(user.getPhone(), "", Collections.singletonList(goods), 0f), JsonObject.class);
        assertEquals("15505000999", member.get("phone").getAsString());
        assertEquals("t1", member.get("token").getAsString());
        assertEquals(ApiUrls.indexHtmlUrl, member.get("returnUrl").getAsString());
        assertEquals("0", member.get("orderAmt").toString());
        assertEquals("2", member.get("networkType").getAsString()); // mobile, in putDeviceIds' mapping
    }

    @Test
    public void invitePageSavesTheQrPosterAndOpensTheRewards() throws Exception {
        register();
        main = open(MainActivity.class, new Intent().putExtra("TAB_INDEX", 1));
        // The share button starts the invite page, whose PAGE_TYPE is 分享有奖.
        tap(main.findViewById(R.id.tv_share_prize));
        Intent invite = shadowOf(main).getNextStartedActivity();
        assertEquals("分享有奖", invite.getStringExtra("PAGE_TYPE"));
        WebActivity web = open(WebActivity.class, invite);

        // Registers a media provider so the poster can be saved to the gallery under Robolectric.
        Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
        // Posters are named by millisecond timestamp, so start lets the filter below keep only the
        // ones saved by this call.
        long start = System.currentTimeMillis();
        bridge(web).saveQRCode(server.baseUrl() + "/code?inviterCode=" + AppPrefs.getUserInfo().getInviterCode());
        settle();
        assertEquals("二维码保存成功", ShadowToast.getTextOfLatestToast());
        // Every DCIM file name is parsed as a timestamp; a name that is not digits plus .jpg would
        // throw.
        File[] posters = new File(AppConfig.DCIM_DIR).listFiles((dir, name) -> Long.parseLong(name.replace(".jpg", "")) >= start);
        assertEquals(1, posters.length);
        // More than 1000 bytes rules out an empty or cut-short image.
        assertTrue(posters[0].length() > 1000);

        ViewGroup titleBar = web.findViewById(R.id.titlebar_toolbar_activity);
        View reward = null;
        for (int i = 0; i < titleBar.getChildCount(); i++) {
            View child = titleBar.getChildAt(i);
            // The rewards link is a TextView in the toolbar, found by its text; if it is missing,
            // reward stays null and the click throws.
            if (child instanceof TextView && "奖励明细".contentEquals(((TextView) child).getText())) reward = child;
        }
        reward.performClick();
        Intent rewards = shadowOf(web).getNextStartedActivity();
        // The rewards page is opened with the user's token in its URL.
        assertTrue(rewards.getStringExtra("key_url").startsWith(ApiUrls.rewardUrl + "?token=" + AppPrefs.getUserInfo().getToken()));
    }
}
