/*
 * Turns held direction keys into repeated step actions for a menu-style screen, and supplies
 * default sizing and input hooks that subclasses override. A press fires one step at once through
 * vertHoldAction or horizHoldAction and primes a per-axis time accumulator. Each call to
 * functional adds Mystery.FrameTimeI while the key stays held and fires any whole repeat intervals
 * reached. The release methods and activate clear the held flags, which stops the repeats.
 */
package SyleNor;

import Engine.Mystery;

public class GUIBaseActivity{
	public UIConteiner uiConteiner = new UIConteiner(); 
	
	protected GUIHandler guiHandler;
	protected Object context = null;

	/**
	 * The start time sets the delay before the first repeat, and the repeat time sets the interval
	 * between later repeats.
	 */
	public GUIBaseActivity(GUIHandler guiHandler, int hVerStartTime, int hVerRepeatTime,int hHorStartTime, int hHorRepeatTime, Object context){
		holdVertStartTime = hVerStartTime;
		holdVertRepeatTime = hVerRepeatTime;
		holdHorizStartTime = hHorStartTime;
		holdHorizRepeatTime = hHorRepeatTime;
		this.guiHandler = guiHandler;
		this.context = context;
	}
	
	/**
	 * Leaves both repeat times at -1, so the press methods and functional do nothing and key
	 * holding is off.
	 */
	public GUIBaseActivity(GUIHandler guiHandler, Object context){
		this.guiHandler = guiHandler;
		this.context = context;
	}
	
	/** active display class */ 
	public void activate(){
		// Clears held keys so a key held in an earlier screen does not keep repeating here.
		holdDown = holdLeft = holdRight = holdUp = false;		
	}
		
	/** recalculation parameters */ 
	protected void recalcParams(){ 
		
	}

	/** change resolution */ 
	public void onChangeResolution(int newWidth, int newHeight){
		
	}

	public boolean isUseBotWindow(){
		return true;
	}

	/** used to add by displaying from offset from bottom */
	public int getBotWindowAddingOffset(){
		return GUIHandler.getSoftkeyHeight(guiHandler.font,guiHandler.softSpacing) + 8;
	}
	
	public int getPreferContentHeight(int availHeigh){
		return 0;
	}
	
	public int getPreferContentWidth(){
		// Caps the width at 240; if it falls below 188, uses the smaller of 188 and the screen
		// minus both borders.
		int prefW = guiHandler.screenWidth - GUIDecorator.SNAKE_TOP_OFF_X*2;
		if(prefW > 240){
			prefW = 240;
		}
		
		if(prefW < 188){
			prefW = Math.min(188,guiHandler.screenWidth - GUIDecorator.SNAKE_BORDER_SIZE_X*2);			
		}

		return prefW;
	}		
	
	public void functional(boolean newTimeFrame){
			if(holdVertRepeatTime >= 1){ 
			if(holdDown || holdUp){
				timeAccumHoldVert += Mystery.FrameTimeI;
				if(timeAccumHoldVert >= holdVertRepeatTime){
					// Several steps can fire in one frame: with repeat 100, accumulator 50 and
					// frame time 250, the sum 300 gives addVal 3 and remainder 0.
					int addVal = timeAccumHoldVert / holdVertRepeatTime;
					timeAccumHoldVert %= holdVertRepeatTime;
					
					// Up and down held together both fire, with opposite signs.
					if(holdUp){
						vertHoldAction(-addVal);
					}
					if(holdDown){
						vertHoldAction(addVal);
					}
				}				
			}
		}

		if(holdHorizRepeatTime >= 1){ 
			if(holdLeft || holdRight){
				timeAccumHoldHoriz += Mystery.FrameTimeI;
				if(timeAccumHoldHoriz >= holdHorizRepeatTime){
					int addVal = timeAccumHoldHoriz / holdHorizRepeatTime;
					timeAccumHoldHoriz %= holdHorizRepeatTime;
					
					if(holdLeft){
						horizHoldAction(-addVal);
					}
					if(holdRight){
						horizHoldAction(addVal);
					}
				}				
			}
		}
	}

	/**
	 * One accumulator per axis is shared by both directions, so a new press on that axis restarts
	 * its timing.
	 */
	private int timeAccumHoldVert		=  0, 
			holdVertStartTime		= -1,
			holdVertRepeatTime		= -1;  
	private boolean 
	holdDown			= false,
	holdUp				= false; 

	private int timeAccumHoldHoriz		=  0, 
			holdHorizStartTime      = -1,
			holdHorizRepeatTime		= -1;  
	private boolean 
	holdLeft			= false,
	holdRight			= false; 
	
	public void realeasPointerAll(){
		
	}
	
	public void clickLeftSoft(){
		
	}	
	public void clickRightSoft(boolean byBackgroundClick){
		
	}

	public void pressUp(){
		if(holdVertRepeatTime >= 1){
			if(!holdUp){
				holdUp = true;
				// Starting at repeat minus start makes the first repeat wait the full start time:
				// start 400 and repeat 100 give -300, which reaches 100 after 400 time units.
				timeAccumHoldVert = holdVertRepeatTime - holdVertStartTime;
				vertHoldAction(-1);
			}

		}
	}
	public void pressDown(){
			if(holdVertRepeatTime >= 1){
				if(!holdDown){
					holdDown = true;
					timeAccumHoldVert = holdVertRepeatTime - holdVertStartTime;
					vertHoldAction(1);
				}
			}
	}	
	/** press are for menu */
	public void pressLeft(){
			if(holdHorizRepeatTime >= 1){
				if(!holdLeft){
					holdLeft = true;
					timeAccumHoldHoriz = holdHorizRepeatTime - holdHorizStartTime;
					horizHoldAction(-1);
				}
			}
	}
	/** press are for menu */
	public void pressRight(){
			if(holdHorizRepeatTime >= 1){
				if(!holdRight){
					holdRight = true;
					timeAccumHoldHoriz = holdHorizRepeatTime - holdHorizStartTime;
					horizHoldAction(1);
				}
			}
	}
	public void pressFire(){
		
	}
	public void realeasFire(){
		
	}
	
	public void releasUpAll(){
		holdUp = false;
	}
	public void releasDownAll(){
		holdDown = false;
	}
	public void releasRightAll(){
		holdRight = false;
	}
	public void releasLeftAll(){
		holdLeft = false;
	}
	
	public void horizHoldAction(int addVal){
	}
	public void vertHoldAction(int addVal){
	}
	
	public void releasAll(){
		holdLeft = false;
		holdRight = false; 
		holdUp = false;
		holdDown = false; 
	}

}
