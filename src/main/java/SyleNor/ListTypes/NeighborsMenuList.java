/*
 * Drives three list menus about other players: an action menu for one chosen player (63), a list
 * of nearby players fetched from the server (70), and a duels list (250). Nearby and duel entries
 * are kept in the shared MenuSupport.instance.otherPlayers array. The hint, click and duel
 * handlers index that array with the row position minus one, because row 0 is a heading. The
 * player chosen for a duel is held in static fields set by showOneDuelAction, and the yes/no
 * callbacks 251 and 252 then read them, so that method must run before either dialog is answered.
 * Each network call runs between starting and stopping the progress bar, and any exception is
 * printed rather than passed on.
 */
package SyleNor.ListTypes;

import Base.Com;
import Base.GameCommons;
import Base.IndirectNetworkHandler;
import Base.NetRequest;

import Engine.MystFont;
import Engine.Mystery;

import SyleNor.MenuList;
import SyleNor.MenuManager;
import SyleNor.MenuPlayerDescription;
import SyleNor.MenuSupport;

import Moduls.Strategist;
import Moduls.chat.Chat;
import Moduls.trading.PlayersTrade;

import ralroto.calls.BattleCallsHero;

import java.util.Vector;

public class NeighborsMenuList
  extends MenuList
{
  /**
   * Set by showOneDuelAction and read by the 251/252 yes/no callbacks and by removeDuel; being
   * static, they are shared by every instance of this list.
   */
  private static int duelsPlayerId;
  private static String duelsPlayerName;
  /**
   * True when the duel action came from the duels list; it decides whether the duels list is shown
   * again or the menu is closed after the dialog.
   */
  private static boolean duelsPlayerWithOther;
  
  public NeighborsMenuList(int newMenuId, int newBackId, String list)
  {
    super(newMenuId, newBackId, list);
    // Only menu 63 gets its own six-entry hint list here; other menus keep whatever the base
    // constructor set up.
    switch (newMenuId)
    {
    case 63: 
      this.hints = Mystery.vectorFromString("Посмотри вооружение героя|Пригласи в отряд|Напади на этого героя|Приватное сообщение|Обменяйся золотом и вещами|Посмотри его фотографии");
      break;
    }
  }
  
  protected void onGenerateHintEvent(int menuId, int itemIndex)
  {
    switch (menuId)
    {
    case 63: 
      // Row 0 shows the target's own description and figure, and row 3 appends the stored attack
      // info. Any other row goes to the base handler with its index lowered by one, so row 2
      // arrives there as 1.
      if (itemIndex == 0)
      {
        showTopHintText(MenuSupport.instance.otherPlayerMenuPlayer.aboutMe);
        showStrateg(MenuSupport.instance.otherPlayerMenuPlayer.strategGraphic);
      }
      else if (itemIndex == 3)
      {
        showTopHintText("Напади на этого героя:\r" + MenuSupport.instance.otherPlayerMenuAtackInfo);
      }
      else
      {
        super.onGenerateHintEvent(menuId, itemIndex - 1);
      }
      break;
    case 70: 
      // The figure is hidden first so that the heading row leaves none on screen; for row 1 and
      // later, otherPlayers[itemIndex - 1] is shown, so row 1 shows entry 0.
      hideStrateg();
      if (itemIndex == 0)
      {
        showTopHintText("Выбери героя из списка");
      }
      else
      {
        showTopHintText(MenuSupport.instance.otherPlayers[(itemIndex - 1)].aboutMe);
        showStrateg(MenuSupport.instance.otherPlayers[(itemIndex - 1)].strategGraphic);
      }
      break;
    case 250: 
      hideStrateg();
      if (itemIndex == 0)
      {
        showTopHintText("Выбери дуэль из списка");
      }
      else
      {
        showTopHintText(MenuSupport.instance.otherPlayers[(itemIndex - 1)].aboutMe);
        showStrateg(MenuSupport.instance.otherPlayers[(itemIndex - 1)].strategGraphic);
      }
      break;
    default: 
      break;
    }
  }
  
  protected Vector onGenerateItemsAndSkipsEvent(int menuId)
  {
    Vector v = super.onGenerateItemsAndSkipsEvent(menuId);
    int i;
    switch (menuId)
    {
    case 63: 
      v = super.onGenerateItemsAndSkipsEvent(menuId);
      
      break;
    case 70: 
      // Fetches neighbours synchronously: it sends request 5500000, then reads a count followed by
      // that many player records, which replace otherPlayers.
      Com.PrBarTh.Set(true);
      NetRequest netRequest = new NetRequest();
      try
      {
        netRequest.writeHeader(5500000);
        Com.sendRequest(netRequest);
        
        int pack = netRequest.dis.readInt();
        // Either of two reply codes is accepted. Any other code leaves otherPlayers null with a
        // single text row, so a click on this menu can only reach row 0, which is ignored.
        if ((pack == 5500001) || (pack == 1458101))
        {
          MenuSupport.instance.otherPlayers = new MenuPlayerDescription[netRequest.dis.readInt()];
          for (i = 0; i < MenuSupport.instance.otherPlayers.length; i++) {
            MenuSupport.instance.otherPlayers[i] = new MenuPlayerDescription(netRequest.dis);
          }
          // An empty list still gets its heading row, and a float message is shown as well.
          if (MenuSupport.instance.otherPlayers.length == 0) {
            showFloatMessage("Рядом никого нет!");
          }
          switch (menuId)
          {
          case 70: 
            v.addElement("Соседи:");
            
            break;
          default: 
            v.addElement("Герои рядом:");
          }
          for (i = 0; i < MenuSupport.instance.otherPlayers.length; i++)
          {
            MenuPlayerDescription netPlayer = MenuSupport.instance.otherPlayers[i];
            String addText = "";
            if (menuId == 70)
            {
              // Marker glyphs for an open trade and a pending battle call with this player
              PlayersTrade trade = Strategist.instance.tradeFindWithPlayerId(netPlayer.id);
              if (trade != null) {
                addText = addText + "\u036a\u036b";
              }
              if (BattleCallsHero.instance.containsBattleCall(netPlayer.id)) {
                addText = addText + "\u0370\u0371";
              }
            }
            // Row i + 1 holds the markers followed by the level and name text of otherPlayers[i],
            // which keeps the click offset of minus one correct.
            v.addElement(addText + netPlayer.toLevelNameText());
          }
        }
        else
        {
          v.addElement("Рядом никого нет!");
          MenuSupport.instance.otherPlayers = null;
        }
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
      // Stop sits after the catch, so the bar is cleared whether or not reading the reply failed.
      Com.PrBarTh.Stop();
      
      break;
    // No request is made here: rows come from whatever showDuelsMenu or removeDuel last left in
    // otherPlayers, so that array must not be null when menu 250 is built.
    case 250: 
      v.addElement("Дуэли:");
      for (i = 0; i < MenuSupport.instance.otherPlayers.length; i++)
      {
        MenuPlayerDescription netPlayer = MenuSupport.instance.otherPlayers[i];
        // A duel whose withNew flag is false is colourised with the "re" code, and the others are
        // shown plain.
        if (!netPlayer.withNew) {
          v.addElement(MystFont.colorizeText(netPlayer.toLevelNameText(), "re"));
        } else {
          v.addElement(netPlayer.toLevelNameText());
        }
      }
      break;
    }
    return v;
  }
  
  protected int onGenerateBackIdEvent(int menuId)
  {
    // Returns -2 for the neighbours list when it was opened from the game menu, and for the player
    // menu when otherPlayerMenuBack is 0; in every other case the base back id is used.
    if (((menuId == 70) && (GameCommons.instance.isFromGameMenu)) || ((menuId == 63) && (MenuSupport.instance.otherPlayerMenuBack == 0))) {
      return -2;
    }
    return super.onGenerateBackIdEvent(menuId);
  }
  
  protected void onListClickEvent(int menuId, int itemIndex)
    throws Exception
  {
    switch (menuId)
    {
    case 63: 
      switch (itemIndex)
      {
      case 1: 
        new ItemsMenuList().showOtherItemsMenu(MenuSupport.instance.otherPlayerMenuPlayer.race, MenuSupport.instance.otherPlayerMenuPlayer.gender, MenuSupport.instance.otherPlayerMenuIcons, MenuSupport.instance.otherPlayerMenuItems, MenuSupport.instance.otherPlayerMenuItemsInfos, MenuSupport.instance.otherPlayerMenuItemsCont, MenuSupport.instance.otherPlayerMenuPlayer.strategGraphic);
        
        break;
      // Sends an invitation for the shown player, and the reply code picks the float text: 7900001
      // sent, 7900004 too frequent, 7900003 auto-refused, anything else failed.
      case 2: 
        Com.PrBarTh.Set(true);
        NetRequest netRequest = new NetRequest();
        try
        {
          netRequest.writeHeader(7900000);
          netRequest.dos.writeInt(MenuSupport.instance.otherPlayerMenuPlayer.id);
          Com.sendRequest(netRequest);
          int pack = netRequest.dis.readInt();
          if (pack == 7900001) {
            GameCommons.instance.showFloatText("Приглашение\rотправлено", 3000);
          } else if (pack == 7900004) {
            GameCommons.instance.showFloatText("Частые приглашения, попробуйте позже", 3000);
          } else if (pack == 7900003) {
            GameCommons.instance.showFloatText("Автоотказ\rот приглашения", 3000);
          } else {
            GameCommons.instance.showFloatText("Приглашение\rне удалось", 3000);
          }
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
        Com.PrBarTh.Stop();
        
        break;
      case 3: 
        // The peace flag blocks the attack. Otherwise the answer to yes/no dialog 144 comes back
        // through onYesNoEnterEvent.
        if (MenuSupport.instance.otherPlayerMenuPeace)
        {
          showFloatMessage("Здесь нельзя нападать");
        }
        else
        {
          showYesNoMenu(144, "Напасть на этого игрока?");
        }
        break;
      case 4: 
        Chat.instance.startPrivateChat(MenuSupport.instance.otherPlayerMenuPlayer.id);
        break;
      case 5: 
        TradeMenuList.instance.tradeMenuStartNew(-1, MenuSupport.instance.otherPlayerMenuPlayer.id, 63);
        break;
      case 6: 
        // The target id is stored in tempStartegId before menu 52 is shown, so it is already set
        // when that menu opens.
        MenuSupport.instance.tempStartegId = MenuSupport.instance.otherPlayerMenuPlayer.id;
        showListMenu(52);
      }
      break;
    case 70: 
      // Row 0 is the heading, and a click on it does nothing.
      if (itemIndex > 0) {
        Com.startOnPlayerClick(MenuSupport.instance.otherPlayers[(itemIndex - 1)].id, 1);
      }
      break;
    case 250: 
      if (itemIndex > 0)
      {
        MenuPlayerDescription neighbor = MenuSupport.instance.otherPlayers[(itemIndex - 1)];
        // withNew is passed as the initiator flag, and isShowFromMenu is true, so after the dialog
        // control comes back to the duels list.
        showOneDuelAction(neighbor.id, neighbor.name, neighbor.withNew, true);
      }
      break;
    default: 
      break;
    }
  }
  
  protected void onYesNoEnterEvent(int backIndex, boolean res)
    throws Exception
  {
    switch (backIndex)
    {
    case 144: 
      // Dialog 144 attacks the player from menu 63, or on "no" returns to menu 63.
      atackTargetPlayer(res, 63, MenuSupport.instance.otherPlayerMenuPlayer.id);
      
      break;
    case 251: 
      // For a duel this player offered, "yes" withdraws the offer; "no" goes back to the duels
      // list or closes the menu, depending on where the action started.
      if (res)
      {
        removeDuel(duelsPlayerId, duelsPlayerWithOther);
      }
      else if (duelsPlayerWithOther) {
        showListMenu(250);
      } else {
        closeMenu();
      }
      break;
    case 252: 
      // When accepting a duel, "yes" attacks with menu 250 as the back menu, and "no" declines by
      // removing the duel.
      if (res) {
        atackTargetPlayer(true, 250, duelsPlayerId);
      } else {
        removeDuel(duelsPlayerId, duelsPlayerWithOther);
      }
      break;
    }
  }
  
  private void removeDuel(int playerId, boolean wasOtherPlayers)
  {
    // Sends request 1393000 with the stored duelsPlayerId. On the success code it applies the
    // indirect network payload and, when started from the list, removes that player's entry from
    // otherPlayers.
    Com.PrBarTh.Set(true);
    NetRequest netReq = new NetRequest();
    try
    {
      netReq.writeHeader(1393000);
      netReq.dos.writeInt(duelsPlayerId);
      Com.sendRequest(netReq);
      
      int pack = netReq.dis.readInt();
      if (pack == 1393001)
      {
        IndirectNetworkHandler.instance.loadFromStreamAndApply(netReq.dis);
        
        int duelIndInOtherPlayers = -1;
        if (wasOtherPlayers) {
          for (int i = 0; i < MenuSupport.instance.otherPlayers.length; i++) {
            if (MenuSupport.instance.otherPlayers[i].id == playerId)
            {
              duelIndInOtherPlayers = i;
              break;
            }
          }
        }
        if (duelIndInOtherPlayers >= 0)
        {
          // Example: with length 4 and index 1, tmp has length 3, entry 0 is copied first, then
          // source entries 2 and 3 go to tmp entries 1 and 2.
          MenuPlayerDescription[] tmp = new MenuPlayerDescription[MenuSupport.instance.otherPlayers.length - 1];
          System.arraycopy(MenuSupport.instance.otherPlayers, 0, tmp, 0, duelIndInOtherPlayers);
          // When the removed entry is the last one, the tail length is 0 and the second copy is
          // skipped.
          if (tmp.length - duelIndInOtherPlayers > 0) {
            System.arraycopy(MenuSupport.instance.otherPlayers, duelIndInOtherPlayers + 1, tmp, duelIndInOtherPlayers, tmp.length - duelIndInOtherPlayers);
          }
          MenuSupport.instance.otherPlayers = tmp;
        }
      }
      // This navigation runs whatever the reply code was: the duels list when entries remain,
      // otherwise menu 36, or a closed menu when the action did not start from the list.
      if (wasOtherPlayers)
      {
        if (MenuSupport.instance.otherPlayers.length > 0) {
          showListMenu(250);
        } else {
          showListMenu(36);
        }
      }
      else {
        closeMenu(); }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    Com.PrBarTh.Stop();
  }
  
  private void atackTargetPlayer(boolean res, int backMenu, int playerId)
  {
    if (res)
    {
      // When touchControlType is 4 the attack is armed through the direct-control data. Any other
      // type uses the analog data and also asks the player to touch the enemy.
      switch (Com.touchControlType)
      {
      case 4: 
        Com.GameTh.gameControllDirectData.activateAtackToPlayer(playerId);
        break;
      default: 
        Com.GameTh.gameControllAnalogData.activateAtackToPlayer(playerId);
        showFloatMessage("Коснись врага!");
      }
      closeMenu();
    }
    else
    {
      showListMenu(backMenu);
    }
  }
  
  public static void showDuelsMenu()
  {
    // Reads a count and then that many player records, each followed by a boolean that is stored
    // in withNew. Any other reply code, or a failure, leaves an empty array, so menu 250 is always
    // shown with a non-null list.
    Com.PrBarTh.Set(true);
    NetRequest netRequest = new NetRequest();
    try
    {
      netRequest.writeHeader(1394000);
      
      Com.sendRequest(netRequest);
      
      int pack = netRequest.dis.readInt();
      if (pack == 1394001)
      {
        MenuSupport.instance.otherPlayers = new MenuPlayerDescription[netRequest.dis.readInt()];
        for (int i = 0; i < MenuSupport.instance.otherPlayers.length; i++)
        {
          MenuSupport.instance.otherPlayers[i] = new MenuPlayerDescription(netRequest.dis);
          MenuSupport.instance.otherPlayers[i].withNew = netRequest.dis.readBoolean();
        }
      }
      else
      {
        MenuSupport.instance.otherPlayers = new MenuPlayerDescription[0];
      }
      
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      MenuSupport.instance.otherPlayers = new MenuPlayerDescription[0];
    }
    Com.PrBarTh.Stop();
    
    MenuManager.instance.showMenu(250);
  }
  
  public void showOneDuelAction(int playerId, String playerName, boolean initiator, boolean isShowFromMenu)
  {
    duelsPlayerId = playerId;
    duelsPlayerName = playerName;
    duelsPlayerWithOther = isShowFromMenu;
    // The dialog is chosen by the flag: an initiator gets 251 to withdraw the offer, anyone else
    // gets 252 to start the duel, and the player's name fills the % slot.
    if (initiator) {
      showYesNoMenu(251, Mystery.stringFormat("Убрать предложение дуэли\n%", duelsPlayerName));
    } else {
      showYesNoMenu(252, Mystery.stringFormat("Начать дуэль с \n%", duelsPlayerName));
    }
  }
}
