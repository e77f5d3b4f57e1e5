/*
 * Drives the clan menus 48, 80, 94 and 95. When a menu's items are generated, it asks the server
 * for data, stores the reply in fields, and the hint and click handlers later read those fields.
 * Each exchange sets the progress bar, writes a request code and sends it with Com.sendRequest. It
 * then expects a reply code one higher; on any other reply, building a list closes the menu.
 * Clicks on menu 48 open text entry, number entry and yes/no dialogs; their callbacks here send
 * the follow-up request and reshow menu 48. Role flags and counters are static, so they outlive
 * this instance and are readable elsewhere.
 */
package SyleNor.ListTypes;

import Base.Com;
import Base.GameCommons;
import Base.IndirectNetworkHandler;
import Base.NetRequest;

import Engine.Delegate;
import Engine.Mystery;

import SyleNor.MenuList;
import SyleNor.MenuManager;
import SyleNor.MenuSnapshotDelegate;
import SyleNor.MenuSupport;

import Moduls.Strategist;

import com.welvoto.framework.FrameWork;

import java.util.Vector;

public class ClanMenuList extends MenuList {
    public ClanMenuList(int id, int backMenu, String[] _items) {
        super(id, backMenu, _items);
    }

    /**
     * Only menu 48 gets hints here: one '|'-separated entry per item, in item order. The first
     * entry ends at "Цена" because onGenerateHintEvent builds that hint itself and appends the
     * live cost.
     */
    public ClanMenuList(int id, int backMenu, String _imPath) {
        super(id, backMenu, _imPath);
        switch (id) {
            case 48: // меню клана
                hints = Mystery.vectorFromString(
                        "Создай свой клан и стань его лидером! Цена |" +
                        "О нас|" +
                        "Установи клану новую иконку.\nОбязательно: png файл 8 на 8 пикселей!\nОна изменится завтра.|" +
                        "Для действий, выбери героя из списка|" +
                        "Кто просится в твой клан.|" +
                        "Казна|" +
                        "Переведи часть своего золота в общую казну клана|" +
                        "События|" +
                        "Уйти из клана навсегда|" +
                        "Посмотри список всех кланов Предела");
                break;
        }
    }

    /**
     * The hints for menu 48 items 0, 1, 5 and 7 are built from data stored by the last menu-48
     * load; the other items fall back to the base hints. Menus 80 and 95 have a header at item 0,
     * so item num maps to infos[num - 1]; for example, item 3 shows infos[2]. Menu 94 has no
     * header, so num indexes castelsAbout directly.
     */
    protected void onGenerateHintEvent(int menuId, int num) {
        switch (menuId) {
            case 48:
                switch (num) {
                    case 0:
                        String st = "Создай свой клан и стань его лидером! Цена " + Com.c_clan_create_cost;
                        st += "\u027e\u027f" +
                                "\rПреимущества клана:\n- низкие налоги\n- бонусы от цитадели\n- общий клановый приват\n- призыв друга к себе\n- помощь при нападении\n- клановая иконка";
                        showTopHintText(st);
                        break;
                    case 1:
                        showTopHintText(aboutAs);
                        break;
                    case 5:
                        showTopHintText(paysList);
                        break;
                    case 7:
                        // eventsList starts as "" and is refreshed only for non-students, so a
                        // student sees whatever an earlier load left.
                        if (eventsList.length() > 0) {
                            showTopHintText("События в клане:\r" + eventsList);
                        } else {
                            showTopHintText("Событий в клане не было");
                        }
                        break;
                    default:
                        super.onGenerateHintEvent(menuId, num);
                        break;
                }
                break;
            case 80: // список кланов
                if (num == 0)
                    showTopHintText("Список всех кланов Предела");
                else
                    showTopHintText(infos[num - 1]);
                break;
            case 94: // список кастелов
                showTopHintText(castelsAbout[num][3]);
                break;
            case 95: // выбранный кастел
                if (num == 0)
                    showTopHintText(aboutCastle);
                else
                    showTopHintText(infos[num - 1]);
                break;
        }
    }

    /**
     * Starts from the base item vector. For menu 48 the reply only changes skips and fields, so
     * the base vector is rebuilt after the skips are set. For menus 80, 94 and 95, server entries
     * are appended to the base vector.
     */
    protected Vector onGenerateItemsAndSkipsEvent(int menuID) {
        Vector v = super.onGenerateItemsAndSkipsEvent(menuID);

        switch (menuID) {
            case 48: {
                Com.PrBarTh.Set(true);
                NetRequest req = new NetRequest();
                try {
                    req.dos.writeInt(4410000); // запрос информации о клане
                    Com.sendRequest(req);
                    // Everything after the reply code is read in a fixed order; adding or
                    // reordering reads here shifts every later field.
                    if (req.dis.readInt() == 4410001) {
                        // Skips from the previous opening are cleared first; otherwise hidden
                        // items would accumulate across reloads.
                        clearSkips();

                        isInClan = req.dis.readBoolean();
                        if (isInClan) {
                            // A member cannot create a clan, so item 0 is hidden.
                            addSkip(0);

                            isClanLeader = req.dis.readBoolean();
                            isClanGeneral = req.dis.readBoolean();
                            isClanHerald = req.dis.readBoolean();
                            isClanInquirer = req.dis.readBoolean();
                            isClanPathfinder = req.dis.readBoolean();
                            isClanStudent = req.dis.readBoolean();
                            isClanTreasurer = req.dis.readBoolean();
                            isClanRecruiter = req.dis.readBoolean();

                            // Item 2 (icon) stays visible only for a herald or a leader; a general
                            // who is neither loses it.
                            if (!(isClanHerald || isClanLeader)) { //опции для старшин
                                addSkip(2);
                            }
                            // A student loses the treasury items 4, 5 and 7, and for a student the
                            // two strings are not read, so the stream goes on directly with
                            // fightsList.
                            if (isClanStudent) {
                                addSkip(4);
                                addSkip(5);
                                addSkip(7);
                            } else {
                                paysList = req.dis.readUTF();
                                eventsList = req.dis.readUTF();
                            }

                            // A leader cannot use item 8 (leave clan).
                            if (isClanLeader) {
                                addSkip(8);
                            }
                            fightsList = req.dis.readUTF();
                            aboutAs = req.dis.readUTF();

                            shareExp = req.dis.readInt();
                            shareMoney = req.dis.readInt();
                            clanTreasure = req.dis.readInt();
                            clanMembersCount = req.dis.readInt();
                            aboutClan = req.dis.readUTF();
                        } else {
                            // Outside a clan, items 1–8 are hidden and only 0 (create) and 9 (clan
                            // list) remain.
                            addSkip(1);
                            addSkip(2);
                            addSkip(3);
                            addSkip(4);
                            addSkip(5);
                            addSkip(6);
                            addSkip(7);
                            addSkip(8);
                        }
                        v = super.onGenerateItemsAndSkipsEvent(menuID);
                    } else {
                        // On an unexpected reply code the menu closes, and v stays the base vector
                        // taken at the start.
                        MenuManager.instance.closeMenu();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Stop runs after the try, so the bar is switched off after success and after a
                // caught exception alike.
                Com.PrBarTh.Stop();
                break;
            }
            case 80: {
                Com.PrBarTh.Set(true);
                NetRequest req = new NetRequest();
                try {
                    req.dos.writeInt(6400000); // запрос списка всех кланов
                    Com.sendRequest(req);

                    if (req.dis.readInt() == 6400001) {
                        // Each of the pr clans arrives as a battle flag, a name and an info
                        // string. Because the header sits at item 0, clan i becomes item i + 1 and
                        // infos[i], matching the num - 1 used for hints.
                        int pr = req.dis.readInt();
                        v.addElement("Список кланов:");
                        // infos is shared with menu 95; whichever of the two lists was generated
                        // last owns its contents.
                        infos = new String[pr];
                        for (int i = 0; i < pr; i++) {
                            boolean battle = req.dis.readBoolean();
                            if (battle) {
                               String nam = req.dis.readUTF();
                               // Battle-flagged names get this prefix character, and
                               // onListClickEvent strips it again before storing the name.
                               v.addElement("\u0384"+nam);
                            } else {
                                v.addElement(req.dis.readUTF());
                            }
                            infos[i] = req.dis.readUTF();
                        }
                    } else {
                        MenuManager.instance.closeMenu();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Com.PrBarTh.Stop();
                break;
            }
            case 94: {
                Com.PrBarTh.Set(true);
                NetRequest req = new NetRequest();
                try {
                    req.dos.writeInt(8210000); // запрос списка всех кастелов

                    Com.sendRequest(req);
                    if (req.dis.readInt() == 8210001) {
                        int pr = req.dis.readInt();
                        // Each castle is kept as four strings: id, name, a boolean flag as
                        // "true"/"false", and a description. The click handler compares the flag
                        // with "true" and parses the id back to an int.
                        castelsAbout = new String[pr][];
                        for (int i = 0; i < pr; i++) {
                            castelsAbout[i] = new String[4];
                            castelsAbout[i][0] = String.valueOf(req.dis.readInt());
                            castelsAbout[i][1] = String.valueOf(req.dis.readUTF());
                            castelsAbout[i][2] = String.valueOf(req.dis.readBoolean());
                            castelsAbout[i][3] = String.valueOf(req.dis.readUTF());

                            // No header is added, so the hint and click handlers use the item
                            // number directly as the castelsAbout index.
                            v.addElement(castelsAbout[i][1]);
                        }
                    } else {
                        MenuManager.instance.closeMenu();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Com.PrBarTh.Stop();
            }
            break;
            case 95: {
                Com.PrBarTh.Set(true);
                NetRequest req = new NetRequest();
                try {
                    req.dos.writeInt(8220000); // запрос свойств кастела
                    // curCastleId was set by the menu-94 click just before menu 95 was shown.
                    req.dos.writeInt(curCastleId);
                    Com.sendRequest(req);
                    if (req.dis.readInt() == 8220001) {
                        String castleName = req.dis.readUTF();
                        aboutCastle = req.dis.readUTF();
                        int pr = req.dis.readInt();
                        // The castle name is item 0, and each following item k pairs with infos[k
                        // - 1].
                        v.addElement(castleName);
                        infos = new String[pr];
                        for (int i = 0; i < pr; i++) {
                            v.addElement(req.dis.readUTF());
                            infos[i] = req.dis.readUTF();
                        }
                    } else {
                        MenuManager.instance.closeMenu();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Com.PrBarTh.Stop();
                break;
            }
        }
        return v;
    }

    protected void onInitJumpTable() {}

    /**
     * 116 confirms leaving the clan, and 114 confirms the gold amount chosen in
     * onNumberEnterEvent. Both cases reshow menu 48 whatever the answer, and that reload refetches
     * the clan state.
     */
    protected void onYesNoEnterEvent(int backIndex, boolean res) throws Exception {
        switch (backIndex) {
            case 116: //выполнение действий с кланом
                if (res) {
                    Com.ProcessClanActions(backIndex);
                }
                showListMenu(48);
                break;
            case 114: //перевод в клан
                if (res) {
                    int count = goldCountToClan;
                    // This local check avoids a request; for example, 500 against a GP_Money of
                    // 300 shows the message at once. The server can still refuse with 4480012.
                    if (count > Strategist.instance.GP_Money) {
                        GameCommons.instance.showFloatText("Не хватает золота!", 2000);
                    } else {
                        Com.PrBarTh.Set(true);
                        NetRequest req = new NetRequest();
                        req.writeHeader(4480010);
                        req.dos.writeInt(count);
                        Com.sendRequest(req);
                        try {
                            int pack = req.dis.readInt();
                            if (pack == 4480011) {
                                // The rest of a successful reply is handed to
                                // IndirectNetworkHandler to apply before the confirmation text
                                // appears.
                                IndirectNetworkHandler.instance.loadFromStreamAndApply(req.dis);
                                GameCommons.instance.showFloatText("Золото переведено!", 3000);
                            } else if (pack == 4480012) {
                                GameCommons.instance.showFloatText("Не хватает золота!", 2000);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Com.PrBarTh.Stop();
                    }
                }
                showListMenu(48);
                break;
        }
    }

    /**
     * Receives the "about clan" text from menu 48 item 1; backIndex is not checked. Cancelling
     * returns to menu 48, while a submitted text returns there only after a 4460001 reply.
     */
    protected void onTextEnterEvent(int backIndex, boolean res, String st) throws Exception {
        if (res) {
            Com.PrBarTh.Set(true);
            NetRequest req = new NetRequest();
            try {
                req.writeHeader(4460000); // сохранение текста о клане
                req.dos.writeUTF(st);

                Com.sendRequest(req);

                if (req.dis.readInt() == 4460001) {
                    IndirectNetworkHandler.instance.loadFromStreamAndApply(req.dis);
                    showListMenu(48);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Com.PrBarTh.Stop();
        } else {
            showListMenu(48);
        }
    }

    protected void onListClickEvent(int menuID, int num) throws Exception {
        switch (menuID) {
            case 48: {
                switch (num) {
                    case 0: // строит клан
                        // The level check runs before the crystal check. Too few crystals leads to
                        // a purchase offer that carries a delegate built from a snapshot of this
                        // menu, plus the required cost.
                        if (Strategist.instance.GP_Level < Com.c_clan_create_lvl) {
                            showFloatMessage("Нужно быть уровня " + Com.c_clan_create_lvl);
                            return;
                        }
                        if (Strategist.instance.GP_Crystals < Com.c_clan_create_cost) {
                            ServicesMenuList.suggestBuyCrystals(new Delegate(new MenuSnapshotDelegate(this), 0), Com.c_clan_create_cost);
                            return;
                        } else {
                            // The clan name entry runs on a new OtherMenuList with back index 49,
                            // so the entered name is handled there.
                            new OtherMenuList().showTextEnter(49, "Напишите имя клана", "");
                        }
                        break;
                    case 1: {//о нас
                        // Item 1 is visible to every member, but only a herald or a leader gets
                        // past this check.
                        if (!(isClanHerald || isClanLeader)) return;

                        // The editor is prefilled with the stored aboutClan and capped at
                        // Com.c_clan_max_description_len characters.
                        showTextEnterSystem(183, "Напиши текст о клане", aboutClan, Com.c_clan_max_description_len);
                        break;
                    }
                    case 2:
                        // Uses the platform image picker with request 215 when available;
                        // otherwise it falls back to list menu 215, browsing from an empty current
                        // directory.
                        if(com.welvoto.framework.FrameWork.getInstance().isSupportImagesPick()){
                            com.welvoto.framework.FrameWork.getInstance().pickImage(215);
                        } else {
                            MenuSupport.instance.menuCurDir = "";
                            showListMenu(215);
                        }
                        break;
                    case 3: // предложить
                        // Both item 3 and item 4 open menu 51; this flag, set before the menu is
                        // shown, selects the mode.
                        MenuSupport.instance.isMembersForClanRequest = false;
                        showListMenu(51);
                        break;
                    case 4: // просьба
                        MenuSupport.instance.isMembersForClanRequest = true;
                        showListMenu(51);
                        break;
                    case 6: // перевод голды в клан
                        // The accepted range is 1 to the current gold. The result arrives in
                        // onNumberEnterEvent with index 115; items 5 and 7 have no click action
                        // and only show hints.
                        showNumberEnter(115, 1, Strategist.instance.GP_Money, "\u027c\u027d","Сколько золота перевести в казну клана?");
                        break;
                    case 8: // уйти из клана
                        showYesNoMenu(116, "Ты действительно хочешь покинуть клан?");
                        break;
                    case 9://список кланов
                        showListMenu(80);
                        break;
                }
                break;
            }
            case 94: //список кастелов страны
                // Only castles whose flag is "true" open the detail menu 95.
                if (castelsAbout[num][2].equals("true")) {
                    curCastleId = Integer.parseInt(castelsAbout[num][0]);
                    showListMenu(95);
                }
                break;
            case 80: //список кланов страны
                // Item 0 is the header and is ignored. The prefix is stripped so
                // curSelectedClanName holds the plain name.
                if (num != 0) {
                    String clanName = curListArray[num];
                    if (clanName.startsWith("\u0384")) {
                        clanName = clanName.substring(1);
                    }
                    MenuSupport.instance.curSelectedClanName = clanName;
                    showListMenu(81);
                }
                break;
        }
    }

    private String aboutAs;
    public static boolean isInClan = false;

    private String aboutCastle;
    /**
     * Static so the id chosen in menu 94 is still there when menu 95 builds its request.
     */
    private static int curCastleId;
    /**
     * Both start as "" so the hints work before any clan data has been loaded.
     */
    private static String paysList = "";
    private static String eventsList = "";
    private String fightsList;
    private String aboutClan;
    private String[][] castelsAbout; // список кастелов страны

    /**
     * These role flags are overwritten only when a reply says the hero is in a clan; otherwise
     * they keep their earlier values.
     */
    public static boolean isClanHerald;
    public static boolean isClanLeader;
    public static boolean isClanGeneral;
    public static boolean isClanInquirer;
    public static boolean isClanPathfinder;
    public static boolean isClanStudent;
    public static boolean isClanTreasurer;
    public static boolean isClanRecruiter;
    public static int shareExp;
    public static int shareMoney;
    public static int clanTreasure;
    public static int clanMembersCount;
    /**
     * Carries the amount from number entry 115 to the confirmation 114, whose handler sends it.
     */
    public static int goldCountToClan;

    /**
     * Stores the chosen amount and asks for confirmation; the transfer is sent only from
     * onYesNoEnterEvent case 114.
     */
    public void onNumberEnterEvent(int backIndex, int number) {
        switch (backIndex) {
            case 115:
                goldCountToClan = number;
                showYesNoMenu(114, "Перевести " + number + "\u027c\u027d в казну клана?");
                break;
        }
    }

    /**
     * Cancelling the gold entry goes back to menu 48 without a request.
     */
    protected void onNumberCancelEvent(int backIndex) {
        switch (backIndex) {
            case 115:
                showListMenu(48);
                break;
        }
    }

    String[] infos;
}
