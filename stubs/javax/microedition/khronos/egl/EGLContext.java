// Stand-in for the device's GPU, which the JVM has none of. It takes the place of the framework's
// EGLContext on the test class path, since Robolectric loads javax.* classes as they are and no
// shadow reaches them: getEGL() gives an EGL that answers as one GPU with a single config, makes
// contexts and pbuffer surfaces, and keeps which context is current, which ShadowGLES20 reads.
package javax.microedition.khronos.egl;

import android.opengl.EGL14;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
  public static final String RENDERER = "Stand-in GPU";

  /** The EGL_RENDERABLE_TYPE bits of the GPU's one config: OpenGL ES 2. */
  public static int renderableType = EGL14.EGL_OPENGL_ES2_BIT;

  /** The context made current, or null. */
  public static EGLContext current;

  public static EGL getEGL() {
    return (EGL) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] {EGL10.class},
        (proxy, method, args) -> {
          switch (method.getName()) {
            case "eglGetDisplay":
              return new EGLDisplay() {};
            case "eglChooseConfig":
              return chooseConfig((int[]) args[1], (EGLConfig[]) args[2], (int) args[3], (int[]) args[4]);
            case "eglCreateContext":
              return new EGLContext() {
                @Override
                public GL getGL() {
                  // These contexts give no GL object, unlike a real EGL context's getGL.
                  return null;
                }
              };
            case "eglCreatePbufferSurface":
              return new EGLSurface() {};
            case "eglMakeCurrent":
              // One static current context serves all threads, whereas EGL keeps the current
              // context per thread.
              current = args[3] == EGL10.EGL_NO_CONTEXT ? null : (EGLContext) args[3];
              return true;
            case "eglInitialize":
            case "eglDestroySurface":
            case "eglDestroyContext":
            case "eglTerminate":
              return true;
            default:
              throw new UnsupportedOperationException(method.getName());
          }
        });
  }

  private static boolean chooseConfig(int[] attributes, EGLConfig[] configs, int size, int[] count) {
    int wanted = 0;
    for (int i = 0; attributes[i] != EGL10.EGL_NONE; i += 2) {
      if (attributes[i] == EGL10.EGL_RENDERABLE_TYPE) wanted = attributes[i + 1];
    }
    count[0] = (wanted & renderableType) == wanted && size > 0 ? 1 : 0;
    if (count[0] == 1 && configs != null) configs[0] = new EGLConfig() {};
    return true;
  }

  public abstract GL getGL();
}
