/*
 * Checks both halves of NftViewerPackage through a host that holds only it: the RNNFTUtils
 * module's user agent lookup and the RNNFTViewer view manager.
 */
package org.alrivio.rn.nftviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import alrivio.exodus.stubs.ReactHost;
import alrivio.exodus.stubs.ReactHost.JsPromise;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NftViewerTest {
  private ReactHost host;

  @Before
  public void setUp() {
    host = new ReactHost(Robolectric.setupActivity(FragmentActivity.class), new NftViewerPackage());
  }

  @Test
  public void utilsResolveTheWebViewsDefaultUserAgent() {
    JsPromise promise = new JsPromise();
    NftViewerUtils utils = host.module("RNNFTUtils");
    utils.getWebviewDefaultUserAgent(promise.promise);
    // The module settles the promise from work queued on the main looper, so nothing is settled
    // before this idle.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("resolve", promise.settledBy);
    // The expected value is read the same way from the same context, so the module must pass it
    // through unchanged as the only argument.
    assertEquals(Arrays.asList(WebSettings.getDefaultUserAgent(host.context)), promise.args);
  }

  @Test
  public void theViewManagerGivesAWebView() {
    NftViewerManager manager = host.viewManager("RNNFTViewer");
    // createView with no props, state or responder handler is enough to get the instance.
    assertTrue(manager.createView(1, host.themedContext(), null, null, null) instanceof WebView);
  }
}
