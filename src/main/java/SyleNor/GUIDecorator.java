/*
 * Draws the decorations around UI components, choosing images, paddings and colours from each
 * component's decorType code. loadResources loads every PNG into static fields and records its
 * width and height, replacing the size defaults, so it has to run before the other methods read
 * those fields. addForAtlasing passes the loaded images to a caller's Vector. initPaddings and
 * correctPaddingsFinal set a component's paddings and minimum height. fillBackground,
 * paintBordersPhase1 and paintBordersPhase2 then paint the background, the framed borders and the
 * overlay images. All state is static and shared, so the single instance field works the same as
 * any other instance.
 */
package SyleNor;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GUIDecorator implements UIComponentDecorator
{
	/**
	 * Set by loadResources; when false, the top and bottom snake images are not loaded and
	 * paintBordersPhase2 skips them for DECOR_TYPE_SNAKE.
	 */
	private static boolean drawSnakes = true;
	
	/**
	 * Codes compared against UIComponent.decorType in every switch below; any other value falls to
	 * the default branches, which give zero padding and paint nothing.
	 */
	public static final int DECOR_TYPE_NONE = 0;
	public static final int DECOR_TYPE_SOFT_LEFT = 1;
	public static final int DECOR_TYPE_SOFT_RIGHT = 2;
	public static final int DECOR_TYPE_SOFT_MID = 3;
	public static final int DECOR_TYPE_TOOTH_BORDER_LEFT = 4;
	public static final int DECOR_TYPE_TOOTH_BORDER_RIGHT = 5;
	public static final int DECOR_TYPE_SNAKE = 6;
	public static final int DECOR_TYPE_CLAW = 7;
	public static final int DECOR_TYPE_GRAY_BORDER = 8;
	public static final int DECOR_TYPE_CLAW_SMALL = 9;
	public static final int DECOR_TYPE_SELECT_BORDER = 10;
	public static final int DECOR_TYPE_PRESS_BORDER = 11;
	public static final int DECOR_TYPE_NONE_WITH_PRESS = 12;
	
	
	
	//===============================================================================
	//Изображения
	
	public static Image toothImage;
	/**
	 * Sizes of each image, recorded by loadResources so the layout and paint code can read plain
	 * ints; they stay 0 until it runs.
	 */
	public static int toothImageWidth, toothImageHeight;
	public static Image toothCornerImage;
	public static int toothCornerImageWidth, toothCornerImageHeight;
	public static Image toothBorderImage;
	public static int toothBorderImageWidth, toothBorderImageHeight;
	public static Image toothCornerSelectImage;
	public static int toothCornerSelectImageWidth, toothCornerSelectImageHeight;
	public static Image toothBorderSelectImage;
	public static int toothBorderSelectImageWidth, toothBorderSelectImageHeight;
	public static Image toothCornerPressImage;
	public static int toothCornerPressImageWidth, toothCornerPressImageHeight;
	public static Image toothArrowPressImage;
	public static int toothArrowPressImageWidth, toothArrowPressImageHeight;
	public static Image toothBorderPressImage;
	public static int toothBorderPressImageWidth, toothBorderPressImageHeight;
	
	/**
	 * Loads the images in a fixed order; if Image.createImage throws IOException for one path, the
	 * method stops there and every later field keeps its previous value.
	 */
	public static void loadResources(boolean drawSnakes) throws IOException
	{
		// Stored first, so the flag matches what gets loaded below and paintBordersPhase2 later
		// reads the same value.
		GUIDecorator.drawSnakes = drawSnakes;
		//Кнопка
		toothImage = Image.createImage("/Data/All/itrfc/tooth.png");
		toothImageWidth = toothImage.getWidth();
		toothImageHeight = toothImage.getHeight();
		toothCornerImage = Image.createImage("/Data/All/itrfc/tooth_corner.png");
		toothCornerImageWidth = toothCornerImage.getWidth();
		toothCornerImageHeight = toothCornerImage.getHeight();
		toothBorderImage = Image.createImage("/Data/All/itrfc/tooth_border.png");
		toothBorderImageWidth = toothBorderImage.getWidth();
		toothBorderImageHeight = toothBorderImage.getHeight();
		toothCornerSelectImage = Image.createImage("/Data/All/itrfc/tooth_corner_select.png");
		toothCornerSelectImageWidth = toothCornerSelectImage.getWidth();
		toothCornerSelectImageHeight = toothCornerSelectImage.getHeight();
		toothBorderSelectImage = Image.createImage("/Data/All/itrfc/tooth_border_select.png");
		toothBorderSelectImageWidth = toothBorderSelectImage.getWidth();
		toothBorderSelectImageHeight = toothBorderSelectImage.getHeight();
		toothCornerPressImage = Image.createImage("/Data/All/itrfc/tooth_corner_press.png");
		toothCornerPressImageWidth = toothCornerPressImage.getWidth();
		toothCornerPressImageHeight = toothCornerPressImage.getHeight();
		toothArrowPressImage = Image.createImage("/Data/All/itrfc/tooth_arrow_press.png");
		toothArrowPressImageWidth = toothArrowPressImage.getWidth();
		toothArrowPressImageHeight = toothArrowPressImage.getHeight();
		toothBorderPressImage = Image.createImage("/Data/All/itrfc/tooth_border_press.png");
		toothBorderPressImageWidth = toothBorderPressImage.getWidth();
		toothBorderPressImageHeight = toothBorderPressImage.getHeight();
		//Изображения для окон
		clawCornerTopImage = Image.createImage("/Data/All/itrfc/window_claw_corner_top.png");
		// These replace the defaults declared further down, so after loading the claw and snake
		// sizes come from the actual images.
		CLAW_CORNER_TOP_SIZE_X = clawCornerTopImage.getWidth();
		CLAW_CORNER_TOP_SIZE_Y = clawCornerTopImage.getHeight();
		clawCornerImage = Image.createImage("/Data/All/itrfc/window_claw_corner.png");
		CLAW_CORNER_SIZE_X = clawCornerImage.getWidth();
		CLAW_CORNER_SIZE_Y = clawCornerImage.getHeight();
		clawBorderImage = Image.createImage("/Data/All/itrfc/window_claw_border.png");
		CLAW_BORDER_SIZE_X = clawBorderImage.getWidth();
		CLAW_BORDER_SIZE_Y = clawBorderImage.getHeight();
		
		snakeCornerImage = Image.createImage("/Data/All/itrfc/window_snake_corner.png");
		SNAKE_CORNER_SIZE_X = snakeCornerImage.getWidth();
		SNAKE_CORNER_SIZE_Y = snakeCornerImage.getHeight();
		snakeBorderImage = Image.createImage("/Data/All/itrfc/window_snake_border.png");
		SNAKE_BORDER_SIZE_X = snakeBorderImage.getWidth();
		SNAKE_BORDER_SIZE_Y = snakeBorderImage.getHeight();
		
		// When skipped, the snake top and bottom sizes keep their defaults of 41x13 and 20x8,
		// which initPaddings still uses for snake paddings.
		if(drawSnakes)
		{
			topSnakeImage = Image.createImage("/Data/All/itrfc/window_snake_top.png");
			SNAKE_TOP_SIZE_X = topSnakeImage.getWidth();
			SNAKE_TOP_SIZE_Y = topSnakeImage.getHeight();
			botSnakeImage = Image.createImage("/Data/All/itrfc/window_snake_bottom.png");
			SNAKE_BOT_SIZE_X = botSnakeImage.getWidth();
			SNAKE_BOT_SIZE_Y = botSnakeImage.getHeight();
		}
	}
	/**
	 * Appends 15 image references in a fixed order: eight tooth images, three claw images, then
	 * four snake images.
	 */
	public static void addForAtlasing(Vector v)
	{
		v.addElement(toothImage);
		v.addElement(toothCornerImage);
		v.addElement(toothBorderImage);
		v.addElement(toothCornerSelectImage);
		v.addElement(toothBorderSelectImage);
		v.addElement(toothCornerPressImage);
		v.addElement(toothArrowPressImage);
		v.addElement(toothBorderPressImage);
		
		//Изображения для окон
		v.addElement(clawCornerTopImage);
		v.addElement(clawCornerImage);
		v.addElement(clawBorderImage);
		
		v.addElement(snakeCornerImage);
		v.addElement(snakeBorderImage);
		v.addElement(topSnakeImage);
		v.addElement(botSnakeImage);
	}
	
	public static Image clawCornerTopImage;
	public static Image clawCornerImage;
	public static Image clawBorderImage;
	/**
	 * The OFF values are not assigned in this file and give how far the corner pieces reach
	 * outside the content area; the SIZE values are only defaults until loadResources replaces
	 * them with image sizes.
	 */
	public static int CLAW_CORNER_TOP_OFF_Y = 12;
	public static int CLAW_CORNER_TOP_SIZE_X = 8;
	public static int CLAW_CORNER_TOP_SIZE_Y = 8;
	public static int CLAW_CORNER_OFF_X = 8;
	public static int CLAW_CORNER_OFF_Y = 8;
	public static int CLAW_CORNER_SIZE_X = 8;
	public static int CLAW_CORNER_SIZE_Y = 8;
	public static int CLAW_BORDER_SIZE_X = 8;
	public static int CLAW_BORDER_SIZE_Y = 12;
	
	public static Image snakeCornerImage;
	public static Image snakeBorderImage;
	public static int SNAKE_CORNER_OFF_X = 8;
	public static int SNAKE_CORNER_OFF_Y = 8;
	public static int SNAKE_CORNER_SIZE_X = 8;
	public static int SNAKE_CORNER_SIZE_Y = 8;
	public static int SNAKE_BORDER_SIZE_X = 8;
	public static int SNAKE_BORDER_SIZE_Y = 12;
	public static Image topSnakeImage;
	/**
	 * The top offsets equal the default top size, so the left top snake, drawn at xContent - 41
	 * and yContent - 13, ends exactly at the content's top-left corner.
	 */
	public static int SNAKE_TOP_OFF_X = 41;
	public static int SNAKE_TOP_OFF_Y = 13;
	public static int SNAKE_TOP_SIZE_X = 41;
	public static int SNAKE_TOP_SIZE_Y = 13;
	public static Image botSnakeImage;
	public static int SNAKE_BOT_OFF_X = 20;
	public static int SNAKE_BOT_OFF_Y = 8;
	public static int SNAKE_BOT_SIZE_X = 20;
	public static int SNAKE_BOT_SIZE_Y = 8;
	/**
	 * RGB values in 0xRRGGBB form for Graphics.setColor; BACK_COLOR and the select and press
	 * colours are used only when a component's overBackGroundColor is negative.
	 */
	public static final int BACK_COLOR = 0x040404;
	public static final int PRESS_COLOR = 0x205920;
	public static final int PRESS_COLOR_2 = 0x404040;
	public static final int SELECT_COLOR = 0x454534;
	public static final int DISABLE_COLOR = 0x310D0B;
	public static final int READY_COLOR= 0x045104;
	
	/**
	 * Shared decorator; it holds no per-instance state, since every field is static.
	 */
	public static GUIDecorator instance = new GUIDecorator();
	
	/**
	 * Sets all four paddings from the decor type, using the image sizes loaded earlier. For
	 * DECOR_TYPE_SNAKE with default sizes, left = max(41, max(20, 8)) = 41, top = max(13, 8) = 13
	 * and bottom = max(8, 8) = 8.
	 */
	public void initPaddings(UIComponent comp)
	{
		switch(comp.decorType)
		{
		case DECOR_TYPE_NONE:
			comp.paddingLeft = 0;
			comp.paddingRight = 0;
			comp.paddingTop = 0;
			comp.paddingBottom = 0;
			break;
		// The soft button types leave the bottom padding at 0 and use the border width for the
		// top; only the side that gets a tooth image is padded by the full tooth width.
		case DECOR_TYPE_SOFT_LEFT:
			comp.paddingLeft = toothImageWidth;
			comp.paddingRight = toothBorderImageWidth;
			comp.paddingTop = toothBorderImageWidth;
			comp.paddingBottom = 0;
			break;
		case DECOR_TYPE_SOFT_RIGHT:
			comp.paddingLeft = toothBorderImageWidth;
			comp.paddingRight = toothImageWidth;
			comp.paddingTop = toothBorderImageWidth;
			comp.paddingBottom = 0;
			break;
		case DECOR_TYPE_SOFT_MID:
			comp.paddingLeft = toothImageWidth;
			comp.paddingRight = toothImageWidth;
			comp.paddingTop = toothBorderImageWidth;
			comp.paddingBottom = 0;
			break;
		case DECOR_TYPE_TOOTH_BORDER_LEFT:
			comp.paddingLeft = toothImageWidth;
			comp.paddingRight = toothBorderImageWidth;
			comp.paddingTop = toothBorderImageWidth;
			comp.paddingBottom = toothBorderImageWidth;
			break;
		case DECOR_TYPE_TOOTH_BORDER_RIGHT:
			comp.paddingLeft = toothBorderImageWidth;
			comp.paddingRight = toothImageWidth;
			comp.paddingTop = toothBorderImageWidth;
			comp.paddingBottom = toothBorderImageWidth;
			break;
		case DECOR_TYPE_SNAKE:
			comp.paddingLeft = Math.max(SNAKE_TOP_OFF_X, Math.max(SNAKE_BOT_OFF_X, SNAKE_BORDER_SIZE_X));
			comp.paddingRight = Math.max(SNAKE_TOP_OFF_X, Math.max(SNAKE_BOT_OFF_X, SNAKE_BORDER_SIZE_X));
			comp.paddingTop = Math.max(SNAKE_TOP_OFF_Y, SNAKE_BORDER_SIZE_X);
			comp.paddingBottom =Math.max(SNAKE_BOT_OFF_Y, SNAKE_BORDER_SIZE_X);
			break;
		case DECOR_TYPE_CLAW:
			comp.paddingLeft = CLAW_CORNER_OFF_X;
			comp.paddingRight = CLAW_CORNER_OFF_X;
			comp.paddingTop = CLAW_CORNER_OFF_Y;
			comp.paddingBottom = CLAW_CORNER_OFF_Y;
			break;
		// Differs from DECOR_TYPE_CLAW only in the top padding, which matches the separate
		// top-corner offset used when painting.
		case DECOR_TYPE_CLAW_SMALL:
			comp.paddingLeft = CLAW_CORNER_OFF_X;
			comp.paddingRight = CLAW_CORNER_OFF_X;
			comp.paddingTop = CLAW_CORNER_TOP_OFF_Y;
			comp.paddingBottom = CLAW_CORNER_OFF_Y;
			break;
		case DECOR_TYPE_GRAY_BORDER:
			comp.paddingLeft = toothBorderImageWidth;
			comp.paddingRight = toothBorderImageWidth;
			comp.paddingTop = toothBorderImageWidth;
			comp.paddingBottom = toothBorderImageWidth;
			break;	
		case DECOR_TYPE_SELECT_BORDER:
			comp.paddingLeft = toothBorderSelectImageWidth;
			comp.paddingRight = toothBorderSelectImageWidth;
			comp.paddingTop = toothBorderSelectImageWidth;
			comp.paddingBottom = toothBorderSelectImageWidth;
			break;
		case DECOR_TYPE_PRESS_BORDER:
			comp.paddingLeft = toothBorderPressImageWidth;
			comp.paddingRight = toothBorderPressImageWidth;
			comp.paddingTop = toothBorderPressImageWidth;
			comp.paddingBottom = toothBorderPressImageWidth;
			break;	
		// DECOR_TYPE_NONE_WITH_PRESS also lands here and gets zero padding.
		default:
			comp.paddingLeft = 0;
			comp.paddingRight = 0;
			comp.paddingTop = 0;
			comp.paddingBottom = 0;
			break;
		}
		
	}
	/**
	 * For tooth-styled types, raises a short component to the tooth height and puts the added
	 * space into the top padding. Example: height 20 with a tooth 28 high gives paddingTop += 8
	 * and height 28, so the tooth drawn at y + height - 28 starts exactly at comp.y.
	 */
	public void correctPaddingsFinal(UIComponent comp)
	{
		switch (comp.decorType)
		{
		case DECOR_TYPE_SOFT_LEFT:
		case DECOR_TYPE_SOFT_RIGHT:
		case DECOR_TYPE_SOFT_MID:
		case DECOR_TYPE_TOOTH_BORDER_LEFT:
		case DECOR_TYPE_TOOTH_BORDER_RIGHT:
			if(comp.height < toothImageHeight)
			{
				comp.paddingTop += (toothImageHeight - comp.height);
				comp.height = toothImageHeight;
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Fills a rectangle of the content size from the origin of g, unlike the border methods, which
	 * use comp.x or comp.xContent; types with no case here get no fill.
	 */
	public void fillBackground(UIComponent comp, Graphics g)
	{
		switch(comp.decorType)
		{
		case DECOR_TYPE_SNAKE:
		case DECOR_TYPE_CLAW:
		case DECOR_TYPE_CLAW_SMALL:
			// A negative overBackGroundColor means no override, so the type's default colour is
			// used.
			g.setColor(comp.overBackGroundColor >= 0 ? comp.overBackGroundColor : BACK_COLOR);
			g.fillRect(0, 0, comp.widthContent, comp.heightContent);
			break;
		case DECOR_TYPE_GRAY_BORDER:
			g.setColor(getColorForComplexBackgroundWithPress(comp));
			g.fillRect(0,0, comp.widthContent, comp.heightContent);
			break;
		case DECOR_TYPE_SELECT_BORDER:
			g.setColor(comp.overBackGroundColor >= 0 ? comp.overBackGroundColor : SELECT_COLOR);
			g.fillRect(0, 0, comp.widthContent, comp.heightContent);
			break;
		case DECOR_TYPE_PRESS_BORDER:
			g.setColor(comp.overBackGroundColor >= 0 ? comp.overBackGroundColor : PRESS_COLOR);
			g.fillRect(0, 0, comp.widthContent, comp.heightContent);
			break;
		case DECOR_TYPE_NONE_WITH_PRESS:
			//Состояние 1 - нажато.
			if(comp.state==1)
			{
				g.setColor(PRESS_COLOR_2);
				g.fillRect(0, 0, comp.widthContent, comp.heightContent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Tooth-styled types frame the whole component rectangle minus top and bottom padding, while
	 * the other framed types frame the content rectangle.
	 */
	public void paintBordersPhase1(UIComponent comp, Graphics g)
	{
		switch(comp.decorType)
		{
		case DECOR_TYPE_SOFT_LEFT:
		case DECOR_TYPE_SOFT_RIGHT:
		case DECOR_TYPE_SOFT_MID:
			// Adds 3 pixels only for SOFT_LEFT and SOFT_MID. Example: with a border width of 4, lp
			// is 7 for those two and 4 for SOFT_RIGHT; rp gets its 3 for SOFT_RIGHT and SOFT_MID.
			int lp = toothBorderImageWidth + ((comp.decorType != DECOR_TYPE_SOFT_LEFT && comp.decorType != DECOR_TYPE_SOFT_MID) ? 0 : 3);
			int rp = toothBorderImageWidth + ((comp.decorType != DECOR_TYPE_SOFT_RIGHT && comp.decorType != DECOR_TYPE_SOFT_MID) ? 0 : 3);
			g.setColor(getColorForComplexBackgroundWithPress(comp));
			// The fill spans the full component width, while the border drawn next is inset by lp
			// and rp.
			g.fillRect(comp.x, comp.y + comp.paddingTop, comp.width, comp.height - comp.paddingTop - comp.paddingBottom);
			
			// Uses the drawBorders overload with four extra flags, the last one false, unlike the
			// tooth border types below.
			UIComponent.drawBorders(g, 
					comp.x + lp, 
					comp.y + comp.paddingTop,
					comp.width - lp - rp,
					comp.height -  comp.paddingTop - comp.paddingBottom,
					toothCornerImage, 
					toothBorderImage,
					toothCornerImageWidth, toothCornerImageHeight,
					toothBorderImageWidth, toothBorderImageWidth, toothBorderImageWidth, toothBorderImageHeight, true, true, true, false);
			
			break;
		case DECOR_TYPE_TOOTH_BORDER_LEFT:
		case DECOR_TYPE_TOOTH_BORDER_RIGHT:
			// Reuses lp and rp declared in the soft case, which Java allows because every case
			// shares the switch block; adds 3 only on the side that carries the tooth.
			lp = toothBorderImageWidth + ((comp.decorType == DECOR_TYPE_TOOTH_BORDER_LEFT) ? 3 : 0);
			rp = toothBorderImageWidth + ((comp.decorType == DECOR_TYPE_TOOTH_BORDER_RIGHT) ? 3 : 0);
			g.setColor(getColorForComplexBackgroundWithPress(comp));
			// Here the fill is inset by lp and rp like the border, unlike the soft types.
			g.fillRect(comp.x + lp, comp.y + comp.paddingTop, comp.width - lp - rp, comp.height - comp.paddingTop - comp.paddingBottom);
			
			UIComponent.drawBorders(g, 
					comp.x + lp, 
					comp.y + comp.paddingTop,
					comp.width - lp - rp,
					comp.height -  comp.paddingTop - comp.paddingBottom,
					toothCornerImage, 
					toothBorderImage,
					toothCornerImageWidth, toothCornerImageHeight,
					toothBorderImageWidth, toothBorderImageWidth, toothBorderImageWidth, toothBorderImageHeight);
			
			break;
		case DECOR_TYPE_SNAKE:
			UIComponent.drawBorders(g, 
					comp.xContent, 
					comp.yContent, 
					comp.widthContent, 
					comp.heightContent, 
					snakeCornerImage, snakeBorderImage,
					SNAKE_CORNER_SIZE_X, SNAKE_CORNER_SIZE_Y,
					SNAKE_CORNER_OFF_X, SNAKE_CORNER_OFF_Y,
					SNAKE_BORDER_SIZE_X, SNAKE_BORDER_SIZE_Y
					);
			break;
		case DECOR_TYPE_CLAW:
			UIComponent.drawBorders(g, 
					comp.xContent, 
					comp.yContent, 
					comp.widthContent, 
					comp.heightContent, 
					clawCornerImage, clawBorderImage,
					CLAW_CORNER_SIZE_X, CLAW_CORNER_SIZE_Y,
					CLAW_CORNER_OFF_X, CLAW_CORNER_OFF_Y,
					CLAW_BORDER_SIZE_X, CLAW_BORDER_SIZE_Y
					);
			break;
		case DECOR_TYPE_GRAY_BORDER:
			UIComponent.drawBorders(g, 
					comp.xContent, 
					comp.yContent, 
					comp.widthContent, 
					comp.heightContent, 
					toothCornerImage, 
					toothBorderImage,
					toothCornerImageWidth, toothCornerImageHeight,
					toothBorderImageWidth, toothBorderImageWidth, toothBorderImageWidth, toothBorderImageHeight
					);
			break;
		// Uses the overload that takes a separate top-corner image and the top offset
		// CLAW_CORNER_TOP_OFF_Y, the same value initPaddings uses for this type's top padding.
		case DECOR_TYPE_CLAW_SMALL:
			UIComponent.drawBorders(g, 
					comp.xContent, 
					comp.yContent, 
					comp.widthContent, 
					comp.heightContent, 
					clawCornerTopImage, clawCornerImage, clawBorderImage,
					CLAW_CORNER_TOP_SIZE_X, CLAW_CORNER_SIZE_X,
					CLAW_CORNER_TOP_SIZE_Y, CLAW_CORNER_SIZE_Y,
					CLAW_CORNER_OFF_X,
					CLAW_CORNER_TOP_OFF_Y, CLAW_CORNER_OFF_Y,
					
					CLAW_BORDER_SIZE_X, CLAW_BORDER_SIZE_Y
					);
			break;
			
		case DECOR_TYPE_SELECT_BORDER:
			UIComponent.drawBorders(g, 
					comp.xContent, 
					comp.yContent, 
					comp.widthContent, 
					comp.heightContent, 
					toothCornerSelectImage, 
					toothBorderSelectImage,
					toothCornerSelectImageWidth, toothCornerSelectImageHeight,
					toothBorderSelectImageWidth, toothBorderSelectImageWidth, 
					toothBorderSelectImageWidth, toothBorderSelectImageHeight
					);
			break;
		case DECOR_TYPE_PRESS_BORDER:
			UIComponent.drawBorders(g,
					comp.xContent, 
					comp.yContent, 
					comp.widthContent, 
					comp.heightContent, 
					toothCornerPressImage, 
					toothBorderPressImage,
					toothCornerPressImageWidth, toothCornerPressImageHeight,
					toothBorderPressImageWidth, toothBorderPressImageWidth, 
					toothBorderPressImageWidth, toothBorderPressImageHeight
					);
			break;
		default:
			break;
		}
	}
	

	/**
	 * While pressed, the override colour is ignored and PRESS_COLOR_2 is returned; otherwise the
	 * override is returned if it is non-negative, else BACK_COLOR.
	 */
	private int getColorForComplexBackgroundWithPress(
			UIComponent comp) {
		//Нажатие только если явно нажали (состояние 1).
		return (comp.state==1) ? PRESS_COLOR_2 : (comp.overBackGroundColor >= 0 ? comp.overBackGroundColor : BACK_COLOR);
	}
	/**
	 * Draws tooth and snake images over the edges after the borders. Teeth are anchored to the
	 * component's bottom edge; the right tooth is the same image mirrored and shifted left by its
	 * width so it ends at the right edge.
	 */
	public void paintBordersPhase2(UIComponent comp, Graphics g)
	{
		switch(comp.decorType)
		{
		case DECOR_TYPE_SOFT_LEFT:
		case DECOR_TYPE_TOOTH_BORDER_LEFT:
			g.drawImage(toothImage, comp.x, comp.y + comp.height - toothImageHeight, Graphics.TOP | Graphics.LEFT);
			break;
		case DECOR_TYPE_SOFT_RIGHT:
		case DECOR_TYPE_TOOTH_BORDER_RIGHT:
			//mirror x
			g.drawRegion(toothImage, 0, 0, toothImageWidth, toothImageHeight, Sprite.TRANS_MIRROR, comp.x + comp.width - toothImageWidth, comp.y + comp.height - toothImageHeight, Graphics.TOP | Graphics.LEFT);
			break;
		case DECOR_TYPE_SOFT_MID:
			g.drawImage(toothImage, comp.x, comp.y + comp.height - toothImageHeight, Graphics.TOP | Graphics.LEFT);
			g.drawRegion(toothImage, 0, 0, toothImageWidth, toothImageHeight, Sprite.TRANS_MIRROR, comp.x + comp.width - toothImageWidth, comp.y + comp.height - toothImageHeight, Graphics.TOP | Graphics.LEFT);
			break;
		case DECOR_TYPE_SNAKE:
			// Also prevents drawRegion from using the snake images when loadResources was told to
			// skip them.
			if(drawSnakes)
			{
				// Draws the top pair only if the part of the top image hanging below the content
				// top (SIZE_Y - OFF_Y, 0 with defaults) fits in heightContent.
				if((SNAKE_TOP_SIZE_Y - SNAKE_TOP_OFF_Y) <= comp.heightContent)
				{
					//Нужно нарисовать.
					g.drawRegion(topSnakeImage, 
							0, 0, 
							SNAKE_TOP_SIZE_X, 
							SNAKE_TOP_SIZE_Y,
							Sprite.TRANS_NONE, comp.xContent - SNAKE_TOP_OFF_X, comp.yContent - SNAKE_TOP_OFF_Y, Graphics.TOP | Graphics.LEFT);
					g.drawRegion(topSnakeImage, 
							0, 0, 
							SNAKE_TOP_SIZE_X, 
							SNAKE_TOP_SIZE_Y,
							Sprite.TRANS_MIRROR, comp.xContent + comp.widthContent - (SNAKE_TOP_SIZE_X - SNAKE_TOP_OFF_X), comp.yContent - SNAKE_TOP_OFF_Y, Graphics.TOP | Graphics.LEFT);
				}
				// Draws the bottom pair only if the height left below that top part is at least
				// SNAKE_BOT_OFF_Y. With defaults this needs heightContent >= 8, so a height of 5
				// gets only the top snakes.
				if((comp.heightContent - (SNAKE_TOP_SIZE_Y - SNAKE_TOP_OFF_Y)) >= SNAKE_BOT_OFF_Y)
				{
					//Нужно нарисовать
					g.drawRegion(botSnakeImage, 
							0,0, SNAKE_BOT_SIZE_X, SNAKE_BOT_SIZE_Y,
							Sprite.TRANS_NONE, comp.xContent - SNAKE_BOT_OFF_X, comp.yContent +  comp.heightContent - SNAKE_BOT_OFF_Y, Graphics.TOP | Graphics.LEFT);
					g.drawRegion(botSnakeImage, 
							0,0, SNAKE_BOT_SIZE_X, SNAKE_BOT_SIZE_Y,
							Sprite.TRANS_MIRROR, comp.xContent + comp.widthContent - (SNAKE_BOT_SIZE_X - SNAKE_BOT_OFF_X), comp.yContent +  comp.heightContent - SNAKE_BOT_OFF_Y, Graphics.TOP | Graphics.LEFT);
				}
			}
			break;
		// These types are fully drawn by phase 1 and add nothing here.
		case DECOR_TYPE_CLAW:
		case DECOR_TYPE_CLAW_SMALL:
		case DECOR_TYPE_GRAY_BORDER:
		case DECOR_TYPE_SELECT_BORDER:
		case DECOR_TYPE_PRESS_BORDER:
		default:
			break;
		}
	}
}
