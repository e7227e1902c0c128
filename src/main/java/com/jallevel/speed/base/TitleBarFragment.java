/*
 * Builds a fragment view from the shared title-bar layout, filling its content stub with a layout
 * set beforehand through setContentLayout() or setLayoutAndTheme(). Those setters must be called
 * before the view is created, since onCreateView reads the stored ids only then. A positive theme
 * id inflates the whole view under that theme.
 */
package com.jallevel.speed.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.jallevel.speed.R;
import com.jallevel.speed.ui.login.LoginActivity;
import com.jallevel.speed.view.TitleBar;

public abstract class TitleBarFragment extends BaseViewFragment {

    private TitleBar titleBar;
    private View contentView;
    private int layoutId;
    private int themeId;
    private ViewGroup rootView;

    public void setLayoutAndTheme(int layoutId, int themeId) {
        this.layoutId = layoutId;
        this.themeId = themeId;
    }

    public void setContentLayout(int layoutId) {
        setLayoutAndTheme(layoutId, 0);
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    public void gotoLogin() {
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cloning the activity's inflater with a theme wrapper makes every view inflated below,
        // content included, resolve attributes from that theme.
        if (themeId > 0) {
            Context contextThemeWrapper = new ContextThemeWrapper(getActivity().getApplicationContext(), themeId);
            inflater = getActivity().getLayoutInflater().cloneInContext(contextThemeWrapper);
        }

        // Passing the container with attachToRoot false gives the root the container's layout
        // params without adding it; the fragment manager attaches it.
        rootView = (ViewGroup) inflater.inflate(R.layout.activity_titlebar, container, false);
        titleBar = rootView.findViewById(R.id.titlebar_toolbar_activity);
        if (layoutId > 0) {
            ViewStub contentLayout = rootView.findViewById(R.id.vsc_toolbar_activity_content);
            contentLayout.setLayoutInflater(inflater);
            contentLayout.setLayoutResource(layoutId);
            contentView = contentLayout.inflate();
        } else if (contentView != null && contentView.getParent() == null) {
            // A view can have only one parent, so a held content view is re-added only while
            // detached; addView would throw otherwise.
            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentParams.addRule(RelativeLayout.BELOW, titleBar.getId());
            rootView.addView(contentView, 2, contentParams);
        }
        return rootView;
    }
}
