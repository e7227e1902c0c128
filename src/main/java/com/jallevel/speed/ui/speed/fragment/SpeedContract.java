/*
 * Declares the callbacks a presenter uses to drive the speed screen: showing speeding state and
 * info, locking the main screen, resetting the UI and refreshing the main tab.
 */
package com.jallevel.speed.ui.speed.fragment;

import com.jallevel.speed.data.speed.SpeedInfoResp;

public interface SpeedContract {

    interface SpeedView {
        void showSpeedingTime(int supportType);

        void showSpeedInfo(SpeedInfoResp speedInfoResp);

        void setMainLocked(boolean lock);

        boolean isBusy();

        void resetUi();

        void onSpeedToggle();

        void showNetworkTypeError();// 提示切换网络

        void refreshMainTab();
    }

}
