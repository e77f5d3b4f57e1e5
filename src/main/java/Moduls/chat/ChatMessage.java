/*
 * Holds one chat message decoded from a network stream. The constructor reads sender fields, the
 * text and channel data in a fixed order. It then builds a wrapped layout of the message in the
 * small font, kept in headText.
 */
package Moduls.chat;

import Base.Com;

import Engine.MystString;
import Engine.MystText;
import Engine.Mystery;

import java.io.DataInputStream;
import java.io.IOException;

public class ChatMessage {

	public static final int TYPE_COMMON = 0;
	public static final int TYPE_CLAN = 1;
	public static final int TYPE_PRIVATE = 2;
	public static final int TYPE_PARTY = 3;

	/**
	 * Set from the client clock when the object is built, which is separate from the server-sent
	 * value read into time.
	 */
	public long creationTime = Mystery.currentTimeMillis;
	public long time;
	public int playerId;
	public String playerName;
	public int playerRace;
	public int playerGender;
	public int playerLevel;
	public String message;

	public int channelType;
	public int channelId1;
	public int channelId2;

	public MystText headText;

	/**
	 * Fields must be read in exactly this order. Race and gender are single signed bytes widened
	 * to int.
	 */
	public ChatMessage(DataInputStream dis) throws IOException {
		this.time = dis.readLong();
		this.playerId = dis.readInt();
		this.playerName = dis.readUTF();
		this.playerRace = dis.readByte();
		this.playerGender = dis.readByte();
		this.playerLevel = dis.readInt();
		this.message = dis.readUTF();

		this.channelType = dis.readInt();
		this.channelId1 = dis.readInt();
		this.channelId2 = dis.readInt();

		// The layout is built from message after it has been read, so it must stay after the
		// reads.
		MystString ms = new MystString();
		ms.Create(message, Com.fontSmall);
		this.headText = new MystText();
		this.headText.create(ms, 110, 2, (char) 0, 1, Com.fontSmall);

	}

	/**
	 * Returns whichever of the two channel ids is not forPlayerId: ids 5 and 9 with forPlayerId 5
	 * give 9. If neither id matches, channelId1 is returned.
	 */
	public int getPrivateOponentId(int forPlayerId) {
		return channelId1 == forPlayerId ? channelId2 : channelId1;
	}

}
