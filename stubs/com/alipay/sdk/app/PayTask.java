// Stand-in for the billing SDK's PayTask (billing is not rebuilt): every order answers unpaid,
// status 6001. Only a test's own call may set another status.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
  private static String resultStatus = "6001";

  public PayTask(Activity activity) {
  }

  /**
   * Ignores orderInfo, unlike the SDK, which pays that order.
   */
  public String pay(String orderInfo) {
    return "resultStatus={" + resultStatus + "};memo={billing stand-in, nothing paid};result={}";
  }
}
