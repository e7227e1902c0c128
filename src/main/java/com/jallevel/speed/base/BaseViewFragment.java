/*
 * Base fragment that runs initParams(), initView() and initData() once the host activity is
 * created and, when useEventBus() returns true, registers with EventBus in onCreate and
 * unregisters in onDestroy.
 */
package com.jallevel.speed.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseViewFragment extends Fragment {

    public void initParams() {

    }

    public void postEvent(Object event) {
        // Null events are dropped.
        if (event != null) {
            EventBus.getDefault().post(event);
        }
    }

    public void initView() {

    }

    public void initData() {

    }

    /**
     * The result must stay the same for the fragment's whole life, because registration and
     * unregistration each call it separately.
     */
    public boolean useEventBus() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initParams();
        initView();
        initData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (useEventBus()) {
            EventBus.getDefault().register(this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (useEventBus()) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
