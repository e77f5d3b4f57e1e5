/*
 * Loads race definitions from a stream into a static table and builds per-gender sprite sets from
 * them. Each race record holds two names, a temperature value, a decor code, a speed list, two
 * descriptions and a player-availability flag. A visual section follows, mapping item slots to
 * sprite pairs. getStrategGraphic turns that visual section into a StrategGraphic for one gender.
 */
package Moduls;

import Base.Com;

import java.io.DataInputStream;
import java.io.IOException;

public class StrategRace {
	public static StrategRace[] strategRaces;

	public String[] names;
	public int ind;
	public int temperatureCoof;
	public int decoreCode;
	public int[] speeds;
	public String[] descriptions;
	public boolean availableForPlayer=false;
	//визуальные данные описания внешнего вида расы
	public byte[] spritesSetSlot;
	/**
	 * Indexed as [slot entry][variant][gender], where each innermost pair holds two shorts read
	 * from the stream.
	 */
	public short[][][] spritesSetSpritesByGender;

	public StrategRace()
	{
		// These are defaults for a race built directly. loadAllFromStream always replaces them
		// with a stream-sized array.
		speeds=new int[]{29, 21, 29, 21, 29, 21, 29, 21, 10, 10};
	}

	public StrategGraphic getStrategGraphic(int gender)
	{
		StrategGraphic res=new StrategGraphic();
		for (int i=0;i<spritesSetSlot.length;i++)
		{
			// Only variant 0 of each slot is used, so gender must be 0 or 1. A slot entry with
			// zero variants throws here.
			res.itemsSprites[spritesSetSlot[i]]=spritesSetSpritesByGender[i][0][gender];
		}
		return res;
	}

	public static void loadAllFromStream(DataInputStream dis) throws IOException {
		strategRaces=new StrategRace[dis.readInt()];
		for (int i=0; i<strategRaces.length; i++)
		{
			Com.PrBarTh.setText("Раса "+(i + 1)+"/"+strategRaces.length);
			StrategRace race=new StrategRace();
			strategRaces[i]=race;
			// The index equals the race's position in the table.
			race.ind=i;

			//общие данные
			race.names=new String[]{dis.readUTF(), dis.readUTF()};
			race.temperatureCoof=dis.readInt();
			race.decoreCode=dis.readInt();
			race.speeds=new int[dis.readInt()];
			for(int j=0;j<race.speeds.length;j++) race.speeds[j]=dis.readInt();
			race.descriptions=new String[]{dis.readUTF(), dis.readUTF()};
			race.availableForPlayer=dis.readBoolean();

			//визуальные данные
			race.spritesSetSlot=new byte[dis.readByte()];
			// The slot count is a signed byte, and each slot then reads its own variant count and
			// two shorts per variant.
			race.spritesSetSpritesByGender=new short[race.spritesSetSlot.length][][];

			for(int j=0;j<race.spritesSetSlot.length;j++)
			{
				race.spritesSetSlot[j]=dis.readByte();
				race.spritesSetSpritesByGender[j]=new short[dis.readByte()][];
				for(int k=0;k<race.spritesSetSpritesByGender[j].length;k++)
				{
					race.spritesSetSpritesByGender[j][k]=new short[2];
					race.spritesSetSpritesByGender[j][k][0]=dis.readShort();
					race.spritesSetSpritesByGender[j][k][1]=dis.readShort();
				}
			}
		}
	}
}
