/*
 * Exposes a plain WebView to React Native under the name RNNFTViewer. Each created instance is a
 * new WebView on the screen's themed context and sets no props of its own.
 */
package org.alrivio.rn.nftviewer;

import android.webkit.WebView;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

public class NftViewerManager extends SimpleViewManager<WebView> {

  /**
   * JavaScript finds the view only by this exact name.
   */
  public static final String REACT_CLASS = "RNNFTViewer";
  ReactApplicationContext mCallerContext;

  public NftViewerManager(ReactApplicationContext reactContext) {
    mCallerContext = reactContext;
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @Override
  protected WebView createViewInstance(ThemedReactContext reactContext) {
    return new WebView(reactContext);
  }
}
