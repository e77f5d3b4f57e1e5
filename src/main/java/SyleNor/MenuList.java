/*
 * MenuList drives the game's bottom-window dialogs (item list, OK, yes/no, number entry, text
 * entry, inventory and world map) through MenuManager.instance.guiHandler, and passes the GUI's
 * callbacks back to overridable on...Event hooks, keyed by curMenuId. Each show method sets
 * curEnterState and curMenuId and registers this object as MenuManager's current list. It also
 * stages title data, which applyNextTitle displays once the window reports a change. List menus
 * get their items from onGenerateItemsAndSkipsEvent and drop the skipped indices, and
 * processItemIndexBySkips maps a selection back to the original index. A timed click hold
 * suppresses input, and snapshots save and restore the whole state.
 */
package SyleNor;

import Base.Com;
import Base.GameCommons;

import Engine.Delegateable;
import Engine.MathGame;
import Engine.Mystery;

import Moduls.StrategGraphic;

import java.util.Vector;

public class MenuList extends GUIHandlerEvents implements Delegateable
{
	/**
	 * Sentinel compared by identity in showListMenuInner: a subclass that returns this exact
	 * Vector makes showListMenuInner return at once, leaving the state already set and the window
	 * unchanged.
	 */
	public static final Vector LIST_IGNORE = new Vector();
	
	/**
	 * Enter states pick which hook activateEl calls; the values only need to be distinct, and
	 * ENTER_STATE_OK_BACK has no case there, so activateEl does nothing in that state.
	 */
	public static final int ENTER_STATE_INVENTORY = 7;
	public static final int ENTER_STATE_LIST = 1;
	public static final int ENTER_STATE_NUMBER = 3;
	public static final int ENTER_STATE_OK = 4;
	public static final int ENTER_STATE_OK_BACK = 8;
	public static final int ENTER_STATE_TEXT = 2;
	public static final int ENTER_STATE_WORLD_MAP = 6;
	public static final int ENTER_STATE_YES_NO = 5;
	
	/**
	 * Reserved menu id for the internal info dialog; onOKSelected handles it itself using
	 * curInnerInfoBackId and never passes it to onOKMenuEvent.
	 */
	public static final int MENU_ID_INNER_INFO_OK = 1000000;
	
	private int curEnterState = ENTER_STATE_LIST;
	
	protected int curMenuId = -1;
	/**
	 * Number of items dropped as skipped when the list was last built; getCurrentMenuListsCount
	 * adds it back to get the count before skipping.
	 */
	protected int curListArraySkipedCount = 0;
	protected String[] curListArray = new String[0];
	
	/**
	 * Skipped original item indices, kept ascending and free of duplicates by addSkip;
	 * processItemIndexBySkips depends on that ascending order.
	 */
	private Vector _skipList;
	protected Vector hints;
	private String textEnterTitleText = null;
	
	private int _backId;
	private Vector _list;
	private int[] jointIds;
	/**
	 * Absolute time in milliseconds until which clicks are ignored; -1 means no hold is active.
	 */
	private long clickHoldTimeTill = -1;
	private boolean allowBackgroundClick = true;
	
	/**
	 * Title data staged by the show methods and displayed by applyNextTitle when the bottom window
	 * reports a change.
	 */
	private String nextTitleText = null;
	private boolean nextTitleShowMob = false;
	private int nextTitleShowMobHead = -1;
	private int nextTitleShowMobBody = -1;
	private boolean nextTitleShowMobs = false;
	private int[][] nextTitleShowMobsUnits = null;
	private boolean nextTitleShowAvatar = false;
	private StrategGraphic nextTitleShowAvatarGraphic = null;
	
	/**
	 * Where the internal info OK dialog returns: a value of zero or more reopens that list,
	 * anything else closes the menu.
	 */
	private int curInnerInfoBackId = -2;
	
	/**
	 * This constructor leaves _list null, while the default onGenerateItemsAndSkipsEvent reads
	 * _list.
	 */
	public MenuList(int id, int backId)
	{
		jointIds = new int[]{ id };
		_backId = backId;
		init();
	}
	
	/**
	 * The string is turned into items by Mystery.vectorFromString.
	 */
	public MenuList(int id, int backId, String list)
	{
		jointIds = new int[]{ id };
		Vector ls = Mystery.vectorFromString(list);
		_backId = backId;
		_list = ls;
		init();
	}
	
	public MenuList(int id, int backId, String[] list)
	{
		jointIds = new int[]{ id };
		_list = Mystery.vectorFromArray(list);
		_backId = backId;
		init();
	}
	
	/**
	 * Several ids share this one instance; they are exposed through getJointIds.
	 */
	public MenuList(int[] ids, int backId, String list)
	{
		jointIds = ids;
		Vector ls = Mystery.vectorFromString(list);
		_backId = backId;
		_list = ls;
		init();
	}
	
	/**
	 * Every constructor calls this, so _skipList is never null before addSkip or clearSkips runs.
	 */
	private void init() { _skipList = new Vector(); }

	protected int[] getJointIds() { return jointIds; }
	
	protected void showFloatMessage(String message) { GameCommons.instance.showFloatText(message, 3000); };
	protected static void showFloatMessageS(String message) { GameCommons.instance.showFloatText(message, 3000); };
	protected void clearSkips()	{ _skipList.removeAllElements(); }
	
	/**
	 * Inserts id at its sorted position and ignores duplicates. Example: with skips [1, 4],
	 * addSkip(3) stops at 4 and gives [1, 3, 4]; calling addSkip(4) afterwards returns with the
	 * list unchanged.
	 */
	protected void addSkip(int id)
	{
		for(int i = 0; i < _skipList.size(); ++i)
		{
			int v = ((Integer)_skipList.elementAt(i)).intValue();
			if(v == id)
				return;
			else if (v > id)
			{
				_skipList.insertElementAt(new Integer(id), i);
				return;
			}
		}
		_skipList.addElement(new Integer(id));
	}
	
	/**
	 * Dispatches an external activation by the current enter state. In text state the id is passed
	 * as a decimal string with hasEnter true, and in yes/no state id 0 means yes and any other id
	 * means no.
	 */
	public void activateEl(int id) throws Exception
	{
		switch(curEnterState)
		{
		case ENTER_STATE_LIST:
			onListClickEvent(curMenuId, id);
			break;
		case ENTER_STATE_OK:
			onOKSelected();
			break;
		case ENTER_STATE_TEXT:
			onTextEnterEvent(curMenuId, true, String.valueOf(id));
			break;
		case ENTER_STATE_YES_NO:
			onYesNoEnterEvent(curMenuId, id == 0 ? true : false);
			break;
		case ENTER_STATE_NUMBER:
			onNumberEnterEvent(curMenuId, id);
			break;
		case ENTER_STATE_INVENTORY:
			onInventoryBackSelected();
			break;
		case ENTER_STATE_WORLD_MAP:
			onWorlMapMenuEvent(curMenuId);
			break;
		}
	}
	
	public int getCurrentMenuListsCount() { return curListArray.length + curListArraySkipedCount; }
	
	public void closeMenu() { MenuManager.instance.closeMenu(); }
	public void showMonster(int head, int body) { MenuManager.instance.guiHandler.showTopWindowDecorUnit(head, body); }
	public void showMonsters(int[][] units_aHB) { if(units_aHB != null) MenuManager.instance.guiHandler.showTopWindowDecorUnits(units_aHB); }
	public void showStrateg(StrategGraphic strateg) { if(strateg != null) MenuManager.instance.guiHandler.showTopWindowDecorAvatar(strateg); }
	/**
	 * Uses the current world map position from Com; the hint is staged and only appears when
	 * onWorldMapChanged fires.
	 */
	public void showWorldMapMenu(int backId, String hint, int[][] point_aXY)
	{
		curEnterState = ENTER_STATE_WORLD_MAP;
		curMenuId = backId;
		MenuManager.instance.curMenuList = this;
		
		resetNextTitle();
		nextTitleText = hint;
		
		MenuManager.instance.guiHandler.showBottomWindowWorldMap(Com.c_world_map_cur_pos_x, Com.c_world_map_cur_pos_y, point_aXY, this, new Integer(curMenuId));
	}
	
	/**
	 * Opens the internal info dialog, so pressing OK reopens the list backMenuId when it is zero
	 * or more, or closes the menu otherwise.
	 */
	public void showOKMenuWithBackMenu(int backMenuId, String text)
	{
		curInnerInfoBackId = backMenuId;
		showOKMenu(MENU_ID_INNER_INFO_OK, text);
	}
	
	public void showOKMenu(int backId, String hint) { showOKMenu(backId, hint, false, null, false, -1, -1, false, (int[][])null); }
	/**
	 * Stages the hint and the optional avatar and monster decor; each piece is drawn only if its
	 * flag is true, once onOKChanged calls applyNextTitle.
	 */
	public void showOKMenu(int backId, String hint, boolean displayTitleStrateg, StrategGraphic strg, boolean displayTitleMob, int headMonster, int bodyMonster, boolean displayTitleMobs, int[][] units_aHB)
	{
		curEnterState = ENTER_STATE_OK;
		curMenuId = backId;
		MenuManager.instance.curMenuList = this;
		
		resetNextTitle();
		nextTitleText = hint;
		nextTitleShowAvatar = displayTitleStrateg;
		nextTitleShowAvatarGraphic = strg;
		nextTitleShowMob = displayTitleMob;
		nextTitleShowMobHead = headMonster;
		nextTitleShowMobBody = bodyMonster;
		nextTitleShowMobs = displayTitleMobs;
		nextTitleShowMobsUnits = units_aHB;
		
		MenuManager.instance.guiHandler.showBottomWindowOK(this, new Integer(curMenuId));
	}
	
	/**
	 * Same staging as the short showOKMenu, with an extra true argument passed to
	 * showBottomWindowOK.
	 */
	public void showOKMenuFast(int backId, String hint)
	{
		curEnterState = ENTER_STATE_OK;
		curMenuId = backId;
		MenuManager.instance.curMenuList = this;
		
		resetNextTitle();
		nextTitleText = hint;
		
		MenuManager.instance.guiHandler.showBottomWindowOK(this, true, new Integer(curMenuId));
	}
	
	/**
	 * curValue is the value the number window starts with; the hint goes to the top title, and the
	 * window's own label is empty.
	 */
	public void showNumberEnter(int backId, int curValue, int minValue, int maxValue, String hint)
	{
		curEnterState = ENTER_STATE_NUMBER;
		curMenuId = backId;
		MenuManager.instance.curMenuList = this;
		
		resetNextTitle();
		nextTitleText = hint;
		
		MenuManager.instance.guiHandler.showBottomWindowNumberEnter(curValue, minValue, maxValue, "", this, new Integer(curMenuId));
	}
	
	public void showNumberEnter(int backId, int minValue, int maxValue, String hint) { showNumberEnter(backId, 0, minValue, maxValue, hint); }
	/**
	 * Here hint becomes the number window's own label and topHint the staged title; the start
	 * value is fixed at 0.
	 */
	public void showNumberEnter(int backId, int minValue, int maxValue, String hint, String topHint)
	{
		curEnterState = ENTER_STATE_NUMBER;
		curMenuId = backId;
		MenuManager.instance.curMenuList = this;
		
		resetNextTitle();
		nextTitleText = topHint;
		
		MenuManager.instance.guiHandler.showBottomWindowNumberEnter(0, minValue, maxValue, hint, this, new Integer(curMenuId));
	}
	
	public void showTextEnter(int backId, String hint, String value) { showTextEnter(backId, hint, value, 0); }
	/**
	 * Does not reset the staged title; the hint is kept in textEnterTitleText and shown by
	 * onTextChanged whenever the field is empty.
	 */
	public void showTextEnter(int backId, String hint, String value, int numberMode)
	{
		curEnterState = ENTER_STATE_TEXT;
		curMenuId = backId;
		MenuManager.instance.curMenuList = this;
		textEnterTitleText = hint;
		MenuManager.instance.guiHandler.showBottomWindowTextEnter(value, numberMode, this, new Integer(curMenuId));
	}
	
	/**
	 * Hands the job to MenuManager.textEnterSystem with the current curMenuId; curEnterState and
	 * curMenuId stay as they were.
	 */
	public void showTextEnterSystem(int backId, String title, String value, int maxLen)
	{
		MenuManager.instance.textEnterSystem(title, value, curMenuId, backId, maxLen);
	}
	
	/**
	 * The specYesText and specNoText labels go straight to showBottomWindowYesNo.
	 */
	public void showYesNoMenu(int backId, String hint, String specYesText, String specNoText)
	{
		curEnterState = ENTER_STATE_YES_NO;
		curMenuId = backId;
		MenuManager.instance.curMenuList = this;
		
		resetNextTitle();
		nextTitleText = hint;
		
		MenuManager.instance.guiHandler.showBottomWindowYesNo(this, specYesText, specNoText, new Integer(curMenuId));
	}
	
	public void showYesNoMenu(int backId, String hint)
	{
		curEnterState = ENTER_STATE_YES_NO;
		curMenuId = backId;
		MenuManager.instance.curMenuList = this;
		
		resetNextTitle();
		nextTitleText = hint;
		
		MenuManager.instance.guiHandler.showBottomWindowYesNo(this, new Integer(curMenuId));
	}
	
	/**
	 * Same staging as the full showOKMenu, but the result goes to onYesNoEnterEvent.
	 */
	public void showYesNoMenu(int backId, String hint, boolean displayTitleStrateg, StrategGraphic strg, boolean displayTitleMob, int headMonster, int bodyMonster, boolean displayTitleMobs, int[][] units_aHB)
	{
		curEnterState = ENTER_STATE_YES_NO;
		curMenuId = backId;
		MenuManager.instance.curMenuList = this;
		
		resetNextTitle();
		nextTitleText = hint;
		nextTitleShowAvatar = displayTitleStrateg;
		nextTitleShowAvatarGraphic = strg;
		nextTitleShowMob = displayTitleMob;
		nextTitleShowMobHead = headMonster;
		nextTitleShowMobBody = bodyMonster;
		nextTitleShowMobs = displayTitleMobs;
		nextTitleShowMobsUnits = units_aHB;
		
		MenuManager.instance.guiHandler.showBottomWindowYesNo(this, new Integer(curMenuId));
	}
	
	/**
	 * The starting slot is the one last stored for backId under lastSelectedEls, or 0 if none. The
	 * right soft label follows the same back-id rule as list menus.
	 */
	public void showInventoryMenu(int backId, String[] frames, int[] frameIndices, boolean armorIsInterestingThing, StrategGraphic strateg)
	{
		Integer ls = (Integer)MenuSupport.instance.lastSelectedEls.get(new Integer(backId));
		int lastSelectedEl = 0;
		if(ls != null)
			lastSelectedEl = ls.intValue();
			
		curEnterState = ENTER_STATE_INVENTORY;
		curMenuId = backId;
		MenuManager.instance.curMenuList = this;
		
		MenuManager.instance.guiHandler.showBottomWindowInventory(frames, frameIndices, lastSelectedEl, "\u02ca\u02cbЧинить надетые", this.getRightSoftText(curMenuId), "\u0292\u0293OK", armorIsInterestingThing, strateg, this, new Integer(curMenuId));
	}
	
	/**
	 * Only the flags and the text are cleared; mob head, mob body and avatar graphic keep stale
	 * values, which applyNextTitle ignores while their flags are false.
	 */
	private void resetNextTitle()
	{
		nextTitleText = null;
		nextTitleShowAvatar = false;
		nextTitleShowMob = false;
		nextTitleShowMobs = false;
		nextTitleShowMobsUnits = null;
	}
	
	/**
	 * Runs from the change callbacks (number, yes/no, OK, world map), so staged titles appear when
	 * the window reports a change, not at show time.
	 */
	private void applyNextTitle()
	{
		if(nextTitleText != null)
			MenuManager.instance.guiHandler.showTopWindow(nextTitleText);
		if(nextTitleShowAvatar)
			showStrateg(nextTitleShowAvatarGraphic);
		if(nextTitleShowMob)
			showMonster(nextTitleShowMobHead, nextTitleShowMobBody);
		if(nextTitleShowMobs)
			showMonsters(nextTitleShowMobsUnits);
	}
	
	public void showListMenu(int backId) { MenuManager.instance.showMenu(backId); }
	
	/**
	 * Captures the guiHandler's snapshot together with every field restoreSnapshot writes back.
	 */
	public MenuListSnapshot makeSnapshot()
	{
		return new MenuListSnapshot(MenuManager.instance.guiHandler.makeSnapshot(), this, curEnterState, curMenuId, _skipList, _backId, hints, curListArray, curListArraySkipedCount, textEnterTitleText, clickHoldTimeTill, allowBackgroundClick, nextTitleText, nextTitleShowMob, nextTitleShowMobHead, nextTitleShowMobBody, nextTitleShowMobs, nextTitleShowMobsUnits, nextTitleShowAvatar, nextTitleShowAvatarGraphic, curInnerInfoBackId);
	}
	
	/**
	 * Besides the fields, restores MenuManager's current list to the snapshot's owner and the GUI
	 * to its saved state; jointIds and _list are not part of the snapshot.
	 */
	protected void restoreSnapshot(MenuListSnapshot snapshot)
	{
		curEnterState = snapshot.curEnterState;
		curMenuId = snapshot.curMenuId;
		_skipList = snapshot._skipList;
		_backId = snapshot._backId;
		hints = snapshot.hints;
		curListArraySkipedCount = snapshot.curListArraySkipedCount;
		curListArray = snapshot.curListArray;
		textEnterTitleText = snapshot.textEnterTitleText;
		clickHoldTimeTill = snapshot.clickHoldTimeTill;
		allowBackgroundClick = snapshot.allowBackgroundClick;
		nextTitleText = snapshot.nextTitleText;
		nextTitleShowMob = snapshot.nextTitleShowMob;
		nextTitleShowMobHead = snapshot.nextTitleShowMobHead;
		nextTitleShowMobBody = snapshot.nextTitleShowMobBody;
		nextTitleShowMobs = snapshot.nextTitleShowMobs;
		nextTitleShowMobsUnits = snapshot.nextTitleShowMobsUnits;
		nextTitleShowAvatar = snapshot.nextTitleShowAvatar;
		nextTitleShowAvatarGraphic = snapshot.nextTitleShowAvatarGraphic;
		curInnerInfoBackId = snapshot.curInnerInfoBackId;
		
		MenuManager.instance.curMenuList = snapshot.menuList;
		MenuManager.instance.guiHandler.restoreSnapshot(snapshot.guiHandlerSnapshot);
	}
	
	/**
	 * Builds and shows a list menu. The skips are cleared first so onGenerateItemsAndSkipsEvent
	 * can add fresh ones through addSkip. viewForce tries to refresh an open list window in place.
	 */
	protected void showListMenuInner(int id, boolean viewForce)
	{
		final int noSelection = -1;
		
		curEnterState = ENTER_STATE_LIST;
		curMenuId = id;
		MenuManager.instance.curMenuList = this;
		
		clearSkips();
		Vector v = onGenerateItemsAndSkipsEvent(id);
		if(v == LIST_IGNORE) return;	// Да, так и надо сравнить, это хинт
		// The item count is compared with the number of skips, not the number removed, so skips
		// beyond the item range still count toward the empty case.
		if(v != null && v.size() - _skipList.size() > 0)
		{
			int idx = 0, skipes = 0;
			// Removes from the end so earlier indices do not shift. Example: items [A, B, C, D]
			// with skips {1, 3} drop D and then B, giving [A, C] with skipes = 2.
			for(idx = v.size()-1; idx >= 0; --idx)
				if(_skipList.contains(new Integer(idx)))
				{
					v.removeElementAt(idx);
					++skipes;
				}
			
			String[] list = new String[v.size()];
			curListArray = new String[v.size()];
			for(idx = 0; idx < v.size(); ++idx)
			{
				list[idx] = v.elementAt(idx).toString();
				curListArray[idx] = v.elementAt(idx).toString();
			}
			curListArraySkipedCount = skipes;
			
			// Displayed ids are just positions 0..n-1; original indices come back later through
			// processItemIndexBySkips.
			int[] ids = new int[list.length];
			for(idx = 0; idx < ids.length; ++idx)
				ids[idx] = idx;
			
			String rightSoft = this.getRightSoftText(id);
			
			Integer ls = (Integer)MenuSupport.instance.lastSelectedEls.get(new Integer(id));
			
			if(viewForce)
			{
				// If the guiHandler reports that no list window could take the new data, a fresh
				// list window is opened instead.
				if(!MenuManager.instance.guiHandler.forceDataBottomWindowTextList(list, ids, ls == null ? -1 : ls.intValue()))
					MenuManager.instance.guiHandler.showBottomWindowTextList(list, ids, rightSoft, ls != null ? ls.intValue() : noSelection, this, new Integer(curMenuId));
			}
			else
				MenuManager.instance.guiHandler.showBottomWindowTextList(list, ids, rightSoft, ls != null ? ls.intValue() : noSelection, this, new Integer(curMenuId));
		}
		else
		{
			// The back id is stored first, so pressing OK on the empty-list notice returns to that
			// list or closes the menu.
			curInnerInfoBackId = onGenerateBackIdEvent(id);
			showOKMenu(MENU_ID_INNER_INFO_OK, "Список пуст");
		}
	}
	
	/**
	 * Returns the stored selection for the current menu, or -1 if none. Selections live in
	 * MenuSupport.instance keyed by menu id, so they last across instances that share an id.
	 */
	protected int getLastSelectedListEl()
	{
		Integer idx = (Integer)MenuSupport.instance.lastSelectedEls.get(new Integer(curMenuId));
		if(idx == null) return -1;
		return idx.intValue();
	}
	
	protected void setLastSelectedListElForced(int id)
	{
		setLastSelectedListElForced(curMenuId, id);
	}
	
	/**
	 * Writes a selection that the next list or inventory for menuId will start on.
	 */
	public static void setLastSelectedListElForced(int menuId, int id)
	{
		MenuSupport.instance.lastSelectedEls.put(new Integer(menuId), new Integer(id));
	}
	
	/**
	 * A back id of -2 gives the "to the game" label, zero or more gives "Back", and any other
	 * value such as -1 gives an empty label.
	 */
	private String getRightSoftText(int menuId)
	{
		String rightSoft = "";
		int backId = onGenerateBackIdEvent(menuId);
		if(backId == -2)
			rightSoft = "В игру";
		if(backId >= 0)
			rightSoft = "Назад";
		return rightSoft;
	}
	
	/**
	 * Maps a displayed position back to the original index by moving past each skip at or below
	 * it. With skips [1, 3], displayed 1 becomes 2 (1>=1, then 2<3), and displayed 2 becomes 4
	 * (2>=1 gives 3, 3>=3 gives 4).
	 */
	private int processItemIndexBySkips(int inIndex)
	{
		for(int i = 0; i < _skipList.size(); ++i)
		{
			if(inIndex >= ((Integer)_skipList.elementAt(i)).intValue())
				++inIndex;
		}
		return inIndex;
	}
	
	public void showTopHintText(String hint) { MenuManager.instance.guiHandler.showTopWindow(hint); }
	public void hideStrateg() { MenuManager.instance.guiHandler.hideTopWindowDecorAvatar(); }
	
	/**
	 * A back id of -2 hides every window, zero or more opens that list through MenuManager, and
	 * any other value does nothing.
	 */
	protected void goBack()
	{
		int backIndex = onGenerateBackIdEvent(curMenuId);
		if(backIndex == -2)
			MenuManager.instance.guiHandler.hideAllWindows();
		else if(backIndex >= 0)
			showListMenu(backIndex);
	}
	
	/**
	 * Returns a new Vector holding _list's elements, so the removals in showListMenuInner never
	 * change _list itself.
	 */
	protected Vector onGenerateItemsAndSkipsEvent(int id)
	{
		Vector res = new Vector();
		for(int i = 0; i < _list.size(); ++i)
			res.addElement(_list.elementAt(i));
		return res;
	}
	
	/**
	 * Hints are indexed by original item index; a missing hints vector or an index past its end
	 * shows nothing.
	 */
	protected void onGenerateHintEvent(int menuId, int elid)
	{
		if(hints == null || elid >= hints.size()) return;
		showTopHintText(hints.elementAt(elid).toString());
	}
	
	/**
	 * Default hooks; subclasses override the ones their menus need.
	 */
	protected int onGenerateBackIdEvent(int id) { return _backId; }
	protected void onOKMenuEvent(int id) {}
	protected void onOKMenuActiveEvent(int id) {}
	protected void onNumberEnterEvent(int id, int number) {}
	protected void onNumberCancelEvent(int id) {}
	protected void onNumberChangedEvent(int id, int number) {}
	protected void onListClickEvent(int id, int elIndex) throws Exception {}
	protected void onYesNoEnterEvent(int id, boolean anwser) throws Exception {}
	protected void onYesNoActiveEvent(int id) {}
	protected void onTextEnterEvent(int id, boolean hasEnter, String value) throws Exception {}
	protected void onWorlMapMenuEvent(int id) {}
	protected void onInventorySelectEvent(int id, int invClick) {}
	protected void onInventoryChangedEvent(int id, int invClick) {}
	protected void onInventoryFixEvent(int id) {}
	protected void onCloseMenuEvent(int id) {}
	protected void onFunctionate(int id) {}
	
	public void functionate() { onFunctionate(curMenuId); }
	
	/**
	 * Non-Integer or null contexts become -1. When the same menu is both closing and shown after,
	 * the close is reported as -1; for example willClose 5 and showAfter 5 give
	 * onCloseMenuEvent(-1).
	 */
	public void onDisableMenu(Object willClose, Object showAfter)
	{
		super.onDisableMenu(willClose, showAfter);
		
		int indWillClose = willClose == null ? -1 : (willClose instanceof Integer ? ((Integer)willClose).intValue() : -1);
		int indShowAfter = showAfter == null ? -1 : (showAfter instanceof Integer ? ((Integer)showAfter).intValue() : -1);
		
		if(indWillClose == indShowAfter) indWillClose = -1;
		
		onCloseMenuEvent(indWillClose);
	}
	
	/**
	 * Stores the displayed index, matching what the list window takes as its starting selection,
	 * but the hint is looked up by the mapped original index.
	 */
	public void onTextListChanged(int selEl)
	{
		MenuSupport.instance.lastSelectedEls.put(new Integer(curMenuId), new Integer(selEl));
		MenuManager.instance.guiHandler.hideTopWindow();
		onGenerateHintEvent(curMenuId, processItemIndexBySkips(selEl));
	}
	
	/**
	 * Exceptions from the hook are reported through Com.SendMistace and shown to the player as a
	 * floating "An error occurred" text for 3000 ms.
	 */
	public void onTextListSelected(int selEl)
	{
		if(checkClickHold()) return;
		try
		{
			onListClickEvent(curMenuId, processItemIndexBySkips(selEl));
		}
		catch(Exception e)
		{
			Com.SendMistace("Error in menu select list", true, true, e);
			GameCommons.instance.showFloatText("Произошла ошибка!", 3000);
		}
	}
	
	/**
	 * The called flag is not used here.
	 */
	public void onTextListBackSelected(boolean called)
	{
		if(checkClickHold()) return;
		goBack();
	}
	
	public void onNumberCancel()
	{
		if(checkClickHold()) return;
		onNumberCancelEvent(curMenuId);
	}
	
	public void onNumberChanged(int value)
	{
		applyNextTitle();
		onNumberChangedEvent(curMenuId, value);
	}
	
	public void onNumberSelected(int value)
	{
		if(checkClickHold()) return;
		onNumberEnterEvent(curMenuId, value);
	}
	
	/**
	 * Shows the typed text as the title, or the stored hint when the field is empty and a hint
	 * exists.
	 */
	public void onTextChanged(String value)
	{
		MenuManager.instance.guiHandler.showTopWindow(value.length() == 0 && textEnterTitleText != null ? textEnterTitleText : value);
	}
	
	public void onTextSelected(String value)
	{
		if(checkClickHold()) return;
		try
		{
			onTextEnterEvent(curMenuId, true, value);
		}
		catch(Exception e)
		{
			Com.SendMistace("Error in menu select text", true, false, e);
			GameCommons.instance.showFloatText("Произошла ошибка!", 3000);
		}
	}
	
	/**
	 * Cancelling text entry calls the same hook with hasEnter false and an empty value.
	 */
	public void onTextDeclane()
	{
		if(checkClickHold()) return;
		try
		{
			onTextEnterEvent(curMenuId, false, "");
		}
		catch(Exception e)
		{
			Com.SendMistace("Error in menu declane text", true, false, e);
			GameCommons.instance.showFloatText("Произошла ошибка!", 3000);
		}
	}
	
	/**
	 * A background-triggered answer (called true) is dropped after disableBackgroundClick.
	 */
	public void onYesNoSelected(boolean anwser, boolean called)
	{
		if(checkClickHold() || (called && !allowBackgroundClick)) return;
		try
		{
			onYesNoEnterEvent(curMenuId, anwser);
		}
		catch(Exception e)
		{
			Com.SendMistace("Error in menu select yes no", true, false, e);
			GameCommons.instance.showFloatText("Произошла ошибка!", 3000);
		}
	}
	
	public void onYesNoChanged()
	{
		applyNextTitle();
		onYesNoActiveEvent(curMenuId);
	}
	
	/**
	 * The internal info id is resolved here; every other id goes to onOKMenuEvent.
	 */
	public void onOKSelected()
	{
		if(checkClickHold()) return;
		switch(curMenuId)
		{
		case MENU_ID_INNER_INFO_OK:
			if(curInnerInfoBackId >= 0)
				showListMenu(curInnerInfoBackId);
			else
				closeMenu();
			break;
		default:
			onOKMenuEvent(curMenuId);
			break;
		}
	}
	
	public void onOKChanged()
	{
		applyNextTitle();
		onOKMenuActiveEvent(curMenuId);
	}
	
	public void onWorldMapChanged()
	{
		applyNextTitle();
	}
	
	public void onWorldMapSelected()
	{
		if(checkClickHold()) return;
		onWorlMapMenuEvent(curMenuId);
	}
	
	/**
	 * Saves the focused slot so showInventoryMenu reopens on it.
	 */
	public void onInventoryChanged(int slotIndex)
	{
		MenuSupport.instance.lastSelectedEls.put(new Integer(curMenuId), new Integer(slotIndex));
		MenuManager.instance.guiHandler.hideTopWindow();
		onInventoryChangedEvent(curMenuId, slotIndex);
	}
	
	public void onInventorySelected(int slotIndex)
	{
		if(checkClickHold()) return;
		onInventorySelectEvent(curMenuId, slotIndex);
	}
	
	public void onInventoryBackSelected()
	{
		if(checkClickHold()) return;
		goBack();
	}
	
	public void onInventoryFixSelected()
	{
		if(checkClickHold()) return;
		onInventoryFixEvent(curMenuId);
	}
	
	/**
	 * Only restoreSnapshot can set this back to true.
	 */
	public void disableBackgroundClick() { allowBackgroundClick = false; }
	
	/**
	 * Starts a hold for deltaTime milliseconds from now, which replaces any earlier hold.
	 */
	public void ignoreClickDeltaTime(long deltaTime) { clickHoldTimeTill = System.currentTimeMillis() + deltaTime; }
	/**
	 * Returns true while a hold is running and clears an expired hold to -1, so later calls skip
	 * the time check.
	 */
	public boolean checkClickHold()
	{
		boolean res = false;
		if(clickHoldTimeTill >= 0)
		{
			if(System.currentTimeMillis() >= clickHoldTimeTill)
				clickHoldTimeTill = -1;
			else
				res = true;
		}
		
		return res;
	}
	
	/**
	 * Calls checkClickHold first, so an expired hold gives an empty prefix; otherwise the
	 * remaining milliseconds go through MathGame.ceil with 1000 and are shown in parentheses.
	 */
	public String guiHandlerEventsGetSoftPrefix(int context)
	{
		checkClickHold();
		if(clickHoldTimeTill <= 0)
			return "";
		else
		{
			long st = MathGame.ceil(clickHoldTimeTill - System.currentTimeMillis(), 1000L);
			return "(" + st + ")";
		}
	}
	
	public void executeDelegated(int contextId) {}
	
	public int getCurMenuId() { return curMenuId; }
}
