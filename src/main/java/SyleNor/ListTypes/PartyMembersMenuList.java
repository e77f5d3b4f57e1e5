/*
 * Party member list that is fetched again from the server each time its rows are generated, with
 * the results stored in MenuSupport.instance.otherPlayers. There is no heading row, so row i maps
 * straight to otherPlayers[i]. A click stores that member's id in curFriend and opens menu 88.
 */
package SyleNor.ListTypes;

import Base.Com;
import Base.GameCommons;
import Base.NetRequest;

import SyleNor.MenuList;
import SyleNor.MenuPlayerDescription;
import SyleNor.MenuSupport;

import java.util.Vector;

public class PartyMembersMenuList
  extends MenuList
{
  public PartyMembersMenuList(int newMenuId, int newBackId, String[] list)
  {
    super(newMenuId, newBackId, list);
  }
  
  protected void onGenerateHintEvent(int menuId, int itemIndex)
  {
    // Indexes with no offset, which relies on the rows matching otherPlayers one to one.
    showTopHintText(MenuSupport.instance.otherPlayers[itemIndex].aboutMe);
    showStrateg(MenuSupport.instance.otherPlayers[itemIndex].strategGraphic);
  }
  
  protected Vector onGenerateItemsAndSkipsEvent(int menuId)
  {
    Vector v = super.onGenerateItemsAndSkipsEvent(menuId);
    
    Com.PrBarTh.Set(true);
    NetRequest netRequest = new NetRequest();
    try
    {
      netRequest.writeHeader(7940000);
      Com.sendRequest(netRequest);
      
      int pack = netRequest.dis.readInt();
      // Any other reply code leaves otherPlayers unchanged and adds no rows.
      if (pack == 7940001)
      {
        MenuSupport.instance.otherPlayers = new MenuPlayerDescription[netRequest.dis.readInt()];
        int i;
        for (i = 0; i < MenuSupport.instance.otherPlayers.length; i++) {
          MenuSupport.instance.otherPlayers[i] = new MenuPlayerDescription(netRequest.dis);
        }
        for (i = 0; i < MenuSupport.instance.otherPlayers.length; i++) {
          // Each row is the level in brackets followed by the name, so level 12 gives "(12)" and
          // then the name.
          v.addElement("(" + Integer.toString(MenuSupport.instance.otherPlayers[i].level) + ")" + MenuSupport.instance.otherPlayers[i].name);
        }
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    Com.PrBarTh.Stop();
    
    return v;
  }
  
  protected int onGenerateBackIdEvent(int menuId)
  {
    if (GameCommons.instance.isFromGameMenu) {
      // Returns -2 when the list was opened from the game menu, and otherwise the base back id.
      return -2;
    }
    return super.onGenerateBackIdEvent(menuId);
  }
  
  protected void onListClickEvent(int menuId, int itemIndex)
    throws Exception
  {
    // curFriend is set before menu 88 is shown, because the party-member action handlers read it.
    MenuSupport.instance.curFriend = MenuSupport.instance.otherPlayers[itemIndex].id;
    showListMenu(88);
  }
}
