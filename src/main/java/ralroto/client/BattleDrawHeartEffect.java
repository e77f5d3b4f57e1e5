/*
 * Floating row of text and up to two images that moves from fromYOffset to toYOffset, holds there,
 * then slides up by one camera height. Construction picks a font by colour and measures the row so
 * it is centred on the draw point; cloneTo copies those results without measuring again. animate
 * advances the shared clock, and draw positions the row by phase and returns minus the row height
 * at most once per effect, the first time the row is near or at its target.
 */
package ralroto.client;

import Engine.Camera;
import Engine.MystFont;

import ralroto.BattleUnit;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleDrawHeartEffect
{
	public static final byte COLOR_RED = 0;
	public static final byte COLOR_GREEN = 1;
	public static final byte COLOR_YELLOW = 2;

	private static final int ANIM_TIME_PHASE_0 = 300;
	private static final int ANIM_TIME_PHASE_1 = 700;
	private static final int ANIM_TIME_PHASE_2 = 400;
	/**
	 * Total is 1400 ms: 300 ms moving, 700 ms holding, 400 ms sliding out.
	 */
	private static final int ANIM_TIME_TOTAL = ANIM_TIME_PHASE_0 + ANIM_TIME_PHASE_1 + ANIM_TIME_PHASE_2;
	/**
	 * Set after draw has returned the negative height, so that value is given back only once.
	 */
	private boolean wasOffsetReport = false;
	
	public int curTime = 0;
	public byte color;
	public String text;
	public Image postfix1Image;
	public Image postfix2Image;
	public int fromYOffset, toYOffset;

	private MystFont colorFont;
	
	/**
	 * Left x of the text, the first image and the second image relative to the centre, plus the
	 * tallest part's height.
	 */
	public int calcXOffset0, calcXOffset1, calcXOffset2, calcMaxHeight;
	
	private BattleDrawHeartEffect(byte color, String text, Image postfix1Image, Image postfix2Image, int fromYOffset, int toYOffset, boolean calculate)
	{
		this.color = color;
		this.text = text;
		this.postfix1Image = postfix1Image;
		this.postfix2Image = postfix2Image;
		this.fromYOffset = fromYOffset;
		this.toYOffset = toYOffset;
		
		this.wasOffsetReport = false;
		
		if (calculate)
		{
			switch (color)
			{
			case COLOR_RED: colorFont = BattleUnit.dRFont; break;
			case COLOR_GREEN: colorFont = BattleUnit.dGFont; break;
			case COLOR_YELLOW: colorFont = BattleUnit.mFont; break;
			default: colorFont = BattleUnit.mFont;
			}
			int textWidth = text == null ? 0 : colorFont.getTextWidth(text);
			int img1Width = postfix1Image == null ? 0 : postfix1Image.getWidth();
			// Example: text 30, image widths 10 and 20 give offsets -30, 0 and 10, so the 60-pixel
			// row spans -30 to 30.
			calcXOffset0 = -(textWidth + img1Width + (postfix2Image == null ? 0 : postfix2Image.getWidth()))/2;
			calcXOffset1 = calcXOffset0 + textWidth;
			calcXOffset2 = calcXOffset1 + img1Width;
			calcMaxHeight = 0;
			if (text != null) calcMaxHeight = Math.max(calcMaxHeight, colorFont.fontHeight);
			if (postfix1Image != null) calcMaxHeight = Math.max(calcMaxHeight, postfix1Image.getHeight());
			if (postfix2Image != null) calcMaxHeight = Math.max(calcMaxHeight, postfix2Image.getHeight());
		}
	}
	
	public BattleDrawHeartEffect(byte color, String text, Image postfix1Image, Image postfix2Image, int fromYOffset, int toYOffset)
	{
		this(color, text, postfix1Image, postfix2Image, fromYOffset, toYOffset, true);
	}

	public BattleDrawHeartEffect cloneTo()
	{
		// Passing false skips the font lookup and measuring; the results, including the font, are
		// copied below.
		BattleDrawHeartEffect res = new BattleDrawHeartEffect(color, text, postfix1Image, postfix2Image, fromYOffset, toYOffset, false);
		res.curTime = curTime;
		res.calcXOffset0 = calcXOffset0;
		res.calcXOffset1 = calcXOffset1;
		res.calcXOffset2 = calcXOffset2;
		res.colorFont = colorFont;
		res.calcMaxHeight = calcMaxHeight;
		res.wasOffsetReport = wasOffsetReport;
		return res;
	}
	
	public boolean animate(int time)
	{
		// Same rule as the buff effect: true only once curTime was already at the total before
		// this call.
		if (curTime >= ANIM_TIME_TOTAL) return true;
		curTime += time;
		if (curTime > ANIM_TIME_TOTAL) curTime = ANIM_TIME_TOTAL;
		return false;
	}

	public int draw(Camera screenCamera, Graphics g, int cx, int cy)
	{
		int res = 0;
		long tTime = curTime;
		int dy;
		{
			// Fallback used only if curTime exceeds the total, which animate never allows.
			dy = -screenCamera.getCh();
			if (tTime <= ANIM_TIME_PHASE_0)
			{
				// Linear move over 300 ms; the long cast keeps the product from overflowing. From
				// 0 to -60 at 150 ms gives dy = -60 * 150 / 300 = -30.
				dy = (int) (((long)(toYOffset - fromYOffset)) * tTime / ANIM_TIME_PHASE_0) + fromYOffset;
				// Reports the height once the moving row is within its own height of the target.
				if (!wasOffsetReport && Math.abs(toYOffset - dy) <= calcMaxHeight)
				{
					res = -calcMaxHeight;
					wasOffsetReport = true;
				}
			}
			else
			{
				tTime -= ANIM_TIME_PHASE_0;
				if (tTime <= ANIM_TIME_PHASE_1)
				{
					dy = toYOffset;
					if (!wasOffsetReport)
					{
						res = -calcMaxHeight;
						wasOffsetReport = true;
					}
				}
				else
				{
					tTime -= ANIM_TIME_PHASE_1;
					if (tTime <= ANIM_TIME_PHASE_2)
					{
						// Slides up from toYOffset by a share of the camera height; halfway (200
						// of 400 ms) it is half a camera height higher.
						dy = -(int) (((long)(screenCamera.getCh() * tTime)) / ANIM_TIME_PHASE_2) + toYOffset;
						if (!wasOffsetReport)
						{
							res = -calcMaxHeight;
							wasOffsetReport = true;
						}
					}
				}
			}
		}
		// Text is drawn from its top, one font height above cy + dy, so its bottom lines up with
		// the images anchored LEFT | BOTTOM at that y.
		if (text != null) colorFont.writeText(g, text, calcXOffset0 + cx, cy + dy - colorFont.fontHeight);
		if (postfix1Image != null) g.drawImage(postfix1Image, calcXOffset1 + cx, cy + dy, Graphics.LEFT | Graphics.BOTTOM);
		if (postfix2Image != null) g.drawImage(postfix2Image, calcXOffset2 + cx, cy + dy, Graphics.LEFT | Graphics.BOTTOM);
		return res;
	}
}
