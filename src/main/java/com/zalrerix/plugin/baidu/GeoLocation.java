/*
 * A Cordova plugin that serves two actions. "getLocation" starts a Baidu LocationClient in
 * high-accuracy mode with bd09ll coordinates, and the registered listener turns each fix into a
 * JSON success or error for the JavaScript caller. "show" opens a URL in an outside viewer. The
 * listener and client are built on the first execute and then reused. Each call rebinds the
 * listener to the newest CallbackContext, so results from a location request go only to the latest
 * caller.
 */
package com.zalrerix.plugin.baidu;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoLocation extends CordovaPlugin {

  private static final String LOCATION = "getLocation";

  private static final String TAG = "Baidu_LOCATION";

  private static final String SHOW = "show";

  private static final boolean D = true;

  private Context context;

  /**
   * Both are created lazily in execute and kept for the plugin instance's lifetime.
   */
  public LocationClient mLocationClient = null;
  public BDLocationListener myListener = null;

  /**
   * Turns each BDLocation into an error or into a position object with "coords", "timestamp" and
   * "platform" keys.
   */
  public class MyLocationListener implements BDLocationListener {

    /**
     * Replaced on every execute through setCallback, so an earlier pending request never receives
     * later results.
     */
    private CallbackContext callback;

    public void setCallback(CallbackContext callback) {
      this.callback = callback;
    }

    public MyLocationListener(CallbackContext callback) {
      this.callback = callback;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
      try {
        JSONObject result = new JSONObject();
        if (location == null) {
          if (D)
            Log.d(TAG, "百度定位失败");
          // A null location rejects with the bare number 400 rather than a JSON object.
          callback.error(400);
        } else if (location.getLocType() > 161 || location.getLocType() == 62
            || location.getLocType() == 63 || location.getLocType() == 67) {
          // Location types above 161, or exactly 62, 63 or 67, are treated as failures. The error
          // object carries the type as "status" and the device's Settings.Secure ANDROID_ID as
          // "message", so type 62 yields {"status":62,"message":<id>}.
          result.put("status", location.getLocType());
          ContentResolver cr = context.getContentResolver();
          String appid = Settings.Secure.getString(cr,
              Settings.Secure.ANDROID_ID);
          result.put("message", appid);
          callback.error(result);
        } else {
          JSONObject coordinate = new JSONObject();
          coordinate.put("latitude", location.getLatitude()); // 纬度
          coordinate.put("longitude", location.getLongitude()); // 经度
          coordinate.put("accuracy", location.getRadius()); // 精确度
          coordinate.put("altitude", location.getAltitude()); // 高度
          coordinate.put("heading", location.getDirection());
          coordinate.put("speed", location.getSpeed());
          // Always JSON null, because no altitude accuracy is read from the location.
          coordinate.put("altitudeAccuracy", JSONObject.NULL);

          result.put("coords", coordinate);
          result.put("timestamp", location.getTime());
          result.put("platform", "android");
          callback.success(result);
          // Only the success path stops the client. After a null or error-type result it keeps
          // running and may call the same callback again.
          mLocationClient.stop();
        }
      } catch (JSONException e) {
        if (D)
          Log.e(TAG, e.getMessage());
      }
    }

  }

  @Override
  public boolean execute(String action, CordovaArgs args,
      final CallbackContext callbackContext) throws JSONException {
    if (D)
      Log.d(TAG, action);
    // This is refreshed on every call because the listener later reads it for getContentResolver.
    this.context = this.cordova.getActivity().getApplicationContext();
    if (myListener == null) {
      myListener = new MyLocationListener(callbackContext);
    } else {
      ((MyLocationListener) myListener).setCallback(callbackContext);
    }
    // Because the client is created only once, the listener is registered with it exactly once,
    // however often execute runs.
    if (mLocationClient == null) {
      mLocationClient = new LocationClient(context);
      mLocationClient.registerLocationListener(myListener);
    }

    if (action.equals(LOCATION)) {
      LocationClientOption option = new LocationClientOption();
      // The options are rebuilt and applied on every getLocation call before start.
      option.SetIgnoreCacheException(true);
      option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
      option.setCoorType("bd09ll");
      mLocationClient.setLocOption(option);
      try {
        // A start failure is only logged and the callback receives nothing.
        mLocationClient.start();
      } catch (Exception e) {
        if (D)
          Log.e(TAG, e.getMessage());
      }
    } else if (action.equals(SHOW)) {
      String url = args.getString(0);
      String platform = args.getString(1);
      System.out.println(platform);
      // Only the value "ios" appends coord_type=wgs84, joined with '&', so the URL is expected to
      // already have a query string.
      if(platform.equals("ios")) url = url+"&coord_type=wgs84";
      Uri uri = Uri.parse(url);

      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      intent.addCategory(Intent.CATEGORY_BROWSABLE);
      // With the component and selector cleared, Android picks the target only from the action,
      // the category and the URI.
      intent.setComponent(null);
      intent.setSelector(null);
      cordova.startActivityForResult(this, intent, 10000);
    }

    // Returns true for every action, so unknown actions are silently accepted and do nothing.
    return true;
  }

}
