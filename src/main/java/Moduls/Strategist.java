/*
 * Holds the client-side state of the player's own character: profile stats, skills, inventory,
 * trades, party rows, pet and avatar animation, with one shared instance.
 * loadStrategFullFromStream and loadIndventoryItem read fields in a fixed order from a
 * DataInputStream, so that order must match the data sent. animate runs once per frame and
 * advances health regeneration, status timers, the animation clock and the pet's follow movement.
 * Changes to highers or skill levels go through CalculateSkills, which rebuilds
 * GP_TotalSkillsLevels and GP_Effects; onChanged also re-derives the pet look and notifies Com.
 */
package Moduls;

import Base.ClientState;
import Base.Com;

import Engine.Mystery;

import Moduls.quests.QuestStrateg;
import Moduls.quests.QuestSupItemNeed;
import Moduls.strategevents.StrategEventSupportPartyElement;
import Moduls.trading.PlayersTrade;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Strategist extends MoveableUnitDiscretShort {
    /**
     * Active trades, newest first: tradeAdd inserts at index 0 and applyIncomeTrades swaps in the
     * whole Vector.
     */
    public Vector trades=new Vector();
    public static final int CHAT_COMMON_SHOW_ALL=0;
    public static final int CHAT_COMMON_SHOW_PRIVATES_PARTY=1;
    public static final int CHAT_COMMON_SHOW_CLAN_PARTY=2;
    public static final int CHAT_COMMON_SHOW_NONE=3;
    public static final int COMPASS_MODE_TEXT_FLAG=1;
    public static final int COMPASS_MODE_SIGNES_FLAG=2;
    public static final int GUI_MODE_INVISIBLE=0;
    public static final int GUI_MODE_HIDE=1;
    public static final int GUI_MODE_VISIBLE=2;
    public static final int GENDER_MALE=0;
    public static final int GENDER_FEMALE=1;
    public int commonChatShowTypes=CHAT_COMMON_SHOW_ALL;
    public boolean isAutoFixItems=true;
    public boolean isAutoCancelTrade=false;
    public boolean isAutoCancelFights=false;
    public boolean isAutoCancelParty=false;
    public int compassMode=COMPASS_MODE_TEXT_FLAG|COMPASS_MODE_SIGNES_FLAG;
    public int guiMode=GUI_MODE_HIDE;
    public boolean guiDrawMiniMap=true;
    /**
     * -1 until a map index is loaded from the stream.
     */
    public int curMapInd=-1;
    public String curMapId=null;
    public boolean isInClan=false;
    public int maxFireLvl;
    public int maxIceLvl;
    public String clanIcon="";
    public boolean isModer=false;
    public int id=0;
    public static final byte PARTY=0;
    public static final byte PARTY_LEADER=1;
    public static final byte NON_PARTY=2;
    public byte partyState;
    public int partyId;
    /**
     * One row per party member, each [name, life, maxLife] with both numbers stored as strings;
     * the array is replaced, never edited, under partyInfoLock.
     */
    public String[][] partyInfo=new String[0][];
    /**
     * Guards replacement of partyInfo in the three party methods; code reading the rows from
     * another thread should hold this lock too.
     */
    public final Object partyInfoLock=new Object();
    public Vector items=new Vector();
    /**
     * petB and petH are the pet's body and head indices; the pet is drawn and moved only while
     * both are above -1.
     */
    public int petB=-1;
    public int petH=-1;
    /**
     * Pet position in the same coordinates as cx/cy, moved step by step in animate.
     */
    public int petX=-1;
    public int petY=-1;
    /**
     * 1 after a step with petX--, 0 after a step with petX++.
     */
    public int petDirection=1;
    public boolean protectionStatus=false;
    /**
     * Counted down by Mystery.FrameTimeI in animate; protectionStatus is cleared when it reaches
     * zero.
     */
    public long protectionStatusEndTime=0;
    public byte vipStatus=-1;//<0 - Нет статуса
    /**
     * Counted down like protectionStatusEndTime while vipStatus is at least 0; vipStatus drops
     * back to -1 on expiry.
     */
    public long vipStatusEndTime=0;
    public int buyedBagSize=0;
    public int unstableCount=0;

    public String GP_AboutMe;
    public String GP_Name;
    public int GP_Gender;
    public int GP_AddTemperature; // Температура, набранная за текущую спелл
    public int GP_Race;
    public int GP_Level;
    public int GP_HeroLevel;
    public int GP_Money;
    public int GP_Crystals;
    public int GP_Temperature=0; // Температура войска
    public int GP_Exp;
    public int GP_SkillPoints;
    public int GP_Prisoners;
    public int GP_MaxTroops;
    public int GP_TemperTime; // Оставшееся время до следующего спелла
    public int GP_Life;
    public int GP_NextLevelExp;
    public int GP_FireLevel;
    public int GP_IceLevel;
    public int GP_Heads=0;
    public int forcePower=0;
    public Vector GP_Army=new Vector();
    public Vector GP_Highers=new Vector();
    public int[] GP_SelfSkillsLevels;
    public int[] GP_AddSkillsLevels;
    /**
     * Sum of self and added levels per skill, capped at each skill's table length minus one by
     * CalculateSkills.
     */
    public int[] GP_TotalSkillsLevels;

    public byte watchDirection=0;
    public long animationTime=0;
    public int animationLastStateType=-1;
    public int avatarWalkSpeed=1000;
    public StrategGraphic avatarGraphic;
    public int atackSprite=-2;
    public int atackBaseX=0;
    public int atackBaseY=-13;
    public int atackLatency=0;
    public int avatarLife;
    public int avatarHit;
    public int avatarSpeed;
    public int avatarDmg;
    public int avatarLifeCur;
    public int avatarHitCur;
    public int avatarSpeedCur;
    public int avatarDmgCur;
    public int avatarArmor;
    public int avatarAtack;
    public int avatarAtackDistance;
    public int avatarRegeneration;

    public Strategist(int xr, int yr, int wr, int hr) {
        // The int arguments are narrowed to short, so values outside the short range wrap.
        super((short)xr, (short)yr, (short)wr, (short)hr);
        avatarGraphic = new StrategGraphic();
        items.removeAllElements();
        // All three skill arrays start with Skill.MaxSkills entries; loadStrategFullFromStream
        // later resizes self and added levels from the stream.
        GP_SelfSkillsLevels=new int[Skill.MaxSkills];
        GP_AddSkillsLevels=new int[Skill.MaxSkills];
        GP_TotalSkillsLevels=new int[Skill.MaxSkills];
    }
    public int tradesCount(){
        return trades.size();
    }
    public PlayersTrade tradeFindWithPlayerId(int playerId){
        for (int i = 0; i < trades.size(); i++) {
            PlayersTrade trade=(PlayersTrade) trades.elementAt(i);
            // Matches when the player is on either side of the trade, and returns the first match
            // in list order.
            if (trade.suggestion1.playerId==playerId || trade.suggestion2.playerId==playerId) return trade;
        }
        return null;
    }
    public PlayersTrade tradeFind(int id){
        for (int i = 0; i < trades.size(); i++) {
            PlayersTrade trade = (PlayersTrade) trades.elementAt(i);
            if (trade.id==id) return trade;
        }
        return null;
    }
    /**
     * Returns the removed trade, or null when no trade has this id.
     */
    public PlayersTrade tradeRemove(int id){
        for (int i = 0; i < trades.size(); i++) {
            PlayersTrade trade = (PlayersTrade) trades.elementAt(i);
            if (trade.id==id){
                trades.removeElementAt(i);
                return trade;
            }
        }
        return null;
    }
    /**
     * Replaces any trade with the same id and puts the new one at the front; returns the replaced
     * trade or null.
     */
    public PlayersTrade tradeAdd(PlayersTrade playersTrade){
        PlayersTrade res=null;
        for (int i = 0; i < trades.size(); i++) {
            PlayersTrade trade = (PlayersTrade) trades.elementAt(i);
            if (trade.id==playersTrade.id){
                trades.removeElementAt(i);
                res=trade;
                break;
            }
        }
        trades.insertElementAt(playersTrade,0);
        return res;
    }

    /**
     * Sums counts over all stacks of the type and ignores durability.
     */
    public int getItemsTotalCount(long typeId) {
        int res = 0;
        Enumeration enu = items.elements();
        while (enu.hasMoreElements()) {
            InventoryItem inventoryItem = (InventoryItem) enu.nextElement();
            if(inventoryItem.typeId == typeId) res += inventoryItem.count;
        }
        return res;
    }
    /**
     * True when the shortfall table is empty, so an empty need array is always enough.
     */
    public boolean isEnoughtItems(ItemSimple[] need, boolean checkDurability) {
        Hashtable work = isEnoughtItemsTempStep(need, checkDurability);
        return work.size() <= 0;
    }
    /**
     * Returns what is still missing per type, in Hashtable key order, which is unspecified; an
     * empty array means everything is present.
     */
    public ItemSimple[] isEnoughtItemsCount(ItemSimple[] need, boolean checkDurability) {
        Hashtable work = isEnoughtItemsTempStep(need, checkDurability);
        ItemSimple res[]=new ItemSimple[work.size()];
        int i=0;
        Enumeration keys=work.keys();
        while (keys.hasMoreElements()){
            Long key = (Long) keys.nextElement();
            res[i]=(ItemSimple) work.get(key);
            i++;
        }
        return res;
    }
    /**
     * Builds a table from type id to the count still missing. Example: need {type 5 x2, type 5 x3}
     * gives 5 -> 5; a full-durability stack of 4 of type 5 leaves 5 -> 1; a second stack of 1
     * removes the key.
     */
    private Hashtable isEnoughtItemsTempStep(ItemSimple[] need, boolean checkDurability) {
        Hashtable work = new Hashtable();
        for(int i = need.length - 1; i >= 0; i--) {
            ItemSimple needEl = need[i];
            Long aLong = new Long(needEl.typeId);
            ItemSimple c = (ItemSimple) work.get(aLong);
            // The first entry of a type is stored via copy() and later entries add their count to
            // it.
            if(c == null) work.put(aLong, needEl.copy());
            else c.count += needEl.count;
        }
        Enumeration enu = items.elements();
        while (enu.hasMoreElements()) {
            InventoryItem inventoryItem = (InventoryItem) enu.nextElement();
            // With checkDurability, worn items (durability below maxDurability) count toward
            // nothing.
            if(checkDurability && inventoryItem.durability < inventoryItem.maxDurability) continue;
            Long aLong = new Long(inventoryItem.typeId);
            ItemSimple itemSimple = (ItemSimple) work.get(aLong);
            if(itemSimple == null) continue;
            int left = itemSimple.count - inventoryItem.count;
            // A stack that covers the remainder deletes the key, so only real shortfalls are left.
            if(left <= 0) {
                work.remove(aLong);
            } else itemSimple.count = left;
        }
        return work;
    }
    /**
     * Walks each missing type and the need entries with that type id. It returns null as soon as a
     * visited entry is not availableInMarket. It returns the first market-available entry it met
     * when a second one turns up, and returns that entry at the end when it is the only one.
     * Returns null when nothing is missing.
     */
    public QuestSupItemNeed isEnoughtItemsJustFromMarket(QuestSupItemNeed[] need, boolean checkDurability) {
        Hashtable work = isEnoughtItemsTempStep(need, checkDurability);
        QuestSupItemNeed res = null;
        Enumeration enu = work.keys();
        while (enu.hasMoreElements()) {
            long key = ((Long) enu.nextElement()).longValue();
            for(int i=0;i<need.length;i++){
                if(need[i].typeId != key) continue;
                if(!need[i].availableInMarket) return null;
                else if(res != null) return res;
                else res = need[i];
            }
        }
        return res;
    }
    /**
     * Subtracts every matching stack from count. Example: count 5 with stacks 3 and 2 gives 0, so
     * the result is true.
     */
    public boolean isEnoughtItems(long itemTypeId, int count, boolean checkDurability) {
        Enumeration enu = items.elements();
        while (enu.hasMoreElements()) {
            InventoryItem inventoryItem = (InventoryItem) enu.nextElement();
            if(inventoryItem.typeId != itemTypeId) continue;
            if(checkDurability && inventoryItem.durability < inventoryItem.maxDurability) continue;
            count -= inventoryItem.count;
        }
        return count <= 0;
    }
    public int getMaxInventorySize(){
        // Base bag size from Com plus one slot per hero level plus purchased slots.
        return Com.c_max_bag_size + GP_HeroLevel + buyedBagSize;
    }
    public int getItemsWeight(){
        // Stacks flagged unweight take no bag slot; each other stack counts as one regardless of
        // its count.
        return items.size() - getUnweightItemsCount();
    }
    public int getUnweightItemsCount(){
        int res=0;
        for(int i=items.size()-1;i>=0;i--){
            InventoryItem el=(InventoryItem) items.elementAt(i);
            if(!el.unweight) continue;
            res++;
        }
        return res;
    }
    public int TimeAccum2=0;
    public int LifeAcc=0;

    /**
     * Places the character at a fresh position, clears the regeneration and animation accumulators
     * and the money latch, and puts the pet on the character with a random facing.
     */
    public void InitSecond(int aX, int aY) {
        reset((short)aX, (short)aY);
        TimeAccum2 = 0;
        LifeAcc = 0;
        animationTime = 0;
        was_deactive_highs = false;
        petX=cx;
        petY=cy;
        petDirection=Mystery.RandInt(2)==0?1:0;
    }

    public void Init(int aX, int aY) {
        InitSecond(aX, aY);
    }

    public void CalculateSkills() {
        // GP_Effects has 20 slots, the same size as efs below, and is rebuilt from zero on every
        // call.
        for(int i = 0; i < 20; i++) GP_Effects[i] = 0;
        if(GP_TotalSkillsLevels.length != GP_SelfSkillsLevels.length)
            GP_TotalSkillsLevels = new int[GP_SelfSkillsLevels.length];
        int[] efs = new int[20];
        // The loop runs to Skill.MaxSkills, so the self and added level arrays must have at least
        // that many entries.
        for(int i = 0; i < Skill.MaxSkills; i++) {
            GP_TotalSkillsLevels[i] = GP_SelfSkillsLevels[i] + GP_AddSkillsLevels[i];
            // Caps the level at the last index of the skill's value table. Example: self 3 plus
            // added 4 gives 7; with a 6-entry table the level becomes 5.
            GP_TotalSkillsLevels[i]=Math.min(GP_TotalSkillsLevels[i],Skill.Skills[i].valueBySkillLvl.length-1);
            Skill.Skills[i].GetModification(efs,GP_TotalSkillsLevels[i]);
            for(int i1 = 0; i1 < efs.length; i1++){
                // efs is zeroed after each skill so one skill's effects never leak into the next.
                GP_Effects[i1] += efs[i1];
                efs[i1] = 0;
            }
        }
    }

    public int getXForCamera(){
        return cx;
    }
    public int getYForCamera(){
        return cy-24;
    }

    public void animate() {
        // Флип в сторону
        switch(moveLastDirection8D) {
            case 0:
            case 1:
            case 2:
                watchDirection = 0;
                break;
            case 4:
            case 5:
            case 6:
                watchDirection = 1;
                break;
            default:
                break;
        }
        // Лечение
        if(ClientState.instance.get() == 4) {
            // Regeneration time only builds up in client state 4; leftover time is still spent
            // below in any state.
            TimeAccum2 += Mystery.FrameTimeI;
        }
        int oldLife = GP_Life;
        int maxHC = avatarLife;
        // Each 100 units of frame time add avatarLife*avatarRegeneration/60 thousandths of health.
        // Example: life 600, regeneration 10 add 100 per step, so 10 steps yield 1 health.
        while(TimeAccum2 >= 100) {
            LifeAcc += (long)avatarLife  * (long)avatarRegeneration / 60L;
            TimeAccum2 -= 100;
        }
        // Whole units move into GP_Life and the remainder below 1000 is kept for later frames.
        if(LifeAcc / 1000 > 0) {
            GP_Life += LifeAcc / 1000;
            LifeAcc = LifeAcc % 1000;
        }
        // Clamps regenerated health at avatarLife.
        if(GP_Life > maxHC) {
            GP_Life = GP_Life >= maxHC ? maxHC : oldLife;
        }
        // Денег нет - здоровье не уберегешь
        boolean changed=false;
        if(GP_Money <= 0) {
            GP_Money = 0;
            // was_deactive_highs makes this run once per drop to zero money: highers with a
            // nonzero curCost are switched off.
            if(!was_deactive_highs) {
                was_deactive_highs = true;
                changed=true;
                GP_Money = 0;
                for(int i1 = 0; i1 < GP_Highers.size(); i1++)
                    if(((Higher) GP_Highers.elementAt(i1)).curCost != 0)
                        ((Higher) GP_Highers.elementAt(i1)).Active = false;
            }
        }else {
            // When money comes back, every higher is switched on again, including ones with zero
            // cost.
            if(was_deactive_highs) {
                was_deactive_highs = false;
                changed=true;
                for(int i1 = 0; i1 < GP_Highers.size(); i1++) ((Higher) GP_Highers.elementAt(i1)).Active = true;
            }
        }
        // Skill effects depend on active highers, so they are recomputed only when the latch
        // flipped.
        if(changed) CalculateSkills();
        if(vipStatus>=0){
            vipStatusEndTime-=Mystery.FrameTimeI;
            if(vipStatusEndTime<=0){
                vipStatusEndTime=0;
                vipStatus=-1;
            }
        }
        if(protectionStatus){
            protectionStatusEndTime-=Mystery.FrameTimeI;
            if(protectionStatusEndTime<=0){
                protectionStatusEndTime=0;
                protectionStatus=false;
            }
        }

        int curStateType;
        if (isMoving()){
            curStateType=StrategAnimGroup.ANIMATION_STATE_WALK;
        }else {
            curStateType=StrategAnimGroup.ANIMATION_STATE_STAY;
        }
        // A switch between walking and standing restarts the animation from time 0.
        if (animationLastStateType!=curStateType){
            animationTime=0;
            animationLastStateType=curStateType;
        }else {
            animationTime+=Mystery.FrameTimeI;
        }
        // Питомец подтягивается к персонажу
        if(petB>-1 && petH>-1){
            int dx=cx-petX;
            int dy=cy-petY;
            // Moves the pet one unit per pass until its squared distance is within
            // Com.c_pet_dest_sqr_max, so a long jump of the character is closed in one frame.
            while (dx*dx+dy*dy>Com.c_pet_dest_sqr_max){
                // dy<0 means the pet lies at a larger y than the character; it then steers toward
                // the horizontal offset c_pet_off_x_up rather than straight onto cx.
                if(dy<0){
                    if (dx<Com.c_pet_off_x_up) {
                        petX--;
                        petDirection=1;
                    }
                    if (dx>Com.c_pet_off_x_up) {
                        petX++;
                        petDirection=0;
                    }
                    petY--;
                }else {
                    if (dx<0) {
                        petX--;
                        petDirection=1;
                    }
                    if (dx>0) {
                        petX++;
                        petDirection=0;
                    }
                    if(dy>0) petY++;
                }
                dx=cx-petX;
                dy=cy-petY;
            }
        }
    }
    public void OffsetFromPoint(TileMap map, int xr, int yr) {
        // Mirrors the point through the character: character (10,10) and point (12,9) give target
        // (8,11), so the step moves away from the point.
        int x = cx + cx - xr;
        int y = cy + cy - yr;
        int walkDirection8D=getMoveDirectionToTarget(x, y);
        collidMoveStep(walkDirection8D,map);
    }
    /**
     * The pet is drawn behind the avatar when petY is at most dy and in front otherwise, which
     * gives depth ordering by y.
     */
    public void draw(Graphics g, int dx, int dy) {
        boolean petD=petH>-1 && petB>-1;
        if (petD && petY<=dy){
            // A standing character gets the pet drawn with the head offset, a moving one with the
            // body offset.
            if (this.isStaing()) Legionery.draw(g,petX,petY,petB,petH,petDirection,0,Com.petOffHead);
            else Legionery.draw(g,petX,petY,petB,petH,petDirection,Com.petOffBody,0);
        }
        avatarGraphic.draw(g, dx, dy, watchDirection,
                isMoving()?StrategAnimGroup.ANIMATION_STATE_WALK:StrategAnimGroup.ANIMATION_STATE_STAY,
                animationTime, true);
        if (petD && petY>dy){
            if (this.isStaing()) Legionery.draw(g,petX,petY,petB,petH,petDirection,0,Com.petOffHead);
            else Legionery.draw(g,petX,petY,petB,petH,petDirection,Com.petOffBody,0);
        }
    }
    /**
     * Copies profile and settings into toStr. Arrays, Vectors, avatarGraphic, items, trades and
     * partyInfo are assigned by reference, so both objects share them. Pet position, party state
     * and id are not copied. Totals and effects are rebuilt on the target by CalculateSkills.
     */
    public void copyTo(Strategist toStr) {
        toStr.curMapInd=curMapInd;
        toStr.curMapId=curMapId;
        toStr.id=id;
        toStr.GP_Name=GP_Name;
        toStr.GP_Race=GP_Race;
        toStr.GP_Heads=GP_Heads;
        toStr.GP_Level=GP_Level;
        toStr.GP_Money=GP_Money;
        toStr.GP_Temperature=GP_Temperature;
        toStr.GP_Exp=GP_Exp;
        toStr.GP_SkillPoints=GP_SkillPoints;
        toStr.GP_Prisoners=GP_Prisoners;
        toStr.cx=cx;
        toStr.cy=cy;
        toStr.avatarWalkSpeed=avatarWalkSpeed;
        toStr.avatarGraphic=avatarGraphic;
        toStr.atackSprite=atackSprite;
        toStr.atackBaseX=atackBaseX;
        toStr.atackBaseY=atackBaseY;
        toStr.atackLatency=atackLatency;
        toStr.GP_AboutMe=GP_AboutMe;
        toStr.GP_Crystals=GP_Crystals;
        toStr.GP_MaxTroops=GP_MaxTroops;
        toStr.GP_TemperTime=GP_TemperTime;
        toStr.GP_AddTemperature=GP_AddTemperature;
        toStr.GP_NextLevelExp=GP_NextLevelExp;
        toStr.GP_SelfSkillsLevels=GP_SelfSkillsLevels;
        toStr.GP_AddSkillsLevels=GP_AddSkillsLevels;
        toStr.GP_Army=GP_Army;
        toStr.GP_Highers=GP_Highers;
        toStr.GP_FireLevel=GP_FireLevel;
        toStr.GP_IceLevel=GP_IceLevel;
        toStr.GP_HeroLevel=GP_HeroLevel;
        toStr.protectionStatus=protectionStatus;
        toStr.protectionStatusEndTime=protectionStatusEndTime;
        toStr.vipStatus=vipStatus;
        toStr.vipStatusEndTime=vipStatusEndTime;
        toStr.buyedBagSize=buyedBagSize;
        toStr.GP_Gender=GP_Gender;
        toStr.items=items;
        toStr.unstableCount=unstableCount;
        toStr.avatarLife=avatarLife;
        toStr.avatarHit=avatarHit;
        toStr.avatarSpeed=avatarSpeed;
        toStr.avatarLifeCur=avatarLifeCur;
        toStr.avatarHitCur=avatarHitCur;
        toStr.avatarSpeedCur=avatarSpeedCur;
        toStr.avatarArmor=avatarArmor;
        toStr.avatarAtackDistance=avatarAtackDistance;
        toStr.avatarAtack=avatarAtack;
        toStr.avatarDmg=avatarDmg;
        toStr.avatarDmgCur=avatarDmgCur;
        toStr.hasMaster=hasMaster;
        toStr.GP_Life=GP_Life;
        toStr.avatarRegeneration=avatarRegeneration;
        toStr.petH=petH;
        toStr.petB=petB;
        toStr.commonChatShowTypes=commonChatShowTypes;
        toStr.isAutoFixItems=isAutoFixItems;
        toStr.isAutoCancelFights=isAutoCancelFights;
        toStr.isAutoCancelTrade=isAutoCancelTrade;
        toStr.isAutoCancelParty=isAutoCancelParty;
        toStr.guiMode=guiMode;
        toStr.compassMode=compassMode;
        toStr.guiDrawMiniMap=guiDrawMiniMap;

        toStr.isModer=isModer;
        toStr.trades=trades;
        toStr.partyInfo=partyInfo;
        toStr.maxFireLvl=maxFireLvl;
        toStr.maxIceLvl=maxIceLvl;
        toStr.CalculateSkills();
    }

    /**
     * Replaces party state, id and rows together under the lock, so a reader holding the lock
     * never sees rows from one update with state from another.
     */
    public void applyPartyInfo(byte partyState_val, int partyId_val,StrategEventSupportPartyElement[] party) {
        synchronized (partyInfoLock) {
            partyState=partyState_val;
            partyId=partyId_val;
            partyInfo = new String[party.length][];
            for (int i = 0; i < party.length; i++) {
                partyInfo[i] = new String[3];
                partyInfo[i][0] = party[i].name;
                partyInfo[i][1] = String.valueOf(party[i].life);
                partyInfo[i][2] = String.valueOf(party[i].maxLife);
            }
        }
    }

    public void loadPartyInfo(DataInputStream ds) throws IOException {
        // The row count is a signed byte read before the lock; the rows are then read while
        // holding it, so the whole replacement is done under the lock.
        int count= ds.readByte();
        synchronized (partyInfoLock) {
            partyInfo = new String[count][];
            for (int i=0;i<count;i++){
                partyInfo[i]=new String[3];
                partyInfo[i][0]=ds.readUTF();
                partyInfo[i][1]=String.valueOf(ds.readInt());
                partyInfo[i][2]=String.valueOf(ds.readInt());
            }
        }
    }
    /**
     * Same row conversion as applyPartyInfo but leaves partyState and partyId unchanged.
     */
    public void transferPartyInfo(StrategEventSupportPartyElement[] from) throws IOException{
        synchronized (partyInfoLock){
            partyInfo=new String[from.length][];
            for (int i=0;i<from.length;i++){
                partyInfo[i]=new String[3];
                partyInfo[i][0]=from[i].name;
                partyInfo[i][1]=String.valueOf(from[i].life);
                partyInfo[i][2]=String.valueOf(from[i].maxLife);
            }
        }
    }

    /**
     * The pet look comes from the first higher; with no highers both indices become -1 and the pet
     * is hidden.
     */
    public void onChanged(boolean mainThread) {
        int wasH=petH;
        int wasB=petB;
        petH=-1;
        petB=-1;
        if (GP_Highers.size()>0){
            petH=((Higher)GP_Highers.firstElement()).HeadInd;
            petB=((Higher)GP_Highers.firstElement()).BodyInd;
        }
        // The pet is moved back to its base offset only when its look changed, so a plain stat
        // update keeps its place.
        if (petH!=wasH || petB!=wasB){
            petX = cx+ Com.c_pet_off_base_x;
            petY = cy+ Com.c_pet_off_base_y;
        }

        CalculateSkills();
        // Notifies Com after skills are recomputed, passing on whether this runs on the main
        // thread.
        Com.onStrategChanged(mainThread);
    }
    public boolean hasMaster;
    public boolean was_deactive_highs;
    /**
     * Reads the full character record; every read must stay in this order to match the stream.
     * Temperature, prisoners and added temperature are reset rather than read, and skills are not
     * recomputed here.
     */
    public void loadStrategFullFromStream(DataInputStream ds) throws Exception {
        id = ds.readInt();
        GP_Name = ds.readUTF();
        GP_Race=ds.readByte();
        GP_Level = ds.readShort();
        GP_Money = ds.readInt();
        GP_Temperature = 0;
        GP_Exp = ds.readInt();
        GP_SkillPoints = ds.readShort();
        GP_Prisoners = 0;
        // Coordinates arrive as ints and are narrowed to short.
        cx = (short)ds.readInt();
        cy = (short)ds.readInt();
        curMapInd =ds.readShort();
        curMapId=ds.readUTF();
        GP_AboutMe = ds.readUTF();
        GP_Crystals = ds.readInt();

        avatarGraphic.readFromNet(ds);
        atackSprite=ds.readShort();
        atackBaseX =ds.readShort();
        atackBaseY =ds.readShort();
        atackLatency =ds.readInt();

        GP_MaxTroops = ds.readByte();
        // No spell timer comes in this record, so the timer is set to the largest int.
        GP_TemperTime = Integer.MAX_VALUE;
        GP_AddTemperature = 0;
        GP_NextLevelExp = ds.readInt();
        // The skill count comes from the stream, so it can differ from Skill.MaxSkills.
        GP_SelfSkillsLevels =new int[ds.readByte()];
        for(int i=0;i<GP_SelfSkillsLevels.length;i++) GP_SelfSkillsLevels[i]= ds.readShort();
        GP_Army.removeAllElements();
        int l2 = ds.readByte();
        GP_Highers.removeAllElements();
        // Each higher is appended first and then loads its own fields from the stream.
        for(int i = 0; i < l2; i++){
            GP_Highers.addElement(new Higher());
            ((Higher)GP_Highers.lastElement()).LoadFromStream(ds);
        }

        GP_FireLevel = ds.readInt();
        GP_IceLevel = ds.readInt();
        GP_HeroLevel = ds.readInt();
        GP_Gender =ds.readByte();
        vipStatus =ds.readByte();
        vipStatusEndTime = ds.readLong();
        protectionStatus = ds.readBoolean();
        protectionStatusEndTime = ds.readLong();
        buyedBagSize=ds.readInt();
        // Inventory sits in the middle of the record and also consumes the unstable item count.
        LoadFromStreamItems(ds);
        avatarLife=ds.readInt();
        avatarHit=ds.readInt();
        avatarSpeed=ds.readInt();
        avatarDmg=ds.readInt();
        avatarLifeCur=ds.readInt();
        avatarHitCur=ds.readInt();
        avatarSpeedCur=ds.readInt();
        avatarDmgCur=ds.readInt();
        avatarArmor=ds.readInt();
        avatarAtack=ds.readInt();
        avatarAtackDistance=ds.readInt();
        avatarWalkSpeed=ds.readInt();
        maxFireLvl=ds.readInt();
        maxIceLvl=ds.readInt();
        hasMaster=ds.readBoolean();
        GP_Life=ds.readInt();
        avatarRegeneration=ds.readInt();
        isModer=ds.readBoolean();
        int skCount=ds.readByte();
        GP_AddSkillsLevels=new int[skCount];
        for (int i=0;i<GP_AddSkillsLevels.length;i++) GP_AddSkillsLevels[i]= ds.readShort();
        isAutoCancelTrade=ds.readBoolean();
        isAutoCancelFights=ds.readBoolean();
        isAutoCancelParty=ds.readBoolean();
        isAutoFixItems=ds.readBoolean();
        commonChatShowTypes=ds.readByte();
        guiMode=ds.readByte();
        guiDrawMiniMap=ds.readBoolean();
        compassMode=ds.readByte();      
        // The record ends with the quest list and the done list, both handed to the shared
        // QuestStrateg instance.
        QuestStrateg.instance.loadFromStreamJustQuests(ds,true);
        QuestStrateg.instance.loadFromStreamJustDone(ds,true);
    }

    public void applyIncomeTrades(Vector trades_) {
        trades=trades_;
    }

    /**
     * Sets isStable on every inventory stack.
     */
    public void stableAllItems() {
        for(int i = 0; i < items.size(); i++) ((InventoryItem) items.elementAt(i)).isStable = true;
    }
    /**
     * Clears the inventory first; a count of zero or below leaves it empty. The trailing int after
     * the items is the unstable count.
     */
    public void LoadFromStreamItems(DataInputStream ds) throws IOException {
        items.removeAllElements();
        for(int l = ds.readShort(); l > 0; l--) {
            InventoryItem inventoryItem = loadIndventoryItem(ds);
            items.addElement(inventoryItem);
        }
        unstableCount=ds.readInt();
    }
    /**
     * Builds one inventory item from the stream. Some groups are present only when a preceding
     * flag allows them: openItem when openState is 2, openInfo when openState is above 0, the
     * forge fields when forgeAvail is set, and the upgrade-cheap group when isCanSpawn is set.
     */
    public static InventoryItem loadIndventoryItem(DataInputStream dis) throws IOException {
        InventoryItem it = new InventoryItem();
        it.id = dis.readInt();
        it.typeId = dis.readInt();
        it.count = dis.readShort();
        it.state = dis.readByte();
        it.durability = dis.readInt();
        it.upgradeLevel = dis.readInt();
        it.canUse = dis.readBoolean();
        byte count = dis.readByte();
        // Upgrades arrive as count pairs of a byte key and an int value.
        it.upgrades.clear();
        for(int i = 0; i < count; i++){
            it.upgrades.put(new Byte(dis.readByte()),new Integer(dis.readInt()));
        }
        it.isCanUpgradeCheap = dis.readBoolean();
        it.openState = dis.readByte();
        if(it.openState == 2) it.openItem = ItemSimple.readInstance(dis);
        if(it.openState > 0) it.openInfo = dis.readUTF();
        it.forgeAvail = dis.readBoolean();
        if(it.forgeAvail) {
            it.forgeInfo = dis.readUTF();
            it.forgeNeedCrys = dis.readInt();
            it.forgeNeedGold = dis.readLong();
            it.forgeCan = dis.readBoolean();
        }
        it.maxUpgrade = dis.readInt();
        it.icon=dis.readUTF();
        it.name=dis.readUTF();
        it.description=dis.readUTF();
        // The item reads its own extra fields here, between description and useType, so its format
        // is part of this sequence.
        it.readAdditional(dis);
        it.useType = dis.readByte();
        it.costGold = dis.readInt();
        it.crysSell = dis.readInt();
        it.costCrys = dis.readInt();
        it.resell = dis.readBoolean();
        it.justInClan = dis.readBoolean();
        it.unsoldeable = dis.readBoolean();
        it.unweight = dis.readBoolean();
        it.repairCost = dis.readInt();
        it.maxDurability = dis.readInt();
        it.useable = dis.readBoolean();
        it.putonable = dis.readBoolean();
        it.canMutateInd=dis.readByte();
        it.canBeMutatedInd=dis.readByte();
        it.isStable=dis.readBoolean();
        it.battleSlot=dis.readByte();
        it.isCanSpawn=dis.readBoolean();
        if (it.isCanSpawn){
            it.spawnDescription=dis.readUTF();
            it.upgradeCheapSpeed=dis.readBoolean();
            it.upgradeCheapPull=dis.readBoolean();
            it.upgradeCheapAnswer=dis.readBoolean();
            it.upgradeCheapFriends=dis.readBoolean();
            it.upgradeCheapParalize=dis.readBoolean();
            it.upgradeCheapPoison=dis.readBoolean();
            it.upgradeCheapHitDist=dis.readBoolean();
            it.upgradeCheapHealth=dis.readBoolean();
        }
        it.changeHitPowerBase=dis.readInt();
        it.changeLifeBase=dis.readInt();
        it.changeAtackBase=dis.readInt();
        it.changeDefenceBase=dis.readInt();
        it.changeHitPowerNow=dis.readInt();
        it.changeLifeNow=dis.readInt();
        it.changeAtackNow=dis.readInt();
        it.changeDefenceNow=dis.readInt();
        return it;
    }

    /**
     * Shared character used by the rest of the client, created at 240,240 with zero size.
     */
    public static final Strategist instance=new Strategist(240,240,0,0);
    public static int cd_hi;
    public static int cd_wi;
    /**
     * Summed skill effects, 20 slots, filled by CalculateSkills.
     */
    public int[] GP_Effects=new int[20];
    public static String accountEmail=null;
}
