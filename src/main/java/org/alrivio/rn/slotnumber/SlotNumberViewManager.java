/*
 * Connects the slot number view to React Native. It registers the view under the name
 * "SlotNumberView", creates one SlotNumberView per instance and forwards each React prop to the
 * matching setter on that view. React Native passes the annotation defaults when a prop is
 * removed, and those for animationDuration, fontSize, fontWeight and fillsRow equal the view's own
 * initial values.
 */
package org.alrivio.rn.slotnumber;

import androidx.annotation.NonNull;

import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.annotations.ReactPropGroup;

public class SlotNumberViewManager
  extends ViewGroupManager<SlotNumberView> {

  @Override
  public String getName() {
    return "SlotNumberView";
  }

  @Override
  protected SlotNumberView createViewInstance(ThemedReactContext reactContext) {
    return new SlotNumberView(reactContext);
  }

  /**
   * A removed number prop arrives as null, which the view turns into an empty string, so its next
   * update drops every digit slot.
   */
  @ReactProp(name = "number")
  public void setNumber(SlotNumberView view, String number) {
    view.setNumber(number);
  }

  @ReactProp(name = "animationDuration", defaultInt = 600)
  public void setAnimationDuration(SlotNumberView view, int animationDuration) {
    view.setAnimationDuration(animationDuration);
  }

  @ReactProp(name = "fillsRow", defaultBoolean = true)
  public void setFillsRow(SlotNumberView view, boolean fillsRow) {
    view.setFillsRow(fillsRow);
  }

  /**
   * A null value, or any value other than left, center or right, leaves the gravity unchanged,
   * because the view returns before calling setGravity.
   */
  @ReactProp(name = "textAlign")
  public void setTextAlign(SlotNumberView view, String textAlign) {
    view.setTextAlign(textAlign);
  }

  @ReactProp(name = "fontSize", defaultFloat = 20f)
  public void setFontSize(SlotNumberView view, float fontSize) {
    view.setFontSize(fontSize);
  }

  @ReactProp(name = "fontFamily")
  public void setFontFamily(SlotNumberView view, String fontFamily) {
    view.setFontFamily(fontFamily);
  }

  @ReactProp(name = "fontWeight", defaultInt = 400)
  public void setFontWeight(SlotNumberView view, int fontWeight) {
    view.setFontWeight(fontWeight);
  }

  /**
   * index is the position of the prop name in names, so 0 is defaultColor, 1 is increaseColor and
   * 2 is decreaseColor. Only defaultColor schedules an update; the other two are read at the next
   * number change.
   */
  @ReactPropGroup(names = {"defaultColor", "increaseColor", "decreaseColor"}, customType = "Color")
  public void setColor(SlotNumberView view, int index, int value) {
    switch (index) {
      case 0:
        view.setDefaultColor(value);
        break;

      case 1:
        view.setIncreaseColor(value);
        break;

      case 2:
        view.setDecreaseColor(value);
        break;

      default:
        break;
    }
  }

  @ReactProp(name = "skipAnimation", defaultBoolean = false)
  public void setSkipAnimation(SlotNumberView view, boolean skipAnimation) {
    view.setSkipAnimation(skipAnimation);
  }

  /**
   * Both shadow node methods name SlotNumberShadowNode, so this instance and the class below must
   * be kept in step.
   */
  @NonNull
  @Override
  public LayoutShadowNode createShadowNodeInstance() {
    return new SlotNumberShadowNode();
  }

  @Override
  public Class<? extends LayoutShadowNode> getShadowNodeClass() {
    return SlotNumberShadowNode.class;
  }
}
