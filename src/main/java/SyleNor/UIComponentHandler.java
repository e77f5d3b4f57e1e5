/*
 * Receives a component's painting, pointer and animation events; the container in this package
 * calls the pointer methods with coordinates relative to the component's content origin, plus drag
 * and fling data it derives from the pointer history.
 */
package SyleNor;

import javax.microedition.lcdui.Graphics;

public abstract interface UIComponentHandler
{
  public abstract void paintUIComponent(UIComponent paramUIComponent, Graphics paramGraphics);
  
  public abstract void paintUIComponentOver(UIComponent paramUIComponent, Graphics paramGraphics);
  
  /**
   * Called on pointer down for each pressed component, after overUIComponent with its flag true.
   */
  public abstract void pressUIComponent(UIComponent paramUIComponent, int paramInt1, int paramInt2);
  
  /**
   * Called when a press moves beyond the touch tolerance, or on release if it has not, so a
   * pressed component gets it once per gesture.
   */
  public abstract void releasPressedUIComponent(UIComponent paramUIComponent);
  
  public abstract void releaseUIComponent(UIComponent paramUIComponent, int paramInt1, int paramInt2);
  
  /**
   * The flag is true when called from a press and false when called during a drag.
   */
  public abstract void overUIComponent(UIComponent paramUIComponent, int paramInt1, int paramInt2, boolean paramBoolean);
  
  /**
   * Sent only when the release point is still inside the content, after the overload without
   * coordinates.
   */
  public abstract void clickUIComponent(UIComponent paramUIComponent, int paramInt1, int paramInt2);
  
  public abstract void clickUIComponent(UIComponent paramUIComponent);
  
  /**
   * Takes the movement since the previous drag event, then the pointer position relative to the
   * content.
   */
  public abstract void dragUIComponent(UIComponent paramUIComponent, int paramInt1, int paramInt2, int paramInt3, int paramInt4);
  
  public abstract void flingUIComponent(UIComponent paramUIComponent, int paramInt1, int paramInt2);
  
  public abstract void kineticDragUIComponent(UIComponent paramUIComponent, int paramInt1, int paramInt2);
  
  public abstract void animateXUIComponent(UIComponent paramUIComponent, int paramInt);
  
  public abstract void animateYUIComponent(UIComponent paramUIComponent, int paramInt);
  
  public abstract void animateWidthUIComponent(UIComponent paramUIComponent, int paramInt);
  
  public abstract void animateHeightUIComponent(UIComponent paramUIComponent, int paramInt);
  
  public abstract void finishAnimationXUIComponent(UIComponent paramUIComponent);
  
  public abstract void finishAnimationYUIComponent(UIComponent paramUIComponent);
  
  public abstract void finishAnimationWidthUIComponent(UIComponent paramUIComponent);
  
  public abstract void finishAnimationHeightUIComponent(UIComponent paramUIComponent);
}
