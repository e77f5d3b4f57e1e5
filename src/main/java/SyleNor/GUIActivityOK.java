/*
 * Minimal screen whose only control is an OK soft button, with no bottom window content. activate
 * hides the top window, posts event 18 to the current listener and the common events, rebuilds the
 * window parameters and the soft button layout, and refreshes visibility. Every confirm path (a
 * click on component 12, the right soft key, releasing fire) ends in clickLeftSoft, which posts
 * event 17 to the same two targets. The remaining UIComponentHandler callbacks are left empty.
 */
package SyleNor;

import javax.microedition.lcdui.Graphics;

public class GUIActivityOK extends GUIBaseActivity implements UIComponentHandler
{	
	public GUIActivityOK(GUIHandler guiHandler, Object context)
	{
		super(guiHandler, context);
	}
	protected void init()
	{
	}
	public void activate()
	{
		super.activate();
		
		guiHandler.hideTopWindow();
		// Each event goes to currentEventListener and to commonEvents, each only when it is
		// non-null.
		if(guiHandler.currentEventListener != null)
			guiHandler.addActionEvent(guiHandler.currentEventListener, 18, null);
		if(guiHandler.commonEvents != null)
			guiHandler.addActionEvent(guiHandler.commonEvents, 18, null);
		
		// Window parameters are rebuilt before recalcParams lays out the soft buttons against the
		// screen size.
		guiHandler.initWindowsParams();
		
		recalcParams();
		guiHandler.initVisibiblity();
	}
	protected void recalcParams()
	{
		// Cleared first so that repeated calls from activate and from resolution changes do not
		// stack duplicate buttons.
		uiConteiner.clear();
		GUIHandler.positionateSoftButtons(true, uiConteiner, this, guiHandler.screenWidth, guiHandler.screenHeight, guiHandler.font, guiHandler.softSpacing);
		guiHandler.botWindow.setHandler(this);
	}
	public void onChangeResolution(int w, int h)
	{
		super.onChangeResolution(w, h);
		
		recalcParams();
	}
	public int getPreferContentHeight(int availHeight)
	{
		// Together with isUseBotWindow returning false, this leaves only the soft buttons on
		// screen.
		return 0;
	}
	public boolean isUseBotWindow()
	{
		return false;
	}
	
	public void clickLeftSoft()
	{
		super.clickLeftSoft();
		
		if(guiHandler.currentEventListener != null)
			guiHandler.addActionEvent(guiHandler.currentEventListener, 17, null);
		if(guiHandler.commonEvents != null)
			guiHandler.addActionEvent(guiHandler.commonEvents, 17, null);
	}
	public void clickRightSoft(boolean byBackgroundClick)
	{
		super.clickRightSoft(byBackgroundClick);
		
		// Runs the base right-soft handling and then the full OK path, so event 17 is still
		// posted.
		clickLeftSoft();
	}
	public void realeasFire()
	{
		super.realeasFire();
		
		clickLeftSoft();
	}
	
	public void paintUIComponentOver(UIComponent uiComponent, Graphics g)
	{
	}
	public void paintUIComponent(UIComponent uiComponent, Graphics g)
	{
		int id = uiComponent.id;
		
		// The prefix for button 12 may be null, and an empty string is used in that case.
		String prefix = guiHandler.getSoftPrefix(12);
		GUIHandler.paintSoftButtons(
			uiComponent, 
			g,
			"",
			"",
			(prefix == null ? "" : prefix) + "\u0292\u0293OK",
			guiHandler.font, guiHandler.softSpacing
			);	
	}
	public void clickUIComponent(UIComponent uiComponent)
	{
		switch(uiComponent.id)
		{
			// Only component 12 reacts to a click.
			case 12:
				clickLeftSoft();
			break;
		}
	}
	public void dragUIComponent(UIComponent uiComponent, int dx, int dy, int x, int y)
	{
	}
	public void kineticDragUIComponent(UIComponent uiComponent, int dx, int dy)
	{
	}
	public void pressUIComponent(UIComponent uiComponent, int x, int y)
	{
	}
	public void releaseUIComponent(UIComponent uiComponent, int x, int y)
	{
	}
	public void releasPressedUIComponent(UIComponent uiComponent)
	{
	}
	public void flingUIComponent(UIComponent uiComponent, int velX, int velY)
	{
	}
	public void clickUIComponent(UIComponent uiComponent, int x, int y)
	{
	}
	public void animateYUIComponent(UIComponent uiComponent, int animationValue)
	{
	}
	public void finishAnimationYUIComponent(UIComponent uiComponent)
	{
	}
	public void finishAnimationHeightUIComponent(UIComponent uiComponent)
	{
	}
	public void animateWidthUIComponent(UIComponent uiComponent, int animationValue)
	{
	}
	public void finishAnimationWidthUIComponent(UIComponent uiComponent)
	{
	}
	public void animateXUIComponent(UIComponent uiComponent, int animationValue)
	{
	}
	public void finishAnimationXUIComponent(UIComponent uiComponent)
	{
	}
	public void animateHeightUIComponent(UIComponent uiComponent, int animationValue)
	{
	}
	public void overUIComponent(UIComponent uiComponent, int x, int y, boolean animation)
	{
	}
}
