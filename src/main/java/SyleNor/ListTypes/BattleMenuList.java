/*
 * Handles the prompt to join another player's battle. A yes to dialog 246 joins the player in
 * isJoinBattlePlayerId, through the direct control data when Com.touchControlType is 4 and through
 * BattleManager otherwise. OK on menu 6 counts as yes, and closing menu 6 records the current time
 * as lastActivateOtherPlayers.
 */
package SyleNor.ListTypes;

import Base.Com;

import Engine.Mystery;

import SyleNor.MenuList;

import Moduls.BattleInfo;

import ralroto.BattleManager;

public class BattleMenuList extends MenuList {
	/**
	 * Holds -1 until a caller sets it; it is read only when dialog 246 is accepted.
	 */
	public int isJoinBattlePlayerId = -1;
	public BattleInfo isJoinBattleInfo = null;

	public BattleMenuList(int id, int backMenu, String list) {
		super(id, backMenu, list);
	}

	@Override
	protected void onCloseMenuEvent(int backIndex) {
		switch (backIndex) {
			case 6:
				Com.GameTh.gameControllAnalogData.lastActivateOtherPlayers = Mystery.currentTimeMillis;
				break;
		}
	}

	@Override
	protected void onYesNoEnterEvent(int backIndex, boolean res) throws Exception {
		switch (backIndex) {
			case 246:
				if (res) {
					switch (Com.touchControlType) {
						case 4:
							Com.GameTh.gameControllDirectData.activateJoinToPlayer(isJoinBattlePlayerId);
							break;
						default:
							BattleManager.createFightJoinToPlayer(isJoinBattlePlayerId);
					}
				}
				// Closes the menu for both a yes and a no answer.
				closeMenu();
				break;
		}
	}

	@Override
	protected void onOKMenuEvent(int backIndex) {
		switch (backIndex) {
			case 6:
				try {
					onYesNoEnterEvent(246, true);
				} catch (Exception e) {
					// onOKMenuEvent cannot throw, so errors from the joining code are reported
					// here instead.
					Com.SendMistace("Error on OK to battle query", true, true, e);
				}
				break;
		}
	}
}
