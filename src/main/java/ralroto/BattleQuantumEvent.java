/*
 * Groups the events of one time step. applyEvents passes to the battle, in array order, only those
 * whose phase matches, so each phase needs its own call. cloneTo clones every event.
 */
package ralroto;

public class BattleQuantumEvent {
public final BattleEvent[] battleEvents;

public BattleQuantumEvent(BattleEvent[] battleEvents_) {
	battleEvents = battleEvents_;
}
public BattleQuantumEvent cloneTo() throws Exception {
	BattleEvent[] tmp = new BattleEvent[battleEvents.length];
	for (int i = 0; i < tmp.length; i++) tmp[i] = battleEvents[i].cloneTo();
	return new BattleQuantumEvent(tmp);
}
public void applyEvents(Battle battle, int phase) {
	for (int i = 0; i < battleEvents.length; i++) {
		BattleEvent battleEvent = battleEvents[i];
		if (battleEvent.getEventPhase() == phase) battle.applyEvent(battleEvent);
	}
}

}
