/*
 * Shows a yes/no choice using only the soft buttons, with no bottom window content, and reports
 * the answer to the current and common event listeners. Opening posts action 16. Each answer posts
 * action 15 with a boolean pair {chosen yes, closed by background click}. Custom button labels can
 * replace the default texts.
 */
package SyleNor;

import javax.microedition.lcdui.Graphics;

public class GUIActivityYesNo extends GUIBaseActivity implements UIComponentHandler {
	// настраиваемые надписи на кнопках
	private String specYes = null;
	private String specNo = null;
	
	public GUIActivityYesNo(GUIHandler guiHandler, Object config) {
		super(guiHandler, config);
	}
	
	public GUIActivityYesNo(GUIHandler guiHandler, String yes, String no, Object config) {
		super(guiHandler, config);
		specYes = yes;
		specNo = no;
	}
	
	protected void init() {
		
	}
	
	@Override
	public void activate() {
		super.activate();
		guiHandler.hideTopWindow();
		if (guiHandler.currentEventListener != null) {
			guiHandler.addActionEvent(guiHandler.currentEventListener, 16, null);
		}
		if (guiHandler.commonEvents != null) {
			guiHandler.addActionEvent(guiHandler.commonEvents, 16, null);
		}
		
		guiHandler.initWindowsParams();
		recalcParams();
		guiHandler.initVisibiblity();
	}
	
	@Override
	protected void recalcParams() {
		uiConteiner.clear();
		
		GUIHandler.positionateSoftButtons(false, uiConteiner, this, guiHandler.screenWidth, guiHandler.screenHeight,
				guiHandler.font, guiHandler.softSpacing);
		guiHandler.botWindow.setHandler(this);
	}
	
	@Override
	public void onChangeResolution(int w, int h) {
		super.onChangeResolution(w, h);
		recalcParams();
	}
	
	@Override
	public int getPreferContentHeight(int maxHeight) {
		// Together with isUseBotWindow returning false, this keeps the dialog to the soft-button
		// row alone.
		return 0;
	}
	
	@Override
	public boolean isUseBotWindow() {
		return false;
	}
	
	@Override
	public void clickLeftSoft() {
		super.clickLeftSoft();
		if (guiHandler.currentEventListener != null) {
			guiHandler.addActionEvent(guiHandler.currentEventListener, 15,
					new boolean[] {true, false});
		}
		if (guiHandler.commonEvents != null) {
			guiHandler.addActionEvent(guiHandler.commonEvents, 15,
					new boolean[] {true, false});
		}
	}
	
	@Override
	public void realeasFire() {
		super.realeasFire();
		// Releasing fire answers yes.
		this.clickLeftSoft();
	}
	
	@Override
	public void clickRightSoft(boolean byBackgroundClick) {
		super.clickRightSoft(byBackgroundClick);
		if (guiHandler.currentEventListener != null) {
			guiHandler.addActionEvent(guiHandler.currentEventListener, 15,
					new boolean[] {false, byBackgroundClick});
		}
		if (guiHandler.commonEvents != null) {
			guiHandler.addActionEvent(guiHandler.commonEvents, 15,
					new boolean[] {false, byBackgroundClick});
		}
	}
	
	@Override
	public void paintUIComponentOver(UIComponent component, Graphics g) {
	}
	
	@Override
	public void paintUIComponent(UIComponent component, Graphics g) {
		switch (component.id) {
		default:
			String leftButText;
			if (specYes == null) {
				leftButText = "\u0292\u0293\u0414\u0430";
			} else {
				leftButText = specYes;
			}
			String rightButText;
			if (specNo == null) {
				rightButText = "\u0294\u0295\u041d\u0435\u0442";
			} else {
				rightButText = specNo;
			}
			
			// Ids 10 and 11 match the left and right cases in clickUIComponent, so the prefixes
			// line up with the buttons that get clicked.
			GUIHandler.paintSoftButtons(component, g,
					leftButText.length() > 0 ? guiHandler.getSoftPrefix(10)
							+ leftButText : "",
					rightButText.length() > 0 ? guiHandler.getSoftPrefix(11)
							+ rightButText : "", "", guiHandler.font, guiHandler.softSpacing);
		}
	}
	
	@Override
	public void clickUIComponent(UIComponent component) {
		switch (component.id) {
		case 10:
			clickLeftSoft();
			break;
		case 11:
			// A tapped no button is reported as not being a background click.
			clickRightSoft(false);
			break;
		}
	}
	
	@Override
	public void clickUIComponent(UIComponent component, int x, int y) {
	}
	
	@Override
	public void kineticDragUIComponent(UIComponent component, int dx, int dy) {
	}
	
	@Override
	public void dragUIComponent(UIComponent component, int dx, int dy, int x, int y) {
	}
	
	@Override
	public void pressUIComponent(UIComponent component, int x, int y) {
	}
	
	@Override
	public void releaseUIComponent(UIComponent component, int x, int y) {
	}
	
	@Override
	public void releasPressedUIComponent(UIComponent component) {
	}
	
	@Override
	public void flingUIComponent(UIComponent component, int velX, int velY) {
	}
	
	@Override
	public void animateYUIComponent(UIComponent component, int newY) {
	}
	
	@Override
	public void finishAnimationYUIComponent(UIComponent component) {
	}
	
	@Override
	public void finishAnimationHeightUIComponent(UIComponent component) {
	}
	
	@Override
	public void animateWidthUIComponent(UIComponent component, int newWidth) {
	}
	
	@Override
	public void finishAnimationWidthUIComponent(UIComponent component) {
	}
	
	@Override
	public void animateXUIComponent(UIComponent component, int newX) {
	}
	
	@Override
	public void finishAnimationXUIComponent(UIComponent component) {
	}
	
	@Override
	public void animateHeightUIComponent(UIComponent component, int newHeight) {
	}
	
	@Override
	public void overUIComponent(UIComponent component, int x, int y, boolean first) {
	}
}
