/*
 * Serves two menus that both load player records from the server into
 * MenuSupport.instance.otherPlayers. Menu 51 lists either join requests or clan members, chosen by
 * MenuSupport.instance.isMembersForClanRequest, behind one header item. Menu 81 shows the selected
 * clan's profile: an apply item, a member-count line whose hint is clanInfo, and then the members.
 * Hints and clicks subtract the header offset, 1 for menu 51 and 2 for menu 81. Applying checks
 * level, then crystals, then asks for confirmation (113); a yes sends the application and reopens
 * menu 81, which reloads the data.
 */
package SyleNor.ListTypes;

import Base.Com;
import Base.IndirectNetworkHandler;
import Base.NetRequest;

import Engine.Delegate;

import SyleNor.MenuList;
import SyleNor.MenuManager;
import SyleNor.MenuPlayerDescription;
import SyleNor.MenuSnapshotDelegate;
import SyleNor.MenuSupport;

import Moduls.Strategist;

import java.util.Vector;

public class ClanMembersMenuList extends MenuList {
	/**
	 * Filled by the menu 81 fetch and shown later as the hint for item 1.
	 */
	private String clanInfo = "";
	public ClanMembersMenuList(int id, int backMenu, String[] list) {
		super(id, backMenu, list);
	}

	@Override
	protected Vector onGenerateItemsAndSkipsEvent(int menuId) {
		Vector v = super.onGenerateItemsAndSkipsEvent(menuId);

		switch (menuId) {
			case 51: //Clan requests or clan members
			{
				Com.PrBarTh.Set(true);
				NetRequest request = new NetRequest();
				try {
					if (MenuSupport.instance.isMembersForClanRequest) {
						request.writeHeader(4470000);
					} else {
						request.writeHeader(4440000);
					}
					Com.sendRequest(request);
					int pack = request.dis.readInt();
					// Both success codes share one layout: a count followed by that many
					// MenuPlayerDescription records.
					if (pack == 4440001 || pack == 4470001) {
						MenuSupport.instance.otherPlayers = new MenuPlayerDescription[request.dis.readInt()];
						for (int i = 0; i < MenuSupport.instance.otherPlayers.length; ++i) {
							MenuSupport.instance.otherPlayers[i] = new MenuPlayerDescription(request.dis);
						}
						if (MenuSupport.instance.isMembersForClanRequest) {
							v.addElement("Заявки:");
						} else {
							v.addElement("Друзья:");
						}
						for (int i = 0; i < MenuSupport.instance.otherPlayers.length; ++i) {
							v.addElement("(" + Integer.toString(MenuSupport.instance.otherPlayers[i].level) + ")" + MenuSupport.instance.otherPlayers[i].name);
						}
					}
					// With this reply the menu shows only a back item.
					if (pack == 4341002) {
						v.addElement("Назад");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Com.PrBarTh.Stop();
				break;
			}
			case 81: //CLAN_ANKETA_MENU clan info
			{
				// Cleared first so a skip from an earlier generation does not remain. Item 0, the
				// apply entry, is then skipped for players already in a clan.
				clearSkips();
				if (Strategist.instance.isInClan) {
					addSkip(0);
				}
				v = super.onGenerateItemsAndSkipsEvent(menuId);
				Com.PrBarTh.Set(true);
				NetRequest request = new NetRequest();
				try {
					request.dos.writeInt(6500000);
					request.dos.writeUTF(MenuSupport.instance.curSelectedClanName);
					Com.sendRequest(request);
					// Reply layout: clan info text, a count, and that many player records.
					if (request.dis.readInt() == 6500001) {
						clanInfo = request.dis.readUTF();
						MenuSupport.instance.otherPlayers = new MenuPlayerDescription[request.dis.readInt()];
						int i = 0;
						for (i = 0; i < MenuSupport.instance.otherPlayers.length; ++i) {
							MenuSupport.instance.otherPlayers[i] = new MenuPlayerDescription(request.dis);
						}
						// Item order sets the offsets used below: 0 is apply, 1 is the count line,
						// and members start at 2.
						v.addElement("\u027e\u027fДать заявку");
						v.addElement("Всего " + MenuSupport.instance.otherPlayers.length + " человек:");
						for (i = 0; i < MenuSupport.instance.otherPlayers.length; ++i) {
							v.addElement("(" + Integer.toString(MenuSupport.instance.otherPlayers[i].level) + ")" + MenuSupport.instance.otherPlayers[i].name);
						}
					} else {
						// Any other reply closes the menu rather than showing a partial profile.
						MenuManager.instance.closeMenu();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Com.PrBarTh.Stop();
				break;
			}
		}
		return v;
	}

	@Override
	protected void onGenerateHintEvent(int menuId, int itemIndex) {
		switch (menuId) {
			case 51:
				hideStrateg();
				if (itemIndex == 0) {
					if (MenuSupport.instance.isMembersForClanRequest) {
						// Only leaders and recruiters get the action hint; other players are told
						// they can only view the requests.
						if (ClanMenuList.isClanLeader || ClanMenuList.isClanRecruiter) {
							showTopHintText("Для действий, выбери заявку из списка");
						} else {
							showTopHintText("У тебя недостаточно прав, чтобы принимать заявки, ты можешь только смотреть кто просится в клан");
						}
					} else {
						showTopHintText("Для действий, выбери героя из списка");
					}
				} else {
					showTopHintText(MenuSupport.instance.otherPlayers[itemIndex - 1].aboutMe);
					showStrateg(MenuSupport.instance.otherPlayers[itemIndex - 1].strategGraphic);
				}
				break;
			case 81: //CLAN_ANKETA_MENU
				hideStrateg();
				if (itemIndex == 0) { //Подать заявку
					String text = "Подай заявку на вступление в клан. Цена " + Com.c_clan_join_cost;
					text += "\u027e\u027f" + "\r" +
						"Преимущества клана:\n" +
						"- низкие налоги\n" +
						"- бонусы от цитадели\n" +
						"- общий клановый приват\n" +
						"- призыв друга к себе\n" +
						"- помощь при нападении\n" +
						"- клановая иконка";
					showTopHintText(text);
				} else {
					if (itemIndex == 1) { //info
						showTopHintText(clanInfo);
					} else { //персонаж
						// Members start at item 2, so item 2 maps to otherPlayers[0].
						showTopHintText(MenuSupport.instance.otherPlayers[itemIndex - 2].aboutMe);
						showStrateg(MenuSupport.instance.otherPlayers[itemIndex - 2].strategGraphic);
					}
				}
				break;
		}
	}


	@Override
	protected void onYesNoEnterEvent(int backIndex, boolean res) throws Exception {
		switch (backIndex) {
			case 113: //Send request to join clan
				if (res) {
					Com.PrBarTh.Set(true);
					NetRequest request = new NetRequest();
					try {
						request.writeHeader(4430000);
						request.dos.writeUTF(MenuSupport.instance.curSelectedClanName);
						Com.sendRequest(request);
						// The returned state is applied only on the success code. Either way menu
						// 81 is reopened below, so the list is fetched again.
						if (request.dis.readInt() == 4430001) {
							IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					Com.PrBarTh.Stop();
				}
				showListMenu(81);
				break;
		}
	}


	@Override
	protected void onListClickEvent(int menuId, int itemIndex) throws Exception {
		switch (menuId) {
			case 51:
				if (itemIndex > 0) { //We can make something from this menu
					// Stored before either action so that the accept dialog (53) or the member
					// action menu (55) knows which player is meant.
					MenuSupport.instance.curFriend = MenuSupport.instance.otherPlayers[itemIndex - 1].id;
					if (MenuSupport.instance.isMembersForClanRequest) {
						//Clan request accept
						if (MenuSupport.instance.isMembersForClanRequest && (ClanMenuList.isClanLeader || ClanMenuList.isClanRecruiter)) {
							(new OtherMenuList()).showYesNoMenu(53, "Принять этого героя в клан?");
						}
					} else {
						//Clan member actions
						showListMenu(55);
					}
				}
				break;

			case 81: //CLAN_ANKETA_MENU
				if (itemIndex == 0) { //Подать заявку
					// The level is checked before crystals. For example, a player at the required
					// level but with fewer crystals than Com.c_clan_join_cost gets the buy offer,
					// and the dialog opens only when both checks pass.
					if (Strategist.instance.GP_Level < Com.c_clan_join_lvl) {
						showFloatMessage("Нужно быть уровня " + Com.c_clan_join_lvl);
						break;
					}
					if (Strategist.instance.GP_Crystals < Com.c_clan_join_cost) {
						ServicesMenuList.suggestBuyCrystals(new Delegate(new MenuSnapshotDelegate(this), 0), Com.c_clan_join_cost);
						break;
					}
					showYesNoMenu(113, "Уверен что хочешь подать заявку в клан " + MenuSupport.instance.curSelectedClanName + "? "+
						"Это будет стоить " + Com.c_clan_join_cost + "\u027e\u027f");
				}
				break;
		}
	}
}
