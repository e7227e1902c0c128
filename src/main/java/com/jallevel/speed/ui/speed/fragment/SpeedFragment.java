/*
 * Runs the speed tab: it starts and stops acceleration through a SpeedPresenter, shows the
 * selected game on a disc view, and renders ping, packet loss and an estimated improvement from
 * ping events. The fields keepOpen, speedStarted and timerRunning, together with whether the start
 * button is enabled, carry the state shared between user clicks, presenter callbacks and EventBus
 * events. Starting goes through toggleSpeed and startSpeed to the presenter, which calls back
 * through the SpeedView methods such as onSpeedToggle. Stopping flows through stopSpeed into
 * onSpeedStopped, or arrives as a VPN disconnect event. A one-second handler timer counts down the
 * free time while a trial run is active and stops acceleration when it expires.
 */
package com.jallevel.speed.ui.speed.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jallevel.speed.GzApplication;
import com.jallevel.speed.R;
import com.jallevel.speed.SpeedControl;
import com.jallevel.speed.SpeedPingService;
import com.jallevel.speed.network.ApiUrls;
import com.jallevel.speed.base.TitleBarFragment;
import com.jallevel.speed.data.event.LoginEvent;
import com.jallevel.speed.data.event.PingInfo;
import com.jallevel.speed.data.event.VipTimeUpdate;
import com.jallevel.speed.data.event.VpnStatusEvent;
import com.jallevel.speed.data.speed.SpeedInfoResp;
import com.jallevel.speed.data.user.LoginResp;
import com.jallevel.speed.data.user.model.GameInfo;
import com.jallevel.speed.ui.MainActivity;
import com.jallevel.speed.ui.game.ChooseGamesActivity;
import com.jallevel.speed.ui.web.WebActivity;
import com.jallevel.speed.utils.AppPrefs;
import com.jallevel.speed.utils.AppUtils;
import com.jallevel.speed.utils.ClickUtils;
import com.jallevel.speed.utils.NetUtils;
import com.jallevel.speed.utils.ResUtils;
import com.jallevel.speed.utils.TimeUtils;
import com.jallevel.speed.utils.ToastUtils;
import com.jallevel.speed.view.TempTextView;
import com.jallevel.speed.view.transform.IconTransformation;
import com.umeng.analytics.MobclickAgent;
import com.xinlan.discview.DiscView;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 加速tab
 */
public class SpeedFragment extends TitleBarFragment implements View.OnClickListener, SpeedContract.SpeedView {

    /**
     * Static, so one value is shared by every instance; toggleSpeed sets it true on a user stop
     * and false on a user start, and onSpeedToggle reads it to decide whether a presenter toggle
     * means started or stopped.
     */
    public static boolean keepOpen = false;

    DiscView discView;
    TextView startButton;
    TempTextView residueTimeText;
    /**
     * The three bottom statistics: delay, packet loss and improvement, written only through
     * setStatText.
     */
    private TextView pingText, losePacketText, promoteText;
    private View delayInfoView;
    /**
     * Created in onCreate with this fragment as its view, so it exists before initView calls
     * loadSpeedInfo.
     */
    SpeedPresenter speedManager;
    /**
     * Last positive ping interval seen while idle; it serves as the baseline passed to
     * queryNetworkSpeed when a ping event asks for mode 3.
     */
    private int pingInterval = 0;
    /**
     * True while the countdown handler should keep re-posting itself each second.
     */
    boolean timerRunning;
    SpeedHandler timerHandler;

    /**
     * Set true only when a run is started on the free left duration; it makes onSpeedToggle start
     * the countdown and onSpeedStopped persist speed info and stop the timer.
     */
    boolean speedStarted;


    /**
     * Static with a weak reference so queued messages do not keep a destroyed fragment in memory;
     * once the fragment is collected, ticks are dropped.
     */
    private static class SpeedHandler extends Handler {
        WeakReference<SpeedFragment> fragmentRef;

        public SpeedHandler(SpeedFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Each tick queues the next one a second later while timerRunning holds, then refreshes
         * the remaining-time text.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (fragmentRef.get() != null) {
                // The next tick is queued before updateResidueTime runs, so the refresh happens on
                // this tick even if it ends the countdown.
                if (fragmentRef.get().timerRunning) {
                    this.sendEmptyMessageDelayed(0, 1000);
                }
                fragmentRef.get().updateResidueTime();
            }
        }
    }

    /**
     * Clears the flag and drops any queued tick with what 0, so the loop ends at once instead of
     * after one more second.
     */
    private void stopTimer() {
        this.timerRunning = false;
        if (timerHandler != null) {
            timerHandler.removeMessages(0);
        }
    }

    private void stopPingService() {
        SpeedPingService.stopPing();
    }

    /**
     * 更新剩余免费时间的方法
     */
    private void updateResidueTime() {
        // End times are epoch seconds, so the clock is divided by 1000 before comparing and the
        // end time is multiplied by 1000 before formatting.
        SpeedInfoResp speedInfo = speedManager.getSpeedInfo();
        if (speedInfo == null) {
            return;
        }

        // On expiry the left duration and end time are zeroed and saved, so a restart sees no free
        // time, and then acceleration is stopped.
        if (System.currentTimeMillis() / 1000 >= speedInfo.getEndTime()) {
            this.residueTimeText.showTextRes(R.string.you_today_speed_time_is_0);
            this.timerRunning = false;
            if (speedManager.getSpeedInfo() != null) {
                speedManager.getSpeedInfo().setLeftDuration(0);
                speedManager.getSpeedInfo().setEndTime(0);
                AppPrefs.saveSpeedInfo(speedManager.getSpeedInfo());
            }
            stopSpeed();
            return;
        }

        // The text is refreshed only while the button is enabled, because a disabled button means
        // a start or stop is in progress and owns the text.
        if (speedManager.getSpeedInfo() != null && startButton.isEnabled()) {
            this.residueTimeText.showText(ResUtils.getFormattedString(R.string.today_residue_time_end_in,
                    TimeUtils.formatTimeOfDay(speedManager.getSpeedInfo().getEndTime() * 1000)));
        }
    }

    /**
     * Picks the remaining-time text by priority: speeding state, then an in-progress click, active
     * VIP, missing info, a future end time, and finally the left duration. With anim true the
     * support text is shown once and the button is re-enabled only when it finishes; without anim
     * the text cycles.
     */
    public void updateResidueText(SpeedInfoResp speedInfo, boolean speedState, boolean anim) {
        if (speedState) {
            int types = speedManager.refreshSupportType();
            if (!anim) {
                residueTimeText.startCycle(types);
            } else {
                residueTimeText.showFixedTextRes(types, new TempTextView.OnFinishListener() {
                    @Override
                    public void onFinish(String supportText) {
                        startButton.setEnabled(true);
                        Log.i("speed_dev", "success : " + supportText);
                    }
                });
            }
            return;
        }

        if (!startButton.isEnabled()) { // 按钮点击了 这时的时间文本不可控
            return;
        }

        // An active VIP end time wins over any free-time info.
        long vipEndTime = GzApplication.getVipEndTime();
        if (vipEndTime > System.currentTimeMillis() / 1000) {
            residueTimeText.showText(ResUtils.getFormattedString(R.string.vip_residue_time,
                    TimeUtils.formatEndTimeWithRemain(vipEndTime * 1000, true)));
            return;
        }

        if (speedInfo == null) {
            residueTimeText.showTextRes(R.string.you_today_speed_time_is_0);
            return;
        }

        // A future end time means time already granted, so the countdown is not needed and is
        // stopped; the text differs by whether free duration is still left.
        if (speedInfo.getEndTime() > System.currentTimeMillis() / 1000) {
            if (timerRunning) {
                stopTimer();
            }
            if (speedInfo.getLeftDuration() > 0) {
                residueTimeText.showText(ResUtils.getFormattedString(R.string.today_residue_time_end_in,
                        TimeUtils.formatTimeOfDay(speedInfo.getEndTime() * 1000)));
            } else {
                residueTimeText.showText(ResUtils.getFormattedString(R.string.vip_residue_time,
                        TimeUtils.formatEndTimeWithRemain(speedInfo.getEndTime() * 1000, true)));
            }
            return;
        }

        // Left duration is in milliseconds: 1,800,000 ms divided by 1000 and then by 60 shows 30
        // minutes.
        if (speedInfo.getLeftDuration() > 0) {
            if (timerRunning) {
                residueTimeText.showText(ResUtils.getFormattedString(R.string.today_residue_time_end_in,
                        TimeUtils.formatTimeOfDay(speedInfo.getEndTime() * 1000)));
            } else {
                residueTimeText.showText(ResUtils.getFormattedString(R.string.today_residue_experience_time,
                        speedInfo.getLeftDuration() / 1000 / 60));
            }
            return;
        }

        // A negative left duration clears the text, while exactly zero shows the zero-time
        // message.
        if (speedInfo.getLeftDuration() < 0) {
            residueTimeText.showText("");
        } else {
            residueTimeText.showTextRes(R.string.you_today_speed_time_is_0);
        }
    }

    /**
     * Sets text and selected state from startSpeed; enabled is changed only when stopping or when
     * needEnable is false. So (true, false) disables, (false, x) sets enabled to x, and (true,
     * true) leaves it as it is, waiting for updateResidueText to re-enable it.
     */
    private void updateStartButton(boolean startSpeed, boolean needEnable) {
        if (startSpeed) {
            startButton.setText(ResUtils.getStringById(R.string.stop_speed));
            startButton.setSelected(true);
        } else {
            startButton.setText(ResUtils.getStringById(R.string.start_speed));
            startButton.setSelected(false);
        }
        if (!needEnable || !startSpeed) {
            startButton.setEnabled(needEnable);
        }
    }

    /**
     * Scales a raw ping down by a factor that shrinks as ping grows, leaving 25 ms and below
     * unchanged. Compound assignment truncates to int: 33 becomes 31 (31.35), 40 becomes 36, and
     * 200 becomes 160.
     */
    private int adjustPing(int serverPing) {
        if (serverPing > 25) {
            if (serverPing <= 35) {
                serverPing *= 0.95;
            } else if (serverPing <= 60) {
                serverPing *= 0.9;
            } else if (serverPing <= 150) {
                serverPing *= 0.85;
            } else {
                serverPing *= 0.8;
            }
        }
        return serverPing;
    }

    /**
     * Estimates the improvement percent from ping and loss, using a piecewise linear falloff over
     * ping bands, minus a loss penalty, with a floor at zero. Example: loss 10 gives 10 / 5 = 2;
     * ping 36 gives (50 - 36) * 20 / 30 = 9 by integer division, then 9 + 80 - 2 = 87.
     */
    private int calcPromoteRate(int lossPacket, int ping) {
        // 丢包率按区间折算成扣减值
        if (lossPacket <= 20) {
            // Loss from 61 to 100 is kept as it is, and loss above 100 is treated as no penalty.
            lossPacket /= 5;
        } else if (lossPacket <= 30) {
            lossPacket /= 3;
        } else if (lossPacket <= 60) {
            lossPacket /= 2;
        } else if (lossPacket > 100) {
            lossPacket = 0;
        }
        int rate;
        // Band edges line up: ping 20 gives 100, ping 50 gives 80, 100 gives 50, 150 gives 30, 200
        // gives 5, 250 gives 0, and anything higher is 0.
        if (ping <= 20) {
            rate = 120 - ping - lossPacket;
        } else if (ping <= 50) {
            rate = (50 - ping) * 20 / 30 + 80 - lossPacket;
        } else if (ping <= 100) {
            rate = (100 - ping) * 30 / 50 + 50 - lossPacket;
        } else if (ping <= 150) {
            rate = (150 - ping) * 20 / 50 + 30 - lossPacket;
        } else if (ping <= 200) {
            rate = (200 - ping) * 25 / 50 + 5 - lossPacket;
        } else if (ping <= 250) {
            rate = (250 - ping) * 5 / 50 - lossPacket;
        } else {
            rate = 0;
        }

        // Negative results, for example from a large loss penalty, are clamped to 0.
        return rate > 0 ? rate : 0;
    }

    /**
     * Maps a VPN connect result to the presenter: a failure is reported with code -4, and a
     * success marks the VPN as started and shows the speeding view.
     */
    private void handleVpnState(boolean granted) {
        if (!granted) {
            speedManager.handleStartError(-4);
        } else {
            speedManager.markVpnStarted();
            speedManager.showSpeedView();
        }
    }


    /**
     * Launches the selected game only for a non-default game with a package name and a stored
     * user. When autoStart is true, the user's start flag must be 1; a manual tap skips that
     * check.
     */
    private void openGameApp(boolean autoStart) {
        GameInfo gameInfo = AppPrefs.getGameInfo();
        if (gameInfo != null && !TextUtils.isEmpty(gameInfo.getAdPackage())
                && gameInfo.getDefaultFlag() != 1 ) {
            LoginResp resp = AppPrefs.getUserInfo();
            if (resp != null) {
                if (autoStart && 1 != resp.getStartFlag()) { // 启动游戏控制
                    return;
                }
                // The installed package is looked up from the game's package name; an empty result
                // means the game is not installed, and the user gets a toast.
                String installedPackage = AppUtils.getInstalledPackage(getActivity(), gameInfo.getAdPackage());
                if (!TextUtils.isEmpty(installedPackage)) {
                    Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(installedPackage);
                    // The launch intent can be null for a package without a launcher activity, in
                    // which case nothing starts.
                    if (intent != null) {
                        startActivity(intent);
                    }
                } else {
                    ToastUtils.showToast(R.string.game_no_install);
                }
            }
        }
    }

    /**
     * Rebuilds the speeding look after the view is recreated while the presenter still reports a
     * run, and refreshes the main tab when it is in VPN mode.
     */
    private void restoreSpeedingUi() {
        boolean speedStart = speedManager.isSpeedStarted();
        if (speedStart) {
            discView.completeRotation(0, 100);
            startButton.setEnabled(true);
            startButton.setText(ResUtils.getStringById(R.string.stop_speed));
            startButton.setSelected(true);
            residueTimeText.setText(residueTimeText.getStatusText(speedManager.refreshSupportType()));
            if (speedManager.isVpnSpeeding()) {
                refreshMainTab();
            }
        }
    }

    /**
     * Shows "--" for ping, improvement and loss; setStatText drops the unit for that placeholder.
     */
    private void resetPingTexts() {
        setStatText("--", 1);
        setStatText("--", 3);
        setStatText("--", 2);
    }

    /**
     * Chooses how to start. An active VIP delegates to the presenter. Otherwise, missing info is
     * fetched and the expired dialog is shown. Left free time starts a counted trial when the
     * network is up. A future end time without left time is toggled without the countdown.
     * Anything else shows the expired dialog.
     */
    private void startSpeed() {
        speedManager.resetFlags();
        boolean vipValid = GzApplication.getVipEndTime() > System.currentTimeMillis() / 1000;
        if (vipValid) {
            speedManager.toggleSpeed();
        } else { // vip 到期了
            if (speedManager.getSpeedInfo() == null) {
                speedManager.refreshSpeedInfo();
                showVipExpired();
            } else {
                if (speedManager.getSpeedInfo().getLeftDuration() > 0) {
                    // Only this branch sets speedStarted, which later makes onSpeedToggle start
                    // the one-second countdown.
                    if (NetUtils.isNetworkAvailable()) {
                        speedStarted = true;
                        showSpeedingTime(1);
                        speedManager.startVpnSpeed();
                    } else {
                        speedStarted = false;
                        ToastUtils.showToast(R.string.no_netWork);
                    }
                } else {
                    if (speedManager.getSpeedInfo().getEndTime() > System.currentTimeMillis() / 1000) {
                        speedStarted = false;
                        speedManager.toggleSpeed();
                    } else {
                        speedStarted = false;
                        // 免费时间走完了
                        showVipExpired();
                    }
                }
            }
        }
    }

    /**
     * Disables the button first, so isBusy reports true and updateResidueText leaves the text
     * alone until resetUi re-enables it.
     */
    private void stopSpeed() {
        startButton.setText(ResUtils.getStringById(R.string.start_speed));
        startButton.setEnabled(false);
        // When SpeedControl is enabled and active, this only releases the main lock; otherwise the
        // stop teardown runs right here.
        if (SpeedControl.isEnabled() && SpeedControl.isActive()) {
            setMainLocked(false);
        } else {
            onSpeedStopped();
        }
    }

    /**
     * Tears down in order. Speed modes are stopped first. resetUi then re-enables the button and
     * rewrites texts. A trial run also saves its info and ends the countdown. Pinging resumes for
     * the idle display.
     */
    private void onSpeedStopped() {
        resetSpeedMode();
        resetUi();
        if (speedStarted) {
            if (speedManager.getSpeedInfo() != null) {
                AppPrefs.saveSpeedInfo(speedManager.getSpeedInfo());
            }
            stopTimer();
        }
        startPingService();
    }

    /**
     * Stops the active network speed type when one is running, then always stops type 3 as well.
     */
    private void resetSpeedMode() {
        if (speedManager.isSpeedingNetwork()) {
            speedManager.stopSpeed(speedManager.getSpeedType());
        }
        speedManager.stopSpeed(3);
    }

    /**
     * Shows the stored game on the disc. A missing game or default flag 1 uses the default label
     * and image. Otherwise a positive local drawable id is loaded, or else the remote icon. Glide
     * is bound to the application context, so loads are not tied to this fragment's lifecycle.
     */
    private void updateGameDisplay() {
        GameInfo gameInfo = AppPrefs.getGameInfo();
        if (gameInfo == null) {
            discView.setValue(ResUtils.getStringById(R.string.default_speed));
            discView.getImageView().setImageResource(R.drawable.default_speed_up);
            return;
        }
        if (gameInfo.getDefaultFlag() == 1) {
            discView.setValue(ResUtils.getStringById(R.string.default_speed));
            discView.getImageView().setImageResource(R.drawable.default_speed_up);
        } else {
            discView.setValue(gameInfo.getGameName());
            if (gameInfo.getDrawableId() > 0) {
                RequestOptions requestOptions = new RequestOptions().transform(new IconTransformation());
                Glide
                        .with(GzApplication.getInstance())
                        .load(gameInfo.getDrawableId())
                        .apply(requestOptions)
                        .into(discView.getImageView());
            } else {
                RequestOptions requestOptions = new RequestOptions().transform(new IconTransformation());
                Glide.with(GzApplication.getInstance())
                        .load(gameInfo.getGameIcon())
                        .apply(requestOptions)
                        .into(discView.getImageView());
            }
        }
    }

    /**
     * The handler is created lazily in case it was not built yet, and the first tick is sent with
     * no delay so the text updates at once.
     */
    private void startTimer() {
        if (timerHandler == null) {
            timerHandler = new SpeedHandler(this);
        }
        timerRunning = true;
        timerHandler.sendEmptyMessage(0);
    }

    /**
     * Binds every view from the root layout; all later methods assume these fields are set.
     */
    @Override
    public void initParams() {
        super.initParams();

        discView = getRootView().findViewById(R.id.disc_view);
        startButton = getRootView().findViewById(R.id.tv_start_speed);
        residueTimeText = getRootView().findViewById(R.id.tv_residue_time);
        pingText = getRootView().findViewById(R.id.speed_ping);
        losePacketText = getRootView().findViewById(R.id.speed_lose_packet);
        promoteText = getRootView().findViewById(R.id.speed_promote);
        delayInfoView = getRootView().findViewById(R.id.iv_delay_info);
    }

    /**
     * Opens the disc, switches the button to stop and disables it, and cycles the support text for
     * the given type.
     */
    @Override
    public void showSpeedingTime(int supportType) {
        discView.setOpen(true);
        updateStartButton(true, false);
        residueTimeText.startCycle(supportType);
    }

    /**
     * Ignored while a run is active, so presenter info updates do not overwrite the speeding text.
     */
    @Override
    public void showSpeedInfo(SpeedInfoResp speedInfo) {
        if (!speedManager.isSpeedStarted()) {
            updateResidueText(speedInfo, false, false);
        }
    }

    /**
     * 修改底部的显示值
     *
     * @param text 文字
     * @param type type : 1 ping  2 package lost  3 promotion
     */
    public void setStatText(String text, int type) {
        SpannableString spannableString;
        TextView targetTextView = null;
        // Type picks the unit, label and target view; any other type leaves the target null and
        // nothing is shown.
        String unit = "";
        String showText = "";
        switch (type) {
            case 1:
                unit = "ms";
                showText = ResUtils.getStringById(R.string.delay);
                targetTextView = pingText;
                break;
            case 2:
                unit = "%";
                showText = ResUtils.getStringById(R.string.lose_data);
                targetTextView = losePacketText;
                break;
            case 3:
                unit = "%";
                showText = ResUtils.getStringById(R.string.main_tab_speed_promote_text);
                targetTextView = promoteText;
                break;
            default:
                break;
        }
        // The placeholder has no unit, so "--" is never followed by "ms" or "%".
        if ("--".equals(text)) {
            unit = "";
        }
        // Builds value, unit, a newline and the label. For "36" with type 1, "36ms" is white, "36"
        // is large and "ms" is small.
        spannableString = new SpannableString(text + unit + "\n" + showText);
        spannableString.setSpan(new ForegroundColorSpan(ResUtils.getColorById(R.color.white)), 0,
                text.length() + unit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE ); // 前景色
        spannableString.setSpan(new AbsoluteSizeSpan(ResUtils.getDimenPixelSize(R.dimen.text_22sp)), 0,
                text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 字体大小
        spannableString.setSpan(new AbsoluteSizeSpan(ResUtils.getDimenPixelSize(R.dimen.text_16sp)), text.length(),
                text.length() + unit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 字体大小
        spannableString.setSpan(new AbsoluteSizeSpan(ResUtils.getDimenPixelSize(R.dimen.text_16sp)), text.length(),
                text.length() + unit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 字体大小

        // Guard for an unknown type, where no target view was chosen.
        if (targetTextView != null) {
            targetTextView.setText(spannableString);
        }
    }


    /**
     * Acts only when SpeedControl is enabled and the host is MainActivity, forwarding the lock
     * flag as the status bar dark state.
     */
    @Override
    public void setMainLocked(boolean lock) {
        if (SpeedControl.isEnabled()) {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setStatusBarDark(lock);
            }
        }
    }


    /**
     * Resets keepOpen for the new view, then loads info, draws the game, resets stats and restores
     * any running state; restoreSpeedingUi runs last so it can override the default texts.
     */
    @Override
    public void initView() {
        super.initView();
        keepOpen = false;
        getTitleBar().setTitle(R.string.app_name);
        // Request code 48 is what onActivityResult matches to apply the chosen game.
        getTitleBar().setRightButton(ResUtils.getStringById(R.string.game_list), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(v.getContext(),"game_switch");
                startActivityForResult(new Intent(
                        getActivity(), ChooseGamesActivity.class), 48);
            }
        });

        speedManager.loadSpeedInfo();

        updateGameDisplay();

        resetPingTexts();

        restoreSpeedingUi();
    }

    /**
     * A disabled start button is the only busy signal: a start or stop is still in progress.
     */
    @Override
    public boolean isBusy() {
        return !startButton.isEnabled();
    }

    /**
     * Click handling is attached here, after initParams has bound the views.
     */
    @Override
    public void initData() {
        super.initData();

        startButton.setOnClickListener(this);
        discView.getImageView().setOnClickListener(this);
        delayInfoView.setOnClickListener(this);
    }

    /**
     * Returns to the idle look and restarts the stats placeholders.
     */
    @Override
    public void resetUi() {
        discView.setOpen(false);
        // The button must be enabled before updateResidueText runs, or that method returns early
        // and leaves the old text.
        updateStartButton(false, true);
        updateResidueText(speedManager.getSpeedInfo(), false, true);
        resetPingTexts();
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    /**
     * The presenter reports a toggle; keepOpen tells whether the user asked to stop, in which case
     * the presenter is only marked as not started.
     */
    @Override
    public void onSpeedToggle() {
        if (keepOpen) {
            speedManager.setSpeedStarted(false);
        } else {
            showStartingUi();
            // A trial run whose end time has passed gets a new end time: now plus left duration in
            // ms, then divided by 1000. For example, 1,700,000,000,000 + 1,800,000 gives
            // 1,700,001,800 seconds.
            if (speedStarted) {
                if (speedManager.getSpeedInfo() != null
                        && speedManager.getSpeedInfo().getEndTime() < System.currentTimeMillis() / 1000) {
                    speedManager.getSpeedInfo().setEndTime((System.currentTimeMillis() + speedManager.getSpeedInfo().getLeftDuration()) / 1000);
                }
                startTimer();
            }
            // autoStart true, so the game opens only when the user's start flag allows it.
            openGameApp(true);
            startPingService();
            stopPingService();
        }
    }

    /**
     * Offers to open system settings, or to continue anyway.
     */
    @Override
    public void showNetworkTypeError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("温馨提示");
        builder.setMessage(R.string.speed_type_error);
        builder.setPositiveButton(getString(R.string.to_switch_network), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        });
        // Continuing retries VPN mode only when bit 0 of the support type is set, and marks the
        // presenter as reconnecting first.
        builder.setNegativeButton(getString(R.string.next_say), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                int type = speedManager.refreshSupportType();
                if ((type & 1) != 0) {
                    speedManager.reconnecting = true;
                    speedManager.startVpnAndShow();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Asks MainActivity to act as if the VPN permission was granted; other hosts are ignored.
     */
    @Override
    public void refreshMainTab() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).simulateVpnGranted();
        }
    }

    /**
     * The network is checked first. keepOpen is set before start or stop so that the later
     * onSpeedToggle callback can tell which one the user asked for.
     */
    public void toggleSpeed() {
        if (!NetUtils.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.can_not_connect_service);
        } else if (!speedManager.isSpeedStarted()) {
            keepOpen = false;
            startSpeed();
        } else {
            keepOpen = true;
            stopSpeed();
        }
    }

    /**
     * Stops the speed modes only while a run is active, without touching the UI.
     */
    public void restoreSpeedMode() {
        if (speedManager.isSpeedStarted()) {
            resetSpeedMode();
        }
    }

    /**
     * The buy button opens the purchase page using the stored phone and token, or empty strings
     * when no user is stored.
     */
    public void showVipExpired() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.you_vip_time_is_0);
        builder.setPositiveButton(getString(R.string.to_buy), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                LoginResp resp = AppPrefs.getUserInfo();
                WebActivity.start(getActivity(), ResUtils.getStringById(R.string.buy_web_title),
                        ApiUrls.buildCommonUrl(resp != null ? resp.getPhone() : "", resp != null ? resp.getToken() : ""));
            }
        });
        builder.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Same as resetUi but keeps the current ping stats.
     */
    public void showStoppedUi() {
        discView.setOpen(false);
        updateStartButton(false, true);
        updateResidueText(speedManager.getSpeedInfo(), false, true);
    }

    /**
     * updateStartButton(true, true) leaves the button disabled; updateResidueText with anim
     * re-enables it once the support text finishes.
     */
    public void showStartingUi() {
        discView.finish();
        updateStartButton(true, true);
        updateResidueText(speedManager.getSpeedInfo(), true, true);
    }

    /**
     * Used while a run is active: locks the main screen and then redraws the idle UI.
     */
    public void notifyMainTab() {
        if (speedManager.isSpeedStarted()) {
            setMainLocked(true);
            resetUi();
        }
    }

    /**
     * Request 48 carries the chosen game under "CHOICE_GAME"; request 25 hands a toggle to the
     * presenter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The icon is updated from the result before any save, so the disc reflects the choice
        // even when the run is left as it is.
        if (requestCode == 48
                && resultCode == Activity.RESULT_OK) { // 选了一个游戏 设置 icon
            if (data != null) {
                GameInfo gameInfo = (GameInfo) data.getSerializableExtra("CHOICE_GAME");
                if (gameInfo != null) {
                    if (gameInfo.getDefaultFlag() == 1) {
                        Glide
                                .with(GzApplication.getInstance())
                                .load(R.drawable.default_speed_up)
                                .into(discView.getImageView());

                        discView.setValue(ResUtils.getStringById(R.string.default_speed));
                    } else {
                        if (gameInfo.getDrawableId() > 0) {
                            RequestOptions requestOptions = new RequestOptions()
                                    .transform(new IconTransformation())
                                    .placeholder(R.mipmap.ic_launcher_round);
                            Glide
                                    .with(GzApplication.getInstance())
                                    .load(gameInfo.getDrawableId())
                                    .apply(requestOptions)
                                    .into(discView.getImageView());
                        } else {
                            RequestOptions requestOptions = new RequestOptions()
                                    .transform(new IconTransformation())
                                    .placeholder(R.mipmap.ic_launcher_round);
                            Glide
                                    .with(GzApplication.getInstance())
                                    .load(gameInfo.getGameIcon())
                                    .apply(requestOptions)
                                    .into(discView.getImageView());
                        }

                        discView.setValue(gameInfo.getGameName());
                    }
                }
                // Games match when both have non-empty, equal package names; re-picking the same
                // game during a run only saves it and keeps the run.
                boolean same = false;
                // 游戏切换策略：相同游戏在加速中不重新加速
                GameInfo preGame = AppPrefs.getGameInfo();
                if (preGame != null && gameInfo != null && !TextUtils.isEmpty(preGame.getAdPackage())) {
                    if (!TextUtils.isEmpty(gameInfo.getAdPackage()) && gameInfo.getAdPackage().equals(preGame.getAdPackage())) {
                        same = true;
                    }
                }

                if (same) { // 相同
                    AppPrefs.saveGameInfo(gameInfo);
                    GzApplication.getInstance().setCurrentGame(gameInfo);
                    if (isSpeeding()) {
                        return;
                    }
                }
                // Any other choice is saved as the current game, the status bar is rebuilt, and a
                // restart is scheduled.
                AppPrefs.saveGameInfo(gameInfo);
                GzApplication.getInstance().setCurrentGame(gameInfo);
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).initStatusBar();
                }

                final GameInfo fGame = gameInfo;
                // After 250 ms, pinging restarts. A running acceleration is stopped rather than
                // restarted, and the default game starts acceleration when idle.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 启动ping
                        startPingService();
                        // 如果正在加速
                        if (speedManager.isSpeedStarted()) {
                            stopSpeed();
                        } else if (fGame != null && fGame.getDefaultFlag() == 1) {
                            toggleSpeed();
                        }
                    }
                }, 250);
            }
        } else if (requestCode == 25) {
            speedManager.toggleSpeed();
        }
    }

    /**
     * The start button ignores taps within 500 ms of the last one, so a double tap cannot start
     * and stop in a row.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delay_info:
                WebActivity.start(getContext(), "延迟数据说明", ApiUrls.DELAY_INFO_URL);
                break;
            case R.id.iv_game_icon: // 点击游戏ICON 启动
                openGameApp(false);
                break;
            case R.id.tv_start_speed:
                MobclickAgent.onEvent(v.getContext(),"open_speedup");
                boolean needIgnored = ClickUtils.isRapidCall(500L);
                if (!needIgnored) {
                    toggleSpeed();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The presenter and timer handler are created before the layout is set, so view setup can use
     * them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        speedManager = new SpeedPresenter(this);
        timerHandler = new SpeedHandler(this);
        setContentLayout(R.layout.fragment_speed);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAboutLogin(LoginEvent loginEvent) {
        if (loginEvent != null) { // 退出登录
            if (!loginEvent.isLogin() && speedManager.isSpeedStarted()) {
                stopSpeed();
            }
        }
        // After any login change, the cached info is shown and then fetched again.
        showSpeedInfo(speedManager.getSpeedInfo());
        speedManager.refreshSpeedInfo();
    }

    // 购买套餐之后 剩余加速时间查询
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPayFinish(VipTimeUpdate vipTimeUpdate) {
        // A payment updates the end time in place when info is cached; otherwise fresh info is
        // requested.
        if (speedManager.getSpeedInfo() != null) {
            speedManager.getSpeedInfo().setEndTime(vipTimeUpdate.getEndTime());
        } else {
            speedManager.refreshSpeedInfo();
        }

        // Redraws only when idle and not mid-click, the same conditions under which
        // updateResidueText would write.
        if (!speedManager.isSpeedStarted() && startButton.isEnabled()) {
            showSpeedInfo(speedManager.getSpeedInfo());
        }
    }

    /**
     * Routes VPN status: connect and start error go through handleVpnState, a disconnect tears
     * down the UI, and a temporary drop asks the presenter to recover only during a run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventStopSpeed(VpnStatusEvent vpnStatusEvent) {
        switch (vpnStatusEvent.getCharonStatus()) {
            case VpnStatusEvent.TYPE_CONNECTED:
                handleVpnState(true);
                break;
            case VpnStatusEvent.TYPE_DIS_CONNECTED: // 加速停止
                onSpeedStopped();
                break;
            case VpnStatusEvent.TYPE_TEMP_DIS_CONNECTED:
                if (speedManager.isSpeedStarted()) {
                    speedManager.onNetworkReady();
                }
                break;
            case VpnStatusEvent.TYPE_START_ERROR:
                handleVpnState(false);
                break;
            case VpnStatusEvent.TYPE_VPN_REVOKE:
                refreshMainTab();
                break;
            default:
                break;
        }
    }

    /**
     * A needUpNetWork value of 0 is a display update; 1, 2 and 3 forward ping data to the
     * presenter, with negative values clamped to 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdatePing(PingInfo pingInfo) { // ping更新
        if (pingInfo != null) {
            if (pingInfo.getNeedUpNetWork() == 0) {
                // While idle the stats stay as placeholders, and the interval is kept as the
                // baseline for a later mode 3 query.
                if (!speedManager.isSpeedStarted()) {
                    resetPingTexts();
                    if (pingInfo.getInterval_time() > 0) {
                        this.pingInterval = pingInfo.getInterval_time();
                    }
                    return;
                }
                if (pingInfo.getLose_packet() >= 0) {
                    setStatText(String.valueOf(pingInfo.getLose_packet()), 2);
                }
                // Delay and improvement are shown only for a positive interval; the adjusted ping
                // feeds the improvement, for example 40 becomes 36.
                if (pingInfo.getInterval_time() > 0) {
                    int ping = adjustPing(pingInfo.getInterval_time());
                    setStatText(ping + "", 1);
                    int promotion = calcPromoteRate(pingInfo.getLose_packet(), ping);
                    setStatText(promotion + "", 3);
                }

            } else if (pingInfo.getNeedUpNetWork() == 1) {
                speedManager.queryNetworkSpeed(0, pingInfo.getAveragePing() < 0 ? 0 : pingInfo.getAveragePing());
            } else if (pingInfo.getNeedUpNetWork() == 2) {
                speedManager.uploadGameNetwork(pingInfo.getAveragePing() < 0 ? 0 : pingInfo.getAveragePing());
            } else if (pingInfo.getNeedUpNetWork() == 3) {
                // Mode 3 sends the stored idle baseline along with the current interval.
                speedManager.queryNetworkSpeed(pingInterval, pingInfo.getInterval_time() < 0 ? 0 : pingInfo.getInterval_time());
            }


        }
        // Each ping event, even a null one, also checks free-time expiry; unlike the timer check,
        // this needs a positive end time and keeps the end time while zeroing the left duration.
        SpeedInfoResp resp = speedManager.getSpeedInfo();
        if (resp != null) {
            if (resp.getEndTime() > 0) {
                if (System.currentTimeMillis() / 1000 >= resp.getEndTime()) {
                    this.residueTimeText.setText(R.string.you_today_speed_time_is_0);
                    this.timerRunning = false;
                    if (speedManager.getSpeedInfo() != null) {
                        speedManager.getSpeedInfo().setLeftDuration(0);
                        AppPrefs.saveSpeedInfo(speedManager.getSpeedInfo());
                    }
                    stopSpeed();
                    return;
                }
            }
        }

    }

    /**
     * Starts background pinging, whose results come back as PingInfo events.
     */
    public void startPingService() {
        SpeedPingService.startPing();
    }


    /**
     * Reports the presenter's started state, which is also used to skip restarting the same game.
     */
    public boolean isSpeeding() {
        return speedManager.isSpeedStarted();
    }

    /**
     * True when the presenter reports VPN speeding.
     */
    public boolean isVpnMode() {
        return speedManager.isVpnSpeeding();
    }
}
