/*
 * Calls AlipayPlugin's pay through the Cordova bridge and checks the answer for each outcome of
 * PayTask.pay. Status 6001 answers a failure with the cancel message, 9000 answers success, and a
 * pay that throws answers a failure with no message. The status sits in PayTask's static field, so
 * a test sets it before calling, and the @After puts 6001 back for the next test.
 */
package com.zalrerix.plugin;

import static org.junit.Assert.assertEquals;

import com.alipay.sdk.app.PayTask;
import com.zalrerix.vaide.Bridge;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AlipayPluginTest {
  /**
   * pay's args: a JSON array holding one order string, its quotes escaped once for Java and again
   * for JSON.
   */
  private static final String ORDER = "[\"partner=\\\"2088\\\"&out_trade_no=\\\"1\\\"&total_fee=\\\"0.01\\\"\"]";

  @After
  public void unpaid() {
    ReflectionHelpers.setStaticField(PayTask.class, "resultStatus", "6001");
  }

  @Test
  public void unpaidOrderAnswersCancelled() throws Exception {
    assertEquals("F09 {\"success\":false,\"message\":\"您已取消支付操作\"}",
        new Bridge().answer("AlipayPlugin", "pay", ORDER));
  }

  @Test
  public void paidOrderAnswersSuccess() throws Exception {
    ReflectionHelpers.setStaticField(PayTask.class, "resultStatus", "9000");
    assertEquals("S01 {\"success\":true,\"message\":\"支付成功\"}",
        new Bridge().answer("AlipayPlugin", "pay", ORDER));
  }

  @Test
  @Config(shadows = PayFails.class, instrumentedPackages = "com.alipay.sdk")
  public void failedPayAnswersAnError() throws Exception {
    assertEquals("F09 {\"success\":false}", new Bridge().answer("AlipayPlugin", "pay", ORDER));
  }

  /** A pay call that fails before any answer, as when the pay service can't be reached. */
  @Implements(PayTask.class)
  public static class PayFails {
    @Implementation
    protected String pay(String orderInfo) {
      throw new IllegalStateException("pay service unreachable");
    }
  }
}
