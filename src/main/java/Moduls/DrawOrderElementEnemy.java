/*
 * Pooled draw-queue element that draws the map enemy at index ind, passing in whether the world
 * camera is in its long-stay state. getInstance reuses a returned element or makes a new one, and
 * returnInstance puts it back into the shared pool.
 */
package Moduls;

import Base.Com;

import javax.microedition.lcdui.Graphics;

public class DrawOrderElementEnemy extends DrawOrderElement{

	private static final DrawOrderElementFactory factory=new DrawOrderElementFactory(new DrawOrderElementEnemy((short)-1,(short)-1,(short)-1,(short)-1));
	
	public short ind;
	
	private DrawOrderElementEnemy(short rx,short ry,short sortInd,short ind){
		super(rx,ry,sortInd);
	
		this.ind=ind;
	}
	
	public void draw(Graphics g){
		// ind is used directly as an index into Com.EnsMap.Enemys, with no range check here.
		Com.EnsMap.Enemys[ind].draw(g,Com.cameraWorld.isActiveLongStay());
	}

	public DrawOrderElement newInstance(){
		return new DrawOrderElementEnemy((short)-1,(short)-1,(short)-1,(short)-1); 
	}
	public void returnInstance(){
		factory.returnInstance(this);
	}
	
	public static DrawOrderElementEnemy getInstance(short rx,short ry,short sortInd,short ind){
		DrawOrderElementEnemy res=(DrawOrderElementEnemy)factory.getInstance();
		res.rx=rx;
		res.ry=ry;
		res.sortInd=sortInd;
		
		res.ind=ind;
		return res;
	}
}
