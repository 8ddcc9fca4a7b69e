/*
 * Shows a map page in a WebView with JavaScript and DOM storage enabled. The page URL comes from
 * the "MAP" intent extra. Only URLs starting with the Baidu marker API prefix are loaded; for
 * anything else the activity shows a toast and finishes.
 */
package com.zalrerix.vaide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class MapActivity extends Activity {
  private WebView webview;

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.alipay);
    super.onCreate(savedInstanceState);
    webview = findViewById(R.id.mainView);

    WebSettings settings = webview.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setDomStorageEnabled(true);
    webview.setWebViewClient(new WebViewClient() {

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        System.out.println("url=" + url);
        view.loadUrl(url);
        return true;
      }

      @Override
      public void onLoadResource(WebView view, String url) {
        System.out.println("loading resource " + url);
        super.onLoadResource(view, url);
      }

    });

    String url = getIntent().getStringExtra("MAP");
    // This is an exact prefix match. A null extra, https, or any other host fails and closes the
    // activity.
    if (url != null && url.startsWith("http://api.map.baidu.com/marker?")) {
      webview.loadUrl(url);
    } else {
      Toast.makeText(this, "不存在的地图", Toast.LENGTH_LONG).show();
      finish();
    }
  }
}
