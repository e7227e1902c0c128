/*
 * Drives the account flows (login, registration, password reset and change, renaming, settings and
 * the about page) through the app's real activities: it types into their fields, taps their
 * buttons, then checks toasts, labels, the stored user in AppPrefs and the next start request.
 * Accounts that the test needs ready-made are created by otherDevice, which posts plain JSON
 * straight to the server and decodes the encrypted reply. otherDevice also logs in from outside to
 * take a session over. Every tap waits until 520 ms after the previous one and is followed by
 * settle, so replies arrive and finished screens are destroyed before anything is asserted.
 * started consumes the newest start request and drops older ones, so next must follow the tap that
 * started the wanted screen.
 */
package com.jallevel.speed.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.secure.codec.DataCipher;
import android.secure.codec.TextCodec;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallevel.speed.AppHarness;
import com.jallevel.speed.GzApplication;
import com.jallevel.speed.R;
import com.jallevel.speed.data.user.LoginResp;
import com.jallevel.speed.ui.login.ForgetPwdActivity;
import com.jallevel.speed.ui.login.LoginActivity;
import com.jallevel.speed.ui.setting.AboutActivity;
import com.jallevel.speed.ui.setting.ResetNameActivity;
import com.jallevel.speed.ui.setting.ResetPwdActivity;
import com.jallevel.speed.ui.setting.SettingActivity;
import com.jallevel.speed.ui.web.WebActivity;
import com.jallevel.speed.utils.AppPrefs;
import com.jallevel.speed.view.dialog.AwardDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The account jobs, run through the app's own screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Numbers the phones made by phone(); static, so it keeps rising across test methods, each of
     * which runs on a new instance of this class.
     */
    private static int accounts;
    /**
     * Wall-clock time in ms of the latest tap, read by tap to space taps out; static for the same
     * reason as accounts.
     */
    private static long lastTap;
    private StandInServer server;
    /**
     * Set only by openMain; tests that read labels on the main screen must call openMain first.
     */
    private MainActivity main;

    @Before
    public void startServer() {
        // The server whose lastCode and baseUrl the tests read; otherDevice posts to the same
        // server.
        server = AppHarness.server();
        lastTap = System.currentTimeMillis(); // ClickUtils' last tap may come from another test
    }

    /** Closes what is still open, so no screen of this test stays on the bus for the next one. */
    @After
    public void closeScreens() {
        AppHarness.closeAll();
    }

    // ---- jobs ----

    @Test
    public void loginFromTheUserTabShowsTheServersErrorThenRedrawsBothTabs() throws Exception {
        // The account exists on the server before the app opens, and the app holds no session for
        // it yet.
        String phone = account("abc12345");
        openMain();
        tap(main, R.id.tv_login_status);
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.et_input_phone, phone);
        // A wrong password: the server's refusal is toasted as its message followed by its error
        // code, and no session is stored.
        type(login, R.id.et_input_pwd, "abc12399");
        tap(login, R.id.tv_login);
        assertEquals("手机号或密码错误(错误码:1)", ShadowToast.getTextOfLatestToast());
        assertFalse(GzApplication.isLoggedIn());

        // Same login screen and phone field, so only the password is retyped.
        type(login, R.id.et_input_pwd, "abc12345");
        tap(login, R.id.tv_login);
        assertTrue(login.isDestroyed());
        assertEquals(phone, AppPrefs.getUserInfo().getPhone());
        assertEquals(phone, AppPrefs.getLastPhone());
        // The default nickname is built from the last four digits of the 11-digit phone, e.g.
        // 13904010001 gives substring(7) = "0001".
        assertEquals("用户" + phone.substring(7), text(main, R.id.tv_login_status));
        assertTrue(text(main, R.id.tv_login_action).startsWith("到期时间："));
        // The speed tab is redrawn by the login too, and shows the membership expiry instead of
        // the free-time line.
        tap(main, R.id.tv_tab_speed);
        assertTrue(text(main, R.id.tv_residue_time).startsWith("会员有效期至"));
    }

    @Test
    public void registerSendsTheCodeThenLogsInAndReturnsToMain() {
        openMain();
        // Opened directly instead of from main, so the only start request queued is the one from
        // the tv_to_register tap.
        LoginActivity login = open(LoginActivity.class, null);
        tap(login, R.id.tv_to_register);
        ForgetPwdActivity register = next(ForgetPwdActivity.class);
        // The same activity serves registration and reset; in register mode the title and the
        // submit button both read the register text.
        assertEquals("注册", register.getTitleBar().getTitle().toString());
        assertEquals("注册", text(register, R.id.tv_register_and_login));
        String phone = phone();
        type(register, R.id.et_forget_input_phone, phone);
        tap(register, R.id.tv_get_auth_code);
        assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());
        // Types a code that surely differs from the one sent: if the server sent 000000 it types
        // 000001, otherwise 000000.
        type(register, R.id.et_input_auth_code, "000000".equals(server.lastCode(phone)) ? "000001" : "000000");
        type(register, R.id.et_forget_input_pwd, "abc12345");
        tap(register, R.id.tv_register_and_login);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A refused code keeps the screen open for another try with the same phone and password.
        assertFalse(register.isFinishing());

        type(register, R.id.et_input_auth_code, server.lastCode(phone));
        tap(register, R.id.tv_register_and_login);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // Registration ends by starting MainActivity and destroying the register screen; the main
        // screen's user tab already shows the new user.
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(register.isDestroyed());
        assertEquals(phone, AppPrefs.getUserInfo().getPhone());
        assertEquals("用户" + phone.substring(7), text(main, R.id.tv_login_status));
        // RegisterEvent: a second later the user tab fetches the award the server gave
        AppHarness.advance(1000);
        // The award shows up as the latest dialog Robolectric saw, and it is still showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AwardDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void resetPasswordLogsInWithTheNewPassword() throws Exception {
        String phone = account("abc12345");
        openMain();
        LoginActivity login = open(LoginActivity.class, null);
        // tv_find_pwd opens ForgetPwdActivity in reset mode, with its own title and submit label.
        tap(login, R.id.tv_find_pwd);
        ForgetPwdActivity reset = next(ForgetPwdActivity.class);
        assertEquals("找回密码", reset.getTitleBar().getTitle().toString());
        assertEquals("重置密码并登录", text(reset, R.id.tv_register_and_login));
        type(reset, R.id.et_forget_input_phone, phone);
        tap(reset, R.id.tv_get_auth_code);
        // lastCode reads the code the server sent to this phone by the tap just before.
        type(reset, R.id.et_input_auth_code, server.lastCode(phone));
        type(reset, R.id.et_forget_input_pwd, "xyz98765");
        tap(reset, R.id.tv_register_and_login);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(reset.isDestroyed());
        assertTrue(GzApplication.isLoggedIn());
        // the user tab's /getUser is answered with the stored token: the session is the new one
        assertEquals("用户" + phone.substring(7), text(main, R.id.tv_login_status));
        // Both logins are made from outside the app: the old password now gets result 1 and the
        // new one result 0.
        assertEquals(1, otherDevice("/login", "phone", phone, "password", "abc12345").getInt("result"));
        assertEquals(0, otherDevice("/login", "phone", phone, "password", "xyz98765").getInt("result"));
    }

    @Test
    public void loginOnAnotherDeviceLogsOutAndReopensLoginWithTheServersMessage() throws Exception {
        openMain();
        // loggedIn registers a fresh account on the server and logs it in through the login
        // screen.
        String phone = loggedIn();
        open(LoginActivity.class, null); // the login screen is open, so the code can reopen it
        SettingActivity setting = open(SettingActivity.class, null);
        // A second login with the same account from outside, after which this device's stored
        // token gets the takeover answer.
        otherDevice("/login", "phone", phone, "password", "abc12345");
        // The auto-start toggle's request is what meets the takeover answer; logout and the new
        // login intent follow from it.
        tap(setting, R.id.rly_start_speed);

        assertFalse(GzApplication.isLoggedIn());
        assertEquals("未登录", text(main, R.id.tv_login_status));
        Intent again = started();
        // KEY_IS_OCCUPY on the reopened login screen makes it show the sign-out notice, checked
        // below.
        assertTrue(again.getBooleanExtra("KEY_IS_OCCUPY", false));
        LoginActivity login = open(LoginActivity.class, again);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("下线通知", shadowOf(dialog).getTitle().toString());
        assertEquals("您的账号已在其他设备登录，请重新登录", shadowOf(dialog).getMessage().toString());
        // Confirming the notice leaves the login screen with the account's phone typed in.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(phone, text(login, R.id.et_input_phone));
    }

    @Test
    public void settingsShowTheAccountFlipAutoStartAndLogOutAfterConfirming() throws Exception {
        openMain();
        String phone = loggedIn();
        SettingActivity setting = openSettings();
        // The account line masks digits 4 to 7, e.g. 13904010001 shows as 139****0001.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(setting, R.id.tv_account));
        assertEquals("用户" + phone.substring(7), text(setting, R.id.tv_account_name));
        ImageView autoStart = setting.findViewById(R.id.iv_speed_switch);
        // The first tap turns auto-start on and stores start flag 1 in the saved user; the second
        // tap turns it off again.
        tap(setting, R.id.rly_start_speed);
        assertEquals(R.drawable.on, shadowOf(autoStart.getDrawable()).getCreatedFromResId());
        assertEquals(1, AppPrefs.getUserInfo().getStartFlag());
        tap(setting, R.id.rly_start_speed);
        assertEquals(R.drawable.off, shadowOf(autoStart.getDrawable()).getCreatedFromResId());

        tap(setting, R.id.tv_logout);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出登录", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog button is clicked directly rather than through tap, so settle is called here
        // to let the logout finish.
        settle();
        assertFalse(GzApplication.isLoggedIn());
        // Logging out starts MainActivity, destroys the settings screen and resets the user tab to
        // the guest label.
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(setting.isDestroyed());
        assertEquals("未登录", text(main, R.id.tv_login_status));
    }

    @Test
    public void renameShowsTheNewNicknameInSettingsAndTheUserTab() throws Exception {
        openMain();
        String phone = loggedIn();
        SettingActivity setting = openSettings();
        tap(setting, R.id.tv_account_name);
        ResetNameActivity rename = next(ResetNameActivity.class);
        assertEquals("用户" + phone.substring(7), text(rename, R.id.et_new_name));
        // Leading and trailing spaces are trimmed before sending, as the three checks below show.
        type(rename, R.id.et_new_name, " 极速玩家 ");
        tap(rename, R.id.tv_reset_name);
        assertTrue(rename.isDestroyed());
        assertEquals("极速玩家", text(setting, R.id.tv_account_name));
        assertEquals("极速玩家", text(main, R.id.tv_login_status));
        assertEquals("极速玩家", AppPrefs.getUserInfo().getNickname());
    }

    @Test
    public void changePasswordRefusesAWrongOldPasswordOrTheSameOneThenTakesTheNewOne() throws Exception {
        openMain();
        String phone = loggedIn();
        tap(openSettings(), R.id.rly_change_pwd);
        ResetPwdActivity change = next(ResetPwdActivity.class);
        // A wrong old password of valid length passes the local checks and is refused by the
        // server; that refusal is toasted as the app's own old_pwd_error string.
        type(change, R.id.et_old_pwd, "abc99999");
        type(change, R.id.et_new_pwd, "new12345");
        tap(change, R.id.tv_reset_pwd);
        assertEquals(change.getString(R.string.old_pwd_error), ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
        type(change, R.id.et_old_pwd, "abc12345");
        type(change, R.id.et_new_pwd, "abc12345"); // other codes: the server's text and the code
        tap(change, R.id.tv_reset_pwd);
        assertEquals("新密码不能与原密码相同(错误码:3)", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());

        type(change, R.id.et_new_pwd, "new12345");
        tap(change, R.id.tv_reset_pwd);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isDestroyed());
        // Checked from outside the app: a login with the new password gets result 0.
        assertEquals(0, otherDevice("/login", "phone", phone, "password", "new12345").getInt("result"));
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheAgreementAndPrivacyPages() throws Exception {
        openMain();
        String phone = loggedIn();
        tap(openSettings(), R.id.rly_about_myself);
        AboutActivity about = next(AboutActivity.class);
        assertEquals("V1.0.101", text(about, R.id.tv_about_version));
        String base = server.baseUrl();
        tap(about, R.id.tv_agreement_user);
        // Each agreement link starts WebActivity, and its WebView has loaded the server's base URL
        // plus the page's path.
        assertEquals(base + "/xieyi", shadowOf(webView(next(WebActivity.class))).getLastLoadedUrl());
        tap(about, R.id.tv_agreement_secret);
        assertEquals(base + "/yinsi", shadowOf(webView(next(WebActivity.class))).getLastLoadedUrl());
    }

    // ---- rules the jobs rest on ----

    @Test
    public void loginChecksThePhoneFirstThenThePasswordLength() {
        // Opened with no account and no main screen: these cases are all caught by local checks
        // before any request.
        LoginActivity login = open(LoginActivity.class, null);
        // Each case is phone, password, phone label, password label. The phone is checked first,
        // so a bad phone leaves the password label hidden. A 10-digit number and one starting with
        // 12 both fail the format check; 7 and 21 characters fail the 8-20 password length.
        rejects(login, R.id.tv_login, new int[]{R.id.et_input_phone, R.id.et_input_pwd},
                new int[]{R.id.tv_input_phone_error, R.id.tv_input_password_error},
                new String[]{"", "abc12345", "手机号不能为空", ""},
                new String[]{"1390400123", "abc12345", "手机号格式不正确", ""},
                new String[]{"12904001234", "abc12345", "手机号格式不正确", ""},
                new String[]{"13904001234", "", "", "密码不能为空"},
                new String[]{"13904001234", "abc1234", "", "密码长度为8-20位"},
                new String[]{"13904001234", "abcd1234abcd1234abcd1", "", "密码长度为8-20位"});
        assertNull(ShadowToast.getTextOfLatestToast()); // nothing was sent
    }

    @Test
    public void registerChecksPhoneCodeAndPasswordStrengthBeforeSending() {
        // is_register set to true puts the screen in registration mode without coming from the
        // login screen.
        ForgetPwdActivity register = open(ForgetPwdActivity.class, new Intent().putExtra("is_register", true));
        // A 10-digit number starting with 2 is refused locally, so no code is requested.
        type(register, R.id.et_forget_input_phone, "2390400123");
        tap(register, R.id.tv_get_auth_code);
        assertEquals("手机号格式不正确", shown(register, R.id.tv_forget_input_phone_error));
        String phone = phone();
        type(register, R.id.et_forget_input_phone, phone);
        // Each case is code, password, code label, password label. An empty code is reported
        // first; a password of 8 or more characters still needs both a letter and a digit.
        rejects(register, R.id.tv_register_and_login, new int[]{R.id.et_input_auth_code, R.id.et_forget_input_pwd},
                new int[]{R.id.tv_auth_code_error, R.id.tv_forget_input_password_error},
                new String[]{"", "abc12345", "请输入验证码", ""},
                new String[]{"123456", "abc1234", "", "密码长度为8-20位"},
                new String[]{"123456", "abcdefgh", "", "密码需包含字母和数字"},
                new String[]{"123456", "12345678", "", "密码需包含字母和数字"});
        // The valid phone was typed but its code button never tapped, and the refused submits sent
        // nothing, so the server holds no code for it.
        assertNull(server.lastCode(phone));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codeButtonCountsDownSixtySecondsOrReopensAtOnceWhenRefused() throws Exception {
        ForgetPwdActivity reset = open(ForgetPwdActivity.class, null);
        TextView button = reset.findViewById(R.id.tv_get_auth_code);
        type(reset, R.id.et_forget_input_phone, phone()); // not registered: no reset code
        tap(reset, R.id.tv_get_auth_code);
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
        // A refused code request leaves the button enabled with its first label, so the user can
        // retry at once.
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", button.getText().toString());

        type(reset, R.id.et_forget_input_phone, account("abc12345"));
        tap(reset, R.id.tv_get_auth_code);
        // An accepted request disables the button and starts counting down from 60 seconds.
        assertFalse(button.isEnabled());
        assertEquals("获取验证码(60)", button.getText().toString());
        // Driven by the test clock: after 30000 ms the label reads 30.
        AppHarness.advance(30000);
        assertEquals("获取验证码(30)", button.getText().toString());
        // 59000 ms in all: one second is still left, so the button stays disabled.
        AppHarness.advance(29000);
        assertFalse(button.isEnabled());
        // At 60000 ms the countdown ends, the button is enabled again and the label changes to the
        // retry text.
        AppHarness.advance(1000);
        assertTrue(button.isEnabled());
        assertEquals("重新获取", button.getText().toString());
    }

    @Test
    public void changePasswordChecksOldThenNewPasswordBeforeSending() throws Exception {
        String phone = loggedIn();
        ResetPwdActivity change = open(ResetPwdActivity.class, null);
        // Both fields share one label; each case is old password, new password, label text. An
        // empty or 7-character old password is reported as wrong locally, before the new one is
        // checked.
        rejects(change, R.id.tv_reset_pwd, new int[]{R.id.et_old_pwd, R.id.et_new_pwd}, new int[]{R.id.tv_pwd_error_tips},
                new String[]{"", "new12345", "原密码错误"},
                new String[]{"abc1234", "new12345", "原密码错误"},
                new String[]{"abc12345", "", "新密码不能为空"},
                new String[]{"abc12345", "new1234", "新密码需为8-20位字母和数字组合"},
                new String[]{"abc12345", "newpassword", "新密码需为8-20位字母和数字组合"});
        // Nothing reached the server, and the screen is still open.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
    }

    @Test
    public void renameCountsWideCharactersTwice() throws Exception {
        String phone = loggedIn();
        ResetNameActivity rename = open(ResetNameActivity.class, null);
        // Wide characters weigh 2 and others 1 after trimming: " a " trims to "a", weight 1, below
        // the minimum 2; ten wide characters plus "a" weigh 21, above 20.
        String[][] cases = {{" a ", "最少两个字符"}, {"一二三四五六七八九十a", "最多20个字符"}};
        for (String[] c : cases) {
            type(rename, R.id.et_new_name, c[0]);
            tap(rename, R.id.tv_reset_name);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertEquals("昵称长度为2-20个字符", shown(rename, R.id.tv_name_error_tips));
        }
        type(rename, R.id.et_new_name, "一二三四五六七八九十"); // weighs 20
        tap(rename, R.id.tv_reset_name);
        assertTrue(rename.isDestroyed());
        assertEquals("一二三四五六七八九十", AppPrefs.getUserInfo().getNickname());
    }

    @Test
    public void sessionCodesWithoutAMessageReturnToTheUserTabAndAMessageNeedsAnOpenLoginScreen() throws Exception {
        openMain();
        String phone = loggedIn();
        // taken over while no login screen is open: logged out, nothing opens
        otherDevice("/login", "phone", phone, "password", "abc12345");
        // The toggle's request meets the takeover answer; with no login screen open the app only
        // logs out.
        tap(openSettings(), R.id.rly_start_speed);
        assertFalse(GzApplication.isLoggedIn());
        // No screen was started, since no login screen was open to receive the message.
        assertNull(started());
        assertEquals("未登录", text(main, R.id.tv_login_status));

        // a stored session without a token (ERR_LOGIN_PHONE_T): the user tab is brought back
        logIn(phone, "abc12345");
        LoginResp user = AppPrefs.getUserInfo();
        // The saved user keeps its phone but loses its token.
        user.setToken("");
        AppPrefs.saveUserInfo(user);
        // A login screen is open this time, yet the code for a missing token brings back the user
        // tab instead of a login screen.
        open(LoginActivity.class, null);
        tap(openSettings(), R.id.rly_start_speed);
        assertFalse(GzApplication.isLoggedIn());
        Intent back = started();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // TAB_INDEX 1 is the user tab, the same index MainActivityTest opens for its user-tab
        // checks.
        assertEquals(1, back.getIntExtra("TAB_INDEX", -1));
    }

    // ---- helpers ----

    private static String phone() {
        // Pads the counter to four digits after a fixed seven-digit prefix, e.g. the fifth call
        // gives 13904010005; past 9999 the number grows to 12 digits.
        return String.format("1390401%04d", ++accounts);
    }

    /** An account registered on another device (the server's SMS code, then /register/user). */
    private String account(String password) throws Exception {
        String phone = phone();
        // Asks the server for an SMS code, which the next call reads back through lastCode and
        // sends with the registration.
        otherDevice("/getCheck/code", "phone", phone, "type", 2);
        otherDevice("/register/user", "phone", phone, "key", server.lastCode(phone), "password", password, "type", "2");
        return phone;
    }

    /** A plain-JSON request from another device; the answer is decrypted. */
    private JSONObject otherDevice(String path, Object... kv) throws Exception {
        JSONObject body = new JSONObject();
        // kv holds key, value pairs: even indexes must be String keys; an odd count throws when
        // the last key has no value.
        for (int i = 0; i < kv.length; i += 2) body.put((String) kv[i], kv[i + 1]);
        // Every path is placed under /speed on the server's base URL.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/speed" + path).openConnection();
        // Enabling output turns the request into a POST carrying the JSON body.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The request body is plain, but the reply is first decoded by TextCodec and then
        // decrypted by DataCipher before it is parsed.
        return new JSONObject(DataCipher.decrypt(TextCodec.decode(answer)));
    }

    private void openMain() {
        // Opens on the speed tab, then switches to the user tab, whose login label most tests read
        // through main.
        main = open(MainActivity.class, new Intent().putExtra("TAB_INDEX", 0));
        tap(main, R.id.tv_tab_user);
    }

    private SettingActivity openSettings() {
        return open(SettingActivity.class, null);
    }

    /** A new account, logged in on this device. */
    private String loggedIn() throws Exception {
        String phone = account("abc12345");
        logIn(phone, "abc12345");
        return phone;
    }

    private void logIn(String phone, String password) {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.et_input_phone, phone);
        type(login, R.id.et_input_pwd, password);
        tap(login, R.id.tv_login);
        // Fails the test at once if the login did not store a session.
        assertTrue(GzApplication.isLoggedIn());
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        T screen = AppHarness.open(type, intent);
        // Screens finished while this one was opening are destroyed now, so they leave the bus
        // before the next step.
        AppHarness.destroyFinished();
        return screen;
    }

    /** The screen the last one started (asserted to be of this type), opened. */
    private <T extends Activity> T next(Class<T> type) {
        Intent intent = started();
        // Fails with the class names shown if the wrong screen, or none, was started.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** The newest start request (earlier ones are dropped), or null. */
    private static Intent started() {
        // Robolectric hands back the most recent request first; the loop then consumes the rest,
        // so the next call sees only later requests.
        Intent newest = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop
        }
        return newest;
    }

    /** Lets answers arrive, then destroys the screens that finished, as the system would. */
    private void settle() {
        // Lets pending work and server replies run, then destroys any screen that finished because
        // of them.
        AppHarness.settle();
        AppHarness.destroyFinished();
    }

    /**
     * Sets the text directly, with no keyboard events, replacing whatever the field held.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** A tap, a moment after the last one (ClickUtils drops taps within 500 ms). */
    private void tap(Activity screen, int id) {
        // 20 ms of margin beyond the 500 ms window, e.g. last tap at 1000 and now 1200 gives a
        // wait of 320 ms.
        long wait = lastTap + 520 - System.currentTimeMillis();
        try {
            if (wait > 0) Thread.sleep(wait);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag for the caller instead of swallowing it.
            Thread.currentThread().interrupt();
        }
        // Recorded before the click, so the next tap measures from when this one began.
        lastTap = System.currentTimeMillis();
        // performClick returns true only if the view has a click listener, so a tap on an unwired
        // view fails here.
        assertTrue(screen.findViewById(id).performClick());
        settle();
    }

    /** Each case: what is typed into the fields, then what the labels show ("" when hidden) after the tap. */
    private void rejects(Activity screen, int button, int[] fields, int[] labels, String[]... cases) {
        for (String[] c : cases) {
            // Fields take the first fields.length entries of the case, in order.
            for (int i = 0; i < fields.length; i++) type(screen, fields[i], c[i]);
            tap(screen, button);
            // Label texts follow the field values, at fields.length + i; e.g. {"", "abc12345",
            // "手机号不能为空", ""} types two fields and expects labels from index 2. The joined case
            // names the failing case in the message.
            for (int i = 0; i < labels.length; i++) assertEquals(String.join("/", c), c[fields.length + i], shown(screen, labels[i]));
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The label's text when it shows, else "". */
    private static String shown(Activity screen, int id) {
        // A hidden label counts as "" even if it still holds old text.
        return screen.findViewById(id).getVisibility() == View.VISIBLE ? text(screen, id) : "";
    }

    private static WebView webView(Activity screen) {
        List<View> views = new ArrayList<>();
        // Breadth-first walk from the window's root view: children are appended to the list and
        // the loop reaches them later.
        views.add(screen.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof WebView) return (WebView) views.get(i);
            if (views.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) views.get(i);
                for (int j = 0; j < group.getChildCount(); j++) views.add(group.getChildAt(j));
            }
        }
        // No view in the whole tree is a WebView.
        throw new AssertionError("no WebView");
    }
}
