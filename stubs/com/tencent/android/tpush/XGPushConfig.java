// Stand-in for the push SDK's XGPushConfig (no registry serves the SDK): it only keeps the debug flag.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
  static boolean debug;

  public static void enableDebug(Context context, boolean debug) {
    XGPushConfig.debug = debug;
  }
}
