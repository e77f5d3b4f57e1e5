/*
 * Holds a static table of unit types loaded from a network response, plus static helpers that draw
 * a unit from a body and a head index, hit-test a point of it, and measure its extents. Body and
 * head data come from Com.Bodys and Com.Heads. strGraph 1 draws unmirrored with transform 0, and
 * any other value draws mirrored with transform 2. A negative BodyInd draws only a head over
 * shadow sprite 2. isPixelTransporant takes a point relative to the same anchor and subtracts the
 * offsets that draw adds, so it tests the pixels that were drawn.
 */
package Moduls;

import Base.Com;
import Base.ImagesGlobal;
import Base.NetRequest;

import javax.microedition.lcdui.Graphics;

public class Legionery {
	public static Legionery[] c_Legioners;
	/**
	 * Replaced by the count that LoadTypes reads.
	 */
	public static int c_MaxLegioners = 12;
	public static final int c_DrawBorderX = 11;
	public static final int c_DrawBorderY = 36;
	public String Name, Info;
	public int BodyInd;
	public boolean[] Abbils = new boolean[4];
	public int[] Params = new int[18];
	
	/**
	 * Per unit the stream holds name, info, body index, 18 Params ints and 4 Abbils booleans. On
	 * any exception the error is printed and the table is left partly filled.
	 */
	public static void LoadTypes(NetRequest req) {
		try {
			c_MaxLegioners = req.dis.readInt();
			c_Legioners = new Legionery[c_MaxLegioners];
			for(int i=0; i<c_MaxLegioners; i++) {
				Com.PrBarTh.setText("Юнит\r"+i+"/"+c_MaxLegioners);
				c_Legioners[i] = new Legionery();
				c_Legioners[i].Name = req.dis.readUTF();
				c_Legioners[i].Info = req.dis.readUTF();
				c_Legioners[i].BodyInd = req.dis.readInt();
				for(int pi=0; pi<c_Legioners[i].Params.length; pi++) {
					c_Legioners[i].Params[pi] = req.dis.readInt();
				}
				for(int pi=0; pi<c_Legioners[i].Abbils.length; pi++) {
					c_Legioners[i].Abbils[pi] = req.dis.readBoolean();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean isPixelTransporant(int dx, int dY, int BodyInd, int HeadInd, int strGraph, int addB, int addH, boolean isShadow) {
		if(BodyInd>-1) {
			Body b = Com.Bodys[BodyInd];
			if(isShadow) {
				ImageLevelAreaDesc img_sha = ImagesGlobal.addingAnimSprites[b.shadowInd];
				if(!img_sha.isTransporant(img_sha.centerOffX+dx, img_sha.centerOffY+dY, 0, false)) return false;
			}
			// tmpH is the lift: jump height addB only while the body jumps, plus the body's fixed
			// vertical offset. draw adds it to y and the hit-test subtracts it.
			int tmpH=0;
			if(b.jumping) {
				tmpH+=addB;
			}
			tmpH+=b.verticalOffset;
			Head h = Com.Heads[HeadInd];
			
			if(strGraph == 1) {
				if(!b.imgDesc.isTransporant(-b.offX + dx, -b.offY + dY - tmpH, 0, false)) return false;
				if(!h.imgDescLeft.isTransporant(dx - b.HDX0 - h.LDXO, dY - b.HDY0 - h.LDYO - addH - tmpH, 0, false)) return false;
			} else {
				if(!b.imgDesc.isTransporant(b.imgDesc.frW + b.offX + dx, dY - b.offY - tmpH, 0, true)) return false;
				if(!h.imgDescLeft.isTransporant(b.HDX0 + dx + (h.imgDescLeft.frW + h.LDXO), dY - b.HDY0 - h.LDYO - addH - tmpH, 0, true)) return false;
			}
		} else {
			if(isShadow) {
				ImageLevelAreaDesc img_sha = ImagesGlobal.addingAnimSprites[2];
				if(!img_sha.isTransporant(img_sha.centerOffX+dx, img_sha.centerOffY+dY, 0, false)) return false;
			}
			Head h = Com.Heads[HeadInd];
			if(strGraph == 1) {
				if(!h.imgDescLeft.isTransporant(dx - h.LDXO, dY - h.LDYO - addH - addB, 0, false)) return false;
			} else {
				if(!h.imgDescLeft.isTransporant(h.imgDescLeft.frW + h.LDXO + dx, dY - h.LDYO - addH - addB, 0, true)) return false;
			}
		}
		// Every layer that was checked is transparent at this point.
		return true;
	}
	
	public static void draw(Graphics g, int dx,int dy, int BodyInd,int HeadInd,int strGraph,int addB,int addH) {
		if(BodyInd>-1) {
			Body b = Com.Bodys[BodyInd];

			// The shadow is drawn first so the body and head paint over it.
			ImagesGlobal.addingAnimSprites[b.shadowInd].drawCenter(g,dx,dy,0);
			
			int tmpH=0;
			if(b.jumping) {
				tmpH+=addB;
			}
			tmpH+=b.verticalOffset;
			
			if(strGraph == 1) {
				b.imgDesc.draw(g, b.offX + dx, b.offY + dy + tmpH, 0);
				Com.Heads[HeadInd].imgDescLeft.draw(g, b.HDX0 + dx + Com.Heads[HeadInd].LDXO, b.HDY0 + dy + Com.Heads[HeadInd].LDYO + addH + tmpH, 0);
			} else {
				// Mirrored x is shifted by the frame width. With frW 40, offX -20 and dx 100, both
				// branches put the left edge at 80.
				b.imgDesc.draw(g,dx - (b.imgDesc.frW + b.offX), b.offY + dy + tmpH, 2);
				Head h = Com.Heads[HeadInd];
				h.imgDescLeft.draw(g, dx - b.HDX0 - (h.imgDescLeft.frW + h.LDXO), b.HDY0 + dy + h.LDYO + addH + tmpH, 2);
			}
		} else {
			ImagesGlobal.addingAnimSprites[2].drawCenter(g,dx,dy,0);
			Head h = Com.Heads[HeadInd];
			if(strGraph == 1) {
				h.imgDescLeft.draw(g, h.LDXO + dx, h.LDYO + dy + addH + addB, 0);
			} else {
				h.imgDescLeft.draw(g, dx - (h.imgDescLeft.frW + h.LDXO), h.LDYO + dy + addH + addB, 2);
			}
		}
	}

	/**
	 * For other types the result is the larger of the head-based and body offsets, negated. With
	 * HDY0 -30, LDYO -20, rh 24 and offY -40: r=min(-20,-4)=-20, l+r=-50, so the result is 50.
	 */
	public static int getUnitVertHalf(int type, int BodyInd, int HeadInd, StrategGraphic g) {
		if(type==1) {
			return -Math.max(g.basePaddingsNoAura[2], g.basePaddingsNoAura[3]);
		}
		int l=BodyInd>=0?Com.Bodys[BodyInd].HDY0:0;
		int r=HeadInd>=0?Math.min(Com.Heads[HeadInd].LDYO, -(Com.Heads[HeadInd].imgDescLeft.rh+Com.Heads[HeadInd].LDYO)):0;
		int lr=-Math.min(l+r, BodyInd>=0?Com.Bodys[BodyInd].offY:0);
		return lr;
	}
	public static int getUnitHorizHalf(int type, int BodyInd, int HeadInd, StrategGraphic g) {
		if(type==1) {
			return -Math.max(g.basePaddingsNoAura[0], g.basePaddingsNoAura[1]);
		}
		int l=BodyInd>=0?Com.Bodys[BodyInd].HDX0:0;
		int r=HeadInd>=0?Math.min(Com.Heads[HeadInd].LDXO, -(Com.Heads[HeadInd].imgDescLeft.frW+Com.Heads[HeadInd].LDXO)):0;
		int lr=-Math.min(l+r, BodyInd>=0?Com.Bodys[BodyInd].offX:0);
		return lr;
	}
	/**
	 * Not negated, and offY includes the body's vertical offset.
	 */
	public static int getUnitInfoVerticalOffset(int type, int BodyInd, int HeadInd, StrategGraphic g) {
		if(type==1) {
			return -g.basePaddingsNoAura[2];
		}
		int r=HeadInd>=0?Com.Heads[HeadInd].LDYO:0;
		int l=BodyInd>=0?Com.Bodys[BodyInd].HDY0:0;
		int lr=Math.min(r+l, BodyInd>=0?(Com.Bodys[BodyInd].offY+Com.Bodys[BodyInd].verticalOffset):0);
		return lr;
	}
	


	/**
	 * Returns {left,right,top,bot} distances from the anchor that the unit may cover. These start
	 * from tile-based minimums and are widened by the body, then the shadow, then the head.
	 * Mirroring swaps the body's left and right extents.
	 */
	public static int[] getPaddings(int BodyInd, int HeadInd, int strGraph){
		int left=Tile.width2_6,right=Tile.width2_6,top=Tile.height2_3,bot=0;
		int shaInd=2;
		int h1dx0=0,h1dy0=0;
		if(BodyInd>-1) {
			Body b = Com.Bodys[BodyInd];
			if(strGraph == 1) {
				left=Math.max(left, -b.offX);
			} else {
				left=Math.max(left, b.imgDesc.frW + b.offX);
			}
			if(strGraph == 1) {
				right=Math.max(right, b.imgDesc.frW + b.offX);
			} else {
				right=Math.max(right, -b.offX);
			}
			
			top=Math.max(top, -(b.offY+b.verticalOffset));
			bot=Math.max(bot, b.imgDesc.rh + (b.offY+b.verticalOffset));

			shaInd=b.shadowInd;
			// The head anchor's x follows the mirror sign, and its y includes the body's vertical
			// offset.
			h1dx0=strGraph == 1 ? b.HDX0 : -b.HDX0;
			h1dy0=b.HDY0 + b.verticalOffset;
		}
		ImageLevelAreaDesc img_sha = ImagesGlobal.addingAnimSprites[shaInd];
		left=Math.max(left, img_sha.centerOffX);
		right=Math.max(right, img_sha.centerOffX);
		top=Math.max(top, img_sha.centerOffY);
		bot=Math.max(bot, img_sha.centerOffY);
		if(HeadInd>-1){
			Head h=Com.Heads[HeadInd];
			
			// With h1dx0 10, LDXO -15 and frW 30 unmirrored, the head spans -5 to 25, so left is
			// at least 5 and right at least 25.
			left=Math.max(left, -(h1dx0 + (strGraph == 1 ? h.LDXO : -(h.imgDescLeft.frW + h.LDXO))));
			right=Math.max(right, h1dx0 + (strGraph == 1 ? h.LDXO : -(h.imgDescLeft.frW + h.LDXO)) + h.imgDescLeft.frW);
			
			top=Math.max(top, -(h1dy0 + h.LDYO));
			bot=Math.max(bot, (h1dy0 + h.LDYO) + h.imgDescLeft.rh);
		}
		return new int[]{left,right,top,bot};
	}

}
