/*
 * Lets a logged-in user change their nickname. The field is filled from the stored user and capped
 * by a LengthLimitWatcher. A tap on the submit view checks the network, validates the trimmed text
 * and posts it to /update/nickName. On result 0, the nickname the server returns is written into
 * the stored user, and a UserUpdateEvent carries that user to subscribers such as SettingActivity
 * before the screen closes.
 */
package com.jallevel.speed.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jallevel.speed.R;
import com.jallevel.speed.base.TitleBarActivity;
import com.jallevel.speed.data.event.UserUpdateEvent;
import com.jallevel.speed.data.user.LoginResp;
import com.jallevel.speed.data.user.UpdateNickNameResp;
import com.jallevel.speed.network.ApiUrls;
import com.jallevel.speed.network.OkHttpUtils;
import com.jallevel.speed.network.JsonParams;
import com.jallevel.speed.network.LoginRequestListener;
import com.jallevel.speed.utils.AppPrefs;
import com.jallevel.speed.utils.NetUtils;
import com.jallevel.speed.utils.ResUtils;
import com.jallevel.speed.utils.ToastUtils;
import com.jallevel.speed.view.watcher.LengthLimitWatcher;

public class ResetNameActivity extends TitleBarActivity implements View.OnClickListener {
    EditText etNewName;
    TextView tvNameError;
    TextView tvResetName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_name);
    }

    @Override
    public void initParams() {
        super.initParams();
        etNewName = findViewById(R.id.et_new_name);
        tvNameError = findViewById(R.id.tv_name_error_tips);
        tvResetName = findViewById(R.id.tv_reset_name);
    }

    @Override
    public void initView() {
        super.initView();
        getTitleBar().setTitle(ResUtils.getStringById(R.string.change_name));
        getTitleBar().setOnBackClickListener(v -> finish());
        // AppPrefs.getUserInfo() is dereferenced without a check, so a stored user must exist when
        // this screen opens.
        etNewName.setText(AppPrefs.getUserInfo().getNickname());
        // The watcher gets 20, the same number validateName uses as the weighted maximum from
        // getCharLength at submit time.
        etNewName.addTextChangedListener(new LengthLimitWatcher(etNewName,20));
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public String getPageName() {
        return "ResetNameActivity";
    }

    @Override
    public void onClick(View view) {
        // The network check runs before the id switch, so any click while offline only shows the
        // toast.
        if (!NetUtils.isNetworkAvailable()){
            ToastUtils.showToast(R.string.no_netWork);
            return;
        }
        switch (view.getId()) {
            case R.id.tv_reset_name:
                if (validateName()) {
                    submitName();
                }
                break;
        }
    }

    /**
     * The minimum counts the trimmed characters, but the maximum uses the weighted getCharLength.
     * "ab" passes the minimum. Ten characters outside 0-255 weigh 20 and pass, while eleven weigh
     * 22 and are rejected.
     */
    private boolean validateName() {
        // The tip is hidden at the start of each check and shown again only when a rule fails, so
        // an earlier error does not linger.
        tvNameError.setVisibility(View.INVISIBLE);
        String newName = etNewName.getText().toString().trim();
        // Counting code points means a surrogate pair counts once. A single emoji is two chars
        // long but still fails the minimum of 2.
        if (newName.codePointCount(0, newName.length()) < 2) {
            ToastUtils.showToast("最少两个字符");
            tvNameError.setVisibility(View.VISIBLE);
            return false;
        } else if (getCharLength(newName) > 20){
            ToastUtils.showToast("最多20个字符");
            tvNameError.setVisibility(View.VISIBLE);
            return false;
        } else {
            return true;
        }
    }

    // Characters in the 0-255 range count as one, all others as two
    public  int getCharLength(String chars) {
        int length = 0;
        for (int i = 0; i < chars.length(); i++) {
            // The index moves one character at a time (both halves of a surrogate pair at once),
            // and each value above 255 adds 2. For example, "ab中" gives 1 + 1 + 2 = 4.
            int codePoint = Character.codePointAt(chars, i);
            if (codePoint >= 0 && codePoint <= 255) {
                length++;
            } else {
                length += 2;
            }
            i += Character.charCount(codePoint) - 1;
        }
        return length;
    }

    private void submitName() {
        // The field is trimmed again here; it gives the same text validateName accepted, since
        // both reads happen in the same click.
        OkHttpUtils.post(ApiUrls.buildUrl(ApiUrls.speedBaseUrl, "/update/nickName"),
                JsonParams.nicknameRequest(AppPrefs.getUserInfo().getPhone(), etNewName.getText().toString().trim()), new LoginRequestListener<UpdateNickNameResp>() {
                    @Override
                    public void onSuccess(UpdateNickNameResp response) {
                        super.onSuccess(response);
                        // On result 0 the stored user is read again, given the server's nickname
                        // and saved. That same object goes into the event, so subscribers need not
                        // read prefs. Any other result shows the server message plus the formatted
                        // code.
                        if (response.getResult() == 0) {
                            LoginResp user = AppPrefs.getUserInfo();
                            user.setNickname(response.getNickname());
                            AppPrefs.saveUserInfo(user);
                            postEvent(new UserUpdateEvent(user));
                            finish();
                        } else {
                            ToastUtils.showToast(response.getMsg() + ResUtils.getFormattedString(R.string.toast_error_code, response.getResult()));
                        }
                    }

                    @Override
                    public void onRequestError() {
                        super.onRequestError();
                        // A request failure leaves the field and stored user unchanged and only
                        // shows a failure toast.
                        ToastUtils.showToast(ResUtils.getStringById(R.string.reset_name_fail));
                    }
                });
    }
}
