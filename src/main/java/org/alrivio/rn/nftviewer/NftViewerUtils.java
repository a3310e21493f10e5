/*
 * Provides a JavaScript module, RNNFTUtils, that reports the WebView's built-in user-agent string
 * through a promise, using a short-lived WebView created on the UI thread.
 */
package org.alrivio.rn.nftviewer;

import android.webkit.WebView;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;

public class NftViewerUtils extends ReactContextBaseJavaModule {

  public static final String NAME = "RNNFTUtils";
  ReactApplicationContext mCallerContext;


  public NftViewerUtils(ReactApplicationContext reactContext) {
    super(reactContext); //required by React Native
    mCallerContext = reactContext;
  }

  //getName is required to define the name of the module represented in JavaScript
  @Override
  public String getName() {
    return NAME;
  }


  @ReactMethod
  public void getWebviewDefaultUserAgent(final Promise promise) {
    UiThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          WebView webView = new WebView(mCallerContext);
          String ua = webView.getSettings().getUserAgentString();
          // Passing null resets the user agent to the platform default, so the next read gives the
          // default even if ua was customised. ua is put back before the view is destroyed.
          webView.getSettings().setUserAgentString(null);
          String defaultUa = webView.getSettings().getUserAgentString();
          webView.getSettings().setUserAgentString(ua);
          webView.destroy();
          promise.resolve(defaultUa);
        } catch (Exception e) {
          // Rejects with the module name as the error code and the exception message as text.
          promise.reject(NAME, e.getMessage());
        }
      }
    });
  }

}
