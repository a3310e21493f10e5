/*
 * Registers ScreenLockHelperModule with React Native, creating one new module per
 * createNativeModules call. It returns an empty list for view managers because the package has no
 * native UI.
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

public class ScreenLockHelperPackage implements ReactPackage {
  @NonNull
  @Override
  public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
    // Arrays.asList yields a fixed-size list holding one item.
    return Arrays.<NativeModule>asList(new ScreenLockHelperModule(reactContext));
  }

  @NonNull
  @Override
  public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
