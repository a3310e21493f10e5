/*
 * Renders and caches a tall bitmap strip that holds every character of
 * DigitSetCharacterResolver.DIGIT_SET, one per row, top to bottom. getDigitSetBitmap first checks
 * a process-wide LruCache keyed by font family, weight and size. On a miss it takes the typeface
 * from TypefaceResolver and the row height and strip size from DigitSetSizeResolver, draws each
 * character, stores the strip and returns it. Rows must sit exactly i times digitHeight apart,
 * because SlotDigit scrolls and clips the strip using those same metrics.
 */
package org.alrivio.rn.slotnumber;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.LruCache;

import androidx.annotation.Nullable;

import java.util.Objects;

public final class DigitSetBitmapResolver {

    private static final int MAX_CACHE_SIZE_KB = 4096;
    /**
     * The LruCache limit is counted in kilobytes through sizeOf, so up to 4096 KB of strips stay
     * cached before the least recently used ones are evicted.
     */
    private static final LruCache<CacheKey, Bitmap> cache = new LruCache<CacheKey, Bitmap>(MAX_CACHE_SIZE_KB) {
        @Override
        protected int sizeOf(CacheKey key, Bitmap value) {
            // Integer division rounds down, so a 40 by 288 ARGB_8888 strip (46080 bytes) counts as
            // 45 KB.
            return value.getByteCount() / 1024;
        }
    };

    public static Bitmap getDigitSetBitmap(@Nullable String fontFamily, int fontWeight, float fontSize, float displayDensity) {
        CacheKey key = new CacheKey(fontFamily, fontWeight, fontSize);

        Bitmap cachedBitmap = cache.get(key);
        if (cachedBitmap != null) {
            return cachedBitmap;
        }

        Typeface typeface = TypefaceResolver.getTypeface(fontFamily, fontWeight);
        DigitSetSizeResolver.DigitSetSize digitSetSize = DigitSetSizeResolver.getDigitSetSize(fontFamily, fontWeight, fontSize, displayDensity);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Glyphs are drawn white so that SlotDigit's SRC_IN colour filter can recolour them to any
        // tint.
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(fontSize * displayDensity);
        textPaint.setTypeface(typeface);
        Bitmap strip = Bitmap.createBitmap(digitSetSize.boundingBox.getWidth(), digitSetSize.boundingBox.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(strip);

        // Ascent is negative, so -ascent puts the first baseline low enough that the top of row
        // 0's glyph starts at y = 0.
        float digitBaseY = -digitSetSize.fontMetrics.ascent;
        for (int i = 0; i < DigitSetCharacterResolver.DIGIT_SET.length(); i++) {
            canvas.drawText(DigitSetCharacterResolver.DIGIT_SET, i, i + 1, 0, digitBaseY + i * digitSetSize.digitHeight, textPaint);
        }

        cache.put(key, strip);
        return strip;
    }

    /**
     * The key compares fontSize with ==, so a size must match exactly to reuse a strip; 20f and
     * 20.0001f get separate entries.
     */
    private static final class CacheKey {
        @Nullable
        final String fontFamily;
        final int fontWeight;
        final float fontSize;

        CacheKey(@Nullable String fontFamily, int fontWeight, float fontSize) {
            this.fontFamily = fontFamily;
            this.fontWeight = fontWeight;
            this.fontSize = fontSize;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof CacheKey)) return false;
            CacheKey that = (CacheKey) o;
            return Objects.equals(fontFamily, that.fontFamily)
                    && fontWeight == that.fontWeight
                    && fontSize == that.fontSize;
        }

        @Override
        public int hashCode() {
            return Objects.hash(fontFamily, fontWeight, fontSize);
        }
    }
}
