/*
 * Runs the clan-member actions menu (list 55), its rank sub-list (57) and the dialogs they open.
 * Each time list 55 is built, it first asks the server for the selected member's ranks and
 * activity logs, storing them in static fields. It then hides the items the viewer may not use.
 * Clicks lead either to direct server requests or to number and yes/no dialogs, whose handlers
 * finish the action and return to a list. The gold amount from the number dialog is kept in a
 * field until the matching confirmation arrives.
 */
package SyleNor.ListTypes;

import Base.Com;
import Base.NetRequest;

import Engine.Delegate;
import Engine.MathGame;
import Engine.Mystery;

import SyleNor.MenuList;
import SyleNor.MenuManager;
import SyleNor.MenuSnapshotDelegate;
import SyleNor.MenuSupport;

import Moduls.Strategist;

import java.util.Vector;

public class LiederActionsMenuList extends MenuList
{
	/**
	 * Ranks of the member in MenuSupport.instance.curFriend, overwritten by actualizeFreindInfo;
	 * list 55 checks ClanMenuList's flags instead, while list 57 labels come from these.
	 */
	public static boolean isClanGeneral = false, isClanStudent = false, isClanLeader = false, isClanRecruiter = false;
	public static boolean isClanHerald = false, isClanTreasurer = false, isClanInquirer = false;
	public static boolean isClanPathfinder = false;
	/**
	 * Amount typed in number dialog 125, held until confirmation 126 sends it.
	 */
	private int goldCountToClaner = 0;
	/**
	 * Activity logs of the selected member, shown as hints for items 5 to 7 of list 55; an empty
	 * string produces the "none" hint instead.
	 */
	public static String clanTrespasses = "";
	public static String clanPvPFights = "";
	public static String clanPvEFights = "";

	public LiederActionsMenuList(int id, int backIndex, String title)
	{
		super(id, backIndex, title);
	}

	protected Vector onGenerateItemsAndSkipsEvent(int id)
	{
		switch (id)
		{
			// Skips 0 to 8 hide one item each; skip 6 also brings skip 7, so both fight logs hide
			// together.
			case 55:
			{
				actualizeFreindInfo(this);
				clearSkips();
				int countSkips = 0;
				if (MenuSupport.instance.curFriend == Strategist.instance.id)
				{
					addSkip(0);
					countSkips++;
				}
				if (!ClanMenuList.isClanLeader && !ClanMenuList.isClanTreasurer)
				{
					addSkip(1);
					countSkips++;
				}
				if (MenuSupport.instance.curFriend == Strategist.instance.id)
				{
					addSkip(2);
					countSkips++;
				}
				if ((!ClanMenuList.isClanLeader && !ClanMenuList.isClanRecruiter) || MenuSupport.instance.curFriend == Strategist.instance.id)
				{
					addSkip(3);
					countSkips++;
				}
				if (!ClanMenuList.isClanLeader && !ClanMenuList.isClanGeneral)
				{
					addSkip(4);
					countSkips++;
				}
				if (!ClanMenuList.isClanLeader && !ClanMenuList.isClanInquirer)
				{
					addSkip(5);
					countSkips++;
				}
				if (!ClanMenuList.isClanLeader && !ClanMenuList.isClanPathfinder)
				{
					addSkip(6);
					countSkips++;
					addSkip(7);
					countSkips++;
				}
				if (!ClanMenuList.isClanLeader || MenuSupport.instance.curFriend == Strategist.instance.id)
				{
					addSkip(8);
					countSkips++;
				}
				// Item 9 stays visible only when all nine items 0 to 8 were hidden, e.g. viewing
				// yourself with no ClanMenuList rank hides 0, 1, 2, 3, 4, 5, 6, 7, 8, giving
				// countSkips 9.
				if (countSkips < 9)
					addSkip(9);

				return super.onGenerateItemsAndSkipsEvent(id);
			}
			case 57:
			{
				// Builds seven toggle labels in the order of the server's rank indexes 0 to 6,
				// which onListClickEvent sends as item.
				Vector v = new Vector();
				clearSkips();
				// The first label (General) is hidden unless ClanMenuList.isClanLeader is set.
				if (!ClanMenuList.isClanLeader)
					addSkip(0);
				v.addElement(isClanGeneral ? "Отнять Генерала" : "Сделать Генералом");
				v.addElement(isClanStudent ? "Отнять Курсанта" : "Сделать Курсантом");
				v.addElement(isClanRecruiter ? "Отнять Вербовщика" : "Сделать Вербовщиком");
				v.addElement(isClanHerald ? "Отнять Герольда" : "Сделать Герольдом");
				v.addElement(isClanTreasurer ? "Отнять Казначея" : "Сделать Казначеем");
				v.addElement(isClanInquirer ? "Отнять Дознавателя" : "Сделать Дознавателем");
				v.addElement(isClanPathfinder ? "Отнять Следопыта" : "Сделать Следопытом");
				return v;
			}
			default: return super.onGenerateItemsAndSkipsEvent(id);
		}
	}

	/**
	 * Response fields must be read in exactly this order: eight booleans, then three UTF strings.
	 */
	public static void actualizeFreindInfo(LiederActionsMenuList menuInst)
	{
		Com.PrBarTh.Set(true);
		NetRequest request = new NetRequest();
		try
		{		
			request.dos.writeInt(4490030);
			request.dos.writeInt(MenuSupport.instance.curFriend);
			Com.sendRequest(request);
			if (request.dis.readInt() == 4490031)
			{
				isClanLeader = request.dis.readBoolean();
				isClanGeneral = request.dis.readBoolean();
				isClanStudent = request.dis.readBoolean();
				isClanRecruiter = request.dis.readBoolean();
				isClanHerald = request.dis.readBoolean();
				isClanTreasurer = request.dis.readBoolean();
				isClanInquirer = request.dis.readBoolean();
				isClanPathfinder = request.dis.readBoolean();
				clanTrespasses = request.dis.readUTF();
				clanPvPFights = request.dis.readUTF();
				clanPvEFights = request.dis.readUTF();
			}
			else
			{
				// Any other reply code closes the menu and leaves the previous static values
				// unchanged.
				MenuManager.instance.closeMenu();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Reached after success, a closed menu or a swallowed exception, so the progress bar is
		// always stopped.
		Com.PrBarTh.Stop();
	}
	
	protected void onGenerateHintEvent(int id, int item)
	{
		switch (id)
		{
			case 55:
			{
				switch (item)
				{
					case 0:	showTopHintText("Переместиться к другу. Цена " + Com.c_clan_teleport_cost + "\u027e\u027f"); break;
					case 1:
					{
						// Leaders see no limit in the hint; everyone else sees the daily
						// percentage cap substituted for '$'.
						if (ClanMenuList.isClanLeader)
							showTopHintText("Дать любую сумму из казны этому соклановцу");
						else
							showTopHintText(Mystery.stringFormat("Дать любую сумму из казны этому соклановцу, но не больше $% в день от казны в сумме на все переводы", '$', new String[] {Integer.toString(Com.c_clan_treasure_max_percents_per_day)}));
						break;
					}
					case 2: showTopHintText("Обменяйся золотом и вещами"); break;
					case 3: showTopHintText("Исключи его из клана"); break;
					case 4: showTopHintText("Забрать или дать звание"); break;
					case 5:
						if (clanTrespasses.length() > 0) showTopHintText("Совершенные переходы:\n" + clanTrespasses);
						else showTopHintText("Переходов не было");
						break;
					// Item 6 shows the PvE log and item 7 the PvP log.
					case 6:	
						if (clanPvEFights.length() > 0) showTopHintText("Совершенные бои:\n" + clanPvEFights);
						else showTopHintText("Боев не было");
						break;
					case 7:
						if (clanPvPFights.length() > 0) showTopHintText("Совершенные бои:\n" + clanPvPFights);
						else showTopHintText("Боев не было");
						break;
					case 8: showTopHintText("Отдать ему власть над кланом, ты перестанешь быть лидером"); break;
					case 9: showTopHintText("Это ты"); break;
				}
				break;
			}
			case 57:
			{
				showTopHintText("Назначь или отними звание");
				break;
			}
			default: super.onGenerateHintEvent(id, item);
		}
	}
	
	protected void onYesNoEnterEvent(int id, boolean isYes) throws Exception
	{
		switch (id)
		{
			// Confirms the transfer entered in dialog 125; the reply carries the amount moved and
			// the new treasury total, which replaces ClanMenuList.clanTreasure.
			case 126:
			{
				if (isYes) 
				{
					Com.PrBarTh.Set(true);
					NetRequest request = new NetRequest();
					try
					{
						request.dos.writeInt(4490040);
						request.dos.writeInt(MenuSupport.instance.curFriend);
						request.dos.writeInt(goldCountToClaner);
						Com.sendRequest(request);
						if (request.dis.readInt() == 4490041)
						{
							int count = request.dis.readInt();
							ClanMenuList.clanTreasure = request.dis.readInt();
							showFloatMessage(Mystery.processTemplate("Переведено %\u027c\u027d", count));
						}
						else
						{
							showFloatMessage("Запрещено");
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					Com.PrBarTh.Stop();
				}
				// Returns to list 55 whether the player confirmed, declined or the request failed.
				showListMenu(55);
				break;
			}
			case 127:
			case 128:
			{
				if (isYes) Com.ProcessClanActions(id);
				// The flag is cleared on both yes and no, before returning to list 51.
				MenuSupport.instance.isMembersForClanRequest = false;
				showListMenu(51);
				break;
			}
			case 129:
			{
				if (isYes) Com.ProcessClanActions(id);
				showListMenu(48);
				break;
			}
		}
	}

	public void onNumberEnterEvent(int id, int number)
	{
		switch (id)
		{
			case 125:
			{
				// Stored so the later yes/no confirmation can send this amount.
				goldCountToClaner = number;
				showYesNoMenu(126, Mystery.stringFormat("Перевести соклановцу $\u027c\u027d из казны клана?", '$', new String[] {String.valueOf(goldCountToClaner)}));
				break;
			}
		}
	}

	protected void onNumberCancelEvent(int id)
	{
		switch (id)
		{
			case 125: showListMenu(55); break;
		}
	}
	
	protected void onListClickEvent(int id, int item) throws Exception
	{
		switch (id)
		{
			case 55:
				switch (item)
				{
					case 0:
						// Without enough crystals, the purchase offer is given a snapshot delegate
						// of this menu instead of the teleport confirmation.
						if (Strategist.instance.GP_Crystals < Com.c_clan_teleport_cost)
							ServicesMenuList.suggestBuyCrystals(new Delegate(new MenuSnapshotDelegate(this), 0), Com.c_clan_teleport_cost);
						else
							showYesNoMenu(127, "Переместиться к другу. Цена " + Com.c_clan_teleport_cost + "\u027e\u027f");
						break;
					case 1:
					{
						// gold that must stay in the treasury to pay members for the minimum number of days
						int needGoldForDays = (int)MathGame.ceil((long)Com.c_clan_min_days_gold_left_in_treasury * ClanMenuList.clanMembersCount * Com.c_clan_one_member_cost, (long)1000);
						if (ClanMenuList.clanTreasure > 0)
						{
							// The amount dialog is given 1 and treasury minus reserve, e.g.
							// treasury 500 and reserve 200 give 300; servers below protocol 11
							// skip the reserve check.
							if (ClanMenuList.clanTreasure > needGoldForDays || Com.serverProtocolVersion < 11)
								showNumberEnter(125, 1, ClanMenuList.clanTreasure - needGoldForDays, "\u027c\u027d", "Сколько золота из казны дать соклановцу");
							else
								showFloatMessage("Казна минимальна");
						}
						else
							showFloatMessage("Казна пуста!");
						break;
					}
					case 2: TradeMenuList.instance.tradeMenuStartNew(-1, MenuSupport.instance.curFriend, 55); break;
					case 3: showYesNoMenu(128, "Выгнать из клана?"); break;
					case 4: showListMenu(57);break;
					case 8: showYesNoMenu(129, "Ты действительно хочешь отдать власть над своим кланом другому игроку???"); break;
					case 9: showListMenu(51); break;
				}
				break;
			case 57:
			{
				// Any click in list 57 sends that item's index as the rank to toggle for the
				// selected member.
				Com.PrBarTh.Set(true);
				NetRequest request = new NetRequest();
				try
				{
					request.dos.writeInt(4490010);
					request.dos.writeInt(MenuSupport.instance.curFriend);
					request.dos.writeInt(item);
					Com.sendRequest(request);
					if (request.dis.readInt() == 4490011)
						showFloatMessage("Успех!");
					else
						showFloatMessage("Запрещено");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}						
				Com.PrBarTh.Stop();
				// Re-reads the member's ranks before redrawing list 57, so the "take away"/"make"
				// labels reflect the server's result.
				actualizeFreindInfo(this);
				showListMenu(57);
				break;
			}
		}
	}
}
