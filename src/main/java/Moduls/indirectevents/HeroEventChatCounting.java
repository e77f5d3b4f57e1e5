/*
 * Stores a player count for a chat room read from the stream, then asks the chat to refresh its
 * header-dependent data.
 */
package Moduls.indirectevents;

import Base.Com;

import Moduls.chat.Chat;

import java.io.DataInputStream;

public class HeroEventChatCounting extends HeroEvent {

	private int roomType;
	private int countPlayers = 0;

	public void loadFromStream(DataInputStream dis) throws Exception {
		roomType = dis.readInt();
		countPlayers = dis.readInt();
	}

	public void apply() throws Exception {
		// Only room types 0 and 1 update a counter. Any other type changes nothing but still
		// triggers the refresh below.
		switch (roomType) {
		case 0: // common chat
			Com.playersInChat = countPlayers;
			break;
		case 1: // clan chat
			Com.playersInClanChat = countPlayers;
			break;
		}

		Chat.instance.onHeaderDependentDataChanged();
	}

	public void onAfterDataVersionApply() throws Exception {
	}

}
