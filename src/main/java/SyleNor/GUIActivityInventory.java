/*
 * Shows an inventory of 16 square slots: eight on a ring around a character drawn in the middle,
 * and eight in a two-column grid to the right of the ring. recalcParams sizes the slots from the
 * bottom window's content area and fills slotsPositions. paintUIComponent and getSlotUnderCoord
 * both read slotsPositions. Keys, pointer hover and clicks move curSlotInd, and each change of
 * selection queues event 2 to the current and common listeners. Releasing fire on a slot queues
 * event 3. The soft buttons queue events 4 and 5. Call init before activate, because activate
 * reads curSlotInd and the layout needs the window sizes it sets up.
 */
package SyleNor;

import Moduls.StrategAnimGroup;
import Moduls.StrategGraphic;

import com.welvoto.framework.FrameWork;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Acts as the activity and also as the handler of its own components. Component id 100 is the
 * bottom window holding the slots, and ids 10, 11 and 12 are the left, right and middle soft
 * buttons.
 */
public class GUIActivityInventory extends GUIBaseActivity implements UIComponentHandler {
	
	protected static final int COLOR_SELECT_BUTTON_BACK = 0x454534;
	protected static final int COLOR_PRESS_BUTTON_BACK = 0x205920;
	
	/**
	 * cos 45° scaled by 10^6 so diagonal offsets stay in integer math. For a radius of 58,
	 * 707106*58/1000000 = 41.
	 */
	protected static final long COS_45_1000000 = 707106;			//множитель 10^6

	// следующий слот при переходе с клавиатуры вперёд
	protected static final int[] SLOTS_ORDER_NEXT_KEYBOARD = new int[] {
		6, 5, 13, 4, 7,	2, 1, 9,
		10, 11, 12, 14,
		15, 3, 8, 0
	};
	
	// следующий слот при переходе с клавиатуры назад
	protected static final int[] SLOTS_ORDER_PREV_KEYBOARD = new int[] {
		15, 6, 5, 13, 3,
		1, 0, 4, 14, 7,
		8, 9, 10, 2,
		11, 12
	};
	
	protected static final int SLOTS_MAX_COUNT = 16;
	protected static final int SLOTS_MARGIN = 3;	//отступ между слотами

	/**
	 * Passed as both hold-repeat times to the base activity.
	 */
	protected static final int HOLD_KEYBOARD_ANIM_TIME = 300;

	
	/**
	 * True while the selected slot is drawn in its pressed state.
	 */
	protected boolean isPress = false;				//Состояние кнопки (было ли нажато)
	
	protected int curSlotInd = 0;
	
	/**
	 * Set on the first hover event when the pointer lands off the selected slot. It blocks the
	 * press look and the fire on that gesture, so dragging onto a slot selects it without choosing
	 * it.
	 */
	protected boolean preventClick = false;

	/**
	 * Each entry holds the {x, y} top-left corner of one slot, relative to the graphics passed to
	 * paint. Entries stay zero until recalcParams runs.
	 */
	protected int[][] slotsPositions;			//Позции слотов
	/**
	 * A null entry means the slot shows its icon from GUIHandler.slotImages; otherwise the text is
	 * centred in the slot.
	 */
	protected String[] slotsSymbols;
	/**
	 * Per-slot count. A value above 0 is drawn in the bottom-right corner and -1 draws "-";
	 * anything else draws nothing.
	 */
	protected int[] slotsNumbers;
	protected StrategGraphic strategGraphic;

	protected String leftSoftText = "";	//Текст в левой мягкей кнопочке
	protected String rightSoftText = ""; //Текст в правой мягкей кнопочке
	protected String midSoftText = ""; //Текст в центральной мягкей кнопочке
	protected boolean justMid = false;

	
	/**
	 * Cached slot images, used only in render type 1. They are rebuilt whenever slotSize no longer
	 * matches their width or height.
	 */
	protected Image curButtonImage = null;
	protected Image curButtonSelectImage = null;
	protected Image curButtonPressImage = null;

	/**
	 * Stays -1 until recalcParams runs, and paint skips the slots while it is negative. Once set
	 * it is even and at least 2.
	 */
	protected int slotSize = -1;						//Размеры слота
	
	/**
	 * Centre of the ring and of the character drawing; the ring slots are placed around it.
	 */
	protected int personageCenterX = -1;				//Позиция персонажа
	protected int personageCenterY = -1;				//Позиция персонажа
	protected int paddingForBorder;

	public GUIActivityInventory(GUIHandler guiHandler, Object linkObject) {
		super(guiHandler, HOLD_KEYBOARD_ANIM_TIME, HOLD_KEYBOARD_ANIM_TIME, -1, -1, linkObject);
		// The arrays are preallocated, but init replaces slotsSymbols and slotsNumbers with the
		// caller's arrays.
		this.slotsPositions = new int[SLOTS_MAX_COUNT][2];
		this.slotsSymbols = new String[SLOTS_MAX_COUNT];
		this.slotsNumbers = new int[SLOTS_MAX_COUNT];
		this.strategGraphic = null;
	};
	
	/**
	 * Stores the caller's arrays as given. Paint reads slotsSymbols[0..15] without a null check,
	 * so it must have 16 entries; slotsNumbers may be null, which hides all counts.
	 */
	protected void init(
			String[] slotsSymbols, int[] slotsNumbers, int curSlot,
			String leftSoftText, String rightSoftText, String midSoftText, boolean justMid,
			StrategGraphic strategGraphic) {
		this.slotsSymbols = slotsSymbols;
		this.slotsNumbers = slotsNumbers;
		
		this.curSlotInd = curSlot;
		
		this.leftSoftText = leftSoftText;
		this.rightSoftText = rightSoftText;
		this.midSoftText = midSoftText;
		this.justMid = justMid;

		this.strategGraphic = strategGraphic;

		// Clamps the starting slot to 0..15; for example 20 becomes 15 and -3 becomes 0.
		if (curSlotInd < 0)
			curSlotInd = 0;
		if (curSlotInd > SLOTS_MAX_COUNT - 1)
			curSlotInd = SLOTS_MAX_COUNT - 1;
	}
	
	@Override
	public void activate() {
		super.activate();

		// Set after super.activate, before layout.
		paddingForBorder = GUIDecorator.toothBorderImageWidth;
		guiHandler.hideTopWindow();

		// Forced so the initial selection event fires even when the index did not change.
		setCurSlotInd(curSlotInd, true);

		// Window parameters must exist before recalcParams reads botWindow's content width and
		// height.
		guiHandler.initWindowsParams();
		recalcParams();
		guiHandler.initVisibiblity();
	}

	/**
	 * Only emits events and marks a redraw when the index actually changes.
	 */
	protected void setCurSlotInd(int curSlot) {
		setCurSlotInd(curSlot, false);
	}

	/**
	 * Out-of-range indices are clamped rather than rejected. The new index goes to the listener
	 * first, then to the common events queue, and the bottom window is then marked for redraw.
	 */
	protected void setCurSlotInd(int curSlot, boolean force) {
		if (curSlot < 0)
			curSlot = 0;
		if (curSlot > SLOTS_MAX_COUNT - 1)
			curSlot = SLOTS_MAX_COUNT - 1;

		if (curSlotInd != curSlot || force) {
			curSlotInd = curSlot;

			if (curSlotInd >= 0) {
				// событие смены выбранного слота
				if (guiHandler.currentEventListener != null)
					guiHandler.addActionEvent(
							guiHandler.currentEventListener,
							2,
							new Integer(curSlotInd));

				if (guiHandler.commonEvents != null)
					guiHandler.addActionEvent(
							guiHandler.commonEvents,
							2,
							new Integer(curSlotInd));
			}
			guiHandler.botWindow.needRedraw = true;
		}
	}

	//Определение размера слота, принимая в учет заданную высотуку
	protected int getSlotHeight(int contentHeight) {
		int s1 = ((contentHeight
				-SLOTS_MARGIN*3-3*2) / 4);  //Высота слота при размещении слотов столбцом

		int s2 = (int)((353553L * contentHeight - 3000000L) / 1353553L); //Высота слота при размещении слотов по кругу
		return Math.min(s1, s2);
	}

	//Определение размера слота, принимая в учет заданную ширину
	protected int getSlotWidth(int contentWidth) {
		long s3 = ((353553L * contentWidth - 5121318L) /
				2060659L);
		return (int) s3;
	}
	
	/**
	 * Distance from the ring centre to a ring slot's centre, rounded up by the +1. For slotSize
	 * 46: 49*1000000/707106 = 69, plus 1 gives 70.
	 */
	protected int getRadius(int slotSize) {
		return (int) ((slotSize + SLOTS_MARGIN) * 1000000L / COS_45_1000000 + 1);
	}


	/**
	 * Example with 240x200 content: slotSize = min(46, 38) = 38 and r = 58. That gives frame fw =
	 * 236 and fh = 154, and the block starts at (2, 23), so the centre is (79, 100).
	 */
	@Override
	protected void recalcParams() {
		int sh = getSlotHeight(guiHandler.botWindow.heightContent);
		int sw = getSlotWidth(guiHandler.botWindow.widthContent);
		slotSize = Math.min(sh, sw);
		// Keeping the size even makes every slotSize/2 below exact.
		if (slotSize % 2 == 1)
			slotSize --;
		if (slotSize <= 1)
			slotSize = 2;

		int r = this.getRadius(slotSize);
		// Frame width covers the ring diameter plus one slot, plus two grid columns each preceded
		// by a margin. Frame height covers the ring alone.
		int fw = r+r+slotSize + SLOTS_MARGIN*2 + slotSize*2;
		int fh = r+r+slotSize;
		
		int psx = guiHandler.botWindow.widthContent/2-fw/2;
		int psy = guiHandler.botWindow.heightContent/2-fh/2;

		personageCenterX = psx + r + slotSize/2;
		personageCenterY = psy + r + slotSize/2;
		
		// Ring slots are centred on the circle: 0 top, 1 upper right, 2 right, 3 lower right, 4
		// bottom, 5 left, 6 upper left. Slot 13, set further down, is lower left.
		slotsPositions[0][0] = personageCenterX - slotSize/2;
		slotsPositions[0][1] = personageCenterY - r - slotSize/2;
		
		slotsPositions[1][0] = (int) (personageCenterX + COS_45_1000000*r/1000000-slotSize/2);
		slotsPositions[1][1] = (int) (personageCenterY - COS_45_1000000*r/1000000-slotSize/2);

		slotsPositions[2][0] = personageCenterX + r - slotSize/2;
		slotsPositions[2][1] = personageCenterY - slotSize/2;

		slotsPositions[3][0] = (int) (personageCenterX + COS_45_1000000*r/1000000-slotSize/2);
		slotsPositions[3][1] = (int) (personageCenterY + COS_45_1000000*r/1000000-slotSize/2);
		
		slotsPositions[4][0] = personageCenterX - slotSize/2;
		slotsPositions[4][1] = personageCenterY + r - slotSize/2;

		slotsPositions[5][0] = personageCenterX - r - slotSize/2;
		slotsPositions[5][1] = personageCenterY - slotSize/2;

		slotsPositions[6][0] = (int) (personageCenterX - COS_45_1000000*r/1000000-slotSize/2);
		slotsPositions[6][1] = (int) (personageCenterY - COS_45_1000000*r/1000000-slotSize/2);
	
		// The grid starts one margin past the ring's right edge, in columns x and x + slotSize +
		// margin. Rows 7/8 and 9/10 sit above the centre line and 11/12 and 14/15 below it, with a
		// 2 px gap straddling the centre.
		slotsPositions[7][0] = personageCenterX + r + slotSize/2+SLOTS_MARGIN;
		slotsPositions[7][1] = personageCenterY - slotSize-slotSize-SLOTS_MARGIN-1;

		slotsPositions[8][0] = personageCenterX + r + slotSize/2+SLOTS_MARGIN+slotSize + SLOTS_MARGIN;
		slotsPositions[8][1] = personageCenterY - slotSize-slotSize-SLOTS_MARGIN-1;

		slotsPositions[9][0] = personageCenterX + r + slotSize/2+SLOTS_MARGIN;
		slotsPositions[9][1] = personageCenterY - slotSize-1;

		slotsPositions[10][0] = personageCenterX + r + slotSize/2+SLOTS_MARGIN+slotSize + SLOTS_MARGIN;
		slotsPositions[10][1] = personageCenterY - slotSize-1;

		
		slotsPositions[11][0] = personageCenterX + r + slotSize/2+SLOTS_MARGIN;
		slotsPositions[11][1] = personageCenterY + 1;
		
		slotsPositions[12][0] = personageCenterX + r + slotSize/2+SLOTS_MARGIN+slotSize + SLOTS_MARGIN;
		slotsPositions[12][1] = personageCenterY + 1;

		slotsPositions[13][0] = (int) (personageCenterX - COS_45_1000000*r/1000000-slotSize/2);
		slotsPositions[13][1] = (int) (personageCenterY + COS_45_1000000*r/1000000-slotSize/2);

		slotsPositions[14][0] = personageCenterX + r + slotSize/2+SLOTS_MARGIN;
		slotsPositions[14][1] = personageCenterY + 1 + slotSize + SLOTS_MARGIN;
		
		slotsPositions[15][0] = personageCenterX + r + slotSize/2+SLOTS_MARGIN+slotSize + SLOTS_MARGIN;
		slotsPositions[15][1] = personageCenterY + 1 + slotSize + SLOTS_MARGIN;
		
		// The container is rebuilt from scratch on every layout pass so stale soft-button
		// positions from an old resolution do not remain.
		uiConteiner.clear();
		
		// основные кнопки
        GUIHandler.positionateSoftButtons(
        		justMid, uiConteiner, this, guiHandler.screenWidth, guiHandler.screenHeight,
        		guiHandler.font, guiHandler.softSpacing
        	);
		
        uiConteiner.addComponent(guiHandler.botWindow);
        // Routes the bottom window's pointer and paint callbacks back to this activity.
        guiHandler.botWindow.setHandler(this);
	}
	
	@Override
	public void onChangeResolution(int newWidth, int newHeight) {
		// Positions depend on the new content size, so layout is recomputed after the base class
		// updates.
		super.onChangeResolution(newWidth, newHeight);
		
		recalcParams();
	}
	
	@Override
	public int getPreferContentHeight(int avalibleHeight) {
		avalibleHeight = avalibleHeight * 2/3; 
		
		int sh = getSlotHeight(avalibleHeight);
		int sw = getSlotWidth(getPreferContentWidth());
		int ss = Math.min(sh, sw);
		
		if (ss % 2 == 1)
			ss --;

		int r = this.getRadius(ss);
		int fh = r+r+ss;

		return fh;
	}

	
	@Override
	public void realeasPointerAll() {
		super.realeasPointerAll();

		isPress = false;
	}

	@Override
	public void clickLeftSoft() {
		super.clickLeftSoft();

		// With only a middle button shown, the left soft acts like the right one and emits event 4
		// instead of 5.
		if (justMid) {
			clickRightSoft(false);
		} else {
			if (guiHandler.currentEventListener != null)
				guiHandler.addActionEvent(
						guiHandler.currentEventListener,
						5,
						null);

			if (guiHandler.commonEvents != null)
				guiHandler.addActionEvent(
						guiHandler.commonEvents,
						5,
						null);
		}
	}


	@Override
	public void clickRightSoft(boolean fromBack) {
		super.clickRightSoft(fromBack);

		if (guiHandler.currentEventListener != null)
			guiHandler.addActionEvent(
					guiHandler.currentEventListener,
					4,
					null);

		if (guiHandler.commonEvents != null)
			guiHandler.addActionEvent(
					guiHandler.commonEvents,
					4,
					null);
	}


	@Override
	public void realeasFire() {
		super.realeasFire();

		isPress = false;
		guiHandler.botWindow.needRedraw = true;

		if (curSlotInd >= 0) {
			// событие выбора слота
			if (guiHandler.currentEventListener != null)
				guiHandler.addActionEvent(
						guiHandler.currentEventListener,
						3,
						new Integer(curSlotInd));

			if (guiHandler.commonEvents != null)
				guiHandler.addActionEvent(
						guiHandler.commonEvents,
						3,
						new Integer(curSlotInd));
		}
	}


	@Override
	public void pressFire() {
		super.pressFire();
		
		isPress = true;
		guiHandler.botWindow.needRedraw = true;
	}


	@Override
	public void vertHoldAction(int isUp) {
		super.vertHoldAction(isUp);

		if (isUp != 0) {
			while (isUp > 0) {
				isUp --;
				setCurSlotInd(SLOTS_ORDER_NEXT_KEYBOARD[curSlotInd]);
			}

			while (isUp < 0) {
				isUp ++;
				setCurSlotInd(SLOTS_ORDER_PREV_KEYBOARD[curSlotInd]);
			}
			guiHandler.botWindow.needRedraw = true;
		}
	}
	
	@Override
	public void functional(boolean fontAnimHandle) {
		super.functional(fontAnimHandle);
	}
	
	@Override
	public void paintUIComponentOver(UIComponent uiComponent, Graphics g) {
	}

	@Override
	public void paintUIComponent(UIComponent uiComponent, Graphics g) {
		switch (uiComponent.id) {
		case 100: // BotMenuWindows
			if (slotSize < 0)
				break;

			// Render type 1 draws slots from cached images; the images are rebuilt here only when
			// the slot size has changed.
			if (FrameWork.getInstance().getCurrentRenderType()	== 1) {
				if (curButtonImage == null
						|| curButtonImage.getWidth() != slotSize
						|| curButtonImage.getHeight() != slotSize) {

					curButtonImage = Image.createImage(slotSize, slotSize);
					drawBaseButton(curButtonImage.getGraphics(), 0, 0);

					curButtonSelectImage = Image.createImage(slotSize, slotSize);
					drawSelectButton(curButtonSelectImage.getGraphics(), 0, 0);

					curButtonPressImage = Image.createImage(slotSize, slotSize);
					drawPressButton(curButtonPressImage.getGraphics(), 0, 0);
				}
			}
		
			if (strategGraphic != null) {
				// Centres the character vertically using the top and bottom paddings of its
				// standing pose.
				int[] padding = strategGraphic.getPaddings((byte)0, StrategAnimGroup.ANIMATION_STATE_STAY);

				int x0 = personageCenterX;
				int y0 = personageCenterY+padding[2] - (padding[2]+padding[3])/2;
				
				g.drawImage(GUIHandler.personageBackgroundImage, x0-37, y0-56, 0);
				strategGraphic.draw(g, x0, y0, (byte)0, StrategAnimGroup.ANIMATION_STATE_STAY, 0, false);
			}
			
			for (int i = 0; i < SLOTS_MAX_COUNT; i++) {
				int[] posXY = slotsPositions[i];
				
				//В режиме отрисовки 1 используется 
				//заготовленное изображение для кнопки
				if (FrameWork.getInstance().getCurrentRenderType() == 1) {
					// The selected slot uses the press image while isPress is set and the select
					// image otherwise; all other slots use the base image.
					g.drawImage(
							(
							curSlotInd == i ? 
								(isPress ?
									curButtonPressImage : curButtonSelectImage)
								: curButtonImage),
							posXY[0], posXY[1], 0
						);
				} else {
					drawButton(
							g, (
								curSlotInd == i ?
									(isPress ? 
											2 : 1) 
									: 0), 
							posXY[0], posXY[1]
							
						);
				}

				String symb = slotsSymbols[i];
				if (symb == null) {
					// With no symbol, the slot's icon from GUIHandler.slotImages is drawn at the
					// slot's centre.
					Image slotImage = GUIHandler.slotImages[i];
					g.drawImage(slotImage, 
							posXY[0] + slotSize / 2 - slotImage.getWidth() / 2,
							posXY[1] + slotSize / 2 - slotImage.getHeight() / 2, 
							0);
				} else {
					int symbWidth = guiHandler.font.getTextWidth(symb);
					
					guiHandler.font.writeText(g, symb,
						posXY[0] + slotSize / 2 - symbWidth/2,
						posXY[1] + slotSize / 2 -guiHandler.font.fontHeight/2);
				}

				if (slotsNumbers != null) {
					int slotNumb = slotsNumbers[i];

					// Counts are right- and bottom-aligned 1 px inside the slot; 0 and negatives
					// other than -1 show nothing.
					if (slotNumb > 0) {
						int symbWidth = guiHandler.fontDigit.getTextWidth(String.valueOf(slotNumb));

						guiHandler.fontDigit.writeText(g, String.valueOf(slotNumb),
								posXY[0] + slotSize - symbWidth - 1,
								posXY[1] + slotSize - guiHandler.fontDigit.fontHeight - 1);
					} else if (slotNumb == -1) {
						//неограниченное количество
						int symbWidth = guiHandler.fontDigit.getTextWidth("-");

						guiHandler.fontDigit.writeText(g, "-",
								posXY[0] + slotSize - symbWidth - 1,
								posXY[1] + slotSize
										- guiHandler.fontDigit.fontHeight - 1);

					}
				}

			}

			break;
		// Every component id other than 100 is painted as the soft-button bar. An empty label
		// stays empty instead of getting a key prefix.
		default: // soft команды
			GUIHandler.paintSoftButtons(
					uiComponent, g, 
					leftSoftText.length() > 0 ?
							guiHandler.getSoftPrefix(10) + leftSoftText
							: "",
					rightSoftText.length() > 0 ?
							guiHandler.getSoftPrefix(11) + rightSoftText
							: "",
					midSoftText.length() > 0 ?
							guiHandler.getSoftPrefix(12) + midSoftText
							: "",
					guiHandler.font, guiHandler.softSpacing);
			break;
		}
	}

	/**
	 * The state is 0 for a normal slot, 1 for selected and 2 for pressed; any other value draws
	 * nothing.
	 */
	private void drawButton(Graphics gr, int state, int posX, int posY) {
		switch (state) {
		case 0:
			drawBaseButton(gr, posX, posY);
			break;
		case 1:
			drawSelectButton(gr, posX, posY);
			break;
		case 2:
			drawPressButton(gr, posX, posY);
			break;
		}
	}

	/**
	 * The slot is filled dark first, then the inset coloured area, then the border images. The
	 * inset is kept at least 1 px even when the border is wider than half the slot.
	 */
	private void drawPressButton(Graphics pG, int posX, int posY) {
		// фон
		pG.setColor(0x040404);
		pG.fillRect(posX, posY, slotSize, slotSize);

		// цвет выделения
		pG.setColor(COLOR_PRESS_BUTTON_BACK);
		pG.fillRect(posX + GUIDecorator.toothBorderPressImageWidth, posY
				+ GUIDecorator.toothBorderPressImageWidth, Math.max(1, slotSize
				- GUIDecorator.toothBorderPressImageWidth * 2), Math.max(1,
				slotSize - GUIDecorator.toothBorderPressImageWidth * 2));

		// рамочки
		UIComponent.drawBordersInner(pG, posX, posY, slotSize, slotSize,
				GUIDecorator.toothCornerPressImage,
				GUIDecorator.toothBorderPressImage,
				GUIDecorator.toothCornerPressImageWidth,
				GUIDecorator.toothCornerPressImageHeight,
				GUIDecorator.toothBorderPressImageWidth,
				GUIDecorator.toothBorderPressImageWidth,
				GUIDecorator.toothBorderPressImageWidth,
				GUIDecorator.toothBorderPressImageHeight);
	}

	/**
	 * Same layering as the pressed slot, but with the select colour and select border images.
	 */
	private void drawSelectButton(Graphics sG, int posX, int posY) {
		sG.setColor(0x040404);
		sG.fillRect(posX, posY, slotSize, slotSize);

		sG.setColor(COLOR_SELECT_BUTTON_BACK);
		sG.fillRect(posX + GUIDecorator.toothBorderSelectImageWidth, posY
				+ GUIDecorator.toothBorderSelectImageWidth, Math.max(1, slotSize
				- GUIDecorator.toothBorderSelectImageWidth * 2), Math.max(1,
				slotSize - GUIDecorator.toothBorderSelectImageWidth * 2));

		UIComponent.drawBordersInner(sG, posX, posY, slotSize, slotSize,
				GUIDecorator.toothCornerSelectImage,
				GUIDecorator.toothBorderSelectImage,
				GUIDecorator.toothCornerSelectImageWidth,
				GUIDecorator.toothCornerSelectImageHeight,
				GUIDecorator.toothBorderSelectImageWidth,
				GUIDecorator.toothBorderSelectImageWidth,
				GUIDecorator.toothBorderSelectImageWidth,
				GUIDecorator.toothBorderSelectImageHeight);
	}

	/**
	 * The normal slot has no inset colour, only the dark fill and the base border.
	 */
	private void drawBaseButton(Graphics nG, int posX, int posY) {
		nG.setColor(0x040404);
		nG.fillRect(posX, posY, slotSize, slotSize);

		UIComponent.drawBordersInner(nG, posX, posY, slotSize, slotSize,
				GUIDecorator.toothCornerImage, GUIDecorator.toothBorderImage,
				GUIDecorator.toothCornerImageWidth,
				GUIDecorator.toothCornerImageHeight,
				GUIDecorator.toothBorderImageWidth,
				GUIDecorator.toothBorderImageWidth,
				GUIDecorator.toothBorderImageWidth,
				GUIDecorator.toothBorderImageHeight);
	}
	

	@Override
	public void clickUIComponent(UIComponent uiComponent) {
		switch (uiComponent.id) {
		case 10: // soft команда left
			clickLeftSoft();
			break;
		case 11: // soft команда right
			clickRightSoft(false);
			break;
		// The middle soft button does the same as the right one.
		case 12: // soft команда mid
			clickRightSoft(false);
			break;
		}	
	}
	
	@Override
	public void dragUIComponent(
			UIComponent uiComponent, int dx, int dy,
			int x, int y
		) {
	}
	
	@Override
	public void kineticDragUIComponent(UIComponent uiComponent, int dx,
			int dy) {
	}
	
	@Override
	public void pressUIComponent(
			UIComponent uiComponent,
			int x, int y) {
		
		switch (uiComponent.id) {
		case 100:
			// A press only shows the pressed look when it lands on the already selected slot and
			// the gesture did not begin off that slot.
			int slotUnderCoord = this.getSlotUnderCoord(x, y);
			isPress = false;
			if (slotUnderCoord >= 0 
					&& !preventClick) {
				if (slotUnderCoord == curSlotInd) {
					isPress = true;
				}
			}
			break;
		}
	}
	
	@Override
	public void releaseUIComponent(
			UIComponent uiComponent,
			int x, int y) {
	}
	
	@Override
	public void releasPressedUIComponent(UIComponent uiComponent) {
		switch (uiComponent.id) {
		case 100: // BotMenuWindows
			isPress = false;
			break;
		}
	}

	@Override
	public void flingUIComponent(UIComponent uiComponent, int speedX, int speedY) {
	}
	
	@Override
	public void clickUIComponent(UIComponent uiComponent, int x, int y) {
		switch (uiComponent.id) {
		case 100: // BotMenuWindows
			// Clicking the selected slot fires it (event 3) unless the gesture began off it;
			// clicking any other slot only selects it.
			int slotUnderCoord = this.getSlotUnderCoord(x, y);
			if (slotUnderCoord >= 0) {
				if (slotUnderCoord == curSlotInd) {
					if (!preventClick) {
						pressFire();
						realeasFire();
					}
				} else {
					setCurSlotInd(slotUnderCoord);
				}
			}
			break;
		}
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
	public void animateHeightUIComponent(UIComponent uiComponent, int delta) {
	}

	@Override
	public void overUIComponent(UIComponent uiComponent, int x, int y, boolean first) {
		
		switch (uiComponent.id) {
		case 100: // BotMenuWindows
			// While the bottom window is pressed, only the first hover event is handled, so later
			// moves during the press do not change the selection.
			if (uiConteiner.containsPressId(uiComponent.id) && !first)
				break;
					
			int slotUnderCoord = this.getSlotUnderCoord(x, y);
			
			if (first) {
				// A gesture that begins on the already selected slot can still fire; one that
				// begins elsewhere cannot.
				preventClick = slotUnderCoord != curSlotInd;
			}
			
			if (slotUnderCoord >= 0) {
				setCurSlotInd(slotUnderCoord);
			}
			break;
		}
	}
	
	/**
	 * Slots are tested in index order against half-open squares [x, x+slotSize). The first hit
	 * wins, and -1 means no slot.
	 */
	protected int getSlotUnderCoord(int x, int y) {
		for (int i = 0; i < slotsPositions.length; i++) {
			int[] posXY = slotsPositions[i];
			
			if (x >= posXY[0] && x < posXY[0] + slotSize
					&& y >= posXY[1] && y < posXY[1] + slotSize) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void releasAll() {
		super.releasAll();
		// Dropping all input also clears the pressed look, so no slot stays drawn as pressed.
		isPress = false;
	}

}
