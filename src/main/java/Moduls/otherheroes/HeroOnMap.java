/*
 * Holds the client-side state of another player's hero shown on the map and moves it along a queue
 * of path points received from the network. loadFromNet reads the hero's full description from a
 * stream, copyFromIncomeToWasForFullIncome moves those fields onto a hero already on screen, and
 * iterate advances along the path one point per 50 time units, interpolating the position between
 * the first two points and switching between stay and walk animation. clear and clearPath reset
 * state so pooled instances can be reused.
 */
package Moduls.otherheroes;

import Base.GameSimpleObjectHighlight;
import Base.GameWalkPathElement;

import Engine.Mystery;

import Moduls.StrategAnimGroup;
import Moduls.StrategGraphic;
import Moduls.Tile;
import Moduls.TileMap;
import Moduls.chat.ChatMessage;

import java.io.DataInputStream;
import java.util.Vector;

public class HeroOnMap
{
        /**
         * Values for swords, chosen by the manager from packet flag bits 0x08 and 0x10.
         */
        public static final int SWORDS_STATE_NONE=0;
        public static final int SWORDS_STATE_OPEN=1;
        public static final int SWORDS_STATE_CLOSE=2;
        
                /**
                 * Highlight types map to a colour index in createGameSimpleObjectHighlight: 2 for
                 * select, 4 for attack, 3 for join, and 2 for anything else.
                 */
                public static final int TYPE_HIGHLIGHT_SELECT=0;
                public static final int TYPE_HIGHLIGHT_ATACK=1;
                public static final int TYPE_HIGHLIGHT_JOIN=2;
                public static final byte HIGHLIGHT_QUEST=0x02;
                public static final byte HIGHLIGHT_SAME_PARTY =0x04;
                
                
        public String name;
        public String clan;
        /**
         * Vector of GameWalkPathElement: element 0 is the point the hero is leaving and element 1
         * the one it moves toward; iterate drops points from the front.
         */
        public Vector path;
        public int cx;
        public int cy;
        /**
         * Set by iterate to 0 when moving toward larger x and 1 toward smaller x; vertical moves
         * take the direction stored in the path point.
         */
        public byte watchDirection=0;
        public int id;
        public int level;
        public int swords;
        public int petH;
        public int petB;        
        public boolean incomeResetPath=false;
        public boolean incomeIsFull=false; //пришли новые данные pet и т.д, кроме того, если у нас нет героя но приходит изменение он добавляется во временный "кеш"
        public int incomeFlags=0;
        public short fightingAtackMobBushInd=0;
        public short fightingAtackMobBushBaseX=0;
        public short fightingAtackMobBushBaseY=0;
        public int fightingAtackMobBushLatency=0;
        public int partyId=-1;
        public boolean availAtack=false;
        public StrategGraphic strategGraphic;
        public boolean incomeFightingData=false;//пришли данные о битве
        public short walkSpeed=29;
        public short fightingWithMobInd=-1;
        
        public byte addHighlighFlags=0;
        
        public int petX=-1;
        public int petY=-1;
        public int petDirect=1;
        /**
         * -1 while the hero is walking; otherwise the time the path ran out, used to force the
         * stay animation after 1000.
         */
        public long noPathStartTime=-1;
        public boolean setAnimationState=false;
        public long animationTime=0;
        public byte animationState=StrategAnimGroup.ANIMATION_STATE_STAY;
        /**
         * Time gathered toward the next path step, reduced modulo 50 on each iterate, so it stays
         * in 0..49 between calls.
         */
        public int accPathTime=0;
        /**
         * Points from the last update not yet consumed; more than 2 makes iterate run half again
         * as fast.
         */
        public int onIncomeLeftPathCount=0;
	public ChatMessage headMessage=null;
        public long visibleSinceTime = Mystery.currentTimeMillis;

    public HeroOnMap()
    {
    }

    /**
     * Resets the instance to defaults so an object taken from the manager's pool starts empty;
     * path becomes null, so a new Vector must be assigned before iterate or clearPath.
     */
    public void clear()
    {
        incomeFightingData=false;
        headMessage=null;
        incomeResetPath=false;
        incomeIsFull=false;
        name=null;
        clan=null;
        path=null;
        cx=-1;
        cy=-1;
        watchDirection=0;
        id=-1;
        level=0;
        swords=0;
        petH=-1;
        petB=-1;
        partyId=-1;
        availAtack=false;
        strategGraphic=null;
        walkSpeed=29;
        addHighlighFlags=0;
        visibleSinceTime = Mystery.currentTimeMillis;
        clearCalculations();
    }

    /**
     * Derived position and animation state, shared by clear and clearPath.
     */
    private void clearCalculations()
    {
        petX=-1;
        petY=-1;
        petDirect=1;
        animationTime =0;
        animationState=StrategAnimGroup.ANIMATION_STATE_STAY;
        setAnimationState=false;
        noPathStartTime = -1;
    }
    
    /**
     * Copies the descriptive fields of an incoming record onto the hero already displayed; id,
     * path points, swords and attack flags are handled by the manager.
     */
    public void copyFromIncomeToWasForFullIncome(HeroOnMap heroFromPool)
    {

                name=heroFromPool.name;
                clan=heroFromPool.clan;
                level=heroFromPool.level;
                walkSpeed=heroFromPool.walkSpeed;
                
                petB=heroFromPool.petB;
                petH=heroFromPool.petH;
                
                strategGraphic=heroFromPool.strategGraphic;
                
                partyId=heroFromPool.partyId;
                
                fightingAtackMobBushInd=heroFromPool.fightingAtackMobBushInd;
                fightingAtackMobBushBaseX=heroFromPool.fightingAtackMobBushBaseX;
                fightingAtackMobBushBaseY=heroFromPool.fightingAtackMobBushBaseY;
                fightingAtackMobBushLatency=heroFromPool.fightingAtackMobBushLatency;
                
                // Only a record asking for a path reset moves the hero; the path is emptied so the
                // points the manager appends afterwards start from this position instead of
                // following old ones.
                if (heroFromPool.incomeResetPath)
                {
                    this.cx=heroFromPool.cx;
                    this.cy=heroFromPool.cy;
                    this.watchDirection=heroFromPool.watchDirection;
                    
                    this.clearPath();
                }
    }

    /**
     * Fields must be read in exactly the order the stream writes them: two UTF strings, position
     * and direction, then shorts, an int latency, the graphic's own data and the party id last; a
     * short stream throws and leaves the hero partly filled.
     */
    public void loadFromNet(DataInputStream dis) throws Exception
    {
        name= dis.readUTF();
        clan= dis.readUTF();
        
        cx=dis.readShort();
        cy=dis.readShort();
        watchDirection=dis.readByte();
        
        this.level=dis.readShort();
        this.walkSpeed=dis.readShort();
        
        this.petB=dis.readShort();
        this.petH=dis.readShort();
        this.fightingAtackMobBushInd=dis.readShort();
        this.fightingAtackMobBushBaseX=dis.readShort();
        this.fightingAtackMobBushBaseY=dis.readShort();
        this.fightingAtackMobBushLatency=dis.readInt();
        
        strategGraphic=new StrategGraphic(dis);
        partyId=dis.readInt();
        
    }

    /**
     * Requires path to be non-null; also resets animation so the hero starts standing.
     */
    public void clearPath()
    {
        accPathTime=0;
        path.removeAllElements();
        clearCalculations();
    }

    /**
     * True when the point lies in the square reaching 24 pixels from the centre, borders included:
     * with cx=100, px=124 hits and px=125 misses.
     */
    public boolean isCrossWith(int px, int py)
    {
        if (px<cx-24 || px>cx+24) return false;
        if (py<cy-24 || py>cy+24)return false;

        return true;
    }

    /**
     * Each 50 units of accumulated time consume one path point, and the position is interpolated
     * by the remainder: with accPathTime 30 and time 40 the sum 70 drops one point, leaves 20, and
     * places the hero 20/50 of the way from the new first point to the second.
     */
    public void iterate(final int time)
    {
        animationTime +=time;
        
        accPathTime+=time;
        
        // ускоряемся, если накопилось много необработанных шагов пути
        if (onIncomeLeftPathCount>2){
            accPathTime += time/2;
            animationTime += time/2;
        }
        int poped=accPathTime/50;
        // Stops at one remaining point, which becomes the hero's resting position.
        for (int i=0;i<poped && path.size()>1;i++)
        {
            path.removeElementAt(0);
            onIncomeLeftPathCount--;
            if (onIncomeLeftPathCount<0){
                onIncomeLeftPathCount=0;
            }
        }
        accPathTime%=50;

        if (path.size()>1)
                {
                    noPathStartTime = -1;
                    final GameWalkPathElement current=(GameWalkPathElement)path.elementAt(0);
                    final GameWalkPathElement next=(GameWalkPathElement)path.elementAt(1);

                    // A negative coordinate in the next point means the hero is placed there
                    // directly and shown standing, with no interpolation.
                    if (next.x<0 || next.y<0)
                    {
                        this.cx=-next.x;
                        this.cy=-next.y;
                        watchDirection=next.watchDirection;
                        setStay();
                    }else
                    {
                        // The current point may carry the negative marker, so absolute values are
                        // used for the interpolation.
                        final short currentX=(current.x<0)?(short)-current.x:current.x;
                        final short currentY=(current.y<0)?(short)-current.y:current.y;

                        final short nextX=(next.x<0)?(short)-next.x:next.x;
                        final short nextY=(next.y<0)?(short)-next.y:next.y;

                        cx=currentX+ ((nextX-currentX)*accPathTime)/50;
                        cy=currentY+ ((nextY-currentY)*accPathTime)/50;
                        
                        if (nextX==currentX)
                        {
                            watchDirection=next.watchDirection;
                        }else
                        {
                            watchDirection=((nextX>currentX) ? (byte)0:(byte)1);
                        }
                        
                        // Two equal consecutive points mean a pause, shown with the stay
                        // animation.
                        if (nextX==currentX && nextY==currentY)
                        {
                           setStay();   
                        }else
                        {
                           setWalk();   
                        }
                    }
                }else
                 if (path.size()==1)
                 {
                     final GameWalkPathElement current=(GameWalkPathElement)path.elementAt(0);
                     this.cx=Math.abs(current.x);
                     this.cy=Math.abs(current.y);
                     watchDirection=current.watchDirection;
                     if (noPathStartTime <0){
                         noPathStartTime = Mystery.currentTimeMillis;
                     }
                     // If no animation has been chosen since the last reset, stay is set at once
                     // instead of waiting.
                     if (!setAnimationState){
                        setStay();
                     }
                     if (!isStay()){
                         if (Mystery.currentTimeMillis-noPathStartTime>=1000){
                            setStay();
                         }
                     }
                 }else
                 {
                        if (noPathStartTime <0){
                            noPathStartTime = Mystery.currentTimeMillis;
                        }
                        if (!setAnimationState){
                           setStay();
                        }
                        if (!isStay()){
                            if (Mystery.currentTimeMillis-noPathStartTime>=1000){
                               setStay();
                            }
                        }
                 }
    }

    private boolean isStay(){
      return animationState == StrategAnimGroup.ANIMATION_STATE_STAY;
    }

    /**
     * animationTime restarts only when the state actually changes, so a repeated call keeps the
     * running animation going.
     */
    private void setStay(){
        setAnimationState=true;
        if (animationState != StrategAnimGroup.ANIMATION_STATE_STAY)
        {
            animationState=StrategAnimGroup.ANIMATION_STATE_STAY;
            animationTime=0;
        }
    }

    private void setWalk(){
        setAnimationState=true;
        if (animationState != StrategAnimGroup.ANIMATION_STATE_WALK)
        {
            animationState=StrategAnimGroup.ANIMATION_STATE_WALK;
            animationTime=0;
        }
    }
    
    /**
     * Requires strategGraphic to be set; the paddings for the current direction are each reduced
     * by 2 and passed as r[0], r[1], r[3], r[2].
     */
    public GameSimpleObjectHighlight createGameSimpleObjectHighlight(int type,TileMap tileMap)
    {
        int hcolor;
        switch (type)
        {
            case TYPE_HIGHLIGHT_SELECT:hcolor=2;break;
            case TYPE_HIGHLIGHT_ATACK:hcolor=4;break;
            case TYPE_HIGHLIGHT_JOIN:hcolor=3;break;
            default:hcolor=2;break;
        }
        int r[]=strategGraphic.getBasePaddingsNoAura(watchDirection);
        int padding=-2;
        return new GameSimpleObjectHighlight((short)cx,(short)cy,(short)(Tile.height+tileMap.heightPx), padding+r[0], padding+r[1], padding+r[3], padding+r[2], hcolor);
    }    
}
