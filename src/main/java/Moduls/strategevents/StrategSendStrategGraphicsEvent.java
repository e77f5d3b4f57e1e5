/*
 * Reads a StrategGraphic, then the attack sprite, base offsets and latency in that order, and on
 * apply copies all five values onto the strategist.
 */
package Moduls.strategevents;

import Moduls.StrategGraphic;
import Moduls.Strategist;

import java.io.DataInputStream;

public class StrategSendStrategGraphicsEvent extends StrategSendEvent {
	
	public StrategGraphic content;
	/**
	 * The defaults -2, 0, -13 and 0 last only until loadFromStream overwrites them. Applying an
	 * unloaded event would copy these defaults and a null graphic.
	 */
	public int atackSprite = -2;
	public int atackBaseX = 0;
	public int atackBaseY = -13;
	public int atackLatency = 0;

	protected StrategSendStrategGraphicsEvent(byte elementId) {
		super(elementId);
	}

	public void loadFromStream(DataInputStream dis) throws Exception {
		content = new StrategGraphic();
		content.readFromNet(dis);
		atackSprite = (int) dis.readShort();
		atackBaseX =  (int) dis.readShort();
		atackBaseY =  (int) dis.readShort();
		atackLatency = dis.readInt();
	}

	
	public void applyForStrateg() throws Exception {
		Strategist.instance.avatarGraphic = content;
		Strategist.instance.atackSprite = atackSprite;
		Strategist.instance.atackBaseX = atackBaseX;
		Strategist.instance.atackBaseY = atackBaseY;
		Strategist.instance.atackLatency = atackLatency;
	}
	
}
