/*
 * Confirms the names under which all nine packages register their modules and view managers, since
 * JavaScript finds native code only by those names. Each package is asked for both lists against
 * one host context, and the names are collected in package order.
 */
package alrivio.exodus;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import alrivio.exodus.Durations.DurationsPackage;
import alrivio.exodus.stubs.ReactHost;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.uimanager.ViewManager;

import org.alrivio.rn.biometrics.RNBiometricsPackage;
import org.alrivio.rn.nftviewer.NftViewerPackage;
import org.alrivio.rn.plaidwebview.PlaidWebViewPackage;
import org.alrivio.rn.slotnumber.SlotNumberPackage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PackagesTest {
  @Test
  public void everyPackageGivesReactNativeItsModulesAndViewsByName() {
    ReactPackage[] packages = {
        new FileHelperPackage(), new GPUInfoPackage(), new ScreenLockHelperPackage(),
        new DurationsPackage(), new ChromeHelperPackage(), new NftViewerPackage(),
        new RNBiometricsPackage(), new PlaidWebViewPackage(), new SlotNumberPackage()};
    // The host gets no packages, because only its context is needed to build them here.
    ReactHost host = new ReactHost(Robolectric.setupActivity(FragmentActivity.class));
    List<String> modules = new ArrayList<>();
    List<String> views = new ArrayList<>();
    for (ReactPackage reactPackage : packages) {
      for (NativeModule module : reactPackage.createNativeModules(host.context)) {
        modules.add(module.getName());
      }
      for (ViewManager viewManager : reactPackage.createViewManagers(host.context)) {
        views.add(viewManager.getName());
      }
    }
    // assertEquals compares in order, and that order follows the packages array. NftViewerPackage
    // adds both a module and a view, while SlotNumberPackage adds only a view, so a reordered
    // array or a renamed registration breaks this.
    assertEquals(Arrays.asList("FileHelperModule", "GPUInfo", "ScreenLockHelper", "Durations",
        "ChromeHelperModule", "RNNFTUtils", "Biometrics", "PlaidWebView"), modules);
    assertEquals(Arrays.asList("RNNFTViewer", "SlotNumberView"), views);
  }
}
