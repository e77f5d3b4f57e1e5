/*
 * Captures the display state of one MenuList so that it can be reapplied later. The constructor
 * takes every field as an argument, and restore() hands the whole snapshot back to its owning
 * list's restoreSnapshot. The two vectors and the string array pass through Mystery.cloneVector
 * and Mystery.cloneArray. The int[][] unit table and the avatar graphic are stored as given, so
 * any later change to those objects shows through the snapshot. The matching GUIHandlerSnapshot is
 * kept alongside, so the menu state and the handler state can be reapplied together.
 */
package SyleNor;

import Engine.Mystery;

import Moduls.StrategGraphic;

import java.util.Vector;

/**
 * Plain field holder; every public field can be set directly after construction, so restore()
 * applies whatever the fields hold at that moment.
 */
public class MenuListSnapshot
{
		/**
		 * The list that created this snapshot and that restore() calls back into.
		 */
		public MenuList menuList;//owner
		public int curEnterState;
		public int curMenuId;
		public Vector _skipList;
		public int _backId;
		public Vector hints;
		/**
		 * Defaults to an empty array rather than null, so readers of the field see length 0 when
		 * nothing was captured.
		 */
		public String[] curListArray = new String[0];
		public int curListArraySkipedCount = 0;
		public String textEnterTitleText = null;
		/**
		 * -1 marks that no click-hold deadline is active.
		 */
		public long clickHoldTimeTill = -1;
		public boolean allowBackgroundClick = true;
		public String nextTitleText = null;
		public boolean nextTitleShowMob = false;
		public int nextTitleShowMobHead = -1;
		public int nextTitleShowMobBody = -1;
		public boolean nextTitleShowMobs = false;//show couple of mobs
		public int[][] nextTitleShowMobsUnits = null;
		public boolean nextTitleShowAvatar = false;
		public StrategGraphic nextTitleShowAvatarGraphic = null;
		
		/**
		 * Defaults to -2, while the constructor always overwrites it with the caller's value.
		 */
		public int curInnerInfoBackId = -2;
		
		public GUIHandlerSnapshot guiHandlerSnapshot;
		
		public MenuListSnapshot(GUIHandlerSnapshot _guiHandlerSnapshot, MenuList _menuList, int _curEnterState, int _curMenuId, Vector __skipList, int __backId, Vector _hints,
										 String[] _curListArray, int _curListArraySkipedCount, String _textEnterTitleText, long _clickHoldTimeTill, boolean _allowBackgroundClick, 
										 String _nextTitleText, boolean _nextTitleShowMob, int _nextTitleShowMobHead, int _nextTitleShowMobBody,
										 boolean _nextTitleShowMobs, int[][] _nextTitleShowMobsUnits, boolean _nextTitleShowAvatar, StrategGraphic _nextTitleShowAvatarGraphic, int _curInnerInfoBackId)
		{
			guiHandlerSnapshot = _guiHandlerSnapshot;
			menuList = _menuList;
			curEnterState = _curEnterState;
			curMenuId = _curMenuId;
			// Vectors and the list array go through the Mystery helpers rather than being assigned
			// directly.
			_skipList = Mystery.cloneVector(__skipList);
			_backId = __backId;
			hints = Mystery.cloneVector(_hints);
			curListArray = Mystery.cloneArray(_curListArray);
			curListArraySkipedCount = _curListArraySkipedCount;
			textEnterTitleText = _textEnterTitleText;
			clickHoldTimeTill = _clickHoldTimeTill;
			allowBackgroundClick = _allowBackgroundClick;
			nextTitleText = _nextTitleText;
			nextTitleShowMob = _nextTitleShowMob;
			nextTitleShowMobHead = _nextTitleShowMobHead;
			nextTitleShowMobBody = _nextTitleShowMobBody;
			nextTitleShowMobs = _nextTitleShowMobs;
			// Assigned by reference, unlike the vectors and array above.
			nextTitleShowMobsUnits = _nextTitleShowMobsUnits;
			nextTitleShowAvatar = _nextTitleShowAvatar;
			nextTitleShowAvatarGraphic =  _nextTitleShowAvatarGraphic;
			curInnerInfoBackId = _curInnerInfoBackId;
		}
		
		/**
		 * Reapplies the state by delegating to the owning list, which decides how each field is
		 * used.
		 */
		public void restore()
		{
			menuList.restoreSnapshot(this);
		}
		
}
