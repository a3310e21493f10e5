/*
 * Exposes PlaidWebView to JavaScript as the PlaidWebView module, passing the current activity and
 * this module's context to its static open and close.
 */
package org.alrivio.rn.plaidwebview;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

public class PlaidWebViewModule extends ReactContextBaseJavaModule {

  private ReactApplicationContext mContext;

  public PlaidWebViewModule(ReactApplicationContext reactContext) {
    super(reactContext);
    mContext = reactContext;
  }

  @Override
  public String getName() {
    return "PlaidWebView";
  }

  // Not a @ReactMethod: React Native takes one method per name, so JavaScript reaches the
  // two-argument forms of open and close.
  public void open(Callback completionCallback) {
    open(Arguments.createMap(), completionCallback);
  }

  @ReactMethod
  public void open(ReadableMap options, Callback completionCallback) {
    // getCurrentActivity can be null, and then PlaidWebView.open returns without showing a dialog.
    PlaidWebView.open(this.getCurrentActivity(), mContext, options, completionCallback);
  }

  public void close(Promise promise) {
    close("backward", promise);
  }

  @ReactMethod
  public void close(String reason, Promise promise) {
    // With a null current activity, close falls back to the activity remembered by the last open.
    PlaidWebView.close(this.getCurrentActivity(), reason, promise);
  }

}
