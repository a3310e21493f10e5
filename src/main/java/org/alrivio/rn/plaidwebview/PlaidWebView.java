/*
 * Shows a full-screen, non-cancelable dialog holding a WebView that loads a fixed page, with the
 * caller's options as query parameters, and reports the outcome to JavaScript. open stores the
 * callback, context and activity in static fields and builds the dialog on the UI thread.
 * populateWebView then watches navigations and turns plaidlink URLs into events or the final
 * callback. close dismisses the dialog and clears the shared state. Because all state is static,
 * isOpen and mWebViewDialog allow one session at a time.
 */
package org.alrivio.rn.plaidwebview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.ref.WeakReference;
import java.util.HashMap;

@SuppressWarnings("unused")
public class PlaidWebView {

  private static final String url = "https://cdn.plaid.com/link/v2/stable/link.html";
  private static final String host = "cdn.plaid.com";
  private static final String scheme = "https";
  private static final String linkScheme = "plaidlink";

  private static Dialog mWebViewDialog;
  private static WeakReference<Activity> mActivity;
  private static Callback completionCallback;
  private static ReactApplicationContext mContext;

  private static boolean isOpen = false;
  /**
   * Set only from the sendEvents option and reset to false on each open. When true, plaidlink
   * event messages are forwarded to JavaScript as plaidEvent.
   */
  private static boolean sendEvents = false;

  private static void sendEvent(ReactApplicationContext context,
                         String eventName,
                         @Nullable ReadableMap params) {
    // close sets mContext to null, so events that arrive after close are dropped here.
    if (context == null) return;
    context
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit(eventName, params);
  }

  public static void open(@Nullable final Activity activity,
                          final ReactApplicationContext mContext,
                          final ReadableMap options,
                          Callback completionCallback) {

    // Calls made while a session is open are ignored. isOpen is cleared when close finds the
    // dialog showing, or when the activity is finishing before the dialog is made.
    if (isOpen) return;

    sendEvents = false;
    // Both early returns happen before isOpen is set, so a null activity or a leftover dialog
    // leaves no session marked open.
    if (activity == null) return;
    if (mWebViewDialog != null) return;
    isOpen = true;

    PlaidWebView.completionCallback = completionCallback;
    PlaidWebView.mContext = mContext;
    if (options.hasKey("sendEvents")) {
      PlaidWebView.sendEvents = options.getBoolean("sendEvents");
    }
    mActivity = new WeakReference<>(activity);

    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (activity.isFinishing()) {
          isOpen = false;
          return;
        }

        mWebViewDialog = new Dialog(activity, R.style.PlaidWebView_Fullscreen);
        mWebViewDialog.setContentView(R.layout.webview);
        mWebViewDialog.setCancelable(false);

        if (!mWebViewDialog.isShowing()) {
          mWebViewDialog.show();
          populateWebView(mWebViewDialog, options);
        }
      }
    });
  }

  public static void close(@Nullable Activity activity,
                           String reason,
                           final Promise promise) {

    // Cleared first so the event path stops emitting even if the dialog cannot be dismissed.
    PlaidWebView.mContext = null;

    // With no activity passed, the activity remembered by open is used. If open never stored one,
    // close returns without touching the promise.
    if (activity == null) {
      if (mActivity == null) return;
      activity = mActivity.get();
    }

    if (activity == null) {
      if (promise != null) promise.reject("PlaidWebView; cannot close, the activity has died.");
      return;
    }

    final Activity activityToClose = activity;

    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (mWebViewDialog != null && mWebViewDialog.isShowing()) {
          boolean destroyed = activityToClose.isDestroyed();
          // For a finishing or destroyed activity, dismiss is skipped, but the shared state is
          // still reset and the promise resolved.
          if (!activityToClose.isFinishing() && !destroyed) {
            try {
              mWebViewDialog.dismiss();
            } catch (Exception e) {
              mWebViewDialog = null;
              isOpen = false;
              if (promise != null) promise.reject(e.getMessage());
              return;
            }
          }

          mWebViewDialog = null;
          isOpen = false;
          if (promise != null) promise.resolve(null);
        }
      }
    });
  }

  public static void close(@Nullable Activity activity, String reason) {
    close(activity, reason, null);
  }

  private static void populateWebView(@Nullable Dialog webViewDialog, final ReadableMap options) {

    if (webViewDialog == null) return;

    Uri linkUri = generateLinkInitializationUrl(PlaidWebView.url, options);

    WebView webView = webViewDialog.findViewById(R.id.webview);
    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);

    webView.setWebViewClient(new WebViewClient() {

      @TargetApi(Build.VERSION_CODES.N)
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();

        String scheme = uri.getScheme();
        String host = uri.getHost();

        // plaidlink events
        if (scheme.equals(linkScheme)) {

          WritableMap data = parseLinkUriData(uri);

          switch(host) {

            case "event": {
              if (PlaidWebView.sendEvents) PlaidWebView.sendEvent(PlaidWebView.mContext, "plaidEvent", data);
              break;
            }

            case "connected": {
              data.putString("status", "connected");
              close(mActivity.get(), "forward");
              completionCallback.invoke(null, data);
              completionCallback = null;
              break;
            }

            case "exit": {
              data.putString("status", "exit");
              close(mActivity.get(), "backward");
              completionCallback.invoke(null, data);
              completionCallback = null;
              break;
            }

            default: break;
          }

          // Returning true cancels the WebView's own load of the plaidlink URL.
          return true;
        }

        // non-web schemes are not loaded in the WebView
        if (!scheme.equals("https") && !scheme.equals("http")) {
          // scheme is neither http nor https here, so it never equals the https constant, and this
          // always returns true, cancelling the load.
          return !PlaidWebView.host.equals(host) || !PlaidWebView.scheme.equals(scheme);
        }

        // disable in-app browser loads
        Context context = view.getContext();
        Intent intent = new Intent(
          Intent.ACTION_VIEW,
          uri
        );
        // http and https links leave the WebView and open in another app through an ACTION_VIEW
        // intent.
        context.startActivity(intent);
        return true;
      }

    });

    webView.loadUrl(linkUri.toString());

  }

  /**
   * Copies every option into the query string except baseUrl, transitionDuration and sendEvents.
   * For example, {key: "abc", sendEvents: true} appends only ?key=abc. Values are read with
   * getString, so each copied option must be a string.
   */
  private static Uri generateLinkInitializationUrl(final String url, final ReadableMap options) {
    final HashMap<String, Object> map = options.toHashMap();
    final Uri.Builder builder = Uri.parse(url).buildUpon();

    for (String key : map.keySet()) {
      if (
        key.equals("baseUrl") |
        key.equals("transitionDuration") |
        key.equals("sendEvents")
      ) continue;
      builder.appendQueryParameter(key, options.getString(key));
    }

    return builder.build();
  }

  /**
   * Each query parameter becomes a string entry. For a repeated name, getQueryParameter returns
   * only the first value.
   */
  private static WritableMap parseLinkUriData(Uri uri) {
    WritableMap map = Arguments.createMap();

    for (String key : uri.getQueryParameterNames()) {
      map.putString(key, uri.getQueryParameter(key));
    }

    return map;
  }

}
