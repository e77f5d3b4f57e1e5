/*
 * Callbacks through which a component's paddings are set up and finalized and its background and
 * two-phase borders are painted onto a Graphics context.
 */
package SyleNor;

import javax.microedition.lcdui.Graphics;

public abstract interface UIComponentDecorator
{
  public abstract void initPaddings(UIComponent paramUIComponent);
  
  public abstract void correctPaddingsFinal(UIComponent paramUIComponent);
  
  public abstract void fillBackground(UIComponent paramUIComponent, Graphics paramGraphics);
  
  public abstract void paintBordersPhase1(UIComponent paramUIComponent, Graphics paramGraphics);
  
  public abstract void paintBordersPhase2(UIComponent paramUIComponent, Graphics paramGraphics);
}
