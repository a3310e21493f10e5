/*
 * Supplies React Native with a new PlaidWebViewModule, built on the application context, each time
 * it asks for modules, and with no view managers, so the web page is driven from a module rather
 * than from a view.
 */
package org.alrivio.rn.plaidwebview;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers PlaidWebViewModule with React Native as "PlaidWebView". It adds no view managers.
 */
public class PlaidWebViewPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Arrays.<NativeModule>asList(new PlaidWebViewModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
