// Stand-in for React Native's native libraries (libreactnativejni, libyoga, ...), which cannot
// load on the JVM: a Robolectric shadow of SoLoader that loads nothing and reports success.
package alrivio.exodus.stubs;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SoLoader.class)
public class ShadowSoLoader {
  @Implementation
  protected static boolean loadLibrary(String shortName) {
    return true;
  }
}
