// Stand-in for the device's GPU driver (GLES20 calls into libGLESv2): a Robolectric shadow whose
// glGetString(GL_RENDERER) names the stand-in GPU (javax.microedition.khronos.egl.EGLContext in
// stubs/) while one of its contexts is current.
package alrivio.exodus.stubs;

import android.opengl.GLES20;

import javax.microedition.khronos.egl.EGLContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLES20.class)
public class ShadowGLES20 {
  @Implementation
  protected static String glGetString(int name) {
    // Any name but GL_RENDERER gives null here, whereas a real driver also answers GL_VENDOR,
    // GL_VERSION and GL_EXTENSIONS.
    return name == GLES20.GL_RENDERER && EGLContext.current != null ? EGLContext.RENDERER : null;
  }
}
