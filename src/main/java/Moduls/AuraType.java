/*
 * Loads one aura entry from a data stream and, when it is drawable, animates and draws it with the
 * shared server sprite picked by sprite. A non-drawable aura does nothing on animate or draw and
 * reports a top offset of zero.
 */
package Moduls;

import Base.ImagesGlobal;

import Engine.AnimSost;
import Engine.Mystery;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class AuraType{

	public AnimSost anim=new AnimSost(0);
	public boolean drawable=false;
	public String name;
	public String description;
	public int sprite;
	public int cost;
	public int offset;
	
	/**
	 * Fields are read in the fixed order name, description, sprite, cost, offset, and a read error
	 * is only printed, so later fields keep their defaults.
	 */
	public AuraType(DataInputStream d,boolean drawable){
		try{
	       this.drawable=drawable;
		   name=d.readUTF();
		   description=d.readUTF();
		   sprite=d.readInt();
		   cost=d.readInt();
		   offset=d.readInt();
	   }catch (IOException ex){ex.printStackTrace();}
	}
	
	public void animate(){
		if (drawable)ImagesGlobal.animServerSprites[sprite].NextAnimStep(anim,(int)Mystery.FrameTimeI);
	}
	
	public void draw(Graphics g,int x,int y){
		if (drawable)ImagesGlobal.animServerSprites[sprite].draw(g,anim,x-ImagesGlobal.animServerSprites[sprite].swHalf,y-getTopOffset());
	}
	
	public int getTopOffset(){
		// The top offset is sprite height minus offset; for example, height 40 and offset 10 give
		// 30, which draw subtracts from y.
		return drawable?ImagesGlobal.animServerSprites[sprite].sh-offset:0;
	}
}
