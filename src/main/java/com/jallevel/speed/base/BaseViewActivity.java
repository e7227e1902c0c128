/*
 * Base activity that locks pages to portrait, tints the status bar, optionally subscribes to
 * EventBus and tracks each page by getPageName(), both in the application's activity registry and
 * in Umeng page statistics. Setting the content view runs initParams(), initView() and initData()
 * in that order, so subclasses fill in views only after the layout exists. It also keeps one
 * reusable loading dialog and helpers for showing the keyboard, posting events and installing an
 * APK.
 */
package com.jallevel.speed.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.jallevel.speed.GzApplication;
import com.jallevel.speed.R;
import com.jallevel.speed.utils.ResUtils;
import com.jallevel.speed.view.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseViewActivity extends AppCompatActivity {

    public FragmentManager fragmentManager;
    protected Context context;

    LoadingDialog loadingDialog;

    public void initParams() {

    }

    public void showSoftInput(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The input method service can be absent, in which case the call is skipped.
        if (imm != null) {
            imm.showSoftInput(editText, 0);
        }
    }

    public void postEvent(Object event) {
        // Null events are dropped instead of being posted.
        if (event != null) {
            EventBus.getDefault().post(event);
        }
    }

    public abstract String getPageName();

    public void installApk(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Android 7.0 and newer reject file URIs shared with other apps: there the installer gets a
        // content URI from the app's FileProvider and the right to read it.
        Uri uri = Uri.fromFile(new File(path));
        if (Build.VERSION.SDK_INT >= 24) {
            // The authority must match a FileProvider declared in the manifest; getUriForFile
            // throws IllegalArgumentException otherwise, or when the path lies outside the
            // provider's configured roots.
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(path));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // This MIME type routes the intent to the system package installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    public void showLoadingDialog(boolean cancelable) {
        // The dialog is created once and reused; each call applies its own cancelable flag.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setCanceledOnTouchOutside(cancelable);
        if (!loadingDialog.isShowing()){
            loadingDialog.show();
        }
    }

    public void initStatusBar() {
        // setStatusBarColor exists from API 21 on; older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ResUtils.getColorById(R.color.window_background_black));
        }
    }

    public void initView() {

    }

    public void initData() {

    }

    public boolean useEventBus() {
        return false;
    }

    public void showLoading() {
        showLoadingDialog(true);
    }

    public void dismissLoading() {
        // Does nothing when the dialog was never created or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.context = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        fragmentManager = getSupportFragmentManager();
        initStatusBar();
        if (useEventBus()) {
            EventBus.getDefault().register(this);
        }

        super.onCreate(savedInstanceState);
        // Pages with an empty name are not added to the application registry.
        if (!TextUtils.isEmpty(getPageName())) {
            GzApplication.getInstance().addActivity(getPageName(), this);
        }
    }

    @Override
    protected void onDestroy() {
        if (useEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        // Dismissing the dialog before the window goes away keeps Android from reporting a leaked
        // window.
        dismissLoading();
        super.onDestroy();
        GzApplication.getInstance().removeActivity(getPageName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getPageName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getPageName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initParams();
        initView();
        initData();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initParams();
        initView();
        initData();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initParams();
        initView();
        initData();
    }

}
