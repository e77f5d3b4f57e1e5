/*
 * Start menu with four items, each with a hint. A click sets MenuSupport.newGameMode (1 new game,
 * 0 continue, 2 password) and then opens menu 2 or name selection on a new OtherMenuList. Item 3
 * asks for exit confirmation under back index 169. Text entry results are ignored.
 */
package SyleNor.ListTypes;

import Engine.Mystery;

import SyleNor.MenuList;
import SyleNor.MenuSupport;

public class FirstMenuList extends MenuList {
    public FirstMenuList(int id, int backMenu, String _imPath) {
        super(id, backMenu, _imPath);
        hints = Mystery.vectorFromString("Выбери и начни новую игру|Продолжи игру с места последнего выхода|Выбери для получения пароля на почту|Выйти из игры");
    }

    protected void onListClickEvent(int menuID, int num) throws Exception {
        switch (num) {
            case 0:
                //Стратег
                MenuSupport.instance.newGameMode = 1;
                // Clearing this flag before menu 2 marks the new game as started from the start
                // menu.
                MenuSupport.instance.isCreateStrategFromServiceMenu = false;
                showListMenu(2);
                break;
            case 1:
                MenuSupport.instance.newGameMode = 0;
                new OtherMenuList().startSelectNameMenu();
                break;
            case 2: //password
                MenuSupport.instance.newGameMode = 2;
                new OtherMenuList().startSelectNameMenu();
                break;
            case 3://выйти
                new OtherMenuList().showYesNoMenu(169, "Выйти из игры?");
                break;
        }
    }

    protected void onTextEnterEvent(int backIndex, boolean res, String st) throws Exception {
    }
}
