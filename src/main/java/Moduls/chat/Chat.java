/*
 * Holds the client's chat state: a newest-first history capped at 100 messages, recent private
 * writers, per-channel unread flags, speech bubbles above heroes and the last party message for
 * the battle view. Incoming messages update history and unread flags and ask the game thread to
 * blink the matching channel. ChatWindow pulls header and flow text from here. Ids of private
 * channels that were read gather in markPrivates until pullMarkPrivatesList takes them. Most state
 * is guarded by the instance monitor, while lastWriters and headMessages use their own locks.
 */
package Moduls.chat;

import Base.ChatWindow;
import Base.Com;
import Base.GameCommons;
import Base.IndirectNetworkHandler;
import Base.NetRequest;

import Engine.Mystery;

import Moduls.Strategist;

import Resources.StringResources;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Chat {

	public static final Chat instance = new Chat();
	public static ChatWindow chatWindow = new ChatWindow();

	private static final int MESSAGES_MAX = 100;
	private static final int LAST_WRITERS_MAX = 20;
	private static final long HEAD_MESSAGE_TIME = 6000L;
	private static final String[] CHANNEL_NAMES = {"Общий чат", "Чат клана", "Приват", "Чат отряда"};

	/**
	 * Trimmed on insert; e.g. the 101st message drops the oldest one at index 100.
	 */
	private final Vector messages = new Vector(); // newest first
	private final Vector lastWriters = new Vector();
	/**
	 * Keyed by player id, so each player has at most one bubble and a newer message replaces the
	 * older one.
	 */
	private final Hashtable headMessages = new Hashtable();
	/**
	 * Player id to name cache, filled from incoming messages and name lookups and used in the
	 * private channel header.
	 */
	private final Hashtable playerNames = new Hashtable();
	private final Vector unreadnPrivates = new Vector();
	/**
	 * Private channel ids marked as read, kept without duplicates until pulled.
	 */
	private final Vector markPrivates = new Vector();
	private boolean unreadnCommon = false;
	private boolean unreadnClan = false;
	private boolean unreadnParty = false;
	private boolean showPrivatesInCommon = true;
	private boolean showClanInCommon = true;
	private boolean showPartyInCommon = true;
	private ChatMessage forBattleMessage = null;
	/**
	 * Added to message times before formatting, to shift them into client time.
	 */
	private long deltaTimeClientServer = 0;

	public void setDeltaTimeClientServer(long delta) {
		deltaTimeClientServer = delta;
	}

	public void setShowInCommonFlags(boolean privates, boolean clan, boolean party) {
		showPrivatesInCommon = privates;
		showClanInCommon = clan;
		showPartyInCommon = party;
		if (chatWindow.isActive && chatWindow.getChannelType() == ChatMessage.TYPE_COMMON)
			chatWindow.onVisibleChatContentChanged();
	}

	// chat channels

	public void startCommonChat() {
		unreadnCommon = false;
		// Moderators open the common channel in window mode 2 instead of 1.
		chatWindow.activate(Com.cht_Moder ? 2 : 1, ChatMessage.TYPE_COMMON, 0);
	}

	public void startClanChat() {
		unreadnClan = false;
		chatWindow.activate(1, ChatMessage.TYPE_CLAN, 0);
	}

	public void startPartyChat() {
		unreadnParty = false;
		chatWindow.activate(1, ChatMessage.TYPE_PARTY, Strategist.instance.partyId);
	}

	public void startBattleChat() {
		unreadnParty = false;
		// The battle chat shows the party channel, so it clears the party unread flag.
		chatWindow.activate(3, ChatMessage.TYPE_PARTY, Strategist.instance.partyId);
	}

	public boolean startPrivateChat(int playerId) {
		if (playerId < 0)
			return false;
		synchronized (this) {
			// Integer wrappers are removed by equals, so a fresh Integer matches the stored one.
			unreadnPrivates.removeElement(new Integer(playerId));
			markRead(playerId);
		}
		chatWindow.activate(1, ChatMessage.TYPE_PRIVATE, playerId);
		return true;
	}

	public boolean startPrivateChat(String name) {
		int playerId = -1;
		Com.PrBarTh.Set(true);
		NetRequest request = new NetRequest();
		try {
			request.writeHeader(4530000);
			request.dos.writeUTF(name);
			Com.sendRequest(request);
			// On any other reply or an exception playerId stays -1, and the call below returns
			// false without opening a window.
			if (request.dis.readInt() == 4530001) {
				playerId = request.dis.readInt();
				playerNames.put(new Integer(playerId), request.dis.readUTF());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Com.PrBarTh.Stop();
		return startPrivateChat(playerId);
	}

	public void onCloseChatWindow() {
		if (chatWindow.getChannelType() == ChatMessage.TYPE_PRIVATE) {
			synchronized (this) {
				markRead(chatWindow.getChannelId());
			}
		}
	}

	public void sendMessage(String text, int channelType, int channelId) {
		NetRequest request = new NetRequest();
		try {
			request.writeHeader(4510000);
			request.dos.writeUTF(text);
			request.dos.writeInt(channelType);
			request.dos.writeInt(channelId);
			Com.sendRequest(request);
			int pack = request.dis.readInt();
			if (pack == 4510001)
				IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis, false, true);
			else if (pack == 4510002)
				GameCommons.instance.showFloatText(request.dis.readUTF());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// incoming data

	public void addLastWriterFromUncommonThread(int playerId) {
		// Own messages never enter the list.
		if (playerId == Strategist.instance.id)
			return;
		synchronized (lastWriters) {
			Integer id = new Integer(playerId);
			// The writer moves to the front; trimming at index 20 keeps at most 20 entries.
			lastWriters.removeElement(id);
			lastWriters.insertElementAt(id, 0);
			if (lastWriters.size() > LAST_WRITERS_MAX)
				lastWriters.removeElementAt(LAST_WRITERS_MAX);
		}
	}

	public int[] getLastWriters() {
		synchronized (lastWriters) {
			return toArray(lastWriters);
		}
	}

	public void incomeMessage(ChatMessage message) {
		boolean visible;
		synchronized (this) {
			if (message.playerId >= 0)
				playerNames.put(new Integer(message.playerId), message.playerName);
			messages.insertElementAt(message, 0);
			if (messages.size() > MESSAGES_MAX)
				messages.removeElementAt(MESSAGES_MAX);
			if (message.channelType == ChatMessage.TYPE_PARTY)
				forBattleMessage = message;
			// Visibility is worked out inside the lock, but the window is notified after the lock
			// is released.
			visible = chatWindow.isActive && isVisibleIn(message, chatWindow.getChannelType(), chatWindow.getChannelId());
			int oponent = message.getPrivateOponentId(Strategist.instance.id);
			// Opened means the window shows this exact channel, for private messages also the same
			// opponent; a common window showing clan messages does not count, so the clan flag is
			// still raised.
			boolean opened = chatWindow.isActive && chatWindow.getChannelType() == message.channelType
					&& (message.channelType != ChatMessage.TYPE_PRIVATE || chatWindow.getChannelId() == oponent);
			if (opened) {
				if (message.channelType == ChatMessage.TYPE_PRIVATE)
					markRead(oponent);
			} else if (message.playerId != Strategist.instance.id) {
				switch (message.channelType) {
				case ChatMessage.TYPE_COMMON:
					unreadnCommon = true;
					if (Com.GameTh != null) Com.GameTh.postBlinkCommon();
					break;
				case ChatMessage.TYPE_CLAN:
					unreadnClan = true;
					if (Com.GameTh != null) Com.GameTh.postBlinkClan();
					break;
				case ChatMessage.TYPE_PARTY:
					unreadnParty = true;
					if (Com.GameTh != null) Com.GameTh.postBlinkParty();
					break;
				case ChatMessage.TYPE_PRIVATE:
					if (!unreadnPrivates.contains(new Integer(oponent)))
						unreadnPrivates.addElement(new Integer(oponent));
					if (Com.GameTh != null) Com.GameTh.postBlinkPrivates();
					break;
				}
			}
		}
		if (visible)
			chatWindow.onVisibleChatContentChanged();
	}

	public void incomeUnreadnPrivates(int[] playersIds) {
		boolean added = false;
		synchronized (this) {
			// The previous ids are copied so a blink is posted only for ids that were not unread
			// before.
			Vector was = new Vector();
			for (int i = 0; i < unreadnPrivates.size(); i++)
				was.addElement(unreadnPrivates.elementAt(i));
			unreadnPrivates.removeAllElements();
			for (int i = 0; i < playersIds.length; i++) {
				Integer id = new Integer(playersIds[i]);
				// The private channel open right now is marked read rather than listed as unread;
				// duplicate ids in the input are listed once.
				if (chatWindow.isActive && chatWindow.getChannelType() == ChatMessage.TYPE_PRIVATE && chatWindow.getChannelId() == playersIds[i])
					markRead(playersIds[i]);
				else if (!unreadnPrivates.contains(id)) {
					unreadnPrivates.addElement(id);
					added |= !was.contains(id);
				}
			}
		}
		if (added && Com.GameTh != null)
			Com.GameTh.postBlinkPrivates();
	}

	public int[] pullMarkPrivatesList() {
		synchronized (this) {
			// Returns null instead of an empty array when nothing was marked; a pull clears the
			// list.
			if (markPrivates.size() == 0)
				return null;
			int[] res = toArray(markPrivates);
			markPrivates.removeAllElements();
			return res;
		}
	}

	public boolean isUnreadnCommon() { return unreadnCommon; }
	public boolean isUnreadnClan() { return unreadnClan; }
	public boolean isUnreadnParty() { return unreadnParty; }
	public boolean isUnreadnPrivates() { return unreadnPrivates.size() > 0; }

	public void onHeaderDependentDataChanged() {
		if (chatWindow.isActive)
			chatWindow.onHeaderDependentDataChanged();
	}

	// speech bubbles over heroes and battle chat

	public void addHeadMessage(ChatMessage message) {
		synchronized (headMessages) {
			headMessages.put(new Integer(message.playerId), message);
		}
	}

	public ChatMessage findHeadMessage(int playerId) {
		synchronized (headMessages) {
			return (ChatMessage) headMessages.get(new Integer(playerId));
		}
	}

	public void processHeadMessages() {
		synchronized (headMessages) {
			Enumeration keys = headMessages.keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				// Bubbles older than 6000 ms by Mystery.currentTimeMillis are dropped.
				if (Mystery.currentTimeMillis - ((ChatMessage) headMessages.get(key)).creationTime > HEAD_MESSAGE_TIME)
					headMessages.remove(key);
			}
		}
	}

	public synchronized ChatMessage pullForBattleMessage() {
		// One-shot: each party message is handed to the battle view at most once.
		ChatMessage res = forBattleMessage;
		forBattleMessage = null;
		return res;
	}

	// texts for ChatWindow

	public String createHeader(int channelType) {
		String name = channelName(channelType);
		switch (channelType) {
		case ChatMessage.TYPE_COMMON:
			return name + " (" + Com.playersInChat + ")";
		case ChatMessage.TYPE_CLAN:
			return name + " (" + Com.playersInClanChat + ")";
		case ChatMessage.TYPE_PARTY:
			// The party count is the length of the hero's party info.
			return name + " (" + Strategist.instance.partyInfo.length + ")";
		default:
			// Private and any other channels show the cached name of the window's current
			// opponent, or just the channel name if it is unknown.
			String player = (String) playerNames.get(new Integer(chatWindow.getChannelId()));
			return player != null ? name + ": " + player : name;
		}
	}

	public synchronized String createChatFlowText(int channelType) {
		StringBuffer res = new StringBuffer();
		int channelId = chatWindow.getChannelId();
		// Messages are walked newest first, so the newest line is on top.
		for (int i = 0; i < messages.size(); i++) {
			ChatMessage m = (ChatMessage) messages.elementAt(i);
			if (!isVisibleIn(m, channelType, channelId))
				continue;
			if (res.length() > 0)
				res.append('\n');
			Calendar c = Calendar.getInstance();
			// Each line reads like "09:05 (channel) [gender race level]name>> text"; the channel
			// part appears only for messages from another channel.
			c.setTime(new Date(m.time + deltaTimeClientServer));
			res.append(twoDigits(c.get(Calendar.HOUR_OF_DAY))).append(':').append(twoDigits(c.get(Calendar.MINUTE))).append(' ');
			if (m.channelType != channelType)
				res.append('(').append(channelName(m.channelType)).append(") ");
			// The bracket appears only when gender, race and level are all non-negative.
			if (m.playerGender >= 0 && m.playerRace >= 0 && m.playerLevel >= 0)
				res.append('[').append(symbol(StringResources.c_chat_sex_symb, m.playerGender))
						.append(symbol(StringResources.c_chat_class_symb, m.playerRace)).append(m.playerLevel).append(']');
			res.append(m.playerName).append(">> ").append(m.message);
		}
		return res.toString();
	}

	private boolean isVisibleIn(ChatMessage m, int channelType, int channelId) {
		switch (channelType) {
		case ChatMessage.TYPE_COMMON:
			// The common view shows private, clan and party messages only when their
			// show-in-common flag is set.
			return m.channelType == ChatMessage.TYPE_COMMON
					|| m.channelType == ChatMessage.TYPE_PRIVATE && showPrivatesInCommon
					|| m.channelType == ChatMessage.TYPE_CLAN && showClanInCommon
					|| m.channelType == ChatMessage.TYPE_PARTY && showPartyInCommon;
		case ChatMessage.TYPE_PRIVATE:
			return m.channelType == ChatMessage.TYPE_PRIVATE && m.getPrivateOponentId(Strategist.instance.id) == channelId;
		default:
			return m.channelType == channelType;
		}
	}

	private void markRead(int playerId) {
		Integer id = new Integer(playerId);
		if (!markPrivates.contains(id))
			markPrivates.addElement(id);
	}

	private static String channelName(int channelType) {
		String[] names = StringResources.c_chat_channels_names_new;
		// A non-empty name from string resources overrides the default for that channel.
		if (names != null && channelType < names.length && names[channelType].length() > 0)
			return names[channelType];
		return CHANNEL_NAMES[channelType];
	}

	private static String symbol(String[] symbols, int index) {
		return symbols != null && index < symbols.length ? symbols[index] : "";
	}

	private static String twoDigits(int v) {
		// Pads to two digits, e.g. 7 becomes "07" and 12 stays "12".
		return v < 10 ? "0" + v : String.valueOf(v);
	}

	private static int[] toArray(Vector v) {
		int[] res = new int[v.size()];
		for (int i = 0; i < res.length; i++)
			res[i] = ((Integer) v.elementAt(i)).intValue();
		return res;
	}
}
