/*
 * Checks that the slot-number view's size agrees across three measuring paths: the shadow node's
 * Yoga measure function, the Android view's own measure, and the static SlotNumberMeasurer. node()
 * builds a shadow node and view() builds a view, both through the same manager, from the same
 * props, and measures each with no bounds, so any difference comes from the measuring code.
 */
package org.alrivio.rn.slotnumber;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import alrivio.exodus.stubs.ReactHost;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.yoga.YogaMeasureMode;
import com.facebook.yoga.YogaMeasureOutput;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * xxhdpi gives a density of 3, so pixel sizes here are three times their dp sizes, and the
 * tolerances and divisions by 3 below rest on that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
public class SlotNumberMeasureTest {
  private ReactHost host;
  private SlotNumberViewManager manager;

  @Before
  public void setUp() {
    host = new ReactHost(Robolectric.setupActivity(FragmentActivity.class), new SlotNumberPackage());
    manager = host.viewManager("SlotNumberView");
  }

  @Test
  public void theShadowNodeMeasuresThePixelsTheViewDrawsIn() {
    float[] at20 = node("number", "1,234.50", "fontSize", 20.0);
    float[] at40 = node("number", "1,234.50", "fontSize", 40.0);
    assertArrayEquals(view("number", "1,234.50", "fontSize", 20.0), at20, 0);
    assertArrayEquals(view("number", "1,234.50", "fontSize", 40.0), at40, 0);
    // Doubling the font size about doubles the size, within 8 pixels of width and 2 of height per
    // density unit, which is 24 and 6 here.
    assertEquals(2 * at20[0], at40[0], 8 * 3);
    assertEquals(2 * at20[1], at40[1], 2 * 3);
  }

  @Test
  public void anEmptyNumberMeasuresNothing() {
    // An empty number, a null one and a lone sign all measure 0 by 0.
    assertArrayEquals(new float[] {0, 0}, node("number", ""), 0);
    assertArrayEquals(new float[] {0, 0}, SlotNumberMeasurer.measureNumber(null, 20, null, 400), 0);
    assertArrayEquals(new float[] {0, 0}, SlotNumberMeasurer.measureNumber("-", 20, null, 400), 0);
  }

  @Test
  public void theMeasurerGivesTheUnsignedSizeInDensityIndependentUnits() {
    // The measurer drops the leading minus and returns dp, so "-1.5" gives the node's pixel size
    // of "1.5" divided by 3. The node gets no font props, so the measurer's 20, null and 400 must
    // match the node's defaults.
    float[] pixels = node("number", "1.5");
    assertArrayEquals(new float[] {pixels[0] / 3, pixels[1] / 3},
        SlotNumberMeasurer.measureNumber("-1.5", 20, null, 400), 0);
  }

  @Test
  public void charactersOutsideTheDigitSetAddNoWidth() {
    // A space, a dollar sign, a plus and a letter add nothing, so "1 2$" and "+1a2" both measure
    // as "12".
    assertArrayEquals(node("number", "12"), node("number", "1 2$"), 0);
    assertArrayEquals(SlotNumberMeasurer.measureNumber("12", 20, null, 400),
        SlotNumberMeasurer.measureNumber("+1a2", 20, null, 400), 0);
  }

  /** Measures a shadow node with these props as Yoga calls its measure function. */
  private float[] node(Object... props) {
    SlotNumberShadowNode node = (SlotNumberShadowNode) manager.createShadowNodeInstance(host.context);
    node.setThemedContext(host.themedContext());
    node.updateProperties(new ReactStylesDiffMap(JavaOnlyMap.of(props)));
    // UNDEFINED modes put no limit on width or height, like UNSPECIFIED in view(); the packed long
    // result is split into width and height by YogaMeasureOutput.
    long size = node.measure(null, 0, YogaMeasureMode.UNDEFINED, 0, YogaMeasureMode.UNDEFINED);
    return new float[] {YogaMeasureOutput.getWidth(size), YogaMeasureOutput.getHeight(size)};
  }

  private float[] view(Object... props) {
    SlotNumberView view = manager.createView(1, host.themedContext(), null, null, null);
    manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of(props)));
    int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    view.measure(unspecified, unspecified);
    return new float[] {view.getMeasuredWidth(), view.getMeasuredHeight()};
  }
}
