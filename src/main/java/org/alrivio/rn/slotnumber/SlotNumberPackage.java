/*
 * The reverse of the module-only packages: SlotNumberView is offered only as a view manager, made
 * new on each request, and the module list is always empty.
 */
package org.alrivio.rn.slotnumber;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers SlotNumberViewManager with React Native as "SlotNumberView". It adds no modules.
 */
public class SlotNumberPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // A fixed-size list holding one new manager.
    return Arrays.<ViewManager>asList(new SlotNumberViewManager());
  }
}
