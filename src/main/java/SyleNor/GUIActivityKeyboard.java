/*
 * Implements an on-screen keyboard: a grid of symbol keys drawn inside the bottom window builds a
 * text string, and each change, confirmation or cancel is queued as an action event through the
 * GUI handler. The symbol table is indexed [keyboard][row][column], and activate() measures every
 * symbol once before laying out the components. getButtonsParams() supplies the key geometry used
 * by painting, touch hit-testing and the hold-cover placement, which keeps all three aligned.
 * pressFire() or a touch sets the press flags, and realeasFire() consumes them by running a
 * special key (switch keyboard, delete, yes, no) or appending the selected symbol.
 */
package SyleNor;

import Engine.Mystery;

import Resources.StringResources;

import com.welvoto.framework.FrameWork;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Adjacent cells that hold equal strings act as one wider key: borders between them are not drawn,
 * they highlight together, and cursor movement steps over them as a unit.
 */
public class GUIActivityKeyboard extends GUIBaseActivity implements UIComponentHandler {
    /**
     * Indexes into the array returned by getButtonsParams(), which is ordered cx, cy, width,
     * height.
     */
    protected static final int BUTTON_PARAM_HEIGHT = 3;
    protected static final int BUTTON_PARAM_WIDTH = 2;
    protected static final int BUTTON_PARAM_CY = 1;
    protected static final int BUTTON_PARAM_CX = 0;
    /**
     * Fill colours behind a selected key and a pressed key, inset inside the border images.
     */
    protected static final int COLOR_SELECT_BUTTON_BACK = 0x454534;
    protected static final int COLOR_PRESS_BUTTON_BACK = 0x205920;
    protected static final int HOLD_KEYBOARD_ANIM_TIME = 300;
    /**
     * The hold cover grows by HOLD_COVER_ADD_PADDING on every side and is raised by
     * HOLD_COVER_ADD_VERT_OFFSET above the key it magnifies.
     */
    protected static final int HOLD_COVER_ADD_VERT_OFFSET = 11;
    protected static final int HOLD_COVER_ADD_PADDING = 3;
    /**
     * Id of the hold cover component; paintUIComponent uses it to pick the cover drawing branch.
     */
    protected static final int UI_HOLD_COVER_ID = 500;
    /**
     * Text being edited; every edit passes through onFixText() and is then reported through
     * onTextChanged().
     */
    protected String currentText;

    /**
     * Border padding per line side, zero until activate() copies it from the decorator.
     */
    protected int paddingForBorder;

    /**
     * First index into symbolsStrings; the change-keyboard key advances it.
     */
    protected int curKeyboardInd = 0;
    /**
     * isPress marks a key as pressed and waiting for realeasFire(); isHold is set only by a touch
     * inside the grid and drives the hold cover.
     */
    protected boolean isPress = false;
    protected boolean isHold = false;
    /**
     * Column and row of the selected cell within the current keyboard; they are kept as they are
     * when the keyboard switches.
     */
    protected int curSymbX = 0;
    protected int curSymbY = 0;
    /**
     * Pre-rendered base, selected and pressed key images, used only when the render type is 1 and
     * rebuilt when the key size changes.
     */
    protected Image curButtonImage = null;
    protected Image curButtonSelectImage = null;
    protected Image curButtonPressImage = null;

    /**
     * The column count is read from row 0 alone, so every row of a keyboard is expected to be as
     * long as its first row.
     */
    protected String[][][] symbolsStrings = null;
    /**
     * Pixel widths parallel to symbolsStrings, filled in activate() so painting never measures
     * text.
     */
    protected int[][][] symbolsWidths = null;
    /**
     * Cell coordinates of the special keys; a value of -1 matches no cell because cell indices are
     * never negative.
     */
    protected int symbolChangeKeyboardX = -1;
    protected int symbolChangeKeyboardY = -1;
    protected int symbolDelX = -1;
    protected int symbolDelY = -1;
    protected int symbolYesX = -1;
    protected int symbolYesY = -1;
    protected int symbolNoX = -1;
    protected int symbolNoY = -1;
    protected UIComponent holdButtonCoverComponent;

    public GUIActivityKeyboard(GUIHandler guiHandler,
                               String[][][] symbolsStrings,
                               int symbolChangeKeyboardX,
                               int symbolChangeKeyboardY,
                               int symbolDelX,
                               int symbolDelY,
                               int symbolYesX,
                               int symbolYesY,
                               int symbolNoX,
                               int symbolNoY,
                               Object context) {
        super(guiHandler, 300, 300, 300, 300, context);
        // The cover is created once and kept across layouts; recalcParams() only re-adds it and
        // moves it.
        holdButtonCoverComponent = new UIComponent(this, GUIHandler.menuDecorator, UI_HOLD_COVER_ID, 0, false);
        this.symbolsStrings = symbolsStrings;
        this.symbolChangeKeyboardX = symbolChangeKeyboardX;
        this.symbolChangeKeyboardY = symbolChangeKeyboardY;
        this.symbolDelX = symbolDelX;
        this.symbolDelY = symbolDelY;
        this.symbolYesX = symbolYesX;
        this.symbolYesY = symbolYesY;
        this.symbolNoX = symbolNoX;
        this.symbolNoY = symbolNoY;
        // Touches pass through the cover to the key grid beneath it.
        holdButtonCoverComponent.ignoreInTouch = true;
    }

    /**
     * Uses the built-in symbol set, with the four special keys in the last four cells of the
     * bottom row of keyboard 0. For example, with 10 columns and 4 rows they are change at x=6,
     * delete at x=7, yes at x=8 and no at x=9, all at y=3.
     */
    public GUIActivityKeyboard(GUIHandler guiHandler, Object context) {
        this(guiHandler, StringResources.insSymbols, StringResources.insSymbols[0][0].length - 4, StringResources.insSymbols[0].length - 1, StringResources.insSymbols[0][0].length - 3, StringResources.insSymbols[0].length - 1, StringResources.insSymbols[0][0].length - 2, StringResources.insSymbols[0].length - 1, StringResources.insSymbols[0][0].length - 1, StringResources.insSymbols[0].length - 1, context);
    }

    /**
     * Call before activate(), because activate() fixes and reports currentText and reads
     * curKeyboardInd.
     */
    protected void init(String startText, int startKeyboard) {
        currentText = startText;
        curKeyboardInd = startKeyboard;
    }

    @Override
    public void activate() {
        super.activate();
        // Width cache is rebuilt on every activation, so it follows the font the handler holds at
        // that time.
        symbolsWidths = new int[symbolsStrings.length][][];

        for (int i = 0; i < symbolsStrings.length; ++i) {
            symbolsWidths[i] = new int[symbolsStrings[i].length][];
            for (int j = 0; j < symbolsStrings[i].length; ++j) {
                symbolsWidths[i][j] = new int[symbolsStrings[i][j].length];
                for (int k = 0; k < symbolsStrings[i][j].length; ++k) {
                    symbolsWidths[i][j][k] = guiHandler.font.getTextWidth(symbolsStrings[i][j][k]);
                }
            }
        }
        // Padding must be set before recalcParams(), since the layout queries preferred heights
        // that depend on getLinesHeight().
        paddingForBorder = GUIDecorator.toothBorderImageWidth;
        guiHandler.hideTopWindow();
        guiHandler.initWindowsParams();
        recalcParams();
        // The start text is normalised and reported once, so listeners see the initial value
        // before any edit.
        currentText = onFixText(currentText);
        onTextChanged(currentText);
        guiHandler.initVisibiblity();
    }

    /**
     * Hooks for subclasses: both paddings shrink the height available to keys, and the top one
     * also shifts the grid down.
     */
    protected int getKeyboardTopPadding() {
        return 0;
    }

    protected int getKeyboardBotPadding() {
        return 0;
    }

    /**
     * Hook to normalise text; it runs after activation, after each append and after each delete,
     * and the base version returns its input unchanged.
     */
    protected String onFixText(String text) {
        return text;
    }

    /**
     * Queues event 12 with the new text to the current listener and to the common listener,
     * skipping either when it is null.
     */
    protected void onTextChanged(String text) {
        if (guiHandler.currentEventListener != null) {
            guiHandler.addActionEvent(guiHandler.currentEventListener, 12, text);
        }
        if (guiHandler.commonEvents != null) {
            guiHandler.addActionEvent(guiHandler.commonEvents, 12, text);
        }
    }

    /**
     * Same as onTextChanged but queues event 13, used when the text is confirmed.
     */
    protected void onTextSelected(String text) {
        if (guiHandler.currentEventListener != null) {
            guiHandler.addActionEvent(guiHandler.currentEventListener, 13, text);
        }
        if (guiHandler.commonEvents != null) {
            guiHandler.addActionEvent(guiHandler.commonEvents, 13, text);
        }
    }

    /**
     * Queues event 14 with no payload to whichever listeners exist.
     */
    protected void onTextCancel() {
        if (guiHandler.currentEventListener != null) {
            guiHandler.addActionEvent(guiHandler.currentEventListener, 14, null);
        }
        if (guiHandler.commonEvents != null) {
            guiHandler.addActionEvent(guiHandler.commonEvents, 14, null);
        }
    }

    /**
     * Each line is one font line plus a border above and below; for example, a 16 px line with
     * padding 4 gives 24 px per line, so 4 rows give 96.
     */
    protected int getLinesHeight(int count) {
        return (guiHandler.getOneLineHeight() + paddingForBorder * 2) * count;
    }

    @Override
    protected void recalcParams() {
        // The container is rebuilt from empty: soft buttons, then the bottom window, then the
        // cover, so the cover comes after the key grid in the container.
        uiConteiner.clear();
        GUIHandler.positionateSoftButtons(false, uiConteiner, this, guiHandler.screenWidth, guiHandler.screenHeight,
                guiHandler.font, guiHandler.softSpacing);
        uiConteiner.addComponent(guiHandler.botWindow);
        uiConteiner.addComponent(holdButtonCoverComponent);
        initHoldButtonCoverComponent();
        // Routes the bottom window's painting and touch callbacks to this activity.
        guiHandler.botWindow.setHandler(this);
    }

    /**
     * Places the cover over the selected cell, widened by the padding on each side and lifted by
     * one button height plus the vertical offset, with extra height for the arrow image below the
     * border.
     */
    protected void initHoldButtonCoverComponent() {
        int[] buttonsParams = getButtonsParams();
        holdButtonCoverComponent.setPosition(
                guiHandler.screenWidth,
                guiHandler.screenHeight,
                0,
                guiHandler.botWindow.xContent + buttonsParams[BUTTON_PARAM_CX] + curSymbX * buttonsParams[BUTTON_PARAM_WIDTH] - HOLD_COVER_ADD_PADDING,
                4,
                guiHandler.botWindow.yContent + buttonsParams[BUTTON_PARAM_CY] + curSymbY * buttonsParams[BUTTON_PARAM_HEIGHT] - buttonsParams[BUTTON_PARAM_HEIGHT] - HOLD_COVER_ADD_PADDING - HOLD_COVER_ADD_VERT_OFFSET,
                1,
                buttonsParams[BUTTON_PARAM_WIDTH] + 2 * HOLD_COVER_ADD_PADDING,
                1,
                GUIDecorator.toothArrowPressImageHeight - GUIDecorator.toothBorderPressImageWidth + buttonsParams[BUTTON_PARAM_HEIGHT] + 2 * HOLD_COVER_ADD_PADDING
        );
        // Forces a repaint because the cover may have moved to another key.
        holdButtonCoverComponent.needRedraw = true;
    }

    /**
     * Splits the bottom window's content area evenly and centres the leftover pixels. For example,
     * a width of 235 with 10 columns gives 23 px keys and cX = (235 - 230) / 2 = 2; a height of
     * 100 with 4 rows gives 25 px keys and cY = 0. Math.max keeps sizes at least 1, so the
     * divisions in overUIComponent never divide by zero.
     */
    protected int[] getButtonsParams() {
        int availHeight = Math.max(1, guiHandler.botWindow.heightContent - getKeyboardTopPadding() - getKeyboardBotPadding());
        int buttonWidth = Math.max(1, guiHandler.botWindow.widthContent / getButtonsColumnsCount());
        int buttonHeight = Math.max(1, availHeight / getButtonsRowsCount());
        int cY = getKeyboardTopPadding() + (availHeight  - getButtonsRowsCount() * buttonHeight) / 2;
        int cX = (guiHandler.botWindow.widthContent - getButtonsColumnsCount() * buttonWidth) / 2;
        return new int[]{
                cX,
                cY,
                buttonWidth,
                buttonHeight
        };
    }

    @Override
    public void onChangeResolution(int w, int h) {
        // Layout depends on screen size, so it is rebuilt after the base class handles the change.
        super.onChangeResolution(w, h);
        recalcParams();
    }

    @Override
    public int getBotWindowAddingOffset() {
        return 0;
    }

    /**
     * Height is enough for every key row plus paddings, capped so that two text lines' worth of
     * height stays free above.
     */
    @Override
    public int getPreferContentHeight(int availHeight) {
        return Math.min(availHeight - GUIActivityTopText.getLinesHeight(2, guiHandler),
                getLinesHeight(getButtonsRowsCount()) + getKeyboardTopPadding() + getKeyboardBotPadding());
    }

    /**
     * Width is rounded down to a whole multiple of the column count; for example, 235 px available
     * with 10 columns gives 230.
     */
    @Override
    public int getPreferContentWidth() {
        int availWidth = guiHandler.screenWidth - GUIDecorator.CLAW_CORNER_OFF_X * 2;
        int columnWidth = availWidth / getButtonsColumnsCount();
        return getButtonsColumnsCount() * columnWidth;
    }

    /**
     * Both counts follow the current keyboard, so the layout can change when the keyboard
     * switches.
     */
    protected int getButtonsRowsCount() {
        return symbolsStrings[curKeyboardInd].length;
    }

    protected int getButtonsColumnsCount() {
        return symbolsStrings[curKeyboardInd][0].length;
    }

    /**
     * When a touch was holding a key, letting go of the pointer commits it through realeasFire()
     * before the flags are cleared.
     */
    @Override
    public void realeasPointerAll() {
        super.realeasPointerAll();
        if (isHold) {
            realeasFire();
        }
        isHold = false;
        isPress = false;
    }

    @Override
    public void clickLeftSoft() {
        super.clickLeftSoft();
        // Left soft confirms: the current text is reported as selected after the base handling.
        onTextSelected(currentText);
    }

    @Override
    public void clickRightSoft(boolean byBackgroundClick) {
        super.clickRightSoft(byBackgroundClick);
        // A cancel caused by a background click does not report onTextCancel.
        if (!byBackgroundClick) {
            onTextCancel();
        }
    }

    /**
     * Does nothing unless a press is pending. The special-key checks are separate ifs, so a cell
     * matching none of them falls through and its symbol is appended. With the default layout the
     * four special cells are distinct, so at most one runs.
     */
    @Override
    public void realeasFire() {
        super.realeasFire();
        if (isPress) {
            isPress = false;
            guiHandler.botWindow.needRedraw = true;
            boolean wasSpec = false;
            if (curSymbX == symbolChangeKeyboardX && curSymbY == symbolChangeKeyboardY) {
                wasSpec = true;
                // Advances to the next keyboard, passing the keyboard count so fixValToRange keeps
                // the index in range.
                curKeyboardInd = Mystery.fixValToRange(curKeyboardInd + 1, symbolsStrings.length);
                guiHandler.botWindow.needRedraw = true;
            }
            if (curSymbX == symbolNoX && curSymbY == symbolNoY) {
                wasSpec = true;
                clickRightSoft(false);
            }
            if (curSymbX == symbolYesX && curSymbY == symbolYesY) {
                wasSpec = true;
                clickLeftSoft();
            }
            if (curSymbX == symbolDelX && curSymbY == symbolDelY) {
                wasSpec = true;
                // Delete on empty text does nothing and sends no event.
                if (currentText.length() >= 1) {
                    currentText = currentText.substring(0, currentText.length() - 1);
                    currentText = onFixText(currentText);
                    onTextChanged(currentText);
                }
            }
            if (!wasSpec) {
                // A key's string is appended whole, so a key may add more than one character.
                String symb = symbolsStrings[curKeyboardInd][curSymbY][curSymbX];
                currentText += symb;
                currentText = onFixText(currentText);
                onTextChanged(currentText);
            }
        }
    }

    @Override
    public void pressFire() {
        super.pressFire();
        // Marks the selected key as pressed; the edit happens later, in realeasFire().
        isPress = true;
        guiHandler.botWindow.needRedraw = true;
    }

    @Override
    public void horizHoldAction(int delta) {
        super.horizHoldAction(delta);
        if (delta != 0) {
            // After one step, movement continues in the same direction while the cell still holds
            // the starting string, so a multi-cell key is left in one move. For example, in row
            // [a, b, sp, sp, sp, c], moving right from x=2 lands on 3 and skips 4 to stop at c.
            // The counter bound ends the loop if the whole row holds one string.
            String curSymb = symbolsStrings[curKeyboardInd][curSymbY][curSymbX];
            int buttonsColumnsCount = getButtonsColumnsCount();
            curSymbX = Mystery.fixValToRange(curSymbX + delta, buttonsColumnsCount);
            for (int c = 0; symbolsStrings[curKeyboardInd][curSymbY][curSymbX].equals(curSymb) && c <= buttonsColumnsCount; ++c) {
                curSymbX = Mystery.fixValToRange((delta > 0 ? 1 : -1) + curSymbX, buttonsColumnsCount);
            }
            guiHandler.botWindow.needRedraw = true;
        }
    }

    @Override
    public void vertHoldAction(int delta) {
        super.vertHoldAction(delta);
        if (delta != 0) {
            // Vertical counterpart of horizHoldAction, skipping cells in the same column that hold
            // the starting string.
            String curSymb = symbolsStrings[curKeyboardInd][curSymbY][curSymbX];
            int buttonsRowsCount = getButtonsRowsCount();
            curSymbY = Mystery.fixValToRange(curSymbY + delta, buttonsRowsCount);
            for (int c = 0; symbolsStrings[curKeyboardInd][curSymbY][curSymbX].equals(curSymb) && c <= buttonsRowsCount; ++c) {
                curSymbY = Mystery.fixValToRange((delta > 0 ? 1 : -1) + curSymbY, buttonsRowsCount);
            }
            guiHandler.botWindow.needRedraw = true;
        }
    }

    @Override
    public void paintUIComponentOver(UIComponent uiComponent, Graphics g) {

    }

    /**
     * Dispatches by component id: 100 paints the key grid, UI_HOLD_COVER_ID paints the magnified
     * held key, and every other id paints the soft buttons.
     */
    @Override
    public void paintUIComponent(UIComponent uiComponent, Graphics g) {
        int[] buttonsParams = getButtonsParams();
        int buttonWidth = buttonsParams[BUTTON_PARAM_WIDTH];
        int buttonHeight = buttonsParams[BUTTON_PARAM_HEIGHT];
        switch (uiComponent.id) {
            case 100: {
                // In render type 1 the three key looks are drawn once into off-screen images and
                // reused until the button size changes.
                if (FrameWork.getInstance().getCurrentRenderType() == 1) {
                    if (curButtonImage == null || curButtonImage.getWidth() != buttonWidth || curButtonImage.getHeight() != buttonHeight) {
                        curButtonImage = Image.createImage(buttonWidth, buttonHeight);
                        drawBaseButton(buttonWidth, buttonHeight, curButtonImage.getGraphics(), 0, 0);
                        curButtonSelectImage = Image.createImage(buttonWidth, buttonHeight);
                        drawSelectButton(buttonWidth, buttonHeight, curButtonSelectImage.getGraphics(), 0, 0);
                        curButtonPressImage = Image.createImage(buttonWidth, buttonHeight);
                        drawPressButton(buttonWidth, buttonHeight, curButtonPressImage.getGraphics(), 0, 0);
                    }
                }
                // Selection compares strings rather than coordinates, so every cell of the
                // selected multi-cell key is highlighted.
                String curSymb = symbolsStrings[curKeyboardInd][curSymbY][curSymbX];
                int cY = buttonsParams[BUTTON_PARAM_CY];
                int yL = symbolsStrings[curKeyboardInd].length;
                for (int iy = 0; iy < yL; ++iy) {
                    int cX = buttonsParams[BUTTON_PARAM_CX];
                    int xL = symbolsStrings[curKeyboardInd][iy].length;
                    for (int ix = 0; ix < xL; ++ix) {
                        String symb = symbolsStrings[curKeyboardInd][iy][ix];
                        boolean[] borders = getBordersForKey(ix, iy, symb);
                        if (symb.equals(curSymb)) {
                            // A cell missing any border belongs to a merged key, so it is drawn
                            // with per-side border flags; a cell with all four borders is a single
                            // key and uses the cached or directly drawn button.
                            if (!(borders[0] && borders[1] && borders[2] && borders[3])) {
                                if (isPress) {
                                    UIComponent.drawBordersInner(g, cX, cY, buttonWidth, buttonHeight,
                                        GUIDecorator.toothCornerPressImage, GUIDecorator.toothBorderPressImage, GUIDecorator.toothCornerPressImageWidth, GUIDecorator.toothCornerPressImageHeight,
                                        GUIDecorator.toothBorderPressImageWidth, GUIDecorator.toothBorderPressImageWidth, GUIDecorator.toothBorderPressImageWidth, GUIDecorator.toothBorderPressImageHeight,
                                        borders[0], borders[1], borders[2], borders[3],
                                        COLOR_PRESS_BUTTON_BACK
                                    );
                                } else {
                                    UIComponent.drawBordersInner(g, cX, cY, buttonWidth, buttonHeight,
                                        GUIDecorator.toothCornerSelectImage, GUIDecorator.toothBorderSelectImage, GUIDecorator.toothCornerSelectImageWidth, GUIDecorator.toothCornerSelectImageHeight,
                                        GUIDecorator.toothBorderSelectImageWidth, GUIDecorator.toothBorderSelectImageWidth, GUIDecorator.toothBorderSelectImageWidth, GUIDecorator.toothBorderSelectImageHeight,
                                        borders[0], borders[1], borders[2], borders[3],
                                        COLOR_SELECT_BUTTON_BACK
                                    );
                                }
                            } else {
                                if (FrameWork.getInstance().getCurrentRenderType() == 1) {
                                    g.drawImage(isPress ? curButtonPressImage : curButtonSelectImage, cX, cY, 0);
                                } else {
                                    drawButton(isPress ? 2 : 1, buttonWidth, buttonHeight, g, cX, cY);
                                }
                            }
                        } else {
                            if (!(borders[0] && borders[1] && borders[2] && borders[3])) {
                                UIComponent.drawBordersInner(g, cX, cY, buttonWidth, buttonHeight,
                                    GUIDecorator.toothCornerImage, GUIDecorator.toothBorderImage, GUIDecorator.toothCornerImageWidth, GUIDecorator.toothCornerImageHeight,
                                    GUIDecorator.toothBorderImageWidth, GUIDecorator.toothBorderImageWidth, GUIDecorator.toothBorderImageWidth, GUIDecorator.toothBorderImageHeight,
                                    borders[0], borders[1], borders[2], borders[3],
                                    263172
                                );
                            } else {
                                if (FrameWork.getInstance().getCurrentRenderType() == 1) {
                                    g.drawImage(curButtonImage, cX, cY, 0);
                                } else {
                                    drawButton(0, buttonWidth, buttonHeight, g, cX, cY);
                                }
                            }
                        }
                        // Text is centred using the cached width; for example, a 23 px key with 9
                        // px text starts 7 px from the key's left edge.
                        int textWidth = symbolsWidths[curKeyboardInd][iy][ix];
                        guiHandler.font.writeText(g, symb, (buttonWidth - textWidth) / 2 + cX, (buttonHeight - guiHandler.font.fontHeight) / 2 + cY);
                        cX += buttonWidth;
                    }
                    cY += buttonHeight;
                }
                break;
            }
            case UI_HOLD_COVER_ID: {
                // The cover appears only during a touch hold and only for single-cell keys; merged
                // keys never get a magnified cover.
                if (isHold) {
                    String symb = symbolsStrings[curKeyboardInd][curSymbY][curSymbX];
                    boolean[] borders = getBordersForKey(curSymbX, curSymbY, symb);
                    if (borders[0] && borders[1] && borders[2] && borders[3]) {
                        // The box leaves the arrow's extra height free at the bottom, where the
                        // arrow image is then drawn centred.
                        UIComponent.drawBordersInner(g, 0, 0, uiComponent.width, uiComponent.height - (GUIDecorator.toothArrowPressImageHeight - GUIDecorator.toothBorderPressImageWidth),
                            GUIDecorator.toothCornerPressImage, GUIDecorator.toothBorderPressImage, GUIDecorator.toothCornerPressImageWidth, GUIDecorator.toothCornerPressImageHeight,
                            GUIDecorator.toothBorderPressImageWidth, GUIDecorator.toothBorderPressImageWidth, GUIDecorator.toothBorderPressImageWidth, GUIDecorator.toothBorderPressImageHeight,
                            true, true, true, true,
                            COLOR_PRESS_BUTTON_BACK
                        );
                        g.drawImage(GUIDecorator.toothArrowPressImage, uiComponent.width / 2 - GUIDecorator.toothArrowPressImageWidth / 2, uiComponent.height - GUIDecorator.toothArrowPressImageHeight, 0);
                        int textWidth = symbolsWidths[curKeyboardInd][curSymbY][curSymbX];
                        // Text is centred across the cover's content width but uses the key's
                        // button height for vertical centring.
                        guiHandler.font.writeText(g, symb, (uiComponent.widthContent - textWidth) / 2, (buttonHeight - guiHandler.font.fontHeight) / 2);
                    }
                }
                break;
            }
            default: {
                // The left label is omitted entirely when onLeftSoftText() returns an empty
                // string; the right label is a fixed string after the handler's prefix.
                String left = onLeftSoftText();
                GUIHandler.paintSoftButtons(
                        uiComponent, g,
                        left.length() > 0 ? guiHandler.getSoftPrefix(10) + left : "",
                        guiHandler.getSoftPrefix(11) + "\u0294\u0295\u041d\u0435\u0442",
                        "",
                        guiHandler.font,
                        guiHandler.softSpacing
                );
            }
        }
    }

    /**
     * State 0 draws a normal key, 1 a selected key and 2 a pressed key; any other value draws
     * nothing.
     */
    private void drawButton(int state, int buttonWidth, int buttonHeight, Graphics graphics, int posX, int posY) {
        switch (state) {
            case 1:
                drawSelectButton(buttonWidth, buttonHeight, graphics, posX, posY);
                break;
            case 2:
                drawPressButton(buttonWidth, buttonHeight, graphics, posX, posY);
                break;
            case 0:
                drawBaseButton(buttonWidth, buttonHeight, graphics, posX, posY);
                break;
            default:
                break;
        }
    }

    /**
     * Fills the whole cell, then an inner rectangle inset by the border width in the pressed
     * colour, then draws all four borders; Math.max keeps the inner rectangle at least 1 px on
     * tiny keys.
     */
    private void drawPressButton(int buttonWidth, int buttonHeight, Graphics graphics, int posX, int posY) {
        graphics.setColor(263172);
        graphics.fillRect(posX, posY, buttonWidth, buttonHeight);
        graphics.setColor(COLOR_PRESS_BUTTON_BACK);
        graphics.fillRect(posX + GUIDecorator.toothBorderPressImageWidth, posY + GUIDecorator.toothBorderPressImageWidth,
            Math.max(1, buttonWidth - GUIDecorator.toothBorderPressImageWidth * 2),
            Math.max(1, buttonHeight - GUIDecorator.toothBorderPressImageWidth * 2)
        );
        UIComponent.drawBordersInner(graphics, posX, posY, buttonWidth, buttonHeight,
            GUIDecorator.toothCornerPressImage, GUIDecorator.toothBorderPressImage, GUIDecorator.toothCornerPressImageWidth, GUIDecorator.toothCornerPressImageHeight,
            GUIDecorator.toothBorderPressImageWidth, GUIDecorator.toothBorderPressImageWidth, GUIDecorator.toothBorderPressImageWidth, GUIDecorator.toothBorderPressImageHeight
        );
    }

    /**
     * Same steps as drawPressButton, using the selected-key images and colour.
     */
    private void drawSelectButton(int buttonWidth, int buttonHeight, Graphics graphics, int posX, int posY) {
        graphics.setColor(263172);
        graphics.fillRect(posX, posY, buttonWidth, buttonHeight);
        graphics.setColor(COLOR_SELECT_BUTTON_BACK);
        graphics.fillRect(posX + GUIDecorator.toothBorderSelectImageWidth, posY + GUIDecorator.toothBorderSelectImageWidth,
            Math.max(1, buttonWidth - GUIDecorator.toothBorderSelectImageWidth * 2),
            Math.max(1, buttonHeight - GUIDecorator.toothBorderSelectImageWidth * 2)
        );
        UIComponent.drawBordersInner(graphics, posX, posY, buttonWidth, buttonHeight,
            GUIDecorator.toothCornerSelectImage, GUIDecorator.toothBorderSelectImage, GUIDecorator.toothCornerSelectImageWidth, GUIDecorator.toothCornerSelectImageHeight,
            GUIDecorator.toothBorderSelectImageWidth, GUIDecorator.toothBorderSelectImageWidth, GUIDecorator.toothBorderSelectImageWidth, GUIDecorator.toothBorderSelectImageHeight
        );
    }

    /**
     * Plain key: one background fill and border images with no inner colour.
     */
    private void drawBaseButton(int buttonWidth, int buttonHeight, Graphics graphics, int posX, int posY) {
        graphics.setColor(263172);
        graphics.fillRect(posX, posY, buttonWidth, buttonHeight);
        UIComponent.drawBordersInner(graphics, posX, posY, buttonWidth, buttonHeight,
            GUIDecorator.toothCornerImage, GUIDecorator.toothBorderImage, GUIDecorator.toothCornerImageWidth, GUIDecorator.toothCornerImageHeight,
            GUIDecorator.toothBorderImageWidth, GUIDecorator.toothBorderImageWidth, GUIDecorator.toothBorderImageWidth, GUIDecorator.toothBorderImageHeight
        );
    }

    /**
     * Overridable label for the left soft button; returning an empty string hides it.
     */
    protected String onLeftSoftText() {
        return "\u0292\u0293\u0414\u0430";
    }

    /**
     * Returns the flags ordered left, right, top, bottom; a side is false when the neighbouring
     * cell in that direction holds the same string. For example, in row [x, sp, sp] the cell at
     * ix=1 gets left true and right false.
     */
    protected boolean[] getBordersForKey(int ix, int iy, String compSymb) {
        boolean leftBord;
        if (ix > 0 && symbolsStrings[curKeyboardInd][iy][ix - 1].equals(compSymb)) {
            leftBord = false;
        } else {
            leftBord = true;
        }
        boolean rightBord;
        if (ix < symbolsStrings[curKeyboardInd][iy].length - 1 && symbolsStrings[curKeyboardInd][iy][ix + 1].equals(compSymb)) {
            rightBord = false;
        } else {
            rightBord = true;
        }
        boolean topBord;
        if (iy > 0 && symbolsStrings[curKeyboardInd][iy - 1][ix].equals(compSymb)) {
            topBord = false;
        } else {
            topBord = true;
        }
        boolean botBord;
        if (iy < symbolsStrings[curKeyboardInd].length - 1 && symbolsStrings[curKeyboardInd][iy + 1][ix].equals(compSymb)) {
            botBord = false;
        } else {
            botBord = true;
        }
        return new boolean[]{
                leftBord,
                rightBord,
                topBord,
                botBord
        };
    }

    /**
     * The remaining interface callbacks are deliberately empty; only overUIComponent reacts to
     * touch.
     */
    @Override
    public void clickUIComponent(UIComponent uiComponent) {

    }

    @Override
    public void dragUIComponent(UIComponent uiComponent, int dx, int dy, int x, int y) {

    }

    @Override
    public void kineticDragUIComponent(UIComponent uiComponent, int dx, int dy) {

    }

    @Override
    public void pressUIComponent(UIComponent uiComponent, int x, int y) {

    }

    @Override
    public void releaseUIComponent(UIComponent uiComponent, int x, int y) {

    }

    @Override
    public void releasPressedUIComponent(UIComponent uiComponent) {

    }

    @Override
    public void flingUIComponent(UIComponent uiComponent, int velX, int velY) {

    }

    @Override
    public void clickUIComponent(UIComponent uiComponent, int x, int y) {

    }

    @Override
    public void animateYUIComponent(UIComponent uiComponent, int delta) {

    }

    @Override
    public void finishAnimationYUIComponent(UIComponent uiComponent) {

    }

    @Override
    public void finishAnimationHeightUIComponent(UIComponent uiComponent) {

    }

    @Override
    public void animateXUIComponent(UIComponent uiComponent, int delta) {

    }

    @Override
    public void animateWidthUIComponent(UIComponent uiComponent, int delta) {

    }

    @Override
    public void finishAnimationWidthUIComponent(UIComponent uiComponent) {

    }

    @Override
    public void finishAnimationXUIComponent(UIComponent uiComponent) {

    }

    @Override
    public void animateHeightUIComponent(UIComponent uiComponent, int delta) {

    }

    @Override
    public void overUIComponent(UIComponent uiComponent, int x, int y, boolean first) {
        switch (uiComponent.id) {
            case 100: {
                int[] buttonsParams = getButtonsParams();
                // Flags are cleared first, so a touch that moves outside the grid drops the
                // pending press.
                isHold = false;
                isPress = false;
                if (x >= buttonsParams[BUTTON_PARAM_CX] && y >= buttonsParams[BUTTON_PARAM_CY] &&
                        x < buttonsParams[BUTTON_PARAM_CX] + buttonsParams[BUTTON_PARAM_WIDTH] * getButtonsColumnsCount() &&
                        y < buttonsParams[BUTTON_PARAM_CY] + buttonsParams[BUTTON_PARAM_HEIGHT] * getButtonsRowsCount()) {
                    isHold = true;
                    isPress = true;
                    // The cell is found by integer division from the grid origin; for example,
                    // with cX = 2 and 23 px keys, x = 50 gives (50 - 2) / 23 = column 2.
                    int sx = (x - buttonsParams[BUTTON_PARAM_CX]) / buttonsParams[BUTTON_PARAM_WIDTH];
                    int sy = (y - buttonsParams[BUTTON_PARAM_CY]) / buttonsParams[BUTTON_PARAM_HEIGHT];
                    curSymbX = sx;
                    curSymbY = sy;
                    // The cover follows the finger to the newly touched key.
                    initHoldButtonCoverComponent();
                }
                guiHandler.botWindow.needRedraw = true;
                break;
            }
        }
    }

    @Override
    public void releasAll() {
        // Unlike realeasPointerAll(), this clears the flags without committing a held key.
        super.releasAll();
        isHold = false;
        isPress = false;
    }
}
