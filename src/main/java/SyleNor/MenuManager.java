/*
 * Routes menu requests to a fixed table of MenuList objects and fronts a single GUIHandler that
 * draws them. Callers use the static instance. They call init once so the handler gets its fonts
 * and sizes and registers this manager as its event listener. Each request by id is resolved
 * through getMenuListById, which scans the table for the first list whose joint ids contain that
 * id. Text-entry results come back through textEnterResult and are dispatched the same way. After
 * that, the current list receives a close event. The handler calls back into onStartShowMenus,
 * onEndShowMenus and onMenuContentChanged, which tie menu display to the game thread and to the
 * floating text.
 */
package SyleNor;

import Base.Com;
import Base.GameCommons;

import Engine.MystFont;

import SyleNor.ListTypes.AvatarMenuList;
import SyleNor.ListTypes.BattleListMenuList;
import SyleNor.ListTypes.ChatMenuList;
import SyleNor.ListTypes.ClanMembersMenuList;
import SyleNor.ListTypes.ClanMenuList;
import SyleNor.ListTypes.FirstMenuList;
import SyleNor.ListTypes.ItemsMenuList;
import SyleNor.ListTypes.LiederActionsMenuList;
import SyleNor.ListTypes.MainMenuList;
import SyleNor.ListTypes.MarketMenuList;
import SyleNor.ListTypes.NeighborsMenuList;
import SyleNor.ListTypes.OtherMenuList;
import SyleNor.ListTypes.PartyMemberActionList;
import SyleNor.ListTypes.PartyMembersMenuList;
import SyleNor.ListTypes.ServicesMenuList;
import SyleNor.ListTypes.SkillsMenuList;
import SyleNor.ListTypes.StrategMenuList;
import SyleNor.ListTypes.TradeMenuList;
import SyleNor.ListTypes.TrustMenuList;

public final class MenuManager extends GUIHandlerEvents
{
	// each entry: menu id, back (parent) id, item captions
	private final static MenuList[] _menuLists = new MenuList[] {
			new MainMenuList(0, -2, "\u025a\u025bМИР|\u025c\u025dЧАТ|\u025e\u025fГЕРОЙ|\u0260\u0261ИНВЕНТАРЬ|\u0262\u0263БОНУСЫ|\u0264\u0265НАСТРОЙКИ"),
       new MainMenuList(71, 0, "Помощь|Информация|Подпись|Шрифт чата|Расширенный интерфейс|Компас|Поток чата|Миникарта|Отказ от сделок|Отказ от нападений|Отказ от отряда|Авто-починка|Авто-вход|Сменить пароль|Выход из игры"),
       new MainMenuList(36, 0, "Карта|Сделки|Нападения|Соседи|Цитадели|Клан|Отряд|Рынок|Записи боёв"),
       new FirstMenuList(1, -1, "Начать игру|Продолжить игру|Забыл пароль|Завершить игру"),
       new ChatMenuList(58, 0, "Общий чат|Чат клана|Чат отряда|Приват|Друзья|Игнор"),
       new ChatMenuList(59, 58, ""),
       new ChatMenuList(90, 58, ""),
       new ChatMenuList(216, 58, ""),
       new ChatMenuList(218, 216, ""),
       new ChatMenuList(217, 216, ""),
       new ChatMenuList(91, 90, ""),
       new AvatarMenuList(2, 1, new String[0]),
       new ServicesMenuList(37, 0, "+\u027e\u027fКристаллы|Донаты||Золото|Переобучение|Премиум|Безопасность|Вместимость|Смена расы|Смена пола|Смена имени питомца"),  
       new ServicesMenuList(92, 37, ""),
       new StrategMenuList(4, 0, "Качества|Умения|Квесты|Фотографии"),
       new ServicesMenuList(82, 37, "\u033e\u033fМужской|\u033c\u033dЖенский"),
       new ServicesMenuList(85, 37, ""),
       new ServicesMenuList(228, 37, ""),
       new ServicesMenuList(230, -2, ""),
       new ServicesMenuList(231, -2, ""),
       new NeighborsMenuList(250, 36, ""),
       new NeighborsMenuList(70, 36, ""),
       new NeighborsMenuList(63, 36, "О герое|Изучить|Пригласить в отряд|Напасть|Приват|Торговать|Фотографии"),
       new ClanMenuList(48, 36, "\u027e\u027fСоздать клан|О нас|Добавить иконку|Соклановцы|Заявки|Казна|Пополнить казну|События|Покинуть клан|Все кланы Предела"),
       new ClanMenuList(80, 48, new String[0]),
       new ClanMembersMenuList(81, 80, new String[0]),
       new ClanMembersMenuList(51, 48, new String[0]),
       new ClanMenuList(94, 36, new String[0]),
       new ClanMenuList(95, 94, new String[0]),

       new LiederActionsMenuList(55, 51, "\u027e\u027fК другу!|Дать из казны|Торговать|Выгнать|Звания|Переходы|Бои с монстрами|Бои с героями|Отдать власть!|Это ты"),
       new LiederActionsMenuList(57, 55, ""),
       
       new PartyMembersMenuList(87, 36, new String[0]),
       new PartyMemberActionList(88, 87, "Выгнать|Сделать лидером|Покинуть отряд"),
       
       new BattleListMenuList(64, 36, new String[0]),
       new TrustMenuList(43, 36, new String[0]),
       new SkillsMenuList(7, 4, new String[0]),
       new MarketMenuList(100, 36, "Предложения|Твои товары|События|Поиск"),
       new MarketMenuList(103, 100, "Продажи|Возвраты|Покупки"),
       new MarketMenuList(101, 100, ""),
       new MarketMenuList(102, 100, ""),
       new MarketMenuList(104, 100, ""),
       new ItemsMenuList(5, 0, ""),
       new ItemsMenuList(10, 5, ""),
       new ItemsMenuList(11, 10, "Надеть|Снять|Использовать|Заточить|Перековать|Открыть|Открыть до предела|Призвать|Обучить|Дать образ|Починить|Выставить на рынок|Сбыть"),
       new ItemsMenuList(207, 11, ""),

       new ItemsMenuList(97, 11, "Бег|Притягивание|Отдача|Усиление от союзников|Заморозка|Поджог|Дистанция|Здоровье"),
       new OtherMenuList(19, 71, ""),
       new OtherMenuList(60, 59, "5 минут|10 минут|1 час|3 часа"),
       new OtherMenuList(61, 71, "Малый|Средний|Большой"),
       new OtherMenuList(206, 71, "Всегда|При остановке|Никогда"),
       new OtherMenuList(209, 71, "Все|Приваты и Отряд|Клан и Отряд|Ничего"),
       new OtherMenuList(236, 71, "Всегда|Только текст|Только значки|Никогда"),
       new OtherMenuList(66, 37, ""),
       new OtherMenuList(67, 4, ""),
       new OtherMenuList(52, 63, ""),
       new OtherMenuList(68, 67, ""),
       new OtherMenuList(215, 48, ""),
       new OtherMenuList(69, 67, "Посмотреть|Переименовать|Удалить"),
       new OtherMenuList(190, -2, ""),
       new OtherMenuList(191, 190, ""),
       new OtherMenuList(196, -2, ""),
       new OtherMenuList(199, -2, ""),
       new OtherMenuList(200, 4, ""),
       new OtherMenuList(235, -2, "Следить|Отказаться"),
       new OtherMenuList(226, -2, "Оценить|Позже"),
       new OtherMenuList(227, -2, "Поделиться|Отлично!"),
       TradeMenuList.instance,
       };

	/**
	 * Single shared manager, created when the class initializes.
	 */
	public static MenuManager instance = new MenuManager();
	
	/**
	 * One handler draws all menu windows; every display, lock and resize call is forwarded to it.
	 */
	public GUIHandler guiHandler = new GUIHandler ();

	/**
	 * Read by textEnterResult, activateListEl and getCurMenuList. While it is null, the first two
	 * skip their list call and the getter returns null.
	 */
	protected MenuList curMenuList = null;
	
	/**
	 * Passes this manager as the last argument, so the handler's later events arrive at the
	 * callback methods below.
	 */
	public void init (final MystFont _font, final MystFont _fontDigit, final boolean _animatedMenu, final int _menuLineHeight, 
					final int _menuFrameSoft, final int _menuTextSoft, final int width, final int height)
	{
		guiHandler.init(_font,  _fontDigit, _animatedMenu,  _menuLineHeight, 
						_menuFrameSoft, _menuTextSoft, width, height, this);
	}
	
	public void onChangeResolution (final int width, final int height, final boolean onlyGeometry)
	{
		guiHandler.onChangeResolution(width, height, onlyGeometry);
	}
	
	/**
	 * Any change in menu content makes the game reposition its floating text, so that text tracks
	 * the new menu layout.
	 */
	public void onMenuContentChanged ()
	{
		GameCommons.instance.repositionateFloatText ();
	}
	
	/**
	 * Player controls are disabled when menus start showing, but only once the game thread exists.
	 * Before that the call is skipped rather than failing.
	 */
	public void onStartShowMenus ()
	{
		if (Com.GameTh != null)
			Com.GameTh.playerControllDisableAll();
	}
	
	public void onEndShowMenus ()
	{
	}

	/**
	 * An id that matches no list makes getMenuListById return null, and this call then throws a
	 * NullPointerException.
	 */
	public void showMenu (final int id)
	{
		getMenuListById(id).showListMenuInner(id, false);
	}

	public void showMenu (final MenuList menuList, final int id)
	{
		menuList.showListMenuInner(id, false);
	}	
	
	public boolean isMenuVisible()
	{
		return guiHandler.isActive ();
	}	
	
	/**
	 * The menuId and id given here are the same pair that textEnterResult takes to find the list
	 * that handles the answer.
	 */
	public void textEnterSystem (final String prompt, final String text, final int menuId, final int id, final int maxEnterLen)
	{
		Com.textWrite.activate(0, prompt, text, menuId, id, false, maxEnterLen);
	}
	
	/**
	 * The entered text goes to the list that owns menuId, and then the current list gets a close
	 * event for its own current menu. Any exception, including a null lookup for an unknown
	 * menuId, is printed and swallowed. In that case the close event is skipped.
	 */
	public void textEnterResult(final int menuId, final int id, boolean res, String result)
	{
		try
    {
			getMenuListById(menuId).onTextEnterEvent(id, res, result);
			
			if (curMenuList != null)
				curMenuList.onCloseMenuEvent(curMenuList.curMenuId);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Linear scan over every list and each of its joint ids. It returns the first match, or null
	 * when no list claims the id.
	 */
	public MenuList getMenuListById(final int id)
	{
		for (int listIndex = 0; listIndex < _menuLists.length; listIndex++)
		{
			int jointIds[] = _menuLists[listIndex].getJointIds();
			
			for (int idIndex = 0; idIndex < jointIds.length; idIndex++)
				if (jointIds[idIndex] == id)
					return _menuLists[listIndex];
		}
		return null;
	}

	public void closeMenu() 
	{
		guiHandler.hideAllWindows();
	}

	/**
	 * While locked, the handler's replace lock is set. unlockMenu clears it again.
	 */
	public void lockMenu()
	{
		guiHandler.setLockReplace(true);
	}
	
	public void unlockMenu()
	{
		guiHandler.setLockReplace(false);
	}

	/**
	 * Does nothing when no list is current. Otherwise, exceptions from the list's activateEl
	 * propagate to the caller.
	 */
	public void activateListEl(final int id) throws Exception
	{
		if (curMenuList != null)
			curMenuList.activateEl(id);
	}
	
	public MenuList getCurMenuList()
	{
		return curMenuList;
	}
	
}
