/*
 * Drives the user tab: the header shows the login name, VIP expiry and buy buttons, and the
 * entries below open service, purchase, invite, FAQ, handpick and settings pages. The cached user
 * from AppPrefs is shown first and then refreshed from /getUser; each successful refresh saves the
 * user, redraws the header and, while VIP time remains, posts VipTimeUpdate. The /app/management
 * config fetched in onCreate saves the speed-type list that MyVipActivity reads and toggles the
 * share-prize entry. EventBus events for login, payment, registration and user updates re-enter
 * these refresh paths. Failed refreshes retry every 2 seconds, and the award check after
 * registration retries at most three times in all.
 */
package com.jallevel.speed.ui.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallevel.speed.GzApplication;
import com.jallevel.speed.R;
import com.jallevel.speed.base.TitleBarFragment;
import com.jallevel.speed.data.event.LoginEvent;
import com.jallevel.speed.data.event.PayFinishEvent;
import com.jallevel.speed.data.event.RegisterEvent;
import com.jallevel.speed.data.event.UserUpdateEvent;
import com.jallevel.speed.data.event.VipTimeUpdate;
import com.jallevel.speed.data.user.GlobalResp;
import com.jallevel.speed.data.user.LoginResp;
import com.jallevel.speed.data.user.model.SpeedTypeInfo;
import com.jallevel.speed.data.user.model.VipServiceInfo;
import com.jallevel.speed.network.ApiUrls;
import com.jallevel.speed.network.JsonParams;
import com.jallevel.speed.network.LoginRequestListener;
import com.jallevel.speed.network.OkHttpUtils;
import com.jallevel.speed.ui.handpick.HandpickActivity;
import com.jallevel.speed.ui.setting.SettingActivity;
import com.jallevel.speed.ui.web.WebActivity;
import com.jallevel.speed.utils.AppPrefs;
import com.jallevel.speed.utils.ClickUtils;
import com.jallevel.speed.utils.NetUtils;
import com.jallevel.speed.utils.ResUtils;
import com.jallevel.speed.utils.TimeUtils;
import com.jallevel.speed.utils.ToastUtils;
import com.jallevel.speed.view.dialog.AwardDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserFragment extends TitleBarFragment implements View.OnClickListener {
    TextView loginNameView;
    LinearLayout loginActionLayout;
    TextView vipNameView, vipTimeView;
    ImageView noteIcon;
    TextView buyVipView, buyPacketView;
    TextView sharePrizeView;
    TextView handpickView;
    TextView commonQuestionView;
    TextView settingView;
    /**
     * Counts fetchAwardInfo calls since the last registration event; it limits the award check's
     * retries.
     */
    int retryCount = 0;

    /**
     * A null user shows the logged-out header. Otherwise updateVipStatus re-enables the layout and
     * shows the icon that were just disabled and hidden, since the user is non-null there.
     */
    private void updateLoginState(LoginResp user) {
        if (user != null) {
            if (!TextUtils.isEmpty(user.getNickname())) {
                loginNameView.setText(user.getNickname());
            } else {
                loginNameView.setText(R.string.user_no_login);
            }
            loginActionLayout.setEnabled(false);
            noteIcon.setVisibility(View.GONE);
            updateVipStatus(user);
        } else {
            showLoggedOutState();
        }
    }

    /**
     * The timestamp is in milliseconds; the type argument does not affect the dialog.
     */
    private void showPayCompleteDialog(String type, long timestamp) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.pay_complete);
        builder.setMessage(ResUtils.getStringById(R.string.vip_time_change_to) + TimeUtils.formatDateTimeChinese(timestamp));
        builder.setPositiveButton(R.string.measure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Reloads the user from the server; showDialog decides whether a payment-complete dialog
     * appears when VIP time remains.
     */
    private void refreshUserInfo(boolean showDialog) {
        LoginResp loginResp = AppPrefs.getUserInfo();
        OkHttpUtils.post(ApiUrls.buildUrl(ApiUrls.speedBaseUrl, "/getUser"),
                JsonParams.phoneRequest(loginResp == null ? "" : loginResp.getPhone()),
                new LoginRequestListener<LoginResp>() {
                    public void onSuccess(LoginResp response) {
                        super.onSuccess(response);
                        if (response.getResult() == 0) {
                            // Keeps the cached token on the fresh response so the saved user stays
                            // authenticated.
                            if (loginResp != null) {
                                response.setToken(loginResp.getToken());
                            }
                            AppPrefs.saveUserInfo(response);
                            updateLoginState(response);
                            // Expiry comes from GzApplication in seconds and is multiplied by 1000
                            // for the dialog, e.g. 1700000000 becomes 1700000000000 ms.
                            long vipExpTime = GzApplication.getVipExpireTime();
                            if (vipExpTime > System.currentTimeMillis() / 1000) {
                                if(showDialog) {
                                    showPayCompleteDialog("", vipExpTime * 1000);
                                }
                                // MyVipActivity reloads its list on this event.
                                postEvent(new VipTimeUpdate(vipExpTime));
                            }
                        } else {
                            // A non-zero result is handled the same as a network failure and so is
                            // retried.
                            onRequestError();
                        }
                    }

                    public void onRequestError() {
                        super.onRequestError();
                        // Retry after two seconds while the fragment is still attached
                        final Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            public void run() {
                                if(UserFragment.this.getActivity() != null) {
                                    UserFragment.this.refreshUserInfo(showDialog);
                                }
                            }
                        };
                        // Retries have no count limit; they repeat every 2000 ms while failures
                        // continue and the fragment has an activity.
                        handler.postDelayed(runnable, 2000);
                    }
                });
    }

    /**
     * True when any configured speed type has the VPN id; a null or empty list gives false.
     */
    private boolean hasVipSpeedType(List<SpeedTypeInfo> speedTypeInfos) {
        if (speedTypeInfos == null || speedTypeInfos.size() == 0) {
            return false;
        }
        boolean hasVip = false;
        for (SpeedTypeInfo info : speedTypeInfos) {
            if (info.getSpeedId() == VipServiceInfo.SPEED_TYPE_VPN) {
                hasVip = true;
                break;
            }
        }
        return hasVip;
    }

    /**
     * Both branches enable the login layout and show the note icon; only the texts differ between
     * active and expired VIP.
     */
    private void updateVipStatus(LoginResp user) {
        if (user != null) {
            long vipExpTime = GzApplication.getVipExpireTime();
            if (vipExpTime > System.currentTimeMillis() / 1000) {
                buyVipView.setText(R.string.vip_add_money);
                // Expiry is converted from seconds to milliseconds before formatting.
                vipTimeView.setText(ResUtils.getStringById(R.string.time_to) + TimeUtils.formatEndTime(vipExpTime * 1000));
                loginActionLayout.setEnabled(true);
                noteIcon.setVisibility(View.VISIBLE);
            } else {
                vipTimeView.setText(ResUtils.getStringById(R.string.buy_vip_can_use));
                buyVipView.setText(R.string.vip_buy);
                loginActionLayout.setEnabled(true);
                noteIcon.setVisibility(View.VISIBLE);
            }
        } else {
            showLoggedOutState();
        }
    }


    /**
     * The layout stays enabled so a tap reaches onClick, where a null user leads to login.
     */
    private void showLoggedOutState() {
        loginNameView.setText(R.string.user_no_login);
        vipTimeView.setText(R.string.my_service);
        buyVipView.setText(R.string.vip_buy);
        noteIcon.setVisibility(View.GONE);
        loginActionLayout.setEnabled(true);
    }

    private void refreshUser() {
        refreshUserInfo(false);
    }

    /**
     * After registration, reloads the user and shows the award dialog for the first still-active
     * service with a non-zero preferId.
     */
    private void fetchAwardInfo() {
        final LoginResp loginResp = AppPrefs.getUserInfo();
        // Counted before the request, so the calls go 1, 2, 3 and the third empty result stops
        // retrying: at most three calls per registration.
        retryCount++;
        OkHttpUtils.post(ApiUrls.buildUrl(ApiUrls.speedBaseUrl, "/getUser"),
                JsonParams.phoneRequest(loginResp == null ? "" : loginResp.getPhone()),
                new LoginRequestListener<LoginResp>() {
                    public void onSuccess(LoginResp response) {
                        super.onSuccess(response);
                        if (response.getResult() == 0) {
                            if (loginResp != null) {
                                response.setToken(loginResp.getToken());
                            }
                            AppPrefs.saveUserInfo(response);
                            updateLoginState(response);
                            if (response.getVipServiceList() != null && response.getVipServiceList().size() > 0) {
                                for (VipServiceInfo vipServiceInfo : response.getVipServiceList()) {
                                    if (vipServiceInfo.getPreferId() != 0 &&
                                            vipServiceInfo.getExpTime() > System.currentTimeMillis() / 1000) {
                                        AwardDialog dialog = new AwardDialog(getActivity());
                                        dialog.setLoginResp(response);
                                        dialog.show();
                                        // Only one award dialog is shown per successful call.
                                        break;
                                    }
                                }
                            } else {
                                // The service list may not be ready yet; try up to three times
                                if(retryCount < 3) {
                                    // An empty or missing service list schedules another attempt
                                    // one second later; a non-zero result or request failure does
                                    // not.
                                    final Handler handler = new Handler();
                                    Runnable runnable = new Runnable() {
                                        public void run() {
                                            fetchAwardInfo();
                                        }
                                    };
                                    handler.postDelayed(runnable, 1000);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Loads the global config; the saved speed-type list is what MyVipActivity uses to build
     * placeholders and keep expired services.
     */
    private void fetchGlobalConfig() {
        OkHttpUtils.post(ApiUrls.buildUrl(ApiUrls.speedBaseUrl, "/app/management"),
                JsonParams.osTypeStringRequest(),
                new LoginRequestListener<GlobalResp>() {
                    public void onSuccess(GlobalResp resp) {
                        super.onSuccess(resp);
                        GzApplication.saveSpeedTypeList(resp.getSpeedTypeInfo());
                        boolean hasSpeed3 = hasVipSpeedType(resp.getSpeedTypeInfo());
                        // The share-prize entry is shown only when the config includes the VPN
                        // speed type.
                        if(hasSpeed3) {
                            sharePrizeView.setVisibility(View.VISIBLE);
                        } else {
                            sharePrizeView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    public void initParams() {
        super.initParams();
        getTitleBar().setTitle(R.string.main_tab_user);
        loginNameView = getRootView().findViewById(R.id.tv_login_status);
        loginActionLayout = getRootView().findViewById(R.id.lly_login_action);
        vipNameView = getRootView().findViewById(R.id.tv_vip_name);
        vipTimeView = getRootView().findViewById(R.id.tv_login_action);
        noteIcon = getRootView().findViewById(R.id.iv_note);
        buyVipView = getRootView().findViewById(R.id.tv_buy_vip);
        buyPacketView = getRootView().findViewById(R.id.tv_buy_packet);
        sharePrizeView = getRootView().findViewById(R.id.tv_share_prize);
        handpickView = getRootView().findViewById(R.id.tv_handpick);
        commonQuestionView = getRootView().findViewById(R.id.tv_common_question);
        settingView = getRootView().findViewById(R.id.tv_user_setting);
    }

    @Override
    public void initView() {
        super.initView();
        // Draws the header from the in-memory login user first, then fetches fresh data without a
        // dialog.
        updateLoginState(GzApplication.getLoginUser());
        refreshUser();
    }

    @Override
    public void initData() {
        super.initData();
        loginNameView.setOnClickListener(this);
        loginActionLayout.setOnClickListener(this);
        buyVipView.setOnClickListener(this);
        sharePrizeView.setOnClickListener(this);
        commonQuestionView.setOnClickListener(this);
        handpickView.setOnClickListener(this);
        settingView.setOnClickListener(this);
        buyPacketView.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.fragment_user);
        // Runs on every fragment creation, before the layout's views are bound in initParams.
        fetchGlobalConfig();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAboutLogin(LoginEvent event) {
        this.updateLoginState(AppPrefs.getUserInfo());
        refreshUser();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPayFinish(PayFinishEvent event) {
        // The event decides whether a payment-complete dialog appears; a null event refreshes
        // without one.
        if (event != null) {
            refreshUserInfo(event.isShowDialog());
        } else {
            refreshUser();
        }
    }

    /**
     * Waits one second, resets the retry count and starts the award check, so each registration
     * gets a fresh three-attempt budget.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRegister(RegisterEvent event) {
        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                retryCount = 0;
                fetchAwardInfo();
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUserUpdate(UserUpdateEvent event) {
        if(event != null) {
            this.updateLoginState(event.getUser());
        }
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored when ClickUtils reports a rapid repeat.
        if (ClickUtils.isRapidCall()) {
            return;
        }
        LoginResp user = AppPrefs.getUserInfo();
        switch (view.getId()) {
            // Needs a cached user and a network; without a user it goes to login.
            case R.id.lly_login_action:
                if (user == null) {
                    gotoLogin();
                    return;
                }
                if (!NetUtils.isNetworkAvailable()) {
                    ToastUtils.showToast(R.string.no_netWork);
                    return;
                }
                MobclickAgent.onEvent(view.getContext(), "my_servise");
                startActivity(new Intent(getActivity(), MyVipActivity.class));
                break;
            case R.id.tv_login_status:
                // The login name only opens login when nobody is logged in; otherwise the tap does
                // nothing.
                if (!GzApplication.isLoggedIn()) {
                    gotoLogin();
                }
                break;
            // Both the packet and VIP buttons open the same purchase page built from the user's
            // phone and token.
            case R.id.tv_buy_packet:
                if (user == null) {
                    gotoLogin();
                    return;
                }
                if (!NetUtils.isNetworkAvailable()) {
                    ToastUtils.showToast(R.string.no_netWork);
                    return;
                }
                MobclickAgent.onEvent(view.getContext(), "buy_meal");
                WebActivity.start(getActivity(), ResUtils.getStringById(R.string.buy_web_title), ApiUrls.buildCommonUrl(user != null ? user.getPhone() : "", user != null ? user.getToken() : ""));
                break;
            case R.id.tv_buy_vip:
                if (user == null) {
                    gotoLogin();
                    return;
                }
                if (!NetUtils.isNetworkAvailable()) {
                    ToastUtils.showToast(R.string.no_netWork);
                    return;
                }
                MobclickAgent.onEvent(view.getContext(), "buy_meal");
                WebActivity.start(getActivity(), ResUtils.getStringById(R.string.buy_web_title), ApiUrls.buildCommonUrl(user != null ? user.getPhone() : "", user != null ? user.getToken() : ""));
                break;
            case R.id.tv_share_prize:
                // Login state here comes from GzApplication rather than the cached user used by
                // the other entries.
                if (!GzApplication.isLoggedIn()) {
                    gotoLogin();
                } else {
                    if (!NetUtils.isNetworkAvailable()) {
                        ToastUtils.showToast(R.string.no_netWork);
                        return;
                    }
                    MobclickAgent.onEvent(view.getContext(), "VIP_reward");
                    WebActivity.start(getActivity(), ResUtils.getStringById(R.string.share_prize), ApiUrls.buildInviteUrl(user.getInviterCode(), AppPrefs.getUserInfo().getNickname()));
                }
                break;
            // The FAQ page needs only a network, not a login; handpick and settings need neither.
            case R.id.tv_common_question:
                if (!NetUtils.isNetworkAvailable()) {
                    ToastUtils.showToast(R.string.no_netWork);
                    return;
                }
                MobclickAgent.onEvent(view.getContext(), "FAQ");
                WebActivity.start(getActivity(), ResUtils.getStringById(R.string.common_question), ApiUrls.questionUrl);
                break;
            case R.id.tv_handpick:
                MobclickAgent.onEvent(view.getContext(), "selected_app");
                startActivity(new Intent(getActivity(), HandpickActivity.class));
                break;
            case R.id.tv_user_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
        }
    }
}
