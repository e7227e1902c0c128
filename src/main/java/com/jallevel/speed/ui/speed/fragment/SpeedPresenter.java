/*
 * Runs the steps that start and stop acceleration for the speed screen and reports the results to
 * a SpeedContract.SpeedView. refreshSupportType turns the user's unexpired VIP services into a
 * bitmask of VPN and network modes, and toggleSpeed uses it to pick a path. Each path is a chain
 * of asynchronous OkHttpUtils requests: a VPN start, a ping test whose results come back through
 * PingHandler, a /speed/network check, optional token fetches, and /speed/start. The static flags
 * startRequested and vpnStarted, along with the SpeedSpendTime persisted through AppPrefs, record
 * which attempts have already been made. retryStart and handleStartError use them to choose the
 * next fallback. showStartError ends a failed attempt by clearing the saved time and resetting the
 * view.
 */
package com.jallevel.speed.ui.speed.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jallevel.speed.R;
import com.jallevel.speed.SpeedPingService;
import com.jallevel.speed.network.ApiUrls;
import com.jallevel.speed.network.JsonParams;
import com.jallevel.speed.network.LoginRequestListener;
import com.jallevel.speed.network.OkHttpUtils;
import com.jallevel.speed.SpeedControl;
import com.jallevel.speed.data.BaseResp;
import com.jallevel.speed.data.event.SpeedSpendTime;
import com.jallevel.speed.data.pay.PacketResp;
import com.jallevel.speed.data.pay.model.OrderGoodsInfo;
import com.jallevel.speed.data.pay.model.Packet;
import com.jallevel.speed.data.speed.MobileToken;
import com.jallevel.speed.data.speed.QueryAppidResp;
import com.jallevel.speed.data.speed.SpeedInfoResp;
import com.jallevel.speed.data.speed.SpeedNetworkResp;
import com.jallevel.speed.data.speed.SpeedOfVPNResp;
import com.jallevel.speed.data.speed.StartSpeedResp;
import com.jallevel.speed.data.speed.StopSpeedResp;
import com.jallevel.speed.data.speed.Token;
import com.jallevel.speed.data.user.LoginResp;
import com.jallevel.speed.data.user.model.GameInfo;
import com.jallevel.speed.data.user.model.VipServiceInfo;
import com.jallevel.speed.utils.NetUtils;
import com.jallevel.speed.utils.ErrorReporter;
import com.jallevel.speed.utils.LogUtils;
import com.jallevel.speed.utils.ResUtils;
import com.jallevel.speed.utils.AppPrefs;
import com.jallevel.speed.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Every request below answers in a callback, so persisted state and the static flags can change
 * between sending a request and handling its reply; most checks reload speed time for that reason.
 */
public class SpeedPresenter {
    private SpeedContract.SpeedView view;
    /**
     * Bitmask rebuilt by refreshSupportType: bit 1 is VPN, and bits 2 and 4 are the other two
     * service ids. canUseNetwork pairs bit 2 with Wi-Fi and bit 4 with mobile data. It holds
     * whatever the last refresh computed.
     */
    private int supportType = 0;
    /**
     * Set from the needToken field of a /speed/network reply and read by onNetworkReady. It stays
     * false until such a reply arrives.
     */
    private boolean needToken = false;
    /**
     * Last SpeedInfoResp shown to the view, also returned by getSpeedInfo. It may be null after a
     * failed refresh.
     */
    private SpeedInfoResp speedInfo;
    /**
     * In-memory copy of the persisted SpeedSpendTime. loadSpeedTime replaces it, so any change
     * made here must be passed to saveSpeedTime before the next reload or it is lost. Its
     * speedType bits are 1 for VPN, 4 for a mobile start and 2 for any other network start.
     */
    private SpeedSpendTime speedTime;

    /**
     * Static, so it is shared by every presenter. The onStart callbacks of queryAppid, startSpeed
     * and startNetworkTest set it to true. handleStartError and queryNetworkSpeed read it to avoid
     * a second network attempt. It is cleared only by the constructor and resetFlags.
     */
    public static boolean startRequested = false;
    /**
     * Set to true as soon as a startVpnSpeed request begins, whatever its result. retryStart and
     * onStartSuccess use it so that a VPN start is attempted at most once per reset.
     */
    public static boolean vpnStarted = false;

    /**
     * When true and the VPN bit is set, toggleSpeed starts VPN even though the current network
     * does not match a network service.
     */
    public boolean reconnecting = false;

    /**
     * Clears both static flags, so state left over from an earlier presenter's attempts no longer
     * blocks fallbacks. It also loads speed time, which keeps speedTime non-null from the start.
     */
    public SpeedPresenter(SpeedContract.SpeedView view) {
        this.view = view;
        startRequested = false;
        vpnStarted = false;
        loadSpeedTime();

    }

    /**
     * Returns an empty string when no login is saved. Every request built from it is then sent
     * with an empty phone.
     */
    private String getPhone() {
        LoginResp loginResp = AppPrefs.getUserInfo();
        return loginResp != null ? loginResp.getPhone() : "";
    }

    /**
     * Uses the saved game's name when one exists, and otherwise the default_speed string resource.
     */
    private String getSpeedName() {
        String name = ResUtils.getStringById(R.string.default_speed);
        GameInfo gameInfo = AppPrefs.getGameInfo();
        if (gameInfo != null) name = gameInfo.getGameName();
        return name;
    }

    /**
     * Reads the persisted copy rather than the speedTime field, so it reflects the last save.
     */
    private String getAuthCode() {
        SpeedSpendTime speedSpendTime = AppPrefs.getSpendTime();
        return speedSpendTime != null ? speedSpendTime.getAuthCode() : "";
    }

    /**
     * Compares the sort value of the VPN service with that of the service matching a connected
     * network, and network wins only if its value is strictly greater. Example: VPN sort 1 and 4G
     * sort 2 while on mobile data gives 2 > 1, so true. Equal values, or no matching connection
     * (network value 0), give false.
     */
    private boolean is4gFirst() {
        boolean is;
        LoginResp loginResp = AppPrefs.getUserInfo();
        if (loginResp != null) {
            int networkPrior = 0;
            int vpnPrior = 0;
            for (VipServiceInfo vipServiceInfo : loginResp.getVipServiceList()) {
                if (vipServiceInfo.getSpeedId() == VipServiceInfo.SPEED_TYPE_VPN) {
                    vpnPrior = vipServiceInfo.getSort();
                }

                // If both Wi-Fi and mobile count as connected, the matching entry that comes later
                // in the list sets networkPrior.
                if (vipServiceInfo.getSpeedId() == VipServiceInfo.SPEED_TYPE_4G && NetUtils.isMobileConnected()) {
                    networkPrior = vipServiceInfo.getSort();
                }


                if (vipServiceInfo.getSpeedId() == VipServiceInfo.SPEED_TYPE_WIFI && NetUtils.isWifiConnected()) {
                    networkPrior = vipServiceInfo.getSort();
                }


            }
            is = networkPrior > vpnPrior;
        } else
            is = false;
        return is;
    }


    /**
     * Returns 1 whenever Wi-Fi is not connected, including when there is no network at all.
     */
    private int getNetworkType() {
        return NetUtils.isWifiConnected() ? 2 : 1; // WIFI:2  /  GPRS:1 (移动数据)
    }

    /**
     * Example: supportType 6 on Wi-Fi matches through bit 2, so true. supportType 1 is false on
     * any network, because VPN does not count here.
     */
    private boolean canUseNetwork() {
        return (((supportType & 2) != 0) && NetUtils.isWifiConnected()) ||
                (((supportType & 4) != 0) && NetUtils.isMobileConnected());
    }

    //接收ping服务的测速结果
    private static class PingHandler extends Handler {
        /**
         * Weak reference, so pending ping messages do not keep the presenter alive. Once it has
         * been collected, results are dropped.
         */
        WeakReference<SpeedPresenter> presenterRef;

        public PingHandler(SpeedPresenter presenter) {
            this.presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (presenterRef.get() == null) {
                return;
            }
            Bundle bundle = msg.getData();
            // A missing key reads as 0, so a bundle without a VPN ping is treated as a failed VPN
            // probe.
            int serverPing = bundle.getInt("vpnPing", 0);
            if (serverPing <= 0) presenterRef.get().startNetworkTest();//如果vpn延迟不大于0，则继续测试网络
            else {
                int targetPing = bundle.getInt("targetPing", 0);
                int vpnTarget = bundle.getInt("vpnTarget", 0);
                String vpnIp = bundle.getString("TargetIp");
                // The bundle's targetPing goes in as queryVpnSpeed's localPing, vpnPing as
                // cloudGamePing, and vpnTarget as targetPing.
                presenterRef.get().queryVpnSpeed(targetPing, serverPing, vpnTarget, vpnIp);
            }

        }
    }

    /**
     * Created lazily in startPingService and reused for later ping runs.
     */
    PingHandler pingHandler;

    /**
     * If a network acceleration is already running, the failure only toggles the view. Otherwise,
     * when the user holds VPN plus at least one network service (3, 5 or 7), it falls back to
     * onNetworkReady, but only if no network start was requested yet and the current network fits.
     * Every other mask, including VPN-only 1, ends in showStartError.
     */
    public void handleStartError(int errorCode) {
        if (isSpeedingNetwork()) {
            view.onSpeedToggle();
        }
        else
            switch (refreshSupportType()) {
                case 1:
                    showStartError(errorCode);
                    break;
                case 3:
                case 5:
                case 7:
                    if (!startRequested && isNetworkAvailable()) {
                        // Uses needToken as it stands. Before any /speed/network reply that is
                        // false, so this goes straight to startSpeed with no token.
                        onNetworkReady();
                    } else {
                        showStartError(errorCode);
                    }
                    break;
                default:
                    showStartError(errorCode);
                    break;
            }
    }

    //再次判断哪种方式确保应用成功
    private void retryStart(int errorCode) {
        // If VPN is already running, it only refreshes the tab (VPN dropped) or toggles a busy
        // view. Otherwise, a VPN-capable user who has not tried VPN yet falls back to
        // startVpnSpeed. Example: a network start failing with supportType 5 and vpnStarted false
        // starts VPN, and a second failure after that shows the error.
        if (isVpnSpeeding()) {
            if (!SpeedControl.isVpnConnected())//vpn是否断开
            {
                view.refreshMainTab();
            } else {
                if (view.isBusy())
                    view.onSpeedToggle();
            }
        } else {
            int supportType = refreshSupportType();
            if ((supportType & 1) != 0) {//支持vpn加速
                if (!vpnStarted) {
                    startVpnSpeed();
                } else {
                    showStartError(errorCode);
                }
            } else {
                showStartError(errorCode);
            }
        }
    }

    //第三步：获取token后开始加速，失败则重试其他方式
    private void fetchToken(final String url) {
        // Plain GET token path, used when /query/appid returns no appid. An empty token counts as
        // a failure and goes to retryStart(-1).
        OkHttpUtils.get(url, new LoginRequestListener<Token>() {
            @Override
            public void onSuccess(Token token) {
                super.onSuccess(token);
                if (TextUtils.isEmpty(token.getToken())) {
                    onRequestFailed();
                } else {
                    startSpeed(token.getToken());
                }
            }

            @Override
            public void onRequestError() {
                super.onRequestError();
                onRequestFailed();
            }
        });
    }

    //第四步
    private void fetchMobileToken(final String url) {
        // First request of the multi-step token path. The RedirectInfo it returns carries both the
        // redirect URL and the token URL used by the next two steps.
        OkHttpUtils.post(url, "", new LoginRequestListener<MobileToken.RedirectInfo>() {
            @Override
            public void onSuccess(MobileToken.RedirectInfo redirectInfo) {
                super.onSuccess(redirectInfo);
                handleRedirect(redirectInfo);
            }

            @Override
            public void onRequestError() {
                super.onRequestError();
                onRequestFailed();
            }
        });
    }

    //第五步
    private void handleRedirect(final MobileToken.RedirectInfo redirectInfo) {
        // The body of the redirect reply is ignored. Only its success moves on to fetching the
        // token from the token URL taken from the first step.
        OkHttpUtils.post(redirectInfo.getRedirecturl(), "", new LoginRequestListener<MobileToken.RedirectResp>() {

            @Override
            public void onSuccess(MobileToken.RedirectResp redirectResp) {
                super.onSuccess(redirectResp);
                fetchTokenResult(redirectInfo.getTokenurl());
            }

            @Override
            public void onRequestError() {
                super.onRequestError();
                onRequestFailed();
            }
        });
    }

    /**
     * Single POST token path, chosen for the OneCtOperator class name. Its empty-token handling
     * matches fetchToken.
     */
    private void fetchTokenFromUrl(final String url) {
        OkHttpUtils.post(url, "", new LoginRequestListener<Token>() {
            @Override
            public void onSuccess(Token token) {
                super.onSuccess(token);
                if (TextUtils.isEmpty(token.getToken())) {
                    onRequestFailed();
                } else {
                    startSpeed(token.getToken());
                }
            }

            @Override
            public void onRequestError() {
                super.onRequestError();
                onRequestFailed();
            }
        });
    }

    //第六步
    private void fetchTokenResult(final String url) {
        // Passes the result string straight to startSpeed with no empty check.
        OkHttpUtils.post(url, "", new LoginRequestListener<MobileToken.TokenResult>() {
            @Override
            public void onSuccess(MobileToken.TokenResult tokenResult) {
                super.onSuccess(tokenResult);
                startSpeed(tokenResult.getResult());

            }

            @Override
            public void onRequestError() {
                super.onRequestError();
                onRequestFailed();
            }
        });
    }

    /**
     * Uses -1 as the error code when the VPN or ping start request itself fails.
     */
    public void onStartFailed() {
        handleStartError(-1);
    }

    /**
     * Does nothing without a saved auth code. It acts on the reply only while an acceleration is
     * running and no new start has been requested. It locks the main view only when the saved
     * speedType is exactly 1 (VPN alone) and the current network matches a service.
     */
    public void queryNetworkSpeed(int localPing, int targetPing) {
        String authCode = getAuthCode();
        if (TextUtils.isEmpty(authCode)) {
            return;
        }
        OkHttpUtils.post(ApiUrls.buildUrl(ApiUrls.speedBaseUrl, "/speed/network"),
                JsonParams.speedStartRequest(authCode, localPing, targetPing, getSpeedType()),
                new LoginRequestListener<SpeedNetworkResp>() {
                    @Override
                    public void onSuccess(SpeedNetworkResp speedNetworkResp) {
                        super.onSuccess(speedNetworkResp);
                        if (isSpeedStarted() && !startRequested) {
                            if (speedNetworkResp.getResult() == 0 && speedNetworkResp.getType() == 1) {
                                //可加速
                                if (speedNetworkResp.getNeedToken() == 1)
                                    needToken = true;
                                else
                                    needToken = false;
                                // speedTime here is the copy just reloaded by isSpeedStarted on
                                // the line above.
                                if (isSpeedStarted() && speedTime.getSpeedType() == 1) {
                                    if (canUseNetwork()) {
                                        view.setMainLocked(true);
                                    }
                                }
                            } else {
                                //不可加速
                                Log.i("devlog", "无需叠加");
                                if (view.isBusy())
                                    view.onSpeedToggle();
                            }

                        }
                    }
                });
    }

    /**
     * Reports the ping results. A nonzero type starts VPN. Type 0 falls back to the network path
     * unless one is already running. A nonzero result or a request error ends in
     * showStartError(-1).
     */
    public void queryVpnSpeed(int localPing, int cloudGamePing, int targetPing, String targetIp) {
        OkHttpUtils.post(ApiUrls.buildUrl(ApiUrls.speedBaseUrl, "/speed/VPN"),
                JsonParams.pingReport(localPing, cloudGamePing, targetPing, targetIp),
                new LoginRequestListener<SpeedOfVPNResp>() {
                    @Override
                    public void onSuccess(SpeedOfVPNResp speedOfVPNResp) {
                        super.onSuccess(speedOfVPNResp);
                        if (speedOfVPNResp.getResult() == 0) {
                            if (speedOfVPNResp.getType() != 0)
                                startVpnSpeed();
                            else {// 开始移动网络加速检测
                                if (isSpeedingNetwork()) {
                                    view.onSpeedToggle();
                                } else {
                                    startNetworkTest();
                                }
                            }

                        } else {
                            onVpnFailed();
                        }
                    }

                    @Override
                    public void onRequestError() {
                        super.onRequestError();
                        onVpnFailed();
                    }
                });
    }

    private void onVpnFailed() {
        //vpn加速失败，直接退出
        showStartError(-1);
    }

    /**
     * Sets startRequested before the reply so that handleStartError will not start a parallel
     * network attempt. The token route is chosen from the reply: no appid means a plain GET,
     * OneCtOperator means a single POST, and any other class uses the redirect chain. The URLs for
     * the last two are built as url followed by appid.
     */
    private void queryAppid() {
        OkHttpUtils.post(ApiUrls.buildUrl(ApiUrls.speedBaseUrl, "/query/appid"),
                JsonParams.phoneOnlyRequest(getPhone()),
                new LoginRequestListener<QueryAppidResp>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        startRequested = true;
                    }

                    @Override
                    public void onSuccess(QueryAppidResp queryAppidResp) {
                        super.onSuccess(queryAppidResp);
                        LogUtils.debug("tag", queryAppidResp.toString());
                        if (queryAppidResp.getResult() == 0) {
                            if (TextUtils.isEmpty(queryAppidResp.getAppid()))
                                fetchToken(queryAppidResp.getUrl());
                            else if (queryAppidResp.getClassName().equals("OneCtOperator")) {
                                String url = queryAppidResp.getUrl() + queryAppidResp.getAppid();
                                fetchTokenFromUrl(url);
                            } else {
                                String url = queryAppidResp.getUrl() + queryAppidResp.getAppid();
                                fetchMobileToken(url);
                            }
                        } else {
                            retryStart(queryAppidResp.getResult());
                        }
                    }

                    @Override
                    public void onRequestError() {
                        super.onRequestError();
                        onRequestFailed();
                    }
                });
    }

    /**
     * Orders only the first packet marked free, then returns. An empty or null list shows and
     * saves leftDuration -1. A non-empty list with no free packet, or a nonzero result, changes
     * nothing.
     */
    private void queryPacketList() {
        OkHttpUtils.post(ApiUrls.buildUrl(ApiUrls.speedBaseUrl, "/getPacketList"),
                JsonParams.freeRequest(),
                new LoginRequestListener<PacketResp>() {
                    @Override
                    public void onSuccess(PacketResp packetResp) {
                        super.onSuccess(packetResp);
                        if (packetResp.getResult() == 0) {
                            if (packetResp.getPacket() != null && packetResp.getPacket().size() > 0) {
                                List<Packet> packets = packetResp.getPacket();
                                for (Packet packet : packets) {
                                    if (packet.getIsFree() == 1) {
                                        //含有可用的免费套餐
                                        List<OrderGoodsInfo> goodsList = new ArrayList<>();

                                        OrderGoodsInfo info = new OrderGoodsInfo();
                                        info.setGoodsId(packet.getGoodsId());
                                        info.setPacketName(packet.getPacketName());
                                        info.setSpeedId(packet.getSpeedId());
                                        info.setPrice(packet.getPrice());
                                        info.setGoodsAmt(packet.getPayAmt());
                                        info.setMinutes(packet.getMinutes());
                                        goodsList.add(info);
                                        submitOrder(goodsList);
                                        return;
                                    }
                                }
                            } else {
                                if (speedInfo != null)
                                    speedInfo.setLeftDuration(-1);
                                else {
                                    speedInfo = new SpeedInfoResp();
                                    speedInfo.setLeftDuration(-1);
                                }
                                view.showSpeedInfo(speedInfo);
                                AppPrefs.saveSpeedInfo(speedInfo);
                            }
                        }
                    }
                });
    }

    //提交套餐订单
    private void submitOrder(List<OrderGoodsInfo> goodsList) {
        // Submits the order with an empty second field and amount 0.0. On success it reloads speed
        // info, and a 30003 reply to that reload queries packets again.
        OkHttpUtils.post(ApiUrls.buildSpeedUrl("/submit/order"),
                JsonParams.payOrderRequest(getPhone(), "", goodsList, 0.0F),
                new LoginRequestListener<BaseResp>() {
                    @Override
                    public void onSuccess(BaseResp baseResp) {
                        super.onSuccess(baseResp);
                        if (baseResp.getResult() == 0)
                            refreshSpeedInfo();
                    }
                });
    }

    //询问权限是否启动，如果可以启动，自动匹配网络类型自动调用服务
    public void toggleSpeed() {
        // The first check is general connectivity, and the second is whether the network fits a
        // held service. Network-only masks (2, 4, 6) start directly on Wi-Fi with no token, and on
        // mobile they ask /speed/network whether a token is needed. Mask 1 starts VPN. Mixed masks
        // follow is4gFirst. Mask 0 does nothing.
        if (NetUtils.isNetworkAvailable()) {
            int supportType = refreshSupportType();
            if (isNetworkAvailable()) {
                switch (supportType) {
                    case 2:
                    case 4:
                    case 6:
                        if (NetUtils.isWifiConnected()) {
                            view.showSpeedingTime(2);
                        } else if (NetUtils.isMobileConnected()) {
                            view.showSpeedingTime(4);
                        }
                        if (getNetworkType() == 2) {
                            startSpeed("");//无需token
                        } else {
                            startNetworkTest();
                        }
                        break;
                    case 1:
                        view.showSpeedingTime(1);
                        startVpnSpeed();
                        break;
                    case 3:
                    case 5:
                    case 7:
                        if (is4gFirst()) {
                            if (NetUtils.isWifiConnected()) {
                                view.showSpeedingTime(2);
                            } else if (NetUtils.isMobileConnected()) {
                                view.showSpeedingTime(4);
                            }
                            Log.i("devlog", "4G is first");
                            if (getNetworkType() == 2) {
                                startSpeed("");//无需token
                            } else {
                                startNetworkTest();
                            }
                        } else {
                            view.showSpeedingTime(1);
                            Log.i("devlog", "vpn is first");
                            // The VPN-first path starts with a ping test. PingHandler then decides
                            // between VPN and network from the measured delays.
                            startPingService();
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // The local supportType here holds the same value that refreshSupportType just
                // wrote to the field.
                if (reconnecting && (supportType & 1) != 0) {
                    startVpnAndShow();//重连状态下重新启动vpn加速
                } else {
                    view.showNetworkTypeError();
                }
            }
        } else {
            ToastUtils.showToast(R.string.no_netWork);
        }
    }

    /**
     * Shows the VPN (1) speeding time before the request, so the view updates even if the start
     * fails.
     */
    public void startVpnAndShow() {
        view.showSpeedingTime(1);
        startVpnSpeed();
    }

    /**
     * Skipped while SpeedFragment.keepOpen is set or a network acceleration is already running. On
     * success it marks speed time started, ORs in 4 for a mobile reply or 2 otherwise, and
     * replaces the start time. stopSpeed therefore measures from this start.
     */
    public void startSpeed(String token) {
        if (SpeedFragment.keepOpen || isSpeedingNetwork())
            return;

        OkHttpUtils.post(ApiUrls.buildUrl(ApiUrls.speedBaseUrl, "/speed/start"),
                JsonParams.gameSpeedRequest(getSpeedName(), getPhone(), token, getNetworkType(), getAuthCode()),
                new LoginRequestListener<StartSpeedResp>() {

                    // Calls ErrorReporter.refreshIp before falling back through retryStart.
                    private void reportStartError(int errorCode) {
                        ErrorReporter.refreshIp();
                        retryStart(errorCode);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        startRequested = true;
                    }

                    @Override
                    public void onSuccess(StartSpeedResp startSpeedResp) {
                        super.onSuccess(startSpeedResp);
                        if (startSpeedResp.getResult() == 0) {
                            loadSpeedTime();
                            speedTime.setHasStartSpeed(true);

                            if (startSpeedResp.getNetworkType() == 1) {//4g
                                speedTime.setSpeedType(speedTime.getSpeedType() | 4);
                            } else {
                                speedTime.setSpeedType(speedTime.getSpeedType() | 2);
                            }
                            speedTime.setCdrid(startSpeedResp.getResCDRID());
                            speedTime.setStartTime(System.currentTimeMillis());
                            saveSpeedTime(speedTime);

                            onStartSuccess();
                        } else {
                            reportStartError(startSpeedResp.getResult());
                        }
                    }

                    @Override
                    public void onRequestError() {
                        super.onRequestError();
                        reportStartError(-1);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    /**
     * When VPN is not yet running but the user holds it, it also starts the ping test so VPN can
     * be added on top of the network acceleration. In every branch except the VPN-running one, the
     * view is toggled.
     */
    public void onStartSuccess() {
        if (isVpnSpeeding()) {
            view.refreshMainTab();
        } else {
            int supportType = refreshSupportType();
            if ((supportType & 1) != 0) {//支持vpn加速 ，尽管现在加速的已经是非vpn连接

                if (!vpnStarted) {//vpn未启动的话再次启动连接
                    startPingService();
                    view.onSpeedToggle();
                } else {
                    view.onSpeedToggle();
                }
            } else {
                view.onSpeedToggle();
            }
        }
    }

    /**
     * True only for 3, 5 and 7, which is VPN plus at least one network service. VPN-only 1 gives
     * false.
     */
    private boolean isVpnType() {
        boolean is = false;//是否vpn加速
        int supportType = refreshSupportType();
        switch (supportType) {
            case 3:
            case 5:
            case 7:
                is = true;
                break;
        }
        return is;
    }


    /**
     * Routes request errors into retryStart with code -1.
     */
    private void onRequestFailed() {
        retryStart(-1);
    }

    /**
     * Results 0, 30001 and 30003 are all stored, shown and saved, and 30003 also looks for a free
     * packet to order. Any other result only shows a toast of the message followed by the code. On
     * a request error, it builds info from the first VIP service's expiry time, or clears it when
     * there are no services.
     */
    public void refreshSpeedInfo() {
        OkHttpUtils.post(ApiUrls.buildUrl(ApiUrls.speedBaseUrl, "/speed/info"),
                JsonParams.speedTypeRequest(getPhone()),
                new LoginRequestListener<SpeedInfoResp>() {
                    @Override
                    public void onSuccess(SpeedInfoResp speedInfo) {
                        super.onSuccess(speedInfo);
                        if (speedInfo.getResult() == 0) {
                            SpeedPresenter.this.speedInfo = speedInfo;
                            view.showSpeedInfo(speedInfo);
                            AppPrefs.saveSpeedInfo(speedInfo);
                        } else if (speedInfo.getResult() == 30001) {
                            SpeedPresenter.this.speedInfo = speedInfo;
                            view.showSpeedInfo(speedInfo);
                            AppPrefs.saveSpeedInfo(speedInfo);
                        } else if (speedInfo.getResult() == 30003) {
                            SpeedPresenter.this.speedInfo = speedInfo;
                            view.showSpeedInfo(speedInfo);
                            AppPrefs.saveSpeedInfo(speedInfo);
                            //查询免费加速的套餐，如果免费套餐可用则提交
                            queryPacketList();
                        } else {
                            ToastUtils.showToast(speedInfo.getMsg() + speedInfo.getResult());
                        }
                    }

                    @Override
                    public void onRequestError() {
                        super.onRequestError();
                        LoginResp loginResp = AppPrefs.getUserInfo();
                        if (loginResp != null && loginResp.getVipServiceList() != null && loginResp.getVipServiceList().size() != 0) {
                            SpeedPresenter.this.speedInfo = new SpeedInfoResp();
                            SpeedPresenter.this.speedInfo.setEndTime(loginResp.getVipServiceList().get(0).getExpTime());
                            view.showSpeedInfo(speedInfo);
                            AppPrefs.saveSpeedInfo(speedInfo);
                        } else {
                            speedInfo = null;
                            view.showSpeedInfo(speedInfo);
                            AppPrefs.saveSpeedInfo((SpeedInfoResp) null);
                        }
                    }
                });
    }


    /**
     * diff is in milliseconds and is sent as whole seconds, for example 125900 ms becomes 125.
     * Speed time is cleared in onStart, so the local state is reset even if the stop request then
     * fails.
     */
    public void requestStopSpeed(int speedType, final long diff, String authCode, int networkType) {
        OkHttpUtils.post(ApiUrls.buildUrl(ApiUrls.speedBaseUrl, "/speed/stop"),
                JsonParams.speedRecordRequest(getPhone(), getSpeedName(), speedType, diff / 1000, authCode, networkType),
                new LoginRequestListener<StopSpeedResp>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        speedTime = null;
                        saveSpeedTime(null);
                    }

                    @Override
                    public void onSuccess(StopSpeedResp stopSpeedResp) {
                        super.onSuccess(stopSpeedResp);
                        refreshSpeedInfo();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });

    }

    /**
     * Sends network type 3 with an empty token and auth code. vpnStarted becomes true when the
     * request begins. On success it ORs in the VPN bit and stores the auth code, start time and
     * record id, but it does not set hasStartSpeed; markVpnStarted does that.
     */
    public void startVpnSpeed() {
        if (SpeedFragment.keepOpen)
            return;
        OkHttpUtils.post(ApiUrls.buildUrl(ApiUrls.speedBaseUrl, "/speed/start"),
                JsonParams.gameSpeedRequest(getSpeedName(), getPhone(), "", 3, ""),
                new LoginRequestListener<StartSpeedResp>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        vpnStarted = true;
                    }

                    @Override
                    public void onSuccess(StartSpeedResp startSpeedResp) {
                        super.onSuccess(startSpeedResp);
                        if (startSpeedResp.getResult() == 0) {
                            loadSpeedTime();
                            speedTime.setSpeedType(speedTime.getSpeedType() | 1);
                            speedTime.setAuthCode(startSpeedResp.getAuthCode());
                            speedTime.setStartTime(System.currentTimeMillis());
                            speedTime.setCdrid(startSpeedResp.getResCDRID());
                            saveSpeedTime(speedTime);
                            // Passes the VPN info from the reply to SpeedControl before the tab is
                            // refreshed.
                            SpeedControl.setVpnInfo(startSpeedResp.getVpnInfo());

                            view.refreshMainTab();
                        } else {
                            //根据具体不同的错误码处理不同事件
                            handleStartError(startSpeedResp.getResult());
                        }
                    }

                    @Override
                    public void onRequestError() {
                        super.onRequestError();
                        onStartFailed();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    //开始vpn检测网络
    public void startPingService() {
        // Sends the same start request as startVpnSpeed but records only the returned auth code.
        // It neither sets vpnStarted nor adds the VPN bit, and the ping service then reports to
        // pingHandler.
        OkHttpUtils.post(ApiUrls.buildUrl(ApiUrls.speedBaseUrl, "/speed/start"),
                JsonParams.gameSpeedRequest(getSpeedName(), getPhone(), "", 3, ""),
                new LoginRequestListener<StartSpeedResp>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(StartSpeedResp startSpeedResp) {
                        super.onSuccess(startSpeedResp);
                        if (startSpeedResp.getResult() == 0) {
                            SpeedControl.setVpnInfo(startSpeedResp.getVpnInfo());
                            loadSpeedTime();
                            speedTime.setAuthCode(startSpeedResp.getAuthCode());
                            saveSpeedTime(speedTime);
                            if (pingHandler == null) pingHandler = new PingHandler(SpeedPresenter.this);
                            SpeedPingService.startPing(startSpeedResp.getVpnInfo(), pingHandler);
                        } else {
                            //根据具体不同的错误码处理不同事件
                            handleStartError(startSpeedResp.getResult());
                        }
                    }


                    @Override
                    public void onRequestError() {
                        super.onRequestError();
                        onStartFailed();
                    }
                });
    }


    //开始网络检测
    public void startNetworkTest() {
        // Sends the saved auth code only while an acceleration is running, with both pings as 0. A
        // result of 0 with a type other than 1 still goes to retryStart, with code 0.
        String authCode = isSpeedStarted() ? getAuthCode() : "";
        OkHttpUtils.post(ApiUrls.buildUrl(ApiUrls.speedBaseUrl, "/speed/network"),
                JsonParams.speedStartRequest(authCode, 0, 0, getSpeedType()),
                new LoginRequestListener<SpeedNetworkResp>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        startRequested = true;
                    }

                    @Override
                    public void onSuccess(SpeedNetworkResp speedNetworkResp) {
                        super.onSuccess(speedNetworkResp);
                        if (speedNetworkResp.getResult() == 0) {
                            if (speedNetworkResp.getType() == 1) {
                                if (speedNetworkResp.getNeedToken() == 1) {
                                    needToken = true;
                                } else
                                    needToken = false;

                                onNetworkReady();//条件具备，开始加速
                            } else {
                                retryStart(speedNetworkResp.getResult());
                            }
                        } else {
                            retryStart(speedNetworkResp.getResult());
                        }
                    }

                    @Override
                    public void onRequestError() {
                        super.onRequestError();
                        onRequestFailed();
                    }
                });
    }


    /**
     * Relies on needToken having been set by the latest /speed/network reply.
     */
    public void onNetworkReady() {
        if (needToken) queryAppid();//需要token则继续
        else startSpeed("");//不需要token则直接开始
    }

    /**
     * Also true for a VPN-only user (mask exactly 1) on any network. Example: mask 3 on mobile
     * data gives false, because neither canUseNetwork nor the exact-1 case applies.
     */
    public boolean isNetworkAvailable() {
        boolean is = false;
        if (NetUtils.isNetworkAvailable()) {
            if (canUseNetwork()) {//当前网络是合乎的
                is = true;
            } else {
                if (supportType == 1) {
                    is = true;
                } else {
                    is = false;
                }
            }
        }
        return is;
    }

    /**
     * Each branch ends in view.onSpeedToggle. The checks still reload speed time and refresh
     * supportType as they run.
     */
    public void showSpeedView() {
        if (isSpeedingNetwork()) {
            view.onSpeedToggle();
        } else {
            if (isVpnType() && !startRequested) {
                view.onSpeedToggle();
            } else {
                view.onSpeedToggle();
            }
        }
    }

    /**
     * Resets the field to 0 first, so a missing login or empty service list yields 0. Expiry is
     * compared in seconds against the current time divided by 1000. Example: active services with
     * ids 3 and 1 give 1 | 4 = 5. Unknown ids are ignored, and a repeated id leaves the mask
     * unchanged.
     */
    public int refreshSupportType() {
        supportType = 0;
        LoginResp loginResp = AppPrefs.getUserInfo();
        if (loginResp == null || loginResp.getVipServiceList() == null || loginResp.getVipServiceList().size() == 0) {
            return supportType;
        } else {
            List<VipServiceInfo> vipServiceInfos = loginResp.getVipServiceList();
            //未过期的服务按speedId记入位标志：speedId 3 -> 1，speedId 2 -> 2，speedId 1 -> 4
            for (VipServiceInfo vipServiceInfo : vipServiceInfos) {
                if (vipServiceInfo.getExpTime() > System.currentTimeMillis() / 1000) {
                    if (3 == vipServiceInfo.getSpeedId())
                        supportType |= 1;
                    if (2 == vipServiceInfo.getSpeedId())
                        supportType |= 2;
                    if (1 == vipServiceInfo.getSpeedId()) {
                        supportType |= 4;
                    }
                }

            }
            LogUtils.debug("devlog", "support type = " + supportType);
            return supportType;
        }
    }


    public SpeedInfoResp getSpeedInfo() {
        return speedInfo;
    }

    /**
     * Puts the cached copy in the field right away, so getSpeedInfo has a value before the refresh
     * reply replaces it.
     */
    public void loadSpeedInfo() {
        speedInfo = AppPrefs.getSpeedInfo();
        refreshSpeedInfo();
    }

    /**
     * Reloads first, then requires both the started flag and the VPN bit.
     */
    public boolean isVpnSpeeding() {
        loadSpeedTime();
        return (speedTime.isHasStartSpeed() && ((speedTime.getSpeedType() & 1) != 0));
    }

    public boolean isSpeedingNetwork() {
        loadSpeedTime();
        // Any started state other than VPN alone counts. Example: speedType 5 gives true, 1 gives
        // false, and 0 while started gives true.
        return (speedTime.isHasStartSpeed() && speedTime.getSpeedType() != 1);
    }

    /**
     * Fire-and-forget upload. The default listener ignores the reply.
     */
    public void uploadGameNetwork(int pingValue) {
        OkHttpUtils.post(ApiUrls.buildUrl(ApiUrls.speedBaseUrl, "/gameUp/network"),
                JsonParams.pingLogRequest(getPhone(), pingValue),
                new LoginRequestListener<>());
    }

    /**
     * Leaves speedTime non-null by creating an empty SpeedSpendTime when nothing is saved.
     */
    private void loadSpeedTime() {
        speedTime = AppPrefs.getSpendTime();
        if (speedTime == null) speedTime = new SpeedSpendTime();
    }

    public void saveSpeedTime(SpeedSpendTime time) {
        AppPrefs.saveSpendTime(time);
    }

    /**
     * Reloads before writing, so the change lands on the persisted state rather than on a stale
     * copy.
     */
    public void setSpeedStarted(boolean started) {
        loadSpeedTime();
        speedTime.setHasStartSpeed(started);
        saveSpeedTime(speedTime);
    }


    public boolean isSpeedStarted() {
        loadSpeedTime();
        return speedTime.isHasStartSpeed();
    }

    /**
     * 因为vpn加速很特殊所以加速类型不一样
     */
    public int getSpeedType() {
        // Reads the in-memory field without reloading. Mobile ranks first, then the other network
        // bit, then VPN. Example: speedType 5 returns 1, and speedType 1 returns 3. With nothing
        // started, it falls back to the current network type.
        if (speedTime != null && speedTime.isHasStartSpeed() && speedTime.getSpeedType() > 0) {
            if ((speedTime.getSpeedType() & 4) != 0)
                return 1;
            else if ((speedTime.getSpeedType() & 2) != 0)
                return 2;
            else if ((speedTime.getSpeedType() & 1) != 0)
                return 3;
        }

        return getNetworkType();
    }


    /**
     * Sets both the started flag and the VPN bit and saves them. isVpnSpeeding needs both.
     */
    public void markVpnStarted() {
        loadSpeedTime();
        speedTime.setHasStartSpeed(true);
        speedTime.setSpeedType(speedTime.getSpeedType() | 1);
        saveSpeedTime(speedTime);
    }

    /**
     * Clears both static flags so that fallbacks to VPN and network can be attempted again.
     */
    public void resetFlags() {
        vpnStarted = false;
        startRequested = false;
    }

    /**
     * The duration runs from the saved start time, and the network type is the current one rather
     * than the one at start. Nothing is sent when no acceleration is marked started.
     */
    public void stopSpeed(int speedType) {
        loadSpeedTime();
        if (!speedTime.isHasStartSpeed()) {
            LogUtils.error("devlog", "stopSpeed error : no speed is start");
        } else
            requestStopSpeed(speedType, System.currentTimeMillis() - speedTime.getStartTime(), speedTime.getAuthCode(), getNetworkType());
    }

    /**
     * Clears speed time both in memory and in storage before resetting the view. The toast joins
     * the open_speed_fail text with the formatted error code.
     */
    private void showStartError(int errorCode) {
        speedTime = null;
        saveSpeedTime(null);
        view.resetUi();
        ToastUtils.showToast(ResUtils.getStringById(R.string.open_speed_fail) + ResUtils.getFormattedString(R.string.toast_error_code, errorCode));
    }
}
