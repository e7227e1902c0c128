/*
 * Serves one screen for two flows chosen by the "is_register" extra: registering a new account, or
 * resetting a password by phone. The user types a phone number and requests a check code, and
 * requestAuthCode starts a 60-second countdown that keeps the code button disabled. On submit,
 * onClick runs checkPhone, checkAuthCode and checkPwd in that order and stops at the first
 * failure. registerUser or resetPwd then posts the form, and both pass the LoginResp to
 * handleLoginResult. On success it stores the user, posts a LoginEvent, and then returns the phone
 * to a caller waiting for a VIP transfer, opens MainActivity, or just closes.
 */
package com.jallevel.speed.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallevel.speed.R;
import com.jallevel.speed.network.ApiUrls;
import com.jallevel.speed.network.JsonParams;
import com.jallevel.speed.network.LoginRequestListener;
import com.jallevel.speed.network.OkHttpUtils;
import com.jallevel.speed.base.TitleBarActivity;
import com.jallevel.speed.data.event.LoginEvent;
import com.jallevel.speed.data.event.RegisterEvent;
import com.jallevel.speed.data.user.GetCheckCodeResp;
import com.jallevel.speed.data.user.LoginResp;
import com.jallevel.speed.ui.MainActivity;
import com.jallevel.speed.ui.web.WebActivity;
import com.jallevel.speed.utils.AppPrefs;
import com.jallevel.speed.utils.ClickUtils;
import com.jallevel.speed.utils.NetUtils;
import com.jallevel.speed.utils.ResUtils;
import com.jallevel.speed.utils.StringUtils;
import com.jallevel.speed.utils.ToastUtils;
import com.jallevel.speed.view.watcher.SpaceStripWatcher;

import java.util.Timer;
import java.util.TimerTask;

public class ForgetPwdActivity extends TitleBarActivity implements View.OnClickListener {
    /**
     * Set once in onCreate from the "is_register" extra, and false when there is no intent or
     * extra. It picks the title and button wording, the code type that requestAuthCode sends, and
     * whether submit calls registerUser or resetPwd.
     */
    private boolean isRegister;
    // error view
    TextView phoneErrorView;
    TextView pwdErrorView;
    TextView authCodeErrorView;

    TextView authCodeButton;
    TextView registerLoginButton;
    // input
    EditText phoneInput;
    EditText pwdInput;
    ImageView showPwdIcon;
    EditText authCodeInput;
    TextView acceptRegisterView;

    @Override
    public void onClick(View v) {
        // Clicks that ClickUtils reports as a rapid repeat are dropped before any branch runs.
        if (ClickUtils.isRapidCall()) return;
        switch (v.getId()) {
            case R.id.iv_show_new_pwd:
                togglePwdVisibility(pwdInput);
                return;
            case R.id.tv_get_auth_code:
                // Each network action checks connectivity first and only shows a toast when
                // offline, leaving the form and its error views as they were.
                if (!NetUtils.isNetworkAvailable()) {
                    ToastUtils.showToast(R.string.no_netWork);
                    return;
                }
                // A code is requested only for a phone number that passes checkPhone; otherwise
                // the phone error view shows the reason.
                if (checkPhone()) requestAuthCode();
                return;
            case R.id.tv_register_and_login:
                if (!NetUtils.isNetworkAvailable()) {
                    ToastUtils.showToast(R.string.no_netWork);
                    return;
                }
                // The && short-circuits, so only the first failing field updates its error view.
                // For example, an empty phone leaves any earlier code or password error showing
                // unchanged.
                if (checkPhone() && checkAuthCode() && checkPwd()) {
                    if (isRegister) {
                        registerUser();
                    } else {
                        resetPwd();
                    }
                }
                return;
            case R.id.tv_accept_register:
                if (!NetUtils.isNetworkAvailable()) {
                    ToastUtils.showToast(R.string.no_netWork);
                    return;
                }
                WebActivity.start(this, ResUtils.getStringById(R.string.user_agreement), ApiUrls.agreementUrl);
                return;
        }
    }

    /**
     * Switches the field between hidden and visible password input and swaps the eye icon to
     * match. Any input type other than the hidden password type, including the visible one, is
     * switched to hidden. Changing the input type can move the caret, so the selection start is
     * saved first and restored afterwards.
     */
    private void togglePwdVisibility(EditText editText) {
        int index = editText.getSelectionStart();
        if (editText.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            showPwdIcon.setImageResource(R.drawable.closeeye_black);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            showPwdIcon.setImageResource(R.drawable.openeye_black);
        }
        editText.setSelection(index);
    }

    /**
     * A result of 0 means success; any other value shows the server message and keeps the screen
     * open for another try. User info and the last phone are saved before LoginEvent is posted, so
     * anything reacting to the event can already read them from AppPrefs. If handleVipTransfer set
     * a result, MainActivity is not started; otherwise it starts unless the intent set
     * "is_back_main". Every success path ends in finish.
     */
    private void handleLoginResult(LoginResp response) {
        if (response.getResult() == 0) {
            if (isRegister) {
                ToastUtils.showToast(getString(R.string.register_success));
            } else {
                ToastUtils.showToast("修改成功");
            }
            AppPrefs.saveUserInfo(response);
            AppPrefs.saveLastPhone(response.getPhone());
            postEvent(new LoginEvent(true));
            boolean vipTrans = handleVipTransfer(response);
            if (!vipTrans && !isBackToMain()) {
                startActivity(new Intent(ForgetPwdActivity.this, MainActivity.class));
            }
            finish();
        } else {
            ToastUtils.showToast(response.getMsg());
        }
    }

    /**
     * Empty input and a number that StringUtils.isPhoneNumber rejects each get their own message.
     * On success the error view becomes INVISIBLE rather than GONE, so the layout keeps its space.
     * This check also runs when the phone field loses focus.
     */
    private boolean checkPhone() {
        if (TextUtils.isEmpty(phoneInput.getText().toString())) {
            phoneErrorView.setVisibility(View.VISIBLE);
            phoneErrorView.setText(ResUtils.getStringById(R.string.phone_num_never_null));
            return false;
        } else if (!StringUtils.isPhoneNumber(phoneInput.getText().toString())) {
            phoneErrorView.setText(ResUtils.getStringById(R.string.phone_num_error));
            phoneErrorView.setVisibility(View.VISIBLE);
            return false;
        }
        phoneErrorView.setVisibility(View.INVISIBLE);
        return true;
    }

    /**
     * Only checks that some code was typed; no format or length is checked here.
     */
    private boolean checkAuthCode() {
        if (TextUtils.isEmpty(authCodeInput.getText().toString())) {
            authCodeErrorView.setVisibility(View.VISIBLE);
            authCodeErrorView.setText(R.string.please_input_auth_code);
            return false;
        } else {
            authCodeErrorView.setVisibility(View.INVISIBLE);
            return true;
        }
    }

    /**
     * The password is trimmed before checking, and registerUser and resetPwd send the same trimmed
     * value. The checks run in order: empty, then length outside 8 to 20 (7 characters fails, 8
     * and 20 pass), then StringUtils.isStrongPassword. The first failure sets its message.
     */
    private boolean checkPwd() {
        String pwd = pwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            pwdErrorView.setVisibility(View.VISIBLE);
            pwdErrorView.setText(ResUtils.getStringById(R.string.pwd_never_null));
            return false;
        } else if (pwd.length() < 8 || pwd.length() > 20) {
            pwdErrorView.setVisibility(View.VISIBLE);
            pwdErrorView.setText(ResUtils.getStringById(R.string.pwd_length_error));
            return false;
        } else if (!StringUtils.isStrongPassword(pwd)) {
            pwdErrorView.setVisibility(View.VISIBLE);
            pwdErrorView.setText(ResUtils.getStringById(R.string.pwd_type_error));
            return false;
        } else {
            pwdErrorView.setVisibility(View.INVISIBLE);
            return true;
        }
    }

    /**
     * Called only in register mode. The prompt string must be at least four characters long,
     * otherwise setSpan is given a negative start index.
     */
    private void showAgreementText() {
        String text = ResUtils.getStringById(R.string.if_you_agreed_agreement_please_continue);
        SpannableString spanText = new SpannableString(text);
        // highlight the last four characters
        spanText.setSpan(new ForegroundColorSpan(ResUtils.getColorById(R.color.white)), text.length() - 4, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        acceptRegisterView.setText(spanText);
    }

    /**
     * A single 60-second timer, shared by the whole screen, that ticks once per second. It is
     * created with the activity, started only after the server accepts a code request, and
     * cancelled in onDestroy.
     */
    private CountDownTimer authCodeTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Shows the whole seconds left by integer division; for example, 45300 ms remaining
            // shows the label followed by (45).
            authCodeButton.setText(ResUtils.getStringById(R.string.get_auth_code) + "(" + millisUntilFinished / 1000 + ")");
        }

        @Override
        public void onFinish() {
            // Re-enables the button that requestAuthCode disabled and switches it to the retry
            // wording.
            authCodeButton.setText(ResUtils.getStringById(R.string.again_get_auth_code));
            authCodeButton.setEnabled(true);
        }
    };

    private void requestAuthCode() {
        // The request type sent with the phone is 2 for registration and 1 for password reset.
        int type = isRegister ? 2 : 1;
        OkHttpUtils.post(ApiUrls.buildUrl(ApiUrls.speedBaseUrl, "/getCheck/code"),
                JsonParams.sendCodeRequest(type, phoneInput.getText().toString()), new LoginRequestListener<GetCheckCodeResp>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Disabled before the request goes out; each outcome below decides whether
                        // the button is enabled again.
                        authCodeButton.setEnabled(false);
                    }

                    @Override
                    public void onSuccess(GetCheckCodeResp response) {
                        super.onSuccess(response);
                        if (response.getResult() == 0) {
                            ToastUtils.showToast(ResUtils.getStringById(R.string.auth_code_send_success));
                            // The countdown keeps the button disabled until its onFinish, 60
                            // seconds later.
                            authCodeTimer.start();
                            authCodeButton.setEnabled(false);
                        } else {
                            ToastUtils.showToast(response.getMsg());
                            // A rejected request starts no countdown, so the user can ask again
                            // right away.
                            authCodeButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void onRequestError() {
                        super.onRequestError();
                        ToastUtils.showToast(getString(R.string.send_auth_code_error));
                        authCodeButton.setEnabled(true);
                    }
                });
    }

    private void registerUser() {
        OkHttpUtils.post(ApiUrls.buildUrl(ApiUrls.speedBaseUrl, "/register/user"),
                JsonParams.registerRequest(phoneInput.getText().toString().trim(), authCodeInput.getText().toString().trim(), pwdInput.getText().toString().trim()),
                new LoginRequestListener<LoginResp>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(LoginResp response) {
                        super.onSuccess(response);
                        if (response.getResult() == 0) {
                            // RegisterEvent is posted only for a successful registration, and
                            // before handleLoginResult posts LoginEvent and finishes.
                            postEvent(new RegisterEvent(response));
                        }
                        handleLoginResult(response);
                    }

                    @Override
                    public void onRequestError() {
                        super.onRequestError();
                        // On a request error the form keeps what was typed, so the user can submit
                        // again.
                        ToastUtils.showToast(R.string.request_service_fail);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    /**
     * Sends the trimmed phone, code and new password built by JsonParams.resetPasswordRequest. Any
     * parsed response goes to handleLoginResult, which saves the user on success.
     */
    private void resetPwd() {
        OkHttpUtils.post(ApiUrls.buildUrl(ApiUrls.speedBaseUrl, "/register/user"),
                JsonParams.resetPasswordRequest(phoneInput.getText().toString().trim(), authCodeInput.getText().toString().trim(), pwdInput.getText().toString().trim()),
                new LoginRequestListener<LoginResp>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(LoginResp response) {
                        super.onSuccess(response);
                        handleLoginResult(response);
                    }

                    @Override
                    public void onRequestError() {
                        super.onRequestError();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    /**
     * Returns false when there is no intent or no "is_back_main" extra; in that case a successful
     * submit opens MainActivity.
     */
    private boolean isBackToMain() {
        if (getIntent() == null) return false;
        return getIntent().getBooleanExtra("is_back_main", false);
    }

    @Override
    public void initParams() {
        super.initParams();
        phoneErrorView = findViewById(R.id.tv_forget_input_phone_error);
        pwdErrorView = findViewById(R.id.tv_forget_input_password_error);
        authCodeErrorView = findViewById(R.id.tv_auth_code_error);
        authCodeButton = findViewById(R.id.tv_get_auth_code);
        registerLoginButton = findViewById(R.id.tv_register_and_login);
        phoneInput = findViewById(R.id.et_forget_input_phone);
        pwdInput = findViewById(R.id.et_forget_input_pwd);
        showPwdIcon = findViewById(R.id.iv_show_new_pwd);
        authCodeInput = findViewById(R.id.et_input_auth_code);
        acceptRegisterView = findViewById(R.id.tv_accept_register);
    }

    /**
     * Only when the screen was started with "vip_trans_request" equal to 1002 does it act. It
     * writes the response phone into its own starting intent under "vip_trans_result" and sets
     * that intent as the OK result. It then returns true, so handleLoginResult does not open
     * MainActivity. Any other value, including the -1 default for a missing extra, returns false
     * and sets no result.
     */
    public boolean handleVipTransfer(LoginResp response) {
        Intent intent = getIntent();
        if (intent != null && intent.getIntExtra("vip_trans_request", -1) == 1002) {
            // hand the phone number back to the requesting screen
            intent.putExtra("vip_trans_result", response.getPhone());
            setResult(Activity.RESULT_OK, intent);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void initView() {
        super.initView();
        getTitleBar().setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (isRegister) {
            getTitleBar().setTitle(ResUtils.getStringById(R.string.register));
            acceptRegisterView.setVisibility(View.VISIBLE);
            showAgreementText();
            registerLoginButton.setText(ResUtils.getStringById(R.string.register));
            pwdInput.setHint(ResUtils.getStringById(R.string.please_input_password));
        } else {
            getTitleBar().setTitle(ResUtils.getStringById(R.string.password_find));
            acceptRegisterView.setVisibility(View.GONE);
            registerLoginButton.setText(ResUtils.getStringById(R.string.reset_pwd_and_login));
            pwdInput.setHint(ResUtils.getStringById(R.string.please_input_new_pwd));
        }
    }

    @Override
    public void initData() {
        super.initData();
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) checkPhone();
            }
        });
        pwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) checkPwd();
            }
        });
        pwdInput.addTextChangedListener(new SpaceStripWatcher(pwdInput));
    }

    @Override public String getPageName() {
        return "ForgetPwdActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // isRegister is read before super.onCreate, so it is already set for any setup the base
        // class runs during creation.
        if (getIntent() != null) {
            isRegister = getIntent().getBooleanExtra("is_register", false);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        // Focus goes to the phone field at once, while the keyboard is deferred below.
        phoneInput.setFocusable(true);
        phoneInput.setFocusableInTouchMode(true);
        phoneInput.requestFocus();
        // show the keyboard once the layout has settled
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                showSoftInput(phoneInput);
                // Cancelling inside run ends the Timer's background thread after its single use.
                timer.cancel();
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its ticks no longer write to authCodeButton after the screen is
        // destroyed.
        authCodeTimer.cancel();
        super.onDestroy();
    }
}
