/*
 * Starts the Tencent XG push service if its process is not already running, and warns with a toast
 * when no network is available. It then hands control to Cordova to load the start page. The
 * running-service scan must finish before startService, so a live push process is not started a
 * second time.
 */
package com.zalrerix.avide;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.service.XGPushService;

import java.util.List;

import org.apache.cordova.CordovaActivity;

public class VAide extends CordovaActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		XGPushConfig.enableDebug(this.getApplicationContext(), false);
		ActivityManager myManager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 200 running services are examined. The push service is recognised only by its
		// process name, and a match anywhere in the list suppresses the start.
		List<ActivityManager.RunningServiceInfo> runningService = myManager
				.getRunningServices(200);
		// 推送服务进程已在运行时不再重复启动
		boolean isStart = true;
		for (int i = 0; i < runningService.size(); i++) {
			if (runningService.get(i).process
					.equals("com.zalrerix.avide:xg_service_v2")) {
				isStart = false;
			}
		}
		if (checkNetworkStatus()) {
			Toast.makeText(this.getApplicationContext(), "网络连接失败,请查看网络是否连接正常！",
					Toast.LENGTH_LONG).show();
		}
		if (isStart) {
			Intent intent = new Intent(this, XGPushService.class);
			this.getApplicationContext().startService(intent);
			Log.e("service", "启动service");
		}
		// Cordova's own setup runs after the push checks and before loadUrl reads launchUrl.
		super.onCreate(savedInstanceState);
		loadUrl(launchUrl);
	}

	/**
	 * Returns true when there is no active network, or when the active one is not available; that
	 * is the case that shows the warning toast.
	 */
	private boolean checkNetworkStatus() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = connectivityManager.getActiveNetworkInfo();
		if (net == null || !net.isAvailable()) {
			return true;
		}
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent makes later getIntent calls return it instead of the intent that
		// first launched the activity.
		setIntent(intent);
	}
}
