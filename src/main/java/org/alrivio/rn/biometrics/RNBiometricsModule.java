/*
 * Exposes a JavaScript module named Biometrics with two promise-based calls. isSupported checks
 * whether strong biometrics are usable right now. authenticate shows the system biometric prompt
 * and settles the promise with the outcome. Each authenticate call builds a fresh prompt on the UI
 * thread from the context kept at construction.
 */
package org.alrivio.rn.biometrics;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = RNBiometricsModule.NAME)
public final class RNBiometricsModule extends ReactContextBaseJavaModule {
  public static final String NAME = "Biometrics";

  private final ReactApplicationContext context;

  public RNBiometricsModule(ReactApplicationContext reactContext) {
    super(reactContext);

    this.context = reactContext;
  }

  @Override
  @NonNull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public void isSupported(Promise promise) {
    try {
      BiometricManager biometricManager = BiometricManager.from(context);

      // Any result other than BIOMETRIC_SUCCESS, such as no enrolled biometrics or no hardware,
      // resolves false. Only an exception thrown by the manager rejects.
      promise.resolve(
        biometricManager.canAuthenticate(
          BiometricManager.Authenticators.BIOMETRIC_STRONG
        ) == BiometricManager.BIOMETRIC_SUCCESS
      );
    } catch (Exception e) {
      promise.reject(e);
    }
  }

  @ReactMethod
  public void authenticate(
    String title,
    String subtitle,
    String cancelButtonText,
    boolean fallbackToPasscode,
    Promise promise
  ) {
    UiThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          int bioAuthenticators = BiometricManager.Authenticators.BIOMETRIC_STRONG;

          // With fallbackToPasscode true the mask is BIOMETRIC_STRONG | DEVICE_CREDENTIAL, so the
          // device PIN, pattern or password is also accepted. With false it is biometrics only.
          int authenticators = bioAuthenticators | (
            fallbackToPasscode ? BiometricManager.Authenticators.DEVICE_CREDENTIAL : 0
          );

          BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt.PromptInfo.Builder()
            .setAllowedAuthenticators(authenticators)
            .setTitle(title)
            .setSubtitle(subtitle);

          // The library refuses a negative button when device credentials are allowed and requires
          // one when they are not, so cancelButtonText is used only in the biometrics-only case.
          if (!fallbackToPasscode) {
            builder.setNegativeButtonText(cancelButtonText);
          }

          // The current activity must be a FragmentActivity. Otherwise the cast fails, or with no
          // activity BiometricPrompt throws, and the promise is rejected.
          BiometricPrompt prompt = new BiometricPrompt(
            (FragmentActivity) context.getCurrentActivity(),
            ContextCompat.getMainExecutor(context),
            new BiometricPrompt.AuthenticationCallback() {
              @Override
              public void onAuthenticationError(int errCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errCode, errString);

                // Every error, including the user cancelling or a lockout, resolves false, so
                // JavaScript cannot tell them apart. A single unrecognised attempt does not come
                // here and leaves the prompt open.
                promise.resolve(false);
              }

              @Override
              public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);

                promise.resolve(true);
              }
            }
          );

          prompt.authenticate(builder.build());
        } catch (Exception e) {
          promise.reject(e);
        }
      }
    });
  }
}
