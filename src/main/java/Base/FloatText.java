/*
 * Holds a text block with fixed show, click-protection, click-hold and delay times, plus spendTime
 * and clicked, which the caller updates.
 */
package Base;

import Engine.MystText;

public class FloatText {
	public final MystText text;
	public int spendTime = 0;
	public final int showTime, clickProtectionTime, clickHoldTime;
	public final int delay;
	public boolean clicked = false;
	
	public FloatText(MystText text, int showTime, int clickProtectionTime, int clickHoldTime, int delay) {
		this.text = text;
		this.showTime = showTime;
		this.clickProtectionTime = clickProtectionTime;
		this.clickHoldTime = clickHoldTime;
		this.delay = delay;
	}
}
