/*
 * Reads a batch of chat messages. While loading, it records each writer and, when the pack is
 * marked newest, adds head messages. Apply then passes every message to the chat in stream order.
 */
package Moduls.indirectevents;

import Moduls.chat.Chat;
import Moduls.chat.ChatMessage;

import java.io.DataInputStream;

public class HeroEventChatMessagesPack extends HeroEvent {

	private ChatMessage[] messages;

	public void loadFromStream(DataInputStream dis) throws Exception {
		boolean newest = dis.readBoolean();

		messages = new ChatMessage[dis.readInt()];

		for (int i = 0; i < messages.length; i++) {
			ChatMessage message = new ChatMessage(dis);
			// Messages with a negative player id skip writer tracking and head display, but they
			// are still stored and delivered in apply.
			if (message.playerId >= 0) {
				Chat.instance.addLastWriterFromUncommonThread(message.playerId);
				if (newest) {
					Chat.instance.addHeadMessage(message);
				}
			}
			messages[i] = message;
		}
	}

	public void apply() throws Exception {
		for (int i = 0; i < messages.length; i++) {
			ChatMessage message = messages[i];
			Chat.instance.incomeMessage(message);
		}
	}

	public void onAfterDataVersionApply() throws Exception {
	}

}
