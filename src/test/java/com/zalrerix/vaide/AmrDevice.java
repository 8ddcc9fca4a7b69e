/*
 * Shadows MediaRecorder so that prepare fails, as a device does, when the output path can't be
 * opened. stop writes an AMR file whose frame count follows the clock between start and stop.
 * install has ShadowMediaPlayer read a duration from any existing file by counting those frames
 * back, so a 3 s recording plays for 3000 ms; Bridge calls install before each launch.
 */
package com.zalrerix.vaide;

import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's part of recording and playback under Robolectric, which has no microphone and
 * no decoder: a stopped recorder writes an AMR-NB file for the time recorded on Robolectric's
 * clock, and the player knows an existing file's duration from its frames.
 */
@Implements(MediaRecorder.class)
public class AmrDevice extends ShadowMediaRecorder {
  private static final String HEADER = "#!AMR\n";
  private static final int FRAME_BYTES = 32; // one 12.2 kbit/s frame
  private static final int FRAME_MS = 20;
  private long startedAt;

  /** Opens the output file as the device's recorder does, with its IOException where it can't. */
  @Implementation
  @Override
  protected void prepare() {
    try {
      new RandomAccessFile(getOutputPath(), "rw").close();
    } catch (IOException e) {
      // raise throws the IOException unchanged even though prepare declares no checked exception:
      // T is erased, so the cast does nothing at run time.
      AmrDevice.<RuntimeException>raise(e);
    }
    super.prepare();
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> void raise(Throwable e) throws T {
    throw (T) e;
  }

  @Implementation
  @Override
  protected void start() {
    super.start();
    startedAt = SystemClock.uptimeMillis();
  }

  @Implementation
  @Override
  protected void stop() {
    // The state is read before super.stop changes it; a recorder stopped while not recording
    // writes nothing.
    boolean recording = getState() == STATE_RECORDING;
    super.stop();
    if (!recording) {
      return;
    }
    byte[] frame = new byte[FRAME_BYTES];
    frame[0] = 0x3C; // frame type 7 (12.2 kbit/s), quality bit set
    try (OutputStream out = new FileOutputStream(getOutputPath())) {
      out.write(HEADER.getBytes("US-ASCII"));
      // One frame per whole 20 ms elapsed: 3000 ms gives 150 frames, a file of 6 + 150 × 32 = 4806
      // bytes.
      for (long t = FRAME_MS; t <= SystemClock.uptimeMillis() - startedAt; t += FRAME_MS) {
        out.write(frame);
      }
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Lets the player take any existing file; a missing one stays unknown to it. */
  public static void install() {
    ShadowMediaPlayer.setMediaInfoProvider(source -> {
      File file = new File((String) ReflectionHelpers.getField(source, "dataSource"));
      if (!file.isFile()) {
        return null;
      }
      // Counts stop's frames back: (4806 - 6) / 32 = 150 frames, and 150 × 20 = 3000 ms; the 0
      // means no preparation delay.
      long frames = (file.length() - HEADER.length()) / FRAME_BYTES;
      return new ShadowMediaPlayer.MediaInfo((int) (frames * FRAME_MS), 0);
    });
  }
}
