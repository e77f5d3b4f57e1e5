/*
 * Holds one playback state (time, frame, loop and frame flags) that AnimSprite steps and draws.
 */
package Engine;

public class AnimSost {
	
public int TimeAccum=0;
public int CurFrameI=0;
public int AnimSourceInd;
public boolean WasLoop,WasFrame;

public AnimSost(int _AnimSourceInd)
	{AnimSourceInd=_AnimSourceInd;
	 WasLoop=false; WasFrame=false;}//конструктор

public void Reset()
		   {TimeAccum=0;
			CurFrameI=0;
			WasLoop=false;
			WasFrame=false;}

	
}
