/*
 * Action list for the selected party member: kick them, make them leader, or leave the party. Each
 * click opens a yes/no dialog, and its answer sends a party request to the server, then opens
 * another menu. The selected member comes from MenuSupport.instance.curFriend, and skips hide the
 * first two actions when they do not apply.
 */
package SyleNor.ListTypes;

import Base.Com;
import Base.GameCommons;
import Base.NetRequest;

import SyleNor.MenuList;
import SyleNor.MenuSupport;

import Moduls.Strategist;

import java.util.Vector;

public class PartyMemberActionList
  extends MenuList
{
  public PartyMemberActionList(int newMenuId, int newBackId, String list)
  {
    super(newMenuId, newBackId, list);
  }
  
  protected void onGenerateHintEvent(int menuId, int itemIndex)
  {
    switch (itemIndex)
    {
    case 0: 
      showTopHintText("Выгнать из отряда");
      
      break;
    case 1: 
      showTopHintText("Сделать лидером отряда");
      
      break;
    case 2: 
      showTopHintText("Покинуть отряд");
    }
  }
  
  protected Vector onGenerateItemsAndSkipsEvent(int menuId)
  {
    clearSkips();
    // Rows 0 and 1 are skipped unless partyState is 1 and the selected member is someone other
    // than the local player; the skip list is cleared first so earlier skips do not carry over.
    if ((Strategist.instance.partyState != 1) || 
      (MenuSupport.instance.curFriend == Strategist.instance.id))
    {
      addSkip(0);
      addSkip(1);
    }
    return super.onGenerateItemsAndSkipsEvent(menuId);
  }
  
  protected void onYesNoEnterEvent(int backIndex, boolean res)
    throws Exception
  {
    int mid;
    switch (backIndex)
    {
    // Kick (146) and leave (148) send the same request 7920000 and differ only in the id:
    // curFriend or the player's own id. On success with the own id, the local party state becomes
    // 2 and partyId becomes -1.
    case 146: 
    case 148: 
      mid = MenuSupport.instance.curFriend;
      if (backIndex == 148) {
        mid = Strategist.instance.id;
      }
      if (res)
      {
        Com.PrBarTh.Set(true);
        NetRequest netRequest = new NetRequest();
        try
        {
          netRequest.writeHeader(7920000);
          netRequest.dos.writeInt(mid);
          Com.sendRequest(netRequest);
          
          int pack = netRequest.dis.readInt();
          if (pack == 7920001)
          {
            if (mid == Strategist.instance.id)
            {
              Strategist.instance.partyState = 2;
              Strategist.instance.partyId = -1;
            }
          }
          else if (pack == 7920002) {
            GameCommons.instance.showFloatText("Провал!", 3000);
          }
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
        Com.PrBarTh.Stop();
        
        // After a "yes", menu 36 is shown whatever the outcome was; "no" returns to menu 87.
        showListMenu(36);
      }
      else
      {
        showListMenu(87);
      }
      break;
    case 147: 
      mid = MenuSupport.instance.curFriend;
      // Request 7930000 is sent only when the selected member is someone else. Only the failure
      // code 7930002 produces a message, and menu 87 is shown in every case.
      if ((res) && (mid != Strategist.instance.id))
      {
        Com.PrBarTh.Set(true);
        NetRequest netRequest = new NetRequest();
        try
        {
          netRequest.writeHeader(7930000);
          netRequest.dos.writeInt(mid);
          Com.sendRequest(netRequest);
          
          int pack = netRequest.dis.readInt();
          if (pack == 7930002) {
            GameCommons.instance.showFloatText("Провал!", 3000);
          }
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
        Com.PrBarTh.Stop();
      }
      showListMenu(87);
      break;
    }
  }
  
  protected void onListClickEvent(int menuId, int itemIndex)
    throws Exception
  {
    switch (itemIndex)
    {
    case 0: 
      showYesNoMenu(146, "Выгнать из отряда?");
      
      break;
    case 1: 
      showYesNoMenu(147, "Сделать лидером отряда?");
      
      break;
    case 2: 
      showYesNoMenu(148, "Покинуть отряд?");
    }
  }
}
