/*
 * Buff icon drawn relative to a centre point: it stays still for its first second, then rises by a
 * few pixels until its time runs out. The caller advances it with animate and draws it with draw;
 * cloneTo copies the whole state, including elapsed time.
 */
package ralroto.client;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleDrawBuffEffect
{
	public static final int TYPE_BUFF = 0;
	
	public int type = TYPE_BUFF;
	
	public Image image;
	public int baseYOffset, baseXOffset, animVertOffset;
	public int reqTime;
	public int curTime;
	
	public BattleDrawBuffEffect(Image image, int baseXOffset, int baseYOffset)
	{
		this.image = image;
		this.baseYOffset = baseYOffset;
		this.baseXOffset = baseXOffset;
		this.animVertOffset = 8;
		this.reqTime = 1200;
		this.curTime = 0;
	}
	
	public BattleDrawBuffEffect cloneTo()
	{
		// The constructor's defaults are overwritten field by field, so the copy keeps any changed
		// reqTime or animVertOffset.
		BattleDrawBuffEffect res = new BattleDrawBuffEffect(null, 0, 0);
		res.image = image;
		res.baseYOffset = baseYOffset;
		res.baseXOffset = baseXOffset;
		res.animVertOffset = animVertOffset;
		res.reqTime = reqTime;
		res.curTime = curTime;
		res.type = type;
		return res;
	}
	
	public boolean animate(int time)
	{
		// Returns true only on a call made after curTime already reached reqTime; the step that
		// reaches it still returns false. curTime is clamped so it never passes reqTime.
		if (curTime >= reqTime) return true;
		curTime += time;
		if (curTime > reqTime) curTime = reqTime;
		return false;
	}
	
	public void draw(Graphics g, int cx, int cy)
	{
		switch (type)
		{
		case TYPE_BUFF:
			// With defaults reqTime 1200 and animVertOffset 8, at curTime 1100 the lift is 8 * 100
			// / 200 = 4 pixels; the formula needs reqTime above 1000.
			g.drawImage(image, cx + baseXOffset, cy + baseYOffset - (curTime < 1000 ? 0 : animVertOffset * (curTime - 1000) / (reqTime - 1000)), Graphics.LEFT | Graphics.BOTTOM);
			break;
		}
	}
}
