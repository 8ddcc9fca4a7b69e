/*
 * A second Cordova main activity that follows the same startup steps as the other VAide, with XG
 * push debug always disabled. It starts XGPushService unless a running process is named exactly
 * "com.zalrerix.avide:xg_service_v2". It warns by toast when there is no usable network, then
 * loads the launch URL. onNewIntent stores each new intent for later getIntent calls.
 */
package com.zalrerix.vaide.assistant;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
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

  @SuppressWarnings("deprecation")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // enableDebug
    XGPushConfig.enableDebug(this.getApplicationContext(), false);
    // 检测service状态
    ActivityManager myManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    // Up to 200 running services are scanned. Any exact process-name match clears isStart, and
    // names are not logged here.
    List<RunningServiceInfo> runningService = myManager
        .getRunningServices(200);
    boolean isStart = true;
    for (int i = 0; i < runningService.size(); i++) {
      if (runningService.get(i).process.equals("com.zalrerix.avide:xg_service_v2")) {
        isStart = false;
      }
    }
    // True means offline, so only then is the toast shown. Nothing else changes.
    if (checkNetworkStatus()) {
      Toast.makeText(getApplicationContext(), "网络连接失败,请查看网络是否连接正常！",
          Toast.LENGTH_LONG).show();
    }
    if (isStart) {
      Intent intent = new Intent(VAide.this, XGPushService.class);
      this.getApplicationContext().startService(intent);
      Log.e("service", "启动service");
    }
    // This must precede loadUrl, because Cordova's onCreate prepares the configuration that
    // launchUrl comes from.
    super.onCreate(savedInstanceState);
    loadUrl(launchUrl);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Keeps getIntent returning the latest delivered intent instead of the launch one.
    setIntent(intent);
  }

  /**
   * 检测网络是否连接
   *
   * @return true无网络 false正常有网络
   */
  private boolean checkNetworkStatus() {
    // Reports offline (true) when there is no active network or it is not available.
    Context context = this.getActivity();
    ConnectivityManager mConnectivityManager = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);

    NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
    if (mNetworkInfo == null || !mNetworkInfo.isAvailable()) {
      return true;
    }
    return false;
  }

}
