/*
 * Registers the biometrics native module with React Native: each bridge context gets one
 * RNBiometricsModule.
 */
package org.alrivio.rn.biometrics;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Biometrics Package for React Native
 */
public class RNBiometricsPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Arrays.<NativeModule>asList(new RNBiometricsModule(reactContext));
  }


  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // Biometrics has no native UI components, so the list of view managers is empty.
    return Collections.emptyList();
  }

}
