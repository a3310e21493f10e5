/*
 * Checks the app's own native modules one behaviour at a time against a fresh activity and a
 * ReactHost that holds only the five alrivio.exodus packages. Each test looks a module up by its
 * registered name and calls it as JavaScript would. It then reads the effect back from
 * Robolectric: the latest alert dialog, the started-activity queue, window flags, or what a
 * JsPromise was settled with. Static state that outlives a test, meaning the Durations singleton,
 * FileProvider's path cache and the EGL renderable type, is reset around every test so no test
 * sees another's leftovers.
 */
package alrivio.exodus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.opengl.EGL14;
import android.provider.Settings;
import android.view.WindowManager;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import alrivio.exodus.Durations.Durations;
import alrivio.exodus.Durations.DurationsModule;
import alrivio.exodus.Durations.DurationsPackage;
import alrivio.exodus.stubs.ReactHost;
import alrivio.exodus.stubs.ReactHost.JsPromise;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import javax.microedition.khronos.egl.EGLContext;

@RunWith(RobolectricTestRunner.class)
public class AppModulesTest {
  private FragmentActivity activity;
  private ReactHost host;

  @Before
  public void setUp() throws ReflectiveOperationException {
    // Durations keeps its entries in a static instance. Clearing it gives each test an empty list
    // instead of the previous test's entries.
    Durations.instance = null;
    // FileProvider keeps its paths for the life of the process, while each test gets new folders.
    Field paths = FileProvider.class.getDeclaredField("sCache");
    // The field is private and reached by name. If the library renames it, getDeclaredField throws
    // and every test fails in setup.
    paths.setAccessible(true);
    ((Map<?, ?>) paths.get(null)).clear();
    activity = Robolectric.setupActivity(FragmentActivity.class);
    host = new ReactHost(activity, new FileHelperPackage(), new GPUInfoPackage(),
        new ScreenLockHelperPackage(), new DurationsPackage(), new ChromeHelperPackage());
  }

  @After
  public void tearDown() {
    // gpuInfoRejectsWithoutAnEs2Config lowers this static to the ES1 bit; restoring the ES2 bit
    // keeps later GPU tests resolving.
    EGLContext.renderableType = EGL14.EGL_OPENGL_ES2_BIT;
  }

  @Test
  public void durationsDialogListsEachEntryWithItsGap() {
    DurationsModule durations = host.module("Durations");
    durations.logDuration("a", "1000");
    durations.logDuration("b", "1250");
    durations.logDuration("c", "1300");
    durations.showResults();

    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    assertEquals("Durations", shadowOf(dialog).getTitle().toString());
    // The first entry shows its own value and each later one its gap from the entry before: 1250 -
    // 1000 = 250 and 1300 - 1250 = 50. Every entry is followed by a blank line.
    assertEquals("a at 1000\n\nb + 250 millis\n\nc + 50 millis\n\n",
        shadowOf(dialog).getMessage().toString());
  }

  @Test
  public void withoutAnActivityTheDurationsDialogAndTheWindowFlagAreLeftAlone() {
    // onHostDestroy leaves the context with no current activity, the case both modules must
    // survive.
    host.context.onHostDestroy();
    DurationsModule durations = host.module("Durations");
    durations.logDuration("a", "1000");
    durations.showResults();
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    ScreenLockHelperModule screenLock = host.module("ScreenLockHelper");
    // There is no assertion: the test passes as long as enableTouches does not throw without a
    // window.
    screenLock.enableTouches();
  }

  @Test
  public void durationsRefuseSecondsThatAreNotANumber() {
    DurationsModule durations = host.module("Durations");
    assertThrows(NumberFormatException.class, () -> durations.logDuration("a", "soon"));
    // The refused call must leave no partial entry behind.
    assertTrue(Durations.getInstance().durationArray.isEmpty());
  }

  @Test
  public void openFileViewsItThroughTheProviderWithItsType() throws IOException {
    FileHelperModule files = host.module("FileHelperModule");
    // Each pair is a file name and the MIME type expected from its extension.
    for (String[] file : new String[][] {{"report.pdf", "application/pdf"}, {"photo.png", "image/png"}}) {
      files.openFile(appFile(file[0]));

      Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, intent.getAction());
      // The provider maps the files directory to the files path under its authority, so the bare
      // name follows directly.
      assertEquals(Uri.parse("content://alrivio.exodus.provider/files/" + file[0]), intent.getData());
      assertEquals(file[1], intent.getType());
      // Without the read grant, the viewing app could not open the content URI.
      assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
  }

  @Test
  public void shareFileOffersTheFileAsStreamInAChooser() throws IOException {
    FileHelperModule files = host.module("FileHelperModule");
    files.shareFile(appFile("report.pdf"));

    // The chooser wraps the send intent, so the chooser's title is checked first and then the
    // inner intent's type, stream and subject.
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    assertEquals("Share File", chooser.getStringExtra(Intent.EXTRA_TITLE));
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("application/pdf", send.getType());
    assertEquals(Uri.parse("content://alrivio.exodus.provider/files/report.pdf"),
        send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    // The subject is the bare file name, not the path.
    assertEquals("report.pdf", send.getStringExtra(Intent.EXTRA_SUBJECT));
  }

  @Test
  public void filesOutsideTheProviderOrWithoutAnActivityStartNothing() throws IOException {
    FileHelperModule files = host.module("FileHelperModule");
    // A temp file lies outside every directory the provider serves, so no content URI can be made
    // for it. The calls must neither throw nor start anything.
    File outside = File.createTempFile("outside", ".pdf");
    files.openFile(outside.getPath());
    files.shareFile(outside.getPath());
    assertNull(shadowOf(activity).getNextStartedActivity());

    // With no current activity, even a served file starts nothing, checked on both the activity's
    // queue and the application's queue.
    host.context.onHostDestroy();
    files.openFile(appFile("report.pdf"));
    files.shareFile(appFile("report.pdf"));
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
  }

  @Test
  public void openSettingsStartsTheSettingsScreen() {
    FileHelperModule files = host.module("FileHelperModule");
    files.openSettings();

    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Settings.ACTION_SETTINGS, intent.getAction());
    // NEW_TASK is required when an activity is started from a context that is not an activity.
    assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
  }

  @Test
  public void gpuInfoResolvesTheRenderer() {
    JsPromise promise = new JsPromise();
    GPUInfoModule gpu = host.module("GPUInfo");
    gpu.getRenderer(promise.promise);
    assertEquals("resolve", promise.settledBy);
    // The renderer string is passed through unchanged as the only resolve argument.
    assertEquals(Arrays.asList(EGLContext.RENDERER), promise.args);
  }

  @Test
  public void gpuInfoRejectsWithoutAnEs2Config() {
    EGLContext.renderableType = EGL14.EGL_OPENGL_ES_BIT;
    JsPromise promise = new JsPromise();
    GPUInfoModule gpu = host.module("GPUInfo");
    gpu.getRenderer(promise.promise);
    assertEquals("reject", promise.settledBy);
    // The first reject argument is the error code.
    assertEquals("GPU_ERROR", promise.args.get(0));
  }

  @Test
  public void enableTouchesClearsTheWindowFlag() {
    // The flag is set first so that clearing it can be seen.
    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    ScreenLockHelperModule screenLock = host.module("ScreenLockHelper");
    screenLock.enableTouches();
    assertEquals(0, activity.getWindow().getAttributes().flags
        & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
  }

  @Test
  public void chromeVersionIsTheInstalledOnesOrRejected() {
    ChromeHelperModule chrome = host.module("ChromeHelperModule");
    JsPromise missing = new JsPromise();
    chrome.getChromeVersion(missing.promise);
    // A fresh Robolectric run has no com.android.chrome package installed, so the lookup fails and
    // the promise rejects with this code.
    assertEquals("reject", missing.settledBy);
    assertEquals("ChromeUnavailableError", missing.args.get(0));

    PackageInfo info = new PackageInfo();
    info.packageName = "com.android.chrome";
    info.versionName = "131.0.6778.135";
    shadowOf(activity.getPackageManager()).installPackage(info);
    JsPromise installed = new JsPromise();
    chrome.getChromeVersion(installed.promise);
    // JsPromise's text form is the settle kind followed by its arguments, so this one comparison
    // checks both.
    assertEquals("resolve" + Arrays.asList("131.0.6778.135"), installed.toString());
  }

  /**
   * Creates the file empty in the provider-served files directory and returns its path;
   * createNewFile leaves an existing file as it is.
   */
  private String appFile(String name) throws IOException {
    File file = new File(activity.getFilesDir(), name);
    file.createNewFile();
    return file.getPath();
  }
}
