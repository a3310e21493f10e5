// Stand-in for libyoga, the native layout engine, which cannot load on the JVM: a Robolectric
// shadow of YogaNative whose allocators hand out non-zero handles (0 makes Yoga throw "Failed to
// allocate native memory"). Yoga's other native calls do nothing under Robolectric.
package alrivio.exodus.stubs;

import com.facebook.yoga.YogaNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(YogaNative.class)
public class ShadowYogaNative {
  /**
   * Every config and node gets this same handle, whereas libyoga allocates a separate one for
   * each.
   */
  private static final long HANDLE = 1;

  @Implementation
  protected static long jni_YGConfigNewJNI() {
    return HANDLE;
  }

  @Implementation
  protected static long jni_YGNodeNewJNI() {
    return HANDLE;
  }

  @Implementation
  protected static long jni_YGNodeNewWithConfigJNI(long configPointer) {
    return HANDLE;
  }
}
