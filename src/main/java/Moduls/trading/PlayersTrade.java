/*
 * Holds one trade between two players, read from the stream as an id, two suggestions, a clan flag
 * and an expiry value. It stamps the local clock at load time beside that expiry value, and it
 * picks either side of the trade by player id.
 */
package Moduls.trading;

import Base.Com;

import java.io.DataInputStream;
import java.io.IOException;

public class PlayersTrade {

	public int id;

	public TradeSuggestion suggestion1;
	public TradeSuggestion suggestion2;
	
	public boolean inClan = false;
	
	public boolean haveNew = false;
	

	public long expireTimeOnLoad;

	public long loadTime ;
	
	public PlayersTrade(DataInputStream dis) throws IOException {
		readForClient(dis);
	}
	
	public void readForClient(DataInputStream dis) throws IOException {
		this.id = dis.readInt();
		this.suggestion1 = new TradeSuggestion(dis);
		this.suggestion2 = new TradeSuggestion(dis);
		this.inClan = dis.readBoolean();
		this.expireTimeOnLoad = dis.readLong();
		this.loadTime =  System.currentTimeMillis();
	}
	
	/**
	 * Returns the suggestion whose playerId matches, checking suggestion1 first, or null when
	 * neither side matches.
	 */
	public TradeSuggestion findSuggestion(int playerId) {
		return suggestion1.playerId == playerId ? suggestion1 :
				(suggestion2.playerId == playerId ? suggestion2 : null);
	}
	
	/**
	 * Returns the opposite side: a match on suggestion1 gives suggestion2 and the reverse; an
	 * unknown id gives null.
	 */
	public TradeSuggestion findInvertSuggestion(int playerId) {
		return suggestion1.playerId == playerId ? suggestion2 :
				(suggestion2.playerId == playerId ? suggestion1 : null);
	}

	public int getTax() {
		return inClan ? Com.c_trade_offer_tax_clan : Com.c_trade_offer_tax;
	}
	
}
