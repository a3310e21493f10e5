/*
 * Exercises the Biometrics module against Robolectric's biometric shadows. A shadow
 * BiometricManager decides whether authentication is possible, and ShadowBiometricPrompt shows
 * which prompt the module built and lets a test succeed, cancel or fail the session. Calls go
 * through the authenticate helper, which idles the main looper, and each outcome is read from a
 * JsPromise. setUp starts every test on a device that can authenticate.
 */
package org.alrivio.rn.biometrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import alrivio.exodus.stubs.ReactHost;
import alrivio.exodus.stubs.ReactHost.JsPromise;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

@RunWith(RobolectricTestRunner.class)
public class RNBiometricsModuleTest {
  private FragmentActivity activity;
  private ReactHost host;
  private RNBiometricsModule biometrics;

  @Before
  public void setUp() {
    activity = Robolectric.setupActivity(FragmentActivity.class);
    host = new ReactHost(activity, new RNBiometricsPackage());
    biometrics = host.module("Biometrics");
    device(true);
  }

  @Test
  public void isSupportedOnlyWithStrongBiometricsThatCanBeUsed() {
    JsPromise supported = new JsPromise();
    biometrics.isSupported(supported.promise);
    // The promise resolves with a boolean either way; an unusable sensor gives false, not a
    // rejection.
    assertEquals("resolve[true]", supported.toString());

    device(false);
    JsPromise unsupported = new JsPromise();
    biometrics.isSupported(unsupported.promise);
    assertEquals("resolve[false]", unsupported.toString());
  }

  @Test
  public void authenticateShowsThePromptAndResolvesTrueOnSuccess() {
    JsPromise promise = authenticate("Cancel", false);
    BiometricPrompt prompt = ShadowBiometricPrompt.getCurrentPrompt();
    assertEquals("Unlock", prompt.getTitle().toString());
    assertEquals("to continue", prompt.getSubtitle().toString());
    assertEquals("Cancel", prompt.getNegativeButtonText().toString());
    // Without the fallback, only strong biometrics are allowed.
    assertEquals(BiometricManager.Authenticators.BIOMETRIC_STRONG, prompt.getAllowedAuthenticators());

    ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
    // The shadow's result reaches the module's callback through the main looper, so the promise
    // settles only after this idle.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("resolve[true]", promise.toString());
  }

  @Test
  public void aCancelOrAnErrorResolvesFalse() {
    JsPromise cancelled = authenticate("Cancel", false);
    ShadowBiometricPrompt.cancelCurrentSession();
    shadowOf(Looper.getMainLooper()).idle();
    // A user cancel is no error to JavaScript: it resolves false, as the lockout error below does.
    assertEquals("resolve[false]", cancelled.toString());

    JsPromise failed = authenticate("Cancel", false);
    ShadowBiometricPrompt.authenticateCurrentSessionWithError(
        BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "Too many attempts");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("resolve[false]", failed.toString());
  }

  @Test
  public void theFallbackAllowsTheDeviceCredentialWithoutACancelButton() {
    authenticate("", true);
    BiometricPrompt prompt = ShadowBiometricPrompt.getCurrentPrompt();
    assertEquals(BiometricManager.Authenticators.BIOMETRIC_STRONG
        | BiometricManager.Authenticators.DEVICE_CREDENTIAL, prompt.getAllowedAuthenticators());
    // With the device credential allowed, the prompt has no negative button, so an empty cancel
    // text is accepted here.
    assertNull(prompt.getNegativeButtonText());
  }

  @Test
  public void anEmptyCancelTextWithoutFallbackOrNoActivityRejects() {
    JsPromise promise = authenticate("", false);
    // An empty cancel text is refused when there is no fallback.
    assertEquals("reject", promise.settledBy);

    host.context.onHostDestroy();
    // With no current activity there is nothing to show the prompt on, so the call rejects.
    assertEquals("reject", authenticate("Cancel", false).settledBy);
  }

  private void device(boolean canAuthenticate) {
    ShadowBiometricManager manager = Shadow.extract(activity.getSystemService(BiometricManager.class));
    manager.setCanAuthenticate(canAuthenticate);
  }

  /**
   * Calls authenticate with a fixed title and subtitle, then idles the main looper so the prompt
   * is up, or the promise already settled, when the caller looks.
   */
  private JsPromise authenticate(String cancelText, boolean fallbackToPasscode) {
    JsPromise promise = new JsPromise();
    biometrics.authenticate("Unlock", "to continue", cancelText, fallbackToPasscode, promise.promise);
    shadowOf(Looper.getMainLooper()).idle();
    return promise;
  }
}
