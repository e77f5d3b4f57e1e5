/*
 * Represents one interactive map object read from a binary stream: its tile position, sprite
 * indices, sense radius, type code and a type-specific extra record kept in additional.
 * LoadFromStream must run first, because it fills every field the other methods read and derives
 * the pixel centre dx, dy and the calcCompasUnderFit flag. getAddDecorToMap builds the overlay
 * images drawn over the object: a compass marker and a sign, seller or quester indicator.
 * getPaddings gives the hit-box extents that isCrossCoord tests, and isActivateable gates
 * interaction by state and quester status. It shares the global Com.Decors,
 * ImagesGlobal.addingAnimSprites and the quest singletons.
 */
package Moduls;

import Base.Com;
import Base.ImagesGlobal;

import Moduls.quests.QuestInPlayer;
import Moduls.quests.QuestStrateg;
import Moduls.quests.QuestsOnMap;

import java.io.DataInputStream;
import java.io.IOException;

public class Town 
{
	/**
	 * Positions in the array returned by getPaddings: left 0, right 1, top 2, bottom 3.
	 */
	public static final int IND_BOTTOM=3;
	public static final int IND_LEFT=0;
	public static final int IND_RIGHT=1;
	public static final int IND_TOP=2;
	/**
	 * Type codes read from the stream; they decide which extra block LoadFromStream reads and how
	 * indicators and paddings are built.
	 */
	public static final int TYPE_SIGN=1;
	public static final int TYPE_CHEST=401;
	public static final int TYPE_ITEMS_SELLER=402;
	public static final int TYPE_PET_SELLER=403;
	public static final int TYPE_MAP_PORTAL=404;
	public static final int TYPE_POINT_PORTAL=405;
	public static final int TYPE_DECOR_CREATOR=406;
	public static final int TYPE_HEAT_START=407;
	public static final int TYPE_HEAT_FINISH=408;
	public static final int TYPE_QUESTER=409;	
	
	public String Name;
	public int cx, cy;
	/**
	 * dx, dy are the pixel centre derived from cx, cy; addingHeight shifts the hit box and the
	 * draw-order key downward from dy.
	 */
	public short dx, dy, addingHeight =0;
	public int SafeSpriteInd;//спрайт поместья в зависимости от состояния поместья
	public int RuinSpriteInd;//спрайт разрушенного поместья
	/**
	 * Half-size of the square tested by isCrossWith.
	 */
	public int SensRad;
	public int state;//0 нормал , 1-руин
	public long activedAtTime;//время активации
	public String GPFile;
	
	public int gameID;
	
	public String typeIdName;
	public int type;
	public int typeInd;

	/**
	 * Set when there is no safe sprite or its decor is at most 1x1; only then can the compass
	 * marker be drawn.
	 */
	public boolean calcCompasUnderFit = false;
	/**
	 * Holds an AddingSign, AddingSeller, AddingPortal or AddingDecorCreator matching type,
	 * otherwise null; later casts rely on this match.
	 */
	public Object additional =null;
	/**
	 * Compared against the quest's calcWaysTowns entries to decide whether this object lies on the
	 * compassed route.
	 */
	public int index;

    public Town(int ind){
        index=ind;
    }

	
	/**
	 * Fields are read in a fixed order that must match the writer of the stream; any change shifts
	 * every later value.
	 */
	public void LoadFromStream(DataInputStream is) throws IOException
	{
		try
		{
			cx = is.readShort(); cy = is.readShort();
			SafeSpriteInd = is.readShort();
			RuinSpriteInd = is.readShort();
			addingHeight = is.readShort();
			SensRad= is.readShort();
			gameID = is.readInt();
			type = is.readShort();
			typeInd = is.readShort();
			typeIdName = is.readUTF();
			state = is.readShort();
			Name = is.readUTF();
			GPFile = is.readUTF();
			
			// Only signs, item sellers, portals and decor creators carry an extra block; other
			// types read nothing more.
			switch (type){
			case TYPE_SIGN :
				AddingSign addSign=new AddingSign();
				addSign.noIndication = is.readBoolean();
				addSign.indicatorHeight = is.readShort();
				additional = addSign;
				break;
			case TYPE_ITEMS_SELLER :
				AddingSeller addSeller=new AddingSeller();
				addSeller.noIndication = is.readBoolean();
				addSeller.indicatorHeight = is.readShort();
				additional = addSeller;
				break;
			case TYPE_MAP_PORTAL :
			case TYPE_POINT_PORTAL :
				AddingPortal addingPortal=new AddingPortal();
				addingPortal.hidden = is.readBoolean();
				additional = addingPortal;
				break;
			case TYPE_DECOR_CREATOR :
				AddingDecorCreator decorCreator=new AddingDecorCreator();
				// An int count followed by that many triples of ints; a count of 0 leaves an empty
				// array.
				decorCreator.creatingDecs = new int[is.readInt()][];
				for (int i = 0; i < decorCreator.creatingDecs.length; i++)
				{
					decorCreator.creatingDecs[i] = new int[3];
					decorCreator.creatingDecs[i][0] = is.readInt();
					decorCreator.creatingDecs[i][1] = is.readInt();
					decorCreator.creatingDecs[i][2] = is.readInt();
				}
				additional = decorCreator;
				break;
			default:
				break;
			}

			
			calcCompasUnderFit =false;
			if (SafeSpriteInd >-1)
			{
				Decor d = Com.Decors[SafeSpriteInd];
				if (d.Self.sh <= 1 && d.Self.sw <= 1) calcCompasUnderFit = true;
			}else calcCompasUnderFit = true;
			
			// The centre of the tile: cx=3 gives dx = 3*Tile.width + Tile.widthHalf; the short
			// cast truncates for very large coordinates.
			dx= (short)(cx*Tile.width+Tile.widthHalf);  
			dy= (short)(cy*Tile.height+Tile.heightHalf);
			
		} catch (IOException e)
		{
			e.printStackTrace();
			// Rethrown after printing so the caller still sees the failure.
			throw e;
		}
	}

	/**
	 * Returns null when nothing is to be drawn, else one or two elements: the compass marker
	 * first, then a type indicator.
	 */
	public DrawOrderElement[] getAddDecorToMap(TileMap map) {
		DrawOrderElement[] res=null;
		if (state==0 && calcCompasUnderFit){
			boolean inWays=false;
			QuestInPlayer compassedQuest = QuestStrateg.instance.getCompassedQuest();
			// Bit 2 of compassMode enables the route marker; the linear scan stops at the first
			// match.
			if	(compassedQuest!=null && (Strategist.instance.compassMode & 2)!=0){
				for (int i=0; i<compassedQuest.calcWaysTowns.length; i++){
					if (compassedQuest.calcWaysTowns[i]==index) {
						inWays=true;
						break;
					}
				}
			}			
			if (inWays && Com.cameraWorld.isPointVisible(dx, dy)){
				ImageLevelAreaDesc addingAnimSprite = ImagesGlobal.addingAnimSprites[26];
				// The marker is placed half its height below dy; the third argument is a depth key
				// based on dy+addingHeight.
				res = new DrawOrderElement[]{DrawOrderElementImage.getInstance(dx, (short) (dy + addingAnimSprite.rh / 2),
						(short) (dy + addingHeight - addingAnimSprite.rh / 2 - 1), addingAnimSprite)};
			}	
		}
		
        switch (type)
        {
        case TYPE_SIGN:
        	if (!((AddingSign) additional).noIndication)
        	{
	        	DrawOrderElement drawOrderElement = DrawOrderElementImage.getInstance(dx, (short) (dy -((AddingSign) additional).indicatorHeight), 
	        			(short) (dy + addingHeight), ImagesGlobal.addingAnimSprites[31]);
	        	res = addDrawOrderElement(res, drawOrderElement);
        	}
        	break;
        case TYPE_ITEMS_SELLER:
        	if (!((AddingSeller) additional).noIndication)
        	{
	        	DrawOrderElement drawOrderElement = DrawOrderElementImage.getInstance(dx, (short) (dy -((AddingSeller) additional).indicatorHeight), 
	        			(short) (dy + addingHeight), ImagesGlobal.addingAnimSprites[32]);
	        	res = addDrawOrderElement(res, drawOrderElement);
        	}
        	break;
        case TYPE_QUESTER:
        	// drawSignType 0 means no indicator; 1 to 4 choose distinct sprites, and any other
        	// value falls back to the same sprite as 1.
        	QuestsOnMap quester=map.questers[typeInd];
        	
        	if (quester.drawSignType!=0)
        	{
        		ImageLevelAreaDesc img;
        		switch (quester.drawSignType) {
    			case 1:
    				img=ImagesGlobal.addingAnimSprites[30];
    				break;
    			case 2:
    				img=ImagesGlobal.addingAnimSprites[27];
    				break;
    			case 3:
    				img=ImagesGlobal.addingAnimSprites[29];
    				break;
    			case 4:
    				img=ImagesGlobal.addingAnimSprites[28];
    				break;
    			default:
    				img=ImagesGlobal.addingAnimSprites[30];
    				break;
    			}	        		        		
        		
	        	DrawOrderElement drawOrderElement= DrawOrderElementImage.getInstance(dx, (short)(dy-quester.indicatorHeight), 
	        			(short) (dy + addingHeight), img);
	        	res = addDrawOrderElement(res, drawOrderElement);
        	}        	
        	break;
        default:
            break;
        }
        return res;
	}

    /**
     * Treats null as empty and grows by one element per call by copying into a fresh array.
     */
    private DrawOrderElement[] addDrawOrderElement(DrawOrderElement[] res,
            DrawOrderElement drawOrderElement)
    {
        if (res == null)
            res = new DrawOrderElement[] { drawOrderElement };
        else
        {
            DrawOrderElement[] tmpRes = res;
            res = new DrawOrderElement[tmpRes.length + 1];
            System.arraycopy(tmpRes, 0, res, 0, tmpRes.length);
            res[tmpRes.length] = drawOrderElement;
        }
        return res;
    }

    public boolean isHiddenActivation()
	{
		// Covers heat start and finish, chests, and portals flagged hidden; && binds tighter than
		// ||, so the hidden check applies only to its own portal type.
		return type == TYPE_HEAT_START || type == TYPE_HEAT_FINISH
				|| type == TYPE_CHEST
				|| type == TYPE_MAP_PORTAL && ((AddingPortal) additional).hidden
				|| type == TYPE_POINT_PORTAL
				&& ((AddingPortal) additional).hidden;
	}

	public boolean isActivateable(TileMap map)
	{
		// A ruined object (state not 0) is never activatable; a quester also needs a nonzero
		// cached quest state.
		return state == 0 && (type != TYPE_QUESTER || map.questers[typeInd].questsStateCach != 0);
	}

	public boolean isCrossWith(int xPx, int yPx, int addX, int addY) 
	{
		// Inclusive square test: dx=100, SensRad=20, addX=5 accepts x from 75 to 125.
		return (xPx>=dx-(SensRad+addX) && xPx<=dx+(SensRad+addX) && 
				yPx>=dy-(SensRad+addY) && yPx<=dy+(SensRad+addY));
	}
	
	public boolean isCrossCoord(int xPx, int yPx, boolean ignoreIndirect, TileMap map) 
	{
		boolean crossed = false;
		// With ignoreIndirect, heat points and hidden portals are skipped; unlike
		// isHiddenActivation, chests are not.
		if (isActivateable(map) && (!ignoreIndirect || (type!=TYPE_HEAT_START &&
				type!=TYPE_HEAT_FINISH && (type!=TYPE_MAP_PORTAL  || !((AddingPortal)additional).hidden) &&
				(type!=TYPE_POINT_PORTAL  || !((AddingPortal)additional).hidden)))){
			int[] paddings = getPaddings(map);
			// The box is centred horizontally on dx and vertically on dy+addingHeight, using the
			// paddings order left, right, top, bottom.
			crossed = 
			xPx>=dx-paddings[0] && xPx<=dx+paddings[1] &&
			yPx>=dy+addingHeight-paddings[2] && yPx<=dy+addingHeight+paddings[3];			
		}
		return crossed;
	}

	/**
	 * Returns the EncloseCoord of the decor for the current state, or 0 when no sprite fits that
	 * state.
	 */
	public int getEncloseCoord() {
		int decorInd=-1;
		if(SafeSpriteInd>=0 && state==0) decorInd=SafeSpriteInd;
		if(RuinSpriteInd>=0 && state==1) decorInd=RuinSpriteInd;
		int coord;
		if(decorInd>=0)
		{
			Decor decor = Com.Decors[decorInd];
			coord=decor.EncloseCoord;			
		}else coord=0;
		return coord;
	}

	/**
	 * Starts from Tile.width2_6 on each side and widens to the active sprite's extents: w2 to the
	 * left, width-w2 to the right, Offset above, height-Offset below.
	 */
	public int[] getPaddings(TileMap map) {
		int left = Tile.width2_6;
		int right = Tile.width2_6;
		int top = 0;
		int bottom = 0;
		if(SafeSpriteInd>=0 && state==0)
		{
			Decor decor = Com.Decors[SafeSpriteInd];
			left = Math.max(left, decor.w2);
			right = Math.max(right, decor.width-decor.w2);
			top = Math.max(top, decor.Offset);
			bottom = Math.max(bottom, decor.height-decor.Offset);	
		}
		
		if(RuinSpriteInd>=0 && state==1)
		{
			Decor decor = Com.Decors[RuinSpriteInd];
			left = Math.max(left, decor.w2);
			right = Math.max(right, decor.width-decor.w2);
			top = Math.max(top, decor.Offset);
			bottom = Math.max(bottom, decor.height-decor.Offset);
		}
		// Too narrow a box is reset: sellers and questers get half a tile each side, others
		// width2_6.
		if (left+right<Tile.widthHalf){
			switch (type) {
			case TYPE_ITEMS_SELLER:
			case TYPE_PET_SELLER:			
			case TYPE_QUESTER:			
				left= Tile.widthHalf;
				right= Tile.widthHalf;
				break;
			default:				
				left= Tile.width2_6;
				right= Tile.width2_6;
				break;
			}
		}
		// Indicator types extend upward to their indicator height with no bottom; a sign with
		// indicatorHeight 32 and no sprite gets top 32, bottom 0.
		if (top+bottom<Tile.heightHalf){
			switch (type) {
			case TYPE_SIGN:
				top = Math.max(top, ((AddingSign)additional).indicatorHeight);
				bottom=0;
				break;
			case TYPE_ITEMS_SELLER:
				top = Math.max(top, ((AddingSeller)additional).indicatorHeight);;
				bottom=0;
				break;
			case TYPE_QUESTER:			
				top = Math.max(top, map.questers[typeInd].indicatorHeight);
				bottom=0;
				break;
			case TYPE_PET_SELLER:
				top=Tile.heightHalf;
				bottom= Tile.heightHalf;
				break;
			default:				
				top=Tile.heightHalf;
				bottom= Tile.heightHalf/2;
				break;
			}
		}
		// Final floor: if still shorter than Tile.heightHalf, both top and bottom become
		// Tile.heightHalf.
		if (top+bottom<Tile.heightHalf){
			top=Tile.heightHalf;
			bottom= Tile.heightHalf;
		}
		return new int[]{left, right, top, bottom};
	}

	public static class AddingSign
	{
		/**
		 * Default 32 is replaced by LoadFromStream for loaded signs.
		 */
		public short indicatorHeight = 32;
		public boolean noIndication = false;
	}

	public static class AddingSeller
	{
		public short indicatorHeight = 32;
		public boolean noIndication = false;
	}

	public static class AddingPortal
	{
		public boolean hidden = false;
	}

	public static class AddingDecorCreator
	{
		/**
		 * Each row is a triple of ints read from the stream.
		 */
		public int[][] creatingDecs = new int[0][];
	}
}
