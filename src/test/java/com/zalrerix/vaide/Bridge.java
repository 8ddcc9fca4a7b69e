/*
 * One CordovaBridge is opened with gap_init, and every exec and message retrieval carries the
 * secret it returned. send splits the messages that jsExec gives back at once. call then runs the
 * main looper's clock through pass, which drains queued messages, until a message names the call's
 * callback id. answer drops that id so tests can compare fixed strings.
 */
package com.zalrerix.vaide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;
import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for VAide under Robolectric, shared by Start and the tests: it launches VAide
 * as Android does, finishes the page load as the WebView would, and opens and calls Cordova's
 * bridge as cordova.js does.
 */
public class Bridge {
  /** Rounds of a second of Robolectric's clock that a call waits for its answer. */
  private static final int MAX_SECONDS = 5;

  public final VAide activity;
  public final CordovaWebView appView;
  private final CordovaBridge bridge;
  private final int secret;
  private int calls;

  public Bridge() throws Exception {
    Application application = RuntimeEnvironment.getApplication();
    // Grants every permission the manifest requests before launch, so checks made at launch or by
    // plugins find them granted.
    shadowOf(application).grantPermissions(application.getPackageManager()
        .getPackageInfo(application.getPackageName(), PackageManager.GET_PERMISSIONS)
        .requestedPermissions);
    AmrDevice.install();
    activity = Robolectric.buildActivity(VAide.class).setup().get();
    appView = ReflectionHelpers.getField(activity, "appView");
    // The page load comes before gap_init because Cordova's page-start handling resets the bridge,
    // which would drop a secret taken earlier.
    shadowOf(appView).performSuccessfulPageLoadClientCallbacks();
    bridge = ReflectionHelpers.getField(appView, "bridge");
    secret = Integer.parseInt(
        bridge.promptOnJsPrompt(shadowOf(appView).getLastLoadedUrl(), "", "gap_init:0"));
  }

  /** Sends one call as the page's JavaScript would; gives its callback id. */
  public String send(String service, String action, String args, List<String> messages)
      throws Exception {
    String callbackId = service + ++calls;
    split(bridge.jsExec(secret, service, action, callbackId, args), messages);
    return callbackId;
  }

  /**
   * Sends one call, then lets a second of Robolectric's clock pass; while the call has no answer,
   * more seconds pass, a few at most. Gives every message the bridge gave back meanwhile.
   */
  public List<String> call(String service, String action, String args) throws Exception {
    List<String> messages = new ArrayList<>();
    String callbackId = send(service, action, args, messages);
    // Round 0 always passes a second. Later rounds run only while no message carries the id, five
    // rounds in all, so an unanswered call returns after 5 s of clock with whatever it got.
    for (int i = 0; i < MAX_SECONDS && (i == 0 || !answered(messages, callbackId)); i++) {
      Thread.sleep(i == 0 ? 0 : 100); // lets another thread's answer reach the main looper
      messages.addAll(pass(1));
    }
    return messages;
  }

  /** Like call, but gives the messages one a line, each as its status and payload. */
  public String answer(String service, String action, String args) throws Exception {
    StringBuilder answer = new StringBuilder();
    for (String message : call(service, action, args)) {
      // Messages read status, callback id, payload, as in S01 VoicePlugin1 sOK: S for success, 0
      // for no keep-callback, 1 for Cordova's OK, s for a string payload. Dropping the id gives
      // S01 sOK.
      answer.append(answer.length() == 0 ? "" : "\n").append(message.replaceFirst(" \\S+ ", " "));
    }
    return answer.toString();
  }

  /** The payload of an answer, after checking that the answer has the given status. */
  public static JSONObject json(String answer, String status) throws Exception {
    Assert.assertTrue(answer, answer.startsWith(status + " "));
    return new JSONObject(answer.substring(status.length() + 1));
  }

  /** Lets seconds of Robolectric's clock pass on the main looper; gives the messages due. */
  public List<String> pass(int seconds) throws Exception {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    List<String> messages = new ArrayList<>();
    split(bridge.jsRetrieveJsMessages(secret, false), messages);
    return messages;
  }

  private static boolean answered(List<String> messages, String callbackId) {
    for (String message : messages) {
      // Ids run VoicePlugin1, VoicePlugin2 and on per Bridge; the spaces keep VoicePlugin1 from
      // matching VoicePlugin12.
      if (message.contains(" " + callbackId + " ")) {
        return true;
      }
    }
    return false;
  }

  /** Splits the bridge's encoding, each message after its length and a space. */
  private static void split(String encoded, List<String> messages) {
    for (int i = 0; encoded != null && i < encoded.length();) {
      int space = encoded.indexOf(' ', i);
      // Each message follows its length and a space: in 8 S01 x sA the 8 counts from after the
      // space, giving S01 x sA, and the next length starts right after it. A null encoding adds
      // nothing.
      int end = space + 1 + Integer.parseInt(encoded.substring(i, space));
      messages.add(encoded.substring(space + 1, end));
      i = end;
    }
  }
}
