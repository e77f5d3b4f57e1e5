/*
 * Pooled draw-order element that renders another player's hero, found by its index in
 * HeroesOnMapManager, together with its pet, highlight marker, fight swords, name, clan, head
 * message and level badge. Nothing is drawn when the manager's hero list was filled for a
 * different map than the current one. The pet is drawn in two passes, before the hero when it
 * stands at or above the hero's row and after it when below, so it overlaps the right way.
 * createAniBush builds a separate hit element for the same hero's fight.
 */
package Moduls;

import Base.Com;
import Base.ImagesGlobal;

import Engine.MystFont;
import Engine.Mystery;

import Moduls.otherheroes.HeroOnMap;
import Moduls.otherheroes.HeroesOnMapManager;

import ralroto.Battle;

import javax.microedition.lcdui.Graphics;

public class DrawOrderElementOtherStrateg extends DrawOrderElement {
	
    private final static DrawOrderElementFactory factory = new DrawOrderElementFactory(new DrawOrderElementOtherStrateg((short)-1 , (short)-1 , (short)-1 , -1));
	
	/**
	 * Index into HeroesOnMapManager.instance.heroes; -1 only in the factory's placeholder.
	 */
	public int ind;
	
	private DrawOrderElementOtherStrateg(short rx, short ry, short sortInd, int ind) {
		super(rx, ry, sortInd);
		this.ind = ind;
	}

	public void draw(Graphics g){
		// The index only means something for the map the manager was filled for, so a stale list
		// draws nothing.
		if(HeroesOnMapManager.instance.forMapInd!=Com.currentGameMap.serverIndex)return;
		HeroOnMap psom = (HeroOnMap)HeroesOnMapManager.instance.heroes.elementAt(ind);
		if(psom!=null){
			int posX = psom.cx;
			int posY = psom.cy;
			int petB=psom.petB;
			int petH=psom.petH;
			int petX;int petY;int petDir;
			// The pet is drawn only when petB, petH and petX are all above -1.
			if(petB>-1 && petH>-1){
				petX = psom.petX;
				petY = psom.petY;
				petDir = psom.petDirect;
				if(petX>-1){
					// This pass handles a pet at or above the hero's row, drawn behind the hero;
					// the pass at the end of the method handles a pet below it, drawn in front.
					if(petY<=posY){
						// States below ANIMATION_STATE_WALK draw the pet with the body offset, all
						// other states with the head offset.
						if(psom.animationState<StrategAnimGroup.ANIMATION_STATE_WALK)
							Legionery.draw(g, petX, petY, petB, petH, petDir, Com.petOffBody, 0);
						else 
							Legionery.draw(g, petX, petY, petB, petH, petDir, 0, Com.petOffHead);
					}
				}
			}
			// Bit 4 of addHighlighFlags adds a centred marker sprite before the hero is drawn; bit
			// 2 is passed to the hero graphic as its highlight flag.
			if((psom.addHighlighFlags&4)!=0){
				ImagesGlobal.addingAnimSprites[14].drawCenter(g, posX, posY, 0);
			}
			if(psom.swords!=0
					&& psom.fightingWithMobInd>=0 && psom.fightingWithMobInd<Com.EnsMap.Enemys.length){
				Enemy enemy = Com.EnsMap.Enemys[psom.fightingWithMobInd];
				// time cycles over four attack periods; only the first period plays the attack
				// animation, e.g. with a period of 500 ms, 1700 ms after visibleSinceTime gives
				// 1700 % 2000 = 1700, so the hero's own state is shown, while 300 would show the
				// attack.
				int time = (int)((Mystery.currentTimeMillis-psom.visibleSinceTime)%(Battle.c_all_apply_atacks_time*4));
				if(enemy.Enable){
					if(time<Battle.c_all_apply_atacks_time){
						psom.strategGraphic.draw(g, posX, posY, psom.watchDirection, StrategAnimGroup.ANIMATION_STATE_ATACK, time, false, (psom.addHighlighFlags&2)!=0);
					}else{
						psom.strategGraphic.draw(g, posX, posY, psom.watchDirection, psom.animationState, psom.animationTime, true, (psom.addHighlighFlags&2)!=0);
					}
				}else{
					psom.strategGraphic.draw(g, posX, posY, psom.watchDirection, psom.animationState, psom.animationTime, true, (psom.addHighlighFlags&2)!=0);
				}
			}else{
				psom.strategGraphic.draw(g, posX, posY, psom.watchDirection, psom.animationState, psom.animationTime, true, (psom.addHighlighFlags&2)!=0);
			}
			// vertOff is the height offset above the hero used to place the swords, head message
			// and level sprites.
			int vertOff = Legionery.getUnitInfoVerticalOffset(1, -1, -1, psom.strategGraphic);
			if(psom.swords!=0){
				int addXX = 0;
                // In long-stay camera mode the swords icon moves 4 pixels right.
                if(Com.cameraWorld.isActiveLongStay())
                    addXX = 4;
				// A swords value of 1 picks sprite 25; any other non-zero value picks sprite 24.
				if(psom.swords == 1){
					ImagesGlobal.addingAnimSprites[25].drawHCenterBottom(g, posX+3+addXX, posY+vertOff-7-2+11, 0);
				}else{
					ImagesGlobal.addingAnimSprites[24].drawHCenterBottom(g, posX+3+addXX, posY+vertOff-7-2+11, 0);					
				}
			}
			if(Com.cameraWorld.isActiveLongStay()){
		    	String name = psom.name;
		    	String clan = psom.clan;
		    	// Names over 8 characters are cut to 8 before being centred.
		    	if(name.length()>8){
		    		name = name.substring(0,8);
		    	}
		    	// xxx centres the name on posX using its special-symbol length times the fixed
		    	// font width; the clan text is placed to the left of it, clan.length() character
		    	// widths further.
		    	int xxx = posX - MystFont.getStringLengthSpecSymb(name, Com.fontSmall)*Com.c_font_width/2;
		        Com.fontSmall.writeText(g,name,xxx,posY+2);
		    	if(clan!=null && !clan.equals("")){
		    		Com.fontClan.writeText(g,clan,xxx-clan.length()*Com.c_font_width,posY+2);
		    	}
			    if(psom.headMessage != null){
					ImagesGlobal.addingAnimSprites[5].drawHCenterBottom(g, posX, posY+vertOff+2, 0);
			    	int h = psom.headMessage.headText.getMaxHeight(Com.fontSmall);
			    	// The head text is laid into a 124 by 18 box starting 63 pixels left of posX
			    	// and centred vertically by (18-h)/2.
			    	psom.headMessage.headText.draw(g,posX-63 , posY+vertOff+2-ImagesGlobal.addingAnimSprites[5].rh+1+(18-h)/2, 124, 18, 0, 0, Com.fontSmall);
			    }else{
					int addXX = 0;
					// When the swords icon is shown, the level badge and number shift 6 pixels
					// left.
					if(psom.swords!=0)
						addXX-=6;
					if(psom.level>0){
						ImagesGlobal.addingAnimSprites[10].draw(g, posX-12+addXX, posY+vertOff-19+4, 0);
			           	Com.fontSmall.writeText(g,String.valueOf(psom.level),
		                		posX - Integer.toString(psom.level).length()*Com.c_font_width/2+addXX,
								posY+vertOff-19+4);
					}
			    }				
			}else if(psom.headMessage != null){
				// Outside long-stay mode only a small head-message indicator sprite is drawn, not
				// the text.
				ImagesGlobal.addingAnimSprites[4].drawHCenterBottom(g, posX+3, posY+vertOff-7-2+11, 0);
			}
			
			
			if(petB>-1 && petH>-1){
				petX = psom.petX;
				petY = psom.petY;
				petDir = psom.petDirect;
				if(petX>-1){
					if(petY>posY){
						if(psom.animationState==StrategAnimGroup.ANIMATION_STATE_WALK)
							Legionery.draw(g, petX, petY, petB, petH, petDir, Com.petOffBody, 0);
						else 
							Legionery.draw(g, petX, petY, petB, petH, petDir, 0, Com.petOffHead);
					}
				}
			}
		}
	}
	
	/**
	 * Returns a pooled hit element at this element's position with sort index Short.MAX_VALUE, or
	 * null when the map differs, the hero is missing, it has no swords, the mob index is out of
	 * range or the enemy is disabled; time uses the same four-period cycle as draw.
	 */
	public DrawOrderElementHitBullt createAniBush(){
		DrawOrderElementHitBullt bullt = null;
		if(HeroesOnMapManager.instance.forMapInd!=Com.currentGameMap.serverIndex)return bullt;
		HeroOnMap psom = (HeroOnMap)HeroesOnMapManager.instance.heroes.elementAt(ind);
		if(psom!=null)
			if(psom.swords!=0
					&& psom.fightingWithMobInd>=0 && psom.fightingWithMobInd<Com.EnsMap.Enemys.length){
				Enemy enemy = Com.EnsMap.Enemys[psom.fightingWithMobInd];
				int time = (int)((Mystery.currentTimeMillis-psom.visibleSinceTime)%(Battle.c_all_apply_atacks_time*4));
				if(enemy.Enable){
							bullt = DrawOrderElementHitBullt.getInstance(rx,ry,(short)Short.MAX_VALUE,ind,psom.fightingWithMobInd,time);
				}
	       }
		return bullt;
	}
	

	public DrawOrderElement newInstance() {
		return new DrawOrderElementOtherStrateg((short)-1, (short)-1, (short)-1, -1);
	}

	public void returnInstance() {
		factory.returnInstance(this);
	}
	
    public static DrawOrderElementOtherStrateg getInstance(short rx , short ry , short sortInd , int ind){
    	DrawOrderElementOtherStrateg res = (DrawOrderElementOtherStrateg)factory.getInstance();
    	res.rx = rx;
    	res.ry = ry;
    	res.sortInd = sortInd;
    	res.ind = ind;
    	return res;
    }

}
