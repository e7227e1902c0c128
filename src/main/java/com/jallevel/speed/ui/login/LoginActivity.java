/*
 * Runs a phone-and-password login screen. It validates the phone and then the password, posts the
 * login, and on result 0 saves the user and last phone, posts LoginEvent, returns the phone to a
 * caller that asked for a VIP transfer, and closes. Links open ForgetPwdActivity either in reset
 * mode or with "is_register" set. When started with "KEY_IS_OCCUPY", it shows the given message in
 * a dialog. If the user then leaves without logging in, finish opens MainActivity.
 */
package com.jallevel.speed.ui.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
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
import com.jallevel.speed.data.user.LoginResp;
import com.jallevel.speed.ui.MainActivity;
import com.jallevel.speed.utils.AppPrefs;
import com.jallevel.speed.utils.ClickUtils;
import com.jallevel.speed.utils.LogUtils;
import com.jallevel.speed.utils.NetUtils;
import com.jallevel.speed.utils.ResUtils;
import com.jallevel.speed.utils.StringUtils;
import com.jallevel.speed.utils.ToastUtils;
import com.jallevel.speed.view.watcher.SpaceStripWatcher;

import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends TitleBarActivity implements View.OnClickListener {
    /**
     * Read from "KEY_IS_OCCUPY" in onCreate. It decides whether onCreate shows the dialog instead
     * of focusing the phone field, and whether finish opens MainActivity.
     */
    private boolean isOccupied = false;
    /**
     * Text for the occupied dialog; when it is missing or empty, no dialog is shown.
     */
    private String occupyMsg;
    // error view
    TextView phoneErrorView;
    TextView pwdErrorView;

    TextView findPwdView;
    TextView loginButton;
    TextView registerView;

    // input
    EditText phoneInput;
    EditText pwdInput;
    ImageView showPwdIcon;

    @Override
    public void onClick(View v) {
        // Clicks that ClickUtils reports as a rapid repeat are ignored.
        if (ClickUtils.isRapidCall()) return;
        switch (v.getId()) {
            case R.id.iv_show_login_pwd:
                togglePwdVisibility(pwdInput);
                return;
            case R.id.tv_find_pwd:
                // Without "is_register", ForgetPwdActivity opens in password-reset mode.
                startActivity(new Intent(this, ForgetPwdActivity.class));
                return;
            case R.id.tv_to_register:
                Intent intent = new Intent(this, ForgetPwdActivity.class);
                intent.putExtra("is_register", true);
                startActivity(intent);
                return;
            case R.id.tv_login:
                if (!NetUtils.isNetworkAvailable()) {
                    ToastUtils.showToast(R.string.no_netWork);
                    return;
                }
                // The phone is checked before the password, so a bad phone leaves any earlier
                // password error as it was.
                if (checkPhone() && checkPwd()) requestLogin();
                return;
            default:
                break;

        }
    }

    /**
     * Uses the same toggle rule as the register screen: any type other than the hidden password
     * type becomes hidden. The caret position is saved and restored because changing the input
     * type can move it.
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
     * A dialog with a single button. Pressing that button is what moves focus and the keyboard to
     * the phone field, because onCreate skips focusPhoneInput while occupied.
     */
    private void showOccupiedDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.logout_notify);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.measure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                focusPhoneInput();
            }
        });
        builder.create().show();
    }

    /**
     * Requests focus at once. The Timer runs its task once on its own background thread after 500
     * ms, then cancels itself so that thread ends.
     */
    private void focusPhoneInput() {
        phoneInput.setFocusable(true);
        phoneInput.setFocusableInTouchMode(true);
        phoneInput.requestFocus();
        // show the keyboard once the layout has settled
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                showSoftInput(phoneInput);
                timer.cancel();
            }
        }, 500);
    }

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
     * Checks only for empty input and a length outside 8 to 20, on the raw text without trimming;
     * for example, 21 characters fails. No strength check is applied here.
     */
    private boolean checkPwd() {
        if (TextUtils.isEmpty(pwdInput.getText().toString())) {
            pwdErrorView.setVisibility(View.VISIBLE);
            pwdErrorView.setText(ResUtils.getStringById(R.string.pwd_never_null));
            return false;
        } else if (pwdInput.getText().length() < 8 || pwdInput.getText().length() > 20) {
            pwdErrorView.setVisibility(View.VISIBLE);
            pwdErrorView.setText(ResUtils.getStringById(R.string.pwd_length_error));
            return false;
        }
        pwdErrorView.setVisibility(View.INVISIBLE);
        return true;
    }

    private void onPhoneValid() {

    }

    /**
     * Sends the phone and password exactly as typed, without trimming. The loading indicator is
     * shown in onStart and hidden in onFinish.
     */
    private void requestLogin() {
        OkHttpUtils.post(ApiUrls.buildUrl(ApiUrls.speedBaseUrl, "/login"),
                JsonParams.passwordLoginRequest(phoneInput.getText().toString(), pwdInput.getText().toString()),
                new LoginRequestListener<LoginResp>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoading();
                    }

                    @Override
                    public void onSuccess(LoginResp response) {
                        super.onSuccess(response);
                        // User info and the last phone are stored before LoginEvent is posted. Any
                        // VIP-transfer result is set before finish, so the caller receives it when
                        // this screen closes.
                        if (response.getResult() == 0) {
                            LogUtils.info("onSuccess", "response = " + response.toString());
                            AppPrefs.saveUserInfo(response);
                            AppPrefs.saveLastPhone(response.getPhone());
                            postEvent(new LoginEvent(true));
                            handleVipTransfer(response);
                            finish();
                        } else {
                            // The failure toast joins the server message with the numeric result
                            // formatted through the toast_error_code string.
                            ToastUtils.showToast(response.getMsg() + ResUtils.getFormattedString(R.string.toast_error_code, response.getResult()));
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

    @Override
    public void initParams() {
        super.initParams();
        phoneErrorView = findViewById(R.id.tv_input_phone_error);
        pwdErrorView = findViewById(R.id.tv_input_password_error);
        findPwdView = findViewById(R.id.tv_find_pwd);
        loginButton = findViewById(R.id.tv_login);
        registerView = findViewById(R.id.tv_to_register);
        phoneInput = findViewById(R.id.et_input_phone);
        pwdInput = findViewById(R.id.et_input_pwd);
        showPwdIcon = findViewById(R.id.iv_show_login_pwd);
    }

    /**
     * Sets a result only when "vip_trans_request" is 1002. In that case it puts the response phone
     * into the starting intent as "vip_trans_result" and returns it with RESULT_OK. Any other
     * value, including the -1 default, sets nothing and returns false.
     */
    public boolean handleVipTransfer(LoginResp response) {
        Intent intent = getIntent();
        if (intent.getIntExtra("vip_trans_request", -1) == 1002) {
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
        getTitleBar().setTitle(R.string.login);
        getTitleBar().setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        findPwdView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerView.setOnClickListener(this);
        showPwdIcon.setOnClickListener(this);
        pwdInput.addTextChangedListener(new SpaceStripWatcher(pwdInput));
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus && checkPhone()) onPhoneValid();
            }
        });
    }

    /**
     * Every close path goes through here, including the title-bar back button and the finish after
     * a successful login.
     */
    @Override
    public void finish() {
        // kicked out by another login and still not logged in: return to the main screen
        if (AppPrefs.getUserInfo() == null && isOccupied) {
            MainActivity.start(this, 1);
        }
        super.finish();
    }

    @Override
    public String getPageName() {
        return "LoginActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so both fields are set before any setup the
        // base class runs.
        if (getIntent() != null) {
            isOccupied = getIntent().getBooleanExtra("KEY_IS_OCCUPY", false);
            occupyMsg = getIntent().getStringExtra("KEY_IS_OCCUPY_MSG");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The last saved phone is filled in with the caret placed at its end.
        String lastPhone = AppPrefs.getLastPhone();
        if (!TextUtils.isEmpty(lastPhone)) {
            phoneInput.setText(lastPhone);
            phoneInput.setSelection(lastPhone.length());
        }
        // If the screen is occupied but the message is empty, neither the dialog nor the keyboard
        // is shown.
        if (isOccupied) {
            if (!TextUtils.isEmpty(occupyMsg)) {
                showOccupiedDialog(occupyMsg);
            }
        } else {
            focusPhoneInput();
        }
    }
}
