/*
 * Drives the inventory menus: the slot overview, a slot's item list, one item's action list, pet
 * training, look transfer, another player's equipment and a town seller's goods. Static fields
 * carry the current slot, item, action, count, price, key and target across the chain of menus and
 * dialogs, so each step reads what an earlier one stored. Actions go through tryAction, which
 * checks resources. If gold, crystals or items are short, it offers a purchase whose delegate
 * calls executeDelegated to repeat the same check. The confirm dialog then sends the action
 * request, and the menu that fits the result reopens.
 */
package SyleNor.ListTypes;

import Base.Com;
import Base.GameCommons;
import Base.NetRequest;

import Engine.Delegate;
import Engine.Mystery;

import SyleNor.MenuList;
import SyleNor.MenuManager;
import SyleNor.MenuShowListDelegate;
import SyleNor.MenuSnapshotDelegate;

import Moduls.InventoryItem;
import Moduls.ItemSimple;
import Moduls.StrategGraphic;
import Moduls.Strategist;

import java.util.Vector;

public class ItemsMenuList extends MenuList {

	// 5: inventory slots, 10: items of a slot, 11: item actions, 97: pet training stat, 207: items to give the look to
	// own dialogs: 98 confirm action, 99 count, 106 market price, 208 seller goods, 211 buy from seller, 212 other player's items
	private static final int SLOTS_COUNT = 16;
	private static final int SLOT_ALL = 14;
	private static final int SLOT_WORN = 15;
	private static final String[] SLOT_NAMES = {"Голова", "Плащи", "Амулеты", "Доспехи", "Оружие", "Эликсиры", "Кольца", "Сапоги",
			"Умения", "Трофеи", "Квестовые", "Перчатки", "Полезное", "Питомцы", "Все вещи", "Надетые"};

	/**
	 * Action values are also the row indexes of menu 11, which lets skips hide rows by action, and
	 * they set the request id in sendAction.
	 */
	private static final int ACT_PUT_ON = 0;
	private static final int ACT_TAKE_OFF = 1;
	private static final int ACT_USE = 2;
	private static final int ACT_SHARPEN = 3;
	private static final int ACT_REFORGE = 4;
	private static final int ACT_OPEN = 5;
	private static final int ACT_OPEN_ALL = 6;
	private static final int ACT_SUMMON = 7;
	private static final int ACT_TRAIN = 8;
	private static final int ACT_GIVE_LOOK = 9;
	private static final int ACT_REPAIR = 10;
	private static final int ACT_MARKET = 11;
	private static final int ACT_SELL = 12;
	private static final int ACTIONS_COUNT = 13;
	/**
	 * Values from 20 are internal steps of the sell and market flow or delegate contexts, never
	 * list rows.
	 */
	private static final int ACT_MARKET_FEE = 20;
	private static final int ACT_SELL_CONFIRM = 21;
	private static final int DELEGATE_SELLER_BUY = 22;

	/**
	 * Static, so the choice survives the new ItemsMenuList instances created by other menus.
	 */
	private static int curSlot = SLOT_ALL;
	private static int curItemId = -1;
	private static int curAction = -1;
	private static int curCount = 1;
	private static int curCost = 0;
	private static int curKey = 0;
	private static int curTargetId = -1;
	/**
	 * Holds the items in the same order as the rows of menus 10 and 207, so a clicked or hinted
	 * index maps straight to an item.
	 */
	private static final Vector listCach = new Vector();

	private static byte otherRace, otherGender;
	private static String[] otherItems, otherItemsInfos;
	private static InventoryItem[] otherItemsCont;

	/**
	 * Seller state is set by showSellerMenu and by the last goods load, and is used by the buy
	 * dialog 211.
	 */
	private static int sellerTownInd = -1;
	private static MarketMenuList.MarketLot[] sellerLots = new MarketMenuList.MarketLot[0];
	private static MarketMenuList.MarketLot sellerLot;

	public ItemsMenuList() {
		this(5, 0, "");
	}

	public ItemsMenuList(int id, int backId, String list) {
		super(id, backId, list);
	}

	public void showMyItemsMenu(boolean showSlots, boolean fromGame) {
		GameCommons.instance.isFromGameMenu = fromGame;
		if (showSlots) {
			MenuManager.instance.showMenu(5);
		} else {
			curSlot = SLOT_ALL;
			MenuManager.instance.showMenu(10);
		}
	}

	public void showOtherItemsMenu(byte race, byte gender, String[] icons, String[] items, String[] itemsInfos, InventoryItem[] itemsCont, StrategGraphic look) {
		otherRace = race;
		otherGender = gender;
		otherItems = items;
		otherItemsInfos = itemsInfos;
		otherItemsCont = itemsCont;
		String[] frames = new String[SLOTS_COUNT];
		for (int i = 0; i < Math.min(SLOTS_COUNT, icons.length); i++)
			frames[i] = icons[i].length() > 0 ? icons[i] : null;
		showInventoryMenu(212, frames, null, true, look);
	}

	public void showSellerMenu(int townInd) {
		sellerTownInd = townInd;
		setLastSelectedListElForced(208, -1);
		MenuManager.instance.showMenu(this, 208);
	}

	protected int onGenerateBackIdEvent(int menuId) {
		switch (menuId) {
		case 5:
			// The slot menu returns to the game when opened from it, else to menu 0.
			return GameCommons.instance.isFromGameMenu ? -2 : 0;
		case 208:
			return -2;
		case 212:
			return 63;
		default:
			return super.onGenerateBackIdEvent(menuId);
		}
	}

	protected Vector onGenerateItemsAndSkipsEvent(int menuId) {
		Vector res;
		switch (menuId) {
		case 5:
			showSlots();
			return LIST_IGNORE;
		case 10:
			res = new Vector();
			listCach.removeAllElements();
			for (int i = 0; i < Strategist.instance.items.size(); i++) {
				InventoryItem it = (InventoryItem) Strategist.instance.items.elementAt(i);
				// A row matches the all view, the worn view for items with non-zero state, or a
				// slot equal to the item's useType.
				if (curSlot == SLOT_ALL || curSlot == SLOT_WORN && it.state != 0 || curSlot == it.useType) {
					listCach.addElement(it);
					res.addElement((it.state != 0 ? "\u0292\u0293" : "") + it.getNameForMenu());
				}
			}
			return res;
		case 11: {
			InventoryItem it = findItem(curItemId);
			// If the chosen item is gone, the item list is shown instead.
			if (it == null) {
				showListMenu(10);
				return LIST_IGNORE;
			}
			clearSkips();
			// Unavailable actions are skipped by index, which works because the action constants
			// equal the row order.
			for (int a = 0; a < ACTIONS_COUNT; a++)
				if (!isActionAvailable(it, a))
					addSkip(a);
			return super.onGenerateItemsAndSkipsEvent(menuId);
		}
		case 97: {
			res = super.onGenerateItemsAndSkipsEvent(menuId);
			InventoryItem it = findItem(curItemId);
			for (int k = 0; it != null && k < res.size(); k++)
				res.setElementAt(res.elementAt(k) + " [" + it.getUpgradeByKey((byte) k) + "]", k);
			return res;
		}
		case 207: {
			res = new Vector();
			listCach.removeAllElements();
			InventoryItem cur = findItem(curItemId);
			for (int i = 0; cur != null && i < Strategist.instance.items.size(); i++) {
				InventoryItem it = (InventoryItem) Strategist.instance.items.elementAt(i);
				// Targets are other items whose non-negative canBeMutatedInd equals the chosen
				// item's canMutateInd.
				if (it.id != cur.id && it.canBeMutatedInd >= 0 && it.canBeMutatedInd == cur.canMutateInd) {
					listCach.addElement(it);
					res.addElement(it.getNameForMenu());
				}
			}
			return res;
		}
		case 208:
			return loadSellerGoods();
		default:
			return super.onGenerateItemsAndSkipsEvent(menuId);
		}
	}

	protected void onGenerateHintEvent(int menuId, int index) {
		switch (menuId) {
		case 10:
		case 207:
			((InventoryItem) listCach.elementAt(index)).showInMenu(this);
			break;
		case 11: {
			InventoryItem it = findItem(curItemId);
			if (it != null) {
				it.showInMenu(this);
				String info = getActionInfo(it, index);
				if (info != null)
					showTopHintText(info);
			}
		}
			break;
		case 97: {
			InventoryItem it = findItem(curItemId);
			if (it != null) {
				int lvl = it.getUpgradeByKey((byte) index);
				int[] inc = getPetIncs(index);
				// Shows the increment of level lvl-1 as the current one (0 at level 0) and of
				// level lvl as the next; e.g. at level 2 these are inc[1] and inc[2]. Chance and
				// prices are read for level lvl.
				showTopHintText(Mystery.stringFormat("Сейчас +$, станет +$\nШанс $%\nЦена $\u027c\u027d и $x$", '$', new String[]{
						String.valueOf(lvl > 0 ? Com.getArrayInRangeVal(inc, lvl - 1) : 0), String.valueOf(Com.getArrayInRangeVal(inc, lvl)),
						String.valueOf(Com.getArrayInRangeVal(Com.c_items_pet_chance_success, lvl)),
						String.valueOf(Com.getArrayInRangeVal(Com.c_items_pet_cost_money, lvl)),
						String.valueOf(Com.getArrayInRangeVal(Com.c_items_pet_cost_chip, lvl)), getPetChipSymb(index)}));
			}
		}
			break;
		case 208: {
			MarketMenuList.MarketLot lot = sellerLots[index];
			showTopHintText(lot.info);
			if (lot.item.drawMob)
				showMonster(lot.item.drawMobHead, lot.item.drawMobBody);
			if (lot.item.hasStrategGraphic())
				showStrateg(lot.item.createStrategGraphic(Strategist.instance.GP_Race, Strategist.instance.GP_Gender));
		}
			break;
		default:
			super.onGenerateHintEvent(menuId, index);
		}
	}

	protected void onListClickEvent(int menuId, int index) throws Exception {
		switch (menuId) {
		case 10:
			curItemId = ((InventoryItem) listCach.elementAt(index)).id;
			setLastSelectedListElForced(11, -1);
			showListMenu(11);
			break;
		case 11:
			tryAction(index);
			break;
		case 97:
			curKey = index;
			tryAction(ACT_TRAIN);
			break;
		case 207:
			curTargetId = ((InventoryItem) listCach.elementAt(index)).id;
			tryAction(ACT_GIVE_LOOK);
			break;
		case 208:
			sellerLot = sellerLots[index];
			// When gold is short, a gold purchase is offered; its first delegate comes back
			// through executeDelegated to ask again, and its second restores a menu snapshot.
			if (sellerLot.cost > Strategist.instance.GP_Money)
				ServicesMenuList.suggestBuyGold(new Delegate(this, DELEGATE_SELLER_BUY), new Delegate(new MenuSnapshotDelegate(this), 0), sellerLot.cost);
			else
				executeDelegated(DELEGATE_SELLER_BUY);
			break;
		}
	}

	protected void onInventoryChangedEvent(int menuId, int slot) {
		switch (menuId) {
		case 5: {
			// An empty slot shows its name with the backpack weight against its capacity.
			InventoryItem worn = findWorn(slot);
			if (worn != null)
				worn.showInMenu(this);
			else
				showTopHintText(SLOT_NAMES[slot] + "\nРюкзак " + Strategist.instance.getItemsWeight() + "/" + Strategist.instance.getMaxInventorySize());
		}
			break;
		case 212:
			showOtherItem(slot);
			break;
		}
	}

	protected void onInventorySelectEvent(int menuId, int slot) {
		switch (menuId) {
		case 5:
			curSlot = slot;
			setLastSelectedListElForced(10, -1);
			showListMenu(10);
			break;
		case 212:
			showOtherItem(slot);
			break;
		}
	}

	protected void onInventoryFixEvent(int menuId) {
		if (menuId != 5)
			return;
		// Item id -1 makes repair apply to every worn item.
		curItemId = -1;
		tryAction(ACT_REPAIR);
	}

	protected void onNumberChangedEvent(int menuId, int value) {
		if (menuId == 106)
			showTopHintText(Mystery.stringFormat("Цена $\u027c\u027d\nЗа выставление $\u027c\u027d", '$', new String[]{String.valueOf(value), String.valueOf(getMarketFee(value))}));
	}

	protected void onNumberEnterEvent(int menuId, int value) {
		switch (menuId) {
		case 99:
			curCount = value;
			// After the count is entered, the market flow asks for a price, and selling goes to
			// its confirmation.
			if (curAction == ACT_MARKET)
				showMarketPriceEnter();
			else
				tryAction(ACT_SELL_CONFIRM);
			break;
		case 106:
			curCost = value;
			executeDelegated(ACT_MARKET_FEE);
			break;
		}
	}

	protected void onNumberCancelEvent(int menuId) {
		showListMenu(11);
	}

	protected void onYesNoEnterEvent(int menuId, boolean yes) throws Exception {
		switch (menuId) {
		case 98:
			// A market confirm is stored as ACT_MARKET_FEE but sent as ACT_MARKET; the menu is
			// refreshed even after No.
			if (yes)
				sendAction(curAction == ACT_MARKET_FEE ? ACT_MARKET : curAction);
			showAfterAction();
			break;
		case 211:
			if (yes) {
				Com.PrBarTh.Set(true);
				NetRequest r = new NetRequest();
				try {
					r.writeHeader(6120010);
					r.dos.writeShort(sellerTownInd);
					r.dos.writeUTF(Strategist.instance.curMapId);
					r.dos.writeInt(sellerLot.id);
					r.dos.writeInt(sellerLot.usesCount);
					Com.sendRequest(r);
					// Only 6120011 counts as a purchase; in every case menu 208 reopens
					// afterwards, which reloads the goods.
					if (r.dis.readInt() == 6120011) {
						Com.loadStrategWithTrophy(r);
						showFloatMessage("Успех!");
					} else
						showFloatMessage("Провал!");
				} catch (Exception e) {
					e.printStackTrace();
				}
				Com.PrBarTh.Stop();
			}
			MenuManager.instance.showMenu(this, 208);
			break;
		}
	}

	public void executeDelegated(int context) {
		// Purchase delegates pass back the context they were built with; other contexts rerun
		// tryAction so the checks run again after buying.
		if (context == DELEGATE_SELLER_BUY)
			showYesNoMenu(211, Mystery.stringFormat("Купить $ за $\u027c\u027d?", '$', new String[]{sellerLot.name, String.valueOf(sellerLot.cost)}));
		else
			tryAction(context);
	}

	private void showSlots() {
		String[] frames = new String[SLOTS_COUNT];
		int[] numbers = new int[SLOTS_COUNT];
		for (int i = 0; i < Strategist.instance.items.size(); i++) {
			InventoryItem it = (InventoryItem) Strategist.instance.items.elementAt(i);
			// Only real slots are counted, and a slot frame shows the icon of the first worn item
			// found for it.
			if (it.useType >= 0 && it.useType < SLOT_ALL) {
				numbers[it.useType]++;
				if (it.state != 0 && frames[it.useType] == null)
					frames[it.useType] = it.icon;
			}
			if (it.state != 0)
				numbers[SLOT_WORN]++;
		}
		// The all-items slot shows the total item count.
		numbers[SLOT_ALL] = Strategist.instance.items.size();
		showInventoryMenu(5, frames, numbers, false, Strategist.instance.avatarGraphic);
	}

	private void showOtherItem(int slot) {
		// A missing, out-of-range or empty slot shows a plain empty hint.
		if (otherItems == null || slot >= otherItems.length || otherItems[slot].length() == 0) {
			showTopHintText("Пусто");
			return;
		}
		showTopHintText(otherItems[slot] + "\n" + otherItemsInfos[slot]);
		InventoryItem look = otherItemsCont[slot];
		if (look != null) {
			if (look.drawMob)
				showMonster(look.drawMobHead, look.drawMobBody);
			if (look.hasStrategGraphic())
				showStrateg(look.createStrategGraphic(otherRace, otherGender));
		}
	}

	private static InventoryItem findItem(int id) {
		for (int i = 0; i < Strategist.instance.items.size(); i++) {
			InventoryItem it = (InventoryItem) Strategist.instance.items.elementAt(i);
			if (it.id == id)
				return it;
		}
		return null;
	}

	private static InventoryItem findWorn(int useType) {
		for (int i = 0; i < Strategist.instance.items.size(); i++) {
			InventoryItem it = (InventoryItem) Strategist.instance.items.elementAt(i);
			if (it.state != 0 && it.useType == useType)
				return it;
		}
		return null;
	}

	private static int countWorn(int useType) {
		int res = 0;
		for (int i = 0; i < Strategist.instance.items.size(); i++) {
			InventoryItem it = (InventoryItem) Strategist.instance.items.elementAt(i);
			if (it.state != 0 && it.useType == useType)
				res++;
		}
		return res;
	}

	private static int getWornRepairCost() {
		int res = 0;
		for (int i = 0; i < Strategist.instance.items.size(); i++) {
			InventoryItem it = (InventoryItem) Strategist.instance.items.elementAt(i);
			if (it.state != 0 && it.durability < it.maxDurability)
				res += it.repairCost;
		}
		return res;
	}

	private static boolean isActionAvailable(InventoryItem it, int action) {
		switch (action) {
		case ACT_PUT_ON: return it.putonable && it.state == 0;
		case ACT_TAKE_OFF: return it.state != 0;
		case ACT_USE: return it.useable;
		case ACT_SHARPEN: return it.useType != InventoryItem.USE_TYPE_PETS && it.upgradeLevel < it.maxUpgrade;
		case ACT_REFORGE: return it.forgeAvail;
		case ACT_OPEN: return it.openState > 0;
		case ACT_OPEN_ALL: return it.openState > 0 && it.count > 1;
		case ACT_SUMMON: return it.isCanSpawn;
		case ACT_TRAIN: return it.useType == InventoryItem.USE_TYPE_PETS;
		case ACT_GIVE_LOOK: return it.canMutateInd >= 0;
		case ACT_REPAIR: return it.durability < it.maxDurability;
		case ACT_MARKET: return it.state == 0 && it.isSoldeableToPlayerTrade(false);
		// The default case covers selling: only items not worn and not marked unsoldeable.
		default: return it.state == 0 && !it.unsoldeable;
		}
	}

	private static String getActionInfo(InventoryItem it, int action) {
		switch (action) {
		case ACT_SHARPEN:
			return Mystery.stringFormat("Заточка +$ из $\nШанс $%", '$', new String[]{String.valueOf(it.upgradeLevel), String.valueOf(it.maxUpgrade),
					String.valueOf(Com.getArrayInRangeVal(Com.c_items_upgrade_chance, it.upgradeLevel))});
		case ACT_REFORGE:
			return it.forgeInfo;
		case ACT_OPEN:
		case ACT_OPEN_ALL:
			return it.openInfo;
		case ACT_SUMMON:
			return it.spawnDescription;
		case ACT_REPAIR:
			return Mystery.stringFormat("Прочность $ из $\nПочинка $\u027c\u027d", '$', new String[]{String.valueOf(it.durability), String.valueOf(it.maxDurability), String.valueOf(it.repairCost)});
		case ACT_SELL:
			return Mystery.stringFormat("Сбыть за $\u027c\u027d", '$', new String[]{String.valueOf(getSellCost(it, it.count))});
		default:
			return null;
		}
	}

	private static long getSellCost(InventoryItem it, int count) {
		// Long arithmetic; e.g. a full cost of 250 at 40 percent gives 100.
		return it.getFullCost(count) * Com.c_trade_to_gos_cost_procent / 100;
	}

	private static int getMarketFee(int cost) {
		// e.g. a price of 1000 with a 5 percent fee gives 50.
		return cost * Com.c_market_place_cost_percent / 100;
	}

	private static int[] getPetIncs(int key) {
		// Keys 0..7 map to the same stats in all three lookups (speed, pull, answer, friends,
		// paralize, poison, hit distance, health).
		return new int[][]{Com.c_items_pet_speed_inc, Com.c_items_pet_pull_inc, Com.c_items_pet_answer_inc, Com.c_items_pet_friends_inc,
				Com.c_items_pet_paralize_inc, Com.c_items_pet_poison_inc, Com.c_items_pet_hit_dist_inc, Com.c_items_pet_health_inc}[key];
	}

	private static int getPetChipId(int key) {
		return new int[]{Com.c_items_pet_speed_chip_item_id, Com.c_items_pet_pull_chip_item_id, Com.c_items_pet_answer_chip_item_id, Com.c_items_pet_friends_chip_item_id,
				Com.c_items_pet_paralize_chip_item_id, Com.c_items_pet_poison_chip_item_id, Com.c_items_pet_hit_dist_chip_item_id, Com.c_items_pet_health_chip_item_id}[key];
	}

	private static String getPetChipSymb(int key) {
		return new String[]{Com.c_items_pet_speed_chip_item_symb, Com.c_items_pet_pull_chip_item_symb, Com.c_items_pet_answer_chip_item_symb, Com.c_items_pet_friends_chip_item_symb,
				Com.c_items_pet_paralize_chip_item_symb, Com.c_items_pet_poison_chip_item_symb, Com.c_items_pet_hit_dist_chip_item_symb, Com.c_items_pet_health_chip_item_symb}[key];
	}

	// checks of an action; a missing resource is offered to be bought, and the action is checked again after it
	private void tryAction(int action) {
		InventoryItem it = findItem(curItemId);
		// A vanished item returns to the list; id -1 goes on, which the all-worn repair uses.
		if (it == null && curItemId >= 0) {
			showListMenu(10);
			return;
		}
		curAction = action;
		switch (action) {
		case ACT_PUT_ON:
			// Caps worn items per slot; e.g. with a limit of 2 and two items already worn there,
			// the call stops with a message.
			if (Com.c_items_get_on_count != null && it.useType < Com.c_items_get_on_count.length && countWorn(it.useType) >= Com.c_items_get_on_count[it.useType]) {
				showFloatMessage("Сначала сними надетое");
				return;
			}
			sendAction(action);
			showAfterAction();
			return;
		case ACT_TAKE_OFF:
			sendAction(action);
			showAfterAction();
			return;
		case ACT_USE:
			if (!it.canUse) {
				showFloatMessage("Сейчас нельзя использовать");
				return;
			}
			sendAction(action);
			showAfterAction();
			return;
		case ACT_SHARPEN: {
			int lvl = it.upgradeLevel;
			int chips = Com.getArrayInRangeVal(Com.c_items_upgrade_cost_chip, lvl);
			int money = Com.getArrayInRangeVal(Com.c_items_upgrade_cost_money, lvl);
			// Items are checked before gold; the first shortfall opens a purchase and ends this
			// call, and the delegate reruns the action afterwards.
			if (checkItems(Com.c_items_upgrade_chip_item_id, chips, Com.c_items_upgrade_chip_item_symb) && checkGold(money))
				confirm(Mystery.stringFormat("Заточить $ до +$?\nШанс $%\nЦена $\u027c\u027d и $x$", '$', new String[]{it.getFullName(), String.valueOf(lvl + 1),
						String.valueOf(Com.getArrayInRangeVal(Com.c_items_upgrade_chance, lvl)), String.valueOf(money), String.valueOf(chips), Com.c_items_upgrade_chip_item_symb}));
			return;
		}
		case ACT_REFORGE:
			// Reforging needs the forge flag, then crystals and then gold, before the confirm
			// dialog.
			if (!it.forgeCan)
				showFloatMessage("Перековка невозможна");
			else if (checkCrystals(it.forgeNeedCrys) && checkGold(it.forgeNeedGold))
				confirm(Mystery.stringFormat("Перековать $?\n$\nЦена $\u027c\u027d и $\u027e\u027f", '$', new String[]{it.getFullName(), it.forgeInfo, String.valueOf(it.forgeNeedGold), String.valueOf(it.forgeNeedCrys)}));
			return;
		case ACT_OPEN:
		case ACT_OPEN_ALL: {
			// Opening the whole stack multiplies the key need, e.g. 1 key per item and 5 items
			// need 5.
			int count = action == ACT_OPEN ? 1 : it.count;
			if (it.openItem == null || checkItems(it.openItem.typeId, it.openItem.count * count, it.openItem.nameVis))
				confirm("Открыть " + InventoryItem.getNameForMenu(count, it.icon, it.name) + "?\n" + it.openInfo);
			return;
		}
		case ACT_SUMMON:
			confirm("Призвать " + it.getFullName() + "?\n" + it.spawnDescription);
			return;
		case ACT_TRAIN: {
			int lvl = it.getUpgradeByKey((byte) curKey);
			int chips = Com.getArrayInRangeVal(Com.c_items_pet_cost_chip, lvl);
			int money = Com.getArrayInRangeVal(Com.c_items_pet_cost_money, lvl);
			if (checkItems(getPetChipId(curKey), chips, getPetChipSymb(curKey)) && checkGold(money))
				confirm(Mystery.stringFormat("Обучить $?\nШанс $%\nЦена $\u027c\u027d и $x$", '$', new String[]{it.getFullName(),
						String.valueOf(Com.getArrayInRangeVal(Com.c_items_pet_chance_success, lvl)), String.valueOf(money), String.valueOf(chips), getPetChipSymb(curKey)}));
			return;
		}
		case ACT_GIVE_LOOK: {
			InventoryItem target = findItem(curTargetId);
			if (target != null)
				confirm("Дать образ " + it.getFullName() + " вещи " + target.getFullName() + "?");
			return;
		}
		case ACT_REPAIR:
			if (it == null) {
				int cost = getWornRepairCost();
				if (cost <= 0)
					showFloatMessage("Нечего чинить");
				else if (checkGold(cost))
					confirm(Mystery.stringFormat("Починить надетые вещи за $\u027c\u027d?", '$', new String[]{String.valueOf(cost)}));
			} else if (checkGold(it.repairCost))
				confirm(Mystery.stringFormat("Починить $ за $\u027c\u027d?", '$', new String[]{it.getFullName(), String.valueOf(it.repairCost)}));
			return;
		case ACT_MARKET:
		case ACT_SELL:
			// The count resets to 1; stacks ask for a count first, and single items go straight to
			// the price or the confirmation.
			curCount = 1;
			if (it.count > 1)
				showNumberEnter(99, it.count, 1, it.count, "Сколько штук?");
			else if (action == ACT_MARKET)
				showMarketPriceEnter();
			else
				tryAction(ACT_SELL_CONFIRM);
			return;
		case ACT_SELL_CONFIRM:
			// Stored as ACT_SELL, so dialog 98 sends the sell request.
			curAction = ACT_SELL;
			confirm(Mystery.stringFormat("Сбыть $ за $\u027c\u027d?", '$', new String[]{InventoryItem.getNameForMenu(curCount, it.icon, it.name), String.valueOf(getSellCost(it, curCount))}));
			return;
		case ACT_MARKET_FEE:
			if (checkGold(getMarketFee(curCost)))
				confirm(Mystery.stringFormat("Выставить $ на рынок за $\u027c\u027d?\nЗа выставление $\u027c\u027d", '$', new String[]{
						InventoryItem.getNameForMenu(curCount, it.icon, it.name), String.valueOf(curCost), String.valueOf(getMarketFee(curCost))}));
			return;
		}
	}

	private void showMarketPriceEnter() {
		InventoryItem it = findItem(curItemId);
		long full = it.getFullCost(curCount);
		// The price range runs from at least 1 up to a value capped at Integer.MAX_VALUE and never
		// below the minimum; e.g. a full cost of 200 at 50 and 300 percent gives 100..600 with 200
		// preset.
		int min = (int) Math.max(1L, full * Com.c_market_min_cost_percent / 100);
		int max = (int) Math.max(min, Math.min(Integer.MAX_VALUE, full * Com.c_market_max_cost_percent / 100));
		showNumberEnter(106, (int) Math.min(max, Math.max(min, full)), min, max, "Цена");
	}

	private boolean checkItems(long typeId, int count, String name) {
		// A zero count passes; the offered amount is the need minus what the player owns in total.
		if (count <= 0 || Strategist.instance.isEnoughtItems(typeId, count, false))
			return true;
		ServicesMenuList.suggestBuyItem(new Delegate(this, curAction), new Delegate(new MenuShowListDelegate(11), 0),
				new ItemSimple(typeId, count - Strategist.instance.getItemsTotalCount(typeId), name));
		return false;
	}

	private boolean checkGold(long need) {
		if (need <= Strategist.instance.GP_Money)
			return true;
		// The back step opens the action list, or the slot menu when no single item is chosen.
		ServicesMenuList.suggestBuyGold(new Delegate(this, curAction), new Delegate(new MenuShowListDelegate(curItemId >= 0 ? 11 : 5), 0), need);
		return false;
	}

	private boolean checkCrystals(int need) {
		if (need <= Strategist.instance.GP_Crystals)
			return true;
		ServicesMenuList.suggestBuyCrystals(new Delegate(this, curAction), new Delegate(new MenuShowListDelegate(11), 0), need);
		return false;
	}

	private void confirm(String text) {
		showYesNoMenu(98, text);
	}

	private void showAfterAction() {
		// Goes to the slot menu when no item was chosen, to the action list if the item still
		// exists, else to the item list.
		showListMenu(curItemId < 0 ? 5 : findItem(curItemId) != null ? 11 : 10);
	}

	// request: i32 itemId (-1: all worn items), i32 param1, i32 param2; reply id+1: BLOCK, utf message; id+2: utf message
	private void sendAction(int action) {
		int param1 = 0, param2 = 0;
		switch (action) {
		case ACT_OPEN:
			param1 = 1;
			break;
		case ACT_OPEN_ALL:
			InventoryItem it = findItem(curItemId);
			// Opening all sends the stack size held when the request is built.
			param1 = it == null ? 1 : it.count;
			break;
		case ACT_TRAIN:
			param1 = curKey;
			break;
		case ACT_GIVE_LOOK:
			param1 = curTargetId;
			break;
		case ACT_MARKET:
			param1 = curCount;
			param2 = curCost;
			break;
		case ACT_SELL:
			param1 = curCount;
			break;
		}
		// Each action has its own request id, e.g. ACT_USE (2) sends 4310030 and expects 4310031
		// or 4310032.
		int pack = 4310010 + action * 10;
		Com.PrBarTh.Set(true);
		NetRequest r = new NetRequest();
		try {
			r.writeHeader(pack);
			r.dos.writeInt(curItemId);
			r.dos.writeInt(param1);
			r.dos.writeInt(param2);
			Com.sendRequest(r);
			int res = r.dis.readInt();
			// The success reply applies the block and may add a message; any unknown reply shows a
			// failure note.
			if (res == pack + 1) {
				Com.loadStrategWithTrophy(r);
				String msg = r.dis.readUTF();
				if (msg.length() > 0)
					showFloatMessage(msg);
			} else if (res == pack + 2)
				showFloatMessage(r.dis.readUTF());
			else
				showFloatMessage("Провал!");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Com.PrBarTh.Stop();
	}

	// request: i16 townInd, utf mapId; reply 6120001: i32 n, n x (utf name, utf info, item additional, bool unweight, i32 lotId, i32 usesCount, i32 cost)
	private Vector loadSellerGoods() {
		Vector res = new Vector();
		Com.PrBarTh.Set(true);
		NetRequest r = new NetRequest();
		try {
			r.writeHeader(6120000);
			r.dos.writeShort(sellerTownInd);
			r.dos.writeUTF(Strategist.instance.curMapId);
			Com.sendRequest(r);
			if (r.dis.readInt() == 6120001) {
				// Lots are replaced only on a success reply; each row shows the name with its
				// cost.
				sellerLots = new MarketMenuList.MarketLot[r.dis.readInt()];
				for (int i = 0; i < sellerLots.length; i++) {
					InventoryItem item = new InventoryItem();
					String name = r.dis.readUTF();
					String info = r.dis.readUTF();
					item.readAdditional(r.dis);
					item.unweight = r.dis.readBoolean();
					sellerLots[i] = new MarketMenuList.MarketLot(name, info, r.dis.readInt(), r.dis.readInt(), r.dis.readInt(), item);
					res.addElement(Mystery.stringFormat("$ $\u027c\u027d", '$', new String[]{name, String.valueOf(sellerLots[i].cost)}));
				}
			} else {
				// Any other reply closes the menu and returns LIST_IGNORE.
				showFloatMessage("Торговец занят");
				closeMenu();
				res = LIST_IGNORE;
			}
		} catch (Exception e) {
			e.printStackTrace();
			res = LIST_IGNORE;
		}
		Com.PrBarTh.Stop();
		return res;
	}
}
