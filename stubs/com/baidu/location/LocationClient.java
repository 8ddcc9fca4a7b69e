// Stand-in for the location SDK's LocationClient (a device plus a server, served by no registry):
// start() hands the listener the device's last known fix from Android's LocationManager, GPS
// first (locType 61) and then network (161), or locType 62 when no fix is known. Coordinates are
// the device's own; no datum is converted.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LocationClient {
  private final Context context;
  private BDLocationListener listener;

  public LocationClient(Context context) {
    this.context = context;
  }

  public void registerLocationListener(BDLocationListener listener) {
    this.listener = listener;
  }

  public void setLocOption(LocationClientOption option) {
    // No option changes what start() answers.
  }

  public void start() {
    LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    BDLocation location = new BDLocation();
    Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    location.locType = 61;
    if (fix == null) {
      fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
      location.locType = 161;
    }
    if (fix == null) {
      location.locType = 62;
    } else {
      location.latitude = fix.getLatitude();
      location.longitude = fix.getLongitude();
      location.radius = fix.getAccuracy();
      location.altitude = fix.getAltitude();
      location.direction = fix.getBearing();
      location.speed = fix.getSpeed() * 3.6f;
      location.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
          .format(new Date(fix.getTime()));
    }
    // The listener hears once, on the caller's thread, before start returns; the SDK delivers its
    // fixes later.
    listener.onReceiveLocation(location);
  }

  public void stop() {
    // start() asks for no updates, so nothing is left running.
  }
}
