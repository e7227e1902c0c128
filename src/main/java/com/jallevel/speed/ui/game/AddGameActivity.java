/*
 * Screen where a user asks for a missing game to be added by submitting its name. The apply button
 * checks the network and then requires a non-blank trimmed name before submitApply posts the name
 * and the stored user's phone. A zero result swaps the edit layout for the success layout and
 * retitles the page, and any other result shows the server message with its code. The "try common
 * speed" button finishes with RESULT_OK and no data, and cancel or the title-bar back button
 * finishes with no result set.
 */
package com.jallevel.speed.ui.game;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallevel.speed.R;
import com.jallevel.speed.base.TitleBarActivity;
import com.jallevel.speed.data.user.ApplyGameResp;
import com.jallevel.speed.network.ApiUrls;
import com.jallevel.speed.network.JsonParams;
import com.jallevel.speed.network.LoginRequestListener;
import com.jallevel.speed.network.OkHttpUtils;
import com.jallevel.speed.utils.AppPrefs;
import com.jallevel.speed.utils.NetUtils;
import com.jallevel.speed.utils.ResUtils;
import com.jallevel.speed.utils.ToastUtils;
import com.jallevel.speed.view.watcher.LengthLimitWatcher;
import com.umeng.analytics.MobclickAgent;

/**
 * The view fields stay null until initParams looks them up, so initData, which attaches listeners
 * to them, must run after it.
 */
public class AddGameActivity extends TitleBarActivity implements View.OnClickListener{
    EditText gameNameEdit;
    TextView applyAddButton;
    LinearLayout applyEditLayout;
    LinearLayout applySuccessLayout;
    TextView gameNameErrorTips;
    TextView tryCommonSpeedView;
    TextView cancelView;

    @Override
    public void initParams() {
        super.initParams();
        applyEditLayout = findViewById(R.id.lly_apply_edit);
        gameNameEdit = findViewById(R.id.et_game_name);
        gameNameErrorTips = findViewById(R.id.tv_game_name_error_tips);
        applyAddButton = findViewById(R.id.tv_apply_add);
        applySuccessLayout = findViewById(R.id.lly_apply_success);
        tryCommonSpeedView = findViewById(R.id.tv_try_common_speed);
        cancelView = findViewById(R.id.tv_cancel);
    }

    @Override
    public void initView() {
        super.initView();
        // Until a request succeeds the page is titled as the apply form, and onSuccess later swaps
        // this title for the success title.
        getTitleBar().setTitle(ResUtils.getStringById(R.string.apply_add_game));
        getTitleBar().setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        applyAddButton.setOnClickListener(this);
        tryCommonSpeedView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        //设置游戏名不超过40字
        gameNameEdit.addTextChangedListener(new LengthLimitWatcher(gameNameEdit,40));
    }

    @Override
    public String getPageName() {
        return "AddGameActivity";
    }

    /**
     * Sends the trimmed text, so the name posted matches the one validated in onClick; with no
     * stored user the phone is sent as an empty string.
     */
    public void submitApply(){
        OkHttpUtils.post(ApiUrls.buildUrl(ApiUrls.speedBaseUrl, "/apply/game"),
                JsonParams.gameNameRequest(gameNameEdit.getText().toString().trim(),
                        AppPrefs.getUserInfo() == null ? "" : AppPrefs.getUserInfo().getPhone()),
                new LoginRequestListener<ApplyGameResp>() {
                    @Override
                    public void onSuccess(ApplyGameResp resp) {
                        super.onSuccess(resp);
                        // A result of 0 means accepted: the form is removed with GONE and the
                        // success panel shown, so the user cannot submit the same name again from
                        // this screen.
                        if(resp.getResult() == 0){
                            applyEditLayout.setVisibility(View.GONE);
                            applySuccessLayout.setVisibility(View.VISIBLE);
                            getTitleBar().setTitle(ResUtils.getStringById(R.string.apply_success));
                        }else {
                            // The server message is followed by the formatted error code, so a
                            // failure with result 3 shows the message and then the code text built
                            // from 3.
                            ToastUtils.showToast(resp.getMsg() + ResUtils.getFormattedString(R.string.toast_error_code,resp.getResult()));
                        }
                    }

                    @Override
                    public void onRequestError() {
                        super.onRequestError();
                        // Transport failures get a generic toast, and the form stays visible so
                        // the user can retry.
                        ToastUtils.showToast(ResUtils.getStringById(R.string.request_service_fail));
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_apply_add:
                // The network check comes before the analytics event, so taps made while offline
                // are not counted as apply attempts.
                if (!NetUtils.isNetworkAvailable()) { // 无网络
                    ToastUtils.showToast(R.string.no_netWork);
                    return;
                }
                MobclickAgent.onEvent(v.getContext(), "apply_newgame");
                // A name of only spaces trims to empty, so it shows the error tip and no request
                // is sent.
                if(TextUtils.isEmpty(gameNameEdit.getText().toString().trim())){
                    gameNameErrorTips.setVisibility(View.VISIBLE);
                } else{
                    // INVISIBLE rather than GONE keeps the tip's space in the layout, so the form
                    // does not shift when the tip toggles.
                    gameNameErrorTips.setVisibility(View.INVISIBLE);
                    submitApply();
                }
                break;
            case R.id.tv_try_common_speed:
                MobclickAgent.onEvent(v.getContext(), "try_general");
                // RESULT_OK without an intent is the signal the caller uses for "fall back to
                // common speed"; ChooseGamesActivity answers it by returning its saved common
                // game.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.tv_cancel:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views looked up in initParams come from this layout.
        setContentView(R.layout.activity_add_game);
    }
}
