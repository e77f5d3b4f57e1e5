/*
 * Delegate that restores a captured menu list snapshot when executed, or closes the menu if none
 * was captured; the snapshot is dropped afterwards, so a second execution closes the menu.
 */
package SyleNor;

import Engine.Delegateable;

public class MenuSnapshotDelegate
  implements Delegateable
{
  public MenuListSnapshot snapshot = null;
  
  public MenuSnapshotDelegate() {}
  
  public MenuSnapshotDelegate(MenuList list)
  {
    snapshot = (list != null ? list.makeSnapshot() : null);
  }
  
  public MenuSnapshotDelegate(MenuListSnapshot _snapshot)
  {
    snapshot = _snapshot;
  }
  
  public void executeDelegated(int param)
  {
    if (snapshot != null) {
      snapshot.restore();
    } else {
      MenuManager.instance.closeMenu();
    }
    snapshot = null;
  }
}
