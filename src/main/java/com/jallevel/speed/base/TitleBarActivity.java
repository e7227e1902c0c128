/*
 * Wraps each page's content in a shared layout whose TitleBar serves as the support action bar.
 * All three setContentView overloads and the two WithTitle variants build that wrapper in
 * createRootView() and then hand it to BaseViewActivity.setContentView, which runs the page's init
 * hooks. The title bar and root view are available from the getters only after content is set.
 */
package com.jallevel.speed.base;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.jallevel.speed.R;
import com.jallevel.speed.ui.login.LoginActivity;
import com.jallevel.speed.view.TitleBar;

public abstract class TitleBarActivity extends BaseViewActivity {

    private TitleBar titleBar;
    private View contentView;
    private ViewGroup rootView;

    @Override
    public void setContentView(int layoutResID) {
        setContentLayoutWithTitle(layoutResID, 0, false);
    }

    @Override
    public void setContentView(View view) {
        setContentViewWithTitle(view, 0, false);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(createRootView(view, 0, 0, false), params);
    }

    public void setContentLayoutWithTitle(int layoutId, int menuId, boolean useMenuCallbacks) {
        // The super call goes straight to BaseViewActivity's version, so it does not loop back
        // into the overrides here.
        super.setContentView(createRootView(null, layoutId, menuId, useMenuCallbacks));
    }

    public void setContentViewWithTitle(View view, int menuId, boolean useMenuCallbacks) {
        super.setContentView(createRootView(view, 0, menuId, useMenuCallbacks));
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    private View createRootView(View contentView, int layoutId, int menuId, boolean useMenuCallbacks) {
        LayoutInflater inflater = getLayoutInflater();
        rootView = (ViewGroup) inflater.inflate(R.layout.activity_titlebar, null);
        titleBar = rootView.findViewById(R.id.titlebar_toolbar_activity);
        // After this call getSupportActionBar() returns this bar, so the next line can use it.
        setSupportActionBar(titleBar);
        // the page sets its own title on the bar; the window title must not overwrite it
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // A layout id fills the stub in place; a ready view is instead added at child index 2 with
        // params placing it below the title bar.
        if (layoutId > 0) {
            ViewStub contentLayout = rootView.findViewById(R.id.vsc_toolbar_activity_content);
            contentLayout.setLayoutInflater(inflater);
            contentLayout.setLayoutResource(layoutId);
            this.contentView = contentLayout.inflate();
        } else if (contentView != null) {
            this.contentView = contentView;
            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentParams.addRule(RelativeLayout.BELOW, titleBar.getId());
            rootView.addView(this.contentView, 2, contentParams);
        }

        if (titleBar != null) {
            // Focus starts on the title bar rather than on a field in the content.
            titleBar.setFocusableInTouchMode(true);
            titleBar.requestFocus();
            titleBar.requestFocusFromTouch();
        }

        return rootView;
    }

    /**
     * Starts the login screen without finishing this page.
     */
    public void gotoLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }

}
