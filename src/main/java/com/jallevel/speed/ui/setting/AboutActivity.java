/*
 * Shows the about screen: a version label, a back action in the title bar, and two taps that open
 * the user agreement and the privacy page in WebActivity. initView writes to tvVersion, so
 * initParams must have bound it first.
 */
package com.jallevel.speed.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jallevel.speed.R;
import com.jallevel.speed.base.TitleBarActivity;
import com.jallevel.speed.network.ApiUrls;
import com.jallevel.speed.ui.web.WebActivity;
import com.jallevel.speed.utils.AppConfig;
import com.jallevel.speed.utils.AppUtils;
import com.jallevel.speed.utils.NetUtils;
import com.jallevel.speed.utils.ResUtils;
import com.jallevel.speed.utils.ToastUtils;

public class AboutActivity extends TitleBarActivity implements View.OnClickListener {
    TextView tvVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }

    @Override
    public void initParams() {
        super.initParams();
        tvVersion = findViewById(R.id.tv_about_version);
    }

    @Override
    public void initView() {
        super.initView();
        getTitleBar().setTitle(R.string.about_myself);
        getTitleBar().setOnBackClickListener(v -> finish());

        // The label joins "V", the version name, the last three characters of "100101" (substring
        // 3 to 6, which is "101") and AppConfig.versionSuffix. A version name of 2.0 gives
        // "V2.0.101" followed by the suffix.
        tvVersion.setText("V" + AppUtils.getVersionName(this) + "." + "100101".substring("100101".length() - 3, "100101".length()) + AppConfig.versionSuffix);
    }

    @Override
    public String getPageName() {
        return "AboutActivity";
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_agreement_user:
                // Each link checks connectivity first and shows a toast instead of opening a page
                // that needs the network.
                if (!NetUtils.isNetworkAvailable()){
                    ToastUtils.showToast(R.string.no_netWork);
                    return;
                }
                WebActivity.start(this, ResUtils.getStringById(R.string.user_agreement), ApiUrls.agreementUrl);
                break;
            case R.id.tv_agreement_secret:
                if (!NetUtils.isNetworkAvailable()){
                    ToastUtils.showToast(R.string.no_netWork);
                    return;
                }
                WebActivity.start(this, ResUtils.getStringById(R.string.agreement_secret), ApiUrls.privacyUrl);
                break;
        }
    }
}
