/*
 * Holds UI components keyed by id, ticks and paints them, and turns raw pointer press, drag and
 * release events into per-component over, press, drag, click, fling and release callbacks. A press
 * records the ids of the components under the pointer; later drag, fling and click callbacks go to
 * those recorded ids, while over and release notifications go to whatever is under the pointer at
 * that moment. pressPointer is expected before dragPointer and releasPointer. A click fires only
 * when the pointer stays within the allowed touch tolerance, and a fling only after a drag.
 */
package SyleNor;

import com.welvoto.framework.FrameWork;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class UIConteiner
{
  /**
   * Later entries sit on top: they are painted last and hit-tested first.
   */
  private Vector components = new Vector();
  /**
   * True from a press until the pointer leaves the touch tolerance or is released; while true, a
   * release can count as a click.
   */
  private boolean wasPress = false;
  private int pressStartX = 0;
  private int pressStartY = 0;
  /**
   * Ids (as Integer) of the components hit by the last press; drag, fling and click callbacks go
   * to these.
   */
  private Vector pressIds = new Vector();
  /**
   * Previous drag position, or -1 when no drag is in progress; reset on release.
   */
  private int lastDragX = -1;
  private int lastDragY = -1;
  /**
   * Set once a drag delta has been delivered; a fling is computed on release only when this is
   * true.
   */
  private boolean wasDrag = false;
  
  private static final int BOTTOM_TEXT_LIST_FLING_HISTORY_TIME = 250;
  private static final int BOTTOM_TEXT_LIST_FLING_HISTORY_ACCUM_COUNT = 12;
  /**
   * Each entry is a long[] of {position, time in milliseconds}, oldest first, kept per axis for
   * the fling velocity.
   */
  private Vector touchFlingPositionsAndTimesX = new Vector();
  private Vector touchFlingPositionsAndTimesY = new Vector();
  /**
   * Last drag delta per axis; only its sign is used, to spot a direction reversal.
   */
  private int touchFlingLastDeltaX = 0;
  private int touchFlingLastDeltaY = 0;
  
  /**
   * Advances each enabled component by the elapsed time, in list order.
   */
  public void functional(int dTime)
  {
    Enumeration enu = components.elements();
    while (enu.hasMoreElements())
    {
      UIComponent component = (UIComponent)enu.nextElement();
      if (component.enabled) {
        component.functional(dTime);
      }
    }
  }
  
  /**
   * Paints visible, enabled components in list order, so later ones are drawn over earlier ones.
   */
  public void paint(Graphics g)
  {
    Enumeration enu = components.elements();
    while (enu.hasMoreElements())
    {
      UIComponent component = (UIComponent)enu.nextElement();
      if ((component.visible) && (component.enabled)) {
        component.paint(g);
      }
    }
  }
  
  public void clear()
  {
    components.removeAllElements();
  }
  
  public boolean containsPressId(int id)
  {
    for (int i = 0; i < pressIds.size(); i++) {
      if (id == ((Integer)pressIds.elementAt(i)).intValue()) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Removing any component with the same id first keeps ids unique and moves a re-added component
   * to the top.
   */
  public void addComponent(UIComponent component)
  {
    removeComponent(component.id);
    components.addElement(component);
  }
  
  public void removeComponent(int id)
  {
    // Walks backwards so that removing an element does not skip the next one; all matches are
    // removed.
    for (int i = components.size() - 1; i >= 0; i--)
    {
      UIComponent component = (UIComponent)components.elementAt(i);
      if (component.id == id) {
        components.removeElementAt(i);
      }
    }
  }
  
  /**
   * Returns the first component with the id, or null; callers check for null because a pressed
   * component may have been removed since the press.
   */
  public UIComponent getComponent(int id)
  {
    Enumeration enu = components.elements();
    while (enu.hasMoreElements())
    {
      UIComponent component = (UIComponent)enu.nextElement();
      if (component.id == id) {
        return component;
      }
    }
    return null;
  }
  
  /**
   * Sends over notifications to the components under the pointer, then, once the pointer has left
   * the tolerance around the press point, delivers drag deltas to the pressed components and
   * records fling samples. Returns whether any component was under the pointer.
   */
  public boolean dragPointer(int x, int y)
  {
    int i = 0;
    boolean res = false;
    // Top-most first; the loop stops at the first hit unless that component lets touches pass
    // through (translateTouch).
    for (i = components.size() - 1; i >= 0; i--)
    {
      UIComponent component = (UIComponent)components.elementAt(i);
      if ((component.enabled) && (!component.ignoreInTouch) && (component.isContentClick(x, y)))
      {
        if (component.handler != null) {
          component.handler.overUIComponent(component, x - component.xContent, y - component.yContent, false);
        }
        res = true;
        if (!component.translateTouch) {
          break;
        }
      }
    }
    int luft = FrameWork.getInstance().getAllowedTouchLuft();
    // A move inside the tolerance of a live press is ignored as jitter, so a small wobble still
    // ends as a click. Example: press at (100,100) with luft 10; a move to (105,100) is skipped,
    // and a move to (115,100) starts the drag.
    if ((!wasPress) || (Math.abs(pressStartX - x) > luft) || (Math.abs(pressStartY - y) > luft))
    {
      // The first move past the tolerance cancels the pressed state and measures the delta from
      // the press point, so in the example the first drag delta is 15.
      if (wasPress)
      {
        wasPress = false;
        
        i = 0;
        while (i < pressIds.size())
        {
          int id = ((Integer)pressIds.elementAt(i)).intValue();
          UIComponent component = getComponent(id);
          if (component != null)
          {
            component.state = 0;
            if (component.handler != null) {
              component.handler.releasPressedUIComponent(component);
            }
          }
          i++;
        }
        lastDragX = pressStartX;
        lastDragY = pressStartY;
      }
      // Without a preceding press, lastDrag is -1 and this call only records the position, so the
      // first delta comes on the next move.
      if ((lastDragX >= 0) && (lastDragY >= 0))
      {
        wasDrag = true;
        
        int deltaX = x - lastDragX;
        int deltaY = y - lastDragY;
        i = 0;
        while (i < pressIds.size())
        {
          int id = ((Integer)pressIds.elementAt(i)).intValue();
          UIComponent component = getComponent(id);
          if (component != null)
          {
            component.stopKineticDrag();
            if (component.handler != null) {
              component.handler.dragUIComponent(component, deltaX, deltaY, x - component.xContent,
                y - component.yContent);
            }
          }
          // A change of direction on an axis discards that axis's history, so the fling reflects
          // only the latest stroke.
          if (((touchFlingLastDeltaX > 0) && (deltaX < 0)) || ((touchFlingLastDeltaX < 0) && (deltaX > 0))) {
            touchFlingPositionsAndTimesX.removeAllElements();
          }
          if (((touchFlingLastDeltaY > 0) && (deltaY < 0)) || ((touchFlingLastDeltaY < 0) && (deltaY > 0))) {
            touchFlingPositionsAndTimesY.removeAllElements();
          }
          touchFlingLastDeltaX = deltaX;
          touchFlingLastDeltaY = deltaY;
          touchFlingPositionsAndTimesX.addElement(new long[] { x, System.currentTimeMillis() });
          touchFlingPositionsAndTimesY.addElement(new long[] { y, System.currentTimeMillis() });
          // History is capped at 12 samples by dropping the oldest.
          if (touchFlingPositionsAndTimesX.size() > 12) {
            touchFlingPositionsAndTimesX.removeElementAt(0);
          }
          if (touchFlingPositionsAndTimesY.size() > 12) {
            touchFlingPositionsAndTimesY.removeElementAt(0);
          }
          i++;
        }
      }
      // Updated only outside the tolerance, so the press point stays the reference while the
      // pointer jitters.
      lastDragX = x;
      lastDragY = y;
    }
    return res;
  }
  
  /**
   * Starts a new gesture: notifies the components under the pointer, clears any press left from an
   * unreleased gesture, resets drag and fling tracking, then records and notifies the pressed
   * components. Returns whether any component was hit.
   */
  public boolean pressPointer(int x, int y)
  {
    for (int i = components.size() - 1; i >= 0; i--)
    {
      UIComponent component = (UIComponent)components.elementAt(i);
      if ((component.enabled) && (!component.ignoreInTouch) && (component.isContentClick(x, y)))
      {
        if (component.handler != null) {
          component.handler.overUIComponent(component, x - component.xContent, y - component.yContent, true);
        }
        if (!component.translateTouch) {
          break;
        }
      }
    }
    // A press with no release in between leaves old ids; their state is reset so they do not stay
    // marked as pressed.
    if (pressIds.size() > 0)
    {
      int i = 0;
      while (i < pressIds.size())
      {
        int id = ((Integer)pressIds.elementAt(i)).intValue();
        UIComponent component = getComponent(id);
        if (component != null) {
          component.state = 0;
        }
        i++;
      }
      pressIds.removeAllElements();
    }
    wasDrag = false;
    
    wasPress = true;
    pressStartX = x;
    pressStartY = y;
    pressIds.removeAllElements();
    
    touchFlingLastDeltaX = 0;
    touchFlingLastDeltaY = 0;
    touchFlingPositionsAndTimesX.removeAllElements();
    touchFlingPositionsAndTimesY.removeAllElements();
    // The press point seeds the fling history, so a quick drag and release still has a start
    // sample.
    long time = System.currentTimeMillis();
    touchFlingPositionsAndTimesX.addElement(new long[] { x, time });
    touchFlingPositionsAndTimesY.addElement(new long[] { y, time });
    
    boolean res = false;
    for (int i = components.size() - 1; i >= 0; i--)
    {
      UIComponent component = (UIComponent)components.elementAt(i);
      if ((component.enabled) && (!component.ignoreInTouch) && (component.isContentClick(x, y)))
      {
        // State 1 marks the component as pressed; each path in this class that ends the press sets
        // it back to 0.
        component.state = 1;
        pressIds.addElement(new Integer(component.id));
        
        // A new press halts any kinetic scroll still running on the component.
        component.stopKineticDrag();
        if (component.handler != null) {
          component.handler.pressUIComponent(component, x - component.xContent, y - component.yContent);
        }
        res = true;
        if (!component.translateTouch) {
          break;
        }
      }
    }
    return res;
  }
  
  /**
   * Ends the gesture: sends release notifications by hit-test, clears the pressed state, computes
   * a fling if a drag happened, then fires click or cancel callbacks for the components pressed at
   * the start.
   */
  public void releasPointer(int x, int y)
  {
    int i;
    for (i = components.size() - 1; i >= 0; i--)
    {
      UIComponent component = (UIComponent)components.elementAt(i);
      if ((component.enabled) && (!component.ignoreInTouch) && (component.isContentClick(x, y)))
      {
        if (component.handler != null) {
          component.handler.releaseUIComponent(component, x - component.xContent, y - component.yContent);
        }
        if (!component.translateTouch) {
          break;
        }
      }
    }
    for (i = 0; i < pressIds.size(); i++)
    {
      int id = ((Integer)pressIds.elementAt(i)).intValue();
      UIComponent component = getComponent(id);
      if (component != null) {
        component.state = 0;
      }
    }
    // pressIds is swapped for a fresh vector, so the callbacks below iterate the old ids while
    // pressIds is already empty.
    Vector tempIds = pressIds;
    pressIds = new Vector();
    if ((wasDrag) && (tempIds.size() > 0))
    {
      int velX = 0;int velY = 0;
      long time = System.currentTimeMillis();
      touchFlingPositionsAndTimesX.addElement(new long[] { x, time });
      touchFlingPositionsAndTimesY.addElement(new long[] { y, time });
      long[] last = null;
      // Scans newest to oldest and stops at the first sample older than 250 ms, leaving last as
      // the oldest sample inside that window.
      for (i = touchFlingPositionsAndTimesX.size() - 1; i >= 0; i--)
      {
        long[] arr = (long[])touchFlingPositionsAndTimesX.elementAt(i);
        if (arr[1] < time - 250L) {
          break;
        }
        last = arr;
      }
      if (last != null)
      {
        int deltaX = (int)((x - last[0]));
        long dtime = time - last[1];
        if (deltaX != 0) {
          // Computes 100 times the elapsed milliseconds over the distance, signed by direction.
          // Example: oldest windowed sample at x=150, release at x=200 100 ms later: deltaX=50,
          // velX=100*100/50=200. Zero movement leaves 0 and skips the division.
          velX = (int)(100L * dtime / deltaX);
        }
      }
      last = null;
      for (i = touchFlingPositionsAndTimesY.size() - 1; i >= 0; i--)
      {
        long[] arr = (long[])touchFlingPositionsAndTimesY.elementAt(i);
        if (arr[1] < time - 250L) {
          break;
        }
        last = arr;
      }
      if (last != null)
      {
        int deltaY = (int)((y - last[0]));
        long dtime = time - last[1];
        if (deltaY != 0) {
          velY = (int)(100L * dtime / deltaY);
        }
      }
      // A non-zero result on either axis is required to start kinetic dragging and send the fling
      // callback.
      if ((velX != 0) || (velY != 0)) {
        for (i = 0; i < tempIds.size(); i++)
        {
          int id = ((Integer)tempIds.elementAt(i)).intValue();
          UIComponent component = getComponent(id);
          if (component != null)
          {
            component.stratKineticDrag(velX, velY);
            if (component.handler != null) {
              component.handler.flingUIComponent(component, velX, velY);
            }
          }
        }
      }
    }
    // Clears drag tracking, so a stray drag event without a new press only records a position.
    lastDragX = -1;
    lastDragY = -1;
    wasDrag = false;
    // wasPress is still true only if no drag event left the tolerance; a release just outside it
    // with no such event takes the else branch and only cancels.
    if (wasPress)
    {
      wasPress = false;
      
      int luft = FrameWork.getInstance().getAllowedTouchLuft();
      if ((Math.abs(pressStartX - x) <= luft) && (Math.abs(pressStartY - y) <= luft))
      {
        // On a click, the callback without coordinates fires for each enabled component with a
        // handler; the positional one fires only if the release is still inside the content.
        for (i = 0; i < tempIds.size(); i++)
        {
          int id = ((Integer)tempIds.elementAt(i)).intValue();
          UIComponent component = getComponent(id);
          if ((component != null) && (component.handler != null) && (component.enabled))
          {
            component.handler.clickUIComponent(component);
            if ((!component.ignoreInTouch) && 
              (component.isContentClick(x, y))) {
              component.handler.clickUIComponent(component, x - component.xContent, y - component.yContent);
            }
          }
          // Pressed components are released whether or not they were clicked, disabled ones
          // included.
          if ((component != null) && (component.handler != null)) {
            component.handler.releasPressedUIComponent(component);
          }
        }
      }
      else
      {
        for (i = 0; i < tempIds.size(); i++)
        {
          int id = ((Integer)tempIds.elementAt(i)).intValue();
          UIComponent component = getComponent(id);
          if ((component != null) && (component.handler != null)) {
            component.handler.releasPressedUIComponent(component);
          }
        }
      }
    }
  }
}
