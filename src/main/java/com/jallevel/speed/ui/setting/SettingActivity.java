/*
 * A settings screen that shows the signed-in account and offers about, nickname, password, a
 * startup switch and logout. refreshAccountInfo decides from the stored LoginResp which rows
 * appear. With a non-empty phone, the account, name, password and logout rows are shown and
 * filled; otherwise they are hidden. The startup switch and logout each post to the server, show a
 * loading indicator between onStart and onFinish, and change local state only on result 0. A
 * LoginEvent with login true or a UserUpdateEvent, such as the one ResetNameActivity posts,
 * redraws the account rows.
 */
package com.jallevel.speed.ui.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallevel.speed.GzApplication;
import com.jallevel.speed.R;
import com.jallevel.speed.base.TitleBarActivity;
import com.jallevel.speed.data.event.LoginEvent;
import com.jallevel.speed.data.event.UserUpdateEvent;
import com.jallevel.speed.data.user.ExitLoginResp;
import com.jallevel.speed.data.user.LoginResp;
import com.jallevel.speed.data.user.UpdatePwdResp;
import com.jallevel.speed.network.ApiUrls;
import com.jallevel.speed.network.OkHttpUtils;
import com.jallevel.speed.network.JsonParams;
import com.jallevel.speed.network.LoginRequestListener;
import com.jallevel.speed.ui.MainActivity;
import com.jallevel.speed.utils.AppPrefs;
import com.jallevel.speed.utils.ClickUtils;
import com.jallevel.speed.utils.NetUtils;
import com.jallevel.speed.utils.ResUtils;
import com.jallevel.speed.utils.StringUtils;
import com.jallevel.speed.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends TitleBarActivity implements View.OnClickListener {

    /**
     * These rows and the logout view are visible only for a stored user with a phone;
     * refreshAccountInfo toggles them together.
     */
    View rlyAccount;
    View rlyAccountName;
    View rlyChangePwd;
    TextView tvLogout;

    TextView tvAccount;
    TextView tvAccountName;
    ImageView ivSpeedSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }

    @Override
    public void initParams() {
        super.initParams();
        getTitleBar().setTitle(R.string.user_setting);
        getTitleBar().setOnBackClickListener(v -> finish());
        // initView calls refreshAccountInfo, which writes to every one of these fields, so they
        // must be bound here first.
        tvAccount = findViewById(R.id.tv_account);
        tvAccountName = findViewById(R.id.tv_account_name);
        ivSpeedSwitch = findViewById(R.id.iv_speed_switch);
        rlyAccount = findViewById(R.id.rly_account);
        rlyAccountName = findViewById(R.id.rly_account_name);
        rlyChangePwd = findViewById(R.id.rly_change_pwd);
        tvLogout = findViewById(R.id.tv_logout);
    }

    @Override
    public void initView() {
        super.initView();
        refreshAccountInfo(AppPrefs.getUserInfo());
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public String getPageName() {
        return "SettingActivity";
    }

    @Override
    public void onClick(View view) {
        // When ClickUtils.isRapidCall() reports true, the click is dropped before any branch runs.
        if (ClickUtils.isRapidCall()){
            return;
        }
        LoginResp loginInfo = null;
        switch (view.getId()) {
            case R.id.rly_about_myself:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.rly_start_speed:
                if (!NetUtils.isNetworkAvailable()){
                    ToastUtils.showToast(R.string.no_netWork);
                    return;
                }
                loginInfo = AppPrefs.getUserInfo();
                // The stored flag is flipped. A flag of 1 sends 0, while any other value, or no
                // stored user at all, sends 1.
                if (loginInfo!=null && loginInfo.getStartFlag() == 1) {
                    updateStartFlag(0);
                } else {
                    updateStartFlag(1);
                }
                break;
            case R.id.tv_logout:
                // The network is checked before the confirmation dialog, so an offline user never
                // sees it.
                if (!NetUtils.isNetworkAvailable()){
                    ToastUtils.showToast(R.string.no_netWork);
                    return;
                }
                showLogoutDialog();
                break;
            case R.id.tv_account_name:
                startActivity(new Intent(this, ResetNameActivity.class));
                break;
            case R.id.rly_change_pwd:
                startActivity(new Intent(this, ResetPwdActivity.class));
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAboutLogin(LoginEvent event) {
        // A logout event (isLogin false) is ignored here; logging out from this screen finishes
        // the activity itself.
        if (event == null) {
            return;
        }
        if (event.isLogin()) {
            refreshAccountInfo(AppPrefs.getUserInfo());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUserUpdate(UserUpdateEvent event) {
        if (event == null) {
            return;
        }
        // The user carried by the event is shown directly, without reading prefs again.
        refreshAccountInfo(event.getUser());
    }

    /**
     * Sends the requested flag, 0 or 1 from onClick, and stores and shows it only if the server
     * accepts it.
     */
    private void updateStartFlag(final int startType) {
        // With no stored user the request is still sent, with an empty phone value.
        LoginResp loginInfo = AppPrefs.getUserInfo();
        OkHttpUtils.post(ApiUrls.buildUrl(ApiUrls.speedBaseUrl, "/setting/user"),
                JsonParams.startFlagRequest(loginInfo == null ? "" : loginInfo.getPhone(), String.valueOf(startType)), new LoginRequestListener<UpdatePwdResp>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoading();
                    }

                    @Override
                    public void onSuccess(UpdatePwdResp response) {
                        super.onSuccess(response);
                        // The icon is not touched until the server answers. A failure leaves it
                        // and the stored flag as they were, while success sets the flag on a
                        // freshly read user, saves it and redraws.
                        if (response.getResult() == 0) {
                            LoginResp currentUser = AppPrefs.getUserInfo();
                            if (currentUser != null) {
                                currentUser.setStartFlag(startType);
                                AppPrefs.saveUserInfo(currentUser);
                                updateSpeedSwitch(currentUser);
                            }
                        } else {
                            ToastUtils.showToast(response.getMsg() + ResUtils.getFormattedString(R.string.toast_error_code,  response.getResult()));
                        }
                    }

                    @Override
                    public void onRequestError() {
                        super.onRequestError();
                        ToastUtils.showToast(R.string.reset_name_fail);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissLoading();
                    }
                });
    }

    private void refreshAccountInfo(LoginResp loginResp) {
        // The switch icon is drawn for any non-null user, even one without a phone, while the
        // account rows also need a non-empty phone.
        if (loginResp != null){
            updateSpeedSwitch(loginResp);
        }
        if (loginResp != null && !TextUtils.isEmpty(loginResp.getPhone())) {
            rlyAccount.setVisibility(View.VISIBLE);
            rlyAccountName.setVisibility(View.VISIBLE);
            rlyChangePwd.setVisibility(View.VISIBLE);
            tvLogout.setVisibility(View.VISIBLE);

            tvAccount.setText(StringUtils.maskString(loginResp.getPhone(),3,4));
            tvAccountName.setText(loginResp.getNickname());
        } else {
            rlyAccount.setVisibility(View.GONE);
            rlyAccountName.setVisibility(View.GONE);
            rlyChangePwd.setVisibility(View.GONE);
            tvLogout.setVisibility(View.GONE);
        }
    }

    private void updateSpeedSwitch(LoginResp loginResp){
        // Only a flag of exactly 1 shows the on image; 0 or any other value shows off.
        if (loginResp.getStartFlag() == 1){
            ivSpeedSwitch.setImageResource(R.drawable.on);
        } else {
            ivSpeedSwitch.setImageResource(R.drawable.off);
        }
    }

    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(ResUtils.getStringById(R.string.logout));

        // Only the positive button calls logout(); the negative one just dismisses and leaves the
        // session as it is.
        builder.setPositiveButton(R.string.logout, (dialog, which) -> logout());
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());

        builder.create().show();
    }

    private void logout() {
        // The phone is read without a null check. This relies on the logout row being visible only
        // when refreshAccountInfo found a stored user with a phone.
        OkHttpUtils.post(ApiUrls.buildUrl(ApiUrls.speedBaseUrl, "/exitLogin"),
                JsonParams.tokenPhoneRequest(AppPrefs.getUserInfo().getPhone()), new LoginRequestListener<ExitLoginResp>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoading();
                    }

                    @Override
                    public void onSuccess(ExitLoginResp response) {
                        super.onSuccess(response);
                        if (response.getResult() == 0) {

                            // On result 0, local login data is cleared, a LoginEvent(false) is
                            // posted and MainActivity is started before this screen finishes. Any
                            // other result keeps the session and shows the message and code.
                            GzApplication.clearLoginInfo();
                            postEvent(new LoginEvent(false));
                            startActivity(new Intent(SettingActivity.this, MainActivity.class));
                            finish();
                        } else {
                            ToastUtils.showToast(response.getMsg() + ResUtils.getFormattedString(R.string.toast_error_code, response.getResult()));
                        }
                    }

                    @Override
                    public void onRequestError() {
                        super.onRequestError();
                        // A transport failure keeps the user logged in and only shows the logout
                        // failure toast.
                        ToastUtils.showToast(R.string.logout_fail);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissLoading();
                    }
                });
    }
}
