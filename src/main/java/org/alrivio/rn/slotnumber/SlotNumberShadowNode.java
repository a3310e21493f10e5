/*
 * Gives Yoga layout the size of a slot-number view by registering itself as its own measure
 * function. Each ReactProp setter stores a value and calls dirty() so that Yoga measures again.
 * measure takes the density from the themed context, passes the number through
 * Utils.removeLeadingSign, and returns in pixels the summed widths of known characters and one row
 * height. Width and height come from DigitSetSizeResolver, the same source SlotDigit draws from.
 */
package org.alrivio.rn.slotnumber;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.yoga.YogaMeasureFunction;
import com.facebook.yoga.YogaMeasureMode;
import com.facebook.yoga.YogaMeasureOutput;
import com.facebook.yoga.YogaNode;

import org.alrivio.rn.slotnumber.DigitSetSizeResolver.DigitSetSize;

public class SlotNumberShadowNode extends LayoutShadowNode implements YogaMeasureFunction {

    private String mNumber = "";
    private float mFontSize = 20;
    private String mFontFamily = null;
    private int mFontWeight = 400;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SlotNumberShadowNode() {
        super();
        // Without this registration Yoga would not call measure for this node.
        setMeasureFunction(this);
    }

    @ReactProp(name = "number")
    public void setNumber(String number) {
        // Null becomes an empty string, which measures as 0 by 0.
        mNumber = number == null ? "" : number;
        dirty();
    }

    @ReactProp(name = "fontSize")
    public void setFontSize(float fontSize) {
        // A zero or negative size falls back to 20, the field's default.
        mFontSize = fontSize > 0 ? fontSize : 20;
        dirty();
    }

    @ReactProp(name = "fontFamily")
    public void setFontFamily(String fontFamily) {
        mFontFamily = fontFamily;
        dirty();
    }

    @ReactProp(name = "fontWeight")
    public void setFontWeight(int fontWeight) {
        mFontWeight = fontWeight;
        dirty();
    }

    @Override
    public long measure(
            YogaNode node,
            float width,
            YogaMeasureMode widthMode,
            float height,
            YogaMeasureMode heightMode) {

        ReactContext ctx = getThemedContext();
        // Density comes from the context's resources rather than the system resources that
        // SlotNumberMeasurer reads.
        float density = ctx.getResources().getDisplayMetrics().density;

        Typeface typeface = TypefaceResolver.getTypeface(mFontFamily, mFontWeight);
        mPaint.setTypeface(typeface);
        mPaint.setTextSize(mFontSize * density);

        String str = Utils.removeLeadingSign(mNumber);

        int totalWidth = 0;
        int totalHeight = 0;

        if (!TextUtils.isEmpty(str)) {
            final DigitSetSize digitSetSize = DigitSetSizeResolver.getDigitSetSize(mFontFamily, mFontWeight, mFontSize, density);
            for (int i = 0; i < str.length(); i++) {
                int digitIndex = DigitSetCharacterResolver.getDigitIndex(str.charAt(i));
                if (digitIndex != -1) {
                    totalWidth += digitSetSize.digitWidthSet[digitIndex];
                }
            }
            // Math.max clamps the row height so it never goes below zero.
            totalHeight = Math.max(0, digitSetSize.digitHeight);
        }

        // Packs the pixel sizes into Yoga's long; the width and height constraints and their modes
        // are not consulted.
        return YogaMeasureOutput.make(totalWidth, totalHeight);
    }
}
