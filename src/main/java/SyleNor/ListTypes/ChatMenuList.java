/*
 * Builds and handles the chat menu lists: the main chat menu, the nearby-player list for private
 * chat or punishment, the ignore lists, and the friends lists. Each player list comes from one
 * server request whose reply replaces the shared MenuSupport.instance.otherPlayers array. The hint
 * and click handlers then index into that array with the same row layout the item builder
 * produced, so items must be generated before either handler runs. A click stores the chosen
 * player in curPlayer and opens a yes/no or text-entry dialog. Its answer calls setRelation, which
 * sends a request and shows the result, and then a list is reopened, which fetches it again.
 */
package SyleNor.ListTypes;

import Base.Com;
import Base.GameCommons;
import Base.NetRequest;

import Engine.Mystery;

import SyleNor.MenuList;
import SyleNor.MenuPlayerDescription;
import SyleNor.MenuSupport;

import Moduls.Strategist;
import Moduls.chat.Chat;

import java.util.Vector;

/**
 * Menu list subclass that serves list ids 58, 59, 90, 91 and 216 to 218, plus the dialogs 109 to
 * 112 and 219 to 221 they open; every other id is passed to MenuList.
 */
public final class ChatMenuList extends MenuList {

    /**
     * Player picked by the last click in lists 90, 91, 216, 217 or 218; read later by
     * onYesNoEnterEvent when the answer to dialog 111, 112, 219 or 221 arrives, so it must be set
     * before that dialog opens.
     */
    private static MenuPlayerDescription curPlayer;
    /**
     * Mode of list 59 and the value sent to the server when that list is fetched; 0 gives the
     * private-chat layout with a trailing name-entry row, any other value gives the punishment
     * layout without it. Row 3 of list 58 resets it to 0.
     */
    private static int menu59Ind = 0;
    /**
     * When true, lists 216 and 218 fetch the friends list from the server; otherwise they reuse
     * otherPlayers. It is set before the friends list opens from list 58 and after a confirmed
     * friend add or removal.
     */
    public static boolean needUpdateFriendsList = true;

    public ChatMenuList(int library, int parent, String title) {
        super(library, parent, title);

        // Only list 58 gets fixed hints here; its text holds six '|'-separated parts, one for each
        // of the rows 0 to 5 handled in onListClickEvent. Every other list builds its hint per row
        // in onGenerateHintEvent.
        switch (library) {
            case 58:
                hints = Mystery.vectorFromString(
                        "Чат локации. Запрещены: мат, грубость, оскорбления, реклама других проектов. "
                        + "Бан за: куплю, продажу, обмен, передачу героев; сделки за реальные деньги."
                        + "|Общайся со своим кланом"
                        + "|Общайся со своим отрядом"
                        + "|Приватные сообщения"
                        + "|Просмотри список твоих друзей, добавь новых или удали старых"
                        + "|Добавить игрока в игнорируемые или убрать из игнорируемых");
                break;
        }
    }

    /**
     * Shows the hint and, for player rows, the player's graphic for the highlighted row. Row 0 is
     * a header in every list except 218, so player rows map to otherPlayers[index - 1]. Trailing
     * action rows are found by counting back from getCurrentMenuListsCount. hideStrateg runs first
     * so a graphic from the previous row does not stay on a header or action row.
     */
    @Override
    protected void onGenerateHintEvent(int menuIndex, int index) {

        switch (menuIndex) {
            case 59:
                this.hideStrateg();

                // In private mode the name-entry row follows the last player. With 3 players, row
                // 0 is the header, rows 1 to 3 are players, and row 4 equals length + 1 and is the
                // entry row.
                if (index == MenuSupport.instance.otherPlayers.length + 1
                        && menu59Ind == 0) {
                    this
                            .showTopHintText("Введи имя того, с кем ты хочешь начать общение в привате.");
                } else if (index == 0) {
                    if (menu59Ind == 0) {
                        this
                                .showTopHintText("Для привата, выбери героя из списка");
                    } else {
                        this
                                .showTopHintText("Для наказания, выбери героя из списка");
                    }
                } else {
                    // Entries with id -1 carry only text and no graphic; the item builder also
                    // shows their bare name instead of the level-and-name text.
                    if (MenuSupport.instance.otherPlayers[index - 1].id == -1) {
                        this
                                .showTopHintText(MenuSupport.instance.otherPlayers[index - 1].aboutMe);
                    } else {
                        this
                                .showTopHintText(MenuSupport.instance.otherPlayers[index - 1].aboutMe);

                        this
                                .showStrateg(MenuSupport.instance.otherPlayers[index - 1].strategGraphic);
                    }
                }
                break;
            case 90:
                this.hideStrateg();

                // List 90 ends with two action rows, name entry then the ignored list. With 2
                // players the count is 5, so row 3 is name entry and row 4 opens the ignored list.
                if (index == this.getCurrentMenuListsCount() - 2) {
                    this
                            .showTopHintText("Введи имя того, кого ты хочешь игнорировать");
                } else if (index == 0) {
                    this
                            .showTopHintText("Для игнорирования, выбери героя из списка");
                } else if (index == this.getCurrentMenuListsCount() - 1) {
                    this
                            .showTopHintText("Выбери, чтобы увидеть список заигнорированных");
                } else {
                    this
                            .showTopHintText(MenuSupport.instance.otherPlayers[index - 1].aboutMe);

                    this
                            .showStrateg(MenuSupport.instance.otherPlayers[index - 1].strategGraphic);
                }
                break;
            case 91:
                this.hideStrateg();

                // List 91 has only the header and the players, with no action rows.
                if (index == 0) {
                    this
                            .showTopHintText("Для того, чтобы убрать из игнорируемых, выбери героя из списка");
                } else {
                    this
                            .showTopHintText(MenuSupport.instance.otherPlayers[index - 1].aboutMe);

                    this
                            .showStrateg(MenuSupport.instance.otherPlayers[index - 1].strategGraphic);
                }
                break;
            case 216:
                this.hideStrateg();

                // List 216 ends with the add row then the remove row. Its header hint fills the
                // '%' marker with the friend count, i.e. the otherPlayers length.
                if (index == this.getCurrentMenuListsCount() - 1) {
                    this
                            .showTopHintText("Выбери, чтобы убрать желаемого героя из списка друзей");
                } else if (index == this.getCurrentMenuListsCount() - 2) {
                    this
                            .showTopHintText("Выбери, чтобы добавить желаемого героя в список друзей");
                } else if (index == 0) {
                    this
                            .showTopHintText(Mystery
                                    .stringFormat(
                                            "У тебя в друзьях % героев",
                                            '%',
                                            new String[]{String
                                                .valueOf(MenuSupport.instance.otherPlayers.length)}));
                } else {
                    this
                            .showTopHintText(MenuSupport.instance.otherPlayers[index - 1].aboutMe);

                    this
                            .showStrateg(MenuSupport.instance.otherPlayers[index - 1].strategGraphic);
                }
                break;
            case 217:
                this.hideStrateg();

                // List 217 ends with a single name-entry row.
                if (index == this.getCurrentMenuListsCount() - 1) {
                    this
                            .showTopHintText("Введи имя того, кого ты хочешь добавить в список друзей");
                } else if (index == 0) {
                    this
                            .showTopHintText("Для добавления в друзья, выбери героя из списка");
                } else {
                    this
                            .showTopHintText(MenuSupport.instance.otherPlayers[index - 1].aboutMe);

                    this
                            .showStrateg(MenuSupport.instance.otherPlayers[index - 1].strategGraphic);
                }
                break;
            case 218:
                this.hideStrateg();

                // List 218 has no header row, so the highlighted index maps straight to
                // otherPlayers[index].
                this
                        .showTopHintText(MenuSupport.instance.otherPlayers[index].aboutMe);
                this
                        .showStrateg(MenuSupport.instance.otherPlayers[index].strategGraphic);
                break;
            default:
                super.onGenerateHintEvent(menuIndex, index);
        }
    }

    /**
     * Returns the item texts for a list. Each network list shows the progress bar, sends one
     * request, reads a status int, and then reads a count and that many player descriptions. Any
     * other status gives a one-row list. An exception is printed and the rows built so far are
     * returned. The bar is stopped in every one of these cases because the catch does not rethrow.
     */
    @Override
    protected Vector onGenerateItemsAndSkipsEvent(int library) {
        Vector<String> v = null;
        switch (library) {
            case 58:
                // Skips are cleared first so ones from an earlier build do not carry over. Row 1
                // (clan chat) is skipped when the player is not in a clan, and row 2 (party chat)
                // when partyState is 2.
                this.clearSkips();
                if (!Strategist.instance.isInClan) {
                    this.addSkip(1);
                }
                if (Strategist.instance.partyState == 2) {
                    this.addSkip(2);
                }

                v = super.onGenerateItemsAndSkipsEvent(library);
                return v;
            case 59: {
                v = new Vector<String>();
                Com.PrBarTh.Set(true);
                NetRequest request = new NetRequest();
                try {
                    // The body is menu59Ind alone. The reply holds the status, a count, and then
                    // for each player a description followed by a boolean flag.
                    request.writeHeader(4520000);
                    request.dos.writeInt(menu59Ind);
                    Com.sendRequest(request);
                    int pack = request.dis.readInt();
                    // On a status other than 4520001 only a single text row is added and
                    // otherPlayers keeps its previous contents.
                    if (pack != 4520001) {
                        v.addElement("Рядом никого нет!");
                    } else {
                        if (menu59Ind == 0) {
                            v.addElement("Приваты:");
                        } else {
                            v.addElement("Молчанка:");
                        }
                        // The whole array is replaced, and the hint and click handlers for list 59
                        // read it at index - 1.
                        MenuSupport.instance.otherPlayers = new MenuPlayerDescription[request.dis
                                .readInt()];
                        for (int i = 0; i < MenuSupport.instance.otherPlayers.length; i++) {
                            MenuSupport.instance.otherPlayers[i] = new MenuPlayerDescription(
                                    request.dis);
                            MenuSupport.instance.otherPlayers[i].withNew = request.dis
                                    .readBoolean();
                            // Players with the flag set get a two-character prefix; id -1 entries
                            // show their name, all others their level-and-name text.
                            v
                                    .addElement((MenuSupport.instance.otherPlayers[i].withNew
                                            ? "\u0284\u0285"
                                            : "")
                                    + (MenuSupport.instance.otherPlayers[i].id == -1
                                            ? MenuSupport.instance.otherPlayers[i].name
                                            : MenuSupport.instance.otherPlayers[i]
                                            .toLevelNameText()));
                        }
                        // The entry row exists only in mode 0, which matches the menu59Ind == 0
                        // checks in the hint and click handlers.
                        if (menu59Ind == 0) {
                            v.addElement("Введи имя");
                        }
                    }
                } catch (Exception e) {
                    // If a read fails partway through, v keeps the header and the players read so
                    // far, and otherPlayers may hold null slots past them.
                    e.printStackTrace();
                }
                Com.PrBarTh.Stop();
                return v;
            }
            case 90: {
                v = new Vector<String>();
                Com.PrBarTh.Set(true);
                NetRequest request = new NetRequest();
                try {
                    // The request carries the count of ids from Chat.instance.getLastWriters
                    // followed by each id; the reply lists the matching player descriptions.
                    int[] lastWriters = Chat.instance.getLastWriters();
                    request.writeHeader(4540000);
                    request.dos.writeInt(lastWriters.length);
                    for (int i = 0; i < lastWriters.length; i++) {
                        request.dos.writeInt(lastWriters[i]);
                    }
                    Com.sendRequest(request);
                    int pack = request.dis.readInt();
                    if (pack != 4540001) {
                        v.addElement("Ошибка");
                    } else {
                        v.addElement("Пишущие в чат:");
                        MenuSupport.instance.otherPlayers = new MenuPlayerDescription[request.dis
                                .readInt()];
                        for (int i = 0; i < MenuSupport.instance.otherPlayers.length; i++) {
                            MenuSupport.instance.otherPlayers[i] = new MenuPlayerDescription(
                                    request.dis);
                            v.addElement(MenuSupport.instance.otherPlayers[i]
                                    .toLevelNameText());
                        }
                        // These two rows must stay last, because the hint and click code for list
                        // 90 find them at count - 2 and count - 1.
                        v.addElement("Введи имя");
                        v.addElement("Твои игноры");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Com.PrBarTh.Stop();
                return v;
            }
            case 91:
            {
                v = new Vector<String>();
                Com.PrBarTh.Set(true);
                NetRequest request = new NetRequest();
                try {
                    // Only the header is sent; the reply has the same layout as the other player
                    // lists.
                    request.writeHeader(4560000);
                    Com.sendRequest(request);
                    int pack = request.dis.readInt();
                    if (pack != 4560001) {
                        v.addElement("Ошибка");
                    } else {
                        v.addElement("Игнорируемые:");
                        MenuSupport.instance.otherPlayers = new MenuPlayerDescription[request.
                                dis.readInt()];
                        for (int i = 0; i < MenuSupport.instance.otherPlayers.length;
                                i++) {
                            MenuSupport.instance.otherPlayers[i] =
                                    new MenuPlayerDescription(request.dis);
                            v.addElement(MenuSupport.instance.otherPlayers[i].
                                    toLevelNameText());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Com.PrBarTh.Stop();
                return v;
            }
            case 216:
            case 218:
            {
                // Lists 216 and 218 share one friends request and differ only in how rows are
                // formed. With the flag false, no request is sent and the rows are formed from the
                // otherPlayers left by the last fetch.
                if (needUpdateFriendsList) {
                    v = new Vector();
                    Com.PrBarTh.Set(true);
                    NetRequest request = new NetRequest();
                    try {
                        request.writeHeader(4570000);
                        Com.sendRequest(request);
                        int pack = request.dis.readInt();
                        if (pack != 4570001) {
                            v.addElement("Ошибка");
                        } else {
                            MenuSupport.instance.otherPlayers = new MenuPlayerDescription[
                                    request.dis.readInt()];
                            for (int i = 0; i < MenuSupport.instance.otherPlayers.length;
                                    i++) {
                                MenuSupport.instance.otherPlayers[i] =
                                        new MenuPlayerDescription(request.dis);
                            }
                            switch (library) {
                                case 216:
                                    formFriendsList(v);
                                    break;
                                case 218:
                                    // The returned vector is kept because formRemoveFriendsList
                                    // may return something other than v.
                                    v = formRemoveFriendsList(v);
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Com.PrBarTh.Stop();
                } else {
                    switch (library) {
                        case 216:
                            formFriendsList(v);
                            return v;
                        case 218:
                            v = formRemoveFriendsList(v);
                            return v;
                    }
                }

                return v;
            }
            case 217:
            {
                // Same request and reply as list 90, but only one trailing name-entry row,
                // matching the count - 1 check for list 217.
                v = new Vector();
                Com.PrBarTh.Set(true);
                NetRequest request = new NetRequest();
                try {
                    int[] lastWriters = Chat.instance.getLastWriters();
                    request.writeHeader(4540000);
                    request.dos.writeInt(lastWriters.length);
                    for (int i = 0; i < lastWriters.length; i++) {
                        request.dos.writeInt(lastWriters[i]);
                    }
                    Com.sendRequest(request);
                    int pack = request.dis.readInt();
                    if (pack != 4540001) {
                        v.addElement("Ошибка");
                    } else {
                        v.addElement("Пишущие в чат:");
                        MenuSupport.instance.otherPlayers = new MenuPlayerDescription[
                                request.dis.readInt()];
                        for (int i = 0; i < MenuSupport.instance.otherPlayers.length; i++) {
                            MenuSupport.instance.otherPlayers[i] =
                                    new MenuPlayerDescription(request.dis);
                            v.addElement(MenuSupport.instance.otherPlayers[i].
                                    toLevelNameText());
                        }
                        v.addElement("Введи имя");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Com.PrBarTh.Stop();
                return v;
            }
            default: {
                // Lists other than those above, including list 58 after its skips are set, get
                // their items from MenuList.
                return super.onGenerateItemsAndSkipsEvent(library);
            }
        }
    }

    /**
     * Adds a header, one row per friend, then the add and remove rows. With no friends the remove
     * row is skipped. For example, 0 friends gives the header, add and remove rows, size 3, so
     * index 2 is skipped.
     */
    private void formFriendsList(Vector v) {
        v.addElement("Твои друзья:");
        for (int i = 0; i < MenuSupport.instance.otherPlayers.length;
                i++) {
            v.addElement(MenuSupport.instance.otherPlayers[i]
                         .toLevelNameText());
        }
        v.addElement("Добавить в друзья");
        v.addElement("Убрать из друзей");
        if (MenuSupport.instance.otherPlayers.length <= 0) {
            addSkip(v.size() - 1);
        }
    }

    /**
     * Adds one row per friend with no header, so row i is otherPlayers[i]. With no friends it adds
     * a row, opens list 216, and returns the inherited LIST_IGNORE instead of the built vector.
     */
    private Vector formRemoveFriendsList(Vector v) {
        for (int i = 0; i < MenuSupport.instance.otherPlayers.length; i++) {
            v.addElement(MenuSupport.instance.otherPlayers[i].toLevelNameText());
        }
        if (MenuSupport.instance.otherPlayers.length <= 0) {
            v.addElement("Список пуст");
            showListMenu(216);
            v = LIST_IGNORE;
        }
        return v;
    }

    /**
     * Handles yes/no answers, using the curPlayer set by the click that opened the dialog.
     * Relation 2 is sent for the ignore question, 0 for un-ignoring and for friend removal, and 1
     * for adding a friend. After either answer the list that asked is reopened, which fetches it
     * again.
     */
    @Override
    protected void onYesNoEnterEvent(int library, boolean yes) throws Exception {
        switch (library) {
            case 111:
                if (yes) {
                    setRelation(curPlayer.id, 2);
                }
                showListMenu(90);
                break;
            case 112:
                if (yes) {
                    setRelation(curPlayer.id, 0);
                }
                showListMenu(91);
                break;
            case 219:
                if (yes) {
                    // The flag is set before the list is reopened so list 218 fetches a friends
                    // list that already excludes the removed player.
                    needUpdateFriendsList = true;
                    setRelation(curPlayer.id, 0);
                }
                showListMenu(218);
                break;
            case 221:
                if (yes) {
                    needUpdateFriendsList = true;
                    setRelation(curPlayer.id, 1);
                }
                showListMenu(217);
                break;
            // For any other dialog id, yes sends a fixed text and the int 1 under header 1459000
            // and shows a sent notice. Either answer then returns to list 58.
            default:
                if (yes) {
                    Com.PrBarTh.Set(true);
                    NetRequest request = new NetRequest();
                    try {
                        request.writeHeader(1459000);
                        request.dos.writeUTF("Бардак в чате!");
                        request.dos.writeInt(1);
                        Com.sendRequest(request);
                        this.showFloatMessage("Сообщение отправлено");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Com.PrBarTh.Stop();
                }
                showListMenu(58);
                break;
        }
    }

    /**
     * Lists 58 and 59 return -2 when GameCommons reports they were reached from the game menu; all
     * other cases use the MenuList back id.
     */
    @Override
    protected int onGenerateBackIdEvent(int library) {
        if ((library == 58 || library == 59)
                && GameCommons.instance.isFromGameMenu) {
            return -2;
        } else {
            return super.onGenerateBackIdEvent(library);
        }
    }

    @Override
    protected void onListClickEvent(int library, int index) throws Exception {
        switch (library) {
            case 58:
                switch (index) {
                    case 0:
                    case 1:
                        // Rows 0 and 1 share this branch, but the level 2 check applies only to
                        // row 0; row 1 starts clan chat without it.
                        if (index == 0 && Strategist.instance.GP_Level < 2) {
                            this
                                    .showFloatMessage("Нужно быть уровня 2");
                        } else {
                            if (index == 0) {
                                Chat.instance.startCommonChat();
                            }
                            if (index == 1) {
                                Chat.instance.startClanChat();
                            }
                        }
                        break;
                    case 2:
                        Chat.instance.startPartyChat();
                        break;
                    case 3:
                        // The mode is reset so list 59 always opens from here in private-chat
                        // mode.
                        menu59Ind = 0;
                        this.showListMenu(59);
                        break;
                    case 4:
                        // Setting the flag makes the friends list fetch fresh data each time it is
                        // entered from the main menu.
                        needUpdateFriendsList = true;
                        showListMenu(216);
                        break;
                    case 5:
                        showListMenu(90);
                        break;
                }
                break;
            case 59:
                // Same row arithmetic as the hint for list 59. In a mode other than 0, the
                // player's id is stored in MenuSupport.instance.curFriend before list 60 opens.
                if (index == MenuSupport.instance.otherPlayers.length + 1
                        && menu59Ind == 0) {
                    this
                            .showTextEnter(110, "Напиши имя", "");
                } else if (index > 0) {
                    if (menu59Ind == 0) {
                        Chat.instance.startPrivateChat(MenuSupport.instance.otherPlayers[index - 1].id);
                    } else {
                        MenuSupport.instance.curFriend = MenuSupport.instance.
                                otherPlayers[index - 1].id;
                        showListMenu(60);
                    }
                }
                break;
            case 90:
                // Action rows are counted from the end as in the hint; index > 0 keeps the header
                // row from reaching the otherPlayers lookup.
                if (index == this.getCurrentMenuListsCount() - 1) {
                    this.showListMenu(91);
                } else if (index == this.getCurrentMenuListsCount() - 2) {
                    this
                            .showTextEnter(109,
                                    "Введи имя того, кого ты хочешь игнорировать",
                                    "");
                } else if (index > 0) {
                    // Saved for the answer to dialog 111, which sends relation 2 for this player's
                    // id.
                    curPlayer = MenuSupport.instance.otherPlayers[index - 1];

                    this
                            .showYesNoMenu(
                                    111,
                                    "Добавить игрока "
                                    + MenuSupport.instance.otherPlayers[index
                                    - 1].name
                                    + " в список игнорируемых?");
                }
                break;
            case 91:
                if (index > 0) {
                    curPlayer = MenuSupport.instance.otherPlayers[index - 1];

                    this
                            .showYesNoMenu(
                                    112,
                                    "Убрать игрока "
                                    + MenuSupport.instance.otherPlayers[index
                                    - 1].name
                                    + " из списка игнорируемых?");
                }
                break;
            case 216:
                // The last row opens the removal list and the row before it the add list; any
                // other row past the header starts a private chat with that friend.
                if (index == this.getCurrentMenuListsCount() - 1) {
                    showListMenu(218);
                } else if (index == this.getCurrentMenuListsCount() - 2) {
                    needUpdateFriendsList = true;
                    showListMenu(217);
                } else if (index > 0) {
                    curPlayer = MenuSupport.instance.otherPlayers[index - 1];
                    Chat.instance.startPrivateChat(curPlayer.id);
                }
                break;
            case 217:
                if (index == this.getCurrentMenuListsCount() - 1) {
                    this
                            .showTextEnter(
                                    220,
                                    "Введи имя того, кого ты хочешь доавить с список друзей",
                                    "");
                } else if (index > 0) {
                    curPlayer = MenuSupport.instance.otherPlayers[index - 1];

                    this
                            .showYesNoMenu(221, Mystery
                                    .stringFormat(
                                            "Добавить % в список друзей?",
                                            '%',
                                            new String[]{curPlayer.name}));
                }
                break;
            case 218:
                // List 218 has no header, so index is used directly, matching
                // formRemoveFriendsList.
                curPlayer = MenuSupport.instance.otherPlayers[index];
                this
                        .showYesNoMenu(219, Mystery
                                .stringFormat(
                                        "Уверен что хочешь удалить % из списка друзей?",
                                        '%',
                                        new String[]{curPlayer.name}));
                break;
        }
    }

    /**
     * Handles typed names: dialog 109 ignores a player by name, 110 opens a private chat by name,
     * and 220 adds a friend by name.
     */
    @Override
    protected void onTextEnterEvent(int library, boolean ok, String text) throws Exception {
        switch (library) {
            case 109:
                if (ok) {
                    setRelation(text, 2);
                }
                showListMenu(90);
                break;
            case 110:
                // Cancel returns to the main list. When startPrivateChat reports failure, a
                // not-found text is shown with 3000 as its second argument.
                if (!ok) {
                    this.showListMenu(58);
                } else {
                    if (!Chat.instance.startPrivateChat(text)) {
                        GameCommons.instance.showFloatText(
                                "Игрок не найден", 3000);
                    }
                }
                break;
            case 220:
                if (ok) {
                    setRelation(text, 1);
                }
                showListMenu(217);
                break;
        }
    }

    /**
     * Sends the relation and then the name under header 4550000. A 4550001 reply shows a success
     * text and any other reply a failure text. An exception is only printed, with no text shown,
     * and the progress bar is stopped in every case.
     */
    private void setRelation(String name, int rel) {
        Com.PrBarTh.Set(true);
        NetRequest request = new NetRequest();
        try {
            request.writeHeader(4550000);
            request.dos.writeInt(rel);
            request.dos.writeUTF(name);

            Com.sendRequest(request);
            int pr = request.dis.readInt();
            if (pr == 4550001) {
                GameCommons.instance.showFloatText("Успех!");
            } else {
                GameCommons.instance.showFloatText("Провал!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Com.PrBarTh.Stop();
    }

    /**
     * Id-based variant of the call above, with its own headers 4551000 and 4551001, writing the id
     * as an int after the relation.
     */
    private void setRelation(int id, int rel) {
        Com.PrBarTh.Set(true);
        NetRequest request = new NetRequest();
        try {
            request.writeHeader(4551000);
            request.dos.writeInt(rel);
            request.dos.writeInt(id);

            Com.sendRequest(request);
            int pr = request.dis.readInt();
            if (pr == 4551001) {
                GameCommons.instance.showFloatText("Успех!");
            } else {
                GameCommons.instance.showFloatText("Провал!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Com.PrBarTh.Stop();
    }
}
