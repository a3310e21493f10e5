/*
 * Drives a real SlotNumberView through its view manager, as React would, and checks what it paints
 * by rendering it into bitmaps. set() passes props, idle() runs the main looper so a roll
 * finishes, and draw() measures, lays out and paints the view at its own size. Ink is compared
 * with text(), which paints each character clipped to its slot at the default font. colours()
 * names each slot by its most opaque pixel, so a test can see which slots roll in the increase or
 * decrease colour before idle() and that all return to the default colour after.
 */
package org.alrivio.rn.slotnumber;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import alrivio.exodus.stubs.ReactHost;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;

import org.alrivio.rn.slotnumber.DigitSetSizeResolver.DigitSetSize;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlotNumberViewTest {
  private SlotNumberViewManager manager;
  private SlotNumberView view;

  @Before
  public void setUp() {
    FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
    ReactHost host = new ReactHost(activity, new SlotNumberPackage());
    manager = host.viewManager("SlotNumberView");
    view = manager.createView(1, host.themedContext(), null, null, null);
    // Attached to the activity so it is laid out and drawn as in an app; the three colours set
    // next each fill one channel, which is what colours() tells apart.
    activity.setContentView(view);
    set("defaultColor", (double) Color.BLUE, "increaseColor", (double) Color.GREEN,
        "decreaseColor", (double) Color.RED);
  }

  @Test
  public void drawsTheNumberAndRollsOnlyTheChangedDigitInTheIncreaseColour() {
    show("1,234.50");
    assertArrayEquals(text("1,234.50"), ink(draw()));
    // Each character, comma and point included, is one slot: eight for "1,234.50".
    assertEquals("dddddddd", colours("1,234.50"));

    set("number", "1,234.57");
    // Before the roll ends, only the changed last slot, 0 to 7, is in the increase colour.
    assertEquals("dddddddi", colours("1,234.57"));
    idle();
    assertArrayEquals(text("1,234.57"), ink(draw()));
    assertEquals("dddddddd", colours("1,234.57"));
  }

  @Test
  public void aSignFlipRollsEverySlot() {
    show("1,234.57");
    set("number", "-12");
    // Turning negative rolls every slot in the decrease colour; the sign takes no slot, so "-12"
    // has two.
    assertEquals("rr", colours("-12"));
    idle();
    assertArrayEquals(text("12"), ink(draw()));
    assertEquals("dd", colours("-12"));

    set("number", "12");
    assertEquals("ii", colours("12"));
  }

  @Test
  public void theColourPlanStartsAtTheFirstChangedSlot() {
    // From the first slot that differs to the end, the colour shows whether the value went up or
    // down, even where later characters match. For example, 1,234 to 1,254 first differs at slot
    // 3, so slots 3 and 4 are increase though slot 4 stays '4'. 1.50 to 1.5 changes none of the
    // three slots left, so all stay default; -5 to -7 is red and -7 to -5 green.
    String[][] changes = {
        {"9.5", "10.0", "iiii"}, {"1.50", "1.5", "ddd"}, {"1,234", "1,254", "dddii"},
        {"1,234.50", "1,234.40", "ddddddrr"}, {"-5", "-7", "r"}, {"-7", "-5", "i"}};
    for (String[] change : changes) {
      show(change[0]);
      set("number", change[1]);
      // Each case starts from a settled view, since show() idles before the change.
      assertEquals(change[0] + " to " + change[1], change[2], colours(change[1]));
    }
  }

  @Test
  public void aRepeatedColourPairKeepsTheColourARollEndedIn() {
    // A lone digit driven by hand: after driveAnimation(1) its colour is blue, the second colour
    // configure got, and configuring it twice more with the same pair must leave it blue rather
    // than start again at green.
    SlotDigit digit = new SlotDigit(1);
    digit.configure(null, 400, 20, 1, '5', Color.GREEN, Color.BLUE, false);
    digit.driveAnimation(1);
    for (int call = 0; call < 2; call++) {
      digit.configure(null, 400, 20, 1, '5', Color.GREEN, Color.BLUE, false);
      assertEquals(Color.BLUE, digit.currentColor);
    }
  }

  @Test
  public void skipAnimationShowsTheFinalStateAtOnce() {
    set("skipAnimation", true);
    show("1,234.50");
    set("number", "1,234.57");
    // No idle() before drawing: the final digits and default colours show straight after the prop
    // change.
    assertArrayEquals(text("1,234.57"), ink(draw()));
    assertEquals("dddddddd", colours("1,234.57"));
  }

  @Test
  public void fontPropsChangeTheDrawingAndSizeAndBadValuesAreIgnored() {
    show("1,234.50");
    // The default font's ink and size, kept to compare against.
    int[] regular = ink(draw());
    int width = view.getWidth();
    int height = view.getHeight();

    set("fontSize", 0.0);
    set("fontWeight", 1500.0);
    // A size of 0 and a weight of 1500 are ignored, so the ink stays the same.
    assertArrayEquals(regular, ink(draw()));
    set("fontWeight", 700.0);
    idle();
    assertFalse(Arrays.equals(regular, ink(draw())));
    set("fontWeight", 400.0, "fontFamily", "monospace");
    idle();
    assertFalse(Arrays.equals(regular, ink(draw())));
    set("fontFamily", null, "fontSize", 40.0);
    idle();
    draw();
    // Size 40, twice the default 20 that text() draws at, about doubles the laid-out view, within
    // 8 pixels of width and 2 of height; the draw() call above lays the view out at its new
    // measured size.
    assertEquals(2 * width, view.getWidth(), 8);
    assertEquals(2 * height, view.getHeight(), 2);

    set("textAlign", "right");
    assertEquals(Gravity.RIGHT | Gravity.TOP, view.getGravity());
    set("textAlign", "middle");
    // An unknown value such as "middle" leaves the last gravity in place.
    assertEquals(Gravity.RIGHT | Gravity.TOP, view.getGravity());
    set("textAlign", "center");
    assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, view.getGravity());
  }

  private void set(Object... props) {
    manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of(props)));
  }

  private void show(String number) {
    set("number", number);
    idle();
  }

  /** Lets the animation run to its end. */
  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Lays the view out at the size it measures and draws it. */
  private Bitmap draw() {
    int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    // Without forceLayout, measure() with the same specs as before may reuse the old result, and a
    // prop change would not show in the size.
    view.forceLayout();
    view.measure(unspecified, unspecified);
    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    // The bitmap is exactly the laid-out size; a view measuring 0 wide or high would make
    // createBitmap throw.
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    return bitmap;
  }

  private static int[] ink(Bitmap bitmap) {
    int[] alpha = new int[bitmap.getWidth() * bitmap.getHeight()];
    bitmap.getPixels(alpha, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    // Only alpha is kept, so ink drawn in white by text() compares equal to the view's ink in any
    // colour.
    for (int i = 0; i < alpha.length; i++) alpha[i] = Color.alpha(alpha[i]);
    return alpha;
  }

  private DigitSetSize size() {
    // Slot widths and metrics for the default font (no family, weight 400, size 20) at the view's
    // density.
    return DigitSetSizeResolver.getDigitSetSize(null, 400, 20, view.getResources().getDisplayMetrics().density);
  }

  /** The ink of the number's characters drawn one by one, each in its slot, at the default font. */
  private int[] text(String number) {
    DigitSetSize size = size();
    // The sign is dropped because the view gives it no slot.
    String digits = Utils.removeLeadingSign(number);
    int width = 0;
    // The width is the sum of each character's slot width, looked up by its digit index.
    for (char c : digits.toCharArray()) width += size.digitWidthSet[DigitSetCharacterResolver.getDigitIndex(c)];
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(Color.WHITE);
    paint.setTypeface(TypefaceResolver.getTypeface(null, 400));
    paint.setTextSize(20 * view.getResources().getDisplayMetrics().density);
    Bitmap bitmap = Bitmap.createBitmap(width, size.digitHeight, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    int x = 0;
    for (char c : digits.toCharArray()) {
      int slot = size.digitWidthSet[DigitSetCharacterResolver.getDigitIndex(c)];
      canvas.save();
      // The clip keeps each glyph inside its slot; ascent is negative, so a baseline at -ascent
      // puts the top of the line at y 0.
      canvas.clipRect(x, 0, x + slot, size.digitHeight);
      canvas.drawText(String.valueOf(c), x, -size.fontMetrics.ascent, paint);
      canvas.restore();
      x += slot;
    }
    return ink(bitmap);
  }

  /** Each slot's colour, by its most opaque pixel: d(efault), i(ncrease) or r (decrease). */
  private String colours(String number) {
    Bitmap bitmap = draw();
    StringBuilder colours = new StringBuilder();
    int x = 0;
    for (char c : Utils.removeLeadingSign(number).toCharArray()) {
      int width = size().digitWidthSet[DigitSetCharacterResolver.getDigitIndex(c)];
      // Starting from 0, fully transparent, a slot with no ink at all stays 0 and is reported as
      // '?'.
      int best = 0;
      for (int px = x; px < x + width; px++) {
        for (int py = 0; py < bitmap.getHeight(); py++) {
          // Edge pixels are anti-aliased and faint, so the most opaque pixel stands for the slot;
          // on a tie the first one found is kept.
          if (Color.alpha(bitmap.getPixel(px, py)) > Color.alpha(best)) best = bitmap.getPixel(px, py);
        }
      }
      // Color.BLUE has blue 255, so it gives 'd'; green is only checked when blue is 128 or less,
      // then red.
      colours.append(Color.blue(best) > 128 ? 'd' : Color.green(best) > 128 ? 'i' : Color.red(best) > 128 ? 'r' : '?');
      x += width;
    }
    return colours.toString();
  }
}
