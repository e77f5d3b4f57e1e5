/*
 * Holds menu state that other code reads and writes through the static instance: remembered
 * selections per menu, the login mode, player lists, another player's card, help texts from the
 * server and a few saved search and edit strings. All fields are public and mutable, so readers
 * see whatever was stored last. The one method is a static helper that uses none of this state.
 */
package SyleNor;

import Moduls.InventoryItem;

import java.util.Hashtable;

public class MenuSupport
{
	public static MenuSupport instance = new MenuSupport();

	public Hashtable lastSelectedEls = new Hashtable();	// Integer (menu id) -> Integer (element)

	// new game / login
	public int newGameMode = 0;	// 0 - continue, 1 - new hero, 2 - forgot password
	public boolean isCreateStrategFromServiceMenu = false;

	// players lists of chat, clan, party, neighbors
	public MenuPlayerDescription[] otherPlayers = new MenuPlayerDescription[0];
	public int curFriend = -1;
	public String curSelectedClanName = "";
	public boolean isMembersForClanRequest = false;
	public int tempStartegId = -1;

	// other player card
	public MenuPlayerDescription otherPlayerMenuPlayer = new MenuPlayerDescription("", "", 0, null);
	public int otherPlayerMenuBack = 0;
	public boolean otherPlayerMenuPeace = false;
	public String otherPlayerMenuAtackInfo = "";
	public String[] otherPlayerMenuIcons = new String[0];
	public String[] otherPlayerMenuItems = new String[0];
	public String[] otherPlayerMenuItemsInfos = new String[0];
	public InventoryItem[] otherPlayerMenuItemsCont = new InventoryItem[0];

	// help from server constants
	public String[] helpTexts = new String[0];
	public String[] helpMenuList = new String[0];
	public String[] helpHintsList = new String[0];

	public String menuCurDir = "";
	public int curActiveTownInd = -1;
	public String adminSaveText = "";
	public String moderBattlesListSaveSearchString = "";

	/**
	 * Returns true when every character passes Character.isLetter; an empty password returns true
	 * because the loop never runs, and a null password throws NullPointerException.
	 */
	public static boolean isPasswordHaveJustLetters(String password)
	{
		for(int i = 0; i < password.length(); ++i)
			if(!Character.isLetter(password.charAt(i)))
				return false;
		return true;
	}
}
