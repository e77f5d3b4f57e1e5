/*
 * Reloads the player's quest list. loadFromStream passes the whole payload straight to
 * QuestStrateg.instance while reading, so applyForStrateg has nothing to do.
 */
package Moduls.strategevents;

import Moduls.quests.QuestStrateg;

import java.io.DataInputStream;

public class StrategFullQuestsSynchEvent extends StrategSendEvent {


    protected StrategFullQuestsSynchEvent(byte elementId) {
        super(elementId);
    }

    public void loadFromStream(DataInputStream dis) throws Exception {
        QuestStrateg.instance.loadFromStreamJustQuests(dis, false);
    }


    public void applyForStrateg() throws Exception {
    }
}
