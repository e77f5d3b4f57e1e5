/*
 * Event that reads a player id from a stream and, when applied, removes that player's duel
 * proposal from the shared list, optionally showing a floating notice.
 */
package ralroto.calls;

import Base.GameCommons;

import Engine.Mystery;

import Moduls.indirectevents.HeroEvent;

import java.io.DataInputStream;

public class HeroEventRemoveBattleCall extends HeroEvent
{
	private boolean withNotify;
	private int withPlayerId;
	
	public HeroEventRemoveBattleCall()
	{
	}

	public void loadFromStream(DataInputStream dis) throws Exception
	{
		withNotify = dis.readBoolean();
		withPlayerId = dis.readInt();
	}
	
	public void apply() throws Exception
	{
		BattleCall battleCall = BattleCallsHero.instance.removeBattleCall(withPlayerId);
		// The notice uses the removed call's stored name, so it is shown only when a call for this
		// id actually existed.
		if (withNotify && battleCall != null) GameCommons.instance.showFloatText(Mystery.stringFormat("Дуэль отклонена\n%", battleCall.withPlayerName));
	}
	
	public void onAfterDataVersionApply() throws Exception { }
}
