// Stand-in for the push SDK's XGPushService, the link to the push server, which can't be had:
// a service that holds no connection.
package com.tencent.android.tpush.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XGPushService extends Service {
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
