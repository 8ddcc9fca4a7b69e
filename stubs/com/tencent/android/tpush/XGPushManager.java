// Stand-in for the push SDK's XGPushManager (no registry serves the SDK and its server can't be had):
// a device's token is made here, from the app's package name and the device's ANDROID_ID, so one
// device keeps one token; the answer comes on the caller's thread.
package com.tencent.android.tpush;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.security.MessageDigest;

public class XGPushManager {
  private static final String TAG = "XGPushManager";

  public static void registerPush(Context context, String account, XGIOperateCallback callback) {
    String androidId = Settings.Secure.getString(context.getContentResolver(),
        Settings.Secure.ANDROID_ID);
    try {
      // The token is the 40-digit hex SHA-1 of the package name, a colon and ANDROID_ID; the SDK
      // gets its token from its server.
      byte[] digest = MessageDigest.getInstance("SHA-1")
          .digest((context.getPackageName() + ":" + androidId).getBytes("UTF-8"));
      StringBuilder token = new StringBuilder();
      for (byte b : digest) {
        token.append(String.format("%02x", b));
      }
      if (XGPushConfig.debug) {
        Log.d(TAG, "register " + account + ": " + token);
      }
      callback.onSuccess(token.toString(), 0);
    } catch (Exception e) {
      callback.onFail(null, -1, e.getMessage());
    }
  }

  public static void unregisterPush(Context context) {
    // No link to the push server is held, so there is nothing to drop.
    if (XGPushConfig.debug) {
      Log.d(TAG, "unregister " + context.getPackageName());
    }
  }
}
