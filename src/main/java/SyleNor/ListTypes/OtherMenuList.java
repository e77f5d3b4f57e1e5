/*
 * Handles a group of menus by numeric id: hero login and registration, password recovery and email
 * binding, help, display and chat settings, the quest list and quest actions, player photos,
 * picking an image file for upload, clan creation, and battle dialogs. The base MenuList calls the
 * protected on...Event hooks with a menu id, and each hook branches on that id. Most server calls
 * follow the same steps: start the progress bar, write a header code, send, read a reply code,
 * stop the bar, then show the next menu. Static fields carry the chosen quest, the loaded photo
 * lists and the file browser entries from the menu that fills them to the hint, click and confirm
 * events that read them by index.
 */
package SyleNor.ListTypes;

import Base.Com;
import Base.EnterName;
import Base.GameCommons;
import Base.GameEffects;
import Base.IndirectNetworkHandler;
import Base.NetRequest;

import Engine.Delegate;
import Engine.Mystery;

import SyleNor.MenuList;
import SyleNor.MenuManager;
import SyleNor.MenuSnapshotDelegate;
import SyleNor.MenuSupport;

import Moduls.StrategGraphic;
import Moduls.Strategist;
import Moduls.quests.QuestInPlayer;
import Moduls.quests.QuestSingle;
import Moduls.quests.QuestStrateg;
import Moduls.quests.QuestSupItemNeed;

import com.welvoto.framework.FrameWork;
import com.welvoto.lastlimit.LastLimitActivity;
import com.welvoto.lastlimit.R;

import ralroto.client.BattleTh;

import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

//Разные меню: вход и регистрация, помощь, настройки вида, квесты, фотографии, диалоги боя
public class OtherMenuList extends MenuList
{
	/**
	 * Indexed by the item position in menu 61, and also searched in reverse to mark the current
	 * choice; for example, a chat font size of 16 marks item 2.
	 */
	private static final int[] FONT_SIZES = { 8, 0, 16 };
	/**
	 * Ordered like the hints of menu 206, so the clicked position chooses the mode that is sent to
	 * the server.
	 */
	private static final int[] GUI_MODES = { Strategist.GUI_MODE_VISIBLE, Strategist.GUI_MODE_HIDE, Strategist.GUI_MODE_INVISIBLE };
	/**
	 * Maps the position in menu 236 to a compass mode, not in value order: position 0 sends 3. The
	 * reverse lookup marks item 3 when compassMode is 0.
	 */
	private static final int[] COMPASS_MODES = { 3, 1, 2, 0 };
	/**
	 * Mute length in minutes for each item of menu 60; item 2 sends 60, which matches the one-hour
	 * hint.
	 */
	private static final int[] MUTE_MINUTES = { 5, 10, 60, 180 };
	
	/**
	 * Setting codes written as the first int of the 1458000 settings request.
	 */
	private static final int SETTING_GUI_MODE = 4;
	private static final int SETTING_COMPASS_MODE = 6;
	private static final int SETTING_CHAT_FLOW = 8;
	
	/**
	 * Ids of the text-entry, yes/no and OK dialogs that this class opens and later receives back
	 * in its event hooks.
	 */
	private static final int MENU_NAME = 173;
	private static final int MENU_PASSWORD = 174;
	private static final int MENU_CONTACT = 177;
	private static final int MENU_NAMES = 178;
	private static final int MENU_RECOVERY = 179;
	private static final int MENU_EMAIL = 210;
	private static final int MENU_EMAIL_SENT = 211;
	private static final int MENU_CLAN_NAME = 49;
	private static final int MENU_CLAN_CREATE = 50;
	private static final int MENU_PHOTO_RENAME = 192;
	private static final int MENU_PHOTO_DELETE = 193;
	private static final int MENU_QUEST_REFUSE = 197;
	
	/**
	 * Snapshot of the player's quests taken when menu 190 or 200 is built; hint and click indices
	 * for those menus point into this array.
	 */
	private static QuestInPlayer[] questsList = new QuestInPlayer[0];
	/**
	 * questsBackId holds the list (190 or 200) that opened quest actions menu 191; -2 marks the
	 * path through the tracked-quest info 199, which sends refusal to close the menu and cancel to
	 * 235.
	 */
	private static QuestInPlayer curQuest = null;
	private static int questsBackId = -2;
	
	/**
	 * Three arrays of equal length filled together by loadPhotos; curPhoto indexes all of them
	 * after a photo is chosen in menu 67.
	 */
	private static int[] photosIds = new int[0];
	private static String[] photosNames = new String[0];
	private static String[] photosUrls = new String[0];
	private static int curPhoto = 0;
	
	/**
	 * Runs parallel to the items built by generateBrowserItems, so a list index selects the
	 * matching File here.
	 */
	private static Vector browserFiles = new Vector();
	/**
	 * Keeps the trimmed clan name between the name prompt and the yes/no confirmation that sends
	 * it.
	 */
	private static String newClanName = "";
	
	public OtherMenuList()
	{
		// Passes -1 for both the id and the back id.
		super(-1, -1);
	}
	
	public OtherMenuList(int id, int backId, String items)
	{
		super(id, backId, items);
		// Hint texts follow the item order of each menu; for 191 they line up with the item
		// indices that the generate step may skip.
		switch(id)
		{
		case 60:
			hints = Mystery.vectorFromString("Молчанка на 5 минут|Молчанка на 10 минут|Молчанка на 1 час|Молчанка на 3 часа");
			break;
		case 61:
			hints = Mystery.vectorFromString("Мелкий шрифт в чате|Средний шрифт в чате|Крупный шрифт в чате");
			break;
		case 206:
			hints = Mystery.vectorFromString("Золото, кристаллы и миникарта видны всегда|Видны, когда герой стоит|Не показывать");
			break;
		case 209:
			hints = Mystery.vectorFromString("Показывать в потоке чата все сообщения|Только приваты и отряд|Только клан и отряд|Ничего не показывать");
			break;
		case 236:
			hints = Mystery.vectorFromString("Описание квеста и значки на карте|Только описание отслеживаемого квеста|Только значки на карте|Не показывать компас");
			break;
		case 69:
			hints = Mystery.vectorFromString("Открыть фотографию|Дать фотографии новое название|Удалить фотографию");
			break;
		case 191:
			hints = Mystery.vectorFromString("Описание и награда|Показывать путь компасом|Отказаться от квеста|Получить недостающее");
			break;
		case 235:
			hints = Mystery.vectorFromString("Показывать путь компасом|Отказаться от квеста");
			break;
		case 226:
			hints = Mystery.vectorFromString("Поставь оценку игре|Напомнить позже");
			break;
		case 227:
			hints = Mystery.vectorFromString("Расскажи друзьям об игре|Закрыть");
			break;
		}
	}
	
	//-- вход и регистрация --//
	
	public void startSelectNameMenu()
	{
		// The saved-names list appears only in newGameMode 0 when at least one name is stored;
		// every other case goes straight to typing a name.
		if(MenuSupport.instance.newGameMode == 0 && Com.enteredNames.size() > 0)
			MenuManager.instance.showMenu(this, MENU_NAMES);
		else
			showNameEnter();
	}
	
	private void showNameEnter()
	{
		// Mode 1 shows the length limits for a new name and mode 2 asks for the name whose
		// password is to be sent; any other mode is a plain login prompt.
		switch(MenuSupport.instance.newGameMode)
		{
		case 1:
			showTextEnter(MENU_NAME, "Придумай имя героя (" + Com.c_name_min_len + "\u0259" + Com.c_name_max_len + " символов)", Com.newg_name);
			break;
		case 2:
			showTextEnter(MENU_NAME, "Введи имя героя, пароль которого нужно выслать на почту", Com.newg_name);
			break;
		default:
			showTextEnter(MENU_NAME, "Введи имя героя", Com.newg_name);
			break;
		}
	}
	
	public void startSelectPassword()
	{
		// Clears any saved password so that a new entry is not replaced by an old stored one.
		Com.savedPassword = null;
		if(MenuSupport.instance.newGameMode == 1)
			showTextEnter(MENU_PASSWORD, "Придумай пароль (обязательно " + Com.c_pass_min_len + "\u0259" + Com.c_pass_max_len + " символов, буквы и цифры)", "");
		else
			showTextEnter(MENU_PASSWORD, "Введи пароль героя " + Com.newg_name, "");
	}
	
	private void showContactEnter()
	{
		showTextEnter(MENU_CONTACT, "Введи свой email или номер телефона, по которому с тобой можно связаться в случае необходимости", Com.newg_contact);
	}
	
	/**
	 * Sends the hero name; the reply code chooses the message, and only 1100061 carries a string
	 * (the address) after it. List 1 is shown afterwards in every case, even after an exception.
	 */
	private void sendPasswordRecovery()
	{
		Com.PrBarTh.Set(true);
		NetRequest request = new NetRequest();
		try
		{
			request.writeHeader(1100060);
			request.dos.writeUTF(Com.newg_name);
			Com.sendRequest(request);
			switch(request.dis.readInt())
			{
			case 1100061:
				GameCommons.instance.showFloatText(Mystery.stringFormat("Пароль выслан на почту\n%", request.dis.readUTF()), 5000);
				break;
			case 1100062:
				GameCommons.instance.showFloatText("Неверное имя");
				break;
			case 1100063:
				GameCommons.instance.showFloatText("К герою не привязана почта", 5000);
				break;
			default:
				GameCommons.instance.showFloatText("Провал!");
				break;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		Com.PrBarTh.Stop();
		showListMenu(1);
	}
	
	/**
	 * pack stays -1 when the request throws, so a network failure falls through to the generic
	 * failure branch.
	 */
	private void sendEmailBinding(String email)
	{
		Com.PrBarTh.Set(true);
		NetRequest request = new NetRequest();
		int pack = -1;
		try
		{
			request.writeHeader(1100070);
			request.dos.writeUTF(Com.newg_name);
			request.dos.writeUTF(Com.newg_password);
			request.dos.writeUTF(email);
			Com.sendRequest(request);
			pack = request.dis.readInt();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		Com.PrBarTh.Stop();
		// 1100071 records the email and confirms the letter was sent; 1100072 reopens the email
		// prompt with the rejected text already filled in.
		if(pack == 1100071)
		{
			Com.lastLoginEmail = email;
			showOKMenu(MENU_EMAIL_SENT, Mystery.stringFormat("Письмо отправлено на %\nПерейди по ссылке из письма (проверь папки ВХОДЯЩИЕ и СПАМ), затем снова войди в игру.", email));
		}
		else if(pack == 1100072)
		{
			GameCommons.instance.showFloatText("Неверный email");
			showTextEnter(MENU_EMAIL, "Укажи свою почту (email)", email, 1);
		}
		else
		{
			GameCommons.instance.showFloatText("Провал!");
			showListMenu(1);
		}
	}
	
	//-- квесты --//
	
	public static void showQuestsMenu(boolean fromGame)
	{
		// Both branches open a list of the same quests; only the id differs, and the game path
		// also sets isFromGameMenu.
		if(fromGame)
		{
			GameCommons.instance.isFromGameMenu = true;
			MenuManager.instance.showMenu(190);
		}
		else
			MenuManager.instance.showMenu(200);
	}
	
	/**
	 * The OK dialog draws the quest's strateg and monsters only when each one is non-null.
	 */
	private void showQuestInfo(int okId, QuestInPlayer quest)
	{
		QuestSingle single = quest.questSingle;
		int[][] mobs = single.getMobsToDraw();
		StrategGraphic strateg = single.getStrategToDraw(quest);
		showOKMenu(okId, single.name + "\n" + single.getDescription(Strategist.instance, quest), strateg != null, strateg, false, -1, -1, mobs != null, mobs);
	}
	
	private void showQuestHint(QuestInPlayer quest, String add)
	{
		QuestSingle single = quest.questSingle;
		String text = single.name;
		// 0 and 1 add a warning about the reward; any other result adds nothing.
		switch(single.isAvailableByReward(Strategist.instance))
		{
		case 0:
			text += "\nРюкзак полон для награды";
			break;
		case 1:
			text += "\nПремиум не совпадает с наградой";
			break;
		}
		if(quest == QuestStrateg.instance.getCompassedQuest())
			text += "\nОтслеживается";
		showTopHintText(add.length() > 0 ? text + "\n" + add : text);
		showMonsters(single.getMobsToDraw());
		showStrateg(single.getStrategToDraw(quest));
	}
	
	/**
	 * Checks gold first, then crystals, then a single sellable item, and offers only the first
	 * that applies. The same delegate is used for both outcomes and returns to a snapshot of this
	 * menu. If none applies, nothing happens; menu 191 hides this item in that case.
	 */
	private void buyQuestNeeds()
	{
		Delegate back = new Delegate(new MenuSnapshotDelegate(this), 0);
		QuestSingle single = curQuest.questSingle;
		if(single.isNeedJustGold(Strategist.instance, curQuest))
			ServicesMenuList.suggestBuyGold(back, back, single.needMoney);
		else if(single.isNeedJustCrystalls(Strategist.instance, curQuest))
			ServicesMenuList.suggestBuyCrystals(back, back, single.needCrys);
		else
		{
			QuestSupItemNeed item = single.isNeedJustSelleableItem(Strategist.instance, curQuest);
			if(item != null)
				ServicesMenuList.suggestBuyItem(back, back, item);
		}
	}
	
	/**
	 * Does not navigate; the yes/no handler chooses the next menu. On success the server data is
	 * applied before the quest is looked up again by its QuestSingle and removed by index.
	 */
	private void refuseQuest()
	{
		Com.PrBarTh.Set(true);
		NetRequest request = new NetRequest();
		try
		{
			request.writeHeader(4141040);
			curQuest.questSingle.saveToStreamId(request.dos);
			Com.sendRequest(request);
			if(request.dis.readInt() == 4141041)
			{
				IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
				QuestInPlayer quest = QuestStrateg.instance.findGetnQuest(curQuest.questSingle);
				if(quest != null)
					QuestStrateg.instance.removeQuest(QuestStrateg.instance.quests.indexOf(quest), true);
				showFloatMessage("Ты отказался от квеста");
			}
			else
				showFloatMessage("Провал!");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		Com.PrBarTh.Stop();
	}
	
	//-- фотографии --//
	
	private void loadPhotos(int playerId)
	{
		// Cleared first and assigned only after every entry is read, so a failed or partial reply
		// leaves empty lists instead of arrays that don't match.
		photosIds = new int[0];
		photosNames = new String[0];
		photosUrls = new String[0];
		Com.PrBarTh.Set(true);
		NetRequest request = new NetRequest();
		try
		{
			request.writeHeader(4640000);
			request.dos.writeInt(playerId);
			Com.sendRequest(request);
			if(request.dis.readInt() == 4640001)
			{
				int count = request.dis.readInt();
				int[] ids = new int[count];
				String[] names = new String[count], urls = new String[count];
				for(int i = 0; i < count; ++i)
				{
					ids[i] = request.dis.readInt();
					names[i] = request.dis.readUTF();
					urls[i] = request.dis.readUTF();
				}
				photosIds = ids;
				photosNames = names;
				photosUrls = urls;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		Com.PrBarTh.Stop();
	}
	
	/**
	 * Success means the reply code is packId + 1, for example 4641000 to 4641001. The name is
	 * written only when it is non-null: rename passes one, delete passes null.
	 */
	private static boolean sendPhotoAction(int packId, int photoId, String name)
	{
		boolean res = false;
		Com.PrBarTh.Set(true);
		NetRequest request = new NetRequest();
		try
		{
			request.writeHeader(packId);
			request.dos.writeInt(photoId);
			if(name != null)
				request.dos.writeUTF(name);
			Com.sendRequest(request);
			res = request.dis.readInt() == packId + 1;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		Com.PrBarTh.Stop();
		showFloatMessageS(res ? "Успех!" : "Провал!");
		return res;
	}
	
	/**
	 * An index outside the URL array, or a failed platformRequest, is caught and only printed.
	 */
	private static void openPhoto(int ind)
	{
		try
		{
			Com.midlet.platformRequest(photosUrls[ind]);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the platform image picker when it has one; otherwise it opens the built-in browser at
	 * the root list (empty directory) with the selection reset to item 0.
	 */
	private void startPickImage(int menuId)
	{
		if(FrameWork.getInstance().isSupportImagesPick())
			FrameWork.getInstance().pickImage(menuId);
		else
		{
			MenuSupport.instance.menuCurDir = "";
			setLastSelectedListElForced(menuId, 0);
			showListMenu(menuId);
		}
	}
	
	/**
	 * Case-insensitive, so "A.JPG" gives "jpeg"; null hides the file from the browser.
	 */
	private static String getImageType(String fileName)
	{
		String name = fileName.toLowerCase();
		if(name.endsWith(".png")) return "png";
		if(name.endsWith(".jpg") || name.endsWith(".jpeg")) return "jpeg";
		if(name.endsWith(".gif")) return "gif";
		return null;
	}
	
	/**
	 * At the root list it shows File.listRoots; inside a directory, item 0 is ".." and is paired
	 * with the current directory itself. The null check covers listFiles returning null.
	 */
	private Vector generateBrowserItems()
	{
		Vector res = new Vector();
		browserFiles = new Vector();
		String dir = MenuSupport.instance.menuCurDir;
		File[] files;
		if(dir == null || dir.length() == 0)
			files = File.listRoots();
		else
		{
			res.addElement("..");
			browserFiles.addElement(new File(dir));
			files = new File(dir).listFiles();
		}
		for(int i = 0; files != null && i < files.length; ++i)
		{
			File file = files[i];
			// Root entries have an empty name, so their path is shown instead.
			String name = file.getName().length() == 0 ? file.getPath() : file.getName();
			if(file.isDirectory())
				res.addElement(name + "/");
			else if(getImageType(name) != null)
				res.addElement(name);
			else
				continue;
			browserFiles.addElement(file);
		}
		return res;
	}
	
	private void browserClick(int menuId, int ind) throws IOException
	{
		File file = (File)browserFiles.elementAt(ind);
		// Item 0 inside a directory means "..": go to the parent, or to "" (the root list) when
		// there is no parent.
		if(ind == 0 && MenuSupport.instance.menuCurDir.length() > 0)
		{
			File parent = file.getParentFile();
			MenuSupport.instance.menuCurDir = parent == null ? "" : parent.getPath();
		}
		else if(file.isDirectory())
			MenuSupport.instance.menuCurDir = file.getPath();
		else
		{
			// A FileInputStream failure throws IOException to the click handler, which shows an
			// error. The early return avoids showing the list again, because processFilePick moves
			// to the next menu itself.
			processFilePick(menuId, null, getImageType(file.getName()), new FileInputStream(file), file.getName(), null);
			return;
		}
		setLastSelectedListElForced(menuId, 0);
		showListMenu(menuId);
	}
	
	//Выбранная картинка: 215 - иконка клана, 68 - новая фотография
	public static void processFilePick(int menuId, byte[] data, String type, InputStream in, String name, Delegate back) throws IOException
	{
		// With no byte array given, reads the whole stream in 4096-byte chunks and closes it even
		// when a read fails.
		if(data == null)
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			try
			{
				while((len = in.read(buf)) > 0)
					bos.write(buf, 0, len);
			}
			finally
			{
				in.close();
			}
			data = bos.toByteArray();
		}
		// The size limit applies only to new photos (68), not to the clan icon (215). An oversized
		// photo sends nothing but still goes on to the navigation below.
		if(menuId == 68 && data.length > Com.c_photo_max_size)
			showFloatMessageS("Фотография больше " + Com.c_photo_max_size + " байт");
		else
		{
			Com.PrBarTh.Set(true);
			NetRequest request = new NetRequest();
			try
			{
				// A clan icon request has no file name; a photo request writes the name before the
				// type. A null type is sent as an empty string.
				if(menuId == 215)
					request.writeHeader(4461000);
				else
				{
					request.writeHeader(4643000);
					request.dos.writeUTF(name);
				}
				request.dos.writeUTF(type == null ? "" : type);
				request.dos.writeInt(data.length);
				request.dos.write(data);
				Com.sendRequest(request);
				int pack = request.dis.readInt();
				if(pack == 4461001)
				{
					IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
					showFloatMessageS("Иконка клана загружена!");
				}
				else if(pack == 4643001)
					showFloatMessageS("Фотография загружена!");
				else
					showFloatMessageS("Провал!");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			Com.PrBarTh.Stop();
		}
		// Without a delegate, the clan icon returns to menu 48 and a photo to photo list 67.
		if(back != null)
			back.execute();
		else
			MenuManager.instance.showMenu(menuId == 215 ? 48 : 67);
	}
	
	//-- прочее --//
	
	private void sendSetting(int setting, int value)
	{
		// A rejected reply shows no message. The server data is applied only on 1458001, and
		// display settings list 71 is shown in every case.
		Com.PrBarTh.Set(true);
		NetRequest request = new NetRequest();
		try
		{
			request.writeHeader(1458000);
			request.dos.writeInt(setting);
			request.dos.writeInt(value);
			Com.sendRequest(request);
			if(request.dis.readInt() == 1458001)
			{
				IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
				showFloatMessage("Успех!");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		Com.PrBarTh.Stop();
		showListMenu(71);
	}
	
	private void sendBattleLeave(boolean surrender)
	{
		// The flag tells the server which way to leave; any reply other than 1310001 shows the
		// matching refusal text.
		Com.PrBarTh.Set(true);
		NetRequest request = new NetRequest();
		try
		{
			request.writeHeader(1310000);
			request.dos.writeBoolean(surrender);
			Com.sendRequest(request);
			if(request.dis.readInt() != 1310001)
				showFloatMessage(surrender ? "Сдаться нельзя" : "Отступить нельзя");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		Com.PrBarTh.Stop();
	}
	
	private void share()
	{
		try
		{
			// Sends plain text, the game title plus the store URL from resources, through the
			// system share chooser.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, "Последний предел\n" + LastLimitActivity.instance.getString(R.string.market_url));
			LastLimitActivity.instance.startActivity(Intent.createChooser(intent, "Поделиться"));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private static int indexOf(int[] values, int value)
	{
		// Returns -1 when the value is not found, and markItem then leaves the list unmarked.
		for(int i = 0; i < values.length; ++i)
			if(values[i] == value)
				return i;
		return -1;
	}
	
	private static void markItem(Vector items, int ind)
	{
		// Adds a fixed two-character prefix to the chosen item; an index out of range, including
		// -1, does nothing.
		if(ind >= 0 && ind < items.size())
			items.setElementAt("\u0292\u0293" + items.elementAt(ind), ind);
	}
	
	//-- события меню --//
	
	protected Vector onGenerateItemsAndSkipsEvent(int menuId)
	{
		Vector res;
		switch(menuId)
		{
		case 19:
			// Help items and their hints both come from MenuSupport arrays, so click index i opens
			// helpTexts[i].
			hints = Mystery.vectorFromArray(MenuSupport.instance.helpHintsList);
			return Mystery.vectorFromArray(MenuSupport.instance.helpMenuList);
		case 61:
			res = super.onGenerateItemsAndSkipsEvent(menuId);
			markItem(res, indexOf(FONT_SIZES, Com.chatFontSize));
			return res;
		case 206:
			res = super.onGenerateItemsAndSkipsEvent(menuId);
			markItem(res, indexOf(GUI_MODES, Strategist.instance.guiMode));
			return res;
		case 236:
			res = super.onGenerateItemsAndSkipsEvent(menuId);
			markItem(res, indexOf(COMPASS_MODES, Strategist.instance.compassMode));
			return res;
		case 209:
			res = super.onGenerateItemsAndSkipsEvent(menuId);
			// The stored chat-flow value is used directly as an item index, because the click
			// handler sends the index itself.
			markItem(res, Strategist.instance.commonChatShowTypes);
			return res;
		case MENU_NAMES:
			res = new Vector();
			for(int i = 0; i < Com.enteredNames.size(); ++i)
				res.addElement(((EnterName)Com.enteredNames.elementAt(i)).name);
			// The extra last item means another hero; an index equal to the number of names
			// selects it.
			res.addElement("Другой герой");
			return res;
		case 67:
		case 52:
			// Reloads from the server each time either list is built, for the player in
			// tempStartegId. Only the player's own list 67 adds an "add photo" item, and it is
			// skipped once the photo limit is reached.
			loadPhotos(MenuSupport.instance.tempStartegId);
			res = Mystery.vectorFromArray(photosNames);
			if(menuId == 67)
			{
				res.addElement("Добавить фотографию");
				if(photosIds.length >= Com.c_photo_max_number_for_player)
					addSkip(res.size() - 1);
			}
			return res;
		case 68:
		case 215:
			return generateBrowserItems();
		case 190:
		case 200:
			res = new Vector();
			// Copied into an array so that the indices match between building the list, hints and
			// clicks; finished quests get the marker prefix.
			questsList = new QuestInPlayer[QuestStrateg.instance.quests.size()];
			QuestStrateg.instance.quests.copyInto(questsList);
			for(int i = 0; i < questsList.length; ++i)
				res.addElement((questsList[i].questSingle.isDone(Strategist.instance, questsList[i]) ? "\u0292\u0293" : "") + questsList[i].questSingle.name);
			return res;
		case 191:
			// The quest may have been removed since it was selected; the menu then falls back to
			// the list it came from, or 190.
			if(curQuest == null || QuestStrateg.instance.quests.indexOf(curQuest) < 0)
			{
				showFloatMessage("Квест уже не активен");
				showListMenu(questsBackId >= 0 ? questsBackId : 190);
				return LIST_IGNORE;
			}
			res = Mystery.vectorFromString("Подробнее|Следить|Отказаться|Докупить недостающее");
			QuestSingle single = curQuest.questSingle;
			// Hides "track" when the quest is already tracked, and "buy missing" when the same
			// three checks used by buyQuestNeeds all fail.
			if(curQuest == QuestStrateg.instance.getCompassedQuest())
				addSkip(1);
			if(!single.isNeedJustGold(Strategist.instance, curQuest) && !single.isNeedJustCrystalls(Strategist.instance, curQuest)
					&& single.isNeedJustSelleableItem(Strategist.instance, curQuest) == null)
				addSkip(3);
			return res;
		case 199:
			// Shows the tracked quest as an OK dialog instead of a list; its OK opens actions menu
			// 235. With no tracked quest the menu just closes.
			curQuest = QuestStrateg.instance.getCompassedQuest();
			if(curQuest == null)
				closeMenu();
			else
			{
				questsBackId = -2;
				showQuestInfo(199, curQuest);
			}
			return LIST_IGNORE;
		}
		return super.onGenerateItemsAndSkipsEvent(menuId);
	}
	
	protected int onGenerateBackIdEvent(int menuId)
	{
		switch(menuId)
		{
		case MENU_NAMES:
			return 1;
		case 191:
			// Can be -2 after the 199 path.
			return questsBackId;
		}
		return super.onGenerateBackIdEvent(menuId);
	}
	
	protected void onGenerateHintEvent(int menuId, int elid)
	{
		switch(menuId)
		{
		case MENU_NAMES:
			// An index past the saved names is the trailing "other hero" item.
			showTopHintText(elid < Com.enteredNames.size() ? "Войти героем " + ((EnterName)Com.enteredNames.elementAt(elid)).name : "Войти другим героем");
			break;
		case 67:
		case 52:
			// An index past the photos is the "add photo" item, whose hint states the size and
			// count limits.
			showTopHintText(elid < photosNames.length ? photosNames[elid] : "Загрузи фотографию (не больше " + Com.c_photo_max_size + " байт, всего " + Com.c_photo_max_number_for_player + ")");
			break;
		case 68:
		case 215:
			showTopHintText(((File)browserFiles.elementAt(elid)).getPath());
			break;
		case 190:
		case 200:
		{
			// The preview lines are joined with newlines and shown under the quest hint.
			Vector lines = questsList[elid].questSingle.getPreviewQuestTexts(Strategist.instance, questsList[elid]);
			String add = "";
			for(int i = 0; i < lines.size(); ++i)
				add += (i > 0 ? "\n" : "") + lines.elementAt(i);
			showQuestHint(questsList[elid], add);
			break;
		}
		case 191:
		case 235:
			if(curQuest != null)
				showQuestHint(curQuest, hints.elementAt(elid).toString());
			break;
		default:
			super.onGenerateHintEvent(menuId, elid);
			break;
		}
	}
	
	protected void onListClickEvent(int menuId, int ind) throws Exception
	{
		switch(menuId)
		{
		case 19:
			showOKMenuWithBackMenu(19, MenuSupport.instance.helpTexts[ind]);
			break;
		case 60:
		{
			Com.PrBarTh.Set(true);
			NetRequest request = new NetRequest();
			try
			{
				request.writeHeader(4580000);
				request.dos.writeInt(MenuSupport.instance.curFriend);
				// The mute goes to curFriend for the chosen length, then the menu returns to 59.
				request.dos.writeInt(MUTE_MINUTES[ind]);
				Com.sendRequest(request);
				showFloatMessage(request.dis.readInt() == 4580001 ? "Успех!" : "Провал!");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			Com.PrBarTh.Stop();
			showListMenu(59);
			break;
		}
		case 61:
			// Changes only the local chat font, with no request.
			Com.changeFontSize(FONT_SIZES[ind]);
			showListMenu(71);
			break;
		case 206:
			sendSetting(SETTING_GUI_MODE, GUI_MODES[ind]);
			break;
		case 236:
			sendSetting(SETTING_COMPASS_MODE, COMPASS_MODES[ind]);
			break;
		case 209:
			// The item index itself is the chat-flow value.
			sendSetting(SETTING_CHAT_FLOW, ind);
			break;
		case MENU_NAMES:
			// A saved name goes straight to the password prompt; "other hero" clears the name and
			// asks for one.
			if(ind < Com.enteredNames.size())
			{
				Com.newg_name = ((EnterName)Com.enteredNames.elementAt(ind)).name;
				startSelectPassword();
			}
			else
			{
				Com.newg_name = "";
				showNameEnter();
			}
			break;
		case 67:
			// The item after the last photo is "add photo", which starts the picker or browser for
			// menu 68.
			if(ind >= photosIds.length)
				startPickImage(68);
			else
			{
				curPhoto = ind;
				showListMenu(69);
			}
			break;
		case 52:
			openPhoto(ind);
			break;
		case 69:
			switch(ind)
			{
			case 0:
				openPhoto(curPhoto);
				break;
			case 1:
				showTextEnter(MENU_PHOTO_RENAME, "Новое название фотографии", photosNames[curPhoto]);
				break;
			case 2:
				showYesNoMenu(MENU_PHOTO_DELETE, Mystery.stringFormat("Удалить фотографию %?", photosNames[curPhoto]));
				break;
			}
			break;
		case 68:
		case 215:
			try
			{
				browserClick(menuId, ind);
			}
			catch(IOException e)
			{
				showFloatMessage("Ошибка");
			}
			break;
		case 190:
		case 200:
			// Records both the quest and the list it came from, so that the action menu can go
			// back to it.
			curQuest = questsList[ind];
			questsBackId = menuId;
			showListMenu(191);
			break;
		case 191:
			switch(ind)
			{
			case 0:
				showQuestInfo(196, curQuest);
				break;
			case 1:
				// Changes the tracked quest, then returns to the quest list.
				QuestStrateg.instance.changeCompassedQuest(curQuest);
				showListMenu(questsBackId);
				break;
			case 2:
				showYesNoMenu(MENU_QUEST_REFUSE, Mystery.stringFormat("Отказаться от квеста %?", curQuest.questSingle.name));
				break;
			case 3:
				buyQuestNeeds();
				break;
			}
			break;
		case 235:
			if(ind == 0)
			{
				QuestStrateg.instance.changeCompassedQuest(curQuest);
				closeMenu();
			}
			else
				showYesNoMenu(MENU_QUEST_REFUSE, Mystery.stringFormat("Отказаться от квеста %?", curQuest.questSingle.name));
			break;
		case 226:
			// Both prompts stop the effect and close first; only item 0 rates or shares.
			GameEffects.instance.stopSkullsFall();
			closeMenu();
			if(ind == 0)
				FrameWork.getInstance().openRate();
			break;
		case 227:
			GameEffects.instance.stopSkullsFall();
			closeMenu();
			if(ind == 0)
				share();
			break;
		}
	}
	
	public void onTextChanged(String str)
	{
		super.onTextChanged(str);
		// Masks all but the last typed character; "abc" shows "**c".
		if(curMenuId == MENU_PASSWORD && str.length() >= 1)
		{
			String passwordOut = "";
			for(int i = 0; i < str.length() - 1; ++i)
				passwordOut += "*";
			MenuManager.instance.guiHandler.showTopWindow(passwordOut + str.charAt(str.length() - 1));
		}
	}
	
	protected void onTextEnterEvent(int menuId, boolean res, String text) throws Exception
	{
		switch(menuId)
		{
		case MENU_NAME:
			// Cancelling in registration mode 1 returns to menu 2; the other modes return to 1.
			// The length check uses the trimmed name.
			if(!res)
				showListMenu(MenuSupport.instance.newGameMode == 1 ? 2 : 1);
			else
			{
				text = text.trim();
				if(text.length() < Com.c_name_min_len || text.length() > Com.c_name_max_len)
				{
					GameCommons.instance.showFloatText("Неверная длина имени");
					showNameEnter();
				}
				else
				{
					Com.newg_name = text;
					// Recovery mode asks for confirmation before sending instead of asking for a
					// password.
					if(MenuSupport.instance.newGameMode == 2)
						showYesNoMenu(MENU_RECOVERY, Mystery.stringFormat("Выслать пароль героя % на его почту?", text));
					else
						startSelectPassword();
				}
			}
			break;
		case MENU_PASSWORD:
			if(!res)
				startSelectNameMenu();
			else if(MenuSupport.instance.newGameMode == 1)
			{
				if(text.indexOf(" ") >= 0)
				{
					GameCommons.instance.showFloatText("Нельзя использовать пробел в пароле");
					startSelectPassword();
				}
				else if(text.length() < Com.c_pass_min_len || text.length() > Com.c_pass_max_len)
				{
					GameCommons.instance.showFloatText("Неверная длина пароля");
					startSelectPassword();
				}
				else if(MenuSupport.isPasswordHaveJustLetters(text))
				{
					GameCommons.instance.showFloatText("Нужны буквы и символы!");
					startSelectPassword();
				}
				else
				{
					Com.newg_password = text;
					showContactEnter();
				}
			}
			else if(text.length() == 0)
				startSelectPassword();
			else
			{
				Com.newg_password = text;
				if(Com.autoGameEnter)
					Com.savedPassword = text;
				Com.loginFromMenu(null);
			}
			break;
		case MENU_CONTACT:
			if(!res)
				startSelectPassword();
			else
			{
				// The trimmed contact finishes registration, and the password chosen earlier is
				// saved first when autoGameEnter is set.
				Com.newg_contact = text.trim();
				if(Com.autoGameEnter)
					Com.savedPassword = Com.newg_password;
				Com.tryRegistration();
			}
			break;
		case MENU_EMAIL:
			if(!res)
				showListMenu(1);
			else
			{
				text = text.trim();
				if(text.indexOf('@') <= 0 || text.indexOf(' ') >= 0)
				{
					GameCommons.instance.showFloatText("Неверный email");
					showTextEnter(MENU_EMAIL, "Укажи свою почту (email)", text, 1);
				}
				else
					sendEmailBinding(text);
			}
			break;
		case MENU_CLAN_NAME:
			if(!res)
				showListMenu(48);
			else if(text.trim().length() == 0)
				showTextEnter(MENU_CLAN_NAME, "Напишите имя клана", "");
			else
			{
				newClanName = text.trim();
				// The two values fill the two placeholders in order: the name, then the cost.
				showYesNoMenu(MENU_CLAN_CREATE, Mystery.stringFormat("Создать клан % за %\u027e\u027f?", new String[]{ newClanName, String.valueOf(Com.c_clan_create_cost) }));
			}
			break;
		case MENU_PHOTO_RENAME:
			// Renames only when confirmed and not blank; list 67 opens again in either case.
			if(res && text.trim().length() > 0)
				sendPhotoAction(4641000, photosIds[curPhoto], text.trim());
			showListMenu(67);
			break;
		}
	}
	
	protected void onYesNoEnterEvent(int menuId, boolean res) throws Exception
	{
		switch(menuId)
		{
		case 53:
			if(res)
			{
				// Starts the progress bar and passes clan action 108 to Com, then shows menu 51.
				Com.PrBarTh.Set(true);
				Com.ProcessClanActions(108);
			}
			showListMenu(51);
			break;
		case MENU_CLAN_CREATE:
			if(!res)
			{
				showListMenu(48);
				break;
			}
			Com.PrBarTh.Set(true);
			NetRequest request = new NetRequest();
			// pack stays -1 on an exception, which shows the generic failure text.
			int pack = -1;
			try
			{
				request.writeHeader(4420000);
				request.dos.writeUTF(newClanName);
				Com.sendRequest(request);
				pack = request.dis.readInt();
				if(pack == 4420001)
					IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			Com.PrBarTh.Stop();
			// A taken name reopens the prompt with the previous name filled in; every other result
			// shows its message and returns to clan menu 48.
			if(pack == 4420002)
			{
				showFloatMessage("Имя клана занято");
				showTextEnter(MENU_CLAN_NAME, "Напишите имя клана", newClanName);
			}
			else
			{
				showFloatMessage(pack == 4420001 ? "Клан создан!" : pack == 4420003 ? "Не хватает кристаллов!" : "Провал!");
				showListMenu(48);
			}
			break;
		case 165:
			if(res)
				BattleTh.finishBattle();
			else
				closeMenu();
			break;
		case 166:
		{
			// Sends the yes or no answer. "Invitation expired" appears only when the player
			// accepted and the server did not confirm.
			Com.PrBarTh.Set(true);
			NetRequest answer = new NetRequest();
			try
			{
				answer.writeHeader(7910000);
				answer.dos.writeBoolean(res);
				Com.sendRequest(answer);
				if(answer.dis.readInt() == 7910001)
					IndirectNetworkHandler.instance.loadFromStreamAndApply(answer.dis);
				else if(res)
					showFloatMessage("Приглашение устарело");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			Com.PrBarTh.Stop();
			closeMenu();
			break;
		}
		case 169:
			if(res)
				Com.midlet.quit();
			else
				showListMenu(1);
			break;
		case MENU_RECOVERY:
			if(res)
				sendPasswordRecovery();
			else
				showListMenu(1);
			break;
		case MENU_PHOTO_DELETE:
			if(res)
				sendPhotoAction(4642000, photosIds[curPhoto], null);
			showListMenu(67);
			break;
		case MENU_QUEST_REFUSE:
			if(res)
			{
				// After a refusal the menu returns to the quest list, or closes on the 199 path;
				// cancelling returns to the action menu of that path.
				refuseQuest();
				if(questsBackId >= 0)
					showListMenu(questsBackId);
				else
					closeMenu();
			}
			else
				showListMenu(questsBackId >= 0 ? 191 : 235);
			break;
		case 204:
		case 249:
			// 204 surrenders and 249 retreats; the menu closes either way.
			if(res)
				sendBattleLeave(menuId == 204);
			closeMenu();
			break;
		}
	}
	
	protected void onOKMenuEvent(int menuId)
	{
		switch(menuId)
		{
		case 24:
		case 25:
			BattleTh.appleBattleRes();
			break;
		case 172:
			// Unlocks menus, lifts the replace lock when BlackTh exists, and sets CoverTh to 2.
			MenuManager.instance.unlockMenu();
			if(Com.BlackTh != null)
				Com.BlackTh.setLockReplace(false);
			Com.CoverTh.Set(2);
			break;
		case 196:
			// OK on quest details returns to its action menu, and OK on the tracked quest info
			// (199) opens 235.
			showListMenu(191);
			break;
		case 199:
			showListMenu(235);
			break;
		case MENU_EMAIL_SENT:
			showListMenu(1);
			break;
		default:
			closeMenu();
			break;
		}
	}
}
