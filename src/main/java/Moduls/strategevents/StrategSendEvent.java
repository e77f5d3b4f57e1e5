/*
 * Base class for every player-state event that StrategEventsParser builds. Subclasses read their
 * payload in loadFromStream and write it into shared state in applyForStrateg.
 */
package Moduls.strategevents;

import Base.IndirectNetworkHandler;

import Moduls.Strategist;

import java.io.DataInputStream;

public abstract class StrategSendEvent implements IndirectNetworkHandler.Event {
    public byte elementId;

    protected StrategSendEvent(byte elementId) {
        this.elementId = elementId;
    }

    /**
     * Declared final, so every event's apply ends with Strategist.instance.onChanged(true) after
     * the subclass update.
     */
    public final void apply() throws Exception {
        applyForStrateg();
        Strategist.instance.onChanged(true);
    }

    public void onAfterDataVersionApply() throws Exception {
    }

    public int applyPriority() {
        return 1;
    }

    public abstract void loadFromStream(DataInputStream dataInputStream) throws Exception;

    public abstract void applyForStrateg() throws Exception;
}
