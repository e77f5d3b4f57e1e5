/*
 * Shows a system text box over the main screen and hands the typed text back to the menu that
 * opened it when Send or Cancel is pressed. activate stores where the result goes and switches the
 * display to the box. commandAction then starts a MessSender thread, which reads the text and
 * calls diactivate to restore the main screen and report to MenuManager. The done flag is false
 * only while such a thread runs.
 */
package Base;

import SyleNor.MenuManager;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Класс для ввода текстовой информации.
 */
public class TextWrite implements CommandListener {


    public final static int MODE_NONE = 0;          //режим ожидания
    public final static int MODE_ABOUT_ME = 1;      //режим ввода лозунга
    public final static int MODE_ABOUT_CLAN = 2;    //режим ввода инфы про клан

    public int mode = MODE_ABOUT_ME;
    public boolean isActive = false;            //активен или не


    //компненты окна
    private Command exitCommand = new Command("Отмена", Command.SCREEN, 1);
    private Command okCommand = new Command("Отправить", Command.BACK, 1);
    private TextBox form = null;


    /**
     * Cleared by commandAction and set back by the MessSender thread once diactivate returns, so
     * only one send or cancel runs at a time.
     */
    private boolean done = true;
    //menu info после завершения редактирования
    private boolean hideMenu = false;       //убирать ли все окна по завершению
    //-1 - не проверрять вообще
    private int backMenuId = 0;            //индекс вызываемого меню
    private int backIndex = 0;              //для некоторых id меню ставитьданный параметр


    public TextWrite() {
        // One box is built here and reused; activate replaces its title, size limit and text each
        // time.
        form = new TextBox("", "", 512, TextField.EMAILADDR);
        form.addCommand(okCommand);
        form.addCommand(exitCommand);
        form.setCommandListener(this);
    }

    public void initSystemGUI() {
        if (form == null) {
            System.out.println("TextWrite fail initSystemGUI");
        }
    }

    /**
     * The limit is set before the initial text, so initText must fit within maxLen or the TextBox
     * rejects it.
     */
    public void activate(int wMode, String headetText, String initText, int backMenuId, int backIndex, boolean hideMenu, int maxLen) {
        isActive = true;
        this.hideMenu = hideMenu;
        this.backIndex = backIndex;
        this.backMenuId = backMenuId;

        mode = wMode;
        form.setTitle(headetText);
        form.setMaxSize(maxLen);
        form.setString(initText);

        Com.mainTh.onOutFromCurrentDisplay();
        Com.display.setCurrent(form);
        // Waits for a still-running send thread to finish before returning.
        while (!done) {
            Thread.yield();
        }
        done = true;
    }

    public void diactivate(boolean res, String text) {
        if (isActive) {
            Com.mainTh.onInToCurrentDisplay();
            Com.cht_Moder = false;
            isActive = false;
            Com.display.setCurrent(Com.mainTh);
            // A negative backMenuId, such as -1, skips reporting the result.
            if (backMenuId >= 0) {
                int backMenuId = this.backMenuId;
                MenuManager.instance.textEnterResult(backMenuId, backIndex, res, text);
            }
            if (hideMenu) {
                MenuManager.instance.closeMenu();
            }
        }
    }

    /**
     * Unlike diactivate, closes the menu first and passes no text back.
     */
    public void totalExit() {
        if (isActive) {
            MenuManager.instance.closeMenu();
            Com.mainTh.onInToCurrentDisplay();
            Com.cht_Moder = false;
            isActive = false;
            Com.display.setCurrent(Com.mainTh);
        }
    }

    public void commandAction(Command c, Displayable s) {
        // Both branches require done, so a second press while a thread is running is ignored.
        if (c == okCommand && done) {
            done = false;
            MessSender ms = new MessSender();
            ms.mode2 = 1;
            new Thread(ms).start();
        }
        if (c == exitCommand && done) {
            done = false;
            MessSender ms = new MessSender();
            ms.mode2 = 2;
            new Thread(ms).start();
        }
    }

    public class MessSender implements Runnable {
        public int mode2 = 0;

        /**
         * The text is read before the status message overwrites the box; mode2 1 reports true, 2
         * reports false.
         */
        public void run() {
            if (mode2 == 1) {
                String s = form.getString();
                form.setString("Отправка...");
                diactivate(true, s);
            } else if (mode2 == 2) {
                String s = form.getString();
                form.setString("Выход...");
                diactivate(false, s);
            }
            TextWrite.this.done = true;
        }
    }
}
