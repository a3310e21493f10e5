/*
 * Hands React Native a new ChromeHelperModule, bound to the given application context, each time
 * it asks this package for modules, and an empty list each time it asks for views.
 */
package alrivio.exodus;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers ChromeHelperModule with React Native under the name "ChromeHelperModule". It
 * contributes no view managers.
 */
public class ChromeHelperPackage implements ReactPackage {
  @NonNull
  @Override
  public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
    // Arrays.asList gives a fixed-size list, and the module is made new on every call.
    return Arrays.<NativeModule>asList(new ChromeHelperModule(reactContext));
  }

  @NonNull
  @Override
  public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
