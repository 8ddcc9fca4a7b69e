/*
 * Runs VoicePlugin's recording and playback through the bridge, with AmrDevice in place of the
 * microphone and decoder. record starts a recording, lets the clock run and stops it, leaving its
 * Bridge in the field so a test can keep calling the same plugin. stop answers the file, its
 * duration in seconds and the file's bytes in Base64 as sign, and play can rebuild a file from a
 * sign.
 */
package com.zalrerix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.util.Base64;

import com.zalrerix.vaide.Bridge;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VoicePluginTest {
  private Bridge bridge;

  @Test
  public void stopAnswersTheRecording() throws Exception {
    JSONObject stopped = record(3);
    File file = new File(stopped.getString("file"));
    assertTrue(stopped.getBoolean("success"));
    assertEquals(3, stopped.getInt("duration"));
    assertEquals(Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP),
        stopped.getString("sign"));
  }

  @Test
  public void stopGivesNoSignOutsideTheRecordingFolders() throws Exception {
    bridge = new Bridge();
    bridge.answer("VoicePlugin", "start", "[]");
    File outside = File.createTempFile("rcd", ".amr");
    String answer = bridge.answer("VoicePlugin", "stop", "[\"" + outside + "\"]");
    assertFalse(answer, Bridge.json(answer, "S01").has("sign"));
  }

  @Test
  public void playDecodesPlaysAndRemoves() throws Exception {
    JSONObject stopped = record(2);
    File recorded = new File(stopped.getString("file"));
    assertTrue(recorded.delete());
    // The recording was deleted, so play must rebuild it from the sign; it then removes that file,
    // which leaves the folder empty.
    assertEquals("S01 sOK",
        bridge.answer("VoicePlugin", "play", "[\"" + stopped.getString("sign") + "\",\"\"]"));
    assertEquals(0, recorded.getParentFile().list().length);
    assertEquals("F09 {\"message\":\"空的语音信息\"}",
        bridge.answer("VoicePlugin", "play", "[\"\",\"\"]"));
    // An empty sign with a path the player can't know (the file was deleted above) fails with the
    // number 400; n marks a number payload in Cordova's encoding.
    assertEquals("F09 n400", bridge.answer("VoicePlugin", "play", "[\"\",\"" + recorded + "\"]"));
  }

  @Test
  public void startFailsWhereTheRecordingCannotBeWritten() throws Exception {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    assertTrue(new File(Environment.getExternalStorageDirectory(), "avide").createNewFile());
    assertEquals("F09 {\"success\":false}", new Bridge().answer("VoicePlugin", "start", "[]"));
  }

  @Test
  public void stopPlayEndsPlayback() throws Exception {
    File recorded = new File(record(3).getString("file"));
    ArrayList<String> messages = new ArrayList<>();
    bridge.send("VoicePlugin", "play", "[\"\",\"" + recorded + "\"]", messages);
    messages.addAll(bridge.call("VoicePlugin", "stopPlay", "[]"));
    messages.addAll(bridge.pass(5));
    // Neither the unanswered play nor stopPlay sends a message, even five seconds on, past the end
    // of the three-second recording; a file played by path stays.
    assertEquals(new ArrayList<String>(), messages);
    assertTrue(recorded.exists());
  }

  /** Records for the given seconds of the clock; gives stop's answer. */
  private JSONObject record(int seconds) throws Exception {
    bridge = new Bridge();
    String started = bridge.answer("VoicePlugin", "start", "[]");
    String file = Bridge.json(started, "S01").getString("file");
    // start's own call already let one second pass, so seconds - 1 more bring the clock to the
    // given time at stop: for 3, 1 + 2 = 3 s, which AmrDevice writes as 150 frames.
    bridge.pass(seconds - 1);
    String stopped = bridge.answer("VoicePlugin", "stop", "[\"" + file + "\"]");
    return Bridge.json(stopped, "S01");
  }
}
