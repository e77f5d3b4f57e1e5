/*
 * Builds the game's main menu and the menus it leads to (the world submenu, options, password
 * change, about-me text, hero summary, world map) as one list class that the menu framework calls
 * back into. The framework asks it for hints, item texts and skips, and back targets, then reports
 * clicks, text entry, yes/no answers and OK presses, each keyed by the numeric menu id. Most
 * handlers open the next menu by id. Option toggles, about-me text and password changes are each
 * sent as a blocking request between the progress bar's Set and Stop calls. Password change keeps
 * shared state across two steps: the entered text is stored in newPass and sent only after the
 * user confirms.
 */
package SyleNor.ListTypes;

import Base.Com;
import Base.GameCommons;
import Base.IndirectNetworkHandler;
import Base.NetRequest;

import Engine.Mystery;

import SyleNor.MenuList;
import SyleNor.MenuManager;
import SyleNor.MenuSupport;

import Moduls.Skill;
import Moduls.Strategist;
import Moduls.Tile;
import Moduls.quests.QuestInPlayer;
import Moduls.quests.QuestStrateg;

import Resources.StringResources;

import ralroto.calls.BattleCallsHero;

import java.util.Vector;

/**
 * Menu id 0 is the main menu, 36 the world submenu, 71 the options list; hint vectors are only
 * preloaded for 0 and 36.
 */
public class MainMenuList extends MenuList {

    /**
     * The hint strings are '|'-delimited, one hint per menu item in item order; the fourth
     * main-menu hint keeps three '%' placeholders that onGenerateHintEvent fills in at display
     * time.
     */
    public MainMenuList(int newType, int enterWID, String enterID) {
        super(newType, enterWID, enterID);
        switch (newType) {
            case 0:
                hints = Mystery.vectorFromString("Узнай мировые новости|Пообщайся с игроками|Полюбуйся собой|Вещей: % из % возможных.\nНестабильных: %|Получи особые награды!|Настройки, помощь, выход");

                break;
            case 36:
                hints = Mystery.vectorFromString("Карта всех локаций игры, со схемой кварталов Арены и Таверны"
                        +"|Твои сделки с другими игроками|Вызовы на дуэль|Игроки рядом с тобой|Мировые цитадели\rДают членам клана владельца бонус к опыту и золоту"
                        + "|Братство героев с общей целью|Отряд|Торговые предложения от других игроков|Посмотреть бои других героев|"
                        + "Выбери, чтобы вернуться в меню");
                break;
        }
    }
    
    /**
     * Opens as menu type 202 with enterWID -2 and an empty enter id; neither 202 nor any other
     * case of the switch applies, so hints are left as the superclass set them.
     */
    public MainMenuList() {
        this(202, -2, "");
    }

    /**
     * Only options items and the fourth main-menu item get computed hints; every other menu and
     * index falls back to the superclass.
     */
    protected void onGenerateHintEvent(int menuI, int i) {
        switch (menuI) {
            case 71:
                switch (i) {
                    case 0:
                        showTopHintText("Прочти помощь по игре");
                        break;
                    case 1:
                        // The bound email line is included only when Strategist.accountEmail is
                        // non-null; the session length is the current time minus
                        // Com.lastConnectTime, formatted by Mystery.milisecondsToTime.
                        showTopHintText((Strategist.accountEmail != null ? Mystery.stringFormat("Почта привязки:\n%\n", Strategist.accountEmail) : "")
                                + "Аватарка:\nhttp://game.example/\navatars/get.php?id=" + Strategist.instance.id+"\n"
                                + "Трафик за текущий сеанс\rПринято " + Com.getBytes + " байт\rПередано " + Com.sentBytes + " байт\r"
                                + "Длительность сеанса \r" + Mystery.milisecondsToTime(Mystery.currentTimeMillis - Com.lastConnectTime));
                        break;
                    case 2:
                        showTopHintText("Задай текст о себе, видный всем игрокам");
                        break;
                    case 3:
                        showTopHintText("Выбери, чтобы сменить размер шрифта в чате");
                        break;
                    case 4:
                        showTopHintText("Выбери режим показа миникарты, золота, счетчиков, и т.п.");
                        break;
                    case 5:
                        showTopHintText("Выбери режим показа компаса");
                        break;
                    case 6:
                        showTopHintText("Выбери, что показывать в потоке общего чата");
                        break;
                    case 7:
                        showTopHintText("Выбери, показывать миникарту или нет");
                        break;
                    case 8:
                        showTopHintText("Выбери, чтобы отклонять предложения о торговле");
                        break;
                    case 9:
                        showTopHintText("Выбери, чтобы отказываться от вызовов на бой на тех картах, где это разрешено");
                        break;
                    case 10:
                        showTopHintText("Выбери, чтобы отказываться от всех приглашений в отряд");
                        break;
                    case 11:
                        showTopHintText("Выбери чтобы чинить надетые вещи после гибели");
                        break;
                    case 12:
                        showTopHintText("Выбери, чтобы входить в игру без ввода пароля");
                        break;
                    case 13:
                        showTopHintText("Смени свой пароль");
                        break;
                    case 14:
                        showTopHintText("Покинуть игру? После выхода в опасной зоне, твой герой находится в игре ещё 60 секунд, и может быть атакован без тебя другими героями."
                                +" Опасные зоны помечены красным на карте мира (МЕНЮ-Мир-Карта)");
                        break;
                }
                break;
            case 0:
                if (i == 3) {
                    // Fills the three '%' slots with current weight, bag capacity and unstable
                    // count; capacity is Com.c_max_bag_size + GP_HeroLevel + buyedBagSize, so 50 +
                    // 10 + 5 gives "of 65 possible".
                    showTopHintText(Mystery.stringFormat(hints.elementAt(3).toString(),   new String[]{String.valueOf(Strategist.instance.getItemsWeight()),String.valueOf(Com.c_max_bag_size + Strategist.instance.GP_HeroLevel + Strategist.instance.buyedBagSize), String.valueOf(Strategist.instance.unstableCount)}));
                } else {
                    super.onGenerateHintEvent(menuI, i);
                }
                break;
            default:
                super.onGenerateHintEvent(menuI, i);
                break;
        }
    }

    protected int onGenerateBackIdEvent(int listId) {
        // When the menu was opened from the in-game menu, back always goes to -2, the same id the
        // no-argument constructor passes as enterWID.
        return GameCommons.instance.isFromGameMenu ? -2 : super.onGenerateBackIdEvent(listId);
    }

    protected Vector onGenerateItemsAndSkipsEvent(int listId) {
        Vector vect;
        switch (listId) {
            // Case 36 has no break: after marking skips it falls through into default, so the
            // superclass still builds the items and the skips set here apply to them.
            case 36:
                // Skips are cleared first so that rebuilding the list after a trade or call count
                // changes does not keep stale hidden entries.
                clearSkips();
                if (Strategist.instance.tradesCount() == 0) {
                    // Hides the trades entry (index 1) when there are no trades, the duel calls
                    // entry (index 2) when there are no calls, and the party entry (index 6) when
                    // partyState is 2; these indices match the click handler for menu 36.
                    addSkip(1);
                }
                if (BattleCallsHero.instance.getCallsCount() == 0) {
                    addSkip(2);
                }
                if (Strategist.instance.partyState == 2) {
                    addSkip(6);
                }
            default:
                vect = super.onGenerateItemsAndSkipsEvent(listId);
                break;
            case 71://Опции
                // The option labels come from the superclass first; the lines below only append
                // the current value to each label or put a marker before it.
                vect = super.onGenerateItemsAndSkipsEvent(listId);
                int indFont, indCompass;
                // Maps the chat font size to its label index: size 8 gives 0, size 0 gives 1, any
                // other size gives 2.
                if (Com.chatFontSize == 8) {
                    indFont = 0;
                } else if (Com.chatFontSize == 0) {
                    indFont = 1;
                } else {
                    indFont = 2;
                }
                // Maps compass mode to label index: mode 3 gives 0, mode 1 gives 1, mode 2 gives
                // 2, any other mode gives 3.
                if (Strategist.instance.compassMode == 3) {
                    indCompass = 0;
                } else if (Strategist.instance.compassMode == 1) {
                    indCompass = 1;
                } else if (Strategist.instance.compassMode == 2) {
                    indCompass = 2;
                } else {
                    indCompass = 3;
                }
                vect.setElementAt(vect.elementAt(3) + ": " + StringResources.FONTS_NAMES_IN_OPTIONS[indFont], 3);
                // guiMode and commonChatShowTypes index their label arrays directly, so both must
                // stay within those arrays' bounds.
                vect.setElementAt(vect.elementAt(4) + ": " + StringResources.GUI_MODES_NAMES_IN_OPTIONS[Strategist.instance.guiMode], 4);
                vect.setElementAt(vect.elementAt(5) + ": " + StringResources.COMPASS_MODES_IN_OPTIONS[indCompass], 5);
                vect.setElementAt(vect.elementAt(6) + ": " + StringResources.CHAT_MODES_IN_OPTIONS[Strategist.instance.commonChatShowTypes], 6);
                // Items 7 to 12 are on/off options: each true flag prefixes one two-character
                // marker and each false flag the other, so the row shows its current state.
                vect.setElementAt((Strategist.instance.guiDrawMiniMap ? "\u0292\u0293" : "\u0294\u0295") + (String) vect.elementAt(7), 7);
                vect.setElementAt((Strategist.instance.isAutoCancelTrade ? "\u0292\u0293" : "\u0294\u0295") + (String) vect.elementAt(8), 8);
                vect.setElementAt((Strategist.instance.isAutoCancelFights ? "\u0292\u0293" : "\u0294\u0295") + (String) vect.elementAt(9), 9);
                vect.setElementAt((Strategist.instance.isAutoCancelParty ? "\u0292\u0293" : "\u0294\u0295") + (String) vect.elementAt(10), 10);
                vect.setElementAt((Strategist.instance.isAutoFixItems ? "\u0292\u0293" : "\u0294\u0295") + (String) vect.elementAt(11), 11);
                vect.setElementAt((Com.autoGameEnter ? "\u0292\u0293" : "\u0294\u0295") + (String) vect.elementAt(12), 12);
                break;
        }
        return vect;
    }

    /**
     * While the new password is typed (menu 131), shows a masked copy with every character but the
     * last replaced, so "abc1" shows "***1"; an empty string shows nothing.
     */
    public void onTextChanged(String str) {
        super.onTextChanged(str);
        switch (curMenuId) {
            case 131:
                if (str.length() >= 1) {
                    String passwordOut = "";
                    for (int i = 0; i < str.length() - 1; i++) {
                        passwordOut += "*";
                    }
                    passwordOut += str.charAt(str.length() - 1);
                    MenuManager.instance.guiHandler.showTopWindow(passwordOut);
                }
                break;
        }
    }

    protected void onListClickEvent(int listId, int itemIdx) throws Exception {
        switch (listId) {
            // Main menu items: 0 world submenu, 1 list 58, 2 list 4, 3 own items, 4 list 37, 5
            // options; the ids are written as 0 + id.
            case 0:
                switch (itemIdx) {
                    case 0:
                        showListMenu(0 + 36);
                        break;
                    case 1:
                        showListMenu(0 + 58);
                        break;
                    case 2:
                        showListMenu(0 + 4);
                        break;
                    case 3:
                        new ItemsMenuList().showMyItemsMenu(true, false);
                        break;
                    case 4:
                        showListMenu(0 + 37);
                        break;
                    case 5:
                        showListMenu(0 + 71);
                        break;
                }
                break;
            // Item indices here are the full list indices, including entries that
            // onGenerateItemsAndSkipsEvent may hide as skips.
            case 0 + 36:
                switch (itemIdx) {
                    case 0:
                        showWorldMapMenu();
                        break;
                    case 1:
                        showListMenu(0 + 245);
                        break;
                    case 2:
                        NeighborsMenuList.showDuelsMenu();
                        break;
                    case 3:
                        showListMenu(0 + 70);
                        break;
                    case 4:
                        showListMenu(0 + 94);
                        break;
                    case 5:
                        showListMenu(0 + 48);
                        break;
                    case 6:
                        showListMenu(0 + 87);
                        break;
                    case 7:
                        showListMenu(0 + 100);
                        break;
                    case 8:
                        showListMenu(0 + 64);
                        break;
                }
                break;
            case 71:
                switch (itemIdx) {
                    case 0:
                        showListMenu(0 + 19);
                        break;
                    // Items 7 to 11 are server-side toggles sharing one request; only the option
                    // code written differs, and the value sent is the inverse of the current local
                    // flag.
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        Com.PrBarTh.Set(true);
                        NetRequest request = new NetRequest();
                        try {
                            // The request is header 1458000, then the option code (5 minimap, 0
                            // trade, 1 fights, 2 party, 7 item repair), then 1 to turn it on or 0
                            // to turn it off.
                            request.writeHeader(1458000);
                            boolean wasVal = false;
                            switch (itemIdx) {
                                case 7:
                                    wasVal=Strategist.instance.guiDrawMiniMap;
                                    request.dos.writeInt(5);
                                    break;
                                case 8:
                                    wasVal=Strategist.instance.isAutoCancelTrade;
                                    request.dos.writeInt(0);
                                    break;
                                case 9:
                                    wasVal=Strategist.instance.isAutoCancelFights;
                                    request.dos.writeInt(1);
                                    break;
                                case 10:
                                    wasVal=Strategist.instance.isAutoCancelParty;
                                    request.dos.writeInt(2);
                                    break;
                                case 11:
                                    wasVal=Strategist.instance.isAutoFixItems;
                                    request.dos.writeInt(7);
                                    break;
                            }
                            request.dos.writeInt(wasVal ? 0 : 1);
                            Com.sendRequest(request);
                            // Only a reply header of 1458001 counts as success; the reply body is
                            // then handed to IndirectNetworkHandler, and this method never flips
                            // the local flag itself.
                            if (request.dis.readInt() == 1458001) {
                                IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                                showFloatMessage("Успех!");
                            }
                        } catch (Exception error) {
                            error.printStackTrace();
                        }
                        // Runs after both success and a caught exception, so the progress bar is
                        // always stopped and the options list is rebuilt to show the current flag
                        // values.
                        Com.PrBarTh.Stop();
                        showListMenuInner(71, true);
                        break;
                    case 12:
                        // Auto-login is kept only on the client: the flag is inverted and saved
                        // with the current save code, with no server request.
                        Com.autoGameEnter = !Com.autoGameEnter ? true : false;
                        Com.SaveMainData(Com.curSaveCode);
                        showListMenuInner(71, true);
                        break;
                    case 2:
                        showTextEnterSystem(130, "Напиши текст о себе", Strategist.instance.GP_AboutMe, 512);
                        break;
                    case 3:
                        showListMenu(0 + 61);
                        break;
                    case 4:
                        showListMenu(0 + 206);
                        break;
                    case 5:
                        showListMenu(0 + 236);
                        break;
                    case 6:
                        showListMenu(0 + 209);
                        break;
                    case 13:
                        // The prompt quotes Com.c_pass_min_len and Com.c_pass_max_len, the same
                        // bounds onTextEnterEvent checks for menu 131.
                        showTextEnter(131, "Введи новый пароль (обязательно " + Com.c_pass_min_len + "\u0259" + Com.c_pass_max_len + " символов, буквы и цифры)", "");
                        break;
                    case 14:
                        // Menu 134 is the exit confirmation; onYesNoEnterEvent starts the exit on
                        // yes and returns to options on no.
                        showYesNoMenu(134, "Ты уверен?");
                        break;
                }
                break;
        }
    }

    /**
     * The OK menu 72 is the hero summary from showHeroMenu; closing it returns to the game or to
     * list 4, the entry that led there from the main menu.
     */
    protected void onOKMenuEvent(int listId) {
        switch (listId) {
            case 72:
                if (GameCommons.instance.isFromGameMenu) {
                    closeMenu();
                } else {
                    showListMenu(4);
                }
                break;
        }
    }
    /**
     * Holds a password that passed validation in menu 131 until the user confirms it in menu 133;
     * it is only read by the confirmation handler.
     */
    private String newPass = "";

    protected void onYesNoEnterEvent(int menuId, boolean res) throws Exception {
        switch (menuId) {
            case 133:
                if (res) {
                    Com.PrBarTh.Set(true);
                    try {
                        NetRequest request = new NetRequest();
                        // Sends header 4670000 with the validated password; only a 4670001 reply
                        // applies the response and copies the password into both saved password
                        // fields before saving.
                        request.writeHeader(4670000);
                        request.dos.writeUTF(newPass);
                        Com.sendRequest(request);
                        if (request.dis.readInt() == 4670001) {
                            IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                            Com.newg_password = newPass;
                            Com.savedPassword = newPass;
                            Com.SaveMainData(Com.curSaveCode);
                            if (Strategist.accountEmail != null) {
                                // The confirmation mentions the email only when one is bound,
                                // matching the account hint in the options menu.
                                GameCommons.instance.showFloatText(Mystery.stringFormat("Пароль сменен\nи отправлен на почту\n%", Strategist.accountEmail), 4000);
                            } else {
                                GameCommons.instance.showFloatText("Пароль сменен!", 4000);
                            }
                            showListMenu(0 + 71);
                        }
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                    Com.PrBarTh.Stop();

                } else {
                    showListMenu(0 + 71);
                }
                break;
            case 134:
                if (res) {
                    Com.startExitGame();
                } else {
                    showListMenu(0 + 71);
                }
                break;
        }
    }

    protected void onTextEnterEvent(int menuId, boolean res, String text) throws Exception {
        switch (menuId) {
            case 65:
                if (!res) {
                    showListMenu(0 + 36);
                } else {
                    // The search text is stored in two MenuSupport fields before list 64 is opened
                    // with it; cancelling returns to the world submenu.
                    MenuSupport.instance.moderBattlesListSaveSearchString = text;
                    MenuSupport.instance.adminSaveText = text;
                    showListMenu(0 + 64);
                }
                break;
            case 130:
                if (res) {
                    // The local about-me text is replaced before the request is sent, so it
                    // changes even if the request fails; the reply's first int is read and
                    // ignored.
                    Strategist.instance.GP_AboutMe = text;
                    Com.PrBarTh.Set(true);
                    NetRequest request = new NetRequest();
                    try {
                        request.writeHeader(1452000);
                        request.dos.writeUTF(text);
                        Com.sendRequest(request);
                        request.dis.readInt();
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                    Com.PrBarTh.Stop();
                }
                // Options reopen after both confirm and cancel.
                showListMenu(0 + 71);
                break;
            case 131:
                if (res) {
                    // Checks run in order and stop at the first failure: no spaces, then length
                    // within [c_pass_min_len, c_pass_max_len], then not letters only; each failure
                    // shows a message without reopening the prompt.
                    if (text.indexOf(" ") >= 0) {
                        GameCommons.instance.showFloatText("Нельзя использовать пробел в пароле");
                    } else if (text.length() < Com.c_pass_min_len || text.length() > Com.c_pass_max_len) {
                        GameCommons.instance.showFloatText("Неверная длина пароля");
                    } else if (MenuSupport.isPasswordHaveJustLetters(text)) {
                        GameCommons.instance.showFloatText("Нужны буквы и символы!");
                    } else {
                        // A valid password is only kept in newPass here; it is sent after the
                        // yes/no in menu 133.
                        newPass = text;
                        showYesNoMenu(133, "Сменить пароль?");
                    }
                } else {
                    showListMenu(0 + 71);
                }
                break;
            case 132:
                if (res) {
                    boolean b = true;
                    // An empty text sends nothing; otherwise header 1459000 is sent with the text
                    // and an int 0, and the reply's first int is read but not used.
                    if (text.equals("")) {
                        b = false;
                    }
                    int spa = 1459000;
                    if (b) {
                        Com.PrBarTh.Set(true);
                        NetRequest request = new NetRequest();
                        try {
                            request.writeHeader(spa);
                            request.dos.writeUTF(text);
                            request.dos.writeInt(0);
                            Com.sendRequest(request);
                            request.dis.readInt();//res
                        } catch (Exception error) {
                            error.printStackTrace();
                        }
                        Com.PrBarTh.Stop();
                    }
                }
                showListMenu(0 + 71);
                break;
        }
    }

    /**
     * Map id 96 is the one showWorldMapMenu opens; leaving it closes the menu when entered from
     * the game, else returns to the world submenu.
     */
    protected void onWorlMapMenuEvent(int newMenuId) {
        switch (newMenuId) {
            case 96:
                if (GameCommons.instance.isFromGameMenu) {
                    closeMenu();
                } else {
                    showListMenu(0 + 36);
                }
                break;
        }
    }

    public void showWorldMapMenu() {
        // Marks come from the quest tracked by the compass; with no such quest an empty mark array
        // is passed so the map shows none.
        QuestInPlayer quest = QuestStrateg.instance.getCompassedQuest();
        int[][] questsMarks;
        if (quest != null) {
            short[][] shorts = quest.calcWaysToMaps;
            questsMarks = new int[shorts.length][];
            for (int i = 0; i < shorts.length; i++) {
                // Only the first two values of each calcWaysToMaps row are copied, widened from
                // short to int, one pair per mark.
                questsMarks[i] = new int[]{shorts[i][0], shorts[i][1]};
            }
        } else {
            questsMarks=new int[0][];
        }
        showWorldMapMenu(0 + 96, Com.c_world_map_cur_loc_info,questsMarks );
    }

    public void showHeroMenu() {
        String text = Strategist.instance.GP_Name + " (" + Integer.toString(Strategist.instance.GP_Level) + "ур)\n" + Integer.toString(Strategist.instance.GP_Exp) + "ɺɻ из " + Integer.toString(Strategist.instance.GP_NextLevelExp) + "ɺɻ\n"
                + Integer.toString(Strategist.instance.GP_Money) + "ɼɽ " + Strategist.instance.GP_Crystals + "ɾɿ";
        // The VIP line is shown for any vipStatus of 0 or more, and the safety line only while
        // protectionStatus is true.
        if (Strategist.instance.vipStatus >= 0) {
            // End times are in milliseconds and split into whole hours and leftover minutes:
            // 5,430,000 ms is 90 minutes, giving "1ч 30м".
            long mins = (Strategist.instance.vipStatusEndTime) / 1000 / 60 % 60;
            long hour = (long) (Strategist.instance.vipStatusEndTime) / 1000 / 60 / 60;
            text += "\n" + "˦˧Герой еще " + hour + "ч " + mins + "м";
        }
        if (Strategist.instance.protectionStatus) {
            long mins = (Strategist.instance.protectionStatusEndTime) / 1000 / 60 % 60;
            long hour = (long) (Strategist.instance.protectionStatusEndTime) / 1000 / 60 / 60;
            text += "\n" + "\u030e\u030f" + "Безопасность еще " + hour + "ч " + mins + "м";
        }
        String skills = "";
        // Only skills with a total level above 0 are listed; the first starts a new line and later
        // ones follow ", ", so levels {0,3,0,2} give "\n(3)A, (2)B".
        for (int i = 0; i < Skill.MaxSkills; i++) {
            if (Strategist.instance.GP_TotalSkillsLevels[i] > 0) {
                skills += (skills.length() == 0 ? "\n" : ", ") + "(" + Strategist.instance.GP_TotalSkillsLevels[i] + ")" + Skill.Skills[i].Name;
            }
        }
        // Damage is shown as avatarDmg scaled by the battle random min and max per 1000; speed is
        // 60000 / avatarSpeed / Tile.width with one decimal from a ×10 pass, so speed 100 and
        // width 24 give "25.0".
        text += "\n\n" + Strategist.instance.avatarDmg * Com.c_battle_action_random_min / 1000 + "\u0259" + Strategist.instance.avatarDmg * Com.c_battle_action_random_max / 1000 + "\u0272\u0273 в " + Mystery.floatToString(Strategist.instance.avatarHit, 1000) + " сек\n" + Strategist.instance.GP_Life + "ʎʏ из " + Strategist.instance.avatarLife + "ʎʏ\n" + 60000 / Strategist.instance.avatarSpeed / Tile.width + "." + (60000 * 10 / Strategist.instance.avatarSpeed / Tile.width % 10) + "\u0268\u0269 " + Strategist.instance.avatarAtack + "\u026e\u026f " + Strategist.instance.avatarArmor + "\u0270\u0271\n" + skills;
        showOKMenu(72, text);
    }
}
