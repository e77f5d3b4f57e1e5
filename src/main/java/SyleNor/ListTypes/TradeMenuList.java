/*
 * Drives three linked menus for player-to-player trading: a trade editor (239), a picker for the
 * player's own items (243) and a list of the player's trades (245). Each menu's rows are rebuilt
 * in onGenerateItemsAndSkipsEvent, which fills a parallel cache (tradeMenuTags,
 * tradeMenuItemsCach, tradesListMenuCach) in the same pass. The hint and click handlers use that
 * cache to map a row index back to what the row shows. Edits go to the server as NetRequest calls,
 * replies are applied through IndirectNetworkHandler, and the editor is redrawn from Strategist's
 * trade data. tradeMenuStartNew must set the trade, partner and back menu before menu 239 is
 * shown.
 */
package SyleNor.ListTypes;

import Base.Com;
import Base.GameCommons;
import Base.IndirectNetworkHandler;
import Base.NetRequest;

import Engine.MathGame;
import Engine.Mystery;
import Engine.Pair;

import SyleNor.MenuList;
import SyleNor.MenuManager;

import Moduls.InventoryItem;
import Moduls.Strategist;
import Moduls.trading.PlayersTrade;
import Moduls.trading.TradeSuggestion;

import java.util.Vector;

public class TradeMenuList extends MenuList {

	/**
	 * Single shared instance; the constructor is private, so this is the only way in.
	 */
	public static final TradeMenuList instance = new TradeMenuList();

	/**
	 * Markers compared by identity and stored in tradeMenuTags, one per editor row; item rows
	 * instead store a Pair of a marker and the InventoryItem.
	 */
	private static final Object TAG_TRADE_MY_HEADER = new Object();
	private static final Object TAG_TRADE_MY_GOLD = new Object();
	private static final Object TAG_TRADE_MY_ADD_ITEM = new Object();
	private static final Object TAG_TRADE_MY_ITEM = new Object();
	private static final Object TAG_TRADE_AGREE = new Object();
	private static final Object TAG_TRADE_DECLINE = new Object();
	private static final Object TAG_TRADE_HIS_HEADER = new Object();
	private static final Object TAG_TRADE_HIS_GOLD = new Object();
	private static final Object TAG_TRADE_HIS_ITEM = new Object();


	/**
	 * Id of the trade being edited; a negative value makes the editor look up or create a trade
	 * with tradeMenuCreateWithPlayerId when its rows are built.
	 */
	public int tradeMenuWorkTradeId = -1;
	public int tradeMenuCreateWithPlayerId = -1;
	/**
	 * Menu the editor returns to; a negative value makes tradeMenuBack close the menu instead.
	 */
	public int tradeMenuBackMenu = -1;
	/**
	 * Item id picked for adding or removing, kept across dialogs and read later by
	 * tradePostItemToTrade and by yes/no handler 242.
	 */
	public int tradeMenuCurItemId = -1;
	private Vector tradesListMenuCach = new Vector();
	/**
	 * Parallel to the editor rows: element i tags row i, so its size always equals the row count
	 * of the last rebuild.
	 */
	private Vector tradeMenuTags = new Vector();
	private Vector tradeMenuItemsCach = new Vector();
	/**
	 * Protection seconds shown in the agree row at the last rebuild; onFunctionate compares
	 * against it to redraw only when the countdown changes.
	 */
	private int curVisibleProtectionTimeDelta = 0;

	private TradeMenuList() {
		// 239: trade menu, 243: items to add, 245: player's trades list
		super(new int[]{
				239,
				243,
				245,
		}, -2, "");
	}

	@Override
	protected void onGenerateHintEvent(int menuId, int index) {
		switch (menuId) {
			// Each editor row's hint is chosen by its tag; item rows hand off to the item's own
			// display.
			case 239: {
				PlayersTrade trade = Strategist.instance.tradeFind(tradeMenuWorkTradeId);
				if (trade != null) {
					TradeSuggestion mySuggestion = trade.findSuggestion(Strategist.instance.id);
					TradeSuggestion targetSuggestion = trade.findInvertSuggestion(Strategist.instance.id);
					Object el = tradeMenuTags.elementAt(index);
					if (el == TAG_TRADE_MY_HEADER) {
						showTopHintText(Mystery.stringFormat("Твои предложения\nдля %", targetSuggestion.playerName));
					} else if (el == TAG_TRADE_MY_GOLD) {
						showHintForMyGoldTrade(mySuggestion.gold, trade);
					} else if (el == TAG_TRADE_MY_ADD_ITEM) {
						showTopHintText("Нажми, чтобы добавить вещи к обмену");
					} else if (el == TAG_TRADE_HIS_HEADER) {
						showTopHintText(Mystery.stringFormat("%\nдаст взамен", targetSuggestion.playerName));
					} else if (el == TAG_TRADE_HIS_GOLD) {
						showTopHintText(Mystery.stringFormat("Ты получишь $\u027c\u027d", '$', new String[]{String.valueOf(targetSuggestion.gold)}));
					} else if (el == TAG_TRADE_AGREE) {
						showTopHintText(mySuggestion.isAccept ? "Ты согласился на обмен на этих условиях.\nНажми, чтобы убрать согласие." :
								"Нажми, чтобы подтвердить обмен на этих условиях");
					} else if (el == TAG_TRADE_DECLINE) {
						showTopHintText("Нажми, чтобы полностью закрыть сделку");
					} else if (el instanceof Pair) {
						Pair pair = (Pair) el;
						InventoryItem inventoryItem = (InventoryItem) pair.value2;
						inventoryItem.showInMenu(this);
					}
				}
			}
			break;
			case 243: {
				// Rows of 243 line up one-to-one with tradeMenuItemsCach because both are filled
				// in the same loop.
				InventoryItem item = (InventoryItem) tradeMenuItemsCach.elementAt(index);
				item.showInMenu(this);
			}
			break;
			case 245: {
				showTopHintText(Mystery.stringFormat("Нажми для редактирования сделки с %", ((PlayersTrade) tradesListMenuCach.elementAt(index)).findInvertSuggestion(Strategist.instance.id).playerName));
			}
			break;
			default:
				super.onGenerateHintEvent(menuId, index);
				break;
		}
	}

	@Override
	protected int onGenerateBackIdEvent(int menuId) {
		// Back targets: the picker returns to the editor, the editor to tradeMenuBackMenu, and
		// 245/250 to -2 or 36 depending on isFromGameMenu.
		switch (menuId) {
			case 239:
				return tradeMenuBackMenu;
			case 243:
				return 239;
			case 245:
			case 250: {
				return GameCommons.instance.isFromGameMenu ? -2 : 36;
			}
			default:
				return super.onGenerateBackIdEvent(menuId);
		}
	}

	@Override
	protected Vector onGenerateItemsAndSkipsEvent(int menuId) {
		Vector res;
		switch (menuId) {
			case 239: {
				// With no trade id, reuse an open trade with the partner, else ask the server to
				// open one; only reply 4360011 sets the id and applies state, other replies show a
				// message and leave the id negative.
				if (tradeMenuWorkTradeId < 0) {
					PlayersTrade findWithPlayerId = Strategist.instance.tradeFindWithPlayerId(tradeMenuCreateWithPlayerId);
					if (findWithPlayerId == null) {
						Com.PrBarTh.Set(true);
						Com.PrBarTh.Set(true);
						NetRequest request = new NetRequest();
						try {
							request.writeHeader(4360010);
							request.dos.writeInt(tradeMenuCreateWithPlayerId);
							Com.sendRequest(request);
							int pack = request.dis.readInt();
							if (pack == 4360011) {
								tradeMenuWorkTradeId = request.dis.readInt();
								IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
							} else if (pack == 4360017) {
								showFloatMessage("Автоотказ от торговли!");
							} else
								showFloatMessage("Сделка невозможна");
						} catch (Exception e) {
							e.printStackTrace();
						}
						Com.PrBarTh.Stop();
					} else {
						tradeMenuWorkTradeId = findWithPlayerId.id;
					}
				}
				// The tag selected before the rebuild is kept so the same logical row stays
				// selected even when rows shift, for example when an added item pushes "Добавить
				// вещь" down by one.
				int wasListId = getLastSelectedListEl();
				Object o = null;
				if (wasListId >= 0 && wasListId < tradeMenuTags.size()) {
					o = tradeMenuTags.elementAt(wasListId);
				}

				res = new Vector();
				tradeMenuTags.removeAllElements();

				PlayersTrade trade = Strategist.instance.tradeFind(tradeMenuWorkTradeId);
				if (trade != null) {
					int preferIndex = wasListId;
					// Seconds until the trade expires: time since load plus expireTimeOnLoad,
					// subtracted from c_trading_expires_time, then divided by 1000 in
					// MathGame.ceil; with 60000, 10000 and 5000 ms since load this gives 45000 ms,
					// so 45.
					GameCommons.instance.startTimer((int) MathGame.ceil(Com.c_trading_expires_time -
							(System.currentTimeMillis() - trade.loadTime + trade.expireTimeOnLoad), 1000L), -1);
					TradeSuggestion mySuggestion = trade.findSuggestion(Strategist.instance.id);
					TradeSuggestion targetSuggestion = trade.findInvertSuggestion(Strategist.instance.id);
					targetSuggestion.fixNew();

					// Every row is added to res together with its tag, keeping both vectors
					// index-aligned, and each check moves preferIndex when the old tag matches.
					res.addElement("Ты отдашь:");
					tradeMenuTags.addElement(TAG_TRADE_MY_HEADER);
					if (o == TAG_TRADE_MY_HEADER)
						preferIndex = res.size() - 1;
					res.addElement(Mystery.stringFormat("Золото %\u027c\u027d", new String[]{String.valueOf(mySuggestion.gold)}));
					tradeMenuTags.addElement(TAG_TRADE_MY_GOLD);
					if (o == TAG_TRADE_MY_GOLD)
						preferIndex = res.size() - 1;
					for (int i = 0; i < mySuggestion.items.length; i++) {
						InventoryItem item = mySuggestion.items[i];
						res.addElement(item.getNameForMenu());
						tradeMenuTags.addElement(new Pair(TAG_TRADE_MY_ITEM, item));
						// Item rows are matched by item id, not identity, since the Pair objects
						// are recreated on every rebuild.
						if (o instanceof Pair && ((Pair) o).value1 == TAG_TRADE_MY_ITEM && ((InventoryItem) ((Pair) o).value2).id == item.id) {
							preferIndex = res.size() - 1;
						}
					}
					res.addElement("Добавить вещь");
					tradeMenuTags.addElement(TAG_TRADE_MY_ADD_ITEM);
					if (o == TAG_TRADE_MY_ADD_ITEM)
						preferIndex = res.size() - 1;

					res.addElement("Ты получишь:");
					tradeMenuTags.addElement(TAG_TRADE_HIS_HEADER);
					if (o == TAG_TRADE_HIS_HEADER)
						preferIndex = res.size() - 1;
					res.addElement(Mystery.stringFormat("Золото %\u027c\u027d", new String[]{String.valueOf(targetSuggestion.gold)}));
					tradeMenuTags.addElement(TAG_TRADE_HIS_GOLD);
					if (o == TAG_TRADE_HIS_GOLD)
						preferIndex = res.size() - 1;
					for (int i = 0; i < targetSuggestion.items.length; i++) {
						InventoryItem item = targetSuggestion.items[i];
						res.addElement(item.getNameForMenu());
						tradeMenuTags.addElement(new Pair(TAG_TRADE_HIS_ITEM, item));
						if (o instanceof Pair && ((Pair) o).value1 == TAG_TRADE_HIS_ITEM && ((InventoryItem) ((Pair) o).value2).id == item.id)
							preferIndex = res.size() - 1;
					}
					// seconds left of the 3 s protection interval after the other side's last change
					int deltaProtectionSec = (int) MathGame.ceil(Math.max(0L, 3000L - (System.currentTimeMillis() - targetSuggestion.lastChangeTime)), 1000L);
					curVisibleProtectionTimeDelta = deltaProtectionSec;
					// Once this side has accepted, the row shows only the accepted label and no
					// countdown.
					res.addElement(mySuggestion.isAccept ? "Согласился" : (deltaProtectionSec > 0 ? ("(" + deltaProtectionSec + ")") : "") + "Согласен?");
					tradeMenuTags.addElement(TAG_TRADE_AGREE);
					if (o == TAG_TRADE_AGREE)
						preferIndex = res.size() - 1;
					res.addElement("Отказаться");
					tradeMenuTags.addElement(TAG_TRADE_DECLINE);
					if (o == TAG_TRADE_DECLINE)
						preferIndex = res.size() - 1;
					// Restores the matched row, or keeps the old index when no row matches the old
					// tag.
					setLastSelectedListElForced(preferIndex);
				} else {
					// The trade is gone, so nothing is drawn and the editor leaves through
					// tradeMenuBack.
					res = LIST_IGNORE;
					tradeMenuBack();
				}
			}
			break;
			case 243: {
				tradeMenuItemsCach.removeAllElements();
				res = new Vector();
				PlayersTrade trade = Strategist.instance.tradeFind(tradeMenuWorkTradeId);
				for (int i = 0; i < Strategist.instance.items.size(); i++) {
					InventoryItem item = (InventoryItem) Strategist.instance.items.elementAt(i);
					// Only items with state 0 that are sellable for this trade are offered; the
					// clan flag comes from the trade and is false when none is found.
					if (item.isSoldeableToPlayerTrade(trade != null && trade.inClan) && item.state == 0) {
						tradeMenuItemsCach.addElement(item);
						res.addElement(item.getNameForMenu());
					}
				}
			}
			break;
			case 245: {
				tradesListMenuCach.removeAllElements();
				res = new Vector();
				for (int i = 0; i < Strategist.instance.trades.size(); i++) {
					PlayersTrade trade = (PlayersTrade) Strategist.instance.trades.elementAt(i);
					tradesListMenuCach.addElement(trade);
					TradeSuggestion suggestion = trade.findInvertSuggestion(Strategist.instance.id);
					// The partner's name, prefixed with a fixed marker when their suggestion has
					// haveNew set.
					res.addElement((suggestion.haveNew ? "\u036a\u036b" : "") + suggestion.playerName);
				}
			}
			break;
			default:
				res = super.onGenerateItemsAndSkipsEvent(menuId);
				break;
		}
		return res;
	}

	/**
	 * The tax is MathGame.ceil(tax * value, 100), with tax read as a percent: 5 percent of 1000
	 * gold gives 5000 and shows 50, with the 5 in brackets.
	 */
	private void showHintForMyGoldTrade(long value, PlayersTrade trade) {
		showTopHintText(Mystery.stringFormat("Ты отдашь $\u027c\u027d и налог $\u027c\u027d ($%)", '$', new String[]{String.valueOf(value),
				String.valueOf(MathGame.ceil(trade.getTax() * value, 100L)), String.valueOf(trade.getTax())}));
	}

	@Override
	public void onNumberChangedEvent(int backIndex, int value) {
		switch (backIndex) {
			case 240: {
				PlayersTrade trade = Strategist.instance.tradeFind(tradeMenuWorkTradeId);
				if (trade != null) {
					showHintForMyGoldTrade(value, trade);
				}
			}
			break;
			default:
		}
	}

	@Override
	public void onNumberEnterEvent(int backIndex, int value) {
		switch (backIndex) {
			case 240: {
				PlayersTrade trade = Strategist.instance.tradeFind(tradeMenuWorkTradeId);
				TradeSuggestion mySuggestion = trade == null ? null : trade.findSuggestion(Strategist.instance.id);
				// The request is only sent when the amount differs from the current gold or no
				// suggestion is found; either way the editor is shown again.
				if (mySuggestion == null || mySuggestion.gold != value) {
					Com.PrBarTh.Set(true);
					NetRequest request = new NetRequest();
					try {
						request.writeHeader(4360020);
						request.dos.writeInt(tradeMenuWorkTradeId);
						request.dos.writeLong(value);
						Com.sendRequest(request);
						// Only reply 4360021 carries state to apply; any other reply leaves local
						// data unchanged.
						if (request.dis.readInt() == 4360021)
							IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Com.PrBarTh.Stop();
				}
				showListMenu(239);
			}
			break;
			case 244: {
				tradePostItemToTrade(value);
			}
			break;
		}
	}

	@Override
	protected void onNumberCancelEvent(int backIndex) {
		switch (backIndex) {
			case 243:
			case 240:
				showListMenu(239);
				break;
			case 244: {
				showListMenu(243);
			}
			break;
		}
	}

	@Override
	protected void onFunctionate(int menuId) {
		switch (menuId) {
			case 239: {
				PlayersTrade trade = Strategist.instance.tradeFind(tradeMenuWorkTradeId);
				if (trade != null) {
					TradeSuggestion targetSuggestion = trade.findInvertSuggestion(Strategist.instance.id);
					int deltaProtectionSec = (int) MathGame.ceil(Math.max(0L, 3000L - (System.currentTimeMillis() - targetSuggestion.lastChangeTime)), 1000L);
					if (deltaProtectionSec != curVisibleProtectionTimeDelta) {
						showListMenuInner(239, true);
					}
				}
			}
			break;
			default:
		}
	}

	@Override
	protected void onListClickEvent(int menuId, int index) throws Exception {
		switch (menuId) {
			case 239: {
				PlayersTrade trade = Strategist.instance.tradeFind(tradeMenuWorkTradeId);
				if (trade != null) {
					TradeSuggestion mySuggestion = trade.findSuggestion(Strategist.instance.id);
					TradeSuggestion targetSuggestion = trade.findInvertSuggestion(Strategist.instance.id);
					Object el = tradeMenuTags.elementAt(index);
					if (el == TAG_TRADE_MY_GOLD) {
						// Caps gold so that gold plus tax fits in GP_Money: money * 100 / (tax +
						// 100); with 1050 money and 5 percent tax this gives 1000, and 1000 plus
						// 50 tax is 1050.
						int max = (int) (Strategist.instance.GP_Money * 100L /
								(trade.getTax() + 100));
						showNumberEnter(240, (int) mySuggestion.gold, 0, max, "");
					} else if (el == TAG_TRADE_MY_ADD_ITEM) {
						// A limit below 1 means no item limit.
						if (Com.c_trading_items_max_count < 1 || mySuggestion.items.length < Com.c_trading_items_max_count) {
							showListMenu(243);
						} else
							showFloatMessage(Mystery.stringFormat("Не больше %\nвещей в сделке", String.valueOf(Com.c_trading_items_max_count)));
					} else if (el == TAG_TRADE_AGREE) {
						// Recomputed at click time because the row label may lag behind the real
						// interval.
						int deltaProtectionSec = (int) MathGame.ceil(Math.max(0L, 3000L -
								(System.currentTimeMillis() - targetSuggestion.lastChangeTime)), 1000L);
						if (deltaProtectionSec > 0) {
							showFloatMessage(Mystery.stringFormat("Защитный интервал\nеще % сек", '%', new String[]{String.valueOf(deltaProtectionSec)}));
						} else {
							Com.PrBarTh.Set(true);

							NetRequest request = new NetRequest();
							try {
								request.writeHeader(4360040);
								request.dos.writeInt(tradeMenuWorkTradeId);
								// Sends the toggled acceptance. Reply 4360041 applies state and,
								// if flagged, shows a server message that returns to
								// tradeMenuBackMenu. Reply 4360043 only applies state. Reply
								// 4360045 carries the elapsed time and shows the remaining
								// protection seconds.
								request.dos.writeBoolean(!mySuggestion.isAccept);
								Com.sendRequest(request);
								int pack = request.dis.readInt();
								if (pack == 4360041) {
									IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
									if (request.dis.readBoolean()) {
										showOKMenuWithBackMenu(tradeMenuBackMenu, request.dis.readUTF());
									}
								} else if (pack == 4360043) {
									IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
								} else if (pack == 4360045) {
									long deltaTime = request.dis.readLong();
									showFloatMessage(Mystery.stringFormat("Защитный интервал\nеще % сек", '%', new String[]{String.valueOf((int) MathGame.ceil(Math.max(0L, 3000L - deltaTime), 1000L))}));
								}
							} finally {
								Com.PrBarTh.Stop();
							}
							// Refreshes the hint of the clicked row so it reflects the new
							// acceptance state.
							onGenerateHintEvent(menuId, index);
						}
					} else if (el == TAG_TRADE_DECLINE) {
						showYesNoMenu(241, "Уверен, что хочешь полностью отклонить сделку?");
					} else if (el instanceof Pair) {
						Pair pair = (Pair) el;
						// Only the player's own items can be removed; clicking a partner's item
						// row does nothing.
						if (pair.value1 == TAG_TRADE_MY_ITEM) {
							InventoryItem inventoryItem = (InventoryItem) pair.value2;
							tradeMenuCurItemId = inventoryItem.id;
							showYesNoMenu(242, Mystery.stringFormat("Убрать %?", inventoryItem.getNameForMenu()));
						}
					}
				}
			}
			break;
			case 243: {
				InventoryItem item = (InventoryItem) tradeMenuItemsCach.elementAt(index);
				tradeMenuCurItemId = item.id;
				// A stack asks for a count from 1 to item.count through dialog 244; a single item
				// is posted directly with count 1.
				if (item.count > 1)
					showNumberEnter(244, 0, 1, item.count, "Сколько штук продать?");
				else
					tradePostItemToTrade(1);
			}
			break;
			case 245: {
				// Opens the editor on the chosen trade with no partner id, returning to this list.
				tradeMenuStartNew(((PlayersTrade) tradesListMenuCach.elementAt(index)).id, -1, 245);
			}
			break;
			default:
		}
	}

	/**
	 * Posts tradeMenuCurItemId with the given count; state is applied only on reply 4360031. The
	 * progress bar stops in finally, and the editor is shown again even after a failure.
	 */
	private void tradePostItemToTrade(int count) {
		Com.PrBarTh.Set(true);
		NetRequest request = new NetRequest();
		try {
			request.writeHeader(4360030);
			request.dos.writeInt(tradeMenuWorkTradeId);
			request.dos.writeInt(tradeMenuCurItemId);
			request.dos.writeInt(count);
			Com.sendRequest(request);
			if (request.dis.readInt() == 4360031)
				IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Com.PrBarTh.Stop();
		}
		showListMenu(239);
	}

	@Override
	protected void onYesNoEnterEvent(int backIndex, boolean res) throws Exception {
		switch (backIndex) {
			// A confirmed decline sends 4360050, applies state on 4360051 and leaves the editor;
			// "no" returns to it.
			case 241:
				if (res) {
					Com.PrBarTh.Set(true);
					NetRequest request = new NetRequest();
					try {
						request.writeHeader(4360050);
						request.dos.writeInt(tradeMenuWorkTradeId);
						Com.sendRequest(request);
						if (request.dis.readInt() == 4360051)
							IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
					} finally {
						Com.PrBarTh.Stop();
					}
					tradeMenuBack();
				} else
					showListMenu(239);
				break;
			case 242: {
				if (res) {
					Com.PrBarTh.Set(true);
					NetRequest request = new NetRequest();
					try {
						// count 0 removes the item from the trade
						request.writeHeader(4360030);
						request.dos.writeInt(tradeMenuWorkTradeId);
						request.dos.writeInt(tradeMenuCurItemId);
						request.dos.writeInt(0);
						Com.sendRequest(request);
						if (request.dis.readInt() == 4360031)
							IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
					} finally {
						Com.PrBarTh.Stop();
					}
				}
				showListMenu(239);
			}
			break;
		}
	}

	@Override
	protected void onCloseMenuEvent(int backIndex) {
		// Drops each menu's row cache on close; closing the editor also stops the timer started
		// when its rows were built.
		super.onCloseMenuEvent(backIndex);
		switch (backIndex) {
			case 239:
				tradeMenuTags.removeAllElements();
				GameCommons.instance.stopTimer();
				break;
			case 243:
				tradeMenuItemsCach.removeAllElements();
				break;
			case 245:
				tradesListMenuCach.removeAllElements();
				break;
			default:
				break;
		}
	}

	/**
	 * Pass a trade id to edit an existing trade, or -1 with a partner id so the editor finds or
	 * opens a trade with that player.
	 */
	public void tradeMenuStartNew(int tradeId, int withPlayerId, int backToMenu) {
		tradeMenuBackMenu = backToMenu;
		tradeMenuWorkTradeId = tradeId;
		tradeMenuCreateWithPlayerId = withPlayerId;
		MenuManager.instance.showMenu(239);
	}

	public void onTradeChanged(int id) {
		// Rebuilds only while the editor is on screen and showing the changed trade.
		if (MenuManager.instance.isMenuVisible()) {
			switch (MenuManager.instance.getCurMenuList().getCurMenuId()) {
				case 239:
					if (tradeMenuWorkTradeId == id) {
						showListMenuInner(239, true);
					}
					break;
			}
		}
	}

	public void onTradeRemove(int id) {
		if (MenuManager.instance.isMenuVisible()) {
			switch (MenuManager.instance.getCurMenuList().getCurMenuId()) {
				case 239:
					// If the edited trade is removed while shown, the editor leaves.
					if (tradeMenuWorkTradeId == id) {
						tradeMenuBack();
					}
					break;
			}
		}
	}

	private void tradeMenuBack() {
		if (tradeMenuBackMenu >= 0)
			showListMenu(tradeMenuBackMenu);
		else
			closeMenu();
	}

}
