/*
 * Sets an optional GPS fix from -Dgps, launches VAide through Bridge, then replays each line of
 * the -Dcalls file with Bridge.call, printing the call after > and each message after <. A -Dmap
 * URL is opened last, in MapActivity. After launch, after each call and after the map, events
 * drains the starts and toasts Robolectric recorded, so they print in order with the calls. The
 * last file any message named is kept in a field for $file.
 */
package com.zalrerix.vaide;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs VAide under Robolectric and sends each line of the calls file
 * ({@code Service action [JSON args]}) through Cordova's bridge, printing what comes back.
 * A line's {@code $file} stands for the last file an answer named.
 * {@code mvn -q test -Dtest=Start -Dcalls=FILE [-Dmap=URL] [-Dgps=LAT,LON]}
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  /** A file named in an answer, which a later line may pass on as $file, as a page would. */
  private static final Pattern FILE = Pattern.compile("\"file\":\"([^\"]*)\"");
  private String file = "";
  private int toasts;

  @Test
  public void run() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    String gps = System.getProperty("gps");
    if (gps != null) {
      Location fix = new Location(LocationManager.GPS_PROVIDER);
      fix.setLatitude(Double.parseDouble(gps.split(",")[0]));
      fix.setLongitude(Double.parseDouble(gps.split(",")[1]));
      // The fix gets the current time, which LocationClient formats as its time text.
      fix.setTime(System.currentTimeMillis());
      shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
          .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }
    Bridge bridge = new Bridge();
    events();
    String calls = System.getProperty("calls");
    List<String> lines = calls == null ? Collections.<String>emptyList()
        : Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8);
    for (String line : lines) {
      // The split stops at three parts, so args may hold spaces: VoicePlugin stop ["$file"] gives
      // service, action and args. Blank or one-word lines and lines starting with # are skipped; a
      // line with no args sends [].
      String[] call = line.trim().split("\\s+", 3);
      if (call.length < 2 || call[0].startsWith("#")) {
        continue;
      }
      // $file is pasted in as is, without JSON escaping.
      String args = call.length > 2 ? call[2].replace("$file", file) : "[]";
      System.out.println("> " + call[0] + " " + call[1] + " " + args);
      for (String message : bridge.call(call[0], call[1], args)) {
        System.out.println("< " + message);
        Matcher answered = FILE.matcher(message);
        // org.json may write / as \/, which is turned back here so the path can be passed on; a
        // message naming no file keeps the last one.
        file = answered.find() ? answered.group(1).replace("\\/", "/") : file;
      }
      events();
    }
    String map = System.getProperty("map");
    if (map != null) {
      MapActivity activity = Robolectric.buildActivity(MapActivity.class,
          new Intent(context, MapActivity.class).putExtra("MAP", map)).setup().get();
      System.out.println("map: " + shadowOf((WebView) activity.findViewById(R.id.mainView))
          .getLastLoadedUrl());
      events();
    }
  }

  /** Prints each activity or service started and each toast shown since the last call. */
  private void events() {
    ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
    for (Intent i; (i = application.getNextStartedActivity()) != null;) {
      System.out.println("activity: " + i.toUri(0));
    }
    for (Intent i; (i = application.getNextStartedService()) != null;) {
      System.out.println("service: " + i.toUri(0));
    }
    // ShadowToast's count only grows, so a count above the one seen last means a toast came; if
    // several came, only the latest is printed.
    if (ShadowToast.shownToastCount() > toasts) {
      toasts = ShadowToast.shownToastCount();
      System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }
  }
}
