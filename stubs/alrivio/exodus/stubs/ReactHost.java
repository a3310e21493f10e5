// Stand-in for the React Native host (its bridge and the app's JavaScript, which cannot run on the
// JVM). It does the host's part for the app's packages: makes the ReactApplicationContext with the
// current activity set and a CatalystInstance that takes the events sent to JavaScript, asks each
// package for its modules and view managers, and finds them by the names they report. JsPromise is
// a promise as JavaScript holds it: it records how the native side settled it.
package alrivio.exodus.stubs;

import android.app.Activity;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReactHost {
  public final Activity activity;
  public final ReactApplicationContext context;
  /** Each event that reached JavaScript: the emitter's method, then its arguments. */
  public final List<List<Object>> events = new ArrayList<>();
  private final Map<String, NativeModule> modules = new HashMap<>();
  private final Map<String, ViewManager> viewManagers = new HashMap<>();

  public ReactHost(Activity activity, ReactPackage... packages) {
    this.activity = activity;
    context = new ReactApplicationContext(activity.getApplicationContext());
    // The bridge: events sent through a JavaScript module are kept, and whatever else the
    // context asks of it (its queue threads) is a proxy that does nothing.
    InvocationHandler bridge = new InvocationHandler() {
      @Override
      public Object invoke(Object instance, Method method, Object[] args) {
        if (method.getName().equals("getJSModule")) {
          return proxy((Class<?>) args[0], (module, call, values) -> {
            List<Object> event = new ArrayList<>(Arrays.asList(values));
            event.add(0, call.getName());
            events.add(event);
            return null;
          });
        }
        return method.getReturnType().isInterface() ? proxy(method.getReturnType(), this) : null;
      }
    };
    context.initializeWithInstance(proxy(CatalystInstance.class, bridge));
    context.onHostResume(activity);
    for (ReactPackage reactPackage : packages) {
      for (NativeModule module : reactPackage.createNativeModules(context)) {
        modules.put(module.getName(), module);
      }
      for (ViewManager viewManager : reactPackage.createViewManagers(context)) {
        viewManagers.put(viewManager.getName(), viewManager);
      }
    }
  }

  @SuppressWarnings("unchecked")
  public <T extends NativeModule> T module(String name) {
    return (T) modules.get(name);
  }

  @SuppressWarnings("unchecked")
  public <T extends ViewManager> T viewManager(String name) {
    return (T) viewManagers.get(name);
  }

  public ThemedReactContext themedContext() {
    return new ThemedReactContext(context, activity);
  }

  @SuppressWarnings("unchecked")
  private static <T> T proxy(Class<T> type, InvocationHandler handler) {
    return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
  }

  public static final class JsPromise {
    /** "resolve" or "reject", and the arguments it was called with; null while pending. */
    public String settledBy;
    public List<Object> args;
    public final Promise promise = proxy(Promise.class, (promise, method, values) -> {
      settledBy = method.getName();
      args = Arrays.asList(values);
      return null;
    });

    @Override
    public String toString() {
      return settledBy == null ? "pending" : settledBy + args;
    }
  }
}
