package alrivio.exodus;

import android.app.Activity;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

/**
 * Lets JavaScript clear FLAG_NOT_TOUCHABLE on the current activity's window so that it accepts
 * touches again.
 */
@ReactModule(name = ScreenLockHelperModule.NAME)
public final class ScreenLockHelperModule extends ReactContextBaseJavaModule {
  public static final String NAME = "ScreenLockHelper";

  private final ReactApplicationContext context;

  public ScreenLockHelperModule(ReactApplicationContext context) {
    super(context);
    this.context = context;
  }

  @NonNull
  @Override
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public void enableTouches() {
    // Window flags must be changed on the UI thread, while React methods are called off it.
    // Without a current activity there is no window to change.
    final Activity activity = context.getCurrentActivity();
    if (activity == null) return;
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Log.d(NAME, "enabling touches");
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
      }
    });
  }
}
