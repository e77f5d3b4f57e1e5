/*
 * Pooled draw-queue element that draws an exchange of attack animations between a hero on the map
 * and an enemy at a given time. Drawing happens only when the hero manager's data belongs to the
 * current map. The hero at heroInd and the enemy at enemyInd are then looked up, and
 * drawAnimateBushes plays the hero's animation in the first window of
 * Battle.c_all_apply_atacks_time and the enemy's in the second. Pooling works as in the other
 * elements: getInstance reuses or creates, and returnInstance pushes back.
 */
package Moduls;

import Base.Com;

import Moduls.otherheroes.HeroOnMap;
import Moduls.otherheroes.HeroesOnMapManager;

import ralroto.Battle;
import ralroto.BattleUnit;

import javax.microedition.lcdui.Graphics;

public class DrawOrderElementHitBullt extends DrawOrderElement{

	private static final DrawOrderElementFactory factory=new DrawOrderElementFactory(new DrawOrderElementHitBullt((short)-1,(short)-1,(short)-1,-1,-1,-1));
	
	public int heroInd;
	public int enemyInd;
	public int time;
	
	private DrawOrderElementHitBullt(short rx,short ry,short sortInd,int heroInd,int enemyInd,int time){
		super(rx,ry,sortInd);
		
		this.heroInd=heroInd;
		this.enemyInd=enemyInd;
		this.time=time;
	}
	
	public void draw(Graphics g){
		if (HeroesOnMapManager.instance.forMapInd==Com.currentGameMap.serverIndex){
			HeroOnMap psom=(HeroOnMap)HeroesOnMapManager.instance.heroes.elementAt(heroInd);
			// Only the enemy index is range-checked here; heroInd goes straight to
			// Vector.elementAt, which throws when it is out of range.
			if (psom!=null && enemyInd>=0 && enemyInd<Com.EnsMap.Enemys.length){
				Enemy enemy=Com.EnsMap.Enemys[enemyInd];
				drawAnimateBushes(g,psom,psom.cx,psom.cy,time,enemy);
			}
		}
	}

	//Данный метод предназначен для того, чтобы рисовать
    //кусты
    private void drawAnimateBushes(Graphics g,HeroOnMap psom,int ourX,int ourY,int time,Enemy enemy){
           int actTime=0;

    		// The hero phase covers time from 0 up to, but not including, c_all_apply_atacks_time.
    		// The animation gets time relative to the phase start and runs from the hero's
    		// position toward the enemy, using the enemy's unit vertical offset.
    		if (time>=actTime && time<actTime+Battle.c_all_apply_atacks_time){
        	    BattleUnit.drawAniBush(  g,
        			     time-actTime,
        			     psom.fightingAtackMobBushInd,
        			     psom.fightingAtackMobBushBaseX, 
        			     psom.fightingAtackMobBushBaseY,
        			     psom.fightingAtackMobBushLatency,
        			     ourX, 
        			     ourY,
        			     psom.watchDirection,
        			     enemy.cx,
        			     enemy.cy,
          			     Legionery.getUnitInfoVerticalOffset(0, enemy.BodyInd, enemy.HeadInd,null));
        }
        // The enemy phase starts where the hero phase ends. With a window of 10, time 13 draws the
        // enemy animation at local time 3 aimed at the hero, and time 20 or more draws nothing.
        actTime=Battle.c_all_apply_atacks_time;
        if (time>=actTime && time<actTime+Battle.c_all_apply_atacks_time)
      BattleUnit.drawAniBush(  g,
     		                  time-actTime,
    			              enemy.fightingBushInd,
    			              enemy.fightingBushBaseX, 
    			              enemy.fightingBushBaseY,
    		                  enemy.fightingBushLatency,
    			              enemy.cx,
    			              enemy.cy,
    			              enemy.direction,
    			              ourX, 
    			              ourY,
    			              Legionery.getUnitInfoVerticalOffset(1, -1,-1,psom.strategGraphic));

    }
	
	public DrawOrderElement newInstance(){
		return new DrawOrderElementHitBullt((short)-1,(short)-1,(short)-1,-1,-1,-1); 
	}
	public void returnInstance(){
		factory.returnInstance(this);
	}
	
	public static DrawOrderElementHitBullt getInstance(short rx,short ry,short sortInd,int heroInd,int enemyInd,int time){
		DrawOrderElementHitBullt res=(DrawOrderElementHitBullt)factory.getInstance();
		res.rx=rx;
		res.ry=ry;
		res.sortInd=sortInd;
		
		res.heroInd=heroInd;
		res.enemyInd=enemyInd;
		res.time=time;
		return res;
	}
}
