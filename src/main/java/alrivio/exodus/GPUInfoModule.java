/*
 * Reports the GPU renderer string to JavaScript by building a throwaway OpenGL ES 2 context on a
 * 1x1 offscreen surface, making it current and reading GL_RENDERER. The steps run in order
 * (display, config, context, surface, make-current) because glGetString needs a current context.
 * Any failure rejects with GPU_ERROR, and the finally block releases whatever was created.
 */
package alrivio.exodus;

import android.opengl.GLES20;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

@ReactModule(name = GPUInfoModule.NAME)
public final class GPUInfoModule extends ReactContextBaseJavaModule {
  public static final String NAME = "GPUInfo";
  /**
   * These are attribute entries named after the EGL ES2 renderable-type bit and the context
   * client-version key, and they are used in the attribute lists below.
   */
  private static final int EGL_OPENGL_ES2_BIT = 4;
  private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

  public GPUInfoModule(ReactApplicationContext context) {
    super(context);
  }

  @NonNull
  @Override
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public void getRenderer(Promise promise) {
    EGL10 egl = (EGL10) EGLContext.getEGL();
    EGLDisplay display = null;
    EGLContext context = null;
    EGLSurface surface = null;

    try {
      display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
      egl.eglInitialize(display, new int[2]);

      // Request an OpenGL ES 2 capable config.
      int[] configAttrs = {
          EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
          EGL10.EGL_NONE
      };
      EGLConfig[] configs = new EGLConfig[1];
      int[] numConfigs = new int[1];
      // The call asks for at most one match, and numConfigs reports how many were found, so zero
      // means no ES2 config is available.
      egl.eglChooseConfig(display, configAttrs, configs, 1, numConfigs);
      if (numConfigs[0] == 0) {
        throw new IllegalStateException("No valid EGL config found");
      }

      int[] ctxAttrs = {
          EGL_CONTEXT_CLIENT_VERSION, 2,
          EGL10.EGL_NONE
      };
      // Client version 2 in the attribute list makes this an ES 2 context, matching the chosen
      // config.
      context = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT, ctxAttrs);
      if (context == EGL10.EGL_NO_CONTEXT) {
        throw new IllegalStateException("Failed to create EGL context");
      }

      int[] surfaceAttrs = {
          EGL10.EGL_WIDTH, 1,
          EGL10.EGL_HEIGHT, 1,
          EGL10.EGL_NONE
      };
      // A 1x1 pbuffer gives the context a surface to be made current on without any window.
      surface = egl.eglCreatePbufferSurface(display, configs[0], surfaceAttrs);
      if (surface == EGL10.EGL_NO_SURFACE) {
        throw new IllegalStateException("Failed to create EGL surface");
      }

      if (!egl.eglMakeCurrent(display, surface, surface, context)) {
        throw new IllegalStateException("Failed to make EGL context current");
      }

      String renderer = GLES20.glGetString(GLES20.GL_RENDERER);
      promise.resolve(renderer);
    } catch (Exception exception) {
      promise.reject("GPU_ERROR", "Failed to determine GPU renderer", exception);
    } finally {
      // Cleanup runs only when a display was obtained. It unbinds the context, then destroys the
      // surface and context, then terminates the display. Errors are swallowed so none escapes
      // after the promise is settled.
      if (display != null) {
        try {
          egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
          if (surface != null) {
            egl.eglDestroySurface(display, surface);
          }
          if (context != null) {
            egl.eglDestroyContext(display, context);
          }
          egl.eglTerminate(display);
        } catch (Exception ignored) {
        }
      }
    }
  }
}
