/*
 * Hosts two tabs, a speed screen and a user screen, as fragments in one container. It keeps the
 * chosen tab in currentTab across launch intents, new intents and saved state under the key
 * TAB_INDEX. On creation it checks for a newer version, starts the ping service and registers for
 * network-type callbacks, which onDestroy removes. A network switch while the speed fragment is in
 * VPN mode restarts that mode and offers to reconnect. Back becomes a jump to the home screen
 * while speeding.
 */
package com.jallevel.speed.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.jallevel.speed.GzApplication;
import com.jallevel.speed.R;
import com.jallevel.speed.SpeedControl;
import com.jallevel.speed.SpeedPingService;
import com.jallevel.speed.base.BaseViewActivity;
import com.jallevel.speed.data.user.GetVersionResp;
import com.jallevel.speed.network.ApiUrls;
import com.jallevel.speed.network.JsonParams;
import com.jallevel.speed.network.LoginRequestListener;
import com.jallevel.speed.network.OkHttpUtils;
import com.jallevel.speed.ui.account.UserFragment;
import com.jallevel.speed.ui.speed.fragment.SpeedFragment;
import com.jallevel.speed.utils.AppUtils;
import com.jallevel.speed.utils.LogUtils;
import com.jallevel.speed.utils.NetUtils;
import com.jallevel.speed.utils.NetUtils.NetworkType;
import com.jallevel.speed.utils.ToastUtils;
import com.jallevel.speed.view.dialog.NetworkChangeDialog;
import com.jallevel.speed.view.dialog.UpdateDialog;

public class MainActivity extends BaseViewActivity implements  View.OnClickListener, NetUtils.NetworkListener{

	private static final String TAG = "MainActivity";
	/**
	 * Request code that onActivityResult matches, and that simulateVpnGranted passes in, for the
	 * VPN grant result.
	 */
	private static final int REQUEST_VPN= 12;
	private int currentTab =0 ;
	TextView speedTab;
	TextView userTab;
	private SpeedFragment speedFragment;
	private UserFragment userFragment;
	/**
	 * Last connected network type, kept through a drop to NONE so that a reconnect can be compared
	 * with it; null until the first callback.
	 */
	private NetworkType networkType=null;

	/**
	 *
	 * @param context
	 * @param index 0加速界面，1个人中心
	 */
	public static void start(Context context, int index) {
        // Pass 0 or 1; the extra is read back by onCreate and onNewIntent.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("TAB_INDEX", index);
        context.startActivity(intent);
    }




	/**
	 * Returns true only when both the cached field and the fragment manager lack that tab's
	 * fragment. When only the field is null, as after recreation, it re-links the field to the
	 * tagged fragment and returns false. Indexes other than 0 and 1 return false.
	 */
	private boolean isFragmentMissing(int index){
		switch (index) {
		case 0:
			if (speedFragment == null) {
				Fragment fragment = getSupportFragmentManager().findFragmentByTag("SpeedFragment");
				if (fragment == null) {
					return true;
				}
				speedFragment = (SpeedFragment) fragment;
			}
			break;
		case 1:
			if (userFragment == null) {
				Fragment fragment = getSupportFragmentManager().findFragmentByTag("UserFragment");
				if (fragment == null) {
					return true;
				}
				userFragment = (UserFragment) fragment;
			}
			break;
		}
		return false;
	}

	/**
	 * Calls notifyMainTab only if the speed fragment exists; before switchTab first adds the
	 * fragment, it does nothing.
	 */
	private void pauseSpeedFragment(){
		if( !isFragmentMissing(0)){
			speedFragment.notifyMainTab();
		}
	}

	private void resumeSpeedFragment(){
		if( !isFragmentMissing(0)){
			speedFragment.restoreSpeedMode();
		}
	}

	/**
	 * 获取新版本
	 */
	private void checkVersion() {
		// Posts the OS type to /getVersion; no dialog appears unless result is 0.
		OkHttpUtils.post(ApiUrls.buildUrl(ApiUrls.speedBaseUrl, "/getVersion"), JsonParams.osTypeRequest(), new LoginRequestListener<GetVersionResp>() {
			@Override
			public void onSuccess(GetVersionResp response) {
				super.onSuccess(response);
				if (response.getResult() == 0) {
					// The update dialog wins over the stop notice. A server version of 5 against a
					// local 4 shows UpdateDialog, while 4 against 4, or a version of 0, falls
					// through to the isUse check.
					if (response.getVersionNo() > 0 && response.getVersionNo() > AppUtils.getVersionCode(MainActivity.this)) {
						UpdateDialog dialog = new UpdateDialog(MainActivity.this);
						dialog.setVersionResp(response);
						dialog.show();
					} else {
						// An isUse of 0 shows a dialog that cannot be cancelled, and its only
						// button exits the whole app.
						if (response.getIsUse() == 0) {
							final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
							builder.setMessage(R.string.local_app_is_stop);
							builder.setPositiveButton(R.string.measure, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									GzApplication.getInstance().exit();
								}
							});
							builder.setCancelable(false);
							builder.create().show();
						}
					}
				}
			}
		});
	}

	@Override
	public void initParams() {
		super.initParams();
		speedTab = findViewById(R.id.tv_tab_speed);
		userTab = findViewById(R.id.tv_tab_user);
	}


	/**
	 * Fragments are added under fixed tags that isFragmentMissing later looks up, so the tags must
	 * match. Both are hidden first, then only the chosen one is shown; an index outside 0 and 1
	 * leaves both hidden. commitAllowingStateLoss lets this run after state is saved, at the cost
	 * of losing the change if state is restored.
	 */
	public void switchTab(int index) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (isFragmentMissing(0)) {
			speedFragment = new SpeedFragment();
			transaction.add(R.id.fly_main_content, speedFragment, "SpeedFragment");
		}
		if (isFragmentMissing(1)) {
			userFragment = new UserFragment();
			transaction.add(R.id.fly_main_content, userFragment, "UserFragment");
		}
		// Both fragments are non-null here, because the two adds above create any that were
		// missing.
		transaction.hide(speedFragment);
		transaction.hide(userFragment);
		speedTab.setSelected(false);
		userTab.setSelected(false);
		switch (index) {
		case 0:
			transaction.show(speedFragment);
            currentTab = 0;
			speedTab.setSelected(true);
			break;
		case 1:
			transaction.show(userFragment);
            currentTab = 1;
			userTab.setSelected(true);
			break;
		}
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onNetworkTypeChanged(NetworkType oldNetworktype, NetworkType newNetWorkType) {
		LogUtils.debug("devtag", "old :" + oldNetworktype + " : new " + newNetWorkType);
		// changed becomes true in two cases: a direct switch between two connected types, or a
		// reconnect on a type other than the one held before the drop. For example, A to NONE
		// stores A; then NONE to B compares A with B and flags a change, while NONE to A does not.
		boolean changed = false;
		if ( newNetWorkType == NetworkType.NONE ) {
			networkType = oldNetworktype;
		} else {
			if( networkType != null && networkType != NetworkType.NONE){
				changed = (networkType != newNetWorkType);
			}
			networkType = newNetWorkType;
		}
		if( oldNetworktype != newNetWorkType && oldNetworktype != NetworkType.NONE && newNetWorkType != NetworkType.NONE){
			changed = true;
		}
		if( changed){
					Log.i(TAG, "onNetworkChanged: 网络切换了" );
					// Only VPN mode reacts. notifyMainTab and then restoreSpeedMode run in that
					// order, then the dialog's connect action toggles speed through the fragment.
					if( speedFragment.isVpnMode()){
						pauseSpeedFragment();
						resumeSpeedFragment();
						new NetworkChangeDialog(this, new NetworkChangeDialog.ConnectListener() {
                            @Override
                            public void onConnect() {
								MainActivity.this.speedFragment.toggleSpeed();
                            }
                        }).show();
					}
			}

	}


	@Override
	public void initView() {
		super.initView();
		// Shows the tab chosen in onCreate, which is 0 when neither saved state nor the intent
		// gave one.
		switchTab(currentTab);
	}




	public void setStatusBarDark(boolean isDark){
		SpeedControl.setStatusBarDark(this, isDark);
	}



	@Override
	public void initData() {
		super.initData();
		speedTab.setOnClickListener(this);
		userTab.setOnClickListener(this);
	}

	@Override
	public String getPageName() {
		return TAG;
	}

	public void startSpeedPingService() {
		Intent intent = new Intent(this, SpeedPingService.class);
		// Hands the application's current ping info to SpeedPingService as the PING_INFO extra.
		intent.putExtra("PING_INFO", GzApplication.getInstance().getPingInfo());
		startService(intent);
	}

	public void simulateVpnGranted() {
		// Feeds a success result straight into onActivityResult, so the VPN starts as though the
		// user had granted it. The data is null, and the success path never reads it.
		onActivityResult(REQUEST_VPN, RESULT_OK, null);
	}

	public void restartSpeedFragment(){
		if( !isFragmentMissing(0)){
			speedFragment.startPingService();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if( requestCode ==REQUEST_VPN){
			if( resultCode == RESULT_OK){
				SpeedControl.startSpeedVpn(this);
			}else{
				// Null-checked so that a refused grant still reaches the toast when no speed
				// fragment is held.
				if( speedFragment != null){
					speedFragment.showStoppedUi();
				}
				ToastUtils.showToast(getString(R.string.start_speed_fail));
			}
		}
	}

	@Override
	public void onBackPressed() {
		// While speeding, Back opens the home screen instead of finishing, so this page and its
		// speed fragment stay alive.
		if( speedFragment.isSpeeding()){
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_tab_speed:
			// A click on the tab already shown does nothing and starts no fragment transaction.
			if (currentTab != 0) {
				currentTab = 0;
				switchTab(currentTab);
			}
			break;

		case R.id.tv_tab_user:
			if (1 != currentTab) {
				currentTab = 1;
				switchTab(currentTab);
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A recreated page keeps its saved tab; a new one takes the launch intent's TAB_INDEX, 0
		// when the extra is missing.
		if( savedInstanceState != null){
			currentTab = savedInstanceState.getInt("TAB_INDEX", 0);
		} else if ( getIntent() != null ) {
			currentTab = getIntent().getIntExtra("TAB_INDEX", 0);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		checkVersion();
		startSpeedPingService();
		// NetUtils is initialised before this page registers as a listener; onDestroy removes the
		// listener again.
		NetUtils.init();
		NetUtils.addListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NetUtils.removeListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if( intent != null){
			// Keeps the current tab when the new intent carries no TAB_INDEX.
			currentTab = intent.getIntExtra("TAB_INDEX", currentTab);
			switchTab(currentTab);
		}
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same key that onCreate reads back on recreation.
		outState.putInt("TAB_INDEX", currentTab);
	}
}
