/*
 * Implements a market menu on top of MenuList. Menu 100 is the root with four entries, 101 lists
 * lots for sale, 102 lists the player's own lots that can be taken back, 103 shows deal summaries,
 * and 104 shows search results. Each time lists 101, 102 or 104 are built, they are fetched from
 * the server into a static lot array, and the hint and click handlers index that array by list
 * position. A clicked lot is kept in curLot until a yes/no dialog sends the buy or return request,
 * after which the earlier list is reopened and fetched again. When searchId is set from outside,
 * the search runs by id, and leaving or failing reports back through
 * ServicesMenuList.suggestBuyItemResult.
 */
package SyleNor.ListTypes;

import Base.Com;
import Base.GameCommons;
import Base.NetRequest;

import Engine.Delegate;
import Engine.Mystery;

import SyleNor.MenuList;
import SyleNor.MenuSnapshotDelegate;

import Moduls.InventoryItem;
import Moduls.Strategist;

import java.util.Vector;

public class MarketMenuList extends MenuList {

    /**
     * Id passed inside a Delegate so that executeDelegated shows the buy confirmation, either
     * directly or after the gold offer.
     */
    public static final int DELEGATE_BUY_LOT = 1;
    /**
     * Shared by all instances and replaced on every fetch of menus 101, 102 or 104. A zero-length
     * array means the list holds only a placeholder entry, so no list index maps to a lot.
     */
    private static MarketLot[] marketLots;
    private static String search = "";
    /**
     * At -1 the search sends the text in search; at 0 or more it searches by this id. Each
     * purchase made during an id search lowers searchNeedCount by the bought item count.
     */
    public static long searchId = -1;
    public static int searchNeedCount = 0;
    private MarketLot curLot;
    /**
     * Holds 101 or 104, the list to reopen after the buy dialog closes.
     */
    private int prevMarketMenuId;
    /**
     * These three texts are filled by the menu 103 request and shown as hints for its entries 0, 1
     * and 2.
     */
    private String sells = "";
    private String backs = "";
    private String buys = "";

    public MarketMenuList(int id, int back, String title) {
        super(id, back, title);

        switch (id) {
            case 100: // Меню рынка
                // Gives one hint for each entry of menu 100, in entry order.
                hints = Mystery.vectorFromString("Посмотри на новые товары|Список того что ты выставил на продажу. Тут ты можешь забрать вещь|Твои покупки, продажи, и возвраты|Введи часть названия товара (например ВЕКС, ПРЕД, или СУН)");
                break;
        }
    }

    protected void goBack() {
        // During an id search, backing out of results returns control through suggestBuyItemResult
        // instead of the parent menu. It passes true once searchNeedCount is zero or less.
        if (curMenuId == 104 && searchId >= 0) {
            ServicesMenuList.suggestBuyItemResult(searchNeedCount <= 0);
            return;
        }
        super.goBack();
    }

    protected int onGenerateBackIdEvent(int curMenuId) {
        // When the market was opened from the game menu, its root returns -2 instead of the base
        // class's back id.
        if (curMenuId == 100 && GameCommons.instance.isFromGameMenu) {
            return -2;
        }
        return super.onGenerateBackIdEvent(curMenuId);
    }

    protected void onGenerateHintEvent(int menuId, int index) {
        super.onGenerateHintEvent(menuId, index);
        switch (menuId) {
            case 101: // Список продаж
            case 102: // Список возвратов
            case 104: // Поиск товаров
                // The single placeholder entry of an empty result has no lot behind it, so only
                // the text is shown.
                if (marketLots.length == 0) {
                    showTopHintText("Ничего не найдено");
                    return;
                }
                {
                    MarketLot rlot = marketLots[index];
                    showTopHintText(rlot.info);
                    if (rlot.item.drawMob) {
                        showMonster(rlot.item.drawMobHead, rlot.item.drawMobBody);
                    }
                    if (rlot.item.hasStrategGraphic()) {
                        showStrateg(rlot.item.createStrategGraphic(Strategist.instance.GP_Race, Strategist.instance.GP_Gender));
                    }
                }
                return;
            case 103: // Мои сделки
                switch (index) {
                    case 0:
                        showTopHintText(sells);
                        return;
                    case 1:
                        showTopHintText(backs);
                        return;
                    case 2:
                        showTopHintText(buys);
                        return;
                }
                return;
        }
    }

    protected Vector onGenerateItemsAndSkipsEvent(int menuId) {
        Vector list = super.onGenerateItemsAndSkipsEvent(menuId);
        switch (menuId) {
            case 101: // Список продаж
            case 102: // Список возвратов
            case 104: // Поиск товаров
            {
                // Every path below reaches Com.PrBarTh.Stop, because exceptions are caught inside.
                Com.PrBarTh.Set(true);
                NetRequest r = new NetRequest();
                // Each reply header is the request header plus one, for example 3110300 and
                // 3110301. Any other header leaves loaded false.
                int expect = 0;
                boolean loaded = false;
                try {

                    if (menuId == 102) {
                        r.writeHeader(3110100);
                        expect = 3110101;
                    }
                    if (menuId == 104) // Поиск товаров
                    {
                        r.writeHeader(3110300);

                        if (searchId >= 0) {
                            r.dos.writeBoolean(true);
                            r.dos.writeLong(searchId);
                        } else {
                            r.dos.writeBoolean(false);
                            r.dos.writeUTF(search);
                        }
                        expect = 3110301;
                    }
                    if (menuId == 101) {
                        r.writeHeader(3110000);
                        expect = 3110001;
                    }
                    Com.sendRequest(r);
                    int rightPak = r.dis.readInt();
                    if (rightPak == expect) {
                        // The reply holds a count, then per lot its name, info, item data,
                        // unweight flag and three ints. Java evaluates arguments left to right, so
                        // those ints become id, usesCount and cost in that order.
                        marketLots = new MarketLot[r.dis.readInt()];
                        for (int i = 0; i < marketLots.length; i++) {
                            InventoryItem item = new InventoryItem();
                            String name = r.dis.readUTF();
                            String info = r.dis.readUTF();
                            item.readAdditional(r.dis);
                            item.unweight = r.dis.readBoolean();
                            marketLots[i] = new MarketLot(name, info, r.dis.readInt(), r.dis.readInt(),
                                    r.dis.readInt(), item);
                            list.addElement(marketLots[i].name);
                        }
                        // An empty result either reports back for an id search or opens OK dialog
                        // 205, which leads to menu 100. LIST_IGNORE is returned in both cases.
                        if (marketLots.length == 0) {
                            list.addElement("Ничего не найдено");
                            if (menuId == 104 && searchId >= 0) {
                                showFloatMessage("Ничего не найдено");
                                ServicesMenuList.suggestBuyItemResult(searchNeedCount <= 0);
                            } else {
                                showOKMenu(205, "Ничего не найдено");
                            }
                            list = LIST_IGNORE;
                        }
                        loaded = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Covers both a network exception and an unexpected reply header.
                if (!loaded) {
                    if (menuId == 104 && searchId >= 0) {
                        ServicesMenuList.suggestBuyItemResult(searchNeedCount <= 0);
                    } else {
                        showListMenu(100);
                    }
                    list = LIST_IGNORE;
                }
                Com.PrBarTh.Stop();
            }
            break;
            case 103: // Мои сделки
            {
                Com.PrBarTh.Set(true);
                NetRequest r = new NetRequest();
                try {
                    r.writeHeader(3110200);
                    Com.sendRequest(r);
                    // On any other header the earlier texts stay in place.
                    if (r.dis.readInt() == 3110201) {
                        sells = r.dis.readUTF();
                        backs = r.dis.readUTF();
                        buys = r.dis.readUTF();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Com.PrBarTh.Stop();
            }
            break;
        }
        return list;
    }

    protected void onListClickEvent(int menuId, int index) throws Exception {
        switch (menuId) {
            case 100: // Меню рынка
                switch (index) {
                    case 0:
                        showListMenu(101);
                        return;
                    case 1:
                        showListMenu(102);
                        return;
                    case 2:
                        showListMenu(103);
                        return;
                    case 3: // Поиск товаров
                        showTextEnter(141, "Введи часть названия товара (например ВЕКС, ПРЕД, или СУН)", search);
                        return;
                }
                return;
            case 101: // Список продаж
            case 102: // Список возвратов
            case 104: // Поиск товаров
                // Clicking the placeholder of an empty list does nothing.
                if (marketLots.length == 0) {
                    return;
                }
                if (menuId == 102) {
                    curLot = marketLots[index];
                    showYesNoMenu(143, Mystery.stringFormat("Вернуть $?", '$', new String[]{curLot.name}));
                }
                if (menuId == 104 || menuId == 101) {
                    curLot = marketLots[index];
                    prevMarketMenuId = menuId;
                    // For example, a cost of 150 with 100 money opens the gold offer with the buy
                    // delegate, while 200 money goes straight to the confirmation.
                    if (curLot.cost > Strategist.instance.GP_Money) {
                        ServicesMenuList.suggestBuyGold(new Delegate(this, DELEGATE_BUY_LOT), new Delegate(new MenuSnapshotDelegate(this), 0), curLot.cost, null);
                    } else {
                        executeDelegated(DELEGATE_BUY_LOT);
                    }
                    return;
                }
                return;
        }
    }

    public void executeDelegated(int id) {
        switch (id) {
            case DELEGATE_BUY_LOT:
                // Each '$' is replaced in order by the lot name and then its cost.
                showYesNoMenu(142, Mystery.stringFormat("Купить $ за $\u027c\u027d?", '$', new String[]{curLot.name, String.valueOf(curLot.cost)}));
                return;
        }
    }

    protected void onTextEnterEvent(int boxID, boolean res, String text) throws Exception {
        switch (boxID) {
            case 141:
                if (res) {
                    // A new text search leaves id-search mode, so backing out of 104 later goes to
                    // the normal parent. It also resets the remembered selection of list 104.
                    search = text;
                    searchId = -1;
                    // Clears the remembered position in list 104 so the new results start without
                    // an old selection.
                    setLastSelectedListElForced(104, -1);
                    showListMenu(104);
                } else {
                    showListMenu(100);
                }
                return;
        }
    }

    protected void onOKMenuEvent(int boxID) {
        switch (boxID) {
            case 205:
                showListMenu(100);
                return;
        }
    }

    protected void onYesNoEnterEvent(int boxID, boolean res) throws Exception {
        switch (boxID) {
            case 142: // Купить?
                if (res) {
                    Com.PrBarTh.Set(true);
                    NetRequest r = new NetRequest();
                    try {
                        // Sends the lot's id and usesCount as read from the list. On success,
                        // Com.loadStrategWithTrophy reads further data from the same reply.
                        r.writeHeader(3110500);
                        r.dos.writeInt(curLot.id);
                        r.dos.writeInt(curLot.usesCount);
                        Com.sendRequest(r);
                        if (r.dis.readInt() == 3110501) {
                            Com.loadStrategWithTrophy(r);
                            if (searchId >= 0) {
                                // For example, a need of 5 with an item count of 3 leaves 2, so
                                // backing out still passes false.
                                searchNeedCount -= curLot.item.count;
                            }
                            showFloatMessage("Успех!");
                        } else {
                            showFloatMessage("Провал!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Com.PrBarTh.Stop();
                    // Reopening the list fetches it again, so the bought lot is no longer shown.
                    showListMenu(prevMarketMenuId);
                } else {
                    showListMenu(prevMarketMenuId);
                }
                return;
            case 143: // Вернуть?
                if (res) {
                    Com.PrBarTh.Set(true);
                    NetRequest r = new NetRequest();
                    try {
                        // Mirrors the buy request with header 3110600, expecting 3110601 back, and
                        // does not change searchNeedCount.
                        r.writeHeader(3110600);
                        r.dos.writeInt(curLot.id);
                        r.dos.writeInt(curLot.usesCount);
                        Com.sendRequest(r);
                        if (r.dis.readInt() == 3110601) {
                            Com.loadStrategWithTrophy(r);
                            showFloatMessage("Успех!");
                        } else {
                            showFloatMessage("Провал!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Com.PrBarTh.Stop();
                    // Both answers end on list 102, which is fetched again.
                    showListMenu(102);
                } else {
                    showListMenu(102);
                }
                return;
        }
    }

    /**
     * Holds one lot as read from the server. Its id and usesCount are sent back unchanged in buy
     * and return requests, and cost is compared with the player's money before buying.
     */
    public static class MarketLot {

        public String name;
        public String info;
        public int id;
        public int usesCount;
        public int cost;
        public InventoryItem item;

        public MarketLot(String name, String info, int id, int usesCount, int cost, InventoryItem item) {
            this.name = name;
            this.info = info;
            this.id = id;
            this.usesCount = usesCount;
            this.cost = cost;
            this.item = item;
        }
    }
}
