/*
 * Creates Android typefaces on demand and keeps them in a static map keyed by font family and
 * weight, so repeated calls with the same pair return the same Typeface instance; entries are
 * never removed.
 */
package org.alrivio.rn.slotnumber;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * This cache is needed, because Typeface instance should be reused
 * for same combination of font family && font weight
 */
public final class TypefaceResolver {
  private static Map<CacheKey, Typeface> cache = new HashMap<>();
  public static Typeface getTypeface(String fontFamily, int fontWeight) {
    TypefaceResolver.CacheKey key = new CacheKey(fontFamily, fontWeight);
    if (!cache.containsKey(key)) {
      Typeface font = null;
      // With no family, the weight goes to Typeface.create on the default family; with a family,
      // NORMAL is used, so "Roboto Mono" at 400 and at 700 make two entries built by the same
      // call.
      if (fontFamily == null) {
        font = Typeface.create(null, fontWeight, false);
      } else {
        font = Typeface.create(fontFamily, Typeface.NORMAL);
      }
      cache.put(key, font);
    }
    return cache.get(key);
  }

  private static final class CacheKey {
    final String fontFamily;
    final int fontWeight;

    CacheKey(String fontFamily, int fontWeight) {
      this.fontFamily = fontFamily;
      this.fontWeight = fontWeight;
    }
    /**
     * Objects.equals and Objects.hash both accept a null family, so every call with no family and
     * weight 400 maps to one entry.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof CacheKey)) return false;
      CacheKey key = (CacheKey) o;
      return Objects.equals(fontFamily, key.fontFamily) &&
        fontWeight == key.fontWeight;
    }
    @Override
    public int hashCode() {
      return Objects.hash(fontFamily, fontWeight);
    }
  }
}
