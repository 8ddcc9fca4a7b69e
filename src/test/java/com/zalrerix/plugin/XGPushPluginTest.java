/*
 * Runs XGPushPlugin's register, unRegister and isRegister through the bridge; XGPushManager makes
 * the token as a SHA-1 of the package name and ANDROID_ID. The first test shows that the token is
 * 40 hex digits and outlasts an unregister, so registering again gives the same one. The second
 * shows that a second account replaces the first and that unregister reaches XGPushManager.
 */
package com.zalrerix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.android.tpush.XGPushConfig;
import com.zalrerix.vaide.Bridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class XGPushPluginTest {
  private static final String REGISTERED = "S01 {\"register\":true}";
  private static final String UNREGISTERED = "S01 {\"register\":false}";

  @Test
  public void registerKeepsOneTokenAcrossUnregister() throws Exception {
    Bridge bridge = new Bridge();
    assertEquals(UNREGISTERED, bridge.answer("XGPushPlugin", "isRegister", "[]"));

    JSONObject registered =
        Bridge.json(bridge.answer("XGPushPlugin", "register", "[\"alice\"]"), "S01");
    String token = registered.getString("token");
    assertTrue(token, token.matches("[0-9a-f]{40}"));
    assertEquals("alice", registered.getString("account"));
    assertTrue(registered.getBoolean("register"));
    assertEquals(REGISTERED, bridge.answer("XGPushPlugin", "isRegister", "[]"));

    JSONObject unregistered =
        Bridge.json(bridge.answer("XGPushPlugin", "unRegister", "[]"), "S01");
    assertEquals("alice", unregistered.getString("account"));
    // unRegister still answers the account and token it held.
    assertEquals(token, unregistered.getString("token"));
    assertEquals(UNREGISTERED, bridge.answer("XGPushPlugin", "isRegister", "[]"));

    assertEquals(token,
        Bridge.json(bridge.answer("XGPushPlugin", "register", "[\"alice\"]"), "S01")
            .getString("token"));
    assertEquals(REGISTERED, bridge.answer("XGPushPlugin", "isRegister", "[]"));
  }

  @Test
  public void anotherAccountIsBoundAndUnregisterReachesThePushService() throws Exception {
    Bridge bridge = new Bridge();
    // Debug goes on before any call, since XGPushManager logs only then; the log checked below
    // comes from that.
    XGPushConfig.enableDebug(bridge.activity, true);
    bridge.answer("XGPushPlugin", "isRegister", "[]");
    bridge.answer("XGPushPlugin", "register", "[\"alice\"]");
    assertEquals("bob", Bridge.json(bridge.answer("XGPushPlugin", "register", "[\"bob\"]"), "S01")
        .getString("account"));
    assertEquals("bob", Bridge.json(bridge.answer("XGPushPlugin", "unRegister", "[]"), "S01")
        .getString("account"));
    // Logs 0 and 1 are the registers of alice and bob, so index 2 is the unregister, logged with
    // the package name.
    assertEquals("unregister com.zalrerix.vaide",
        ShadowLog.getLogsForTag("XGPushManager").get(2).msg);
  }
}
