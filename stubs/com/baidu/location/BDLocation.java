// Stand-in for the location SDK's BDLocation (no registry serves the SDK): a fix, filled by
// LocationClient from Android's own LocationManager.
package com.baidu.location;

public class BDLocation {
  int locType;
  double latitude;
  double longitude;
  float radius;
  double altitude;
  float direction;
  float speed;
  String time;

  public int getLocType() {
    return locType;
  }

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public float getRadius() {
    return radius;
  }

  public double getAltitude() {
    return altitude;
  }

  public float getDirection() {
    return direction;
  }

  public float getSpeed() {
    return speed;
  }

  public String getTime() {
    return time;
  }
}
