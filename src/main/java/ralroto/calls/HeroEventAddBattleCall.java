/*
 * Event that reads one duel proposal from a stream and, when applied, puts it at the front of the
 * shared call list, showing a floating notice with the player's name if the notify flag was set.
 */
package ralroto.calls;

import Base.GameCommons;

import Engine.Mystery;

import Moduls.indirectevents.HeroEvent;

import java.io.DataInputStream;

public class HeroEventAddBattleCall extends HeroEvent
{
	private boolean withNotify;
	private boolean initiator;
	private int withPlayerId;
	private String withPlayerName;
	
	public HeroEventAddBattleCall()
	{
	}

	public void onAfterDataVersionApply() throws Exception { }
	
	/**
	 * Read order is notify flag, initiator flag, int player id, then a UTF name; the stream must
	 * be laid out in exactly this order.
	 */
	public void loadFromStream(DataInputStream dis) throws Exception
	{
		withNotify = dis.readBoolean();
		initiator = dis.readBoolean();
		withPlayerId = dis.readInt();
		withPlayerName = dis.readUTF();
	}
	
	public void apply() throws Exception
	{
		BattleCallsHero.instance.addBattleCall(new BattleCall(initiator, withPlayerId, withPlayerName));
		if (withNotify) GameCommons.instance.showFloatText(Mystery.stringFormat("Предложение дуэли\n%", withPlayerName));
	}
}
