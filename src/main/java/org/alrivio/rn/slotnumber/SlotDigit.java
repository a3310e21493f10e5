/*
 * Holds the state of one animated character cell that shows a row of the pre-rendered digit strip.
 * configure records font, colours, target character and scroll direction, then sets
 * fromDigitPosition and toDigitPosition as pixel offsets into the strip. driveAnimation(progress)
 * eases currentDigitPosition and currentColor between those ends, and drawDigit draws the strip
 * shifted up by currentDigitPosition, clipped and tinted with currentColor. configure must run
 * before drawDigit, because the strip bitmap, metrics and typeface are loaded there. Digits 0 to 9
 * move around a ten-row loop, while a separator is placed on its row without scrolling.
 */
package org.alrivio.rn.slotnumber;

import android.animation.ArgbEvaluator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;

import androidx.annotation.Nullable;

import org.alrivio.rn.slotnumber.DigitSetSizeResolver.DigitSetSize;

import java.util.Objects;

public class SlotDigit {

    /**
     * -1 means no character has been set yet; getDigitChar(-1) returns NULL_DIGIT, so the first
     * configure always counts as a change.
     */
    private int currentDigitIndex = -1;

    private String fontFamily = null;
    private int fontWeight = 400;
    private float fontSize = 20;

    /**
     * Animatable property
     */
    public int currentColor = Color.WHITE;

    private int fromColor = Color.WHITE;
    private int toColor = Color.WHITE;
    /**
     * The start colour last asked for; fromColor moves on to the colour shown.
     */
    private int requestedFromColor = Color.WHITE;

    public SlotDigit(float displayDensity) {
        this.displayDensity = displayDensity;
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.tintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.argbEval = new ArgbEvaluator();
    }

    /**
     * Updates typography style of the digit
     */
    public void configureFont(String fontFamily, int fontWeight, float fontSize) {
        // Passing requestedFromColor and toColor with false leaves the colour state untouched, so
        // a font change does not restart a running colour transition.
        configure(fontFamily, fontWeight, fontSize, scrollDirection, DigitSetCharacterResolver.getDigitChar(currentDigitIndex), requestedFromColor, toColor, false);
    }

    /**
     * Updates color of the digit
     */
    public void configureColor(int fromColor, int toColor) {
        // Passing true resets the colour transition even when both colours equal the current ones.
        configure(fontFamily, fontWeight, fontSize, scrollDirection, DigitSetCharacterResolver.getDigitChar(currentDigitIndex), fromColor, toColor, true);
    }

    /**
     * Updates digit value and typography style in atomic transition.
     * Typography style properties are updated only if they differ from the current ones.
     * <p>
     * If value is numeric digit from DigitSetCharacterResolver.NUMERIC_DIGIT_START to DigitSetCharacterResolver.NUMERIC_DIGIT_END,
     * the rendering transition will be done through scrolling the strip with polynomial easing.
     * Otherwise it will be stepped transition between old value and new value.
     */
    public void configure(@Nullable String fontFamily, int fontWeight, float fontSize, int scrollDirection, char digitCharacter, int fromColor, int toColor, boolean digitColorUpdateRequired) {
        // When the colours are reset, the shown colour jumps to the new start colour and
        // driveAnimation then fades it toward toColor.
        if (digitColorUpdateRequired || this.requestedFromColor != fromColor || this.toColor != toColor) {
            this.requestedFromColor = fromColor;
            this.fromColor = fromColor;
            this.toColor = toColor;
            currentColor = fromColor;
        }

        // The null typeface check makes the first call count as a font update, which loads the
        // typeface and, further down, the strip bitmap.
        boolean wasFontUpdated = !(Objects.equals(fontFamily, this.fontFamily) && fontWeight == this.fontWeight && fontSize == this.fontSize && this.typeface != null);
        if (wasFontUpdated) {
            this.fontFamily = fontFamily;
            this.fontWeight = fontWeight;
            this.fontSize = fontSize;
            this.typeface = TypefaceResolver.getTypeface(fontFamily, fontWeight);
        }

        // The animation is re-targeted whenever the character, the font or the direction changes.
        if (DigitSetCharacterResolver.getDigitChar(currentDigitIndex) != digitCharacter || wasFontUpdated || this.scrollDirection != scrollDirection) {
            this.scrollDirection = scrollDirection;
            int newDigitIndex = DigitSetCharacterResolver.getDigitIndex(digitCharacter);
            boolean isNumeric = DigitSetCharacterResolver.isNumericDigitIndex(newDigitIndex);
            boolean wasCurrentNumeric = DigitSetCharacterResolver.isNumericDigitIndex(currentDigitIndex);
            currentDigitIndex = newDigitIndex;
            digitSetSize = DigitSetSizeResolver.getDigitSetSize(this.fontFamily, this.fontWeight, this.fontSize, displayDensity);
            // The target row's offset; for index 7 with a 24 px row this is 168.
            float newDigitPosition = currentDigitIndex * digitSetSize.digitHeight;
            toDigitPosition = newDigitPosition;
            if (isNumeric) {
                // Only the ten digit rows form the loop, so with 24 px rows the loop is 240 px and
                // the separator rows are left out.
                int stripHeight = digitSetSize.digitHeight * 10;

                /**
                 * Animation only numeric digits, which are 10
                 */
                if (wasCurrentNumeric) {
                    // The animation starts from the row currently shown, wrapped into [0,
                    // stripHeight), so an interrupted scroll continues from where it visibly is.
                    fromDigitPosition = circularPosition(currentDigitPosition, stripHeight);
                } else {
                    // Coming from a separator or no character, the scroll starts at the '0' row.
                    fromDigitPosition = 0;
                    currentDigitPosition = 0;
                }

                /**
                 * Handling carry-overflow cases
                 */
                if (this.scrollDirection > 0 && fromDigitPosition > toDigitPosition) {
                    // Forward wrap: from '9' (216) to '1' (24) with a positive direction, the
                    // target becomes 264, so the strip passes 240 (drawn as '0') and stops at 264
                    // (drawn as '1').
                    toDigitPosition = toDigitPosition + stripHeight;
                } else if (this.scrollDirection < 0 && fromDigitPosition < toDigitPosition) {
                    // Backward wrap: from '1' (24) to '9' (216) with a negative direction, the
                    // target becomes -24, which circularPosition draws as 216.
                    toDigitPosition = toDigitPosition - stripHeight;
                }
            } else {
                // Separators get from, current and target all on the same row, so driveAnimation
                // leaves them still.
                fromDigitPosition = newDigitPosition;
                currentDigitPosition = newDigitPosition;
            }
        } else if (!DigitSetCharacterResolver.isNumericDigitIndex(currentDigitIndex)) {
            fromDigitPosition = toDigitPosition;
        } else {
            // Nothing changed for a digit, so the new start is the shown position and the target
            // stays the same.
            fromDigitPosition = currentDigitPosition;
        }

        /**
         * Update bitmap strip if it is needed
         */
        if (wasFontUpdated == true || digitStripBitmap == null) {
            // The strip is fetched only on a font change or on the first call, since its layout
            // depends only on the font.
            digitStripBitmap = DigitSetBitmapResolver.getDigitSetBitmap(this.fontFamily, this.fontWeight, this.fontSize, displayDensity);
        }

        // The next colour transition starts from the colour on screen. After a reset this is the
        // new start colour; otherwise it is the last value driveAnimation produced.
        this.fromColor = currentColor;
    }

    public void driveAnimation(float progress) {
        // Cubic ease-out for position: progress 0.5 gives 0.875, so the scroll covers most of its
        // distance early.
        float easedProgress = (1 - (1 - progress) * (1 - progress) * (1 - progress));
        currentDigitPosition = fromDigitPosition + easedProgress * (toDigitPosition - fromDigitPosition);

        // Cubic ease-in for colour: progress 0.5 gives 0.125, so the colour changes mostly near
        // the end.
        easedProgress = progress * progress * progress;
        int evaluatedColor = (int) argbEval.evaluate(easedProgress, fromColor, toColor);
        if (evaluatedColor != currentColor) {
            currentColor = evaluatedColor;
        }
    }

    /**
     * Returns the width of the current character's row, or 0 before configure or for a character
     * outside the set.
     */
    public int getConfiguredDigitWidth() {
        if (digitSetSize != null && DigitSetCharacterResolver.isValidDigitIndex(currentDigitIndex)) {
            return digitSetSize.digitWidthSet[currentDigitIndex];
        }
        return 0;
    }

    public int getConfiguredDigitHeight() {
        if (digitSetSize != null && DigitSetCharacterResolver.isValidDigitIndex(currentDigitIndex)) {
            return digitSetSize.digitHeight;
        }
        return 0;
    }

    protected void drawDigit(Canvas canvas) {
        renderBitmapCurrentDigit(canvas);
    }

    /**
     * Renders digit with clipping and tinting
     */
    private void renderBitmapCurrentDigit(Canvas canvas) {
        // SRC_IN keeps the alpha of the white glyphs and replaces their colour with currentColor.
        tintPaint.setColorFilter(new PorterDuffColorFilter(currentColor, PorterDuff.Mode.SRC_IN));

        if (DigitSetCharacterResolver.isNumericDigitIndex(currentDigitIndex)) {
            int stripHeight = digitSetSize.digitHeight * 10;
            // Wraps the offset into one loop, so -24 becomes 216 and 264 becomes 24 when the loop
            // is 240.
            final float normalizedScroll = circularPosition(currentDigitPosition, stripHeight);

            /**
             * First strip cut
             */
            canvas.save();
            canvas.translate(0, -normalizedScroll);
            // The clip keeps the ten digit rows and the current digit's width, so the separator
            // rows below never show.
            canvas.clipRect(0, 0, getConfiguredDigitWidth(), stripHeight);
            canvas.drawBitmap(digitStripBitmap, 0, 0, tintPaint);
            canvas.restore();

            /**
             * Wrapped around second strip cut if it is needed
             */
            if (normalizedScroll >= stripHeight - digitSetSize.digitHeight) {
                canvas.save();
                // Near the bottom of the loop a second copy is drawn one loop lower, so the '0'
                // row appears under '9'. At offset 228 with 24 px rows, the second copy starts at
                // y = 12.
                canvas.translate(0, -normalizedScroll + stripHeight);
                // Only the second copy's first row, '0', is kept.
                canvas.clipRect(0, 0, getConfiguredDigitWidth(), digitSetSize.digitHeight);
                canvas.drawBitmap(digitStripBitmap, 0, 0, tintPaint);
                canvas.restore();
            }
        } else {
            // A separator is shown by shifting the strip so its row sits at the top, with no wrap
            // and no clip.
            canvas.translate(0, -currentDigitPosition);
            canvas.drawBitmap(digitStripBitmap, 0, 0, tintPaint);
        }
    }

    /**
     * Renders digit as text
     */
    @SuppressWarnings("unused")
    private void renderTextCurrentDigit(Canvas canvas) {
        final boolean doRenderMirror = currentDigitPosition != toDigitPosition;
        final int centerDigitIndex = (int) (currentDigitPosition / digitSetSize.digitHeight);
        final int mirrorDigitIndex = doRenderMirror ? centerDigitIndex + 1 : -1;

        float digitBaseY = -digitSetSize.fontMetrics.ascent;
        float trailingDigitAdjust = (currentDigitPosition % digitSetSize.digitHeight) * -1;

        textPaint.setTextSize(fontSize * displayDensity);
        textPaint.setTypeface(this.typeface);
        textPaint.setColor(currentColor);
        if (DigitSetCharacterResolver.isValidDigitIndex(centerDigitIndex)) {
            canvas.drawText(DigitSetCharacterResolver.DIGIT_SET, centerDigitIndex, centerDigitIndex + 1, 0, digitBaseY + trailingDigitAdjust, textPaint);
        }
        if (DigitSetCharacterResolver.isValidDigitIndex(mirrorDigitIndex) && doRenderMirror) {
            canvas.drawText(DigitSetCharacterResolver.DIGIT_SET, mirrorDigitIndex, mirrorDigitIndex + 1, 0, digitBaseY + trailingDigitAdjust + digitSetSize.digitHeight, textPaint);
        }
    }

    /**
     * Normalized value confinement of value into range, wrapping around edges
     *
     * @param current  value to be normalized
     * @param maxValue value that is overflow boundary
     * @return returns normalized value
     */
    private float circularPosition(float current, float maxValue) {
        // Java's % keeps the sign of the dividend, so adding maxValue and taking % again maps any
        // value into [0, maxValue); -24 % 240 is -24, plus 240 gives 216.
        return (current % maxValue + maxValue) % maxValue;
    }

    /**
     * Null until configure runs, which is why the size getters check for null.
     */
    public DigitSetSize digitSetSize;

    private Paint textPaint;

    private Bitmap digitStripBitmap;

    private Paint tintPaint;

    private Typeface typeface;

    /**
     * Pixel offset of the strip's top edge. It can leave [0, stripHeight) during a wrapped scroll,
     * and drawing wraps it back.
     */
    private float currentDigitPosition = 0;

    /**
     * Only the sign is read: positive forces upward wraps, negative forces downward wraps, and
     * zero interpolates directly.
     */
    private int scrollDirection = 0;

    private float fromDigitPosition = 0;

    private float toDigitPosition = 0;

    /**
     * Pixels per dp; multiplied by fontSize for every metrics and strip lookup.
     */
    private float displayDensity;

    private ArgbEvaluator argbEval;

}
