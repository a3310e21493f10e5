/*
 * Checks PlaidWebViewModule's dialog lifecycle and how it routes navigations of its page. open
 * shows a dialog whose WebView loads the page with the options as query. The navigate helper then
 * feeds URLs to the WebViewClient, which emits an event, ends the session through the open
 * callback, or hands a web link to an external viewer. Callbacks are collected in a list and emits
 * in host.events. An open while a dialog shows is ignored, so tests close between sessions and
 * tearDown closes whatever is left.
 */
package org.alrivio.rn.plaidwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import alrivio.exodus.stubs.ReactHost;
import alrivio.exodus.stubs.ReactHost.JsPromise;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaidWebViewTest {
  private ReactHost host;
  private PlaidWebViewModule plaid;
  /**
   * Each entry is the argument list of one open callback, in the order received.
   */
  private final List<List<Object>> callbacks = new ArrayList<>();

  @Before
  public void setUp() {
    host = new ReactHost(Robolectric.setupActivity(FragmentActivity.class), new PlaidWebViewPackage());
    plaid = host.module("PlaidWebView");
  }

  @After
  public void tearDown() {
    // A dialog left showing is dismissed at the end of every test; the result of this close is not
    // checked.
    plaid.close("test ended", new JsPromise().promise);
  }

  @Test
  public void openShowsTheLinkPageWithTheOptionsAsQuery() {
    open(JavaOnlyMap.of("key", "k", "env", "sandbox", "sendEvents", true));

    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    Uri loaded = Uri.parse(shadowOf(webView(dialog)).getLastLoadedUrl());
    // Only key and env reach the query while sendEvents stays with the module, hence exactly two
    // parameters.
    assertEquals("https://cdn.plaid.com/link/v2/stable/link.html", loaded.buildUpon().clearQuery().toString());
    assertEquals("k", loaded.getQueryParameter("key"));
    assertEquals("sandbox", loaded.getQueryParameter("env"));
    assertEquals(2, loaded.getQueryParameterNames().size());
  }

  @Test
  public void onlyASecondOpenWhileOneShowsIsIgnored() {
    // With no current activity, open shows nothing; onHostResume gives the context its activity
    // back.
    host.context.onHostDestroy();
    open(JavaOnlyMap.of("key", "k"));
    assertTrue(ShadowDialog.getShownDialogs().isEmpty());

    host.context.onHostResume(host.activity);
    open(JavaOnlyMap.of("key", "k"));
    // This open comes while the first dialog still shows, so it is ignored and only one dialog is
    // ever shown.
    open(JavaOnlyMap.of("key", "other"));
    assertEquals(1, ShadowDialog.getShownDialogs().size());
  }

  @Test
  public void javaScriptGetsOneOpenAndOneCloseWithTheirArguments() throws ReflectiveOperationException {
    // What React Native's interop layer makes of the module (a promise is no JS argument); it
    // refuses two methods of one name.
    Method describe = Class.forName("com.facebook.react.internal.turbomodule.core.TurboModuleInteropUtils")
        .getDeclaredMethod("getMethodDescriptorsFromModule", NativeModule.class);
    describe.setAccessible(true);
    List<String> methods = new ArrayList<>();
    // Descriptor order is not fixed, so the names are sorted before they are compared.
    for (Object method : (List<?>) describe.invoke(null, plaid)) {
      // The fields are reached by name, so a rename inside React Native breaks this test.
      Field name = method.getClass().getField("methodName");
      Field argCount = method.getClass().getField("jsArgCount");
      name.setAccessible(true);
      argCount.setAccessible(true);
      methods.add(name.get(method) + "/" + argCount.get(method));
    }
    assertEquals(Arrays.asList("close/1", "open/2"), methods.stream().sorted().toList());
  }

  @Test
  public void linkEventsReachJavaScriptOnlyWhenAskedFor() {
    open(JavaOnlyMap.of("key", "k", "sendEvents", true));
    navigate("plaidlink://event?event_name=OPEN");
    // The event URL's query parameters become the payload map of a plaidEvent emit.
    assertEquals(Arrays.asList(Arrays.asList("emit", "plaidEvent", JavaOnlyMap.of("event_name", "OPEN"))),
        host.events);
    // Close first, since an open while the first dialog still shows would be ignored and the
    // second half would run on the old options.
    plaid.close("next", new JsPromise().promise);

    host.events.clear();
    open(JavaOnlyMap.of("key", "k"));
    navigate("plaidlink://event?event_name=OPEN");
    assertTrue(host.events.isEmpty());
  }

  @Test
  public void connectedAndExitCloseTheDialogAndCallBackOnce() {
    for (String[] end : new String[][] {{"connected", "public_token=p"}, {"exit", "status_code=1"}}) {
      callbacks.clear();
      open(JavaOnlyMap.of("key", "k"));
      Dialog dialog = ShadowDialog.getLatestDialog();
      // true tells the WebView that the client handled the URL, so the WebView does not load it.
      assertTrue(navigate("plaidlink://" + end[0] + "?" + end[1]));

      assertFalse(dialog.isShowing());
      String[] field = end[1].split("=");
      // For connected?public_token=p, the callback fires once with null and {public_token: p,
      // status: connected}. The URL's host becomes status, and since the dialog is gone, the next
      // iteration's open shows a new one.
      assertEquals(Arrays.asList(Arrays.asList(null, JavaOnlyMap.of(field[0], field[1], "status", end[0]))),
          callbacks);
    }
  }

  @Test
  public void webLinksGoToAnExternalViewer() {
    open(JavaOnlyMap.of("key", "k"));
    // A web link is not loaded in the dialog but started as a VIEW intent.
    assertTrue(navigate("https://example.com/terms"));

    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals(Uri.parse("https://example.com/terms"), intent.getData());
  }

  @Test
  public void closeDismissesAndResolvesAndALaterOpenShowsAgain() {
    open(JavaOnlyMap.of("key", "k"));
    Dialog first = ShadowDialog.getLatestDialog();
    JsPromise closed = new JsPromise();
    plaid.close("user", closed.promise);
    assertFalse(first.isShowing());
    assertEquals("resolve", closed.settledBy);
    // close resolves with a single null argument.
    assertNull(closed.args.get(0));

    open(JavaOnlyMap.of("key", "k"));
    // A new dialog instance is shown, not the dismissed one again.
    assertTrue(ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
  }

  private void open(JavaOnlyMap options) {
    plaid.open(options, args -> callbacks.add(Arrays.asList(args)));
  }

  private static WebView webView(Dialog dialog) {
    return dialog.findViewById(R.id.webview);
  }

  /** Hands a navigation of the Link page to the project's WebViewClient, as the WebView does. */
  private static boolean navigate(String url) {
    WebView webView = webView(ShadowDialog.getLatestDialog());
    // Every method of the proxy returns the parsed Uri, so the client can call only getUrl on it.
    WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(
        WebResourceRequest.class.getClassLoader(), new Class<?>[] {WebResourceRequest.class},
        (proxy, method, args) -> Uri.parse(url));
    // Returns the client's answer, where true means the URL was handled rather than loaded.
    return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request);
  }
}
