/*
 * Lets a logged-in user change their password by entering the old one and a new one. initData
 * attaches space-stripping watchers to both fields, and the eye icon toggles only the new-password
 * field between masked and visible. A submit tap checks the network, runs validateInput, then
 * posts the phone, old password and new password to /update/pwd. validateInput stops at the first
 * rule that fails and writes that message to the single error label. A server result of 0 shows a
 * success toast and closes the screen.
 */
package com.jallevel.speed.ui.setting;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallevel.speed.R;
import com.jallevel.speed.base.TitleBarActivity;
import com.jallevel.speed.data.user.UpdatePwdResp;
import com.jallevel.speed.network.ApiUrls;
import com.jallevel.speed.network.OkHttpUtils;
import com.jallevel.speed.network.JsonParams;
import com.jallevel.speed.network.LoginRequestListener;
import com.jallevel.speed.utils.AppPrefs;
import com.jallevel.speed.utils.NetUtils;
import com.jallevel.speed.utils.ResUtils;
import com.jallevel.speed.utils.StringUtils;
import com.jallevel.speed.utils.ToastUtils;
import com.jallevel.speed.view.watcher.SpaceStripWatcher;

public class ResetPwdActivity extends TitleBarActivity implements View.OnClickListener {
    EditText etOldPwd;
    EditText etNewPwd;
    ImageView ivPwdShow;
    TextView tvPwdError;
    TextView tvResetPwd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
    }

    @Override
    public void initParams() {
        super.initParams();
        etOldPwd = findViewById(R.id.et_old_pwd);
        etNewPwd = findViewById(R.id.et_new_pwd);
        ivPwdShow = findViewById(R.id.iv_pwd_show);
        tvPwdError = findViewById(R.id.tv_pwd_error_tips);
        tvResetPwd = findViewById(R.id.tv_reset_pwd);
    }

    @Override
    public void initView() {
        super.initView();
        getTitleBar().setTitle(ResUtils.getStringById(R.string.change_pwd));
        getTitleBar().setOnBackClickListener(v -> finish());
    }

    @Override
    public void initData() {
        super.initData();
        etOldPwd.addTextChangedListener(new SpaceStripWatcher(etOldPwd));
        etNewPwd.addTextChangedListener(new SpaceStripWatcher(etNewPwd));
    }

    @Override
    public String getPageName() {
        return "ResetPwdActivity";
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_pwd_show:
                togglePasswordVisible(etNewPwd);
                break;
            case R.id.tv_reset_pwd:
                if (!NetUtils.isNetworkAvailable()){
                    ToastUtils.showToast(R.string.no_netWork);
                    return;
                }
                if (validateInput()) {
                    submitPwd();
                }
                break;
        }
    }

    /**
     * 密码显示与隐藏
     */
    private void togglePasswordVisible(EditText passwordEdit) {
        // Changing the input type can move the cursor, so the selection start is saved first and
        // restored after the switch.
        int startSelection = passwordEdit.getSelectionStart();
        // The field becomes masked whenever its type is anything other than exactly this masked
        // combination. From there, each tap alternates between masked and visible.
        if (passwordEdit.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType
                .TYPE_TEXT_VARIATION_PASSWORD)) {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType
                    .TYPE_TEXT_VARIATION_PASSWORD);
            // A closed eye marks masked input and an open eye marks visible input.
            ivPwdShow.setImageResource(R.drawable.closeeye_green);
        } else {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType
                    .TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            ivPwdShow.setImageResource(R.drawable.openeye_green);
        }
        passwordEdit.setSelection(startSelection);
    }

    private boolean validateInput() {
        String oldPwd = etOldPwd.getText().toString().trim();
        // The old password is only length-checked after trimming. It must be 8 to 20 characters,
        // so 7 fails and 20 passes.
        if (TextUtils.isEmpty(oldPwd) || oldPwd.length() < 8 || oldPwd.length() > 20) {
            tvPwdError.setVisibility(View.VISIBLE);
            tvPwdError.setText(ResUtils.getStringById(R.string.old_pwd_error));
            return false;
        }

        String newPwd = etNewPwd.getText().toString().trim();
        // An empty new password gets its own message. A non-empty one outside 8 to 20, or one
        // rejected by StringUtils.isStrongPassword, shares new_pwd_type_error.
        if (TextUtils.isEmpty(newPwd)) {
            tvPwdError.setVisibility(View.VISIBLE);
            tvPwdError.setText(ResUtils.getStringById(R.string.new_pwd_never_null));
            return false;
        }

        if (newPwd.length() < 8 || newPwd.length() > 20) {
            tvPwdError.setVisibility(View.VISIBLE);
            tvPwdError.setText(ResUtils.getStringById(R.string.new_pwd_type_error));
            return false;
        }

        // Strength is checked only after the length range passes, so a value of 8 to 20 characters
        // is judged here by isStrongPassword alone.
        if (!StringUtils.isStrongPassword(newPwd)) {
            tvPwdError.setVisibility(View.VISIBLE);
            tvPwdError.setText(ResUtils.getStringById(R.string.new_pwd_type_error));
            return false;
        }
        // The label is hidden only when every rule passes, so the last error stays visible until
        // then.
        tvPwdError.setVisibility(View.INVISIBLE);
        return true;
    }

    private void submitPwd() {
        // Both fields are trimmed again to match what validateInput checked. The phone comes from
        // the stored user, which must be present.
        OkHttpUtils.post(ApiUrls.buildUrl(ApiUrls.speedBaseUrl, "/update/pwd"),
                JsonParams.changePasswordRequest(AppPrefs.getUserInfo().getPhone(),
                        etOldPwd.getText().toString().trim(),
                        etNewPwd.getText().toString().trim()), new LoginRequestListener<UpdatePwdResp>() {
                    @Override
                    public void onSuccess(UpdatePwdResp response) {
                        super.onSuccess(response);
                        // Result 0 closes the screen. Other results keep it open with both fields
                        // intact so the user can try again.
                        if (response.getResult() == 0) {
                            ToastUtils.showToast("修改成功");
                            finish();
                        } else {
                            // Only result 1 (wrong old password) has its text at this id, where
                            // public.xml pins old_pwd_error; other codes are shown as on other screens.
                            ToastUtils.showToast(response.getMsg() + (response.getResult() == 1 ? ResUtils.getStringById(2131558584 + response.getResult())
                                    : ResUtils.getFormattedString(R.string.toast_error_code, response.getResult())));
                        }
                    }

                    @Override
                    public void onRequestError() {
                        super.onRequestError();
                        // A transport failure shows a fixed toast and leaves the inputs as they
                        // are.
                        ToastUtils.showToast(R.string.reset_name_fail);
                    }
                });
    }
}
