// Stand-in for the location SDK's options (no registry serves the SDK). LocationClient always
// reads the device's own fix and coordinates, so no option changes what it answers.
package com.baidu.location;

public class LocationClientOption {
  /**
   * Only Hight_Accuracy here; the SDK has more modes.
   */
  public enum LocationMode {
    Hight_Accuracy
  }

  public void SetIgnoreCacheException(boolean ignore) {
  }

  public void setLocationMode(LocationMode mode) {
  }

  public void setCoorType(String coorType) {
  }
}
