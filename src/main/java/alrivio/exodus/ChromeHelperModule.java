/*
 * Gives JavaScript a promise-based lookup of the installed Chrome package's version name. The
 * promise resolves with that string, or rejects with one fixed error code when the package is
 * missing or its info is null.
 */
package alrivio.exodus;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public final class ChromeHelperModule extends ReactContextBaseJavaModule {
    private static final String CHROME_PACKAGE_NAME = "com.android.chrome";

    /**
     * Both rejection paths share this code, so JavaScript callers can test for a single value.
     */
    private static final String CHROME_UNAVAILABLE_ERROR = "ChromeUnavailableError";

    private final ReactApplicationContext context;

    ChromeHelperModule(ReactApplicationContext context) {
        super(context);
        this.context = context;
    }

    @NonNull
    @Override
    public String getName() {
        return "ChromeHelperModule";
    }

    @ReactMethod
    public void getChromeVersion(@NonNull Promise promise) {
        final PackageInfo pinfo;
        try {
            pinfo = context.getPackageManager().getPackageInfo(CHROME_PACKAGE_NAME, 0);

        } catch (PackageManager.NameNotFoundException e) {
            // A NameNotFoundException means the package is not installed, and the early return
            // keeps the promise from being settled a second time.
            promise.reject(CHROME_UNAVAILABLE_ERROR, e);
            return;
        }
        if (pinfo != null) {
            promise.resolve(pinfo.versionName);
        } else {
            promise.reject(CHROME_UNAVAILABLE_ERROR, "Package Info is null");
        }
    }
}
