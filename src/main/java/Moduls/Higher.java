/*
 * Holds a character's stats, loaded from a stream. LoadFromStream reads fixed fields, then three
 * length-prefixed arrays that replace the default-sized Params, Abbils and SkillsLvl. The counts
 * for the first two arrays are bytes and the skill count is a short.
 */
package Moduls;

import java.io.DataInputStream;
import java.io.IOException;

public class Higher {
	public static final int[] c_MaxLifeColor = {0, 255, 0x36};
	public String Name;
	public int BodyInd, HeadInd, curHP;
	public int curCost, Type, Level, SpendMoneyTime, PayTimeAccum;
	public int[] Params = new int[18];
	public int[] SkillsLvl = new int[Skill.MaxSkills];
	public boolean[] Abbils = new boolean[4];
	public boolean Active, Eatable, Immortal;
	public int sx, sy;

	public void LoadFromStream(DataInputStream DIS) {
		int tmps;
		try {
			Name=DIS.readUTF();
			BodyInd=DIS.readShort();
			HeadInd=DIS.readShort();
			curHP=DIS.readInt();
			curCost=DIS.readInt();			
			Type=DIS.readByte();
			Level=DIS.readShort();
			SpendMoneyTime=DIS.readInt();
			sx=DIS.readShort();
			sy=DIS.readShort();
			Eatable=DIS.readBoolean();
			Immortal = DIS.readBoolean();
			tmps = DIS.readByte();
			Params=new int[tmps];
			for (int i=0;i<Params.length;i++)
				Params[i]=DIS.readInt();
			tmps = DIS.readByte();
			Abbils=new boolean[tmps];
			for (int i=0;i<Abbils.length;i++)
				Abbils[i]=DIS.readBoolean();
			tmps = DIS.readShort();
			SkillsLvl=new int[tmps];
			for (int i=0;i<SkillsLvl.length;i++)
				SkillsLvl[i]=DIS.readInt();
		} catch (IOException e) {
			
		}
		// Runs even after a swallowed read error: it resets the pay timer, marks the character
		// active and overrides the streamed sx and sy with -1.
		PayTimeAccum=0;
		Active=true;
		sx=-1;
		sy=-1;
	}
}
