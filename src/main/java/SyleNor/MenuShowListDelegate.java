/*
 * Delegate that, when executed, shows the menu with the stored id, or closes the current menu when
 * the id is negative.
 */
package SyleNor;

import Engine.Delegateable;

public class MenuShowListDelegate
  implements Delegateable
{
  public int menuId;
  
  public MenuShowListDelegate(int _menuId)
  {
    menuId = _menuId;
  }
  
  public void executeDelegated(int param)
  {
    if (menuId >= 0) {
      MenuManager.instance.showMenu(menuId);
    } else {
      MenuManager.instance.closeMenu();
    }
  }
}
