package SyleNor;

import Engine.Mystery;

import com.welvoto.framework.FrameWork;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A laid-out element. setPosition derives an outer box and a content box (the outer box minus
 * paddings) from alignment inside a containing area. paint draws decorator borders around content
 * painted by the handler, optionally through an offscreen buffer. functional advances the position
 * and size animations and kinetic scrolling, reporting each step to both handlers.
 */
public class UIComponent
{
	public final static int STATE_NONE	 = 0;
	public final static int STATE_PRESSED = 1;
	
	/**
	 * Horizontal modes are LEFT, RIGHT, MIDDLE and the CONTENT pair. Vertical modes are TOP,
	 * BOTTOM, MIDDLE, the CONTENT pair and the two SCREEN_TOP modes. A value a switch does not
	 * handle leaves the previous ByPosition coordinate unchanged.
	 */
	public final static int ALIGNE_LEFT_BORDER			= 0;
	public final static int ALIGNE_RIGHT_BORDER			= 2;
	public final static int ALIGNE_MIDDLE				= 3;
	public final static int ALIGNE_TOP_BORDER			= 4;
	public final static int ALIGNE_BOTTOM_BORDER		= 5;
	public final static int ALIGNE_LEFT_CONTENT			= 6;
	public final static int ALIGNE_RIGHT_CONTENT		= 7;
	public final static int ALIGNE_TOP_CONTENT			= 8;
	public final static int ALIGNE_BOTTOM_CONTENT		= 9;
	/** Выравнивание по низу, смещение считается от верхнего края экрана. */
	public final static int ALIGNE_BOTTOM_BORDER_SCREEN_TOP	= 10;
	/** Выравнивание по вертикали, смещение считается от верхнего края экрана. */
	public final static int ALIGNE_MIDDLE_SCREEN_TOP	= 11;
	
	/**
	 * CONTENT means the requested size is the content size and paddings are added. CONTEINER means
	 * it is the outer size and paddings are subtracted.
	 */
	public final static int DIMENSION_TYPE_CONTENT		= 0;
	public final static int DIMENSION_TYPE_CONTEINER	= 1;
	
	public int id;
	public int decorType;
	
	/** Флаг отрисовки содержимого через буфер-картинку. */
    public boolean useBuffer = false;
    /**
     * Created only under render type 1 with buffering on. It only grows, so only its widthContent
     * by heightContent corner is meaningful.
     */
    public Image bufferImage = null;
    public Graphics bufferGraphics = null;
    public boolean needRedraw = false;

	/** Флаг необходимости игнорировать нажатия в пределах размеров компонента. */
	public boolean ignoreInTouch = false;

	/** Флаг видимости компонента */
	public boolean visible = true;

	/**
	 * Receives the same animation callbacks as handler, always before it.
	 */
	public UIComponentHandler animationSecondHandler;

	/** Флаг доступности компонента */
	public boolean enabled = true;
	/** Флаг трансформации координат нажатий */
	public boolean translateTouch = false;
	/** Флаг использования отсечения. */
	public boolean useClip = true;

	/** Управляющая декорация */
	public UIComponentDecorator decorator;
	public UIComponentHandler handler;
	public int state = STATE_NONE;
	public int overBackGroundColor = 0xffffffff;  
	
	/** Координата левой границы компонента. */
	public int x;
	/** Координата, вычисленная выравниванием в setPosition. */
	public int xByPosition;
	public int y;
	public int yByPosition;
	/**
	 * Animation counts as active while the target differs from x or y. After writing x or y
	 * directly, call clearAnimationX or clearAnimationY so functional does not move it back.
	 */
	public AnimateProperty animateX = new AnimateProperty();
	public AnimateProperty animateY = new AnimateProperty();
	
	/** Координата начала контенента, учитывающая padding.*/
	public int xContent;
	public int yContent;
	/** Ширина контенента, учитывающая padding.*/
	public int widthContent;
	public int heightContent;
	
	/**
	 * Width and height are the current values and lag the ByPosition targets while an animation
	 * runs.
	 */
	public int width;
	public int widthByPosition;
	public AnimateProperty animateWidth = new AnimateProperty();
	public int height;
	public int heightByPosition;
	public AnimateProperty animateHeight = new AnimateProperty();
	
	/**
	 * The content size from the last layout, taken from the target size.
	 */
	public int widthContentByPosition;
	public int heightContentByPosition;
	
	public int paddingLeft;
	public int paddingTop;
	public int paddingRight;
	public int paddingBottom;
	
	
    /**
     * Создает экземпляр UI компонента. Высота и ширина определяются автоматически,
     * а позиция всегда нулевая. Ручное позиционирование возможно путем
     * доступа к атрибуту x y.
     */
    public UIComponent(UIComponentHandler handler, UIComponentDecorator decorator, int id,
    	int decorationType,
    	boolean useBuffer)
    {
    	this.handler = handler;
		this.decorator = decorator;
		this.id = id;
		this.decorType = decorationType; 
		this.useBuffer = useBuffer;
    }
    
    /**
     * Создает экземпляр UI компонента. 
     * @param useBuffer примение буфера отрисовки при перерисовке компонента
     * @param screenWidth ширина в которую компонент будет вписываться
     * @param screenHeight высота, в которую компонент будет вписываться
     * @param horizAlign горизонтальное выравнивание в соответствии с #ALIGNE_?
     * @param horizOffset сдвиг по горизонтали
     * @param vertAlign вертикальное выравнивание в соответствии с #ALIGNE_?
     * @param vertOffset сдвиг по вертикали
     * @param widthDimensionType  режим для ширины UIComponent#DIMENSION_TYPE_CONTEINER или UIComponent#DIMENSION_TYPE_CONTENT
     * @param width ширина
     * @param heightDimensionType  режим для высоты UIComponent#DIMENSION_TYPE_CONTEINER или UIComponent#DIMENSION_TYPE_CONTENT
     * @param height высота
     */
    public UIComponent(UIComponentHandler handler, UIComponentDecorator decorator, int id,
        	int decorationType,
        	boolean useBuffer,
        	int screenWidth, int screenHeight, int horizAlign, int horizOffset, int vertAlign, int vertOffset,
        	int widthDimensionType, int width, //именно width а не widthByPosition!
        	int heightDimensionType, int height //именно height а не heightByPosition!
        	)
    {
    	// Layout runs after useBuffer is set so that setPosition can create the buffer at once.
    	this.handler = handler;
		this.decorator = decorator;
		this.id = id;
		this.decorType = decorationType; 
		this.useBuffer = useBuffer;
		
        setPosition(screenWidth, screenHeight, horizAlign, horizOffset, vertAlign, vertOffset, widthDimensionType,
        	width, heightDimensionType, height);
    }
    
    /**
     * Создает экземпляр UI компонента. Высота и ширина определяются автоматически,
     * а позиция всегда нулевая. Ручное позиционирование возможно путем
     * доступа к атрибуту x y.
     */
    public UIComponent(UIComponentHandler handler, UIComponentDecorator decorator, int id,
    	int decorationType,
    	boolean useBuffer,
    	boolean useClip)
    {
    	this.handler = handler;
		this.decorator = decorator;
		this.id = id;
		this.decorType = decorationType; 
		this.useBuffer = useBuffer;
		this.useClip = useClip;
    }
    
    /**
     * Создает экземпляр UI компонента. 
     * @param useBuffer примение буфера отрисовки при перерисовке компонента
     * @param useClip использование отсечения
     * @param screenWidth ширина в которую компонент будет вписываться
     * @param screenHeight высота, в которую компонент будет вписываться
     * @param horizAlign горизонтальное выравнивание в соответствии с #ALIGNE_?
     * @param horizOffset сдвиг по горизонтали
     * @param vertAlign вертикальное выравнивание в соответствии с #ALIGNE_?
     * @param vertOffset сдвиг по вертикали
     * @param widthDimensionType  режим для ширины UIComponent#DIMENSION_TYPE_CONTEINER или UIComponent#DIMENSION_TYPE_CONTENT
     * @param width ширина
     * @param heightDimensionType  режим для высоты UIComponent#DIMENSION_TYPE_CONTEINER или UIComponent#DIMENSION_TYPE_CONTENT
     * @param height высота
     */
    public UIComponent(UIComponentHandler handler, UIComponentDecorator decorator, int id,
        	int decorationType,
        	boolean useBuffer,
        	boolean useClip,
        	int screenWidth, int screenHeight, int horizAlign, int horizOffset, int vertAlign, int vertOffset,
        	int widthDimensionType, int width, //именно width а не widthByPosition!
        	int heightDimensionType, int height //именно height а не heightByPosition!
        	)
    {
    	this.handler = handler;
		this.decorator = decorator;
		this.id = id;
		this.decorType = decorationType; 
		this.useBuffer = useBuffer;
		this.useClip = useClip;
		
        setPosition(screenWidth, screenHeight, horizAlign, horizOffset, vertAlign, vertOffset, widthDimensionType,
        	width, heightDimensionType, height);
    }
    
    /**
     * Создает экземпляр UI компонента. Высота и ширина определяются автоматически,
     * а позиция всегда нулевая. Ручное позиционирование возможно путем
     * доступа к атрибуту x y.
     */
    public UIComponent(UIComponentHandler handler, UIComponentDecorator decorator, int id,
            int decorationType,
            boolean useBuffer,
            boolean useClip,
            boolean translateTouch)
    {
        this.handler = handler;
        this.decorator = decorator;
        this.id = id;
        this.decorType = decorationType;
        this.useBuffer = useBuffer;
        this.useClip = useClip;
        this.translateTouch = translateTouch;
    }
    
    public void setHandler(UIComponentHandler handler)
    {
    	this.handler = handler;
    	// A new handler draws different content, so a buffered component must repaint.
    	needRedraw = true;
    }

    public void setDecorType(int decorType)
    {
        // Only a real change marks the component for repaint.
        if ( this.decorType != decorType )
        {
        	this.decorType = decorType;
        	needRedraw = true;
        }
    }

    public void setUseBuffer(boolean useBuffer)
    {
		this.useBuffer = useBuffer;
		
		// Buffering takes effect only under render type 1. In any other case the image is dropped
		// and paint draws directly.
		if (useBuffer && FrameWork.getInstance().getCurrentRenderType() == 1)
		{
			
			// With no content area yet, no image is made; setPosition makes it later.
			if (widthContent > 0 && heightContent > 0)
				initBufferGraphics();
			// The background is filled first so the buffer shows no old pixels before the handler
			// repaints it.
			if (bufferGraphics != null)
				decorator.fillBackground(this, bufferGraphics);
			needRedraw = true;
		}
		else
		{
			bufferGraphics = null;
			bufferImage = null;
		}
    }
    
    /**
     * Вычисляет позицию и размеры компонента внутри области screenWidth x screenHeight.
     * Метод можно использовать и для вычисления координат внутри любой
     * вмещающей области, для этого установите ширину и высоту экрана в соответствии с вмещающей.
     * @param screenWidth ширина в которую компонент будет вписываться
     * @param screenHeight высота, в которую компонент будет вписываться
     * @param horizAlign горизонтальное выравнивание в соответствии с #ALIGNE_?
     * @param horizOffset сдвиг по горизонтали
     * @param vertAlign вертикальное выравнивание в соответствии с #ALIGNE_?
     * @param vertOffset сдвиг по вертикали
     * @param widthDimensionType  режим для ширины UIComponent#DIMENSION_TYPE_CONTEINER или UIComponent#DIMENSION_TYPE_CONTENT
     * @param needWidth  требуемая ширина
     * @param heightDimensionType  режим для высоты UIComponent#DIMENSION_TYPE_CONTEINER или UIComponent#DIMENSION_TYPE_CONTENT
     * @param needHeight требуемая высота
     * @param checkSet если true, пересчет выполняется только при изменении параметров
     */
    public UIComponent setPosition(
    		int screenWidth, int screenHeight, int horizAlign, int horizOffset, int vertAlign, int vertOffset,
    		int widthDimensionType, int needWidth, int heightDimensionType, int needHeight,
    			boolean checkSet)
    {
    	// Defaults: the position is written, position animation is reset, and size changes apply
    	// at once.
    	return setPosition(screenWidth, screenHeight, horizAlign, horizOffset, vertAlign, vertOffset,
    			widthDimensionType, needWidth, heightDimensionType, needHeight,
    				false, true, 0, 0, checkSet);
    }
    
    /**
     * Вычисляет позицию и размеры компонента внутри области screenWidth x screenHeight.
     * Метод можно использовать и для вычисления координат внутри любой
     * вмещающей области, для этого установите ширину и высоту экрана в соответствии с вмещающей.
     * @param screenWidth ширина в которую компонент будет вписываться
     * @param screenHeight высота, в которую компонент будет вписываться
     * @param horizAlign горизонтальное выравнивание в соответствии с #ALIGNE_?
     * @param horizOffset сдвиг по горизонтали
     * @param vertAlign вертикальное выравнивание в соответствии с #ALIGNE_?
     * @param vertOffset сдвиг по вертикали
     * @param widthDimensionType  режим для ширины UIComponent#DIMENSION_TYPE_CONTEINER или UIComponent#DIMENSION_TYPE_CONTENT
     * @param needWidth  требуемая ширина
     * @param heightDimensionType  режим для высоты UIComponent#DIMENSION_TYPE_CONTEINER или UIComponent#DIMENSION_TYPE_CONTENT
     * @param needHeight требуемая высота
     */
    public UIComponent setPosition(
    	int screenWidth, int screenHeight, int horizAlign, int horizOffset, int vertAlign, int vertOffset,
    			int widthDimensionType, int needWidth, int heightDimensionType, int needHeight
    	)
    {
    	return setPosition(screenWidth, screenHeight, horizAlign, horizOffset, vertAlign, vertOffset,
				widthDimensionType, needWidth, heightDimensionType, needHeight,
				false, true, 0, 0, false);
    }

    /**
     * Вычисляет позицию и размеры компонента внутри области screenWidth x screenHeight.
     * Метод можно использовать и для вычисления координат внутри любой
     * вмещающей области, для этого установите ширину и высоту экрана в соответствии с вмещающей.
     * @param screenWidth ширина в которую компонент будет вписываться
     * @param screenHeight высота, в которую компонент будет вписываться
     * @param horizAlign горизонтальное выравнивание в соответствии с #ALIGNE_?
     * @param horizOffset сдвиг по горизонтали
     * @param vertAlign вертикальное выравнивание в соответствии с #ALIGNE_?
     * @param vertOffset сдвиг по вертикали
     * @param widthDimensionType  режим для ширины UIComponent#DIMENSION_TYPE_CONTEINER или UIComponent#DIMENSION_TYPE_CONTENT
     * @param needWidth  требуемая ширина
     * @param heightDimensionType  режим для высоты UIComponent#DIMENSION_TYPE_CONTEINER или UIComponent#DIMENSION_TYPE_CONTENT
     * @param needHeight требуемая высота
     * @param fixXY не менять текущую позицию компонента (например, если она изменяется аним. функциями)
     * @param clearAnimation флаг сброса анимации позиции при вызове
     * @param animateWidthTime время анимации изменения ширины, 0 - без анимации
     * @param animateHeightTime время анимации изменения высоты, 0 - без анимации
     */
    public UIComponent setPosition(
    	int screenWidth, int screenHeight, int horizAlign, int horizOffset, int vertAlign, int vertOffset,
			int widthDimensionType, int needWidth, int heightDimensionType, int needHeight,
				boolean fixXY, boolean clearAnimation, long animateWidthTime, long animateHeightTime
			)
	{
		// A single fixXY and a single clearAnimation flag apply to both axes.
		return setPosition(screenWidth, screenHeight, horizAlign, horizOffset, vertAlign, vertOffset,
				widthDimensionType, needWidth, heightDimensionType, needHeight,
				fixXY, clearAnimation, fixXY, clearAnimation, animateWidthTime, animateHeightTime, false);
	}

    public UIComponent setPosition(
        	int screenWidth, int screenHeight, int horizAlign, int horizOffset, int vertAlign, int vertOffset,
    			int widthDimensionType, int needWidth, int heightDimensionType, int needHeight,
    				boolean fixXY, boolean clearAnimation, long animateWidthTime, long animateHeightTime, boolean checkSet
    			)
	{
		return setPosition(screenWidth, screenHeight, horizAlign, horizOffset, vertAlign, vertOffset,
				widthDimensionType, needWidth, heightDimensionType, needHeight,
				fixXY, clearAnimation, fixXY, clearAnimation, animateWidthTime, animateHeightTime, checkSet);
	}


    /**
     * Вычисляет позицию и размеры компонента внутри области screenWidth x screenHeight.
     * Метод можно использовать и для вычисления координат внутри любой
     * вмещающей области, для этого установите ширину и высоту экрана в соответствии с вмещающей.
     * @param screenWidth ширина в которую компонент будет вписываться
     * @param screenHeight высота, в которую компонент будет вписываться
     * @param horizAlign горизонтальное выравнивание в соответствии с #ALIGNE_?
     * @param horizOffset сдвиг по горизонтали
     * @param vertAlign вертикальное выравнивание в соответствии с #ALIGNE_?
     * @param vertOffset сдвиг по вертикали
     * @param widthDimensionType  режим для ширины UIComponent#DIMENSION_TYPE_CONTEINER или UIComponent#DIMENSION_TYPE_CONTENT
     * @param needWidth  требуемая ширина
     * @param heightDimensionType  режим для высоты UIComponent#DIMENSION_TYPE_CONTEINER или UIComponent#DIMENSION_TYPE_CONTENT
     * @param needHeight требуемая высота
     * @param fixX не менять текущую координату x (например, если она изменяется аним. функциями)
     * @param clearAnimationX флаг сброса анимации по x при вызове
     * @param fixY  аналог fixX для y
     * @param clearAnimationY аналог clearAnimationX для y
     * @param animateWidthTime время анимации изменения ширины, 0 - без анимации
     * @param animateHeightTime время анимации изменения высоты, 0 - без анимации
     * @param checkSet если true, пересчет выполняется только при изменении параметров
     */
    public UIComponent setPosition(
    	int screenWidth, int screenHeight, int horizAlign, int horizOffset, int vertAlign, int vertOffset,
    			int widthDimensionType, int needWidth, int heightDimensionType, int needHeight,
    				boolean fixX, boolean clearAnimationX, boolean fixY, boolean clearAnimationY,
    					long animateWidthTime, long animateHeightTime,
    						boolean checkSet
    	)
    {
        	// Параметры не изменились - пересчет не нужен
        	if (
        		wasSetPosition && checkSet
        			&& lspScreenWidth == screenWidth && lspScreenHeight == screenHeight
        			&& lspHorizAlign == horizAlign && lspHorizOffset == horizOffset
        			&& lspVertAlign == vertAlign && lspVertOffset == vertOffset 
        			&& lspWidthDimensionType == widthDimensionType && lspNeedWidth == needWidth
        			&& lspHeightDimensionType == heightDimensionType && lspNeedHeight == needHeight
        			&& lspFixX == fixX && lspFixY == fixY
        			&& lspAnimateHeightTime == animateHeightTime
        		)
        		return this;
        	
    	// The check above compares only the arguments stored here.
    	wasSetPosition = true;
    	
    	lspScreenWidth = screenWidth;
    	lspScreenHeight = screenHeight;
    	lspHorizAlign = horizAlign;
    	lspHorizOffset = horizOffset;
    	lspVertAlign = vertAlign;
    	lspVertOffset = vertOffset;
    	lspWidthDimensionType = widthDimensionType;
    	lspNeedWidth = needWidth;
    	lspHeightDimensionType = heightDimensionType;
    	lspNeedHeight = needHeight;
    	lspFixX = fixX;
    	lspFixY = fixY;
    	lspAnimateHeightTime = animateHeightTime;

    	// Sizes below 1 are raised to 1 before paddings, so zero or negative requests still give a
    	// box.
    	int calcWidth = Math.max(1, needWidth);
    	int calcHeightContent = Math.max(1, needHeight);
    	
    	// Paddings must be known before sizes are derived, since every step below uses them.
    	decorator.initPaddings(this);

    	// Example: needWidth 100 with paddings 5 and 7. CONTENT gives width 112 and content 100.
    	// CONTEINER gives width 100 and content 88.
    	if (widthDimensionType != DIMENSION_TYPE_CONTEINER)
    	{
			calcWidth =
				paddingLeft + calcWidth + paddingRight;
    	}
    	if (heightDimensionType != DIMENSION_TYPE_CONTEINER)
    	{
    		calcHeightContent = 
    			paddingTop + calcHeightContent + paddingBottom;
    	}
        // Размеры контента меньше размеров компонента
    	// на величину отступов
        widthContentByPosition = calcWidth - (paddingLeft + paddingRight);
    	heightContentByPosition = calcHeightContent - (paddingTop + paddingBottom);

		heightByPosition = calcHeightContent;
		widthByPosition = calcWidth;
        
		// While animating, width keeps its current value and animateWidth moves it toward
		// calcWidth. An animation already heading to the same target from the same current value
		// is not restarted, so repeated calls keep its timing.
		if (animateWidthTime > 0)
		{
			if ( !(animateWidth.needValue == calcWidth && animateWidth.value == width))
				// определяем анимацию
				animateWidth.initAnimation(width, calcWidth, animateWidthTime);
		}
		else
		{
			width = calcWidth;
			animateWidth.clearAnimation(calcWidth);
		}

		if (animateHeightTime > 0)
		{
			if ( !(animateHeight.needValue == calcHeightContent && animateHeight.value == height))
				// определяем анимацию
				animateHeight.initAnimation(height, calcHeightContent, animateHeightTime);
		}
		else
		{
			height = calcHeightContent;
			animateHeight.clearAnimation(calcHeightContent);
		}
		
		// The decorator may adjust the final sizes. Any value it changes wins, and any animation
		// just started for that dimension is cancelled.
		int wasHeight = height;
		int wasWidth = width;
    	decorator.correctPaddingsFinal(this);
		if (wasHeight != height)
		{
			calcHeightContent = height;
			animateHeight.clearAnimation(height);
		}
		if (wasWidth != width)
		{
			calcWidth = width;
			animateWidth.clearAnimation(width);
		}
			
        
        // Positions use the target size calcWidth, not the animated width. Example: screenWidth
        // 240, calcWidth 112, offset 10. RIGHT_BORDER gives 118 and MIDDLE gives 74. LEFT_CONTENT
        // with paddingLeft 5 gives 5, so the content edge sits at the offset.
        switch (horizAlign)
        {
	        case ALIGNE_LEFT_BORDER:
	        	xByPosition = horizOffset;
	            break;
	        case ALIGNE_RIGHT_BORDER:
	        {
	            xByPosition = screenWidth - calcWidth - horizOffset;
	            break;
	        }
	        case ALIGNE_MIDDLE:
	        {
	            xByPosition = (screenWidth - calcWidth) / 2 + horizOffset;
	            break;
	        }
	        case ALIGNE_LEFT_CONTENT:
	        	xByPosition = horizOffset - paddingLeft; 
	        	break;
	        	
	        case ALIGNE_RIGHT_CONTENT:
	        	// The content's right edge ends horizOffset from the right. Example: 240-112-10+7
	        	// gives 125, and the content ends at 230.
	        	xByPosition = (screenWidth - calcWidth - horizOffset) + paddingRight; 
	        	break;
	
	        default:
	            break;
        }	

        switch (vertAlign)
        {
                case ALIGNE_MIDDLE:
                {
                    yByPosition = (screenHeight - calcHeightContent) / 2 + vertOffset;
                    break;
                }
                case ALIGNE_TOP_BORDER:
                    yByPosition = vertOffset;
                    break;
				case ALIGNE_BOTTOM_BORDER:
				{
					yByPosition = screenHeight - calcHeightContent - vertOffset;
					break;
				}
                case ALIGNE_TOP_CONTENT:
                	yByPosition = vertOffset - paddingTop; 
                	break;
                	
                case ALIGNE_BOTTOM_CONTENT:
                	yByPosition = (screenHeight - calcHeightContent - vertOffset) + paddingBottom; 
                	break;
                // In the SCREEN_TOP modes, vertOffset is the bottom edge or the center, measured
                // from the top, and screenHeight is ignored. Example: vertOffset 200 and height 50
                // give 150 for the bottom mode and 175 for the middle mode.
                case ALIGNE_BOTTOM_BORDER_SCREEN_TOP:
                	yByPosition = (vertOffset - calcHeightContent);
                	break;
                case ALIGNE_MIDDLE_SCREEN_TOP:
                	yByPosition = (vertOffset - calcHeightContent / 2);
                	break;
        }    
        
        // With fixX set, x is kept, but xByPosition still holds the new target.
        if (!fixX) x = xByPosition;
        if (!fixY) y = yByPosition;
        // Clearing after x is written leaves the animation at rest on the new x.
        if (clearAnimationX)
        	animateX.clearAnimation( x );
        if (clearAnimationY)
        	animateY.clearAnimation( y );
                
        // The content box follows the current x and width, which differ from the ByPosition
        // targets while a size animation runs.
        xContent = x + paddingLeft;
        yContent = y + paddingTop;
        widthContent = width - paddingLeft - paddingRight;
        heightContent = height - paddingTop - paddingBottom;
    
        // The buffer is regrown and its background refilled on every layout.
        if (useBuffer && FrameWork.getInstance().getCurrentRenderType() == 1)
        {
        	initBufferGraphics();
        	if (bufferGraphics != null)
        		decorator.fillBackground(this, bufferGraphics);
			needRedraw = true;
        }
    	return this;
    }
    
    /**
     * The image grows to the larger of the old and new size in each dimension and never shrinks.
     * Example: old 100x40 and content 80x60 give 100x60. A non-positive content size leaves any
     * old image in place.
     */
    private void initBufferGraphics()
    {
    	if ( widthContent > 0 && heightContent > 0 )
    	{
    		if (bufferImage == null
    				|| bufferImage.getWidth() < widthContent
    				|| bufferImage.getHeight() < heightContent)
    		{
    			int w = Math.max(widthContent, bufferImage == null ? 0 : bufferImage.getWidth());
    			int h = Math.max(heightContent, bufferImage == null ? 0 : bufferImage.getHeight());
    			bufferImage = Image.createImage(w, h);
        		bufferGraphics = bufferImage.getGraphics();
    		}
    	}
    }
    
    /**
     * Called when an animated size changes, so the image keeps covering the content.
     */
    public void updateBuffer()
    {
        if (useBuffer && FrameWork.getInstance().getCurrentRenderType() == 1)
        {
			if (widthContent > 0 && heightContent > 0)
				initBufferGraphics();
			if (bufferGraphics != null)
				decorator.fillBackground(this, bufferGraphics);
			needRedraw = true;
        }
    }
    
    /**
     * Отрисовывает рамку внутри заданной области: угол рисуется как часть
     * картинки ( прозрачный кусок отрезается ), а бордер
     * тайлится.
     * @param cornerImage картинка угла, угол (0,0)
     * @param borderImage картинка бордера ( напр вертикальная линия 1xN)
     * @param cornerOffX смещение отрезаемго куска относительно угловой клетки ( 0 без смещения )
     * @param cornerOffY смещение отрезаемго куска относительно угловой клетки вертикально ( 0 без смещения )
     * @param borderSizeX толщина бордера ( размер кадра вдоль x )
     * @param borderSizeY размер кадра бордера вдоль y ( шаг тайлинга )
     */
    public static void drawBordersInner(Graphics g,
            int x, int y, int width, int height, 
            Image cornerImage, Image borderImage,
    		int cornerSizeX, int cornerSizeY, int cornerOffX, int cornerOffY, int borderSizeX, int borderSizeY)
    {
    	// This draws all four sides and no background.
    	drawBordersInner(g, x, y, width, height, cornerImage, borderImage, cornerSizeX, cornerSizeY, cornerOffX,cornerOffY, borderSizeX, borderSizeY,
        		true, true, true, true
        		);
    }
    
    /**
     * Отрисовывает рамку внутри заданной области: угол рисуется как часть
     * картинки ( прозрачный кусок отрезается ), а бордер
     * тайлится.
     * @param cornerImage картинка угла, угол (0,0)
     * @param borderImage картинка бордера ( напр вертикальная линия 1xN)
     * @param cornerOffX смещение отрезаемго куска относительно угловой клетки ( 0 без смещения )
     * @param cornerOffY смещение отрезаемго куска относительно угловой клетки вертикально ( 0 без смещения )
     * @param borderSizeX толщина бордера ( размер кадра вдоль x )
     * @param borderSizeY размер кадра бордера вдоль y ( шаг тайлинга )
     * @param left флаг нужно ли отрисовывать левую сторону
     * @param right флаг нужно ли отрисовывать правую сторону
     * @param top флаг нужно ли отрисовывать верхнюю сторону
     * @param bot флаг нужно ли отрисовывать нижнюю сторону
     */
    public static void drawBordersInner(Graphics g,
            int x, int y, int width, int height, 
            Image cornerImage, Image borderImage,
    		int cornerSizeX, int cornerSizeY, int cornerOffX, int cornerOffY, int borderSizeX, int borderSizeY,
            boolean left, boolean right, boolean top, boolean bot
    		)
    {
    	drawBordersInner(g, x, y, width, height, cornerImage, borderImage, cornerSizeX, cornerSizeY, cornerOffX,cornerOffY, borderSizeX, borderSizeY,
    		left, right, top, bot, -1
    		);
    }
    
    /**
     * Отрисовывает рамку внутри заданной области: угол рисуется как часть
     * картинки ( прозрачный кусок отрезается ), а бордер
     * тайлится.
     * @param cornerImage картинка угла, угол (0,0)
     * @param borderImage картинка бордера ( напр вертикальная линия 1xN)
     * @param cornerOffX смещение отрезаемго куска относительно угловой клетки ( 0 без смещения )
     * @param cornerOffY смещение отрезаемго куска относительно угловой клетки вертикально ( 0 без смещения )
     * @param borderSizeX толщина бордера ( размер кадра вдоль x )
     * @param borderSizeY размер кадра бордера вдоль y ( шаг тайлинга )
     * @param left флаг нужно ли отрисовывать левую сторону
     * @param right флаг нужно ли отрисовывать правую сторону
     * @param top флаг нужно ли отрисовывать верхнюю сторону
     * @param bot флаг нужно ли отрисовывать нижнюю сторону
     * @param backgroundColor цвет вывода фона, если меньше 0 значит фон не выводиться
     */
    public static void drawBordersInner(Graphics g,
            int x, int y, int width, int height, 
            Image cornerImage, Image borderImage,
    		int cornerSizeX, int cornerSizeY, int cornerOffX, int cornerOffY, int borderSizeX, int borderSizeY,
            boolean left, boolean right, boolean top, boolean bot,
            int backgroundColor
    		)
    {
    	// Each drawn side is inset by the larger of the corner cut-off and the border thickness.
    	// Borders that drawBorders places outside the rectangle then land inside the given one.
    	// Example: width 100, borderSizeX 4, cornerOffX 6, left and right on gives x+6 and width
    	// 88. Sizes are clamped at 0.
    	drawBorders(g,
    			x + ( left ? Math.max(cornerOffX, borderSizeX) : 0),
    				y + ( top ? Math.max(cornerOffY, borderSizeX) : 0),
    				Math.max(0, width - ( right ? Math.max(cornerOffX, borderSizeX) : 0) - ( left ? Math.max(cornerOffX, borderSizeX) : 0)),
    				Math.max(0, height - ( bot ? Math.max(cornerOffY, borderSizeX) : 0) - ( top	? Math.max(cornerOffY, borderSizeX) : 0)),
    		cornerImage, cornerImage, borderImage,
    		cornerSizeX, cornerSizeX,
    			cornerSizeY, cornerSizeY,
    				cornerOffX, cornerOffY, cornerOffY,
    					borderSizeX, borderSizeY,
    			left, right, top, bot, backgroundColor
    		);
    		
    }
    
    /**
     * Отрисовывает регион, в котором угол рисуется как часть
     * картинки ( прозрачный кусок отрезается ), а бордер
     * тайлится.
     * @param cornerImage картинка угла, угол (0,0)
     * @param borderImage картинка бордера ( напр вертикальная линия 1xN)
     * @param cornerOffX смещение отрезаемго куска относительно угловой клетки ( 0 без смещения )
     * @param cornerOffY смещение отрезаемго куска относительно угловой клетки вертикально ( 0 без смещения )
     * @param borderSizeX толщина бордера ( размер кадра вдоль x )
     * @param borderSizeY размер кадра бордера вдоль y ( шаг тайлинга )
     */
    public static void drawBorders(Graphics g,
            int x, int y, int width, int height,
            Image cornerImage, 
    		Image borderImage, 
    		int cornerSizeX, int cornerSizeY, int cornerOffX, int cornerOffY,
    		int borderSizeX, int borderSizeY)
    {
    	drawBorders(g, x, y, width, height,
                cornerImage, cornerImage,
        		borderImage,
        		cornerSizeX, cornerSizeX,
        		cornerSizeY, cornerSizeY,
        		cornerOffX, cornerOffY, cornerOffY,
        		borderSizeX, borderSizeY,
        		true, true, true, true, -1
        		);
    }
    
    /**
     * Отрисовывает регион, в котором угол рисуется как часть
     * картинки ( прозрачный кусок отрезается ), а бордер
     * тайлится.
     * @param cornerImageTop картинка верхнего угла, угол (0,0)
     * @param cornerImageBot картинка нижнего угла, угол (0,0)
     * @param borderImage картинка бордера ( напр вертикальная линия 1xN)
     * @param cornerTopSizeX размер кадра вдоль x topCorner
     * @param cornerBotSizeX размер кадра вдоль x botCorner
     * @param cornerTopSizeY высота кадра topCorner
     * @param cornerBotSizeY высота кадра botCorner
     * @param cornerOffX смещение отрезаемго куска относительно угловой клетки ( 0 без смещения )
     * @param cornerTopOffY смещение отрезаемго куска относительно угловой клетки вертикально ( 0 без смещения )
     * @param cornerBotOffY смещение отрезанного куска нижней клетки в верхнюю сторону 
     * @param borderSizeX толщина бордера ( размер кадра вдоль x )
     * @param borderSizeY размер кадра бордера вдоль y ( шаг тайлинга )
     */
    public static void drawBorders(Graphics g,
            int x, int y, int width, int height, 
            Image cornerImageTop, Image cornerImageBot,
    		Image borderImage, 
    		int cornerTopSizeX, int cornerBotSizeX,
    			int cornerTopSizeY, int cornerBotSizeY,
    					int cornerOffX, int cornerTopOffY, int cornerBotOffY,
    						int borderSizeX, int borderSizeY
    		)
    {
    	drawBorders(g, x, y, width, height,
    			cornerImageTop, cornerImageBot,
    			borderImage,
        		cornerTopSizeX, cornerBotSizeX,
        		cornerTopSizeY, cornerBotSizeY,
        		cornerOffX, cornerTopOffY, cornerBotOffY,
        		borderSizeX, borderSizeY,
        		true, true, true, true, -1
        		);	
    }
    
    /**
     * Отрисовывает регион, в котором угол рисуется как часть
     * картинки ( прозрачный кусок отрезается ), а бордер
     * тайлится.
     * @param cornerImage картинка угла, угол (0,0)
     * @param borderImage картинка бордера ( напр вертикальная линия 1xN)
     * @param cornerOffX смещение отрезаемго куска относительно угловой клетки ( 0 без смещения )
     * @param cornerOffY смещение отрезаемго куска относительно угловой клетки вертикально ( 0 без смещения )
     * @param borderSizeX толщина бордера ( размер кадра вдоль x )
     * @param borderSizeY размер кадра бордера вдоль y ( шаг тайлинга )
     * @param left флаг нужно ли отрисовывать левую сторону
     * @param right флаг нужно ли отрисовывать правую сторону
     * @param top флаг нужно ли отрисовывать верхнюю сторону
     * @param bot флаг нужно ли отрисовывать нижнюю сторону 
     */
    public static void drawBorders(Graphics g,
            int x, int y, int width, int height, 
            Image cornerImage, 
    		Image borderImage,
    		int cornerSizeX, int cornerSizeY, int cornerOffX, int cornerOffY,
    		int borderSizeX, int borderSizeY,
            boolean left, boolean right, boolean top, boolean bot
    		)
    {
    	drawBorders(g, x, y, width, height,
        		cornerImage, cornerImage,
        		borderImage,
        		cornerSizeX, cornerSizeX,
        		cornerSizeY, cornerSizeY,
        		cornerOffX, cornerOffY, cornerOffY,
        		borderSizeX, borderSizeY,
        		left, right, top, bot, -1
        		);
    }
    
    /**
     * Отрисовывает регион, в котором угол рисуется как часть
     * картинки ( прозрачный кусок отрезается ), а бордер
     * тайлится.
     * @param cornerImageTop картинка верхнего угла, угол (0,0)
     * @param cornerImageBot картинка нижнего угла, угол (0,0)
     * @param borderImage картинка бордера ( напр вертикальная линия 1xN)
     * @param cornerTopSizeX размер кадра вдоль x topCorner
     * @param cornerBotSizeX размер кадра вдоль x botCorner
     * @param cornerTopSizeY высота кадра topCorner
     * @param cornerBotSizeY высота кадра botCorner
     * @param cornerOffX смещение отрезаемго куска относительно угловой клетки ( 0 без смещения )
     * @param cornerTopOffY смещение отрезаемго куска относительно угловой клетки вертикально ( 0 без смещения )
     * @param cornerBotOffY смещение отрезанного куска нижней клетки в верхнюю сторону 
     * @param borderSizeX толщина бордера ( размер кадра вдоль x )
     * @param borderSizeY размер кадра бордера вдоль y ( шаг тайлинга )
     * @param left флаг нужно ли отрисовывать левую сторону
     * @param right флаг нужно ли отрисовывать правую сторону
     * @param top флаг нужно ли отрисовывать верхнюю сторону
     * @param bot флаг нужно ли отрисовывать нижнюю сторону
     * @param backgroundColor цвет фона, если меньше 0 значит фон не выводиться
     */
    public static void drawBorders(Graphics g,
            int x, int y, int width, int height, 
            Image cornerImageTop, Image cornerImageBot,
    		Image borderImage, 
    		int cornerTopSizeX, int cornerBotSizeX,
    			int cornerTopSizeY, int cornerBotSizeY,
    					int cornerOffX, int cornerTopOffY, int cornerBotOffY,
    						int borderSizeX, int borderSizeY,
            boolean left, boolean right, boolean top, boolean bot,
            int backgroundColor
    		)
    {
    	// Only non-negative colors fill the background. An int color with the top bit set, such as
    	// one with alpha ff, is negative and skips the fill.
    	if (backgroundColor >= 0)
    	{
    		g.setColor(backgroundColor);
    		g.fillRect(x,y, width, height);
    	}
    	
    	// Тайлим границы
    	int countH = height / borderSizeY;
    	int cy = y;
    	for (int i = 0; i < countH; i++)
    	{
    	    if (left)
			{
    	    	g.drawRegion(borderImage, 0, 0,
    			         borderSizeX, borderSizeY,
    			            Sprite.TRANS_NONE,
    			            	x - borderSizeX,
								cy
    			            ,0);
			}
    	    if (right)
			{
    	    	// The right side uses the same frame mirrored, so one image serves both sides.
    	    	g.drawRegion(borderImage, 0, 0, borderSizeX, borderSizeY,
    			            Sprite.TRANS_MIRROR,
    			            	x + width,
    				            cy,
    			            	0);
			}
    		cy += borderSizeY;
    	}
    	
		int deltaY = height - countH * borderSizeY;
		if (deltaY > 0)
		{
		    if (left)
    		{
        		g.drawRegion(borderImage, 0, 0, borderSizeX, deltaY,
    		            Sprite.TRANS_NONE,
    		            	x - borderSizeX,
				            	cy,
    		        		0);
    		}
		    if (right)
    		{
        		g.drawRegion(borderImage, 0, 0, borderSizeX, deltaY,
    		            Sprite.TRANS_MIRROR,
			            	x + width,
				            	cy,
    		            		0);
    		}
		}
		
		// Horizontal sides reuse the vertical frame rotated. The rotated frame is borderSizeY wide
		// and borderSizeX tall, so the step along x is also borderSizeY.
		int countW = width / borderSizeY;
    	int cx = x;
    	for ( int i = 0; i < countW; i++ )
    	{
    	    if (top)
			{
    	    	g.drawRegion(borderImage, 0, 0,
    			         		borderSizeX, borderSizeY,
    			         			Sprite.TRANS_ROT90,
    			         				cx,
			    							y - borderSizeX,
    			         					0);
			}
    	    if (bot)
			{
    	    	g.drawRegion(borderImage, 0, 0,
    				         borderSizeX, borderSizeY,
    				         	 Sprite.TRANS_ROT270,
    				         	 	cx,
							         y + height,
    		            			 	0);
			}
			cx += borderSizeY;
    	}
		// For the remainder, a source strip deltaX tall rotates into a piece deltaX wide.
		int deltaX = width - countW * borderSizeY;
		if (deltaX > 0)
		{
		    if (top)
			{
	    	    g.drawRegion(borderImage, 0, 0,
    			         borderSizeX, deltaX,
	    	             Sprite.TRANS_ROT90,
    			         	cx,
						    y - borderSizeX,
    			     		 0);
			}
		    if (bot)
			{
    	    	g.drawRegion(borderImage, 0, 0,
    			         borderSizeX, deltaX,
    		        		 Sprite.TRANS_ROT270,
    		        		    cx,
		        		 		y + height,
				                0);
			}
		}
    	
		// Рисуем угла
        if (left && top)
        	g.drawRegion(cornerImageTop, 0, 0, cornerTopSizeX, cornerTopSizeY,
            	Sprite.TRANS_NONE,
            		x - cornerOffX,
	            		y - cornerTopOffY,
            			0);
        // Corners are drawn after the sides so they cover the tile ends. The right corner mirrors
        // the left one: the left corner starts at x-cornerOffX and the right corner ends at
        // x+width+cornerOffX.
        if (right && top)
	        g.drawRegion(cornerImageTop, 0, 0, cornerTopSizeX, cornerTopSizeY,
	            Sprite.TRANS_MIRROR, 
	            	x + width - (cornerTopSizeX - cornerOffX),
		            	y - cornerTopOffY,
		            	0);
        // Bottom corners are offset so their lower edge lands at y+height+cornerBotOffY.
        if (right && bot)
	        g.drawRegion(cornerImageBot, 0, 0,
	        		cornerBotSizeX, cornerBotSizeY,
	        			Sprite.TRANS_ROT180,
	        				x + width - (cornerBotSizeX - cornerOffX),
		        				y + height - ( cornerBotSizeY - cornerBotOffY),
		        				0);
        if (left && bot)
	        g.drawRegion(cornerImageBot, 0, 0,
	        		cornerBotSizeX, cornerBotSizeY,
	        			Sprite.TRANS_MIRROR_ROT180,
	        				x - cornerOffX,
			        			y + height - ( cornerBotSizeY - cornerBotOffY),
			        			0);
    }
    
    /**
     * Отрисовка компонента; содержимое перерисовывается не всегда.
     */
    public void paint(Graphics g)
    {
        // Phase 1 runs before the content and phase 2 after it, so decorations can sit both under
        // and over the content.
        decorator.paintBordersPhase1(this, g);
        
        // Content is repainted when marked, when there is no buffer, or on every call under render
        // type 2. Otherwise the cached buffer is reused as it is.
        if (handler != null &&
        		(
        				needRedraw
        				|| !useBuffer
        				|| FrameWork.getInstance().getCurrentRenderType() == 2
        		)
        	)
		{
        	if (bufferGraphics == null)
        	{
                int clipX, clipY,
                	clipWidth, clipHeight;
        		int translateX, translateY;
        		if (useClip)
        		{
                clipX = g.getClipX();
                clipY = g.getClipY();
                clipWidth = g.getClipWidth();
                clipHeight = g.getClipHeight();
        		}
        		else
        		{
                    clipX = 0;
                    clipY = 0;
                    clipWidth = 0;
                    clipHeight = 0;
        		}
                translateX = g.getTranslateX();
                translateY = g.getTranslateY();

                // Translation is reset to 0 first so that setClip receives absolute coordinates of
                // the content box. The call replaces the caller's clip rather than narrowing it.
                if (useClip)
                {
        		g.translate(-g.getTranslateX(), -g.getTranslateY());
        		
        		g.setClip(x + paddingLeft, y + paddingTop,
        						width - paddingLeft - paddingRight, height - paddingTop - paddingBottom);
                }
        		// This sets an absolute translation at the content origin. In both paths the
        		// handler draws with (0,0) at the content's top-left corner.
        		g.translate( x + paddingLeft - g.getTranslateX(), y + paddingTop - g.getTranslateY());
            
        		decorator.fillBackground(this, g);
        		 
        		handler.paintUIComponent(this, g);
        		
                // The caller's translation is always restored. The clip is restored only when it
                // was changed, so the zero values saved with useClip off are never applied.
                g.translate( translateX - g.getTranslateX(), translateY
                                - g.getTranslateY());
                if (useClip)
                g.setClip(clipX, clipY, clipWidth, clipHeight);
        	}
        	else // перерисовка в буфер
        	{
        		// The flag is cleared before the handler paints. A handler that sets it again
        		// during painting gets one more repaint on the next frame.
        		needRedraw = false;
        		
        		// bufferGraphics всегда не меньше widthContent
        		if (bufferGraphics.getClipWidth() != widthContent
        				|| bufferGraphics.getClipHeight() != heightContent)
        			bufferGraphics.setClip(0, 0, widthContent, heightContent);

        		decorator.fillBackground(this, bufferGraphics);
        		handler.paintUIComponent(this, bufferGraphics);
        	}
		}
        
        // Выводим буфер отрисовки
        if (bufferGraphics != null)
        {
        	// Only the content-sized corner of the image is drawn, because the image can be larger
        	// than the content.
        	g.drawRegion
        		(
        			bufferImage,
        			0, 0,
        			widthContent, heightContent,
        			Sprite.TRANS_NONE,
        				paddingLeft + x, paddingTop + y,
        				0);
        }

        // Over-painting runs on every call, whether or not the content was repainted.
        if (handler != null)
			handler.paintUIComponentOver(this, g);
        
        decorator.paintBordersPhase2(this, g);
    }
    
    /**
     * @param cx координата x проверяемого нажатия
     * @param cy координата y проверяемого нажатия
     * @return попали ли в компонент
     */
    public boolean isClick(int cx, int cy)
    {
    	// The ranges are half-open, so x 10 with width 20 accepts 10 through 29. They use the
    	// current animated values.
    	boolean result = cx >= x && cx < x + width && cy >= y && cy < y + height;
    	return result;
    }
    
    public boolean isContentClick(int cx, int cy)
    {
    	boolean result = cx >= xContent && cx < xContent + widthContent && cy >= yContent && cy < yContent + heightContent;
    	return result;
    }
    
    /**
     * Velocities are time per pixel scaled by 100, and 0 means no fling on that axis. The
     * coefficient sets how fast that time grows, so scrolling slows each frame.
     */
    private final static int FLING_VELOCITY_DECREAS_COOF = 400; 
    private int flingVelocityX = 0;
    private int flingVelocityXTimeAccum = 0;
    private int flingVelocityY = 0;
    private int flingVelocityYTimeAccum = 0;
    
    /**
     * Запускает кинетическую прокрутку.
     */
    public void stratKineticDrag(int velX, int velY)
    {
    	// A velocity of 0 leaves that axis still. The accumulators are reset so that time left
    	// over from an earlier fling does not cause a jump at the start.
    	this.flingVelocityX = velX; flingVelocityXTimeAccum  = 0;
    	this.flingVelocityY = velY; flingVelocityYTimeAccum = 0;
    }
    
    public void stopKineticDrag()
    {
    	flingVelocityX = 0;
    	flingVelocityY = 0;
    }

    /**
     * Each active animation takes one step, then fling pixels are computed. Handlers get every
     * change as a delta.
     */
    public void functional(int frameTime)
    {
    	if (isActiveAnimationY())
    	{
			animateY.animateFixTime(false);
			checkAnimationY();
    	}
    	if (isActiveAnimationX())
    	{
			animateX.animateFixTime(false);
			checkAnimationX();
    	}
    	if (isActiveAnimationWidth())
    	{
			animateWidth.animateFixTime(false);
			checkAnimationWidth();
    	}
    	if (isActiveAnimationHeight())
    	{
			animateHeight.animateFixTime(false);
			checkAnimationHeight();
    	}
    	
        int animateFlingX = 0;
        if (flingVelocityX != 0)
        {
        	// Fling velocity is time per pixel, scaled by 100, and its sign gives the direction.
        	// Each frame adds 100*FrameTimeI to the accumulator, and whole multiples of the
        	// velocity become pixels. Example: with FrameTimeI 20 and velocity 500, the
        	// accumulator gains 2000, giving 4 pixels with nothing left over. With a negative
        	// velocity the quotient is zero or negative, so the step goes the other way.
        	flingVelocityXTimeAccum += 100*Mystery.FrameTimeI;
        	if (flingVelocityXTimeAccum >= flingVelocityX)
        	{
        		int deltaX = flingVelocityXTimeAccum / flingVelocityX;
        		flingVelocityXTimeAccum = flingVelocityXTimeAccum % flingVelocityX;
        		animateFlingX = deltaX;
        	}
        	
    		// Торможение: время на один пиксель растет пропорционально
    		// коэффициенту и времени кадра, при достижении предела прокрутка останавливается.
        	flingVelocityX = (int) (
        			(int) ( 
        					flingVelocityX +
        					(flingVelocityX * (long)FLING_VELOCITY_DECREAS_COOF * (long)Mystery.FrameTimeI/100) / 1000
        				)
        			);
        	// Slowing down makes the magnitude grow by velocity*400*FrameTimeI/100/1000 each
        	// frame. With FrameTimeI 20 that is 8%, so 500 becomes 540. Once the magnitude reaches
        	// 5000 the axis stops. The long casts keep the product from overflowing int.
        	if (Math.abs(flingVelocityX) >= 50*100)
        		flingVelocityX = 0;
        }

        int animateFlingY = 0;
        if (flingVelocityY != 0)
        {
        	// Same time-per-pixel stepping as the x axis.
        	flingVelocityYTimeAccum += 100*Mystery.FrameTimeI;
        	if (flingVelocityYTimeAccum >= flingVelocityY)
        	{
        		int deltaY = flingVelocityYTimeAccum / flingVelocityY;
        		flingVelocityYTimeAccum = flingVelocityYTimeAccum % flingVelocityY;
        		animateFlingY = deltaY;
        	}
        	
    		// Торможение: время на один пиксель растет пропорционально
    		// коэффициенту и времени кадра, при достижении предела прокрутка останавливается.
        	flingVelocityY = (int) (
        			(int) ( 
        					flingVelocityY +
        					(flingVelocityY * (long)FLING_VELOCITY_DECREAS_COOF * (long)Mystery.FrameTimeI/100) / 1000
        				)
        			);
        	if (Math.abs(flingVelocityY) >= 50*100)
        		flingVelocityY = 0;
        }

    	// The handler only ever gets whole-pixel steps. A frame that builds up less than one pixel
    	// on both axes makes no call.
    	if (animateFlingX != 0
    			|| animateFlingY != 0
    		)
    	{
    		if (handler != null)
        		handler.kineticDragUIComponent
        			(this, animateFlingX, animateFlingY);
    	}
    }
    /**
     * @return истина, если анимация по y активна
     */
    public boolean isActiveAnimationY()
    {
    	return (animateY.needValue != y);
    }
    /**
     * Запускает анимацию. Если стартовая позиция совпадает с конечной, сразу вызывается
     * handler.finishAnimationYUIComponent
     */
    public void startAnimationY(int fromY, int toY, long time)
    {
    	startAnimationY(fromY, toY, time, 0);
    }
    /**
     * Запускает анимацию. Если стартовая позиция совпадает с конечной, сразу вызывается
     * handler.finishAnimationYUIComponent.
     * 
     * @param forceProgress - показывает какой скипнуть кусок анимации 0 где-то начало 10000 уже конец
     */
    public void startAnimationY(int fromY, int toY, long time, long forceProgress)
    {
    	// forceProgress is in ten-thousandths of the way. Example: from 0 to 100 with
    	// forceProgress 2500 and time 1000 starts at 25 and runs 750.
    	int current = (int) ( (toY - fromY) * forceProgress/10000 + fromY );
    	long adjustedTime = (10000 - forceProgress) * time/10000; 
		// The time is at least 1, so initAnimation never gets a zero or negative duration.
		// forceProgress of 10000 or more reaches this.
		if (adjustedTime <= 0) adjustedTime = 1;
    	
    	// When already at the target, only the finish callbacks run, and y and animateY are left
    	// unchanged.
    	if (current == toY)
    	{
    		finishAnimationY();
    	}
    	else
    	{
    		// y jumps to the start at once, and the handlers are told with a delta of 0.
    		y = current;
    		yContent = y + paddingTop;
    		animateY.initAnimation(current, toY, adjustedTime);
    		if (animationSecondHandler != null)
    			animationSecondHandler.animateYUIComponent( this, 0 );
    		if (handler != null)
    			handler.animateYUIComponent( this, 0 );
    	}
    }
    /**
     * Обозначает ситуацию когда не дождаввшись конца анимации, она должна сразу
     * отработать последний шаг, но отработать он должен так чтоб выполнилсь
     * все обработчики.
     */
    public void forceAnimationY()
    {
    	if (isActiveAnimationY())
    	{
        	// Jumping to the target and then running the normal step gives the handlers the full
        	// remaining delta and the finish callback.
        	animateY.value = animateY.needValue; 
    		checkAnimationY();
    	}
    }
    /**
     * The handlers get the change since the last step. The finish callback runs only when the
     * target is reached.
     */
    private void checkAnimationY()
    {
    	int wasY = y;
		y = animateY.value;
		yContent = y + paddingTop;
		if (animationSecondHandler != null)
			animationSecondHandler.animateYUIComponent( this, y - wasY );
		if (handler != null)
			handler.animateYUIComponent( this, y - wasY );
		if (animateY.value == animateY.needValue)
		{
			finishAnimationY();
		}
    }
    private void finishAnimationY()
    {
		if (animationSecondHandler != null)
			animationSecondHandler.finishAnimationYUIComponent(this);
		if (handler != null)
			handler.finishAnimationYUIComponent(this);
    }
    /**
     * Сбрасывает текущую анимацию в данную позицию установленную другим методом
     * а не анимационную позицию.
     */
    public void clearAnimationY()
    {
    	animateY.clearAnimation( y );
    }
    
    // анимация по x
	public boolean isActiveAnimationX()
    {
    	return (animateX.needValue != x);
    }
    
    public void startAnimationX(int fromX, int toX, long time)
    {
		startAnimationX(fromX, toX, time, 0);
    }
    
    public void startAnimationX(int fromX, int toX, long time, long forceProgress)
    {
    	// Same progress rule as startAnimationY.
    	int current = (int) ( (toX - fromX) * forceProgress/10000 + fromX );
    	long adjustedTime = (10000 - forceProgress) * time/10000; 
		if (adjustedTime <= 0) adjustedTime = 1;
		
    	if (current == toX)
    	{
    		finishAnimationX();
    	}
    	else
    	{
    		x = current;
    		xContent = x + paddingLeft;
    		animateX.initAnimation(current, toX, adjustedTime);
    		if (animationSecondHandler != null)
    			animationSecondHandler.animateXUIComponent( this, 0 );
    		if (handler != null)
    			handler.animateXUIComponent( this, 0 );
    	}
    }
    
    public void forceAnimationX()
    {
    	if (isActiveAnimationX())
    	{
        	animateX.value = animateX.needValue; 
    		checkAnimationX();
    	}
    }
    
    private void checkAnimationX()
    {
    	int wasX = x;
		x = animateX.value;
		xContent = x + paddingLeft;
		if (animationSecondHandler != null)
			animationSecondHandler.animateXUIComponent( this, x - wasX );
		if (handler != null)
			handler.animateXUIComponent( this, x - wasX );
		if (animateX.value == animateX.needValue)
		{
			finishAnimationX();
		}
    }
    
    private void finishAnimationX()
    {
		if (animationSecondHandler != null)
			animationSecondHandler.finishAnimationXUIComponent(this);
		if (handler != null)
			handler.finishAnimationXUIComponent(this);
    }
    
    public void clearAnimationX()
    {
    	animateX.clearAnimation( x );
    }
    
    public boolean isActiveAnimationHeight()
    {
        return animateHeight.needValue != height;
    }

    private void checkAnimationHeight()
    {
        int wasHeight = height;
    	
        height = animateHeight.value;
        heightContent = height - paddingTop - paddingBottom;
    
        // The buffer is regrown before the handlers run, so they can paint into it.
        if (height != wasHeight)
        {
        	updateBuffer();
        }
    	
        if ( animationSecondHandler != null)
            animationSecondHandler.animateHeightUIComponent
            (this, height - wasHeight );
		if (handler != null)
			handler.animateHeightUIComponent( this, height - wasHeight );
        if (animateHeight.value == animateHeight.needValue)
        {
    		finishAnimationHeight();
        }
    }

    private void finishAnimationHeight()
    {
        if ( animationSecondHandler != null)
            animationSecondHandler.finishAnimationHeightUIComponent(this);
        if (handler != null)
        	handler.finishAnimationHeightUIComponent(this);
    }

	public boolean isActiveAnimationWidth()
    {
        return animateWidth.needValue != width;
    }

    private void checkAnimationWidth()
    {
        int wasWidth = width;
    	
        width = animateWidth.value;
        widthContent = width - paddingLeft - paddingRight;
    
        if (width != wasWidth)
        {
        	updateBuffer();
        }

        if ( animationSecondHandler != null)
            animationSecondHandler.animateWidthUIComponent
            (this, width - wasWidth );
        if (handler != null)
        	handler.animateWidthUIComponent( this, width - wasWidth );
        if (animateWidth.value == animateWidth.needValue)
        {
    		finishAnimationWidth();
        }
    }
    
    private void finishAnimationWidth()
    {
        if ( animationSecondHandler != null)
            animationSecondHandler.finishAnimationWidthUIComponent(this);
        if (handler != null)
        	handler.finishAnimationWidthUIComponent(this);
    }

    /**
     * Arguments of the last real recompute in setPosition, compared when checkSet is true.
     */
    private boolean lspFixX, lspFixY; 
	private boolean wasSetPosition = false;
	private int lspScreenWidth,
		lspScreenHeight,
		lspHorizAlign,
		lspHorizOffset,
		lspVertAlign, 
		lspVertOffset,
		lspWidthDimensionType,
		lspNeedWidth, 
		lspHeightDimensionType,
		lspNeedHeight;
	private long lspAnimateHeightTime;

}
