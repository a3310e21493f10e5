// Part of the stand-in GPU: takes the place of the framework's GLImpl, whose class initializer
// binds the native GL driver, so that EGL10's EGL_NO_CONTEXT can be made on the JVM. It makes no
// GL calls.
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

public class GLImpl implements GL {
}
