/*
 * Shows a web page in a WebView and links it to native purchase, payment and qualification flows.
 * Page script calls the JsBridge methods: buy leads through purchase and startPurchase to a
 * pay-type dialog and then submitOrder, which opens a second instance of this activity on the
 * payment URL with request code 0x10. That child reports back through finishPay, or the order is
 * checked with queryOrderStatus, and failures end in showPayFailure. When the start URL begins
 * with ApiUrls.indexUrl, each finished load runs queryQualification, whose results return to the
 * page through runScript, and network changes reload the page with a new networkStatus.
 */
package com.jallevel.speed.ui.web;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallevel.speed.GzApplication;
import com.jallevel.speed.R;
import com.jallevel.speed.network.ApiUrls;
import com.jallevel.speed.network.JsonParams;
import com.jallevel.speed.network.LoginRequestListener;
import com.jallevel.speed.network.OkHttpUtils;
import com.jallevel.speed.base.TitleBarActivity;
import com.jallevel.speed.data.event.LoginEvent;
import com.jallevel.speed.data.event.PayFinishEvent;
import com.jallevel.speed.data.pay.PayOrderResp;
import com.jallevel.speed.data.pay.PayTypeResp;
import com.jallevel.speed.data.pay.PayTypeResult;
import com.jallevel.speed.data.pay.QueryPayStatusResp;
import com.jallevel.speed.data.pay.Result;
import com.jallevel.speed.data.pay.model.OrderGoodsInfo;
import com.jallevel.speed.data.speed.OrderQualificationResp;
import com.jallevel.speed.data.user.LoginResp;
import com.jallevel.speed.data.user.model.SpeedTypeInfo;
import com.jallevel.speed.ui.MainActivity;
import com.jallevel.speed.ui.login.ForgetPwdActivity;
import com.jallevel.speed.ui.login.LoginActivity;
import com.jallevel.speed.utils.AppConfig;
import com.jallevel.speed.utils.AppPrefs;
import com.jallevel.speed.utils.ErrorReporter;
import com.jallevel.speed.utils.ImageSaver;
import com.jallevel.speed.utils.NetUtils;
import com.jallevel.speed.utils.ResUtils;
import com.jallevel.speed.utils.StringUtils;
import com.jallevel.speed.utils.ToastUtils;
import com.jallevel.speed.view.dialog.LoadingDialog;
import com.jallevel.speed.view.dialog.PayDialog;
import com.jallevel.speed.view.dialog.PrivacyDialog;
import com.jallevel.speed.view.dialog.ThreeLayerDialog;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with NetUtils as a network listener in onCreate and removed in onDestroy, so
 * onNetworkTypeChanged only fires while the activity exists.
 */
public class WebActivity extends TitleBarActivity implements NetUtils.NetworkListener {

    /**
     * Start URL from the "key_url" extra. Most index-page checks test this field rather than the
     * page currently shown, and onEventAboutLogin replaces it after a login.
     */
    private String url;
    /**
     * Title from the "PAGE_TYPE" extra. An empty value hides the title bar, and a value equal to
     * the share_prize string adds the prize-detail button and consumes long presses.
     */
    private String pageType;
    /**
     * Built in initParams and set to null in onDestroy, so delayed tasks and callbacks check it
     * before use.
     */
    private WebView webView;
    private RelativeLayout webContainer;


    private RelativeLayout tempContainer;

    private ProgressBar progressBar;
    /**
     * Set when a navigation is handed to an installed payment app. onResume reads it together with
     * hasPaused to load the returnUrl once the user comes back.
     */
    private boolean launchedExternalApp = false;

    /**
     * Lets http and https loads run inside the WebView, hands the three payment-app schemes to
     * other apps, and reruns the qualification check after loads when the start URL is an index
     * page.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
            // Tests the activity's start URL, not s, so on an index start page every finished load
            // triggers queryQualification, including loads of pages reached later.
            if (url.startsWith(ApiUrls.indexUrl)) {
                queryQualification();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        // Either button cancels the handler, so the page with the certificate error is not loaded
        // whichever one the user picks.
        @Override
        public void onReceivedSslError(WebView webView, final SslErrorHandler handler, SslError sslError) {
            AlertDialog.Builder builder = new AlertDialog.Builder(WebActivity.this);
            builder.setMessage(R.string.continue_ignore_ssl);
            builder.setPositiveButton(ResUtils.getStringById(R.string.measure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    handler.cancel();
                }
            });
            builder.setNegativeButton(ResUtils.getStringById(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    handler.cancel();
                }
            });
            builder.create().show();
        }

        // Only the weixin, alipay and alipays schemes are sent to other apps; every other non-http
        // scheme is left to the default WebViewClient result.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean returnValue = true;
            Log.i("kai", "overrideUrlLoading  : " + withoutQuery(url));
            // Cleared on every navigation, so only the latest hand-off to a payment app counts
            // when the activity resumes.
            launchedExternalApp = false;
            // Returning false for http and https lets the WebView load the page itself; other
            // schemes go through the branch below.
            boolean isHttpOrHttps = url.startsWith("http:") || url.startsWith("https:");
            if (!isHttpOrHttps) {
                try {
                    // The payment URL is opened with an ACTION_VIEW intent and true is returned,
                    // so the WebView does not try to load it.
                    if (url.startsWith("weixin://") || url.startsWith("alipay://") || url.startsWith("alipays://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        launchedExternalApp = true;
                        return returnValue;
                    }
                } catch (Exception e) {
                    if (url.startsWith("weixin://")) {
                        ToastUtils.showToast("尚未安装微信客户端");
                        finish();
                    } else if (url.startsWith("alipay://") || url.startsWith("alipays://")) {
                        ToastUtils.showToast("尚未安装支付宝客户端");
                        finish();
                    }
                    view.loadUrl(url);
                }
                // Reached for non-http schemes other than the payment ones, and after a failed
                // hand-off.
                returnValue = super.shouldOverrideUrlLoading(view, url);
            } else {
                returnValue = false;
            }

            return returnValue;
        }
    };


    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView webView, int progress) {
        }
    };

    // 日志中去掉查询参数，避免泄露手机号和 token
    private static String withoutQuery(String link) {
        if (link == null) {
            return null;
        }
        int index = link.indexOf('?');
        return index < 0 ? link : link.substring(0, index);
    }

    private String getQueryParam(String url, String paramName) {
        String value = null;
        try {
            value = Uri.parse(url).getQueryParameter(paramName);
        } catch (Exception e) {

        }
        if (TextUtils.isEmpty(value)) {
            try {
                value = Uri.parse(URLDecoder.decode(url)).getQueryParameter(paramName);
            } catch (Exception e) {

            }
        }
        return value;
    }


    /**
     * Replaces the value of an existing paramName=value pair by regular expression, stopping at
     * the next '&'. A URL without that parameter comes back unchanged, since nothing is appended.
     * Example: "p?networkStatus=1&a=b" with "WiFi" gives "p?networkStatus=WiFi&a=b".
     */
    private String replaceQueryParam(String url, String paramName, String newValue) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(url)) {
            return url.replaceAll("(" + paramName + "=[^&]*)", paramName + "=" + newValue);
        }
        return url;
    }

    /**
     * Maps a pay result code to feedback. 2 shows a toast, 1 shows nothing, and any other code,
     * including -1 from a failed status request, opens a dialog whose retry reopens the pay-type
     * dialog with the stored payTypeList, orderGoods and amount.
     */
    private void showPayFailure(int result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (result == 2) {
            ToastUtils.showToast(R.string.can_not_get_pay_result);
        } else if (result != 1) {
            builder.setTitle(R.string.pay_fail);
            builder.setMessage(R.string.pay_fail_msg);
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // payTypeList is null when no pay-type list was fetched for the current
                    // purchase, since purchase clears it; retry then only closes the dialog.
                    if (payTypeList != null && orderGoods != null) {
                        showPayTypeDialog(payTypeList, orderGoods, amount);
                    }
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Last pay-type list shown, kept so the retry in showPayFailure can reopen the same choices;
     * purchase clears it.
     */
    List<PayTypeResp> payTypeList;

    /**
     * Set in onResume and cleared in onPause. The delayed returnUrl load checks it so it does not
     * run while another screen is in front.
     */
    boolean isForeground = false;
    /**
     * Becomes true at the first pause and stays true for the life of the activity.
     */
    boolean hasPaused = false;

    /**
     * Collects qualification results under "Four" and "WiFi" until recordQualification sends them
     * to the page, then starts over empty.
     */
    JSONObject qualifyResult = new JSONObject();

    /**
     * Stores one result (1 pass, 0 refused, -1 request error, as set in queryQualification's
     * listeners) and sends the object once it is complete. With mobile data connected, the first
     * result is sent at once; otherwise both keys must be present. Example: on a non-mobile
     * connection, type 2 with 0 and then type 1 with 1 dismiss the loading dialog and run
     * zigeJiaoyan with both keys after the second call.
     */
    private void recordQualification(int type, int result) {
        try {
            if (type == 1) {
                qualifyResult.put("Four", result);
            } else {
                qualifyResult.put("WiFi", result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (webView != null && (NetUtils.isMobileConnected() || (qualifyResult.has("Four") && qualifyResult.has("WiFi")))) {
            Log.i("kai", "zige:-- " + qualifyResult.toString());
            qualificationDialog.dismiss();
            runScript("zigeJiaoyan(" + qualifyResult.toString() + ")");
            qualifyResult = new JSONObject();
        }
    }


    /**
     * Opens this activity with the extras onCreate reads: url under "key_url" and pageType under
     * "PAGE_TYPE".
     */
    public static void start(Context context, String pageType, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("key_url", url);
        intent.putExtra("PAGE_TYPE", pageType);
        context.startActivity(intent);
    }

    /**
     * Clears the page's order, then posts the order for the stored phone with the chosen pay
     * channel (qudao), showing a loading dialog while the request runs. Result 0 with an empty
     * channel and a zero amount posts PayFinishEvent. Result 0 otherwise opens a new WebActivity
     * on the returned URL with request code 0x10, which onActivityResult handles. Results 215, 240
     * and 241 each open their own dialog, and any other result shows the server message.
     */
    private void submitOrder(final String qudao, final List<OrderGoodsInfo> orderGoods, final float amount) {
        runScript("clearOrder()");
        final String phone = AppPrefs.getUserInfo().getPhone();
        OkHttpUtils.post(ApiUrls.buildSpeedUrl("/submit/order"), JsonParams.payOrderRequest(phone, qudao, orderGoods, amount), new LoginRequestListener<PayOrderResp>() {

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onSuccess(PayOrderResp data) {
                super.onSuccess(data);
                if (data.getResult() == 0) {
                    if (TextUtils.isEmpty(qudao) && amount == 0) {
                        ToastUtils.showToast("购买成功");
                        postEvent(new PayFinishEvent());
                    } else {
                        // No PAGE_TYPE extra is set, so the child instance hides its title bar.
                        Intent intent = new Intent(WebActivity.this, WebActivity.class);
                        intent.putExtra("key_url", data.getUrl());
                        startActivityForResult(intent, 0x10);
                    }
                } else if (data.getResult() == 215) {
                    showCannotBuyDialog(data.getMsg());
                } else if (data.getResult() == 240) {
                    showViewPrivacyDialog(data.getMsg());
                } else if (data.getResult() == 241) {
                    showRetryPayDialog(data.getMsg());
                } else {
                    ToastUtils.showToast(data.getMsg());
                }
            }

            @Override
            public void onRequestError() {
                super.onRequestError();
                ToastUtils.showToast(R.string.request_service_fail);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoading();
            }
        });
    }

    /**
     * A zero total with every item free skips payment and submits directly with an empty channel
     * and amount 0. Otherwise the allowed pay types are fetched and shown, and a non-zero result
     * shows the server message instead.
     */
    private void startPurchase(final List<OrderGoodsInfo> orderGoods, final float amount) {
        if (amount == 0 && isAllFree(orderGoods)) {
            submitOrder("", orderGoods, 0);
        } else {
            OkHttpUtils.post(ApiUrls.buildSpeedUrl("/queryZflb"), JsonParams.phoneDeviceRequest(AppPrefs.getUserInfo().getPhone()), new LoginRequestListener<PayTypeResult>() {

                @Override
                public void onSuccess(PayTypeResult data) {
                    super.onSuccess(data);
                    if (data.getResult() != 0) {
                        ToastUtils.showToast(data.getMsg());
                    } else {
                        showPayTypeDialog(data.getData(), orderGoods, amount);
                    }
                }

                @Override
                public void onRequestError() {
                    super.onRequestError();
                    ToastUtils.showToast(ResUtils.getStringById(R.string.request_service_fail));
                }
            });
        }
    }

    /**
     * Goods and amount of the purchase in progress. purchase sets them, and the dialog buttons and
     * the pay-failure retry reuse them.
     */
    List<OrderGoodsInfo> orderGoods;
    float amount;

    /**
     * Chooses the path for a purchase started by the page. Without a stored phone, a speed type
     * with speedId 3 offers login or guest purchase; otherwise login is required. With a phone but
     * no base info, payment starts directly. With base info, it starts only if the goods include
     * speedId 3; otherwise a notice dialog asks first. The int amount is stored in the float
     * field.
     */
    private void purchase(final List<OrderGoodsInfo> orderGoods, int amount) {
        this.orderGoods = orderGoods;
        this.amount = amount;
        payTypeList = null;
        final LoginResp resp = AppPrefs.getUserInfo();
        if (resp == null || TextUtils.isEmpty(resp.getPhone())) {  //未登录用户购买
            List<SpeedTypeInfo> types = GzApplication.getSpeedTypes();
            if (hasBasicSpeedType(types)) {
                showMemberPurchaseDialog();
            } else {
                showLoginRequiredDialog();
            }
        } else {
            if (resp.getBaseInfo() == null) {  //已登陆，但没有基础加速服务
                startPurchase(orderGoods, amount);
            } else {
                if (hasBasicSpeedGoods(orderGoods)) {   //购买商品里有基础加速套餐
                    startPurchase(orderGoods, amount);
                } else {
                    showBasicSpeedDialog();
                }
            }
        }
    }

    /**
     * Remembers the list for retry, then shows it. Choosing a type submits the order with that
     * type's id as the channel string.
     */
    private void showPayTypeDialog(final List<PayTypeResp> data, final List<OrderGoodsInfo> orderGoods, final float amount) {
        payTypeList = data;
        PayDialog dialog = new PayDialog(this);
        dialog.setPayTypes(data);
        dialog.show();
        dialog.setListener(new PayDialog.PayTypeListener() {
            @Override
            public void onPayTypeSelected(PayTypeResp bean) {
                submitOrder(String.valueOf(bean.getZFTypeId()), orderGoods, amount);
            }
        });

    }

    /**
     * True if any speed type has speedId 3; null or empty gives false.
     */
    private boolean hasBasicSpeedType(List<SpeedTypeInfo> types) {
        if (types != null && types.size() != 0) {
            for (SpeedTypeInfo info : types) {
                if (info.getSpeedId() == 3) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True if any ordered item has speedId 3; null gives false.
     */
    private boolean hasBasicSpeedGoods(List<OrderGoodsInfo> orderGoods) {
        if (orderGoods != null) {
            for (OrderGoodsInfo info : orderGoods) {
                if (info.getSpeedId() == 3) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Loading dialog shown while qualification requests run. A new query dismisses and replaces
     * the previous one, and recordQualification dismisses it when results are sent.
     */
    LoadingDialog qualificationDialog;

    /**
     * Loads the URL and clears the back history 2000 ms later, after the new page has had time to
     * become the current entry, so back does not return to pages from before the reload. The null
     * check covers an activity destroyed during the delay.
     */
    private void loadUrlAndClearHistory(String nextUrl) {
        webView.loadUrl(nextUrl);
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.clearHistory();
                }
            }
        }, 2000);
    }

    /**
     * True when every item has a goods amount of 0. An empty list counts as free, and the list
     * must not be null.
     */
    private boolean isAllFree(List<OrderGoodsInfo> orderGoods) {
        boolean isFree = true;
        for (OrderGoodsInfo info : orderGoods) {
            if (info.getGoodsAmt() != 0) {
                isFree = false;
                break;
            }
        }
        return isFree;
    }

    /**
     * 购买失败后再去查询订单状态
     */
    private void queryOrderStatus(final String orderId) {
        // Asks the server for the order's final status. Status 1 opens MainActivity with 1, posts
        // a PayFinishEvent flagged to show a dialog and finishes. Any other status goes to
        // showPayFailure, and a failed request is passed on as -1, which opens the failure dialog.
        OkHttpUtils.post(ApiUrls.buildSpeedUrl("/queryOrderStatus"), JsonParams.transactionRequest(AppPrefs.getUserInfo().getPhone(), orderId), new LoginRequestListener<QueryPayStatusResp>() {

            @Override
            public void onSuccess(QueryPayStatusResp data) {
                super.onSuccess(data);
                Intent intent = new Intent();
                intent.putExtra("result", data.getOrderStatus());
                intent.putExtra("orderID", orderId);
                PayFinishEvent event = new PayFinishEvent();
                event.setIntent(intent);
                if (data.getOrderStatus() == 1) {
                    event.setShowDialog(true);
                    MainActivity.start(WebActivity.this, 1);
                    postEvent(event);
                    finish();
                } else {
                    showPayFailure(data.getOrderStatus());
                }
            }

            @Override
            public void onRequestError() {
                super.onRequestError();
                showPayFailure(-1);
            }
        });
    }

    /**
     * Sends an analytics event through MobclickAgent; an empty id is dropped.
     */
    private void countEvent(String eventId) {
        if (TextUtils.isEmpty(eventId)) return;
        MobclickAgent.onEvent(this, eventId);
    }

    /**
     * Shown for order result 215 with the server's message.
     */
    private void showCannotBuyDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("不可购买");
        builder.setMessage(msg);
        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Shown for order result 240. Confirming loads ApiUrls.infoUrl in this WebView, replacing the
     * current page.
     */
    private void showViewPrivacyDialog(String msg) {
        PrivacyDialog dialog = new PrivacyDialog(this);
        dialog.setTitle("购买提示");
        dialog.setContent(msg);
        dialog.setConfirm("查看", new PrivacyDialog.PrivacyClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                WebActivity.this.webView.loadUrl(ApiUrls.infoUrl);
                dialog.dismiss();
            }
        });
        dialog.setCancel("退出");
        dialog.show();
    }

    /**
     * Shown for order result 241. Confirming reloads the start URL with history cleared.
     */
    private void showRetryPayDialog(String msg) {
        PrivacyDialog dialog = new PrivacyDialog(this);
        dialog.setTitle("购买提示");
        dialog.setContent(msg);
        dialog.setConfirm("重试", new PrivacyDialog.PrivacyClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                loadUrlAndClearHistory(url);
            }
        });
        dialog.setCancel("退出");
        dialog.show();
    }

    /**
     * Shows the title bar only for a non-empty pageType. The back button first tries web history
     * through goBackInWebView and otherwise finishes. On the share_prize page, a right button
     * opens the prize detail page built from the stored phone and token; it does nothing when no
     * user info is stored.
     */
    private void setupTitleBar() {
        if (TextUtils.isEmpty(pageType)) {
            getTitleBar().setVisibility(View.GONE);
        } else {
            getTitleBar().setVisibility(View.VISIBLE);
        }
        getTitleBar().setTitle(pageType);
        getTitleBar().setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!goBackInWebView()) {
                    finish();
                }
            }
        });
        if (TextUtils.equals(ResUtils.getStringById(R.string.share_prize), pageType)) {
            getTitleBar().setRightButton(getString(R.string.prize_detail), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginResp loginResp = AppPrefs.getUserInfo();
                    if (loginResp != null) {
                        WebActivity.start(WebActivity.this, ResUtils.getStringById(R.string.prize_detail), ApiUrls.buildRewardUrl(loginResp.getPhone(), loginResp.getToken()));
                    }
                }
            });
        }
    }

    /**
     * Returns true when it handled back. That happens only when the start URL is an index page and
     * the WebView has history; it then steps back and reruns the qualification check. In every
     * other case the caller closes the activity.
     */
    private boolean goBackInWebView() {
        if (webView != null && webView.canGoBack()) {
            if (url.startsWith(ApiUrls.indexUrl)) {
                webView.goBack();
                if (url.startsWith(ApiUrls.indexUrl)) {
                    queryQualification();
                }
                return true;
            }
        }
        return false;
    }


    /**
     * Set after the first successful QR poster save, so later saves from the same activity only
     * show a notice.
     */
    private boolean qrSaved = false;

    /**
     * Enables JavaScript, DOM storage, zoom gestures without on-screen controls and a wide
     * viewport. Index, reward and code pages bypass the cache so each load comes from the network,
     * while other pages use the default cache mode. Images load automatically only from KitKat on,
     * and from Lollipop on, mixed http content on https pages is blocked.
     */
    private void configureWebSettings() {
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        WebSettings settings = webView.getSettings();
        webView.setSaveEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);


        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setLoadWithOverviewMode(true);
        settings.setGeolocationEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setDisplayZoomControls(false);

        if (!TextUtils.isEmpty(url) && (url.startsWith(ApiUrls.indexUrl) || url.startsWith(ApiUrls.rewardUrl) || url.startsWith(ApiUrls.codeUrl))) {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    /**
     * Offered to users without a stored phone when a speed type with speedId 3 exists. The first
     * button opens login, and the second buys as a guest with the stored goods and amount.
     */
    private void showMemberPurchaseDialog() {
        ThreeLayerDialog.builder(this)
                .setTitle("购买会员套餐")
                .setDescription("登录飞帆账号购买，可跨平台享受会员权益。直接购买，会员套餐仅可在当前设备使用。")
                .setFirstButtonText("登录飞帆帐号购买")
                .setSecondButtonText("游客身份购买")
                .setCancelText(getString(R.string.cancel))
                .setListener(new ThreeLayerDialog.ButtonListener() {
                    @Override
                    public void onFirstClick() {
                        startActivity(new Intent(WebActivity.this, LoginActivity.class));
                    }

                    @Override
                    public void onSecondClick() {
                        startPurchase(orderGoods, amount);
                    }
                })
                .build()
                .show();
    }

    /**
     * Shown to users with base info whose goods lack speedId 3. The first button continues with
     * the stored goods and amount.
     */
    private void showBasicSpeedDialog() {
        ThreeLayerDialog.builder(this)
                .setTitle("温馨提示")
                .setDescription("专属优化服务必须配合基础加速服务使用，若基础加速服务过期失效，则必须续费基础加速服务后方可继续使用专属优化服务。")
                .setFirstButtonText("继续付款")
                .setSecondButtonText("去购买基础加速套餐")
                .setCancelText("取消")
                .setListener(new ThreeLayerDialog.ButtonListener() {
                    @Override
                    public void onFirstClick() {
                        startPurchase(orderGoods, amount);
                    }

                    @Override
                    public void onSecondClick() {

                    }
                })
                .build()
                .show();

    }

    /**
     * Offers login, or registration through ForgetPwdActivity with the is_register and
     * is_back_main extras set.
     */
    private void showLoginRequiredDialog() {
        ThreeLayerDialog.builder(this)
                .setTitle("不可购买")
                .setDescription("4G和WIFI专属加速是基于电信运营商的物理加速方式，故需要您使用手机号登录后才能确认购买和使用的资格，感谢您的谅解。详情请见<购前必读>。")
                .setFirstButtonText("登录飞帆帐号购买")
                .setSecondButtonText("注册新账号购买")
                .setListener(new ThreeLayerDialog.ButtonListener() {
                    @Override
                    public void onFirstClick() {
                        startActivity(new Intent(WebActivity.this, LoginActivity.class));
                    }

                    @Override
                    public void onSecondClick() {
                        Intent intent = new Intent(WebActivity.this, ForgetPwdActivity.class);
                        intent.putExtra("is_register", true);
                        intent.putExtra("is_back_main", true);
                        startActivity(intent);
                    }
                })
                .build()
                .show();
    }

    /**
     * Runs only for users with a stored phone. A new loading dialog, which touches outside it
     * cannot cancel, replaces any earlier one. Network code 1 queries speedId 2, recorded as type
     * 2 under "WiFi", and then speedId 1. Code 2 queries only speedId 1, recorded as type 1 under
     * "Four". Any other code closes the dialog and sends nothing. Each listener records its value
     * in onFinish.
     */
    private void queryQualification() {
        LoginResp loginResp = AppPrefs.getUserInfo();
        if (loginResp == null || TextUtils.isEmpty(loginResp.getPhone())) {
            return;
        }
        int network = NetUtils.getNetworkTypeCode();
        if (qualificationDialog != null) {
            qualificationDialog.dismiss();
        }
        qualificationDialog = new LoadingDialog(this);
        qualificationDialog.setCanceledOnTouchOutside(false);
        qualificationDialog.show();
        switch (network) {
            case 1:
                // 网络类型为 1 时两种资格都要查询
                OkHttpUtils.post(ApiUrls.speedBaseUrl + "/orderQualification", JsonParams.speedIdRequest(loginResp.getPhone(), 2), new LoginRequestListener<OrderQualificationResp>() {
                    // Per-request result: 1 when the server answers 0, 0 for any other answer, -1
                    // on request error. It stays 0 if neither callback runs before onFinish.
                    int zige = 0;

                    @Override
                    public void onSuccess(OrderQualificationResp data) {
                        super.onSuccess(data);
                        if (data.getResult() == 0) {
                            zige = 1;
                        } else {
                            ErrorReporter.refreshIp();
                            zige = 0;
                        }
                    }

                    @Override
                    public void onRequestError() {
                        super.onRequestError();
                        zige = -1;
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        recordQualification(2, zige);
                    }
                });
                break;
            case 2:
                break;
            default:
                qualificationDialog.dismiss();
                return;
        }
        // Runs for network codes 1 and 2. For code 1 it is posted after the speedId 2 request, so
        // the two answers can arrive in either order.
        OkHttpUtils.post(ApiUrls.speedBaseUrl + "/orderQualification", JsonParams.speedIdRequest(loginResp.getPhone(), 1), new LoginRequestListener<OrderQualificationResp>() {
            int zige = 0;

            @Override
            public void onSuccess(OrderQualificationResp data) {
                super.onSuccess(data);
                if (data.getResult() == 0) {
                    zige = 1;
                } else {
                    zige = 0;
                }
            }

            @Override
            public void onRequestError() {
                zige = -1;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                recordQualification(1, zige);
            }
        });


    }

    /**
     * Builds the WebView in code and adds it to the layout container, so onDestroy can detach and
     * destroy it. Settings and clients are applied and the bridge is registered before the first
     * loadUrl, so the first page can already use JavaScriptObject. On the share_prize page, a
     * long-press listener that returns true consumes long presses, so the WebView's default
     * long-press handling does not run.
     */
    @Override
    public void initParams() {
        super.initParams();
        setupTitleBar();
        webContainer = findViewById(R.id.layout_base_web);
        tempContainer = findViewById(R.id.rly_web_temp);
        progressBar = findViewById(R.id.pb_web);


        webView = new WebView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        webContainer.addView(webView);

        configureWebSettings();
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        progressBar.setProgress(10);

        webView.addJavascriptInterface(new JsBridge(), "JavaScriptObject");
        webView.loadUrl(url);

        if (TextUtils.equals(ResUtils.getStringById(R.string.share_prize), pageType)) {
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }
    }

    /**
     * Acts only for a logged-in user on an index start page. It tells the page the new state
     * ("4G", "WiFi" or "0") through networkStatus(). Then, if any network is up, it reloads the
     * start URL with its networkStatus parameter replaced by the same text and clears history. The
     * url field itself keeps its old value.
     */
    @Override
    public void onNetworkTypeChanged(NetUtils.NetworkType type, NetUtils.NetworkType preType) {
        if (webView == null || !GzApplication.isLogin() || !url.startsWith(ApiUrls.indexUrl)) {
            return;
        }
        String networkStatus = "0";
        if (NetUtils.isMobileConnected()) {
            networkStatus = "4G";
        } else if (NetUtils.isWifiConnected()) {
            networkStatus = "WiFi";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", networkStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        runScript("networkStatus(" + jsonObject.toString() + ")");
        if (NetUtils.isNetworkAvailable()) {
            ToastUtils.showToast("网络连接状态变更，即将刷新页面。");
            loadUrlAndClearHistory(replaceQueryParam(url, "networkStatus", networkStatus));
        }
    }

    @Override
    public void initView() {
        super.initView();
    }

    /**
     * Runs script in the loaded page by loading a javascript: URL. It must run on the UI thread
     * while webView is set.
     */
    public void runScript(String str) {
        webView.loadUrl("javascript:" + str);
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public String getPageName() {
        return "WebActivity";
    }

    /**
     * Handles both the 0x10 request from submitOrder and result code 10, which finishPay sets for
     * results other than 1. With no data or no result extra, status stays -1 and the order is
     * looked up on the server; otherwise the status goes straight to showPayFailure. Example: a
     * child closed by finishPay(2, id) returns 2 and shows the can-not-get-result toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0x10 || resultCode == 10) {
            int status = -1;
            String orderId = "";
            if (data != null) {
                status = data.getIntExtra("result", -1);
                orderId = data.getStringExtra("orderID");
            }
            if (status == -1) {
                queryOrderStatus(orderId);
            } else {
                showPayFailure(status);
            }
        }
    }

    /**
     * Back moves through web history when goBackInWebView allows it; otherwise the activity's
     * normal back behavior runs.
     */
    @Override
    public void onBackPressed() {
        if (!goBackInWebView()) {
            super.onBackPressed();
        }
    }

    /**
     * url and pageType are taken from the intent before super.onCreate. Title bar setup, web
     * settings and the first load all read them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getIntent() != null) {
            url = getIntent().getStringExtra("key_url");
            pageType = getIntent().getStringExtra("PAGE_TYPE");
        }
        super.onCreate(savedInstanceState);
        Log.i("kai", "web url = " + withoutQuery(url));
        setContentView(R.layout.activity_base_web);
        NetUtils.addListener(this);
    }

    /**
     * The WebView is detached from its container before destroy, and the field is set to null so
     * delayed tasks skip it. The network listener added in onCreate is removed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webContainer.removeAllViews();
            webView.destroy();
            webView = null;
        }
        NetUtils.removeListener(this);
    }

    /**
     * After a login on an index start page, the start URL is rebuilt with the new phone and token
     * and reloaded with history cleared. Empty strings are used if no user info is stored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAboutLogin(LoginEvent event) {
        if (event.isLogin()) {
            if (webView != null && url.startsWith(ApiUrls.indexUrl)) {
                LoginResp resp = AppPrefs.getUserInfo();
                this.url = ApiUrls.buildCommonUrl(resp != null ? resp.getPhone() : "", resp != null ? resp.getToken() : "");
                loadUrlAndClearHistory(url);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
        hasPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        // 从支付应用返回后，加载页面地址里的 returnUrl
        if (hasPaused && launchedExternalApp) {
            // Waits 1000 ms, then checks again that the activity is still in front and the flags
            // still hold. It then loads returnUrl taken from the start URL, not from the page
            // shown, and loads nothing if that parameter is missing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (hasPaused && launchedExternalApp && isForeground
                            && webView != null && url != null) {
                        String returnUrl = getQueryParam(url, "returnUrl");
                        if (!TextUtils.isEmpty(returnUrl)) {
                            webView.loadUrl(returnUrl);
                        }
                    }
                }
            }, 1000);
        }
    }

    /**
     * Methods page script calls through the JavaScriptObject name. They are called off the UI
     * thread, so each one that touches views, dialogs or the WebView posts its work with
     * runOnUiThread.
     */
    public class JsBridge {

        @JavascriptInterface
        public void count(final String eventId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    countEvent(eventId);
                }
            });

        }

        /**
         * Ends a payment page. Result 1 opens MainActivity with 1 and flags the event to show a
         * dialog. Any other result is set as result code 0x0a (10) with result and orderID extras,
         * which the opener's onActivityResult reads. In both cases the event is posted and the
         * activity finishes.
         */
        @JavascriptInterface
        public void finishPay(final int result, final String orderID) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("kai", "finishPay " + result);
                    Intent intent = new Intent();
                    intent.putExtra("result", result);
                    intent.putExtra("orderID", orderID);
                    PayFinishEvent event = new PayFinishEvent();
                    event.setIntent(intent);
                    if (result == 1) {
                        event.setShowDialog(true);
                        MainActivity.start(WebActivity.this, 1);
                    } else {
                        setResult(0x0a, intent);
                    }
                    postEvent(event);
                    finish();
                }
            });
        }

        /**
         * The parameter url is the QR content and shadows the start URL field. The poster is saved
         * into AppConfig.DCIM_DIR, named with the current time in milliseconds plus ".jpg".
         */
        @JavascriptInterface
        public void saveQRCode(final String url) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("WebActivity", "run:code_url =" + url);
                    if (qrSaved) {
                        ToastUtils.showToast("二维码已经保存");
                    } else if (ImageSaver.createQrPoster(GzApplication.getContext(), AppConfig.DCIM_DIR,
                            System.currentTimeMillis() + ".jpg", url)) {
                        ToastUtils.showToast("二维码保存成功");
                        qrSaved = true;
                    } else {
                        ToastUtils.showToast("二维码保存失败");
                    }
                }
            });

        }

        /**
         * An empty string is rejected with a toast before leaving the JavaScript thread. A string
         * that StringUtils.isJson accepts is parsed as one OrderGoodsInfo and wrapped in a
         * one-item list; anything else is parsed as a list. This lets the page send either a
         * single object or an array.
         */
        @JavascriptInterface
        public void buy(final String jsonStr, final int amount) {
            if (TextUtils.isEmpty(jsonStr)) {
                ToastUtils.showToast("套餐信息错误");
                return;
            }
            Log.i("kai", "buy--> " + amount + " : " + jsonStr);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<OrderGoodsInfo> orderGoods;
                    if (StringUtils.isJson(jsonStr)) {
                        OrderGoodsInfo p = new Gson().fromJson(jsonStr, OrderGoodsInfo.class);
                        orderGoods = new ArrayList<>();
                        orderGoods.add(p);
                    } else {
                        orderGoods = new Gson().fromJson(jsonStr, new TypeToken<ArrayList<OrderGoodsInfo>>() {
                        }.getType());
                    }
                    purchase(orderGoods, amount);
                }
            });

        }

        /**
         * Reloads the start URL with networkStatus set to a number: 1 for mobile data, 2 for
         * another connection, and 0 when offline. These differ from the text values that
         * onNetworkTypeChanged uses.
         */
        @JavascriptInterface
        public void notice() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.loadUrl(replaceQueryParam(url, "networkStatus", String.valueOf(NetUtils.isNetworkAvailable() ? (NetUtils.isMobileConnected() ? 1 : 2) : 0)));
                    }
                }
            });
        }

        /**
         * A code equal to Result.ERR_LOGIN_OCCUPY is passed with its message to a new
         * LoginRequestListener's onOccupied; any other code just shows the message.
         */
        @JavascriptInterface
        public void submitData(final int code, final String msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (code == Result.ERR_LOGIN_OCCUPY) {
                        new LoginRequestListener<>().onOccupied(msg);
                    } else {
                        ToastUtils.showToast(msg);
                    }
                }
            });

        }

        /**
         * Shows the login-required dialog only to a logged-out user; for a logged-in user the call
         * has no effect.
         */
        @JavascriptInterface
        public void notBuy() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!GzApplication.isLogin()) {
                        showLoginRequiredDialog();
                    }
                }
            });
        }
    }
}
