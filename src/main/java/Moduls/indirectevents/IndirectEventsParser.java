/*
 * Turns a raw event type and a stream into a handler event. Only outer type -125 is handled. An
 * int subtype read from the stream then selects which concrete event class to create.
 */
package Moduls.indirectevents;

import Base.IndirectNetworkHandler;

import ralroto.calls.HeroEventAddBattleCall;
import ralroto.calls.HeroEventRemoveBattleCall;

import java.io.DataInputStream;

public class IndirectEventsParser implements IndirectNetworkHandler.EventsStreamParser {

	/**
	 * Only creates the event. None of the subtype payload is read here, so the returned object
	 * still has to load its own fields from the same stream.
	 */
	public IndirectNetworkHandler.Event pars(byte eventType, DataInputStream dis) throws Exception {
		HeroEvent event = null;
		// Any other outer type returns null without reading anything from the stream.
		switch (eventType) {
		case -125: // game event
			// Subtypes 1000 to 1012 are hero and party events, 1100 to 1102 are chat, 1200 is a
			// world decor, and 1301 and 1302 are battle calls from another package.
			int type = dis.readInt();
			switch (type) {

			case 1000:
				event = new HeroEventNewLevel();
				break;

			case 1001:
				event = new HeroEventToSold();
				break;

			case 1002:
				event = new HeroEventFloatMessage();
				break;

			case 1004:
				event = new HeroEventPrerespawnEnemy();
				break;

			case 1005:
				event = new HeroEventRespawnEnemy();
				break;

			case 1006:
				event = new HeroEventPartyState();
				break;

			case 1007:
				event = new HeroEventPartyKillMobs();
				break;

			case 1008:
				event = new HeroEventPartyUseTowns();
				break;

			case 1009:
				event = new HeroEventPartyInvite();
				break;

			case 1010:
				event = new HeroEventMenuMessage();
				break;

			case 1011:
				event = new HeroEventBanDevice();
				break;

			case 1012:
				event = new HeroEventPartyInfo();
				break;

			case 1100:
				event = new HeroEventChatMessagesPack();
				break;

			case 1101:
				event = new HeroEventChatCounting();
				break;

			case 1102:
				event = new HeroEventChatUnreadnPrivates();
				break;

			case 1200:
				event = new WorldHeroEventCreateSkeletor();
				break;

			case 1301:
				event = new HeroEventRemoveBattleCall();
				break;

			case 1302:
				event = new HeroEventAddBattleCall();
				break;

			// Unknown subtypes are logged and yield null, even though the int subtype has already
			// been consumed from the stream.
			default: {
				System.out.println("IndirectEventsParser unknown indirect event type " + type);
			}

			}

			break;
		}
		return event;
	}

}
