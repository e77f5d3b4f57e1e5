/*
 * Numeric entry screen built on the digit keyboard base: init stores the current value and the
 * bounds, recalcParams wraps a range caption to the bottom window width, and paintUIComponent
 * draws that caption and the entered text on component 100. Every edit is normalized by onFixText,
 * and onTextChanged posts event 9 with the value clamped to [minValue, maxValue] to the current
 * listener and to the common events. Selecting posts event 11 only for in-range text and otherwise
 * rewrites the text to the clamped value. Cancel posts event 10 with no value.
 */
package SyleNor;

import Engine.MystString;
import Engine.MystText;
import Engine.Mystery;

import javax.microedition.lcdui.Graphics;

public class GUIActivityNumber extends GUIActivityKeyboard implements UIComponentHandler
{
	/**
	 * Used both as the x and y inset of the drawn text; the wrap width subtracts it once per side.
	 */
	private static final int DRAW_TEXT_HORIZ_PADDING = 2;
	
	private MystText infoText = new MystText();
	private int minValue, maxValue;
	private String hintText;
	
	public GUIActivityNumber(GUIHandler guiHandler, Object context)
	{
		super(guiHandler, new String[][][]{{{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "\u033a\u033b"}}}, -1, -1, 10, 0, -1, -1, -1, -1, context);
	}
	
	protected void init(int curVal, int minVal, int maxVal, String hintText)
	{
		minValue = minVal;
		maxValue = maxVal;
		this.hintText = hintText;
		
		// Kept as text because the keyboard base edits currentText directly.
		currentText = String.valueOf(curVal);
	}
	
	public void activate()
	{
		super.activate();
	}
	protected void recalcParams()
	{
		// Each '%' is replaced in turn by the minimum and then the maximum.
		String text = Mystery.stringFormat("от % до %:", '%', new String[]{String.valueOf(minValue), String.valueOf(maxValue)});
		// Rebuilt on every layout pass so the wrapping follows the current bottom window width.
		infoText = new MystText();
		MystString mystString = new MystString();
		mystString.Create(text, guiHandler.font);
		infoText.create(mystString, getWidthForText(), guiHandler.textSpacing, guiHandler.font);
		
		guiHandler.initWindowsParams();
		super.recalcParams();
	}
	protected int getWidthForText()
	{
		// For example, a width of 100 gives 96; the result is clamped to at least 1 so wrapping
		// never gets a zero or negative width.
		return Math.max(1, guiHandler.botWindow.widthContent - (DRAW_TEXT_HORIZ_PADDING << 1));
	}
	protected int[] getButtonsParams()
	{
		return super.getButtonsParams();
	}
	public int getBotWindowAddingOffset()
	{
		return GUIHandler.getSoftkeyHeight(guiHandler.font, guiHandler.softSpacing) + 8;
	}
	protected int getKeyboardTopPadding()
	{
		// info rows plus one row for the entered value
		int padding = (infoText.getRowsCount() + 1) * (guiHandler.font.fontHeight + guiHandler.textSpacing) + 2;
		return padding;
	}
	public void paintUIComponent(UIComponent uiComponent, Graphics g)
	{
		super.paintUIComponent(uiComponent, g);
		
		switch(uiComponent.id)
		{
			case 100:
			{
				// The info text is clipped to the keyboard top padding, so it never overlaps the
				// keys.
				infoText.draw(g, DRAW_TEXT_HORIZ_PADDING, DRAW_TEXT_HORIZ_PADDING, getWidthForText(), getKeyboardTopPadding(), 0, 0, guiHandler.font);
				
				String text = currentText + hintText;
				int w = guiHandler.font.getTextWidth(text);
				// Centred horizontally, and placed just below the last info row.
				guiHandler.font.writeText(g, text, (uiComponent.widthContent - w) / 2, infoText.getRowsCount() * (guiHandler.font.fontHeight + guiHandler.textSpacing) + DRAW_TEXT_HORIZ_PADDING);
			}
			break;
		}
	}
	protected String onLeftSoftText()
	{
		// While the text is unparsable or out of range, the left soft key shows its own label
		// instead of the base one.
		return (isGoodText(currentText)) ? super.onLeftSoftText() : "\u0340\u0341В рамки";
	}
	protected String onFixText(String text)
	{
		// strip leading zeros
		while(text.length() > 1)
		{
			if(text.charAt(0) == '0')
				text = text.substring(1);
			else
				break;
		}
		if(text.length() == 0)
			text = "0";
		
		String maxText = String.valueOf(maxValue);
		// Allows one more digit than maxValue has: with max 250 at most 4 characters remain, so
		// "12345" becomes "1234".
		while(text.length() > maxText.length() + 1)
			text = text.substring(0, text.length() - 1);
		
		return text;
	}
	protected void onTextChanged(String text)
	{
		guiHandler.botWindow.needRedraw = true;
		
		// Listeners only ever get a clamped value: with min 5 and max 50, "70" is reported as 50.
		int val = textToVal(text);
		if(guiHandler.currentEventListener != null)
			guiHandler.addActionEvent(guiHandler.currentEventListener, 9, new Integer(val));
		if(guiHandler.commonEvents != null)
			guiHandler.addActionEvent(guiHandler.commonEvents, 9, new Integer(val));
	}
	protected void onTextSelected(String text)
	{
		boolean isGood = isGoodText(text);
		
		if(isGood)
		{
			int val = textToVal(text);
			if(guiHandler.currentEventListener != null)
				guiHandler.addActionEvent(guiHandler.currentEventListener, 11, new Integer(val));
			if(guiHandler.commonEvents != null)
				guiHandler.addActionEvent(guiHandler.commonEvents, 11, new Integer(val));
		}
		else
		{
			// With min 5, "3" becomes "5" and is reported as a change, not a selection.
			int val = textToVal(text);
			currentText = String.valueOf(val);
			currentText = onFixText(currentText);
			onTextChanged(currentText);
		}
	}
	protected void onTextCancel()
	{
		if(guiHandler.currentEventListener != null)
			guiHandler.addActionEvent(guiHandler.currentEventListener, 10, null);
		if(guiHandler.commonEvents != null)
			guiHandler.addActionEvent(guiHandler.commonEvents, 10, null);
	}
	/**
	 * An empty or non-numeric string fails parsing and gives false.
	 */
	private boolean isGoodText(String text)
	{
		boolean result = false;
		int val;
		try
		{
			val = Integer.parseInt(text);
		}
		catch(Exception ex)
		{
			return result;
		}
		if(val >= minValue && val <= maxValue)
			result = true;
		
		return result;
	}
	private int textToVal(String text)
	{
		int val;
		try
		{
			val = Integer.parseInt(text);
		}
		catch(Exception ex)
		{
			// Unparsable text falls back to minValue.
			val = minValue;
		}
		if(val < minValue)
			val = minValue;
		else if(val > maxValue)
			val = maxValue;
		
		return val;
	}
	public void clickUIComponent(UIComponent uiComponent)
	{
		super.clickUIComponent(uiComponent);
		
		switch(uiComponent.id)
		{
			case 10:
				clickLeftSoft();
			break;
			
			case 11:
				// false is passed as byBackgroundClick.
				clickRightSoft(false);
			break;
		}
	}
}
