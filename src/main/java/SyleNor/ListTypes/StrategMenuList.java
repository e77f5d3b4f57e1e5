package SyleNor.ListTypes;

import Base.GameCommons;

import Engine.Mystery;

import SyleNor.MenuList;
import SyleNor.MenuSupport;

import Moduls.Strategist;

//Меню для страницы стратега
public class StrategMenuList extends MenuList{
	public StrategMenuList(int id,int background,String s){
		super(id,background,s);
		// Hint order matches item numbers 0..3.
		hints=Mystery.vectorFromString("Твои качества|Посмотри свои умения|Твои квесты|Фотографии");	
	}

	//Действие для главной страницы меню<br>
	//@param menu - идентификатор меню<br>
	//@return - идентификатор меню, которое должно отобразиться по нажатии "BACK"<br>
	protected int onGenerateBackIdEvent(int menu){
		// Opened from the game menu, the back id is -2 instead of the default.
		if (GameCommons.instance.isFromGameMenu) return -2;
		
		 return super.onGenerateBackIdEvent(menu);		
	}
    //Событие выбора пункта меню<br>
	//@param pucta - номер выбранного пункта меню
	protected void onListClickEvent(int menu, int pucta)  throws Exception{
		// Switches on the item number only; the menu id is not used.
		switch (pucta){
		case 0:{
			//Качества
			(new MainMenuList()).showHeroMenu();
			break;
		}
		case 1:{
			//Умения
			showListMenu(7);
			break;
		}
		case 2:{
			//Квесты
			OtherMenuList.showQuestsMenu(false);
			break;
		}
		case 3:{
			// Sets the strategist id to the player's own before opening menu 67.
			MenuSupport.instance.tempStartegId=Strategist.instance.id;
		    showListMenu(67);
			//Фотографии
			break;
		}

	}
}
}
