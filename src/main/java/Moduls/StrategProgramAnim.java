/*
 * Reads program-driven animation definitions from a binary stream into a static table with one
 * entry per record. Each record holds three animation groups indexed by the StrategAnimGroup state
 * constants and read in a fixed order: stay, walk, then attack. Each group is a list of frames,
 * and each frame carries slot indices, a frame time and a list of coordinate offsets. Every count
 * comes before its elements and nothing marks record boundaries, so the writer must use exactly
 * this read order.
 */
package Moduls;

import Base.Com;

import java.io.DataInputStream;
import java.io.IOException;

public class StrategProgramAnim {
	public static StrategProgramAnim[] strategProgramAnims;

	public short ind;
	/**
	 * Outer index is the animation state, so every state constant must be 0, 1 or 2. The three
	 * parallel arrays for a state always have the same frame count.
	 */
	public byte[][][] animSlotsInds=new byte[3][][];
	public short[][] animFrameTimes=new short[3][];
	public CoordShort[][][] animOffsets=new CoordShort[3][][];

	public void readFromNet(DataInputStream dis) throws IOException
	{
		readGroup(dis, StrategAnimGroup.ANIMATION_STATE_STAY);
		readGroup(dis, StrategAnimGroup.ANIMATION_STATE_WALK);
		readGroup(dis, StrategAnimGroup.ANIMATION_STATE_ATACK);
	}

	private void readGroup(DataInputStream dis, byte animationInd) throws IOException {
		// The frame count is one signed byte, so a group holds at most 127 frames.
		animSlotsInds[animationInd]=new byte[dis.readByte()][];
		animFrameTimes[animationInd]=new short[animSlotsInds[animationInd].length];
		animOffsets[animationInd]=new CoordShort[animSlotsInds[animationInd].length][];
		readEls(dis, animSlotsInds[animationInd], animFrameTimes[animationInd], animOffsets[animationInd]);
	}

	private void readEls(DataInputStream dis, byte[][] slotsInds, short[] frameTimes, CoordShort[][] offsets) throws IOException {
		for (int i=0; i<slotsInds.length; i++) {
			// Each frame is read as its slot-index count and bytes, then a short frame time, then
			// an offset count and that many x,y short pairs.
			slotsInds[i]=new byte[dis.readByte()];
			int j;
			for (j=0; j<slotsInds[i].length; j++) slotsInds[i][j]=dis.readByte();
			frameTimes[i]=dis.readShort();
			offsets[i]=new CoordShort[dis.readByte()];
			for (j=0; j<offsets[i].length; j++) offsets[i][j]=new CoordShort(dis.readShort(), dis.readShort());
		}

	}

	public static void loadAllFromStream(DataInputStream dis) throws IOException {
		// The table is assigned before the loop. If a read throws midway, the entries after the
		// failing one stay null.
		strategProgramAnims=new StrategProgramAnim[dis.readShort()];
		for (int i=0; i<strategProgramAnims.length; i++) {
			Com.PrBarTh.setText("Программная анимация "+(i + 1)+"/"+strategProgramAnims.length);
			StrategProgramAnim anim=new StrategProgramAnim();
			strategProgramAnims[i]=anim;
			anim.readFromNet(dis);
		}
	}
}
