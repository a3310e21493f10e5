/*
 * Registers the NFT viewer's native parts with React Native: the NftViewerUtils module for
 * JavaScript calls and the NftViewerManager view manager, each made once per bridge context.
 */
package org.alrivio.rn.nftviewer;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

public class NftViewerPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Arrays.<NativeModule>asList(
      new NftViewerUtils(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Arrays.<ViewManager>asList(
      new NftViewerManager(reactContext));
  }
}
