/*
 * Runs the MIDlet lifecycle and the launch screens shown before the game. The constructor puts the
 * display and the MIDlet into the shared Com statics and registers for framework callbacks.
 * startApp reads device properties, creates the main thread once and builds the GPRS form, whose
 * commands lead from a notice screen either to play or to a settings form. Saved settings go back
 * into Com, and loading continues through continueLoad0, which may ask about caching, and then
 * continueLoad1, which hands the display to the main thread. pauseApp, startApp and quit share
 * static guards so that a resume restores painting and quit resets for a fresh start.
 */
package Base;

import Engine.Mystery;

import SyleNor.ListTypes.OtherMenuList;
import SyleNor.ListTypes.ServicesMenuList;
import SyleNor.MenuManager;

import ralroto.client.BattleNetTh;

import com.welvoto.framework.FrameWork;
import com.welvoto.framework.FrameWorkEventsListener;
import com.welvoto.framework.NativePaymentBundle;

import java.io.IOException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class FeastOfWar extends MIDlet implements FrameWorkEventsListener {

    /**
     * Filled in by startApp only from device properties that are present; a missing property
     * leaves the field as it was.
     */
    public static String platform, configuration, profiles, codeBaseUrl;
    public static String browserPrefControl;
    /**
     * wasStartApp limits the first-time setup in startApp to one run per session, and wasStartLoad
     * does the same for continueLoad1; quit clears both so a later start initialises again.
     */
    private static boolean wasStartApp = false, wasStartLoad = false;
    /**
     * Holds 0 when no pause has been recorded, 1 when painting was already stopped before the
     * pause and 2 when it was running; startApp reads it back on resume.
     */
    private static int wasStopPaintBeforePause = 0;

    /**
     * Com.display and Com.midlet are set here, before startApp or any form needs them; registering
     * the listener routes the framework callbacks below to this instance.
     */
    public FeastOfWar() {
        Com.display = Display.getDisplay(this);
        Com.midlet = this;
        FrameWork.getInstance().setListener(this);
    }

    @Override
    public void unsupportedTextureSize() {
        Com.SaveMainData(2, 1);
    }

    /**
     * A null image is ignored; an IOException from processing the picked file shows a floating
     * error text instead of being thrown.
     */
    public void onIncomeImagePick(byte[] imageData, String imgType, int idx) {
        if (imageData != null) {
            try {
                OtherMenuList.processFilePick(idx, imageData, imgType, null, "", null);
            } catch (IOException e) {
                GameCommons.instance.showFloatText("Ошибка");
            }
        }
    }

    @Override
    public void externalExitEvent() {
        // A framework exit request goes through the same full shutdown as the Exit command.
        quit();
    }

    @Override
    public void onNativePaymentsBundlesIncome(NativePaymentBundle[] nativeBundles) {
        // Stores the array reference given by the framework for the services menu to read.
        ServicesMenuList.nativeBundles = nativeBundles;
    }

    @Override
    public void onNativeAuthData(String playerIDwithSchemeCode, String authTokenWithSchemeCode) {
        //тут можно обработать данные о игроке и токене
    }

    /**
     * Created on the first startApp and set to null by quit, so a non-null value on a later
     * startApp means the app is resuming.
     */
    public static GPRS gprs;

    @Override
    public void startApp() {
        // Only the first call in a session reads properties and creates the main thread; resumes
        // skip to the restore steps below.
        if (!wasStartApp) {
            wasStartApp = true;

            try {
                // Each property is checked for null before it is copied, so an absent property
                // does not overwrite the field.
                if (System.getProperty("microedition.platform") != null) {
                    platform = System.getProperty("microedition.platform");
                }
                if (System.getProperty("microedition.profiles") != null) {
                    profiles = System.getProperty("microedition.profiles");
                }
                if (System.getProperty("microedition.configuration") != null) {
                    configuration = System.getProperty("microedition.configuration");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Falls back to an empty string when nothing has set this before startApp.
            if (FeastOfWar.browserPrefControl == null) {
                FeastOfWar.browserPrefControl = "";
            }
            try {
                // Com.isAndroid is true exactly when the application property "not-android-flag"
                // is absent.
                Com.isAndroid = getAppProperty("not-android-flag") == null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reuses an existing main thread.
            if (Com.mainTh == null) {
                Com.mainTh = new MainTh();
            }
        }

        // Puts back the paint state saved by pauseApp. For example, a value of 2 means painting
        // was running, so stopPaint becomes false; 0 means no pause was recorded and stopPaint is
        // left alone.
        if (wasStopPaintBeforePause != 0) {
            Com.mainTh.stopPaint = wasStopPaintBeforePause == 1;
        }

        // Runs on every startApp, including resumes.
        Com.initSystemGUI();

        // On the first start the GPRS constructor shows the notice form. On a resume the main
        // thread is allowed to work again, which undoes the stopFunctionate set by pauseApp.
        if (gprs == null) {
            gprs = new GPRS("ПОСЛЕДНИЙ ПРЕДЕЛ\nwww.gamesite.example\nНачав игру, вы автоматически подтверждаете своё согласие с пользовательским соглашением игры и её правилами. Ознакомиться с пользовательским соглашением и правилами можно по адресу http://www.gamesite.example/rules.html\nДля игры необходимо постоянное подключение к интернету.");
        } else {
            Com.mainTh.stopFunctionate = false;
        }
    }

    @Override
    public void pauseApp() {
        // Records whether painting was already stopped, so that a resume does not turn on painting
        // that was off before the pause.
        if (Com.mainTh != null) {
            wasStopPaintBeforePause = Com.mainTh.stopPaint ? 1 : 2;
            Com.mainTh.stopPaint = true;
            Com.mainTh.stopFunctionate = true;
            // Painting and work are halted before the release call, so nothing runs while the app
            // is paused.
            Com.mainTh.callReleasAllEvent();
        }
    }

    @Override
    public void destroyApp(boolean unc) {
        // Only clears the start flag; the shutdown of threads and the socket happens in quit.
        Com.flgs_MidletStart = false;
    }

    /**
     * Drives the launch forms on one shared Form. The notice screen leads on OK to a second notice
     * with Play and Settings, and Settings leads to the options form; both paths end in
     * continueLoad0.
     */
    public class GPRS implements CommandListener {

        Command exitCommand = null; // The exit command
        Command okCommand = null, playCommand = new Command("ИГРАТЬ", Command.SCREEN, 1), settingsCommand = new Command("Настройки", Command.BACK, 1),
                netCommand = null, daCommand = null, net2Command = null, da2Command = null;
        /**
         * Guard for commandAction: it is cleared while a command is handled and set again
         * afterwards, so a second command arriving during handling is dropped.
         */
        boolean done = true;
        Form form = null;
        StringItem infoItem = null;
        /**
         * Numeric fields up to three characters, filled from Com in setSettings and parsed back
         * when the settings are saved.
         */
        public TextField choiceFieldMenuHeight = new TextField("Размер строк меню (0-9):", "0", 3, TextField.NUMERIC),
                choiceFieldSoftHeight = new TextField("Размер нижней строки (0-9):", "0", 3, TextField.NUMERIC);
        Command ok3Command = null;
        /**
         * Each group's item order defines the value stored in Com, since the save branch reads the
         * selected index. choiceGroupRender stays null unless both render types are supported.
         */
        public ChoiceGroup choiceGroupPers = new ChoiceGroup("Герои:", Choice.EXCLUSIVE),
                choiceGroupDec = new ChoiceGroup("Декорации:", Choice.EXCLUSIVE),
                choiceGroupMons = new ChoiceGroup("Монстры:", Choice.EXCLUSIVE),
                choiceGroupTile = new ChoiceGroup("Ландшафт:", Choice.EXCLUSIVE),
                choiceGroupAura = new ChoiceGroup("Отображать ауры:", Choice.EXCLUSIVE),
                choiceGroupDump = new ChoiceGroup("Тип кеширования (установите второй вариант, если телефон загружает графику при каждом новом запуске игры):", Choice.EXCLUSIVE),
                choiceGroupBuff = new ChoiceGroup("Использовать графическую память:", Choice.EXCLUSIVE),
                choiceGroupCover = new ChoiceGroup("Рисовать заставку:", Choice.EXCLUSIVE),
                choiceGroupTuch = new ChoiceGroup("Тач управление героем:", Choice.EXCLUSIVE),
                choiceGroupRender = null,
                choiceGroupAnimMenu = new ChoiceGroup("Анимация меню:", Choice.EXCLUSIVE),
                choiceGroupIsAllBad = new ChoiceGroup("Совсем не работает?", Choice.EXCLUSIVE);

        /**
         * Builds all commands and shows the first form with only Exit and OK attached.
         */
        public GPRS(String set) {

            //команды
            done = true;
            infoItem = new StringItem("Внимание!\n", set);
            exitCommand = new Command("Выйти", Command.SCREEN, 1);
            okCommand = new Command("OK", Command.BACK, 1);
            netCommand = new Command("Нет", Command.CANCEL, 1);
            daCommand = new Command("Да", Command.OK, 1);
            net2Command = new Command("Далее", Command.SCREEN, 1);
            da2Command = new Command("Игнор", Command.BACK, 1);
            ok3Command = new Command("OK", Command.BACK, 1);

            // формы
//- Первая форма
            form = new Form("Сообщение");
            form.append(infoItem);
            form.addCommand(exitCommand);
            form.addCommand(okCommand);
            form.setCommandListener(this);
            Com.display.setCurrent(form);
        }

        /**
         * Resets the form to the info text alone by removing every command this class uses, so
         * callers can attach just the commands for the next screen.
         */
        public void setFormThis() {
            //- Первая форма
            form.deleteAll();
            form.removeCommand(exitCommand);
            form.removeCommand(okCommand);
            form.removeCommand(ok3Command);
            form.removeCommand(netCommand);
            form.removeCommand(daCommand);
            form.removeCommand(net2Command);
            form.removeCommand(da2Command);
            form.removeCommand(playCommand);
            form.removeCommand(settingsCommand);
            form.append(infoItem);
        }

        /**
         * Builds the options form: it fixes the screen size, loads the saved settings and
         * preselects each control from the current Com values. The only command added is
         * ok3Command, which saves.
         */
        public void setSettings() {

            setFormThis();
            StatCollect.startMesure();
            Com.settingsChanged = false;
            Com.chatFontSize = 8;

            // The size reported by the main thread is clamped to 128..10000 in each dimension. For
            // example, 120x2000 becomes 128x2000.
            Com.ScreenFullW = Com.mainTh.getWidth();
            Com.ScreenFullH = Com.mainTh.getHeight();
            if (Com.ScreenFullW < 128) {
                Com.ScreenFullW = 128;
            }
            if (Com.ScreenFullW > 10000) {
                Com.ScreenFullW = 10000;
            }
            if (Com.ScreenFullH < 128) {
                Com.ScreenFullH = 128;
            }
            if (Com.ScreenFullH > 10000) {
                Com.ScreenFullH = 10000;
            }
            Com.ScreenCurW = Com.ScreenFullW;
            Com.ScreenCurH = Com.ScreenFullH;
            Com.cameraScreen.setCw(Com.ScreenCurW);
            Com.cameraScreen.setCh(Com.ScreenCurH);
            Com.initCameras();

            StatCollect.fixMesure("setSettings start");
            // Fills the Com settings fields that the controls below are preselected from.
            Com.LoadMainData();
            StatCollect.fixMesure("setSettings Com.LoadMainData");
            form.deleteAll();
            form.removeCommand(exitCommand);
            form.removeCommand(okCommand);
            StatCollect.fixMesure("setSettings remove");
            form.append(new StringItem("НАСТРОЙКИ", "Если игра не идет на максимальных настройках, попробуйте уменьшить значения некоторых из параметров."));
            StatCollect.fixMesure("setSettings append first");
            choiceFieldMenuHeight.setString(String.valueOf(Com.menuLineAddingHeight));
            form.append(choiceFieldMenuHeight);
            choiceFieldSoftHeight.setString(String.valueOf(Com.softLineAddingHeight));
            form.append(choiceFieldSoftHeight);

            // тачскрины
            choiceGroupTuch.append("Тач", null);
            choiceGroupTuch.append("Клавиши", null);
            boolean[] b_d = new boolean[]{false, false};
            // Maps touchControlType to a list row: a value of 4 selects row 0 ("Touch") and the
            // values 0 to 3 select row 1 ("Keys"). touchControlType must be 0 to 4 here.
            int[] x = new int[]{1, 1, 1, 1, 0};
            b_d[x[Com.touchControlType]] = true;

            choiceGroupTuch.setSelectedFlags(b_d);
            form.append(choiceGroupTuch);

            // выбор рендера, если поддерживаются оба
            if (FrameWork.getInstance().isSupportRenderType(1)
                    && FrameWork.getInstance().isSupportRenderType(2)) {
                // Shown only when the framework supports both render types 1 and 2. Row 0 stands
                // for type 1 and row 1 for type 2.
                choiceGroupRender = new ChoiceGroup("Рендер (выберите canvas, если чат квадратами):", Choice.EXCLUSIVE);
                choiceGroupRender.append("Canvas(надежнее, но медленнее)", null);
                choiceGroupRender.append("OpenGL(быстрее, но рискованно)", null);
                b_d = new boolean[]{false, false};
                // When the current type is neither 1 nor 2, no row is preselected.
                if (FrameWork.getInstance().getCurrentRenderType() == 1) {
                    b_d[0] = true;
                }
                if (FrameWork.getInstance().getCurrentRenderType() == 2) {
                    b_d[1] = true;

                }

                choiceGroupRender.setSelectedFlags(b_d);
                form.append(choiceGroupRender);
            }

            // анимация меню
            choiceGroupAnimMenu.append("С анимацией", null);
            choiceGroupAnimMenu.append("Без анимации", null);
            b_d = new boolean[]{false, false};
            // animationLevel is used directly as the row, so it must be 0 or 1.
            b_d[Com.animationLevel] = true;

            choiceGroupAnimMenu.setSelectedFlags(b_d);
            form.append(choiceGroupAnimMenu);

            // первый выбор стратегов
            choiceGroupPers.append("Максимум", null);
            choiceGroupPers.append("Высокое", null);
            choiceGroupPers.append("Средне", null);
            choiceGroupPers.append("Низкое", null);
            choiceGroupPers.append("Минимум", null);
            b_d = new boolean[]{false, false, false, false, false};
            // strategsLevel must be 0 to 4, matching the five rows above from "Maximum" to
            // "Minimum".
            b_d[Com.strategsLevel] = true;

            choiceGroupPers.setSelectedFlags(b_d);
            form.append(choiceGroupPers);

            // второй выбор
            choiceGroupDec.append("Максимум", null);
            choiceGroupDec.append("Средне", null);
            b_d = new boolean[]{false, false};
            // decorsLevel, and likewise monstersLevel and tilesLevel below, must be 0 or 1.
            b_d[Com.decorsLevel] = true;

            choiceGroupDec.setSelectedFlags(b_d);
            form.append(choiceGroupDec);

            // третий выбор
            choiceGroupMons.append("Максимум", null);
            choiceGroupMons.append("Средне", null);
            b_d = new boolean[]{false, false};
            b_d[Com.monstersLevel] = true;

            choiceGroupMons.setSelectedFlags(b_d);
            form.append(choiceGroupMons);

            // четвертый выбор
            choiceGroupTile.append("Максимум", null);
            choiceGroupTile.append("Средне", null);
            b_d = new boolean[]{false, false};
            b_d[Com.tilesLevel] = true;
            choiceGroupTile.setSelectedFlags(b_d);
            form.append(choiceGroupTile);

            // пятый выбор
            choiceGroupAura.append("ДА (больше памяти)", null);
            choiceGroupAura.append("НЕТ (меньше памяти)", null);
            b_d = new boolean[]{false, false};
            // Row 0 means auras are on.
            b_d[Com.drawAuras ? 0 : 1] = true;
            choiceGroupAura.setSelectedFlags(b_d);
            form.append(choiceGroupAura);

            // выбор режима дапа
            choiceGroupDump.append("Аппарат решает о кеше", null);
            choiceGroupDump.append("Кеш будет всегда", null);
            choiceGroupDump.append("Без кеша", null);
            b_d = new boolean[]{false, false, false};
            // dumpWorkType runs from 1 to 3, so subtracting one gives rows 0 to 2; any other value
            // throws ArrayIndexOutOfBoundsException.
            b_d[Com.dumpWorkType - 1] = true;
            choiceGroupDump.setSelectedFlags(b_d);
            form.append(choiceGroupDump);

            // шестой выбор
            choiceGroupBuff.append("ДА (быстрота важнее)", null);
            choiceGroupBuff.append("НЕТ (память важнее)", null);
            b_d = new boolean[]{false, false};
            // The meaning is inverted: row 0 ("yes, use graphics memory") stands for
            // safeBuffersDisable being false.
            b_d[Com.safeBuffersDisable ? 1 : 0] = true;
            choiceGroupBuff.setSelectedFlags(b_d);
            form.append(choiceGroupBuff);

            // седьмой выбор
            choiceGroupCover.append("ДА (больше памяти)", null);
            choiceGroupCover.append("НЕТ (меньше памяти)", null);
            b_d = new boolean[]{false, false};
            b_d[Com.drawCover ? 0 : 1] = true;
            choiceGroupCover.setSelectedFlags(b_d);
            form.append(choiceGroupCover);

            // ПЕРЕКЛЮЧАТЕЛЬ СОВСЕМ ПЛОХИХ РЕЖИМОВ
            choiceGroupIsAllBad.append("НЕТ (если запускается)", null);
            choiceGroupIsAllBad.append("ДА (если ничего не помогает)", null);
            b_d = new boolean[]{false, false};
            b_d[Com.isEverythingBad ? 1 : 0] = true;
            choiceGroupIsAllBad.setSelectedFlags(b_d);
            form.append(choiceGroupIsAllBad);

            StatCollect.fixMesure("setSettings append other");

            // ok3Command is the only way out of this form.
            form.addCommand(ok3Command);
            StatCollect.fixMesure("setSettings addCommand");
        }

        @Override
        public void commandAction(Command command, Displayable displayable) {
            // The flag is checked and cleared in one step at entry.
            if (done) {
                done = false;

                if (command == exitCommand) {
                    FeastOfWar.this.quit();
                } else if (command == okCommand) {
                    setFormThis();
                    infoItem.setText("Игра ПОСЛЕДНИЙ ПРЕДЕЛ\nТребуется постоянное интернет-соединение.\nЗапуская игру, вы принимаете условия пользовательского соглашения: www.gamesite.example/rules/\nГруппа игры vk.com/examplegroup\nСоветы и подсказки на форуме forum.gamesite.example\nДля начала игры, нажмите ИГРАТЬ\nЕсли игра не запускается, выберите НАСТРОЙКИ");
                    form.addCommand(playCommand);
                    form.addCommand(settingsCommand);
                } else if (command == playCommand) {
                    continueLoad0();
                } else if (command == settingsCommand) {
                    setSettings();
                } // ********* СОХРАНИТЬ НАСТРОЙКИ
                else if (command == ok3Command) {
                    // Saving the settings marks the MIDlet as started.
                    Com.flgs_MidletStart = true;

                    if (choiceGroupRender != null) {
                        // Starts from the current type, so a selection outside rows 0 and 1 keeps
                        // it unchanged.
                        int willRender = FrameWork.getInstance().getCurrentRenderType();
                        if (choiceGroupRender.getSelectedIndex() == 0) {
                            willRender = 1;
                        }
                        if (choiceGroupRender.getSelectedIndex() == 1) {
                            willRender = 2;
                        }
                        if (FrameWork.getInstance().getCurrentRenderType() != willRender) {
                            Com.settingsChanged = true;
                        }
                        FrameWork.getInstance().setCurrentRenderType(willRender);
                    }

                    // Each check runs before the matching assignment below, because comparing
                    // afterwards would always find the values equal. Only render, strategs,
                    // decors, monsters, tiles and auras changes set settingsChanged; the other
                    // options do not.
                    if (Com.strategsLevel != choiceGroupPers.getSelectedIndex()) {
                        Com.settingsChanged = true;
                    }
                    if (Com.decorsLevel != choiceGroupDec.getSelectedIndex()) {
                        Com.settingsChanged = true;
                    }
                    if (Com.monstersLevel != choiceGroupMons.getSelectedIndex()) {
                        Com.settingsChanged = true;
                    }
                    if (Com.tilesLevel != choiceGroupTile.getSelectedIndex()) {
                        Com.settingsChanged = true;
                    }
                    if (Com.drawAuras != (choiceGroupAura.getSelectedIndex() == 0)) {
                        Com.settingsChanged = true;
                    }
                    Com.strategsLevel = choiceGroupPers.getSelectedIndex();
                    Com.decorsLevel = choiceGroupDec.getSelectedIndex();
                    Com.monstersLevel = choiceGroupMons.getSelectedIndex();
                    Com.tilesLevel = choiceGroupTile.getSelectedIndex();
                    Com.drawAuras = choiceGroupAura.getSelectedIndex() == 0;
                    // Row 1 ("yes, nothing helps") turns on isEverythingBad, which later picks the
                    // low double buffer.
                    Com.isEverythingBad = choiceGroupIsAllBad.getSelectedIndex() == 1;
                    // Reset to 0 on every save, whatever it was before.
                    Com.animSpritesLevel = 0;
                    // Converts the row back to the 1..3 range used by continueLoad0.
                    Com.dumpWorkType = choiceGroupDump.getSelectedIndex() + 1;
                    Com.safeBuffersDisable = choiceGroupBuff.getSelectedIndex() == 1;
                    Com.drawCover = choiceGroupCover.getSelectedIndex() == 0;
                    try {
                        // Empty or non-numeric text falls back to 0. The parsed number is stored
                        // as typed, with no range check here.
                        Com.menuLineAddingHeight = Integer.parseInt(choiceFieldMenuHeight.getString());
                    } catch (NumberFormatException numberFormatException) {
                        Com.menuLineAddingHeight = 0;
                    }
                    try {
                        Com.softLineAddingHeight = Integer.parseInt(choiceFieldSoftHeight.getString());
                    } catch (NumberFormatException numberFormatException) {
                        Com.softLineAddingHeight = 0;
                    }
                    Com.animationLevel = choiceGroupAnimMenu.getSelectedIndex();
                    {
                        // Maps the row back to a value: row 0 gives 4 and row 1 gives 1. On a
                        // round trip a stored 4 survives, while 0, 2 or 3 are shown as "Keys" and
                        // saved as 1.
                        int x = choiceGroupTuch.getSelectedIndex();
                        int[] y = new int[]{4, 1};
                        Com.touchControlType = y[x];
                    }

                    // Settings are persisted before loading continues.
                    Com.SaveMainData(Com.curSaveCode);
                    continueLoad0();
                } // *********  РАБОТАТЬ С  CANVAS'ом 
                else if (command == daCommand) {
                    Com.CoverTh.Set(0);
                    Com.mainTh.SetAsCurrent(Com.display);
                } else if (command == netCommand) {

                    Com.ScreenCurW = Com.ScreenFullW;
                    Com.ScreenCurH = Com.ScreenFullH;
                    Com.cameraScreen.setCw(Com.ScreenCurW);
                    Com.cameraScreen.setCh(Com.ScreenCurH);
                    Com.initCameras();
                    if (FrameWork.getInstance().getCurrentRenderType() != 2) {
                        if (!Com.isEverythingBad) {
                            Mystery.initDoubleBuffer(Com.cameraScreen.getCw(), Com.cameraScreen.getCh());
                        } else {
                            Mystery.initDoubleBufferLow(Com.cameraScreen.getCw(), Com.cameraScreen.getCh());
                        }
                    } else {
                        Mystery.initDoubleBufferLow(Com.cameraScreen.getCw(), Com.cameraScreen.getCh());
                    }

                    MenuManager.instance.onChangeResolution(Com.cameraScreen.getCw(), Com.cameraScreen.getCh(), false);

                    Com.CoverTh.Set(0);
                    Com.mainTh.SetAsCurrent(Com.display);

                } // *********  РАБОТАТЬ С  ДАПОМ 
                else if (command == da2Command) {
                    Com.dumpWorkType = 2;
                    continueLoad1();
                } else if (command
                        == net2Command) {
                    continueLoad1();
                }
                // Reopens the guard after any branch, including those that only swap the form's
                // content.
                done = true;
            }
        }

        /**
         * Only the "device decides" cache mode (1) checks the record store. If its used and
         * available sizes add up to less than 512000 bytes, the user is asked instead of loading
         * going on. A RecordStoreException leaves con false, so loading simply continues.
         */
        private void continueLoad0() {

            boolean con = false;
            switch (Com.dumpWorkType) {
                case 1:
                    try {
                        RecordStore RS = Com.innerOpenRecordStore(Com.getRecordStoreBaseName(), true);
                        // For example, 100000 used plus 300000 available gives 400000, which is
                        // below the limit, so the prompt is shown.
                        if (RS.getSize() + RS.getSizeAvailable() < 512000) {
                            con = true;
                        }
                        Com.innerCloseRecordStore(RS);
                    } catch (RecordStoreException ex) {
                    }
                    break;
            }

            // Ignore (da2Command) switches to the always-cache mode 2 before continuing; Next
            // (net2Command) continues with dumpWorkType unchanged.
            if (con) {
                setFormThis();
                infoItem.setText("Не удалось определить объем свободной памяти. Нажмите \"Игнор\" для дальнейшего запуска игры с кешем, или \"Далее\" для запуска без кеша. Чтобы убрать это сообщение, попробуйте включить кеш вручную, выбрав пункт \"Кеш будет всегда\" в настройках на старте игры. Если игра будет работать с ошибками, выберите опцию \"Без кеша\".");
                form.addCommand(da2Command);
                form.addCommand(net2Command);
            } else {
                continueLoad1();
            }
        }

        /**
         * Runs at most once per session because of wasStartLoad. After that, repeated Play or
         * settings confirmations do nothing here.
         */
        private void continueLoad1() {
            if (!wasStartLoad) {
                wasStartLoad = true;
                // When LoadMostNecesory returns true, the cover is shown at once. Otherwise the
                // screen is reset to full size, the cameras and double buffer are rebuilt and the
                // menu is told the resolution before the cover is shown.
                boolean isResChange = Com.LoadMostNecesory();
                if (isResChange) {
                    Com.CoverTh.Set(0);
                    Com.mainTh.SetAsCurrent(Com.display);
                } else {
                    Com.ScreenCurW = Com.ScreenFullW;
                    Com.ScreenCurH = Com.ScreenFullH;
                    Com.cameraScreen.setCw(Com.ScreenCurW);
                    Com.cameraScreen.setCh(Com.ScreenCurH);
                    Com.initCameras();
                    // Render type 2, or the isEverythingBad mode, uses the low double buffer; any
                    // other render type uses the full one.
                    if (FrameWork.getInstance().getCurrentRenderType() != 2) {
                        if (!Com.isEverythingBad) {
                            Mystery.initDoubleBuffer(Com.cameraScreen.getCw(), Com.cameraScreen.getCh());
                        } else {
                            Mystery.initDoubleBufferLow(Com.cameraScreen.getCw(), Com.cameraScreen.getCh());
                        }
                    } else {
                        Mystery.initDoubleBufferLow(Com.cameraScreen.getCw(), Com.cameraScreen.getCh());
                    }
                    // The menu manager receives the same camera size that the buffer was built
                    // with.
                    MenuManager.instance.onChangeResolution(Com.cameraScreen.getCw(), Com.cameraScreen.getCh(), false);

                    Com.CoverTh.Set(0);
                    Com.mainTh.SetAsCurrent(Com.display);
                }
            }
        }

    }

    /**
     * Shuts the whole session down: it logs the user out, clears the Com flags and the static
     * guards in this class, stops the main thread, suspends the worker threads and closes the
     * socket. Because the guards are reset, a later startApp repeats the first-time setup.
     */
    public void quit() {
        FrameWork.getInstance().userUnlogined();
        Com.isActiveRequest = false;
        Com.flgs_MidletStart = false;
        Com.flgs_GameRuned = false;
        // Resetting these lets startApp and continueLoad1 run their one-time parts again.
        wasStartApp = false;
        wasStartLoad = false;
        wasStopPaintBeforePause = 0;
        if (gprs != null) {
            gprs = null;
        }
        if (Com.mainTh != null) {
            Com.mainTh.StopCurrent();
        }
        // The worker threads are suspended only after the main thread has been stopped.
        GlobalMapTh.suspend();
        BattleNetTh.suspend();
        MainRep.suspend();
        // Any failure while closing the socket is ignored, so notifyDestroyed is still reached.
        try {
            if (Com.socket != null) {
                Com.socket.close();
            }
        } catch (Exception ex) {
        }
        // Tells the platform the MIDlet is finished.
        notifyDestroyed();
    }

}
