/*
 * Registers DurationsModule with React Native. Each call to createNativeModules wraps the given
 * context in a new module, and the package supplies no view managers.
 */
package alrivio.exodus.Durations;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class DurationsPackage implements ReactPackage {
    @NonNull
    @Override
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
        // singletonList returns an immutable list holding exactly one module.
        return Collections.<NativeModule>singletonList(new DurationsModule(reactContext));
    }

    @NonNull
    @Override
    public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
