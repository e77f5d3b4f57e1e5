/*
 * Reads a count-prefixed list of ints and hands the whole array to the chat in apply.
 */
package Moduls.indirectevents;

import Moduls.chat.Chat;

import java.io.DataInputStream;

public class HeroEventChatUnreadnPrivates extends HeroEvent {

	private int[] unreadnPrivates;

	public void loadFromStream(DataInputStream dis) throws Exception {
		// A count of zero gives an empty array, and a negative count makes the array creation
		// throw.
		unreadnPrivates = new int[dis.readInt()];
		for (int i = 0; i < unreadnPrivates.length; i++) {
			unreadnPrivates[i] = dis.readInt();
		}
	}

	public void apply() throws Exception {
		Chat.instance.incomeUnreadnPrivates(unreadnPrivates);
	}

	public void onAfterDataVersionApply() throws Exception {
	}

}
