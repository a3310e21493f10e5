/*
 * Computes the size a number string will occupy, using the same per-character metrics that the
 * drawn digits use. measureNumber reads the system display density and measures in pixels through
 * measureNumberPx, then divides width and height by the density to return dp. The width is the sum
 * of the widths of characters found in the strip alphabet, and the height is one row.
 */
package org.alrivio.rn.slotnumber;

import android.content.res.Resources;

import androidx.annotation.Nullable;

import org.alrivio.rn.slotnumber.DigitSetSizeResolver.DigitSetSize;

public class SlotNumberMeasurer {

    private static volatile float displayDensity = 0;

    private static float getDensity() {
        // Zero means not yet read; volatile lets other threads see the value once it is stored.
        if (displayDensity <= 0) {
            displayDensity = Resources.getSystem().getDisplayMetrics().density;
        }
        return displayDensity;
    }

    public static float[] measureNumber(String content, float fontSize, String fontFamily, int fontWeightInt) {
        float density = getDensity();
        int[] sizePx = measureNumberPx(content, fontSize, fontFamily, fontWeightInt, density);
        // Converts back to dp; a width of 96 px at density 2.0 gives 48.
        return new float[] { sizePx[0] / density, sizePx[1] / density };
    }

    public static int[] measureNumberPx(String content, float fontSize, @Nullable String fontFamily, int fontWeightInt, float density) {
        if (content == null) {
            content = "";
        }
        String normalized = Utils.removeLeadingSign(content);
        // An empty string after removeLeadingSign gives 0 by 0 without loading any font metrics.
        if (normalized.isEmpty()) {
            return new int[]{0, 0};
        }

        DigitSetSize digitSetSize = DigitSetSizeResolver.getDigitSetSize(fontFamily, fontWeightInt, fontSize, density);

        int width = 0;
        for (int i = 0; i < normalized.length(); i++) {
            int digitIndex = DigitSetCharacterResolver.getDigitIndex(normalized.charAt(i));
            // Characters outside the strip alphabet add no width.
            if (digitIndex != -1) {
                width += digitSetSize.digitWidthSet[digitIndex];
            }
        }

        return new int[]{width, digitSetSize.digitHeight};
    }
}
