/*
 * Applies one change to the player's trade list. loadFromStream reads an action byte followed by
 * either a full trade or just a trade id. applyForStrateg adds or replaces the trade on
 * Strategist.instance, or removes it, showing floating notices and informing TradeMenuList. For a
 * new trade, a notice is shown only when the player is on the second suggestion. For a replaced
 * trade, the menu is always told, and a notice appears when findInvertSuggestion reports a change
 * and the player's own suggestion has lost its acceptance.
 */
package Moduls.strategevents;

import Base.GameCommons;

import Engine.Mystery;

import SyleNor.ListTypes.TradeMenuList;

import Moduls.Strategist;
import Moduls.trading.PlayersTrade;
import Moduls.trading.TradeSuggestion;

import java.io.DataInputStream;

public class StrategSendDifInTradesEvent extends StrategSendEvent {
    public static final byte ADD_OR_CHANGE = 0;
    public static final byte REMOVE = 1;

    public byte action;
    public int tradeId;
    public PlayersTrade trade;

    protected StrategSendDifInTradesEvent(byte elementId) {
        super(elementId);
    }

    public void loadFromStream(DataInputStream dis) throws Exception {
        action = dis.readByte();
        // Any other action byte reads nothing further, leaving trade null and tradeId 0, and
        // applyForStrateg then does nothing.
        switch (action) {
            case ADD_OR_CHANGE:
                trade = new PlayersTrade(dis);
                break;
            case REMOVE:
                tradeId = dis.readInt();
                break;
        }
    }

    public void applyForStrateg() throws Exception {
        switch (action) {
            case ADD_OR_CHANGE:
                trade.haveNew = true;
                // A null result selects the new-trade branch; otherwise the returned trade is
                // compared with the incoming one.
                PlayersTrade prevTrade = Strategist.instance.tradeAdd(trade);
                if (prevTrade == null) {
                    if (trade.suggestion2.playerId == Strategist.instance.id) {
                        TradeSuggestion suggestion = trade.findInvertSuggestion(Strategist.instance.id);
                        // Marks the suggestion as new only when it carries gold or at least one
                        // item.
                        if (suggestion.gold != 0 || suggestion.items.length != 0) {
                            suggestion.markNew();
                        }
                        GameCommons.instance.showFloatText(Mystery.stringFormat("Новая сделка\n" +
                                "с %\n" +
                                "(МЕНЮ-Мир-Сделки)", suggestion == null ? "ERROR" : suggestion.playerName));
                    }
                    // a newly added trade does not notify the trade menu
                    break;
                } else {
                    TradeSuggestion suggestion = trade.findInvertSuggestion(Strategist.instance.id);
                    boolean changed = false;
                    if (suggestion.isChanged(prevTrade.findInvertSuggestion(Strategist.instance.id))) {
                        suggestion.markNew();
                        changed = true;
                    }
                    if (changed) {
                        // Shows the terms-changed notice only when the player's suggestion was
                        // accepted before and is not accepted in the incoming trade.
                        if (prevTrade.findSuggestion(Strategist.instance.id).isAccept && !trade.findSuggestion(Strategist.instance.id).isAccept) {
                            GameCommons.instance.showFloatText(Mystery.stringFormat("Условия обмена\n" +
                                    "с % изменились", suggestion.playerName));
                        }
                    }
                }
                // Reached only from the replace branch, because the new-trade branch breaks out
                // first.
                TradeMenuList.instance.onTradeChanged(trade.id);
                break;
            case REMOVE:
                // Removes the trade from the data first, then notifies the menu with the same id.
                Strategist.instance.tradeRemove(tradeId);
                TradeMenuList.instance.onTradeRemove(tradeId);
                break;
        }
    }
}
