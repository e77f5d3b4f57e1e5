package Engine;

/**
 * Window (cx, cy, cw, ch) is kept inside the limit rectangle by fixPosition, with centerX = cx +
 * halfW and centerY = cy + halfH.
 */
public class Camera
{

private int longStayTimeDelay = 1000;//delay timeout for active long stay, ms
private int longStayTimeAccum = 0;//current accumulated stay time, ms
private boolean activeLongStay = true;//true if longStay is active now
/**
 * Set true for exactly one animate call, when the camera has stood still for longStayTimeDelay.
 */
private boolean onActiveLongStay = true;//spike flag, true only on animate when activeLongStay is switched from false to true

private int cx,cy,cw,ch;//camera x, y, width, height
private int halfW,halfH;//half of width, height
private int centerX,centerY;//center coords of camera window
private int limitX,limitY;//minimum left top border coordinates
private int limitW,limitH;//maximum sizes

//smooth shift props
private boolean activeSmooth=false;//true if smooth shift is currently active
private boolean smoothPhaseAllowed=false;//process current animation time
private int smoothPhaseFromX=0;//animate from x
private int smoothPhaseFromY=0;//animate from y
private int targetCenterX=0;//target x of current animate
private int targetCenterY=0;//target y of current animate
private int smoothByTime=0;
private long smoothPhaseTimeAcc=0;

private int lastOnAnimateCenterX=-1;//each frame is updated by centerX on animate
private int lastOnAnimateCenterY=-1;//each frame is updated by centerY on animate




/**
 * @param _smoothByTime - duration of smooth animation by phases, ms
 */
public Camera(int _cx, int _cy, int _cw, int _ch, int _limitX, int _limitY, int _limitW, int _limitH, int _smoothByTime)
{
	cx=_cx;
	cy=_cy;
	cw=_cw;
	ch=_ch;
	smoothByTime=_smoothByTime;
	limitX=_limitX;
	limitY=_limitY;
	limitW=_limitW;
	limitH=_limitH;
	
	halfW = cw/2;
	halfH = ch/2;
	centerX =cx+halfW;
	centerY =cy+halfH;
	
	fixPosition();   
}


public void reset()
{
	longStayTimeAccum = 0;
	activeLongStay = false;
	onActiveLongStay = false;
}

private void resetLongStay()
{
	longStayTimeAccum = 0;
	activeLongStay = false;
}


public boolean isActiveLongStay()
{
	return activeLongStay;
}


public boolean isOnActiveLongStay()
{
	return onActiveLongStay;
}


public boolean isPointVisible(int px, int py, int borderX, int borderY)
{
	// Half-open ranges: a point at cx+cw is outside.
	return (px>=cx-borderX && px<cx+cw+borderX && py>=cy-borderY && py<cy+ch+borderY);
}


public boolean isPointVisible(int px, int py)
{
	return (px>=cx && px<cx+cw && py>=cy && py<cy+ch);
}


//return true: frames point
public boolean framePoint(int px, int py, int[] res)
{
	boolean ret=false;
	int anchor=0;
	
	int i = px-cx;
	int i1 = py-cy;
	
	if (i < 0)
	{
		i = 0;
		anchor |= 4;//left
		ret=true;
	}
	else if (i >= cw)
	{
		i = cw-1;
		anchor |= 8;//right
		ret=true;
	}
	else
		anchor |= 1;//hcenter
	
	if (i1 < 0)
	{
		i1 = 0;
		anchor |= 0x10;//top
		ret=true;
	}
	else if (i1 >= ch)
	{
		i1 = ch-1;
		anchor |= 0x20;//bottom
		ret=true;
	}
	else
		anchor |= 2;//vcenter
	
	res[0]=i;
	res[1]=i1;
	res[2]=anchor;
	
	return ret;
	
}


public void fixPosition()
{
	// A window at least as wide as the area is centered on it, so cx can be left of limitX: limitW
	// 200 with cw 240 gives cx = limitX - 20.
	if(limitW<=cw)//окно не уже области - центрируем
	{
		cx =limitX+(limitW-cw)/2;
		centerX = cx +halfW;
	}
	else
	{
		if(cx < limitX)
		{
			cx = limitX;
			centerX = cx + halfW;
		}
		// Checked after the left clamp, so the right edge takes priority when both apply.
		if(cx + cw > limitX+limitW)
		{
			cx = limitX + limitW - cw;
			centerX = cx + halfW;
		}
	}
	
	if(limitH<=ch)//окно не ниже области - центрируем
	{
		cy =limitY+(limitH-ch)/2;
		centerY = cy +halfH;
	}
	else
	{
		if(cy < limitY)
		{
			cy = limitY;
			centerY = cy + halfH;
		}
		if(cy + ch > limitY+limitH)
		{
			cy = limitY + limitH - ch;
			centerY = cy + halfH;
		}
	}
}

public int getCenterX()
{
	return centerX;
}


public int getCenterY()
{
	return centerY;
}

public void resetSmooth()
{
	activeSmooth=false;
}

//дается движение камеры в точку x, y за время smoothByTime
//при следующем дергани этого метода за вивремя анимации - плавно меняется конечная точка и время реальной и планируемой не должно рассинхронизироваться
public void smoothMoveTo(int x, int y)
{
	// Only the first call captures the start point; later calls retarget without restarting the
	// timer.
	if(!activeSmooth)
	{
		smoothPhaseAllowed=true;
		smoothPhaseFromX=centerX;
		smoothPhaseFromY=centerY;
		smoothPhaseTimeAcc=0;
	}
	
	targetCenterX=x;
	targetCenterY=y;
	activeSmooth=true;
}

public void animate()
{
	if(activeSmooth)
	{
		int tx, ty;
		
		if(smoothPhaseAllowed)
		{
			smoothPhaseTimeAcc+=Mystery.FrameTimeI;
			// Clamped so interpolation ends exactly on the target; smoothByTime must be positive,
			// since it is a divisor.
			smoothPhaseTimeAcc=Math.min(smoothPhaseTimeAcc, smoothByTime);
			
			// Long math keeps distance*time from overflowing int; going from 0 to 300 after 250 of
			// 1000 ms gives 75.
			tx=(int)((long)(targetCenterX-smoothPhaseFromX)*smoothPhaseTimeAcc/smoothByTime+smoothPhaseFromX);
			ty=(int)((long)(targetCenterY-smoothPhaseFromY)*smoothPhaseTimeAcc/smoothByTime+smoothPhaseFromY);
			
			if(smoothPhaseTimeAcc==smoothByTime)//время анимации истекло, дальше камера сразу следует за целевой точкой
			{
				smoothPhaseAllowed=false;
				smoothPhaseTimeAcc=0;
			}
		}
		else
		{
			tx=targetCenterX;
			ty=targetCenterY;
		}
		
		if(centerX!=tx || centerY!=ty)
		{
			centerX=tx;
			cx=centerX-halfW;
			
			centerY=ty;
			cy=centerY-halfH;
			
			fixPosition();
		}
	}
	
	// Any movement, smooth or direct, restarts the long-stay timer.
	if(lastOnAnimateCenterX!=centerX || lastOnAnimateCenterY!=centerY)//если произошло движение камеры - сбрасываем longStay
		resetLongStay();
	
	onActiveLongStay=false;
	// The old value is kept to detect the false-to-true edge.
	boolean wasLongStay=activeLongStay;
	
	if(!activeLongStay)
	{
		longStayTimeAccum+=Mystery.FrameTimeI;
		if(longStayTimeAccum>=longStayTimeDelay)
			activeLongStay=true;
	}
	
	if(!wasLongStay && activeLongStay)
		onActiveLongStay=true;
	
	lastOnAnimateCenterX=centerX;
	lastOnAnimateCenterY=centerY;
}


public void centerAt(int centerX, int centerY)
{
	if(this.centerX!=centerX || this.centerY!=centerY)
	{
		this.centerX = centerX;
		cx=this.centerX-halfW;
		this.centerY = centerY;
		cy=this.centerY-halfH;
		fixPosition();	
		// Direct positioning cancels any smooth movement in progress.
		resetSmooth();
	}
}

public void setCenterX(int centerX)
{
	if(this.centerX!=centerX)
	{
		this.centerX = centerX;
		cx=this.centerX-halfW;
		fixPosition();	
		resetSmooth();
	}
	
}


public void setCenterY(int centerY)
{
	if(this.centerY!=centerY)
	{
		this.centerY = centerY;
		cy=this.centerY-halfH;
		fixPosition();	
		resetSmooth();
	}
	
}


public int getCx()
{
	return cx;
}


public void setCx(int _cx)
{
	if(cx!=_cx)
	{
		cx=_cx;
		centerX=cx+halfW;
		fixPosition();	
		resetSmooth();
	}
	
}


public int getCy()
{
	return cy;
}


public void setCy(int _cy)
{
	if(cy!=_cy)
	{
		cy=_cy;
		centerY=cy+halfH;
		fixPosition();	
		resetSmooth();
	}
}


public int getCw()
{
	return cw;
}


public void setCw(int _cw)
{
	if(cw!=_cw)
	{
		cw=_cw;
		halfW=cw/2;
		// Resizing keeps the current center and recomputes the left edge from it.
		cx=centerX-halfW;
		fixPosition();	
	}
}


public int getCh()
{
	return ch;
}


public void setCh(int _ch)
{
	if(ch!=_ch)
	{
		ch=_ch;
		halfH = ch/2;
		cy=centerY-halfH;
		fixPosition();	
	}
}


public int getLimitX()
{
	return limitX;
}


public void setLimitX(int _limitX)
{
	limitX=_limitX;
	fixPosition();	
}


public int getLimitY()
{
	return limitY;
}


public void setLimitY(int _limitY)
{
	limitY=_limitY;
	fixPosition();	
}


public int getLimitW()
{
	return limitW;
}


public void setLimitW(int _limitW)
{
	limitW=_limitW;
	fixPosition();	
}


public int getLimitH()
{
	return limitH;
}


public void setLimitH(int _limitH)
{
	limitH=_limitH;
	fixPosition();	
}


public void setLimit(int _limitX, int _limitY, int _limitW, int _limitH)
{
	limitX=_limitX;
	limitY=_limitY;
	limitH=_limitH;
	limitW=_limitW;
	fixPosition();	
}


}
