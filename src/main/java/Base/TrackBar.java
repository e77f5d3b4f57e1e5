/*
 * Draws a loading indicator each time paint is called: an optional text panel centred on screen,
 * and a rotating smoke image with a snake image and an optional percentage. Set resets the state
 * and, only when no progress is being drawn yet, raises Com.mainTh.isDrawProgress and can start
 * MainRep. Stop shuts MainRep down, clears that flag and resets frame timing and pending actions.
 * paint and the writers synchronize on this object, so other threads can update progress and text
 * while frames are drawn.
 */
package Base;

import Engine.MystString;
import Engine.MystText;
import Engine.Mystery;

import SyleNor.GUIDecorator;
import SyleNor.UIComponent;
import SyleNor.UIComponentHandler;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class TrackBar implements UIComponentHandler {

    public static final int ANIMATION_SMOKE_SPEED = 120;
    public static final int TYPE_ROUND = 0;
    public static final int TYPE_TOP = 1;

    /**
     * Time of the previous paint; the difference to now is the per-frame delta added to timeAccum.
     */
    private long lastFrameTime;

    /**
     * Percentage printed inside the indicator; -1, as set by Set, hides the number and does not
     * make the indicator appear early.
     */
    private int progress;

    private int type;

    private boolean drawText = false;
    private String printText = "";
    /**
     * Text printTextProcessed was last laid out from; comparing it with printText avoids
     * rebuilding the layout every frame.
     */
    private String textForPrintTextProcessed = "";
    private MystText printTextProcessed = null;
    private long timeAccum = 0;//аккумулятор времени

    public TrackBar() {
        textComponent = new UIComponent(this, GUIDecorator.instance, UI_TEXT, 7, false);
    }

    public void setProgress(int val) {
        synchronized (this) {
            progress = val;
        }
    }

    /**
     * Ignored while Com.fontBig is null, since paint needs that font to lay out the text.
     */
    public void setText(String text) {
        if (Com.fontBig == null) {
            return;
        }
        synchronized (this) {
            drawText = true;
            printText = text;
        }
    }

    /**
     * Stops MainRep before clearing isDrawProgress, then resets FPS measurement and releases
     * pending events and actions on the main canvas.
     */
    public void Stop() {
        MainRep.Stop();
        synchronized (this) {
            Com.mainTh.isDrawProgress = false;
        }
        Com.mainTh.onAfterHardLoad();
        Mystery.InitFPS();
        Mystery.normalizeFPS();
        Com.mainTh.callReleasAllEvent();
        Com.mainTh.stopAllActions();
    }

    public void Set(boolean RunAddThread, boolean autoAdd, int timeForAdd, boolean withText, String text) {
        Set(RunAddThread, autoAdd, timeForAdd, withText, text, TYPE_ROUND);
    }

    /**
     * Setting lastFrameTime to now keeps the first frame's delta small, and timeAccum restarts at
     * 0, so the 400 ms delay and the animation begin afresh. If progress is already being drawn,
     * only text, progress and type change and MainRep is not started again.
     */
    public void Set(boolean RunAddThread, boolean autoAdd, int timeForAdd, boolean withText, String text, int type) {
        Com.mainTh.callReleasAllEvent();
        drawText = withText;
        printText = text;
        timeAccum = 0;
        progress = -1;
        lastFrameTime = System.currentTimeMillis();
        synchronized (this) {
            this.type = type;
            if (!Com.mainTh.isDrawProgress) {
                Com.mainTh.isDrawProgress = true;
                if (RunAddThread) {
                    MainRep.Run(autoAdd, timeForAdd);
                }
            }
        }
    }

    public void Set(boolean RunAddThread, boolean autoAdd, int timeForAdd) {
        Set(RunAddThread, autoAdd, timeForAdd, false, "");
    }

    public void Set(boolean RunAddThread) {
        Set(RunAddThread, false, 0, false, "");
    }

    /**
     * The whole frame runs under the lock so setText, setProgress and Set cannot change fields
     * midway through drawing.
     */
    public void paint(Graphics g) {
        synchronized (this) {
            long time = System.currentTimeMillis();
            long deltaTime = time - lastFrameTime;//дельта времени между кадров
            lastFrameTime = time;
            if (drawText && Com.fontBig != null) {
                if (!textForPrintTextProcessed.equals(printText)) {
                    textForPrintTextProcessed = printText;
                    MystString ms = new MystString();
                    ms.Create(printText, Com.fontBig);
                    printTextProcessed = new MystText();
                    printTextProcessed.create(ms, getForTextPrefWidth(), 1, Com.fontBig);
                }
                // The panel is at least two big-font lines plus one pixel tall and at least the
                // preferred width wide, so short text does not shrink it.
                int th = Math.max(Com.fontBig.fontHeight * 2 + 1, printTextProcessed.getMaxHeight(Com.fontBig));
                int tw = Math.max(getForTextPrefWidth(), printTextProcessed.getMaxWidth());
                textComponent.setPosition(Com.cameraScreen.getCw(), Com.cameraScreen.getCh(), 3, 0, 4, 0, 0, tw + TEXT_PADDING * 2, 0, th, true);
                textComponent.paint(g);
            }
            timeAccum += deltaTime;

            // Without text or a percentage, the indicator stays hidden for the first 400 ms after
            // Set, so brief loads show nothing.
            if (timeAccum >= 400 || drawText || progress >= 0) {
                switch (type) {
                    case TYPE_ROUND:
                        // One cycle is 8 steps of 120 ms, 960 ms in all. Even steps use smoke
                        // image 0, odd steps image 1, and step / 2 picks a rotation of 0, 90, 180
                        // or 270 degrees. Example: timeAccum 1500 gives left 540, step 4, image 0,
                        // rotation 180.
                        int left = (int) (timeAccum % (ANIMATION_SMOKE_SPEED * 8));
                        int phase = (int) left / ANIMATION_SMOKE_SPEED;
                        Image smoke;
                        if (phase % 2 == 0) {
                            smoke = ImagesGlobal.loadingSmoke0;
                        } else {
                            smoke = ImagesGlobal.loadingSmoke1;
                        }
                        phase = phase / 2;
                        int trans = 0;
                        int sw = smoke.getWidth();
                        int sh = smoke.getHeight();
                        // At 90 and 270 degrees the drawn width and height swap, so sw and sh hold
                        // the rotated size used for centring.
                        switch (phase) {
                            case 0:
                                trans = Sprite.TRANS_NONE;
                                sw = smoke.getWidth();
                                sh = smoke.getHeight();
                                break;
                            case 1:
                                trans = Sprite.TRANS_ROT90;
                                sw = smoke.getHeight();
                                sh = smoke.getWidth();
                                break;
                            case 2:
                                trans = Sprite.TRANS_ROT180;
                                sw = smoke.getWidth();
                                sh = smoke.getHeight();
                                break;
                            case 3:
                                trans = Sprite.TRANS_ROT270;
                                sw = smoke.getHeight();
                                sh = smoke.getWidth();
                                break;
                        }
                        // Lifts smoke, snake and percentage by half the snake's height above the
                        // screen centre.
                        int offset = -ImagesGlobal.loadingSnake.getHeight() / 2;
                        g.drawRegion(smoke,
                                0, 0, smoke.getWidth(), smoke.getHeight(),
                                trans,
                                Com.cameraScreen.getCw() / 2 - sw / 2, Com.cameraScreen.getCh() / 2 - sh / 2 + offset, 0);
                        g.drawImage(ImagesGlobal.loadingSnake,
                                Com.cameraScreen.getCw() / 2 - ImagesGlobal.loadingSnake.getWidth() / 2, Com.cameraScreen.getCh() / 2 - ImagesGlobal.loadingSnake.getHeight() / 2 + offset, 0);
                        if (progress >= 0 && Com.fontDigitGame != null) {
                            String t = progress + "%";
                            int w = Com.fontDigitGame.getTextWidth(t);
                            Com.fontDigitGame.writeText(g, t, Com.cameraScreen.getCw() / 2 - w / 2, Com.cameraScreen.getCh() / 2 - Com.fontDigitGame.fontHeight / 2 + offset);
                        }
                        break;

                }

            }
        }
    }

    /**
     * Caps the text width at 176 pixels, otherwise leaving 10 pixels of margin plus both paddings:
     * a 240-wide screen gives 176, a 128-wide one gives 114.
     */
    private int getForTextPrefWidth() {
        return Math.min(176, Com.cameraScreen.getCw() - 10 - TEXT_PADDING * 2);
    }

    private static final int TEXT_PADDING = 2;
    private static final int UI_TEXT = 9;

    private UIComponent textComponent;

    @Override
    public void paintUIComponentOver(UIComponent uiComponent, Graphics g) {

    }

    @Override
    public void paintUIComponent(UIComponent uiComponent, Graphics g) {
        // Centres the laid-out text vertically in the content area, inset by TEXT_PADDING. paint
        // builds printTextProcessed before it paints textComponent, so it is set when this runs
        // from there.
        switch (uiComponent.id) {
            case UI_TEXT:
                printTextProcessed.draw(g, TEXT_PADDING, (uiComponent.heightContent - printTextProcessed.getMaxHeight(Com.fontBig)) / 2,
                        textComponent.widthContent - TEXT_PADDING * 2, textComponent.heightContent, 0, 0, Com.fontBig);
                break;
        }
    }

    @Override
    public void clickUIComponent(UIComponent uiComponent) {

    }

    @Override
    public void clickUIComponent(UIComponent uiComponent, int x, int y) {

    }

    @Override
    public void overUIComponent(UIComponent uiComponent, int x, int y, boolean first) {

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
    public void animateHeightUIComponent(UIComponent uiComponent, int delta) {

    }

    @Override
    public void finishAnimationHeightUIComponent(UIComponent uiComponent) {

    }

    @Override
    public void animateWidthUIComponent(UIComponent uiComponent, int delta) {

    }

    @Override
    public void finishAnimationWidthUIComponent(UIComponent uiComponent) {

    }

    @Override
    public void animateXUIComponent(UIComponent uiComponent, int delta) {

    }

    @Override
    public void finishAnimationXUIComponent(UIComponent uiComponent) {

    }

    @Override
    public void animateYUIComponent(UIComponent uiComponent, int delta) {

    }

    @Override
    public void finishAnimationYUIComponent(UIComponent uiComponent) {

    }
}
