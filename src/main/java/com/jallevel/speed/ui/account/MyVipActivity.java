/*
 * Shows the signed-in user's VIP services as a list and handles moving VIP time from an account
 * with no phone number onto a phone account. The list is built from the cached user in AppPrefs
 * and the speed-type list in GzApplication: getAvailableServices sorts the user's services and
 * drops unwanted expired ones, then buildServiceList appends zero-expiry placeholders for speed
 * types the user lacks. refreshUser reloads the user from /getUser, saves it, rebuilds the list
 * and posts UserUpdateEvent. A VipTimeUpdate event triggers the same reload. A transfer starts
 * from a three-button dialog, comes back through onActivityResult under request code 2001 and ends
 * in transferVip.
 */
package com.jallevel.speed.ui.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jallevel.speed.GzApplication;
import com.jallevel.speed.R;
import com.jallevel.speed.adapter.MyVipServiceAdapter2;
import com.jallevel.speed.base.TitleBarActivity;
import com.jallevel.speed.data.event.UserUpdateEvent;
import com.jallevel.speed.data.event.VipTimeUpdate;
import com.jallevel.speed.data.user.LoginResp;
import com.jallevel.speed.data.user.UuidbindPhoneResp;
import com.jallevel.speed.data.user.model.BaseInfo;
import com.jallevel.speed.data.user.model.SpeedTypeInfo;
import com.jallevel.speed.data.user.model.VipServiceInfo;
import com.jallevel.speed.network.ApiUrls;
import com.jallevel.speed.network.JsonParams;
import com.jallevel.speed.network.LoginRequestListener;
import com.jallevel.speed.network.OkHttpUtils;
import com.jallevel.speed.ui.login.ForgetPwdActivity;
import com.jallevel.speed.ui.login.LoginActivity;
import com.jallevel.speed.ui.web.WebActivity;
import com.jallevel.speed.utils.AppPrefs;
import com.jallevel.speed.utils.NetUtils;
import com.jallevel.speed.utils.ResUtils;
import com.jallevel.speed.utils.ToastUtils;
import com.jallevel.speed.view.dialog.ThreeLayerDialog;
import com.jallevel.speed.view.dialog.VipTransferResultDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyVipActivity extends TitleBarActivity implements View.OnClickListener {
    /**
     * Adapter and views are created in initParams; initData and refreshUser dereference
     * serviceAdapter, so initParams must run first.
     */
    RecyclerView        recyclerView;
    MyVipServiceAdapter2 serviceAdapter;
    private View        vipNoteView;
    private View        transferView;

    /**
     * Sorts the given list in place with Collections.sort and returns that same list; null or
     * single-item lists are returned untouched.
     */
    private List<VipServiceInfo> sortVipServices(List<VipServiceInfo> vipServices) {
        if (vipServices != null && vipServices.size() >= 2) {
            Collections.sort(vipServices, new Comparator<VipServiceInfo>() {
                // Base-type services first, then active ones before expired ones, otherwise by sort order
                @Override
                public int compare(VipServiceInfo o1, VipServiceInfo o2) {
                    // When either item has base type 1, the order is by descending base type, so a
                    // base-type 1 item ahead of a base-type 0 item gives 0 - 1 = -1 and stays
                    // first.
                    if (o1.getBaseType() == 1 || o2.getBaseType() == 1) {
                        return o2.getBaseType() - o1.getBaseType();
                    }
                    // Expiry times are in seconds, so the current time is divided by 1000; an
                    // expiry equal to now counts as expired here.
                    if ((o1.getExpTime() <= System.currentTimeMillis() / 1000 && o2.getExpTime() <= System.currentTimeMillis() / 1000) ||
                            (o1.getExpTime() > System.currentTimeMillis() / 1000 && o2.getExpTime() > System.currentTimeMillis() / 1000)) {
                        // Both active or both expired: ascending by sort value, e.g. sort 2 vs
                        // sort 5 gives -3 and the sort-2 item comes first.
                        return o1.getSort() - o2.getSort();
                    } else {
                        // One is active and one expired, so the later expiry (the active one) is
                        // placed first.
                        if (o2.getExpTime() <= o1.getExpTime())
                            return -1;
                        else
                            return 1;
                    }

                }
            });
        }
        return vipServices;
    }


    /**
     * Sets visibility of the transfer button and the VIP note link from the given user; the list
     * itself is refreshed separately through the adapter.
     */
    private void updateVipViews(LoginResp user) {
        String phone = user.getPhone();
        List<VipServiceInfo> vipServices = user.getVipServiceList();
        long curTime = System.currentTimeMillis() / 1000;
        BaseInfo baseInfo = user.getBaseInfo();
        boolean showTransfer = false;
        // The note link appears only when the base info's speed id is the VPN type.
        boolean showVipDetail = baseInfo != null && baseInfo.getSpeedId() == VipServiceInfo.SPEED_TYPE_VPN;
        // Transfer is offered only when the account has no phone and at least one service is still
        // active, e.g. an empty phone with one service expiring tomorrow shows the button.
        for (VipServiceInfo service : vipServices) {
            showTransfer = showTransfer || (TextUtils.isEmpty(phone) && service.getExpTime() > curTime);
        }
        if (showTransfer) {
            transferView.setVisibility(View.VISIBLE);
        } else {
            transferView.setVisibility(View.GONE);
        }
        if (showVipDetail) {
            vipNoteView.setVisibility(View.VISIBLE);
        } else {
            vipNoteView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the current account's VIP time to the given phone through /uuidBindPhone.
     */
    private void transferVip(String phone) {
        OkHttpUtils.post(ApiUrls.buildUrl(ApiUrls.speedBaseUrl, "/uuidBindPhone"),
                JsonParams.channelRequest(phone),
                new LoginRequestListener<UuidbindPhoneResp>() {
                    @Override
                    public void onSuccess(UuidbindPhoneResp response) {
                        super.onSuccess(response);
                        // Result 0 shows the success dialog and reloads the user so the list
                        // reflects the moved services.
                        if (response.getResult() == 0) {
                            showTransferSuccessDialog();
                            refreshUser();
                        } else {
                            // On failure the dialog text is the numeric result code followed
                            // directly by the server message, e.g. code 3 and message "x" gives
                            // "3x".
                            showTransferResult(response.getResult() + response.getMsg());
                        }
                    }

                    @Override
                    public void onRequestError() {
                        super.onRequestError();
                        // A transport-level failure only shows a toast; no retry is made.
                        ToastUtils.showToast("转移失败");
                    }
                });
    }

    private void showTransferResult(String result) {
        VipTransferResultDialog dialog = new VipTransferResultDialog(this, false, result);
        dialog.show();
    }

    /**
     * Shown when a service's disabled label is tapped; the positive button opens the purchase page
     * with the cached phone and token, or empty strings when no user is cached.
     */
    private void showNeedMoneyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.need_add_money_to_user);
        builder.setTitle(R.string.service_unusable);
        builder.setPositiveButton(this.getString(R.string.to_add_money), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Purchase page is not opened without a network; a toast is shown instead.
                if (!NetUtils.isNetworkAvailable()) {
                    ToastUtils.showToast(R.string.no_netWork);
                } else {
                    LoginResp loginResp = AppPrefs.getUserInfo();
                    WebActivity.start(MyVipActivity.this, ResUtils.getStringById(R.string.buy_web_title), ApiUrls.buildCommonUrl(loginResp != null ? loginResp.getPhone() : "", loginResp != null ? loginResp.getToken() : ""));
                }
            }
        });
        builder.setNegativeButton(this.getString(R.string.close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Fetches the current user by the cached phone number, or an empty phone when nothing is
     * cached.
     */
    private void refreshUser() {
        LoginResp loginResp = AppPrefs.getUserInfo();
        OkHttpUtils.post(ApiUrls.buildUrl(ApiUrls.speedBaseUrl, "/getUser"),
                JsonParams.phoneRequest(loginResp == null ? "" : loginResp.getPhone()),
                new LoginRequestListener<LoginResp>() {
                    public void onSuccess(LoginResp response) {
                        super.onSuccess(response);
                        if (response.getResult() == 0) {
                            // The stored token is copied onto the fresh response before saving, so
                            // the saved user keeps the token it had.
                            if (loginResp != null) {
                                response.setToken(loginResp.getToken());
                            }
                            // Must be saved before buildServiceList runs, because that method
                            // reads the user back from AppPrefs.
                            AppPrefs.saveUserInfo(response);
                            updateVipViews(response);
                            if (serviceAdapter != null) {
                                serviceAdapter.replaceData(buildServiceList());
                            }
                            // UserFragment listens for this event and redraws its header from the
                            // new user.
                            postEvent(new UserUpdateEvent(response));
                        }
                    }
                    public void onRequestError() {
                        super.onRequestError();
                    }
                });
    }

    private void showTransferSuccessDialog() {
        VipTransferResultDialog dialog = new VipTransferResultDialog(this, true);
        dialog.show();
    }

    /**
     * Returns the available services followed by placeholders (expiry 0) for every configured
     * speed type the user has no service for.
     */
    private List<VipServiceInfo> buildServiceList() {
        List<VipServiceInfo> vipList = getAvailableServices();
        List<VipServiceInfo> moreServices = new ArrayList<>();
        List<SpeedTypeInfo> speedTypeInfos = GzApplication.getSpeedTypeList();
        // With no speed types loaded, no placeholders are added and the list is just the available
        // services.
        if (speedTypeInfos != null && speedTypeInfos.size() != 0) {
            VipServiceInfo vpnPlaceholder = null;
            for (SpeedTypeInfo type : speedTypeInfos) {
                boolean added = false;
                int speedId = type.getSpeedId();
                for (VipServiceInfo vip : vipList) {
                    if (speedId == vip.getSpeedId()) {
                        added = true;
                        break;
                    }
                }
                if (!added) {
                    VipServiceInfo temp = new VipServiceInfo();
                    temp.setSpeedId(speedId);
                    temp.setSpeedName(type.getTypeName());
                    temp.setExpTime(0);
                    if (speedId != VipServiceInfo.SPEED_TYPE_VPN) {
                        moreServices.add(temp);
                    } else {
                        vpnPlaceholder = temp;
                    }
                }
            }
            // The VPN placeholder goes to the front of the placeholders, e.g. types [A, VPN, B]
            // with the user owning B gives [user's B, VPN placeholder, A placeholder].
            if (vpnPlaceholder != null) {
                moreServices.add(0, vpnPlaceholder);
            }
            if (moreServices.size() > 0) {
                vipList.addAll(moreServices);
            }
        }
        return vipList;
    }

    /**
     * Takes the cached user's services in sorted order and removes expired ones that no configured
     * speed type still covers.
     */
    private List<VipServiceInfo> getAvailableServices() {
        LoginResp user = AppPrefs.getUserInfo();
        List<VipServiceInfo> vipList = sortVipServices(user.getVipServiceList());
        List<VipServiceInfo> outServices = new ArrayList<>();
        long cur = System.currentTimeMillis() / 1000;
        for (VipServiceInfo temp : vipList) {
            // Expired means expiry strictly before now in seconds.
            if (temp.getExpTime() < cur) {
                outServices.add(temp);
            }
        }
        List<SpeedTypeInfo> speedTypeInfos = GzApplication.getSpeedTypeList();
        // Without a speed-type list, every expired service is removed.
        if (speedTypeInfos == null || speedTypeInfos.size() == 0) {
            vipList.removeAll(outServices);
        } else {
            for (VipServiceInfo temp : outServices) {
                int speedId = temp.getSpeedId();
                boolean removed = true;
                for (SpeedTypeInfo type : speedTypeInfos) {
                    if (type.getSpeedId() == speedId) {
                        removed = false;
                        break;
                    }
                }
                // An expired service is kept when its speed id still matches a configured type, so
                // it can be shown for renewal.
                if (removed) {
                    vipList.remove(temp);
                }
            }
        }
        return vipList;
    }

    @Override
    public void initParams() {
        super.initParams();
        recyclerView = findViewById(R.id.rv_my_vip);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Adds a bottom gap of the padding_6dp dimension under every list item.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int space = ResUtils.getDimenPixelSize(R.dimen.padding_6dp);
                outRect.set(0, 0, 0, space);
            }
        });
        // First fill comes from cached data; refreshUser later replaces it with server data.
        this.serviceAdapter = new MyVipServiceAdapter2(buildServiceList());
        recyclerView.setAdapter(serviceAdapter);
        serviceAdapter.setEmptyView(R.layout.layout_empty_status, getRootView());
        vipNoteView = findViewById(R.id.ll_vip_note);
        transferView = findViewById(R.id.tv_vip_transfer);
        vipNoteView.setOnClickListener(this);
        transferView.setOnClickListener(this);
        // Uses the cached user so the buttons show correct visibility before the network reload
        // finishes.
        updateVipViews(AppPrefs.getUserInfo());
    }

    @Override
    public void initView() {
        super.initView();
        getTitleBar().setTitle(R.string.my_service);
        getTitleBar().setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Reloads the user from the server every time the screen is set up.
        refreshUser();
    }

    @Override
    public void initData() {
        super.initData();
        // Relies on serviceAdapter having been created in initParams.
        serviceAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The buy link opens the purchase page for this row's speed id, e.g. a row with
                // speed id 4 passes "4".
                if (view.getId() == R.id.tv_buy) {
                    if (!NetUtils.isNetworkAvailable()) {
                        ToastUtils.showToast(R.string.no_netWork);
                    } else {
                        VipServiceInfo serviceInfo = (VipServiceInfo) adapter.getItem(position);
                        MobclickAgent.onEvent(view.getContext(), "buy_meal");
                        LoginResp user = AppPrefs.getUserInfo();
                        WebActivity.start(MyVipActivity.this, ResUtils.getStringById(R.string.buy_web_title), ApiUrls.buildSpeedUrlWithId(user != null ? user.getPhone() : "",
                                user != null ? user.getToken() : "", serviceInfo.getSpeedId() + ""));
                    }
                } else if (view.getId() == R.id.tv_vip_disable) {
                    // Disabled rows show the top-up dialog instead of a purchase page for that
                    // type.
                    showNeedMoneyDialog();
                }
            }
        });
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public String getPageName() {
        return "MyVipActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_vip);
    }

    /**
     * Handles only request code 2001, started by the transfer dialog's two buttons.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2001:
                if (resultCode == RESULT_OK) {
                    // The login or registration screen returns the target phone under
                    // vip_trans_result; an empty value means no transfer.
                    String phone = data.getStringExtra("vip_trans_result");
                    if(!TextUtils.isEmpty(phone)) {
                        transferVip(phone);
                    }
                }
                break;
        }
    }

    /**
     * VipTimeUpdate is posted by UserFragment when the VIP expiry is still in the future; the list
     * is then reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPayFinish(VipTimeUpdate event) {
        refreshUser();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_vip_note:
                WebActivity.start(this, "会员服务说明", ApiUrls.vipUrl);
                break;
            case R.id.tv_vip_transfer:
                // Both choices open an account screen with vip_trans_request 1002 and request code
                // 2001, so the returned phone reaches onActivityResult.
                ThreeLayerDialog.builder(this)
                        .setTitle(getString(R.string.vip_transfer))
                        .setDescription(getString(R.string.vip_transfer_notice))
                        .setFirstButtonText(getString(R.string.vip_transfer_old))
                        .setSecondButtonText(getString(R.string.vip_transfer_new))
                        .setListener(new ThreeLayerDialog.ButtonListener() {
                            @Override
                            public void onFirstClick() {
                                Intent intent = new Intent(MyVipActivity.this, LoginActivity.class);
                                intent.putExtra("vip_trans_request", 1002);
                                MyVipActivity.this.startActivityForResult(intent, 2001);
                            }

                            @Override
                            public void onSecondClick() {
                                Intent intent = new Intent(MyVipActivity.this, ForgetPwdActivity.class);
                                intent.putExtra("vip_trans_request", 1002);
                                // The is_register flag opens ForgetPwdActivity for registering a
                                // new account rather than for resetting a password.
                                intent.putExtra("is_register", true);
                                MyVipActivity.this.startActivityForResult(intent, 2001);
                            }
                        })
                        .build()
                        .show();
                break;
        }
    }
}
