/*
 * Runs the GeoLocation plugin through the bridge. getLocation answers the device's last GPS fix,
 * which LocationClient reads from LocationManager, or fails with LocationClient's status 62 when
 * no fix is known. show starts a browser activity for a map URL, changed per platform.
 */
package com.zalrerix.plugin.baidu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.zalrerix.vaide.Bridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeoLocationTest {
  private static final String MARKER = "http://api.map.baidu.com/marker?location=1,2";

  @Test
  public void locationAnswersTheGpsFix() throws Exception {
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(30.5);
    fix.setLongitude(114.25);
    LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.LOCATION_SERVICE);
    shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    String answer = new Bridge().answer("GeoLocation", "getLocation", "[]");
    JSONObject coords = Bridge.json(answer, "S01").getJSONObject("coords");
    // LocationClient passes the device's coordinates on with no datum conversion, so a zero
    // tolerance holds.
    assertEquals(30.5, coords.getDouble("latitude"), 0);
    assertEquals(114.25, coords.getDouble("longitude"), 0);
  }

  @Test
  public void noFixAnswersItsStatus() throws Exception {
    String answer = new Bridge().answer("GeoLocation", "getLocation", "[]");
    assertEquals(62, Bridge.json(answer, "F09").getInt("status"));
  }

  @Test
  public void showOpensTheMapInABrowser() throws Exception {
    Bridge bridge = new Bridge();
    bridge.answer("GeoLocation", "show", "[\"" + MARKER + "\",\"android\"]");
    assertEquals(MARKER, started().getDataString());
    // For ios the URL gains &coord_type=wgs84 and opens with ACTION_VIEW; for android only the URL
    // is checked.
    bridge.answer("GeoLocation", "show", "[\"" + MARKER + "\",\"ios\"]");
    Intent ios = started();
    assertEquals(Intent.ACTION_VIEW, ios.getAction());
    assertEquals(MARKER + "&coord_type=wgs84", ios.getDataString());
  }

  /**
   * Takes the oldest activity start not yet taken, so each show is read right after it.
   */
  private static Intent started() {
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }
}
