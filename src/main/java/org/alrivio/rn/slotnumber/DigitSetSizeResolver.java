/*
 * Measures the strip alphabet for one font and caches the result in a static HashMap keyed by
 * family, weight and size. On a miss it builds a Paint at fontSize times displayDensity pixels and
 * derives one row height from the font's ascent and descent. It rounds each character's advance
 * width up to whole pixels and records the widest character and the summed row heights as the
 * strip's bounding box. DigitSetBitmapResolver sizes its bitmap from these numbers, while
 * SlotDigit and both measurers read the per-character widths and the row height.
 */
package org.alrivio.rn.slotnumber;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Size;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class DigitSetSizeResolver {

    private static Map<CacheKey, DigitSetSize> cache = new HashMap<>();

    public static final class DigitSetSize {
        /**
         * Indexed the same way as DIGIT_SET, so slot 10 is the width of '.' and slot 11 is the
         * width of ','.
         */
        public final int[] digitWidthSet;
        public final int digitHeight;
        public final Size boundingBox;
        public final Paint.FontMetrics fontMetrics;

        DigitSetSize(int[] digitWidthSet, int digitHeight, Size boundingBox, Paint.FontMetrics fontMetrics) {
            this.digitWidthSet = digitWidthSet;
            this.digitHeight = digitHeight;
            this.boundingBox = boundingBox;
            this.fontMetrics = fontMetrics;
        }
    }

    public static DigitSetSize getDigitSetSize(@Nullable String fontFamily, int fontWeight, float fontSize, float displayDensity) {
        CacheKey key = new CacheKey(fontFamily, fontWeight, fontSize);
        if (cache.containsKey(key) == false) {
            Typeface typeface = TypefaceResolver.getTypeface(fontFamily, fontWeight);
            int[] digitWidthSet = new int[DigitSetCharacterResolver.DIGIT_SET.length()];
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(fontSize * displayDensity);
            textPaint.setTypeface(typeface);
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // The row height covers ascent to descent, rounded up; an ascent of -18.6 and a
            // descent of 4.9 give ceil(23.5) = 24.
            int digitHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
            int maxWidth = 0;
            int totalHeight = 0;

            for (int i = 0; i < DigitSetCharacterResolver.DIGIT_SET.length(); i++) {
                // Each width is rounded up separately, so summing widths for a whole number can
                // come out a few pixels larger than measuring the string at once.
                int width = (int) Math.ceil(textPaint.measureText(DigitSetCharacterResolver.DIGIT_SET, i, i + 1));
                digitWidthSet[i] = width;
                maxWidth = Math.max(maxWidth, width);
                // One row per character, so with 12 characters and a 24 px row the strip is 288 px
                // tall.
                totalHeight += digitHeight;
            }

            DigitSetSize digitSetSize = new DigitSetSize(digitWidthSet, digitHeight, new Size(maxWidth, totalHeight), fontMetrics);
            cache.put(key, digitSetSize);
        }

        // Every caller with the same key receives the same DigitSetSize object and the same
        // digitWidthSet array.
        return cache.get(key);
    }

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
