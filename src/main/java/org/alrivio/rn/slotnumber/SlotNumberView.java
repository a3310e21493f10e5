package org.alrivio.rn.slotnumber;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Size;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Android SlotNumberView is a view consisting of digit slots
 * displaying currentNumber
 * which can animate to number proposedNumber when #setNumber(proposedNumber) is called.
 * Its measured height depends on the selected font size.
 */
public class SlotNumberView extends LinearLayout {
  private float fontSize = 20f;
  private String fontFamily = null;
  private int fontWeight = 400;
  private String textAlign = "";
  private boolean fillsRow = true;
  private boolean skipAnimation = false;
  private String currentNumber = "";
  private String proposedNumber = "";
  private List<SlotDigit> slotDigits = new ArrayList<>();
  private int defaultColor = Color.WHITE;
  private int increaseColor = Color.WHITE;
  private int decreaseColor = Color.WHITE;
  private Paint digitMaskPaint;

  /**
   * Dirty flags record what changed since the last update(), and update() clears each one it
   * consumes. Setters called before attach only set flags, and onAttachedToWindow applies them all
   * in one pass.
   */
  private boolean numberDirty = false;
  private boolean fontFamilyDirty = false;
  private boolean fontWeightDirty = false;
  private boolean fontSizeDirty = false;
  private boolean fillsRowDirty = false;
  private boolean defaultColorDirty = false;
  private boolean updateScheduled = false;
  private boolean isAttachedToWindow = false;
  /**
   * Forces font and colour setup on the first update() and makes the first animator start at 1, so
   * the initial number appears without rolling.
   */
  private boolean isInitialUpdate = true;

  private ValueAnimator animator = null;
  private int animationDuration = 600;

  private @Nullable Size size = null;

  public SlotNumberView(Context context) {
    this(context, null);
  }

  public SlotNumberView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(HORIZONTAL);
    // textAlign starts as "", which never equals "left", so this always reaches setGravity(LEFT |
    // TOP).
    setTextAlign(TextAlign.LEFT);
    // A LinearLayout skips onDraw by default. Without this call, the digits would never be
    // painted.
    setWillNotDraw(false);
  }

  /**
   * Measures the size of the SlotNumberView based on the current state and constraints.
   * This method is called by the Android framework to determine how much space the view needs.
   *
   * <p>For each dimension, an exact size from the parent is used as is.
   * Otherwise the measured text size is used, limited by the available size in AT_MOST mode.</p>
   *
   * @param widthMeasureSpec  horizontal space requirements as imposed by the parent
   * @param heightMeasureSpec vertical space requirements as imposed by the parent
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);

    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

    // Determine the number to measure based on the current state
    String numberToMeasure = currentNumber.isEmpty() ? proposedNumber : currentNumber;

    // Before the first update() runs, currentNumber is still empty, so the pending proposedNumber
    // decides the size. After that, proposedNumber is cleared and currentNumber is used.
    float density = getResources().getDisplayMetrics().density;
    // The result is read as width at index 0 and height at index 1.
    int[] measureNumberSize = SlotNumberMeasurer.measureNumberPx(numberToMeasure, fontSize, fontFamily, fontWeight, density);
    int measuredTextWidth = measureNumberSize[0];
    int measuredTextHeight = measureNumberSize[1];

    if (widthMode == MeasureSpec.EXACTLY) {
      // If the width is exactly defined by the parent, use the provided width.
    } else if (widthMode == MeasureSpec.AT_MOST) {
      // If the width is at most the available size, limit the measured text width to it.
      widthSize = Math.min(measuredTextWidth, widthSize);
    } else /* MeasureSpec.UNSPECIFIED */ {
      // If the width is unspecified, use the measured text width.
      widthSize = measuredTextWidth;
    }

    if (heightMode == MeasureSpec.EXACTLY) {
      // If the height is exactly defined by the parent, use the provided height.
    } else if (heightMode == MeasureSpec.AT_MOST) {
      // If the height is at most the available size, use the measured text height.
      heightSize = Math.min(measuredTextHeight, heightSize);
    } else /* MeasureSpec.UNSPECIFIED */ {
      // If the height is unspecified, use the measured text height.
      heightSize = measuredTextHeight;
    }

    // Set the measured dimensions of the view.
    setMeasuredDimension(widthSize, heightSize);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // The mask gradient is sized to the view height, so only a height change needs a new shader.
    if (oldh != h) {
      digitMaskPaint = null;
    }
    invalidate();
  }

  @Override
  protected void onDraw(@NonNull Canvas canvas) {
    super.onDraw(canvas);

    if (digitMaskPaint == null) {
      // Alpha fades in over the top 10% and out over the bottom 20%. For a 100px view it is
      // transparent at 0px, opaque from 10px to 80px, and transparent again at 100px.
      Shader verticalGradient = new LinearGradient(0, 0, 0, getHeight(), new int[]{0, Color.WHITE, Color.WHITE, 0}, new float[]{0, 0.1f, 0.8f, 1}, Shader.TileMode.CLAMP);

      digitMaskPaint = new Paint();
      digitMaskPaint.setShader(verticalGradient);
      // DST_IN keeps the already drawn digits, scaled by the mask alpha. Paint.setBlendMode needs
      // API 29.
      digitMaskPaint.setBlendMode(BlendMode.DST_IN);
    }

    int layerId = -1;
    boolean animationActive = isAnimationActive();
    // The offscreen layer exists only while animating, so the mask fades the digit pixels and not
    // whatever lies behind the view. At rest, digits draw unfaded.
    if (animationActive) {
      layerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
    }

    canvas.save();
    canvas.clipRect(0, 0, getWidth(), getHeight());

    int translate = 0;
    for (int i = 0; i < slotDigits.size(); i++) {
      SlotDigit slotDigit = slotDigits.get(i);
      int slotDigitWidth = slotDigit.getConfiguredDigitWidth();
      int slotDigitHeight = slotDigit.getConfiguredDigitHeight();
      canvas.save();
      canvas.translate(translate, 0);
      // Clipping to each slot keeps a rolling glyph from spilling into its neighbours.
      canvas.clipRect(0, 0, slotDigitWidth, slotDigitHeight);
      slotDigit.drawDigit(canvas);
      canvas.restore();
      translate += slotDigitWidth;
    }

    if (animationActive) {
      canvas.drawRect(0, 0, getWidth(), getHeight(), digitMaskPaint);
      // Restoring to the layer also pops the clip save made after it.
      canvas.restoreToCount(layerId);
    } else {
      canvas.restore();
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    isAttachedToWindow = true;
    update();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    isAttachedToWindow = false;
  }

  /**
   * Runs update() synchronously. While detached, only the dirty flags are kept.
   */
  private void scheduleUpdate() {
    if (updateScheduled) {
      return;
    }
    if (!isAttachedToWindow) {
      return;
    }
    updateScheduled = true;
    update();
  }

  private void update() {
    updateScheduled = false;

    Context context = getContext();

    boolean numberUpdated = numberDirty;
    boolean defaultColorUpdated = defaultColorDirty || isInitialUpdate;
    boolean fontUpdated = fontFamilyDirty || fontWeightDirty || fontSizeDirty || isInitialUpdate;
    boolean invalidationNeeded = defaultColorUpdated || numberUpdated || fontUpdated;
    // skipAnimation alone is enough here, so turning it on snaps the slots to their final state
    // without a number change.
    boolean digitAnimationNeeded = numberUpdated || fontUpdated || skipAnimation;
    boolean fillsRowUpdated = fillsRowDirty;

    // Existing slots are refitted here. Slots created below get the font through configure().
    if (fontUpdated) {
      for (int i = 0; i < slotDigits.size(); i++) {
        SlotDigit slotDigit = slotDigits.get(i);
        slotDigit.configureFont(fontFamily, fontWeight, fontSize);
      }
      fontFamilyDirty = false;
      fontSizeDirty = false;
      fontWeightDirty = false;
    }

    if (defaultColorUpdated) {
      for (int i = 0; i < slotDigits.size(); i++) {
        SlotDigit slotDigit = slotDigits.get(i);
        slotDigit.configureColor(defaultColor, defaultColor);
      }
      defaultColorDirty = false;
    }

    if (numberUpdated) {
      String proposedNumberWithoutSign = Utils.removeLeadingSign(proposedNumber);
      boolean isNegative = isNegative(proposedNumber);
      boolean wasNegative = isNegative(currentNumber);

      ColorChangePlan colorChangePlan;
      // A sign flip rolls every slot, starting at index 0.
      if (isNegative && !wasNegative) {
        // any positive number changed to negative number uses the decrease direction
        colorChangePlan = new ColorChangePlan(0, -1);
      } else if (!isNegative && wasNegative) {
        // any negative number changed to positive number uses the increase direction
        colorChangePlan = new ColorChangePlan(0, 1);
      } else {
        String currentNumberWithoutSign = Utils.removeLeadingSign(currentNumber);
        colorChangePlan = getColorChangePlan(currentNumberWithoutSign, proposedNumberWithoutSign);
        // Plans compare magnitudes, so the sign is inverted for negatives: -5 to -7 is +1 by
        // magnitude and becomes -1.
        colorChangePlan.changeDirection *= isNegative ? -1 : 1;
      }
      for (int i = 0; i < proposedNumberWithoutSign.length(); i++) {
        SlotDigit slotDigit;
        // Slots are reused by index and created only past the current count.
        if (i < slotDigits.size()) {
          slotDigit = slotDigits.get(i);
        } else {
          slotDigit = new SlotDigit(context.getResources().getDisplayMetrics().density);
          slotDigits.add(slotDigit);
        }
        char textValue = proposedNumberWithoutSign.charAt(i);
        int color = defaultColor;
        // Only slots at or after startIndex roll and take the increase or decrease colour. Earlier
        // slots stay in the default colour.
        boolean toAnimate = colorChangePlan.changeDirection != 0 && i >= colorChangePlan.startIndex;
        if (toAnimate) {
          color = colorChangePlan.changeDirection > 0 ? increaseColor : decreaseColor;
        }
        slotDigit.configure(fontFamily, fontWeight, fontSize, colorChangePlan.changeDirection, textValue, color, defaultColor, toAnimate);
      }

      // Drops the excess slots from the end: 5 slots and 3 characters removes 2. The loop does not
      // run when there is no excess.
      for (int i = slotDigits.size() - proposedNumberWithoutSign.length(); i > 0; i--) {
        slotDigits.remove(slotDigits.size() - 1);
      }
      numberDirty = false;
      currentNumber = proposedNumber;
      proposedNumber = "";
    }

    if (invalidationNeeded) {
      invalidate();
    }

    if (digitAnimationNeeded) {
      // A new change replaces any running animation rather than queueing behind it.
      if (animator != null && animator.isRunning()) {
        animator.cancel();
        animator = null;
      }
      if (skipAnimation) {
        for (int i = 0; i < slotDigits.size(); i++) {
          SlotDigit slotDigit = slotDigits.get(i);
          // Progress 1 puts every slot straight into its final state.
          slotDigit.driveAnimation(1);
        }
      } else {
        // The first animator runs from 1 to 1, which settles the digits without visible rolling.
        animator = ValueAnimator.ofFloat(isInitialUpdate ? 1f : 0f, 1f);
        animator.setDuration(animationDuration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
          float progress = (float) animation.getAnimatedValue();
          for (int i = 0; i < slotDigits.size(); i++) {
            SlotDigit slotDigit = slotDigits.get(i);
            slotDigit.driveAnimation(progress);
          }
          // Redraws each frame. isAnimationActive() stays true until the animator ends, so the
          // fade mask applies throughout.
          invalidate();
        });
        animator.start();
      }
    }

    isInitialUpdate = false;
    fillsRowDirty = false;
  }

  private boolean isAnimationActive() {
    return animator != null && animator.isRunning();
  }

  /**
   * Assigns the given number to the SlotNumberView.
   * A null number is treated as an empty string.
   *
   * @param number The number to assign to the SlotNumberView.
   */
  public void setNumber(String number) {
    // Not compared with currentNumber, so repeating a value still restarts the animator, though
    // the plan then has direction 0.
    proposedNumber = (number != null) ? number : "";
    numberDirty = true;
    scheduleUpdate();
  }

  /**
   * Sets whether the SlotNumberView should fill its row.
   *
   * <p>Calling this method with a value that matches the current state will have no effect.
   *
   * @param fillsRow Whether the view should fill its row.
   */
  public void setFillsRow(boolean fillsRow) {
    if (this.fillsRow == fillsRow) {
      return;
    }
    this.fillsRow = fillsRow;
    fillsRowDirty = true;
    scheduleUpdate();
  }

  /**
   * Sets the text alignment of the SlotNumberView.
   * Accepts 'left', 'center', or 'right' values as a String; other values are ignored.
   *
   * <p>This method calls {@link LinearLayout#setGravity(int)} to adjust the text alignment within the view.
   *
   * @param textAlign 'left', 'center', or 'right' text alignment.
   */
  public void setTextAlign(String textAlign) {
    if (this.textAlign.equals(textAlign)) {
      return;
    }
    int gravity;
    if (TextAlign.LEFT.equals(textAlign)) {
      gravity = Gravity.LEFT;
    } else if (TextAlign.CENTER.equals(textAlign)) {
      gravity = Gravity.CENTER_HORIZONTAL;
    } else if (TextAlign.RIGHT.equals(textAlign)) {
      gravity = Gravity.RIGHT;
    } else {
      return;
    }
    setGravity(gravity | Gravity.TOP);
  }

  /**
   * Sets the font size of the SlotNumberView.
   * The font size should be a positive non-zero value.
   * If the provided font size is the same as the current font size, no changes are made.
   *
   * @param fontSize The font size to set for the SlotNumberView. Must be a positive non-zero value.
   */
  public void setFontSize(float fontSize) {
    if (fontSize <= 0) {
      return;
    }

    if (fontSize == this.fontSize) {
      return;
    }

    this.fontSize = fontSize;
    fontSizeDirty = true;
    scheduleUpdate();
  }

  /**
   * Sets the font family of the SlotNumberView.
   * Font family is expected to be as a string matching registered font family name in system (e.g. "Roboto Mono")
   *
   * @param fontFamily The font family to set for the SlotNumberView.
   */
  public void setFontFamily(String fontFamily) {
    // Always marks the font dirty, even for the same value. A null family means the default family
    // at fontWeight.
    this.fontFamily = fontFamily;
    fontFamilyDirty = true;
    scheduleUpdate();
  }

  /**
   * Sets the font weight of the SlotNumberView.
   * The font weight should be a value between 0 and 1000.
   * See {@link android.graphics.Typeface#create(android.graphics.Typeface, int, boolean)} for the supported values.
   * If the provided font weight is the same as the current font weight, no changes are made.
   *
   * @param fontWeight The font weight to set for the SlotNumberView.
   */
  public void setFontWeight(int fontWeight) {
    if (fontWeight < 0 || fontWeight > 1000) {
      return;
    }

    if (fontWeight == this.fontWeight) {
      return;
    }

    this.fontWeight = fontWeight;
    fontWeightDirty = true;
    scheduleUpdate();
  }

  /**
   * Sets the animation duration of the SlotNumberView.
   * The animation duration should be a non-negative value.
   * If the provided animation duration is negative, no changes are made.
   *
   * @param animationDuration The animation duration to set for the SlotNumberView.
   */
  public void setAnimationDuration(int animationDuration) {
    if (animationDuration < 0) {
      return;
    }

    // Read only when the next animator is built, so a running animation keeps its old duration.
    this.animationDuration = animationDuration;
  }

  public void setDefaultColor(int defaultColor) {
    if (defaultColor == this.defaultColor) {
      return;
    }
    this.defaultColor = defaultColor;
    defaultColorDirty = true;
    scheduleUpdate();
  }

  public void setIncreaseColor(int increaseColor) {
    // Used only at the next number change, so no update is scheduled.
    this.increaseColor = increaseColor;
  }

  public void setDecreaseColor(int decreaseColor) {
    this.decreaseColor = decreaseColor;
  }

  public void setSkipAnimation(boolean skipAnimation) {
    if (skipAnimation == this.skipAnimation) {
      return;
    }
    this.skipAnimation = skipAnimation;
    // Sets no dirty flag. Turning it off changes nothing until the next number or font change.
    scheduleUpdate();
  }

  /**
   * startIndex is a position in the unsigned text, counting commas and the dot. changeDirection is
   * -1, 0 or 1.
   */
  private static final class ColorChangePlan {
    public int startIndex;
    public int changeDirection;

    ColorChangePlan(int startIndex, int changeDirection) {
      this.startIndex = startIndex;
      this.changeDirection = changeDirection;
    }
  }

  /**
   * Defaults to direction 0, so nothing rolls. A longer integer part wins first, then the first
   * differing integer digit, then the fraction padded with '0'. For example, "9.5" to "10.0" gives
   * start 0 and +1, and "1.50" to "1.5" gives direction 0.
   */
  private static ColorChangePlan getColorChangePlan(String oldText, String newText) {
    ColorChangePlan result = new ColorChangePlan(Math.max(oldText.length(), newText.length()), 0);
    int removedCommas = 0;
    if (oldText.isEmpty() || newText.isEmpty()) {
      return result;
    }
    String oldTextWithoutCommas = oldText.replace(",", "");
    String newTextWithoutCommas = newText.replace(",", "");
    if (oldTextWithoutCommas.isEmpty() || newTextWithoutCommas.isEmpty()) {
      return result;
    }
    // split drops trailing empty strings, so "." yields an empty array, hence the length check.
    String[] oldTextSeparated = oldTextWithoutCommas.split("\\.");
    String[] newTextSeparated = newTextWithoutCommas.split("\\.");
    if (oldTextSeparated.length == 0 || newTextSeparated.length == 0) {
      return result;
    }
    String previousNumberIntegerString = oldTextSeparated[0];
    String currentNumberIntegerString = newTextSeparated[0];
    String previousNumberFractionString = oldTextSeparated.length > 1 ? oldTextSeparated[1] : "";
    String currentNumberFractionString = newTextSeparated.length > 1 ? newTextSeparated[1] : "";
    if (previousNumberIntegerString.length() != currentNumberIntegerString.length()) {
      result.startIndex = 0;
      result.changeDirection = (int) Math.signum(currentNumberIntegerString.length() - previousNumberIntegerString.length());
      return result;
    }
    // "1,234" to "1,254": the comma before index 2 raises removedCommas to 1, so the difference at
    // digit 2 maps to startIndex 3, the '5'.
    for (int i = 0; i < currentNumberIntegerString.length(); i++) {
      char previousChar = previousNumberIntegerString.charAt(i);
      char currentChar = currentNumberIntegerString.charAt(i);
      // commas in the original text shift the slot index of the following digits
      boolean isComma = newText.charAt(i + removedCommas) == ',';
      if (isComma) {
        removedCommas++;
      }
      if (previousChar != currentChar) {
        result.startIndex = i + removedCommas;
        result.changeDirection = (int) Math.signum(currentChar - previousChar);
        return result;
      }
    }
    for (int i = 0; i < Math.max(previousNumberFractionString.length(), currentNumberFractionString.length()); i++) {
      char previousChar = i < previousNumberFractionString.length() ? previousNumberFractionString.charAt(i) : '0';
      char currentChar = i < currentNumberFractionString.length() ? currentNumberFractionString.charAt(i) : '0';

      if (previousChar != currentChar) {
        // Adds the integer digits, all commas, and 1 for the dot. "1,234.50" to "1,234.57" gives 4
        // + 1 + 1 + 1 = 7, the '7'.
        result.startIndex = currentNumberIntegerString.length() + i + removedCommas + 1;
        result.changeDirection = (int) Math.signum(currentChar - previousChar);
        return result;
      }
    }
    return result;
  }

  private static boolean isNegative(String number) {
    // check for null
    if (number == null) {
      return false;
    }
    // check for empty string
    if (number.isEmpty()) {
      return false;
    }
    return number.charAt(0) == '-';
  }

  public static final class TextAlign {
    public static final String LEFT = "left";
    public static final String CENTER = "center";
    public static final String RIGHT = "right";
  }
}
