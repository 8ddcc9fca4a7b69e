/*
 * Checks VAide's launch through Bridge: the configured start page loads, XGPushService starts, a
 * toast appears only without an active network, and an unknown service gets a class-not-found
 * answer. It also checks that the two other launcher activities start the push service, and that
 * MapActivity loads a map marker URL but refuses any other.
 */
package com.zalrerix.vaide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.tencent.android.tpush.service.XGPushService;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void launchLoadsTheConfiguredPageAndStartsPush() throws Exception {
    Bridge bridge = new Bridge();
    assertEquals("file:///android_asset/www/index.html",
        shadowOf(bridge.appView).getLastLoadedUrl());
    Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    assertEquals(XGPushService.class.getName(), service.getComponent().getClassName());
    // Robolectric's connectivity manager has an active network unless a test clears it, as the
    // toast test below does.
    assertNull(ShadowToast.getLatestToast());
    // F02 is Cordova's class-not-found status; s marks a string payload.
    assertEquals("F02 sClass not found", bridge.answer("Missing", "x", "[]"));
  }

  @Test
  public void theOtherLaunchersStartPushToo() {
    for (Class<? extends Activity> launcher : Arrays.asList(com.zalrerix.avide.VAide.class,
        com.zalrerix.vaide.assistant.VAide.class)) {
      Robolectric.buildActivity(launcher).setup();
      assertEquals(XGPushService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
          .getNextStartedService().getComponent().getClassName());
    }
  }

  @Test
  public void launchWithoutNetworkToasts() throws Exception {
    shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
        .setActiveNetworkInfo(null);
    new Bridge();
    // Without an active network, launch shows the network-failure toast.
    assertEquals("网络连接失败,请查看网络是否连接正常！", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void mapShowsAMarker() {
    String url = "http://api.map.baidu.com/marker?location=30.5,114.3&title=here";
    MapActivity map = Robolectric.buildActivity(MapActivity.class,
        new Intent(context, MapActivity.class).putExtra("MAP", url)).setup().get();
    // A marker URL reaches the mainView WebView unchanged.
    assertEquals(url, shadowOf((WebView) map.findViewById(R.id.mainView)).getLastLoadedUrl());
  }

  @Test
  public void mapRefusesAnyOtherUrl() {
    MapActivity map = Robolectric.buildActivity(MapActivity.class,
        new Intent(context, MapActivity.class).putExtra("MAP", "http://example.org/")).setup()
        .get();
    assertEquals("不存在的地图", ShadowToast.getTextOfLatestToast());
    // Any other URL gets a toast, and the activity finishes.
    assertTrue(map.isFinishing());
  }
}
