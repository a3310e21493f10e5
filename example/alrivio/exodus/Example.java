/*
 * Drives every React Native package of the app through one Robolectric run. A ReactHost built on a
 * bare FragmentActivity creates the modules and view managers, and run() looks each one up by its
 * registered name, calls it with sample arguments as JavaScript would, and prints the call and its
 * outcome. Promise results are caught in JsPromise objects. Dialogs, started intents and WebView
 * loads are read back through Robolectric shadows, and the main looper is idled wherever a module
 * finishes its work on the UI thread. All steps share one activity and one host, so some rely on
 * earlier ones, such as a file created before it is shared.
 */
package alrivio.exodus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.biometrics.BiometricManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import alrivio.exodus.Durations.DurationsModule;
import alrivio.exodus.Durations.DurationsPackage;
import alrivio.exodus.stubs.ReactHost;
import alrivio.exodus.stubs.ReactHost.JsPromise;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.yoga.YogaMeasureMode;
import com.facebook.yoga.YogaMeasureOutput;

import org.alrivio.rn.biometrics.RNBiometricsModule;
import org.alrivio.rn.biometrics.RNBiometricsPackage;
import org.alrivio.rn.nftviewer.NftViewerManager;
import org.alrivio.rn.nftviewer.NftViewerPackage;
import org.alrivio.rn.nftviewer.NftViewerUtils;
import org.alrivio.rn.plaidwebview.PlaidWebViewModule;
import org.alrivio.rn.plaidwebview.PlaidWebViewPackage;
import org.alrivio.rn.slotnumber.SlotNumberMeasurer;
import org.alrivio.rn.slotnumber.SlotNumberPackage;
import org.alrivio.rn.slotnumber.SlotNumberShadowNode;
import org.alrivio.rn.slotnumber.SlotNumberView;
import org.alrivio.rn.slotnumber.SlotNumberViewManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * The start: does React Native's part for the app's packages under Robolectric, the Android host,
 * and calls each job once with sample input as the app's JavaScript would, printing the call and
 * what came back. Run it with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {
  /**
   * Set once at the start of run() and read by every later step; it holds the single set of
   * modules and view managers the whole run shares.
   */
  private ReactHost host;

  @Test
  public void run() throws Exception {
    // setupActivity takes the activity through create, start and resume, so the host has a live
    // current activity for modules that show dialogs or start intents.
    FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
    host = new ReactHost(activity, new FileHelperPackage(), new GPUInfoPackage(),
        new ScreenLockHelperPackage(), new DurationsPackage(), new ChromeHelperPackage(),
        new NftViewerPackage(), new RNBiometricsPackage(), new PlaidWebViewPackage(),
        new SlotNumberPackage());

    // The dialog turns successive values into gaps: 1000 is shown as the start, then 1250 - 1000 =
    // 250 and 1300 - 1250 = 50 millis.
    DurationsModule durations = host.module("Durations");
    durations.logDuration("a", "1000");
    durations.logDuration("b", "1250");
    durations.logDuration("c", "1300");
    durations.showResults();
    // The message arrives as entries separated by blank lines. Trimming drops the trailing blank
    // line, and each separator becomes an indented line break in the printout.
    print("Durations.logDuration a 1000, b 1250, c 1300; showResults()",
        "dialog " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle() + ":\n    "
            + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().trim()
                .replace("\n\n", "\n    "));

    FileHelperModule files = host.module("FileHelperModule");
    // Each file is created empty inside the app's files directory, which the provider serves; a
    // file outside it would start nothing.
    for (String name : new String[] {"report.pdf", "photo.png"}) {
      File file = new File(activity.getFilesDir(), name);
      file.createNewFile();
      files.openFile(file.getPath());
      print("FileHelperModule.openFile(" + file + ")", started());
    }
    // report.pdf already exists from the loop above. shareFile hands it to a chooser, which
    // started() unwraps to show the inner send intent and its stream.
    files.shareFile(new File(activity.getFilesDir(), "report.pdf").getPath());
    print("FileHelperModule.shareFile(report.pdf)", started());
    files.openSettings();
    print("FileHelperModule.openSettings()", started());

    JsPromise renderer = new JsPromise();
    ((GPUInfoModule) host.module("GPUInfo")).getRenderer(renderer.promise);
    print("GPUInfo.getRenderer()", renderer);

    // The flag is set first so that enableTouches has something to clear; the printout should then
    // read false.
    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    ((ScreenLockHelperModule) host.module("ScreenLockHelper")).enableTouches();
    print("ScreenLockHelper.enableTouches() on a window with FLAG_NOT_TOUCHABLE", "flag still set: "
        + ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0));

    ChromeHelperModule chrome = host.module("ChromeHelperModule");
    JsPromise noChrome = new JsPromise();
    // The same module answers differently after the install below, so it looks the package up on
    // every call rather than once.
    chrome.getChromeVersion(noChrome.promise);
    print("ChromeHelperModule.getChromeVersion() without Chrome", noChrome);
    PackageInfo chromeInfo = new PackageInfo();
    chromeInfo.packageName = "com.android.chrome";
    chromeInfo.versionName = "131.0.6778.135";
    // Installing through the shadow package manager makes the package visible to every later
    // lookup in this run.
    shadowOf(activity.getPackageManager()).installPackage(chromeInfo);
    JsPromise version = new JsPromise();
    chrome.getChromeVersion(version.promise);
    print("ChromeHelperModule.getChromeVersion() with Chrome", version);

    JsPromise userAgent = new JsPromise();
    ((NftViewerUtils) host.module("RNNFTUtils")).getWebviewDefaultUserAgent(userAgent.promise);
    // The user agent promise settles only after queued main-looper work runs, so the looper is
    // idled before printing.
    idle();
    print("RNNFTUtils.getWebviewDefaultUserAgent()", userAgent);
    NftViewerManager nftViewer = host.viewManager("RNNFTViewer");
    print("<RNNFTViewer/>", nftViewer.createView(1, host.themedContext(), null, null, null));

    RNBiometricsModule biometrics = host.module("Biometrics");
    ((ShadowBiometricManager) Shadow.extract(activity.getSystemService(BiometricManager.class)))
        .setCanAuthenticate(true);
    JsPromise supported = new JsPromise();
    biometrics.isSupported(supported.promise);
    print("Biometrics.isSupported()", supported);
    JsPromise authenticated = new JsPromise();
    biometrics.authenticate("Unlock", "to continue", "Cancel", false, authenticated.promise);
    // The first idle lets the module show the prompt. The shadow then accepts the session, and the
    // second idle delivers that result to the promise.
    idle();
    ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
    idle();
    print("Biometrics.authenticate(Unlock, to continue, Cancel, false), sensor accepts", authenticated);

    PlaidWebViewModule plaid = host.module("PlaidWebView");
    // With sendEvents on, page events reach JavaScript as emits, which host.events records. The
    // callback only prints what the module passes back when the session ends.
    plaid.open(JavaOnlyMap.of("key", "k", "env", "sandbox", "sendEvents", true),
        args -> print("  PlaidWebView callback", Arrays.asList(args)));
    WebView link = ShadowDialog.getLatestDialog().findViewById(org.alrivio.rn.plaidwebview.R.id.webview);
    print("PlaidWebView.open({key: k, env: sandbox, sendEvents: true})",
        "dialog showing, loads " + shadowOf(link).getLastLoadedUrl());
    // Each navigate feeds a URL to the page's WebViewClient as if the page had gone there. An
    // event URL becomes an emit, a web link starts a viewer, and a connected URL closes the
    // dialog.
    navigate(link, "plaidlink://event?event_name=OPEN");
    print("  Link page goes to plaidlink://event?event_name=OPEN", "events " + host.events);
    navigate(link, "https://example.com/terms");
    print("  Link page goes to https://example.com/terms", started());
    navigate(link, "plaidlink://connected?public_token=public-sandbox-1");
    print("  Link page goes to plaidlink://connected", "dialog showing: " + ShadowDialog.getLatestDialog().isShowing());
    // The dialog is gone after the connected URL, so this open shows a new one for close to
    // dismiss; close resolves with null.
    plaid.open(JavaOnlyMap.of("key", "k"), args -> { });
    JsPromise closed = new JsPromise();
    plaid.close("user", closed.promise);
    print("PlaidWebView.open again, then close(user)", closed);

    SlotNumberViewManager slots = host.viewManager("SlotNumberView");
    SlotNumberView number = slots.createView(2, host.themedContext(), null, null, null);
    activity.setContentView(number);
    // Colours go in as doubles, the form numbers take when they come from JavaScript.
    JavaOnlyMap props = JavaOnlyMap.of("number", "1,234.50", "fontSize", 40.0,
        "defaultColor", (double) Color.DKGRAY, "increaseColor", (double) Color.GREEN,
        "decreaseColor", (double) Color.RED);
    slots.updateProperties(number, new ReactStylesDiffMap(props));
    // The shadow node is built apart from the view because the layout size is measured on the
    // node. It needs the themed context and the same props before measure is called.
    SlotNumberShadowNode node = (SlotNumberShadowNode) slots.createShadowNodeInstance(host.context);
    node.setThemedContext(host.themedContext());
    node.updateProperties(new ReactStylesDiffMap(props));
    // UNDEFINED modes set no width or height limit, so the result is the text's natural size,
    // packed into one long that YogaMeasureOutput splits.
    long size = node.measure(null, 0, YogaMeasureMode.UNDEFINED, 0, YogaMeasureMode.UNDEFINED);
    print("<SlotNumberView number=\"1,234.50\" fontSize={40}/>", "measured "
        + YogaMeasureOutput.getWidth(size) + " x " + YogaMeasureOutput.getHeight(size) + " px");
    // Idling here and after the next update lets whatever the view queued on the main looper
    // finish before the number changes and again before drawing.
    idle();
    // Only the number prop is sent, as React Native sends just the props that changed.
    slots.updateProperties(number, new ReactStylesDiffMap(JavaOnlyMap.of("number", "1,234.57")));
    idle();
    print("  number=\"1,234.57\"", "drawn to " + save(number, "target/slot-number.png"));
    print("SlotNumberMeasurer.measureNumber(-1.5, 20)",
        Arrays.toString(SlotNumberMeasurer.measureNumber("-1.5", 20, null, 400)) + " dp");
  }

  private static void print(String call, Object result) {
    System.out.println("JS> " + call + "\n    " + result);
  }

  /**
   * getNextStartedActivity removes the intent it returns, so each call reports what was started
   * since the previous one. If nothing was started it returns null and this method throws.
   */
  private static String started() {
    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    // A chooser carries the real intent as EXTRA_INTENT; a plain start has none, and only then is
    // the second line left out.
    Intent chosen = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    return "started " + intent.toUri(0) + (chosen == null ? "" : "\n    choosing " + chosen.toUri(0)
        + " stream " + chosen.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
  }

  private static void idle() {
    // Runs every task already queued on the main looper, which is how posted UI work completes in
    // this single-threaded run.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Hands a navigation of the Link page to the project's WebViewClient, as the WebView does. */
  private static void navigate(WebView webView, String url) {
    // Every method of the proxy answers with the parsed Uri, so the client may call only getUrl on
    // it.
    WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(
        WebResourceRequest.class.getClassLoader(), new Class<?>[] {WebResourceRequest.class},
        (proxy, method, args) -> Uri.parse(url));
    shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request);
  }

  private static File save(View view, String path) throws Exception {
    // UNSPECIFIED lets the view take its natural size. forceLayout makes measure recompute after
    // the prop change instead of reusing an earlier result.
    int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    view.forceLayout();
    view.measure(unspecified, unspecified);
    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    // createBitmap throws if the view measured to zero width or height.
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    // The relative path resolves against the working directory. Its target directory must already
    // exist, or FileOutputStream throws.
    File file = new File(path).getAbsoluteFile();
    try (FileOutputStream out = new FileOutputStream(file)) {
      // PNG is lossless, so the quality argument of 100 has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file;
  }
}
