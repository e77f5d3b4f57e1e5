/*
 * Holds one duel proposal with another player, stamped with the engine clock at creation so its
 * title can blink briefly.
 */
package ralroto.calls;

import Engine.Mystery;

public class BattleCall
{
	public boolean initiator;
	public int withPlayerId;
	public String withPlayerName;
	public long sinceTime;
	
	public BattleCall(boolean initiator, int withPlayerId, String withPlayerName)
	{
		this.initiator = initiator;
		this.withPlayerId = withPlayerId;
		this.withPlayerName = withPlayerName;
		this.sinceTime = Mystery.currentTimeMillis;
	}
	
	public String getTitleForFastInfo()
	{
		// For the first 1800 ms the prefix is swapped for two spaces in the second half of each
		// 600 ms cycle (e.g. at 350 ms, 350 % 600 = 350 ≥ 300 gives spaces); after that the prefix
		// stays.
		return (Mystery.currentTimeMillis - sinceTime < 1800 && (Mystery.currentTimeMillis - sinceTime) % 600 >= 300 ? "  " : "\u0370\u0371") + withPlayerName;
	}
}
