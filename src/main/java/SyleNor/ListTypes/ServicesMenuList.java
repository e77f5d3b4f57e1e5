/*
 * Runs the paid-services menu. It fills the service list and its hints, and turns list clicks into
 * quantity pickers or yes/no prompts. On confirmation it sends a NetRequest with a fixed header
 * code and reads an int reply code; on a success code it passes the rest of the reply to
 * IndirectNetworkHandler.loadFromStreamAndApply. Crystal purchases go through native bundles from
 * FrameWork, an external payment page opened with platformRequest, or SMS tariffs loaded from the
 * server. The static suggestBuy methods let other code ask for missing crystals or items: they
 * park delegates in static fields and open a yes/no dialog on a new instance, and the answer
 * handlers later run one delegate and clear the stored state. Each server call sits between
 * Com.PrBarTh.Set(true) and Com.PrBarTh.Stop().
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

import Moduls.ItemSimple;
import Moduls.Strategist;

import com.welvoto.framework.FrameWork;
import com.welvoto.framework.NativePaymentBundle;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class ServicesMenuList extends MenuList
{
  /**
   * Bundle list shown in menus 228, 230 and 231, indexed by row position. No method here assigns
   * it; onGenerateItemsAndSkipsEvent requests the bundles from FrameWork and then yields until
   * this field becomes non-null.
   */
  public static NativePaymentBundle[] nativeBundles = null;
  /**
   * These counts are the quantities picked in number dialogs 164, 163, 162 and 161. Each is stored
   * by onNumberEnterEvent and read back when the matching yes/no dialog (158, 157, 156 or 154) is
   * confirmed.
   */
  public static int bagCountBuy = 0;
  public static int protectCountBuy = 0;
  public static int vipCountBuy = 0;
  public static int crysCountBuy = 0;
  /**
   * Row picked in the hero tier list (menu 92). It is used as the index into Com.c_vip_cost for
   * the cost check and the picker range, and it is sent as the request byte.
   */
  public static byte curVipType = 0;
  /**
   * Tariff chosen in the SMS list (menu 85). It is kept until yes/no dialog 152 is answered, which
   * builds the SMS from it.
   */
  private static FGNumber curFgNumber;
  /**
   * State for suggestBuyItem. It is kept across the market visit until suggestBuyItemResult runs
   * one of the delegates and clears all three fields.
   */
  public static Delegate sugestBuyItemSuccessDelegate = null;
  public static Delegate sugestBuyItemBackDelegate = null;
  public static ItemSimple sugestBuyItemSimple = null;
  /**
   * State for the gold prompt. It is cleared by the yes/no handlers for 223 and 224, by goBack for
   * 231 and by the OK handler for 233. sugestBuyGoldCrysCount is the crystal amount those handlers
   * exchange or pay for.
   */
  public static Delegate sugestBuyGoldSuccessDelegate = null;
  public static Delegate sugestBuyGoldBackDelegate = null;
  public static int sugestBuyGoldCrysCount = 0;
  /**
   * State for suggestBuyCrystals. sugestBuyCrysCount is the shortfall (needed minus owned), or -1
   * when no amount was given. It is passed to the external payment routes: for -1, open2PayPayment
   * leaves the amount out and openCustomPayment writes 0.
   */
  public static Delegate sugestBuyCrystalsSuccessDelegate = null;
  public static Delegate sugestBuyCrystalsBackDelegate = null;
  public static int sugestBuyCrysCount = -1;
  /**
   * SMS tariffs from the last successful load of menu 85. Positions match the rows built in the
   * same pass, so a row index picks the right entry.
   */
  public static Vector fgNumbers = new Vector();

  /**
   * Builds hint texts for the service list (37) and the gender list (82) from '|'-separated
   * strings; other menu ids keep the base hints.
   */
  public ServicesMenuList(int id, int backMenu, String list)
  {
    super(id, backMenu, list);

    switch (id)
    {
    case 37:
      // Prices are read from Com when the menu is built. The protection time is in milliseconds,
      // so dividing by 60 and 1000 gives minutes: 1,800,000 ms shows as 30.
      this.hints = Mystery.vectorFromString(
         "Будем рады вашим бескорыстным добровольным пожертвованиям. Спасибо!|" +
         "Будем рады вашим бескорыстным добровольным пожертвованиям. Спасибо!||" +
         Mystery.stringFormat("Получи %\u027c\u027d за %\u027e\u027f", '%', new String[] { String.valueOf(Com.c_serv_gold_add), "1" }) + "|" +
         Mystery.stringFormat("Заново расставь баллы по умениям за %\u027e\u027f", '%', new String[]{String.valueOf(Com.c_serv_skills)}) + "|" +
         "Получай больше опыта и золота от боев с монстрами!|" +
         Mystery.stringFormat("Безопасность позволяет отказываться от любых нападений других игроков. Цена %\u027e\u027f за % мин", '%', new String[] { String.valueOf(Com.c_protection_cost), String.valueOf(Com.c_protection_time_for_one_pay / 60L / 1000L) }) + "|" +
         Mystery.stringFormat("Увеличь размер инвентаря +1 место за %\u027e\u027f", '%', new String[] { String.valueOf(Com.c_inventory_cost) }) + "|" +
         Mystery.stringFormat("Смени расу своего героя за %\u027e\u027f", '%', new String[] { String.valueOf(Com.c_serv_class_cost) }) + "|" +
         Mystery.stringFormat("Смени пол своего героя за %\u027e\u027f", '%', new String[] { String.valueOf(Com.c_gender_choo_cost) }) + "|" +
         Mystery.stringFormat("Смени имя своему питомцу за %\u027e\u027f", '%', new String[] { String.valueOf(Com.c_serv_rename_cost) }));
      break;
    case 82:
      this.hints = Mystery.vectorFromString("Выбери пол|Выбери пол");
    }
  }

  /**
   * While GameCommons.instance.isFromGameMenu is set, which showCountChangeCrystals(true) does,
   * the back id is -2 instead of the base result.
   */
  protected int onGenerateBackIdEvent(int menuId)
  {
    if (GameCommons.instance.isFromGameMenu)
      return -2;
    return super.onGenerateBackIdEvent(menuId);
  }

  /**
   * Called when an OK dialog is dismissed; backIndex names the dialog.
   */
  public void onOKMenuEvent(int backIndex)
  {
    switch (backIndex)
    {
      // The native purchase notice from menu 228 (229) and the SMS dialogs (149, 150) all return
      // to the service list.
      case 229:
      case 149:
      case 150:
        showListMenu(37);
        break;
      // Notice after buying from the crystal-suggestion bundle list (230). It runs the success
      // delegate, or closes the menu when none was given. Both crystal delegates are then cleared
      // so a later prompt cannot run stale callbacks.
      case 232:
        if (sugestBuyCrystalsSuccessDelegate != null)
          sugestBuyCrystalsSuccessDelegate.execute();
        else
          closeMenu();
        sugestBuyCrystalsBackDelegate = null;
        sugestBuyCrystalsSuccessDelegate = null;
        break;
      // Notice after buying from the gold-suggestion bundle list (231). Here the back delegate is
      // run, then both gold delegates are cleared.
      case 233:
        if (sugestBuyGoldBackDelegate != null)
          sugestBuyGoldBackDelegate.execute();
        else
          closeMenu();
        sugestBuyGoldBackDelegate = null;
        sugestBuyGoldSuccessDelegate = null;
        break;
    }
  }

  /**
   * Bundle lists 230 and 231 are opened from a suggestion prompt, so leaving them goes through the
   * stored back delegate instead of the normal back menu.
   */
  protected void goBack()
  {
    switch (this.curMenuId)
    {
    case 230:
      if (sugestBuyCrystalsBackDelegate != null)
        sugestBuyCrystalsBackDelegate.execute();
      else
        closeMenu();
      sugestBuyCrystalsBackDelegate = null;
      sugestBuyCrystalsSuccessDelegate = null;
      break;
    case 231:
      if (sugestBuyGoldBackDelegate != null)
        sugestBuyGoldBackDelegate.execute();
      else
        closeMenu();
      sugestBuyGoldBackDelegate = null;
      sugestBuyGoldSuccessDelegate = null;
      break;
    default:
      super.goBack();
    }
  }

  /**
   * Handles every yes/no dialog of this menu; res is true for yes. Most service branches end by
   * showing list 37 again, except where a branch breaks early because another dialog has taken
   * over.
   */
  protected void onYesNoEnterEvent(int backIndex, boolean res) throws Exception
  {
    switch (backIndex)
    {
      // Answer to suggestBuyCrystals. With custom payments available, the page is opened and a
      // delegate runs at once, without waiting for any payment result. Without them, yes opens
      // native bundle list 230 and the delegates stay stored for goBack or OK 232.
      case 222:
        if (isCustomPaymentsAvailable())
        {
          Delegate delegate;
          if (res)
          {
            // The 2Pay route wins when both routes are on; with neither enabled, yes still runs
            // the success delegate without opening anything.
            if (isCustomPayment2PayEnabled())
              open2PayPayment(sugestBuyCrysCount);
            else if(isCustomPaymentEnabled())
              openCustomPayment(sugestBuyCrysCount);
            delegate = sugestBuyCrystalsSuccessDelegate;
          }
          else
          {
            delegate = sugestBuyCrystalsBackDelegate;
          }
          if (delegate != null)
            delegate.execute();
          else
            closeMenu();
          sugestBuyCrystalsBackDelegate = null;
          sugestBuyCrystalsSuccessDelegate = null;
        }
        else
        {
          if (res)
          {
            showListMenu(230);
          }
          else
          {
            if (sugestBuyCrystalsBackDelegate != null)
              sugestBuyCrystalsBackDelegate.execute();
            else
              closeMenu();
            sugestBuyCrystalsBackDelegate = null;
            sugestBuyCrystalsSuccessDelegate = null;
          }
        }
        break;
      // Answer to the gold prompt. Yes exchanges sugestBuyGoldCrysCount crystals and picks the
      // success delegate only if exchangeCrysToGold returned true.
      case 223:
        {
          Delegate delegate;
          if (res)
          {
            if(exchangeCrysToGold(sugestBuyGoldCrysCount))
              delegate = sugestBuyGoldSuccessDelegate;
            else
              delegate = sugestBuyGoldBackDelegate;
          }
          else
          {
            delegate = sugestBuyGoldBackDelegate;
          }
          if (delegate != null)
            delegate.execute();
          else
            closeMenu();
          sugestBuyGoldBackDelegate = null;
          sugestBuyGoldSuccessDelegate = null;
        }
        break;
      // Gold shortfall covered by buying crystals outside the game. After the payment page is
      // opened, the back delegate runs for both answers.
      case 224:
        if (isCustomPaymentsAvailable())
        {
          if (res)
          {
            if (isCustomPayment2PayEnabled())
              open2PayPayment(sugestBuyGoldCrysCount);
            else if (isCustomPaymentEnabled())
              openCustomPayment(sugestBuyGoldCrysCount);
          }
          if (sugestBuyGoldBackDelegate != null)
            sugestBuyGoldBackDelegate.execute();
          else
            closeMenu();
          sugestBuyGoldBackDelegate = null;
          sugestBuyGoldSuccessDelegate = null;
        }
        else
        {
          if (res)
          {
            showListMenu(231);
          }
          else
          {
            if (sugestBuyGoldBackDelegate != null)
              sugestBuyGoldBackDelegate.execute();
            else
              closeMenu();
            sugestBuyGoldBackDelegate = null;
            sugestBuyGoldSuccessDelegate = null;
          }
        }
        break;
      // Yes hands the item to the market search: the type and count go to MarketMenuList, the
      // remembered row of menu 104 is reset to -1 and menu 104 opens. The delegates stay stored
      // for a later suggestBuyItemResult call; no finishes at once with the back delegate.
      case 225:
        if (res)
        {
          MarketMenuList.searchId = sugestBuyItemSimple.typeId;
          MarketMenuList.searchNeedCount = sugestBuyItemSimple.count;
          setLastSelectedListElForced(104, -1);
          MenuManager.instance.showMenu(104);
        }
        else
        {
          suggestBuyItemResult(false);
        }
        break;
      // Because of the && short-circuit, sendSMS is only tried after yes. On a successful send the
      // server is told with header 1454000 and no payload.
      case 151:
        if ((res) && (Com.sendSMS(Com.c_SMS_number, Com.smsText)))
        {
          Com.PrBarTh.Set(true);
          NetRequest request = new NetRequest();
          request.writeHeader(1454000);
          Com.sendRequest(request);
          Com.PrBarTh.Stop();
          showFloatMessage("Отправка смс\rпрошла успешно!");
        }
        else
        {
          if (!res)
          {
            showFloatMessage("Отправка смс отменена!");
          }
          else
          {
            // Reaching here with res true means the automatic send failed. Dialog 150 shows the
            // text and number for manual sending, and the break skips list 37 because dismissing
            // 150 opens it through onOKMenuEvent.
            showOKMenu(150, "Автоматическая отправка смс из игры через этот телефон невозможна.\rЧтобы добавить себе кристаллов, отправь смс:\r\"" + 
              Com.smsText + "\"\r" + "без кавычек, на номер\r" + Com.c_SMS_number + "\r" + 
              "Стоимость сообщения " + Com.c_serv_SMS_cost + " без НДС.");
            break;
          }
        }
        showListMenu(37);
        break;
      case 152:
        if (res)
        {
          // The SMS text is the tariff prefix and "_lastlimit_", followed by Com.fgDataCopyNum,
          // the tariff id and the hero id. Mystery.fillString fills each number with '0' to 5, 2
          // and 8 characters, and they are joined by '_'.
          String msg = curFgNumber.prefix + "_lastlimit_" + 
            Mystery.fillString(String.valueOf(Com.fgDataCopyNum), '0', 5) + "_" + 
            Mystery.fillString(String.valueOf(curFgNumber.tarifId), '0', 2) + "_" + 
            Mystery.fillString(String.valueOf(Strategist.instance.id), '0', 8);
          // If the phone cannot send, the same text is shown for manual sending. As with 151, the
          // break leaves list 37 to the OK handler for 150.
          if (Com.sendSMS(curFgNumber.phone, msg))
          {
            showFloatMessage("Отправка смс\rпрошла успешно!");
          }
          else
          {
            showOKMenu(150, "Автоматическая отправка смс из игры через этот телефон невозможна.\rЧтобы добавить себе кристаллов, отправь смс:\r\"" + 
              msg + "\"\r" + "без кавычек, на номер\r" + 
              curFgNumber.phone + "\r" + 
              curFgNumber.costText);
            break;
          }
        }
        else
        {
          showFloatMessage("Отправка смс отменена!");
        }
        showListMenu(37);
        break;
      // Gold exchange confirmed from number dialog 161. Its boolean result is not needed because
      // list 37 opens either way.
      case 154:
        if (res)
        {
          exchangeCrysToGold(crysCountBuy);
        }
        showListMenu(37);
        break;
      // Both ids come from the gender list: the byte sent is 0 for 159 (male prompt) and 1 for 160
      // (female prompt).
      case 159:
      case 160:
        if (res)
        {
          // Local check before any request. On shortage the crystal prompt takes over and the
          // break skips list 37.
          if (Com.c_gender_choo_cost > Strategist.instance.GP_Crystals)
          {
            suggestBuyCrystals(new Delegate(new MenuSnapshotDelegate(this), 0), Com.c_gender_choo_cost);
            break;
          }
          else
          {
            Com.PrBarTh.Set(true);
            NetRequest request = new NetRequest();
            request.writeHeader(4675000);
            request.dos.writeByte(backIndex == 159 ? 0 : 1);
            Com.sendRequest(request);
            try
            {
              int pack = request.dis.readInt();
              // 4675001 carries data to apply and 4675002 is the server's own shortage reply;
              // other codes are ignored.
              switch (pack)
              {
              case 4675001:
                IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                GameCommons.instance.showFloatText("Пол сменен!", 3000);
                break;
              case 4675002:
                GameCommons.instance.showFloatText("Не хватает кристаллов!", 2000);
              }
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
            // Stop sits after the catch, so the progress bar ends even when reading the reply
            // throws.
            Com.PrBarTh.Stop();
          }
        }
        showListMenu(37);
        break;
      // Skill reset: checked against Com.c_serv_skills, then sent with Com.newg_sprite as the
      // payload. Reply 1457001 applies data and 1457002 reports a shortage.
      case 155:
        if (res)
          if (Strategist.instance.GP_Crystals < Com.c_serv_skills)
          {
            GameCommons.instance.showFloatText("Не хватает кристаллов!", 2000);
          }
          else
          {
            Com.PrBarTh.Set(true);
            NetRequest request = new NetRequest();
            request.writeHeader(1457000);
            request.dos.writeInt(Com.newg_sprite);
            Com.sendRequest(request);
            try
            {
              int pack = request.dis.readInt();
              switch (pack)
              {
              case 1457001:
                IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                break;
              case 1457002:
                GameCommons.instance.showFloatText("Не хватает кристаллов!", 2000);
              }
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }

            Com.PrBarTh.Stop();
          }
        showListMenu(37);
        break;
      // Hero status for vipCountBuy periods of tier curVipType. The local check multiplies the
      // per-period cost by the count: cost 5 and count 4 needs 20 crystals. The server can still
      // refuse with 6200002.
      case 156:
        if (res)
        {
          int count = vipCountBuy;
          if (Com.c_vip_cost[curVipType] * count > Strategist.instance.GP_Crystals)
          {
            GameCommons.instance.showFloatText("Не хватает кристаллов!", 2000);
          }
          else
          {
            Com.PrBarTh.Set(true);
            NetRequest request = new NetRequest();
            request.writeHeader(6200000);
            request.dos.writeInt(count);
            request.dos.writeByte(curVipType);
            Com.sendRequest(request);
            try
            {
              int pack = request.dis.readInt();
              if (pack == 6200001)
              {
                IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                GameCommons.instance.showFloatText("Героизм\rдействует!", 3000);
              }
              else if (pack == 6200002)
              {
                GameCommons.instance.showFloatText("Не хватает кристаллов!", 2000);
              }
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }

            Com.PrBarTh.Stop();
          }
        }
        showListMenu(37);
        break;
      // Protection for protectCountBuy periods. It follows the same pattern as the hero branch,
      // with header 6201000 and no tier byte.
      case 157:
        if (res)
        {
          int count = protectCountBuy;
          if (Com.c_protection_cost * count > Strategist.instance.GP_Crystals)
          {
            GameCommons.instance.showFloatText("Не хватает кристаллов!", 2000);
          }
          else
          {
            Com.PrBarTh.Set(true);
            NetRequest request = new NetRequest();
            request.writeHeader(6201000);
            request.dos.writeInt(count);
            Com.sendRequest(request);
            try
            {
              int pack = request.dis.readInt();
              if (pack == 6201001)
              {
                IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                GameCommons.instance.showFloatText("Ты теперь\rв безопасности!", 3000);
              }
              else if (pack == 6201002)
              {
                GameCommons.instance.showFloatText("Не хватает кристаллов!", 2000);
              }
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }

            Com.PrBarTh.Stop();
          }
        }
        showListMenu(37);
        break;
      // Inventory growth by bagCountBuy places with header 6300000; the cost is
      // Com.c_inventory_cost per place.
      case 158:
        if (res)
        {
          int count = bagCountBuy;
          if (Com.c_inventory_cost * count > Strategist.instance.GP_Crystals)
          {
            GameCommons.instance.showFloatText("Не хватает кристаллов!", 2000);
          }
          else
          {
            Com.PrBarTh.Set(true);
            NetRequest request = new NetRequest();
            request.writeHeader(6300000);
            request.dos.writeInt(count);
            Com.sendRequest(request);
            try
            {
              int pack = request.dis.readInt();
              if (pack == 6300001)
              {
                IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                GameCommons.instance.showFloatText("Инвентарь расширен!", 3000);
              }
              else if (pack == 6300002)
              {
                GameCommons.instance.showFloatText("Не хватает кристаллов!", 2000);
              }
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }

            Com.PrBarTh.Stop();
          }
        }
        showListMenu(37);
        break;
    }
  }

  /**
   * Exchanges count crystals for gold on the server. It returns true only when reply 1456001
   * arrives and its data is applied. A local shortage, reply 1456002, any other code or an
   * exception while reading gives false. The header and count are written outside the try, so
   * exceptions from building or sending the request reach the caller.
   */
  public static boolean exchangeCrysToGold(int count) throws IOException
  {
    boolean result = false;
    if (count > Strategist.instance.GP_Crystals)
    {
      GameCommons.instance.showFloatText("Не хватает кристаллов!", 2000);
    }
    else
    {
      Com.PrBarTh.Set(true);
      NetRequest request = new NetRequest();
      request.writeHeader(1456000);
      request.dos.writeInt(count);
      Com.sendRequest(request);
      try
      {
        int pack = request.dis.readInt();
        if (pack == 1456001)
        {
          IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
          result = true;
        }
        else if (pack == 1456002)
        {
          GameCommons.instance.showFloatText("Не хватает кристаллов!", 2000);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      Com.PrBarTh.Stop();
    }
    return result;
  }

  /**
   * Sets the top hint for the highlighted row; itemIndex indexes the same arrays that built the
   * rows.
   */
  protected void onGenerateHintEvent(int menuId, int itemIndex)
  {
    switch (menuId)
    {
    // Hero tiers: itemIndex selects the experience factor, gold factor and cost, and the time per
    // payment is converted from milliseconds to minutes. Returning skips the base hint.
    case 92:
      showTopHintText(Mystery.stringFormat("Получай в % раза больше опыта и в % раза больше золота от боев с монстрами.\n" + 
         "Цена %\u027e\u027f за % минут.", new String[] { 
         Com.c_vip_exp_coof[itemIndex], Com.c_vip_money_coof[itemIndex], String.valueOf(Com.c_vip_cost[itemIndex]), 
         String.valueOf(Com.c_vip_time_for_one_pay / 1000L / 60L) }));
      return;
    // itemIndex is used directly into fgNumbers, matching the rows added by
    // onGenerateItemsAndSkipsEvent for menu 85.
    case 85:
      showTopHintText("СМС на номер " + ((FGNumber)fgNumbers.elementAt(itemIndex)).phone + "\r" + 
         ((FGNumber)fgNumbers.elementAt(itemIndex)).costText + "\r" + 
         "ты получишь " + ((FGNumber)fgNumbers.elementAt(itemIndex)).crysGet + "\u027e\u027f");
      return;
    // Each known row returns after its own hint; rows without a case break out and get the base
    // hint.
    case 37:
      switch (itemIndex)
      {
      case 2:
          showTopHintText(Com.customPaymentsMenuInfoText);
          return;
        case 0:
          // The two arguments are the getNativePaymentsRublsPerCrys value times 10 and times 3,
          // each divided by 1000. For 5000 they are 50 and 15.
          showTopHintText(Mystery.stringFormat("Будем рады вашим бескорыстным добровольным пожертвованиям. Спасибо!", '%', new String[]{String.valueOf(FrameWork.getInstance().getNativePaymentsRublsPerCrys() * 10 / 1000), String.valueOf(FrameWork.getInstance().getNativePaymentsRublsPerCrys() * 3 / 1000)}));
          return;
        case 3:
          showTopHintText(Mystery.stringFormat("Получи %\u027c\u027d за %\u027e\u027f", '%', new String[] { String.valueOf(Com.c_serv_gold_add), "1" }));
          return;
        case 6:
          showTopHintText(Mystery.stringFormat("Безопасность позволяет отказываться от любых нападений других игроков. Цена %\u027e\u027f за % мин", '%', new String[] { String.valueOf(Com.c_protection_cost), String.valueOf(Com.c_protection_time_for_one_pay / 60L / 1000L) }));
          return;
        case 10:
          showTopHintText(Mystery.stringFormat("Смени имя своему питомцу за %\u027e\u027f", '%', new String[]{String.valueOf(Com.c_serv_rename_cost)}));
          return;
        case 4:
          showTopHintText(Mystery.stringFormat("Заново расставь баллы по умениям за %\u027e\u027f", '%', new String[]{String.valueOf(Com.c_serv_skills)}));
          return;
        case 9:
          showTopHintText(Mystery.stringFormat("Смени пол своего героя за %\u027e\u027f", '%', new String[]{String.valueOf(Com.c_gender_choo_cost)}));
          return;
        case 8:
          showTopHintText(Mystery.stringFormat("Смени расу своего героя за %\u027e\u027f", '%', new String[]{String.valueOf(Com.c_serv_class_cost)}));
          return;
        case 7:
          showTopHintText(Mystery.stringFormat("Увеличь размер инвентаря +1 место за %\u027e\u027f", '%', new String[]{String.valueOf(Com.c_inventory_cost)}));
          return;
      }
     break;
    // Bundle lists have no return here, so the base hint handler also runs after this hint.
    case 228:
    case 230:
    case 231:
    showTopHintText(Mystery.stringFormat("Купить %\u027e\u027f за %", new String[] { String.valueOf(nativeBundles[itemIndex].crys), nativeBundles[itemIndex].costText }));
    }

    super.onGenerateHintEvent(menuId, itemIndex);
  }

  /**
   * Opens the crystal-to-gold picker with a range of 1 to the crystals owned. With isFromGame
   * true, the game-menu flag makes cancel close the menu and changes the back id. False leaves the
   * flag as it was.
   */
  public void showCountChangeCrystals(boolean isFromGame)
  {
    if(isFromGame)
        GameCommons.instance.isFromGameMenu = true;
    showNumberEnter(161, 1, Strategist.instance.GP_Crystals, "\u027e\u027f");
  }

  /**
   * Stores the picked quantity and asks for confirmation. The yes/no ids 156, 157, 158 and 154
   * lead to the purchase branches of onYesNoEnterEvent.
   */
  public void onNumberEnterEvent(int backIndex, int value)
  {
    switch (backIndex)
    {
    // The duration is the per-payment time in milliseconds times value, split into hours and
    // leftover minutes. For example, 5,400,000 ms and value 2 give 10,800,000 ms, which is 3 hours
    // 0 minutes.
    case 162:
      vipCountBuy = value;
      showYesNoMenu(156, "Стать героем?\nЦена " + Com.c_vip_cost[curVipType] * value + "\u027e\u027f. Стать " + 
         "героем на " + (Com.c_vip_time_for_one_pay * value / 60L / 60L / 1000L) + " часов " + 
         (Com.c_vip_time_for_one_pay * value / 60L / 1000L % 60L) + " минут");
      break;
    // Minutes only: 600,000 ms per payment and value 3 give 30 minutes.
    case 163:
      protectCountBuy = value;
      showYesNoMenu(157, "Получить безопасность?\nЦена " + Com.c_protection_cost * value + "\u027e\u027f. Получить безопасность на " + 
         Com.c_protection_time_for_one_pay * value / 60L / 1000L + " минут");
      break;
    case 164:
      bagCountBuy = value;
      showYesNoMenu(158, "Расширить инвентарь?\nЦена " + Com.c_inventory_cost * value + "\u027e\u027f. +" + value + " мест в твой инвентарь!");
      break;
    // One crystal buys Com.c_serv_gold_add gold, so the price shown is value itself.
    case 161:
      crysCountBuy = value;
      showYesNoMenu(154, "Получить золото?\nЦена " + value + "\u027e\u027f. +" + Com.c_serv_gold_add * value + " золотых в твой кошелек!");
    }
  }

  /**
   * Cancelling a picker goes back to the list it came from: the hero picker returns to 92, the
   * others to 37. The gold picker closes the menu when opened from the game.
   */
  protected void onNumberCancelEvent(int backIndex)
  {
    switch (backIndex)
    {
    case 162:
      showListMenu(92);
      break;
    case 163:
      showListMenu(37);
      break;
    case 161:
      if(GameCommons.instance.isFromGameMenu)
        closeMenu();
      else
       showListMenu(37);
      break;
    case 164:
      showListMenu(37);
    }
  }

  /**
   * Refreshes the top hint as the picker value changes, using the same formulas as the
   * confirmations.
   */
  public void onNumberChangedEvent(int backIndex, int value)
  {
    switch (backIndex)
    {
    case 162:
      showTopHintText("Ты потратишь " + 
        Com.c_vip_cost[curVipType] * value + "\u027e\u027f и станешь героем на " + 
        (value * Com.c_vip_time_for_one_pay / 60L / 60L / 1000L) + " часов " + 
        (value * Com.c_vip_time_for_one_pay / 60L / 1000L % 60L) + " минут");
      break;
    case 163:
      showTopHintText("Ты потратишь " + Com.c_protection_cost * value + "\u027e\u027f и получишь \u030e\u030fбезопасность на " + 
         value * Com.c_protection_time_for_one_pay / 60L / 1000L + " минут!");
      break;
    case 164:
      // Current capacity is the base bag size plus the hero level plus the places already bought.
      showTopHintText("Ты переносишь " + (Com.c_max_bag_size + Strategist.instance.GP_HeroLevel + Strategist.instance.buyedBagSize) + " мест. " + 
          "За " + Com.c_inventory_cost * value + "\u027e\u027f ты получишь +" + value + " мест");
      break;
    case 161:
      showTopHintText("Сколько кристаллов потратить?\nТы получишь " + (
         Com.c_serv_gold_add * value) + "\u027c\u027d");
    }
  }

  /**
   * Builds the rows for a menu. For list 37 the skips are set before the base rows are made: row 0
   * needs native payments, row 1 needs the 2Pay route and row 2 needs the custom route.
   */
  protected Vector onGenerateItemsAndSkipsEvent(int menuId)
  {
    Vector items;
    if (menuId == 37)
    {
      clearSkips();
      if (!isNativePaymentsAvailable())
        addSkip(0);
      boolean skip1 = false;
      boolean skip2 = false;
      // Both custom rows are skipped when FG payments are SMS-only or custom payments are off for
      // the platform; otherwise each row follows its own switch. Example: custom payments
      // available, not SMS-only, 2Pay off and the custom route on means only row 1 is skipped.
      if (isCustomPaymentsAvailable())
      {
        if (Com.isFGPays() && Com.isFGJustSMS())
        {
          skip1 = true;
          skip2 = true;
        }
        if (!isCustomPayment2PayEnabled())
          skip1 = true;
        if(!isCustomPaymentEnabled())
          skip2 = true;
      }
      else
      {
        skip1 = true;
        skip2 = true;
      }
      if (skip1)
        addSkip(1);
      if (skip2)
        addSkip(2);

      items = super.onGenerateItemsAndSkipsEvent(menuId);
      // Row 2's label comes from Com.customPaymentsMenuLabelText instead of the list string.
      items.setElementAt(Com.customPaymentsMenuLabelText, 2);
    }
    else
    {
      items = super.onGenerateItemsAndSkipsEvent(menuId);
      switch (menuId)
      {
      case 92:
        // One row per hero tier; Com.c_vip_exp_coof and Com.c_vip_cost are read at the same index.
        for (int i = 0; i < Com.c_vip_exp_coof.length; i++)
          items.addElement(Mystery.stringFormat("Премиум x% за %\u027e\u027f", new String[] { Com.c_vip_exp_coof[i], String.valueOf(Com.c_vip_cost[i]) }));
        break;
      case 230:
      case 231:
      case 228:
        // Bundles are requested once and cached in the static field. The loop yields to other
        // threads until nativeBundles is set, with the progress bar shown meanwhile.
        if (nativeBundles == null)
        {
          Com.PrBarTh.Set(true);
          try
          {
            FrameWork.getInstance().requestNativePaymentBundles(new String[0]);
            // wait until the framework delivers the bundle list
            while (nativeBundles == null)
            {
              Thread.yield();
            }
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
          Com.PrBarTh.Stop();
        }
        for (int i = 0; i < nativeBundles.length; i++)
          items.addElement(Mystery.stringFormat("+%\u027e\u027f за %", new String[] { String.valueOf(nativeBundles[i].crys), nativeBundles[i].costText }));
        break;
      case 85:
        {
        // Loads the SMS tariffs for Com.getFGCopyNum(). Reply 7810001 is followed by a count and
        // that many records.
        Com.PrBarTh.Set(true);
        NetRequest request = new NetRequest();
        try
        {
          request.writeHeader(7810000);
          request.dos.writeInt(Com.getFGCopyNum());
          Com.sendRequest(request);
          int pack = request.dis.readInt();
          if (pack == 7810001)
          {
            // fgNumbers is replaced only on success, so its entries line up with the rows added in
            // this pass.
            fgNumbers = new Vector();
            int n = request.dis.readInt();
            for (int i = 0; i < n; i++)
            {
              // Arguments are evaluated left to right, so the reads follow the wire order:
              // country, tariff id, phone, prefix, cost text, crystals.
              FGNumber fgNumber = new FGNumber(request.dis.readUTF(), request.dis.readInt(), request.dis.readUTF(), request.dis.readUTF(), request.dis.readUTF(), request.dis.readInt());
              fgNumbers.addElement(fgNumber);
              items.addElement(fgNumber.countryName + " +" + fgNumber.crysGet + "\u027e\u027f");
            }
          }
          else
          {
            // On any other code a placeholder row is added, an error message shows and the menu
            // goes back.
            items.addElement("error");
            showFloatMessage("Ошибка");
            goBack();
          }
        } catch (Exception e) {
          e.printStackTrace(); }
        Com.PrBarTh.Stop();
        }
      }

    }

    return items;
  }

  /**
   * Text entry 182 is the pet name. The name is sent with header 4650000, and list 37 reopens for
   * either reply code; cancel reopens it directly.
   */
  protected void onTextEnterEvent(int backIndex, boolean res, String text)
    throws Exception
  {
    NetRequest request;
    switch (backIndex)
    {
    case 182:
      if (res)
      {
        Com.PrBarTh.Set(true);
        request = new NetRequest();
        try
        {
          request.writeHeader(4650000);
          request.dos.writeUTF(text);
          Com.sendRequest(request);
          int pack = request.dis.readInt();
          if (pack == 4650001)
          {
            IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
            showListMenu(37);
          }
          else
          {
            showListMenu(37);
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        Com.PrBarTh.Stop();
      }
      else
      {
        showListMenu(37);
      }
      break;
    }
  }

  /**
   * Handles row clicks for each menu.
   */
  protected void onListClickEvent(int menuId, int itemIndex)
    throws Exception
  {
    switch (menuId)
    {
    case 85:
      // Remembers the tariff so dialog 152 can build the SMS after yes.
      FGNumber fgNumber = (FGNumber)fgNumbers.elementAt(itemIndex);
      curFgNumber = fgNumber;
      String msg = "Отправить СМС?\r" + fgNumber.crysGet + "\u027e\u027f\n" + fgNumber.costText;
      showYesNoMenu(152, msg);
      break;
    case 37:
      // Service rows: 0 opens native bundles, 1 and 2 open external payment pages, 3 gold, 4 skill
      // reset, 5 hero tiers, 6 protection, 7 inventory. Row 8 sets isCreateStrategFromServiceMenu
      // and opens menu 2, row 9 opens the gender list and row 10 renames the pet.
      switch (itemIndex)
      {
      case 2:
          // -1 asks for no fixed amount: the custom URL gets 0 and the 2Pay URL gets no amount.
          openCustomPayment(-1);
          break;
        case 1:
          open2PayPayment(-1);
          break;
        case 0:
          if (FrameWork.getInstance().isNativePaymentSystemAvailable())
            showListMenu(228);
          else
            showFloatMessage("Платежи отключены!");
          break;
        case 3:
          // Gold needs at least one crystal; with none, the crystal prompt asks for 1.
          if (Strategist.instance.GP_Crystals <= 0) //недостаточно кристаллов
          {
              suggestBuyCrystals(new Delegate(new MenuSnapshotDelegate(this), 0), 1);
              return;
          }
          showCountChangeCrystals(false);
          break;
        case 4:
          if (Strategist.instance.GP_Crystals < Com.c_serv_skills)
            suggestBuyCrystals(new Delegate(new MenuSnapshotDelegate(this), 0), Com.c_serv_skills);
          else
            showYesNoMenu(155, "Сбросить умения?\nЦена " + Integer.toString(Com.c_serv_skills) + "\u027e\u027f. Все баллы умений снимаются в запас, и затем ты сможешь расставить их заново, как угодно.");
          break;
        case 5:
          showListMenu(92);
          break;
        case 6:
          if (Strategist.instance.GP_Crystals < Com.c_protection_cost)
            suggestBuyCrystals(new Delegate(new MenuSnapshotDelegate(this), 0), Com.c_protection_cost);
          else
            showNumberEnter(163, 1, Strategist.instance.GP_Crystals / Com.c_protection_cost, "");
          break;
        case 7:
          if (Strategist.instance.GP_Crystals < Com.c_inventory_cost)
            suggestBuyCrystals(new Delegate(new MenuSnapshotDelegate(this), 0), Com.c_inventory_cost);
          else
            showNumberEnter(164, 1, Strategist.instance.GP_Crystals / Com.c_inventory_cost, "");
          break;
        case 8:
          MenuSupport.instance.isCreateStrategFromServiceMenu = true;
          showListMenu(2);
          break;
        case 9:
          showListMenu(82);
          break;
        case 10:
          // A negative petB or petH is treated as no pet.
          if ((Strategist.instance.petB < 0) || (Strategist.instance.petH < 0))
            showFloatMessage("У вас нет питомца");
          else if (Strategist.instance.GP_Crystals < Com.c_serv_rename_cost)
            suggestBuyCrystals(new Delegate(new MenuSnapshotDelegate(this), 0), Com.c_serv_rename_cost);
          else
            showTextEnter(182, "Напиши имя питомца", "");
          break;
        default:
      }
     break;
    case 82:
      // Rows 0 and 1 are compared with GP_Gender directly, so choosing the current gender stops
      // before any prompt.
      if (Strategist.instance.GP_Gender == itemIndex)
      {
        GameCommons.instance.showFloatText("Это твой текущий пол!", 3000);
      }
      else
      {
        switch (itemIndex)
        {
        case 0:
          showYesNoMenu(159, "Сменить пол героя на мужской за " + Com.c_gender_choo_cost + "\u027e\u027f?");
          break;
        case 1:
          showYesNoMenu(160, "Сменить пол героя на женский за " + Com.c_gender_choo_cost + "\u027e\u027f?");
        }

      }

      break;
    case 92:
      // Stored before the check so the picker and the later confirmation read the same tier.
      curVipType = (byte)itemIndex;
      if (Strategist.instance.GP_Crystals < Com.c_vip_cost[curVipType])
        suggestBuyCrystals(new Delegate(new MenuSnapshotDelegate(this), 0), Com.c_vip_cost[curVipType]);
      else
        showNumberEnter(162, 1, Strategist.instance.GP_Crystals / Com.c_vip_cost[curVipType], "");
      break;
    // The three bundle lists buy the same way and differ only in the OK id. That id decides in
    // onOKMenuEvent whether to return to list 37 or run the crystal or gold delegate.
    case 228:
      FrameWork.getInstance().buyNativeBundle(nativeBundles[itemIndex]);
      showOKMenu(229, "Пожалуйста, подтвердите оплату. После успешной покупки кристаллы поступят персонажу в течении нескольких минут.");
      break;
    case 230: //crystals buy
        FrameWork.getInstance().buyNativeBundle(nativeBundles[itemIndex]);
        showOKMenu(232, "Пожалуйста, подтвердите оплату. После успешной покупки кристаллы поступят персонажу в течении нескольких минут.");
        break;
    case 231:
        FrameWork.getInstance().buyNativeBundle(nativeBundles[itemIndex]);
        showOKMenu(233, "Пожалуйста, подтвердите оплату. После успешной покупки кристаллы поступят персонажу в течении нескольких минут.");
        break;
    default:
    }
  }

  /**
   * Opens a fixed payment page with the URL-encoded hero name; the amount parameter is added only
   * for a positive needCrys.
   */
  private void open2PayPayment(int needCrys) throws IOException
  {
    String url = "https://secure.xsolla.com/paystation2/index.php?marketplace=mobile&theme=100&country=RU&project=PROJECT_ID&v1=" +
        Mystery.encodeURL(Strategist.instance.GP_Name) + (needCrys > 0 ? "&out="+needCrys : "");
    Com.midlet.platformRequest(url);
  }

  /**
   * Does nothing unless Com.customPaymentsActive is set. It fills the placeholders in
   * Com.customPaymentsUrl: %count% with needCrys clamped to 0, and the hero name URL-encoded both
   * from windows-1251 bytes and from the string.
   */
  private void openCustomPayment(int needCrys) throws Exception
  {
    if (Com.customPaymentsActive)
    {
      byte txtAnsi[];
        try
        {
            txtAnsi = Strategist.instance.GP_Name.getBytes("windows-1251");
        } catch (UnsupportedEncodingException exc)
        {
            txtAnsi = new byte[0];
        }
      String url = Com.customPaymentsUrl;
      url = Mystery.stringReplace(url, "%count%", Integer.toString(Math.max(0, needCrys)));
      url = Mystery.stringReplace(url, "%name_windows1251%", Mystery.encodeURL(txtAnsi));
      url = Mystery.stringReplace(url, "%name_utf8%", Mystery.encodeURL(Strategist.instance.GP_Name));
      Com.midlet.platformRequest(url);
    }
  }

  /**
   * Uses the same delegate for both yes and no.
   */
  public static void suggestBuyCrystals(Delegate delegateYes, int needCrystals)
  {
    suggestBuyCrystals(delegateYes, delegateYes, needCrystals, null, null, null);
  }

  public static void suggestBuyCrystals(Delegate delegateYes, Delegate delegateNo, int needCrystals)
  {
    suggestBuyCrystals(delegateYes, delegateNo, needCrystals, null, null, null);
  }

  public static void suggestBuyCrystals(Delegate delegateYes, Delegate delegateNo, int needCrystals, String preInfo)
  {
    suggestBuyCrystals(delegateYes, delegateNo, needCrystals, preInfo, null, null);
  }

  /**
   * Stores both delegates and the shortfall, then asks through a new instance with id 222;
   * onYesNoEnterEvent case 222 reads the static fields. Needing 50 with 20 owned gives a shortfall
   * of 30, shown via %needdelta. A needCrystals of 0 or less gives -1 and the generic text.
   */
  public static void suggestBuyCrystals(Delegate delegateYes, Delegate delegateNo, int needCrystals, String preInfo, String postInfo, String overrideInfo)
  {
    sugestBuyCrystalsSuccessDelegate = delegateYes;
    sugestBuyCrystalsBackDelegate = delegateNo;
    sugestBuyCrysCount = needCrystals > 0 ? needCrystals - Strategist.instance.GP_Crystals : -1;

    String question = overrideInfo != null ? overrideInfo : (
      "" + (
      preInfo != null ? preInfo + "\n" : ""
      ) + (
      needCrystals > 0 ? 
      "У тебя %now\u027e\u027f, нужно еще %needdelta\u027e\u027f. Получить кристаллы?" : 
      "Не хватает кристаллов: сейчас %now\u027e\u027f. Получить кристаллы?"
      ) + (
      postInfo != null ? "\n\n" + postInfo : ""
      ));
    // %now, %needval and %needdelta are replaced in that order, so overrideInfo text may use any
    // of them.
    question = Mystery.stringReplace(question, "%now", String.valueOf(Strategist.instance.GP_Crystals));
    question = Mystery.stringReplace(question, "%needval", String.valueOf(needCrystals));
    question = Mystery.stringReplace(question, "%needdelta", String.valueOf(sugestBuyCrysCount));
    ServicesMenuList menuObj = new ServicesMenuList(222, -1, "");
    menuObj.showYesNoMenu(222, question);
  }

  /**
   * Each gold overload passes -1 for the crystal counts and ends in the full form below.
   */
  public static void suggestBuyGold(Delegate delegateYes, Delegate delegateNo, long needMinGold)
  {
    suggestBuyGold(delegateYes, delegateNo, needMinGold, needMinGold, null, null, null, -1, -1);
  }

  public static void suggestBuyGold(Delegate delegateYes, Delegate delegateNo, long needMinGold, String preInfo)
  {
    suggestBuyGold(delegateYes, delegateNo, needMinGold, needMinGold, preInfo, null, null, -1, -1);
  }

  public static void suggestBuyGold(Delegate delegateYes, Delegate delegateNo, long needMinGold, long needPrefGold, String preInfo, String postInfo, String overrideInfo)
  {
      suggestBuyGold(delegateYes, delegateNo, needMinGold, needPrefGold, preInfo, postInfo, overrideInfo, -1, -1);
  }

  public static void suggestBuyGold(Delegate delegateYes, Delegate delegateNo, long needMinGold, long needPrefGold, String preInfo, String postInfo, String overrideInfo, int overrideCrysCount, int minCrysCount)
  {
    // Shows the gold shortfall, needMinGold minus GP_Money, as floating text. It then runs
    // delegateNo, or closes the menu when it is null; no purchase dialog is opened.
    String question = "Не хватает %needdelta\u027c\u027d";
    question = Mystery.stringReplace(question, "%needdelta", String.valueOf(needMinGold - Strategist.instance.GP_Money));
    GameCommons.instance.showFloatText(question);
    if (delegateNo != null)
      delegateNo.execute();
    else
      MenuManager.instance.closeMenu();
  }

  /**
   * Both short overloads pass null for the missing texts and end in the full form below.
   */
  public static void suggestBuyItem(Delegate delegateYes, Delegate delegateNo, ItemSimple needItem)
  {
    suggestBuyItem(delegateYes, delegateNo, needItem, null, null, null);
  }

  public static void suggestBuyItem(Delegate delegateYes, Delegate delegateNo, ItemSimple needItem, String preInfo)
  {
    suggestBuyItem(delegateYes, delegateNo, needItem, preInfo, null, null);
  }

  /**
   * Stores the state for case 225 and asks through a new instance with id 225. %needval becomes
   * the count, "x" and the item's visible name, so a count of 3 gives "3x" followed by the name.
   */
  public static void suggestBuyItem(Delegate delegateYes, Delegate delegateNo, ItemSimple needItem, String preInfo, String postInfo, String overrideInfo)
  {
    sugestBuyItemSuccessDelegate = delegateYes;
    sugestBuyItemBackDelegate = delegateNo;
    sugestBuyItemSimple = needItem;

    String question = overrideInfo != null ? overrideInfo : (
       "" + (
       preInfo != null ? preInfo + "\n" : ""
       ) + (
       "Требуется %needval. Поискать эту вещь на рынке?"
       ) + (
       postInfo != null ? "\n\n" + postInfo : ""
       ));
    question = Mystery.stringReplace(question, "%needval", needItem.count + "x" + needItem.nameVis);

    ServicesMenuList menuObj = new ServicesMenuList(225, -1, "");
    menuObj.showYesNoMenu(225, question);
  }

  /**
   * Runs the success or back delegate, or closes the menu when it is null, then clears all item
   * state so the next suggestion starts empty.
   */
  public static void suggestBuyItemResult(boolean res)
  {
    Delegate delegate;
    if (res)
      delegate = sugestBuyItemSuccessDelegate;
    else
      delegate = sugestBuyItemBackDelegate;
    if (delegate != null)
      delegate.execute();
    else
      MenuManager.instance.closeMenu();
    sugestBuyItemSimple = null;
    sugestBuyItemBackDelegate = null;
    sugestBuyItemSuccessDelegate = null;
  }

  /**
   * The platform type indexes a per-platform enable table; a type past the table's end counts as
   * disabled instead of throwing.
   */
  public static boolean isNativePaymentsAvailable()
  {
    int platform = FrameWork.getInstance().getPlatformType();
    return (FrameWork.getInstance().isHaveNativePaymentSystem())
       && (platform < Com.c_paymentsNativeByPlatformEnabled.length)
       && (Com.c_paymentsNativeByPlatformEnabled[platform]);
  }

  /**
   * Same table lookup for custom payments, without the native-system check.
   */
  public static boolean isCustomPaymentsAvailable()
  {
    int platform = FrameWork.getInstance().getPlatformType();
    return (platform < Com.c_paymentsCustomByPlatformEnabled.length)
       && (Com.c_paymentsCustomByPlatformEnabled[platform]);
  }

  public static boolean isCustomPayment2PayEnabled()
  {
    return Com.c_paymentsCustom2PayEnabled;
  }

  /**
   * The custom route needs both the config switch and Com.customPaymentsActive, which
   * openCustomPayment also checks.
   */
  public static boolean isCustomPaymentEnabled()
  {
    return Com.c_paymentsCustomNextPayEnabled && Com.customPaymentsActive;
  }

  /**
   * One SMS tariff read from the server for menu 85; the constructor sets the fields once, in the
   * wire order.
   */
  private static class FGNumber
  {
    public String countryName;
    public int tarifId;
    public String phone;
    public String prefix;
    public String costText;
    public int crysGet;

    private FGNumber(String countryName, int tarifId, String phone, String prefix, String costText, int crysGet)
    {
      this.countryName = countryName;
      this.tarifId = tarifId;
      this.phone = phone;
      this.prefix = prefix;
      this.costText = costText;
      this.crysGet = crysGet;
    }
  }
}
