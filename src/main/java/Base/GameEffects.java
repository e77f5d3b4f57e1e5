/*
 * Runs the world's weather and screen effects from one shared instance. Rain, snow, mirage,
 * lightning, screen shake and falling skulls each have a flag that a start method sets. A timer
 * then clears the flag, or a stop method does. Each frame animateAll advances the active effects
 * by Mystery.FrameTimeI milliseconds. drawAllInWorldCoord paints rain, snow, mirage and lightning
 * in world coordinates, and drawAllInScreenCoord paints the skulls in screen coordinates. The
 * explosion and death effects are not kept here: each one is handed to GameCommons as a single
 * GameSimpleObjectAnimate.
 */
package Base;

import Engine.AnimSprite;
import Engine.Camera;
import Engine.Mystery;

import com.welvoto.framework.FrameWork;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Подключает необходимые эффекты и управляет
 * их анимированием и отрисовкой.
 */
public class GameEffects
{
    /**
     * A skull in screen coordinates; pic is an index into ImagesGlobal.animClientSprites, and
     * animateSkullsFall only ever passes 10 or 11.
     */
    public static class FallSkull
    {
        int cx,cy;
        int pic;
        public FallSkull(int CX, int CY, int Pic)
        {
            cx=CX;
            cy=CY;
            pic=Pic;
        }
        public void Draw(Graphics g)
        {
            // The frame state comes from GSprtsSost, which is shared per sprite index, so every
            // skull with the same pic shows the same frame.
            ImagesGlobal.animClientSprites[pic].
            		draw(g,ImagesGlobal.GSprtsSost[pic],cx,cy);
        }
    }
    
    /**
     * A bolt drawn from (LightCX, LightCY) upward; each row of Lights is one strand, and entry j
     * is the x offset of the point LIGHT_STEP*j pixels above the base.
     */
    public static class Lightning
    {
    	/**
    	 * смещения точек молний по x.
    	 */
        public int[][] Lights;
        /**
         * Remaining lifetime in ms; animateLights removes the bolt once this reaches zero or less.
         */
        public int LightAllTime;
        /**
         * время, накопленное с момента последней переинициализации
         * молнии (сброса Lights).
         */
        public int LightAccumTime;
        public int LightCX;
        public int LightCY;
        
        public Lightning(int cx, int cy, int Time, Camera activeCamera)
        {
            LightAllTime=Time;
            LightCX=cx;
            LightCY=cy;
            LightAccumTime=0;
            // One strand per LIGHT_COLOR entry, and enough points to span the camera height. For
            // example, a height of 320 gives 320/30+1 = 11 points, which is 10 segments. The
            // offsets start at zero, so the strands stay straight until the first reshaping.
            Lights = new int[LIGHT_COLOR.length][activeCamera.getCh()/LIGHT_STEP+1];
        }
    }
    
    /**
     * The top-left of a copied patch relative to the camera, and the ms left before the patch
     * moves elsewhere.
     */
    public static class MiragePiece
    {
        public int x,y;
        public int showTime;
    }

    /**
     * Periods in ms of accumulated frame time: screen shake every 50 ms, skull movement every 50
     * ms, a new skull every 260 ms, rain reshuffled every 100 ms and lightning reshaped every 50
     * ms.
     */
    private static final int QUAKE_STEP = 1;
    private static final int QUAKE_TIME = 50;
    private static final int SKULL_FALL_TIME = 50;
    private static final int SKULL_CREATE_TIME = 260;
    private static final int RAIN_TIME = 100;
    private static final int LIGHT_TIME = 50;
    private static final int SNOW_COLOR = 0xb0d9fd;
    private static final int RAIN_COLOR = 0x2cb7ff;
    private static final int[] LIGHT_COLOR = {0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff};
    /**
     * LIGHT_STEP is the vertical gap between bolt points, and LIGHT_OFFS scales their random
     * horizontal jitter.
     */
    private static final int LIGHT_STEP = 30;
    private static final int LIGHT_OFFS = 10;
    private static final int SKULL_FALL_STEP = 3;
    
    
    /**
     * The constructor sets up the mirage buffer before clear, so startMirage can use it later.
     */
    public static final GameEffects instance = new GameEffects();
    
    private boolean drawFallSkulls =false;
    /**
     * Loops walk this list from the end so that removing an element does not skip the next one.
     */
    private Vector fallSkulls = new Vector();
    private int fallSkullsAccumTime;
    private int fallSkullsCreateAccumTime;
    
    private boolean drawMirage =false;
    /**
     * Картинка для миража.
     */
    private Image mirageImage;
    
    /**
     * Буфер для рисования в картинку миража.
     */
    private Graphics mirageBuffer;
    
    /**
     * Used as the patch size and as the margin when placing patches; initMirage overwrites these
     * only on render type 1.
     */
    private int mirageW =22;
    private int mirageH =22;
    
    private MiragePiece[] miragePcs;
    
    /**
     * тряска
     */
    private boolean drawQuake=false;
    private int quakeAllTime;
    private int quakeAccumTime;
    /**
     * The x shift currently added to the camera; it must be subtracted before a new one is
     * applied.
     */
    private int quakeOffX;
    private int quakeOffY;
    
    /**
     * молния
     */
    private boolean drawLightning =false;
    private Vector lightings = new Vector();
    	
    private boolean drawRain =false;
    /**
     * One [x, y] world position per drop; there are camera area/600 drops, e.g. 240x320 gives 128.
     */
    private int[][] rainBits;
    private int rainAccumTime;
    private int rainAllTime;
    private int rainType;
    
    public GameEffects()
    {
	initMirage( 22, 22 );		
	clear();
    }
    /**
     * Only turns the flags off; collections, timers and drawMirage are left as they are.
     */
    public void clear()
    {
        drawFallSkulls=false;
        drawQuake=false;
        drawLightning=false;
        drawRain=false;
    }
    
    public void drawAllInWorldCoord(Graphics g, Camera activeCamera)
    {
        // Rain is drawn before lightning, so the bolts appear on top of it.
        drawRain(g, activeCamera);
        drawLights(g, activeCamera);
    }
    public void drawAllInScreenCoord(Graphics g)
    {
        drawSkullsFall(g);
    }
    public void animateAll(Camera activeCamera)
    {
        if (drawFallSkulls)
        {
            // Advances the animation of sprites 10 and 11, the skull pictures, bounded by the
            // array length as well.
            for (int i=10; i<ImagesGlobal.animClientSprites.length && i<=11; ++i)
                ImagesGlobal.animClientSprites[i]
                    .NextAnimStep((ImagesGlobal.GSprtsSost[i]),(int)Mystery.FrameTimeI);
            animateSkullsFall();
        }
        if (drawQuake)
            animateQuake(activeCamera);
        if (drawLightning)
            animateLights();
        if (drawRain)
            animateRain(activeCamera);
    }
    
    
    /**
     * Создание картинки и буфера для миража. Проводится в конструкторе
     */
    private void initMirage(int width, int height)
    {
    	// Only render type 1 gets the image and its Graphics; the other mirage methods check the
    	// same condition, so they never touch the null image.
    	if( FrameWork.getInstance().getCurrentRenderType() == 1 )
    	{
	    	this.mirageW=width;
	    	this.mirageH=height;
	    	mirageImage = (Image.createImage( this.mirageW, this.mirageH ));
	    	mirageBuffer = mirageImage.getGraphics();
    	}
    }

    /**
     * Включение миража.
     * @param dens плотность
     */
    public void startMirage(int dens, Camera activeCamera)
    {
	if( FrameWork.getInstance().getCurrentRenderType() == 1 )
	{
	    drawMirage=true;
	    // The piece count is cw*ch*dens/128/128 in integer steps. For example, 240x320 at dens 4
	    // gives 307200/128 = 2400, then 2400/128 = 18 pieces.
	    miragePcs=new MiragePiece[activeCamera.getCw()*activeCamera.getCh()*dens/128/128];
	    for (int i=0; i<miragePcs.length; ++i)
	    {
		miragePcs[i]=new MiragePiece();
		miragePcs[i].showTime=Mystery.RandInt(600)+600;
		// The random bound is the camera size minus the patch size, which keeps the patch position
		// tied to the visible area.
		miragePcs[i].x=Mystery.RandInt(activeCamera.getCw()-mirageW);
		miragePcs[i].y=Mystery.RandInt(activeCamera.getCh()-mirageH);
	    }
	}
    }
    
    /**
     * рисование миража.
     */
    private void drawMirage(Graphics g, Image screen, Camera activeCamera)
    {  
	if( FrameWork.getInstance().getCurrentRenderType() == 1 )
	{
	    if (!drawMirage)
	    	return;
	    else
	    {
		for (int i=0; i<miragePcs.length; i++)
		{
		    // Drawing the screen at a negative offset copies the screen area under the patch into
		    // the small image. The next call draws it back one pixel to the right, with the camera
		    // origin added for world coordinates.
		    mirageBuffer.drawImage( screen, -miragePcs[i].x, -miragePcs[i].y, 0);
		    g.drawImage(mirageImage, miragePcs[i].x + 1 + activeCamera.getCx(), 
				miragePcs[i].y + activeCamera.getCy(), 0);    
		}
	    }
	}
    }
    
    /**
     * @param time прошедшее время в мс.
     */
    private void animateMirage(int time, Camera activeCamera)
    {
	if( FrameWork.getInstance().getCurrentRenderType() == 1 )
	{
	    if (!drawMirage) return;
	    else
	    {
		for (int i=0; i<miragePcs.length; ++i)
		{
		    // Counts the lifetime down by elapsed ms; when it runs out, the piece gets a new place
		    // and a new lifetime.
		    miragePcs[i].showTime-=time;
		    if (miragePcs[i].showTime<=0)
		    {
		    	miragePcs[i].showTime=Mystery.RandInt(600)+600;
		    	miragePcs[i].x=Mystery.RandInt(activeCamera.getCw()-mirageW);
		    	miragePcs[i].y=Mystery.RandInt(activeCamera.getCh()-mirageH);
		    }
		}
	    }
	}
    }
    
    private void drawRain(Graphics g, Camera activeCamera)
    {
        if (!drawRain) return;
        if (rainType==1)
        {
    	    // The mirage reads from Mystery.BuffImage, so it is skipped while no buffer exists.
    	    if (Mystery.BuffImage!=null)
    	    	drawMirage(g, Mystery.BuffImage, activeCamera);
        }
        else if (rainType==0)
        {
            g.setColor(RAIN_COLOR);
            for (int i=0; i<rainBits.length; i++)
            {
		// A rain streak goes 5 px right and 10 px up from the drop; snow further down goes 10 px
		// right and 2 px down.
		g.drawLine(rainBits[i][0], rainBits[i][1], rainBits[i][0]+5, rainBits[i][1]-10);
            }
        }
        else if (rainType==2)
        {
            g.setColor(SNOW_COLOR);
            for (int i=0; i<rainBits.length; i++)
        	g.drawLine(rainBits[i][0], rainBits[i][1], rainBits[i][0]+10, rainBits[i][1]+2);
        }
    }
    
    private void animateRain(Camera activeCamera)
    {
	rainAllTime-=(int)Mystery.FrameTimeI;
	if (rainAllTime<=0)
	{
	    // The flag goes off together with the array, so drawRain never reads the null rainBits.
	    drawRain=false;
	    rainBits=null;
	}
	else
	{
	    if (rainType==1)
		animateMirage((int)Mystery.FrameTimeI, activeCamera);
	    else if (rainType==0 || rainType==2)
	    {
		rainAccumTime+=(int)Mystery.FrameTimeI;
		if (rainAccumTime>=RAIN_TIME)
		{
		    // The modulo drops any whole extra periods, so positions are re-rolled at most once
		    // per frame. The camera origin is added to turn the random view position into world
		    // coordinates.
		    rainAccumTime%=RAIN_TIME;
		    for (int i=0; i<rainBits.length; i++)
		    {
			rainBits[i][0]=Mystery.RandInt(activeCamera.getCw())+activeCamera.getCx();
			rainBits[i][1]=Mystery.RandInt(activeCamera.getCh())+activeCamera.getCy();
		    }
		}
	    }
	}
    }
    
    /**
     * Запуск осадков.
     * @param Time
     * @param type 0-rain, 1-mirage, 2-snow
     */
    public void startRain(int Time, int type, Camera activeCamera)
    {
        drawRain=true;
        rainType=type;
        rainAllTime=Time;
        rainAccumTime=0;
        if (rainType==0)
        {
            rainBits = new int[activeCamera.getCw()*activeCamera.getCh()/600][2]; 
        }
        else if (rainType==2)
        {
            rainBits = new int[activeCamera.getCw()*activeCamera.getCh()/600][2]; 
        }
	else if (rainType==1)
	{
	    // The mirage uses density 4 and needs no rainBits.
	    startMirage(4, activeCamera);
	}
    }
    public void stopRain()
    {
        // drawMirage is only reached through drawRain, so this also stops the mirage from drawing.
        drawRain=false;
    }
    public boolean isDrawRain() { return drawRain; }
    
    private void drawLights(Graphics g, Camera activeCamera)
    {
        if (!drawLightning) return;
        int px, py;
        for (int n=lightings.size()-1; n>=0; n--)
        {
            Lightning lg=(Lightning)lightings.elementAt(n);
    	    if (!activeCamera.isPointVisible(lg.LightCX, lg.LightCY))
    		return;
            for (int i=0; i<lg.Lights.length; i++)
            {
                px=lg.LightCX;
                py=lg.LightCY;
                g.setColor(LIGHT_COLOR[i]);
                // Each segment joins point j-1 to point j, one LIGHT_STEP higher; py restarts at
                // the base for each strand.
                for (int j=1; j<lg.Lights[i].length; ++j)
                {
                    py-=LIGHT_STEP;
                    g.drawLine(lg.Lights[i][j-1]+px, py+LIGHT_STEP,
                        lg.Lights[i][j]+px, py);
                }
            }
        }
    }
    
    private void animateLights()
    {
        int i, j;
        for (int n=lightings.size()-1; n>=0; n--)
        {
            Lightning lg=(Lightning)lightings.elementAt(n);
            lg.LightAccumTime+=(int)Mystery.FrameTimeI;
            if (lg.LightAccumTime>=LIGHT_TIME)
            {
                // The remainder is kept so the reshaping period does not drift.
                lg.LightAccumTime%=LIGHT_TIME;
                for (i=0; i<lg.Lights.length; i++)
                    for (j=0; j<lg.Lights[i].length; ++j)
                        lg.Lights[i][j]=Mystery.RandInt(LIGHT_OFFS*2+1)-LIGHT_OFFS;
            }
            lg.LightAllTime-=(int)Mystery.FrameTimeI;
            if (lg.LightAllTime<=0)
                lightings.removeElementAt(n);
        }
        // Once the last bolt is gone, drawing and animating skip lightning until addLight is
        // called again.
        if (lightings.size()<=0)
            drawLightning=false;
    }
    
    public void addLight(int cx, int cy, int Time, Camera activeCamera)
    {
        drawLightning=true;
        lightings.addElement(new Lightning(cx, cy, Time, activeCamera));
    }
    
    private void animateQuake(Camera activeCamera)
    {
        quakeAllTime-=(int)Mystery.FrameTimeI;
        if (quakeAllTime<=0)
        {
            drawQuake=false;
            // When the shake ends, the last offset is removed, which puts the camera back at its
            // unshaken x.
            activeCamera.setCx( activeCamera.getCx()-quakeOffX );
        }
        else
        {
            quakeAccumTime+=(int)Mystery.FrameTimeI;
            // A long frame may cover several periods. Each pass first undoes the previous offset
            // and then applies the new one, so the camera is never more than one offset away from
            // its base.
            while (quakeAccumTime>=QUAKE_TIME)
            {
                activeCamera.setCx( activeCamera.getCx() - quakeOffX );
                int sign=1;
                if (Mystery.RandInt(2)==0)
                    sign=-1;
                int signY=1;
                if (Mystery.RandInt(2)==0)
                    signY=-1;
                quakeOffX=(Mystery.RandInt(QUAKE_STEP)+1)* sign;
                quakeOffY=(Mystery.RandInt(QUAKE_STEP)+1)* signY;
                activeCamera.setCx(activeCamera.getCx() + quakeOffX);
                quakeAccumTime-=QUAKE_TIME;
            }
        }
    }
    
    public void startQuake(int Time)
    {
        drawQuake=true;
        quakeAllTime=Time;
        // Zeroed here so the first undo in animateQuake subtracts nothing.
        quakeOffX=0;
        quakeOffY=0;
        quakeAccumTime=0;
    }
    
    public void startExplode(int cx, int cy)
    {
        // Like the two methods below, this places the sprite so its bottom centre lands on (cx,
        // cy).
        AnimSprite sprite=ImagesGlobal.animClientSprites[6];
        GameCommons.instance.addGameSimpleObject(
        		new GameSimpleObjectAnimate(
        				(short)(cx-sprite.swHalf)
        				, (short)(cy-sprite.sh)
        				, (short)cy
        				, sprite));
    }
    
    public void startDeadMob(int cx, int cy)
    {
        AnimSprite sprite=ImagesGlobal.animClientSprites[4];
        GameCommons.instance.addGameSimpleObject(
        		new GameSimpleObjectAnimate(
        				(short)(cx-sprite.swHalf)
        				, (short)(cy-sprite.sh)
        				, (short)cy
        				, sprite));
    }
    
    public void startDeadHero(int cx, int cy) {
        AnimSprite sprite=ImagesGlobal.animClientSprites[35];
        GameCommons.instance.addGameSimpleObject(
        		new GameSimpleObjectAnimate(
        				(short)(cx-sprite.swHalf)
        				, (short)(cy-sprite.sh)
        				, (short)cy
        				, sprite));
    }
    
    private void drawSkullsFall(Graphics g)
    {
        if (!drawFallSkulls)
            return;
	// Exceptions while drawing are printed and go no further up the call chain.
	try
	{
	    for (int i=fallSkulls.size()-1; i>=0; --i)
		((FallSkull)fallSkulls.elementAt(i)).Draw(g);
	}
	catch (Exception e) { e.printStackTrace(); }
    }

    
    private void animateSkullsFall()
    {
        fallSkullsCreateAccumTime+=Mystery.FrameTimeI;
        // One skull is spawned per full 260 ms elapsed, 12 px above the top edge, with picture 10
        // or 11.
        while (fallSkullsCreateAccumTime>=SKULL_CREATE_TIME)
        {
            fallSkulls.addElement(new FallSkull(Mystery.RandInt(Com.cameraScreen.getCw()),
                                                -SKULL_FALL_STEP*4,
                                                Mystery.RandInt(2)+10));
            fallSkullsCreateAccumTime-=SKULL_CREATE_TIME;
        }
        fallSkullsAccumTime+=Mystery.FrameTimeI;
        // Each 50 ms tick moves every skull down 3 px and removes those past the bottom edge. For
        // example, with a height of 320, a skull starting at -12 needs 111 ticks (5550 ms) to
        // leave.
        while (fallSkullsAccumTime>=SKULL_FALL_TIME)
        {
            for (int i=fallSkulls.size()-1; i>=0; --i)
            {
                FallSkull f=((FallSkull)fallSkulls.elementAt(i));
                f.cy+=SKULL_FALL_STEP;
                if (f.cy>Com.cameraScreen.getCh())
                    fallSkulls.removeElementAt(i);
            }
            fallSkullsAccumTime-=SKULL_FALL_TIME;
        }
    }
    
    public void startSkullsFall()
    {
        drawFallSkulls=true;
        // Clearing the list and both timers makes every start begin with no skulls and no pending
        // time.
        fallSkulls.removeAllElements();
        fallSkullsAccumTime=0;
        fallSkullsCreateAccumTime=0;
    }
    
    public void stopSkullsFall()
    {
        drawFallSkulls=false;
        fallSkulls.removeAllElements();
    }
    
}
