/*
 * Draw-order entry that renders one battle unit and reports a visual frame built from the unit's
 * paddings around (rx, ry). Instances come from a shared pool: getInstance fills a pooled object,
 * and returnInstance clears its references and hands it back, so an element must not be used once
 * returned.
 */
package ralroto.client;

import Moduls.DrawOrderElement;
import Moduls.DrawOrderElementFactory;

import ralroto.Battle;
import ralroto.BattleUnit;

import javax.microedition.lcdui.Graphics;

public class BattleDrawUnitOrderElement extends DrawOrderElement
{
	/**
	 * Pool is seeded with a blank prototype; the constructor skips paddings when the unit is null.
	 */
	private static final DrawOrderElementFactory factory = new DrawOrderElementFactory(
			new BattleDrawUnitOrderElement((short)-1, (short)-1, (short)-1, null, null) ); 
	
	private BattleUnit unit;
	private Battle battle;
	/**
	 * Indexed left, right, top, bottom, as the frame getters read them.
	 */
	private int[] paddings;

	private BattleDrawUnitOrderElement(short rx, short ry, short sortInd, BattleUnit unit, Battle battle)
	{
		super(rx, ry, sortInd);
		this.unit = unit;
		this.battle = battle;
		this.paddings = null;
		if (unit != null) this.paddings = unit.getPaddings();
	}

	public void draw(Graphics g)
	{
		unit.draw(g, battle.drawUnDoneAct, battle);
	}
	
	public boolean isHaveVisualFrame()
	{
		return true;
	}

	
	public int getVisualFrameLeft()
	{
		// Example: rx 100 with a left padding of 12 gives a left edge of 88.
		return rx - paddings[0];
	}

	
	public int getVisualFrameRight()
	{
		return rx + paddings[1];
	}

	
	public int getVisualFrameTop()
	{
		return ry - paddings[2];
	}

	
	public int getVisualFrameBottom()
	{
		return ry + paddings[3];
	}

	public DrawOrderElement newInstance()
	{
		return new BattleDrawUnitOrderElement((short)-1, (short)-1, (short)-1, null, null);
	}

	/**
	 * References are cleared before pooling so an idle pooled element keeps no battle or unit
	 * alive.
	 */
	public void returnInstance()
	{
		this.battle = null;
		this.unit = null;
		this.paddings = null;
		factory.returnInstance(this);
	}
	
	public static BattleDrawUnitOrderElement getInstance(short rx, short ry, short sortInd, BattleUnit unit, Battle battle)
	{
		BattleDrawUnitOrderElement res = (BattleDrawUnitOrderElement) factory.getInstance();
		res.rx = rx;
		res.ry = ry;
		res.sortInd = sortInd;
		res.unit = unit;
		// Unlike the constructor, this reads paddings without a null check, so unit must be
		// non-null here.
		res.paddings = unit.getPaddings(); 
		res.battle = battle;
		return res;
	}
	
}
