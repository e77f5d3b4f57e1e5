/*
 * Keeps the hero's duel proposals in one shared instance, newest first; addBattleCall keeps a
 * single entry per player id, and removeBattleCall takes entries out by id. getCalls hands out the
 * live vector itself.
 */
package ralroto.calls;

import java.util.Vector;

public class BattleCallsHero
{
	public static final BattleCallsHero instance = new BattleCallsHero();
	
	private final Vector calls = new Vector();
	
	private BattleCallsHero() { }
	
	public void reset()
	{
		calls.removeAllElements();
	}
	
	public boolean containsBattleCall(int withPlayerId)
	{
		for (int i = 0; i < calls.size(); i++) if (((BattleCall) calls.elementAt(i)).withPlayerId == withPlayerId) return true;
		return false;
	}
	
	public Vector getCalls()
	{
		return calls;
	}
	
	public int getCallsCount()
	{
		return calls.size();
	}
	
	public void addBattleCall(BattleCall battleCall)
	{
		// Removes any call already stored for this player, stepping i back after each removal so
		// the element shifted into slot i is still checked; the new call then goes in front.
		for (int i = 0; i < calls.size(); i++)
			if (((BattleCall) calls.elementAt(i)).withPlayerId == battleCall.withPlayerId) { calls.removeElementAt(i); i--; }
		calls.insertElementAt(battleCall, 0);
	}
	
	public BattleCall removeBattleCall(int withPlayerId)
	{
		BattleCall res = null;
		// Removes every entry with this id and returns the last one removed, or null when none
		// matched.
		for (int i = 0; i < calls.size(); i++)
			if (((BattleCall) calls.elementAt(i)).withPlayerId == withPlayerId) { res = (BattleCall) calls.elementAt(i); calls.removeElementAt(i); i--; }
		return res;
	}
}
