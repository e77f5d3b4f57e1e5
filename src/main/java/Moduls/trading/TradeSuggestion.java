/*
 * Holds one player's side of a trade read from the stream. It tracks a "new" highlight that makes
 * the title blink for a while after markNew, and it compares itself with another side by gold and
 * by item ids and counts.
 */
package Moduls.trading;

import Engine.Mystery;

import Moduls.InventoryItem;
import Moduls.Strategist;

import java.io.DataInputStream;
import java.io.IOException;

public class TradeSuggestion {

	public int playerId;
	public String playerName;
	public long gold = 0;
	public InventoryItem[] items = new InventoryItem[0];
	public boolean isAccept = false;

	public long lastChangeTime = 0;
	
	public boolean haveNew = false;
	public long haveNewSinceTime = 0;
	
	protected TradeSuggestion(DataInputStream dis) throws IOException {
		readForClient(dis);
	}

	public void readForClient(DataInputStream dis) throws IOException {
		this.playerId = dis.readInt();
		this.playerName = dis.readUTF();
		this.gold = dis.readLong();
		this.isAccept = dis.readBoolean();
		// The stream gives how long ago the last change happened, and subtracting that from the
		// local clock turns it into a local timestamp; for example, 5000 read at local time 100000
		// gives 95000.
		this.lastChangeTime = System.currentTimeMillis() - dis.readLong();
		this.items = new InventoryItem[dis.readByte()];
		for (int i=0; i<items.length; i++) {
			items[i] = Strategist.loadIndventoryItem(dis);
		}
	}

	/**
	 * The prefix alternates in 300-unit halves for the first 1800 after markNew. At 700 elapsed,
	 * 700 % 600 = 100, so the icon prefix shows; at 950, 950 % 600 = 350, so two spaces show.
	 */
	public String getTitleForFastInfo() {
		return (
			haveNew && (Mystery.currentTimeMillis - haveNewSinceTime) < 1800 &&
				((Mystery.currentTimeMillis - haveNewSinceTime) % 600 ) >= 300  ?
					"  " : "\u036a\u036b") +
			playerName;
	}
	
	public void fixNew() {
		haveNew = false;
	}
	
	public void markNew() {
		haveNew = true;
		haveNewSinceTime = Mystery.currentTimeMillis;
	}
	
	public boolean isChanged(TradeSuggestion compare) {
		boolean changed = true;
		if (gold == compare.gold && items.length == compare.items.length) {
			for (int i=0; i<items.length; i++) {
				InventoryItem item1 = items[i];
				InventoryItem item2 = compare.items[i];
				if (item1.id != item2.id || item1.count != item2.count) {
					return changed;
				}
			}
			changed = false;
		}
		return changed;
	}
}
