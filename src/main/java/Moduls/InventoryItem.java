/*
 * Holds one inventory item's shop, durability, stat and upgrade data, plus optional sprite
 * overrides that dress a strategist figure. readAdditional fills the monster preview and the
 * sprite-slot tables from a stream, and transferAdditional shares them with another item.
 * createStrategGraphic lays the item's slot overrides over the race's default sprites to build a
 * StrategGraphic. showInMenu puts the description and whichever previews apply into a MenuList.
 */
package Moduls;

import Base.Com;

import SyleNor.MenuList;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class InventoryItem {
	public static final int USE_TYPES_COUNT = 12;
	public static final int USE_TYPE_HEAD = 0;
	public static final int USE_TYPE_CLOAK = 1;
	public static final int USE_TYPE_AMULET = 2;
	public static final int USE_TYPE_ARMOR = 3;
	public static final int USE_TYPE_WEAPON = 4;
	public static final int USE_TYPE_ELIXIR = 5;
	public static final int USE_TYPE_RING = 6;
	public static final int USE_TYPE_BOOTS = 7;
	public static final int USE_TYPE_SKILL = 8;
	public static final int USE_TYPE_TROPHY = 9;
	public static final int USE_TYPE_QUEST = 10;
	public static final int USE_TYPE_GLOVE = 11;
	public static final int USE_TYPE_USEFULL = 12;
	public static final int USE_TYPE_PETS = 13;
	
	/**
	 * Upgrade keys, stored as Byte keys in upgrades and read through getUpgradeByKey.
	 */
	public static final byte UPGRADE_SPEED = 0;
	public static final byte UPGRADE_PULL = 1;
	public static final byte UPGRADE_ANSWER = 2;
	public static final byte UPGRADE_FRIEND_INC = 3;
	public static final byte UPGRADE_PARALIZE = 4;
	public static final byte UPGRADE_POISON = 5;
	public static final byte UPGRADE_HIT_DISTANCE = 6;
	public static final byte UPGRADE_HEALTH = 7;
	
	public int id = -1;
	public long typeId = -1; 

	public int count = 1;
	public int state = 0;

	public boolean forgeAvail = false;
	public boolean forgeCan = false;
	public String forgeInfo = null;
	public int forgeNeedCrys = 0;
	public long forgeNeedGold = 0;
	/**
	 * Maps a Byte upgrade key to an Integer level.
	 */
	public Hashtable upgrades = new Hashtable();
	public boolean isCanUpgradeCheap = false;
	public boolean unsoldeable = false;
	public boolean unweight = false;
	public byte canMutateInd = -1;
	public byte canBeMutatedInd = -1;
	
	public String name, icon, description, openInfo, spawnDescription;
	public int costGold;
	public int costCrys;
	public int crysSell;
	public int durability, maxDurability, repairCost, upgradeLevel, maxUpgrade;
	public int useType;
	public boolean resell, isStable, isCanSpawn,justInClan, putonable=true, canUse=true, drawMob=false;
	public byte openState;
	public int changeLifeBase, changeLifeNow;
	public int changeAtackBase, changeAtackNow;
	public int changeDefenceBase, changeDefenceNow;
	public int changeHitPowerBase, changeHitPowerNow;
	public boolean upgradeCheapSpeed, upgradeCheapPull, upgradeCheapAnswer, upgradeCheapFriends, upgradeCheapParalize, upgradeCheapPoison, upgradeCheapHitDist,upgradeCheapHealth;
	public boolean useable;
	public byte battleSlot;
	public int drawMobHead=-1, drawMobBody=-1;
	public ItemSimple openItem=null;
	
	/**
	 * True once readAdditional has read at least one slot override.
	 */
	public boolean hasStrategGraphic() {
		return setSpritesSlot.length > 0;
	}
	/**
	 * Parallel arrays: setSpritesSlot[i] is a slot from 0 to 16 and setSpritesSprite[i] is its
	 * list of candidate sprites. Each row of setSpritesOtherSlots is a pair of slot and sub-index.
	 */
	public byte[] setSpritesSlot=new byte[0];
	public short[][] setSpritesSprite=new short[0][];
	public byte[][] setSpritesOtherSlots=new byte[0][];
	/**
	 * Builds 17 slot lists, fills them first from the race's defaults and then from the item's
	 * overrides, and picks one sprite per slot with subInds. A slot left empty gets -1. Any
	 * exception, such as a sub-index past the list, is printed and null is returned.
	 */
	public StrategGraphic createStrategGraphic(int GP_Race, int GP_Gender) {
		if(setSpritesSlot.length<=0) {return null;}
		try {
			StrategGraphic res=new StrategGraphic();
			Vector[] temp=new Vector[17];
			byte[] subInds=new byte[17];
			for(int i=0; i<17; i++) {
				temp[i]=new Vector();
				subInds[i]=0;
			}
			
			StrategRace race=StrategRace.strategRaces[GP_Race];
			for(int si=0; si<race.spritesSetSlot.length; si++) {
				temp[race.spritesSetSlot[si]].removeAllElements();
				for(int sii=0; sii<race.spritesSetSpritesByGender[si].length; sii++) {
					// Each race slot holds, for every candidate, the sprite chosen by gender.
					temp[race.spritesSetSlot[si]].addElement(new Short(race.spritesSetSpritesByGender[si][sii][GP_Gender]));
				}
			}
			for(int si=0; si<setSpritesSlot.length; si++) {
				// Clearing the slot first makes the item's list replace the race's list instead of
				// adding to it.
				temp[setSpritesSlot[si]].removeAllElements();
				for(int sii=0; sii<setSpritesSprite[si].length; sii++) {
					temp[setSpritesSlot[si]].addElement(new Short(setSpritesSprite[si][sii]));
				}
				// Keeps the largest sub-index named for each slot: the pairs {3,1} and {3,2} leave
				// subInds[3]=2.
				for(int sii=0; sii<setSpritesOtherSlots.length; sii++) {
					if(setSpritesOtherSlots[sii][1] > subInds[setSpritesOtherSlots[sii][0]]) {
						subInds[setSpritesOtherSlots[sii][0]]=setSpritesOtherSlots[sii][1];
					}
				}
			}
			for(int i=0; i<17; i++) {
				if(temp[i].size()>0) {
					// A slot list [40,41,42] with subInds 2 yields sprite 42.
					res.itemsSprites[i]=((Short)temp[i].elementAt(subInds[i])).shortValue();
				} else {
					res.itemsSprites[i]=-1;
				}
			}
			return res;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public int getUpgradeByKey(byte key) {
		// A missing key gives 0. A fresh Byte matches a stored key because Hashtable compares keys
		// with equals.
		return !upgrades.containsKey(new Byte(key)) ? 0 : ((Integer) upgrades.get(new Byte(key))).intValue();
	}

	public String getFullName() {
		return icon + name;
	}
	public String getNameForMenu() {
		return getNameForMenu(count, icon, name);
	}
	public static String getNameForMenu(int count, String icon, String name) {
		// Count 3, icon "*" and name "Sword" give "3x*Sword"; count 1 drops the prefix.
		return (count == 1 ? "" : (count + "x")) + icon + name;
	}
	
	public long getFullCost(long count) {
		// Crystals are converted to gold at Com.c_serv_gold_add each. With gold 100, crystals 2,
		// rate 50 and count 3 the result is (100+100)*3=600.
		return (costGold + costCrys * Com.c_serv_gold_add) * count;
	}
	
	public boolean isSoldeableToPlayerTrade(boolean sameClan) {
		// A clan-only item can be traded only within the same clan.
		return !unsoldeable && resell && isStable && (!justInClan || sameClan);
	}

	/**
	 * Stream order: the drawMob flag, then head and body ints only when the flag is set, then a
	 * byte count of slot overrides. Each override is a slot byte, a byte length and that many
	 * shorts. Last come a byte count of {slot, sub-index} byte pairs. All counts are signed bytes.
	 */
	public void readAdditional(DataInputStream dis) throws IOException {
		drawMob=dis.readBoolean();
		if(drawMob) {
			drawMobHead=dis.readInt();
			drawMobBody=dis.readInt();
		}
		byte nn=dis.readByte();
		setSpritesSlot=new byte[nn];
		setSpritesSprite=new short[nn][];
		for(int i=0; i<nn; i++) {
			setSpritesSlot[i]=dis.readByte();
			setSpritesSprite[i]=new short[dis.readByte()];
			for(int ii=0; ii<setSpritesSprite[i].length; ii++) {
				setSpritesSprite[i][ii]=dis.readShort();
			}
		}
		setSpritesOtherSlots=new byte[dis.readByte()][];
		for(int i=0; i<setSpritesOtherSlots.length; i++) {
			setSpritesOtherSlots[i]=new byte[2];
			setSpritesOtherSlots[i][0]=dis.readByte();
			setSpritesOtherSlots[i][1]=dis.readByte();
		}
	}
	/**
	 * The arrays are shared by reference, so a later change to an element shows in both items.
	 */
	public void transferAdditional(InventoryItem ii) throws IOException {
		drawMob=ii.drawMob;
		drawMobHead=ii.drawMobHead;
		drawMobBody=ii.drawMobBody;
		setSpritesSlot=ii.setSpritesSlot;
		setSpritesSprite=ii.setSpritesSprite;
		setSpritesOtherSlots=ii.setSpritesOtherSlots;
	}
	public void showInMenu(MenuList menuList) {
		menuList.showTopHintText(description);
		if(drawMob) {
			menuList.showMonster(drawMobHead, drawMobBody);
		}
		if(hasStrategGraphic()) {
			// Uses the current Strategist's race and gender.
			menuList.showStrateg(createStrategGraphic(Strategist.instance.GP_Race, Strategist.instance.GP_Gender));
		}
	}
}
