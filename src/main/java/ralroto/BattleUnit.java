/*
 * Holds the full battle state of one combatant, covering health, status timers, AI targets, path,
 * collision sizing, transformation snapshot and queued visual effects, and paints it on screen.
 * State arrives through loadFromStream, whose read order is fixed, and then changes through hit,
 * heal, addIntertion and the transform methods. processAnimation advances the timers that the
 * drawing code reads. draw is the single painting entry and hands off to drawLife, drawEffects and
 * drawDrawBuffs. cloneTo copies one unit into a blank target built with a null stream, cloning its
 * nested objects as well.
 */
package ralroto;

import Base.Com;
import Base.ImagesGlobal;

import Engine.AnimSprite;
import Engine.MystFont;

import Moduls.Legionery;
import Moduls.MoveableUnitDiscretShort;
import Moduls.PathFolower;
import Moduls.StrategAnimGroup;
import Moduls.StrategGraphic;
import Moduls.Tile;

import ralroto.client.BattleDrawBuffEffect;
import ralroto.client.BattleDrawHeartEffect;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends a movable unit whose constructor takes cell coordinates and collision width and height,
 * and it inherits cx, cy, cz, cdW, cdH and the movement fields read by loadFromStream.
 */
public class BattleUnit extends MoveableUnitDiscretShort {

	/**
	 * These values match the ones getCoverType returns, and draw uses them to choose the ground
	 * marker sprite under a living unit.
	 */
	public static final int COVER_TYPE_NONE = -1;
	public static final int COVER_TYPE_FRIEND = 0;
	public static final int COVER_TYPE_ENEMY = 1;
	public static final int COVER_TYPE_MY = 2;
	/**
	 * Attack result codes that getImageForAtackSpecialEffect turns into overlay images, with NONE
	 * giving no image.
	 */
	public static final byte ATACK_SPEC_EFFECT_NONE = 0;
	public static final byte ATACK_SPEC_EFFECT_KRIT = 1;
	public static final byte ATACK_SPEC_EFFECT_BLOCK = 2;
	public static final byte ATACK_SPEC_EFFECT_DODGE = 3;
	public static final int EFFECTS_GAP = 1;
	/**
	 * The trailing health-bar segment is shown at full width for the first 600 ms and shrinks to
	 * nothing over the next 600 ms. After that, processAnimation clears healthAnimFromCount.
	 */
	private static final int HEALTH_ANIMATION_PROCESS_TIME = 600;
	private static final int HEALTH_ANIMATION_WAIT_TIME = 600;
	private static final int HEALTH_ANIMATION_TOTAL_TIME = HEALTH_ANIMATION_PROCESS_TIME + HEALTH_ANIMATION_WAIT_TIME;
	/**
	 * Knockback offsets added to cx and cy in draw, set by startOffHit and cleared once
	 * leftOffHitTime reaches 0.
	 */
	public int addXOffHit = 0;
	public int addYOffHit = 0;
	public long leftOffHitTime = 0;
	public int Level = 1;
	public int HigherType;
	public boolean HigherLegi;
	public static MystFont mFont, dRFont, dGFont;
	public String Name;
	public int btl_RegenPower;
	public int btl_RegenTimeAcc;
	public int btl_AcidPower;
	public int btl_AcidTimeAcc;
	public int btl_PoisPower;
	public int btl_PoisTimeAcc;
	/**
	 * Health cap after the changeHealth modifier, computed at the end of loadFromStream, and used
	 * by drawLife to clamp the shown value.
	 */
	public long curHealthMaxCount;
	public int bushInd;
	public int bushBaseX = 0;
	public int bushBaseY = -13;
	public int bushLatency = 0;
	public int BodyInd;
	public int HeadInd;
	public boolean HeadLorR;
	public int LeftRight;
	public int hisBattleMemberId;
	public long CurCount = 100;
	public long MaxCount = 100;
	/**
	 * A value of -1 means no health change is being animated; otherwise it holds the health at the
	 * first hit or heal of the running animation.
	 */
	public long healthAnimFromCount = -1;
	public long healthAnimTimeAccum = 0;
	public BattleParams params = new BattleParams();
	public boolean Dead;
	public boolean Drawed;
	public int deadTimer = 0;
	public long walkStayAnimationTime = 0;
	public boolean isWalkOrStay = false;
	public byte watchDirection = 0;
	public int drawInd;
	public short ai_targetAtackUnit = -1;
	public short ai_targetMoveUnit = -1;
	public short ai_targetMoveX = 0;
	public short ai_targetMoveY = 0;
	public PathFolower pathFolower = new PathFolower();
	public short pathFolowedToTargetTileX = 0;
	public short pathFolowedToTargetTileY = 0;
	public boolean forceRebuildPath = false;
	public boolean iterationStayingForBouncing = false;
	public boolean iterationForBouncingCanAtack = false;
	public int iterationForBouncingCanAtackPointX = 0;
	public int iterationForBouncingCanAtackPointY = 0;
	public BattleDistPunch executableDistPunch = null;
	public int btl_freezResist = 0;
	public int btl_StopFlyTime;
	public int btl_ParalTime;
	public int btl_StandTime;
	public int btl_DesarmTime;
	public int btl_ProtectionTime;
	public int btl_ProtectionPower;
	public int btl_FlyToPointTime = 0;
	public int btl_FlyToPointBaseTime = 0;
	public int btl_FlyToFromX = 0;
	public int btl_FlyToFromY = 0;
	public int btl_FlyToToX = 0;
	public int btl_FlyToToY = 0;
	/**
	 * bouncingPartialLeft runs from 0 to this value and scales the collision half-sizes linearly.
	 */
	public static final int BOUNCING_SENSE_MAX_PART_VALUE = 150;
	public long bouncingPartialLeft;
	public int bouncingSenseHWidth;
	public int bouncingSenseHHeight;
	public int btl_StayTimeAcc;
	public boolean btl_Paralize;
	public boolean btl_Poisoned;
	public int atk_Target;
	public int atk_TimeAcc;
	public int btl_InertTimeAcc;
	public int btl_InertMaxTime;
	/**
	 * Push direction as an x and y pair, copied by value in addIntertion so the caller's array is
	 * not kept.
	 */
	public int btl_InertVect[] = new int[2];
	public int btl_InertLastTimeX;
	public int btl_InertLastTimeY;
	public boolean btl_Inerted;
	/**
	 * Damage and healing arrive in thousandths of a health point. hit and heal apply whole points
	 * and keep the remainder here.
	 */
	public long btl_HitAccum;
	public long btl_HealAccum;
	/**
	 * Percentage modifiers passed to Battle.percentLogic: changeHealth scales the heal cap and
	 * curHealthMaxCount, and changeSpeed, negated, scales the hit interval.
	 */
	public int changeDamage = 0;
	public int changeHealth = 0;
	public int changeAtack = 0;
	public int changeDefence = 0;
	public int changeSpeed = 0;
	public int changeMove = 0;
	public int changeRange = 0;
	public boolean transfromationActive = false;
	public int transformationLeftTime = 0;
	/**
	 * Snapshot of the look and stats from before the first active transformation, restored by
	 * transformBack.
	 */
	public BattleUnit transformationBackUnit = null;
	public boolean shakeActive = false;
	public long shakeTime = 0;
	public int side;
	public boolean ai_Atacking;
	public boolean ai_FirstTarget;
	public int ai_AtackTimeSpend;
	public Vector drawBuffsList = new Vector();
	public Vector drawHeartEffectsList = new Vector();
	public int drawHeartInd = -1;
	public int drawHeartTime = 0;
	public byte drawHeartFromSide = 0;
	/**
	 * Row layout state for addDrawBuff: vertical position of the current row, tallest image in it,
	 * and width of its first image.
	 */
	private int lastBufPosVert = 0;
	private int lastBufMaxHeight = 0;
	private int lastBufWidth = 0;
	public int drawType;
	public int hisInd;
	public boolean Active;
	public StrategGraphic strategGraphic = new StrategGraphic();
	public boolean playersAvatar = false;
	/**
	 * Per-facing padding caches filled lazily by getPaddings, and dropped by transfromToUnit
	 * because the look changes.
	 */
	private int[] paddingsCachLeft = null;
	private int[] paddingsCachRight = null;

	/**
	 * Cell coordinates start at -1 and collision size at Battle.CD_W by CD_H. A null stream leaves
	 * a blank unit, which is how cloneTo gets its targets.
	 */
	public BattleUnit(DataInputStream dis) throws Exception {
		super((short) -1, (short) -1, (short) Battle.CD_W, (short) Battle.CD_H);
		// bouncingPartialLeft still holds its default 0 here, so the setter sees a change and
		// computes the half-sizes.
		this.resetBouncingPartialLeft();
		this.cx = -1;
		this.cy = -1;
		this.Dead = false;
		this.drawType = 0;
		this.ai_AtackTimeSpend = 0;
		this.btl_Paralize = false;
		
		if (dis != null) {
			this.loadFromStream(dis);
		}
	}

	/**
	 * Builds a bare holder for transformation snapshots: no stream is read and the other defaults
	 * are left as they are.
	 */
	private BattleUnit(short cX, short cY, short cdW, short cdH) {
		super(cX, cY, cdW, cdH);
		this.resetBouncingPartialLeft();
	}

	public void healthAnimReset() {
		this.healthAnimFromCount = -1;
		this.healthAnimTimeAccum = 0;
	}

	/**
	 * If an animation is already running, the earlier starting health is kept, so quick repeated
	 * hits show one growing segment; only the timer restarts.
	 */
	public void healthAnimPrepear() {
		if (this.healthAnimFromCount < 0) {
			this.healthAnimFromCount = this.CurCount;
		}

		this.healthAnimTimeAccum = 0;
	}

	/**
	 * A negative sprite index is ignored and leaves any current heart animation running.
	 */
	public void startDrawHeart(int ind, byte fromSide) {
		if (ind >= 0) {
			this.drawHeartInd = ind;
			this.drawHeartTime = 0;
			this.drawHeartFromSide = fromSide;
		}
	}

	public void resetBouncingPartialLeft() {
		this.setBouncingPartialLeft(BattleUnit.BOUNCING_SENSE_MAX_PART_VALUE);
	}

	/**
	 * Stops at 0 and never goes negative.
	 */
	public void decBouncingPartialLeft() {
		if (this.bouncingPartialLeft > 0) {
			this.setBouncingPartialLeft(this.bouncingPartialLeft - 1);
		}
	}

	/**
	 * Recomputes only when the value changes. For example, 150 gives the full Battle.CD_HW, and 75
	 * gives CD_HW * 75 / 150, which is half of it using integer division.
	 */
	public void setBouncingPartialLeft(long value) {
		if (this.bouncingPartialLeft != value) {
			this.bouncingPartialLeft = value;
			this.bouncingSenseHWidth = (int) (this.bouncingPartialLeft
					* Battle.CD_HW / BOUNCING_SENSE_MAX_PART_VALUE);
			this.bouncingSenseHHeight = (int) (this.bouncingPartialLeft
					* Battle.CD_HH / BOUNCING_SENSE_MAX_PART_VALUE);
		}
	}

	/**
	 * Only the first transformation takes a snapshot, so chained transformations still revert to
	 * the original form, while each call restarts the timer. Passing fullReplace false adds
	 * toUnit's MaxCount, attack and defence on top of the unit's own.
	 */
	public void transformWithHystory(BattleUnit toUnit, int time) {
		if (!this.transfromationActive) {
			this.transformationBackUnit = new BattleUnit(this.cx,
					this.cy, this.cdW, this.cdH);
			// The snapshot's own CurCount does not matter, because reverting recomputes health
			// from the current ratio.
			this.transformationBackUnit.transfromToUnit(this, true);
		}

		this.transformationLeftTime = time;
		this.transfromationActive = true;
		this.transfromToUnit(toUnit, false);
	}

	/**
	 * Does nothing unless a transformation is active. The snapshot is dropped after it is applied.
	 */
	public void transformBack() {
		if (this.transfromationActive) {
			this.transformationLeftTime = 0;
			this.transfromationActive = false;
			this.transfromToUnit(this.transformationBackUnit, true);
			this.transformationBackUnit = null;
		}
	}

	/**
	 * Copies the look, stats and graphic from toUnit while keeping health as a per-mille ratio.
	 * MaxCount must be non-zero because it is a divisor. For example, Cur 50 of Max 200 gives
	 * 250‰; adding a unit with Max 100 gives Max 300 and Cur 300 * 250 / 1000 = 75.
	 */
	public void transfromToUnit(BattleUnit toUnit, boolean fullReplace) {
		this.BodyInd = toUnit.BodyInd;
		this.HeadInd = toUnit.HeadInd;
		this.drawType = toUnit.drawType;
		long wasHealthPart = this.CurCount * 1000 / this.MaxCount;
		if (fullReplace) {
			this.MaxCount = toUnit.MaxCount;
		} else {
			this.MaxCount += toUnit.MaxCount;
		}
		this.CurCount = this.MaxCount * wasHealthPart / 1000;
		// Integer rounding of the ratio can never push health above the new maximum; this clamp
		// guards that anyway.
		if (this.CurCount > this.MaxCount) {
			this.CurCount = this.MaxCount;
		}

		this.healthAnimReset();
		// Works on a clone so this unit never shares a params object with toUnit before adding its
		// own attack and defence.
		BattleParams tmp = toUnit.params.cloneTo();
		if (!fullReplace) {
			tmp.atackValue += this.params.atackValue;
			tmp.defenceValue += this.params.defenceValue;
		}

		this.params = tmp;
		this.strategGraphic = toUnit.strategGraphic.makeClone();
		this.bushInd = toUnit.bushInd;
		this.paddingsCachLeft = null;
		this.paddingsCachRight = null;
	}

	/**
	 * Vertical offset for the current body, head and graphic, plus inc. drawEffects treats the
	 * negated value as the free height above the anchor.
	 */
	public int getVertOffsetForEffects(int inc) {
		return Legionery.getUnitInfoVerticalOffset(this.drawType,
				this.BodyInd,
				this.HeadInd, this.strategGraphic) + inc;
	}

	public int getHorizOffsetForEffects() {
		return Legionery.getUnitHorizHalf(this.drawType,
				this.BodyInd, this.HeadInd, this.strategGraphic);
	}

	/**
	 * Each floating number or icon starts at half the unit's vertical offset and is given a target
	 * 8 px higher than that offset.
	 */
	public void addHeartEffect(byte color, String text, Image postfix1Image, Image postfix2Image) {
		this.drawHeartEffectsList.addElement(new BattleDrawHeartEffect(color,
				text, postfix1Image, postfix2Image, this
				.getVertOffsetForEffects(0) / 2, this
				.getVertOffsetForEffects(-8)));
	}

	/**
	 * Lays out buffs in rows of three: the first is centred, the second goes to its left, and the
	 * third to its right. Every fourth buff opens a new row raised by the tallest image of the row
	 * before. For example, widths 10, 12 and 8 give x offsets -5, -17 and 5.
	 */
	public void addDrawBuff(Image image) {
		if (this.drawBuffsList.size() == 0) {
			this.lastBufPosVert = this
					.getVertOffsetForEffects(-3);
			this.lastBufMaxHeight = image
					.getHeight();
			this.lastBufWidth = image.getWidth();
		} else if (this.drawBuffsList.size() % 3 == 0) {
			this.lastBufPosVert -= this.lastBufMaxHeight;
			this.lastBufMaxHeight = image
					.getHeight();
			this.lastBufWidth = image.getWidth();
		}

		// The tallest image in the row decides how far the next row rises.
		if (image.getHeight() > this.lastBufMaxHeight) {
			this.lastBufMaxHeight = image
					.getHeight();
		}

		BattleDrawBuffEffect buffEffect = null;
		switch (this.drawBuffsList.size() % 3) {
			case 0:
				buffEffect = new BattleDrawBuffEffect(
						image, -this.lastBufWidth / 2, this.lastBufPosVert);
				break;
			case 1:
				buffEffect = new BattleDrawBuffEffect(
						image, -this.lastBufWidth / 2 - image.getWidth(), this.lastBufPosVert);
				break;
			case 2:
				buffEffect = new BattleDrawBuffEffect(
						image, this.lastBufWidth / 2, this.lastBufPosVert);
		}

		this.drawBuffsList.addElement(buffEffect);
	}

	/**
	 * Iterates backwards so that removing a finished effect, one whose animate returns true, does
	 * not skip the next one.
	 */
	public void animateDrawBuffs(int time) {

		int i;
		for (i = this.drawBuffsList.size() - 1; i >= 0; --i) {
			BattleDrawBuffEffect eff = (BattleDrawBuffEffect) this.drawBuffsList
					.elementAt(i);
			if (eff.animate(time)) {
				this.drawBuffsList.removeElementAt(i);
			}
		}

		for (i = this.drawHeartEffectsList.size() - 1; i >= 0; --i) {
			BattleDrawHeartEffect eff = (BattleDrawHeartEffect) this.drawHeartEffectsList
					.elementAt(i);
			if (eff.animate(time)) {
				this.drawHeartEffectsList.removeElementAt(i);
			}
		}

	}

	/**
	 * Buff icons are hidden once the unit is dead, but heart effects keep drawing so the last
	 * numbers still float away.
	 */
	public void drawDrawBuffs(Graphics g, int cx, int cy) {
		if (!this.Dead) {
			for (int i = this.drawBuffsList.size() - 1; i >= 0; --i) {
				BattleDrawBuffEffect eff = (BattleDrawBuffEffect) this.drawBuffsList
						.elementAt(i);
				eff.draw(g, cx, cy);
			}

		}

		for (int i = 0, l = this.drawHeartEffectsList.size(); i < l; ++i) {
			BattleDrawHeartEffect eff = (BattleDrawHeartEffect) this.drawHeartEffectsList
					.elementAt(i);
			int offY = eff
					.draw(Com.cameraBattle, g, cx, cy);
			// A non-zero offset from a newer heart effect pushes all older ones before it in the
			// list by the same amount, so stacked numbers do not overlap.
			if (offY != 0) {
				for (int i2 = 0; i2 < i; ++i2) {
					BattleDrawHeartEffect eff2 = (BattleDrawHeartEffect) this.drawHeartEffectsList
							.elementAt(i2);
					eff2.toYOffset += offY;
				}
			}
		}

	}

	/**
	 * The shake lasts 120 ms (4 * 30) as counted by processAnimation, and draw offsets the body by
	 * 1 px while it is active.
	 */
	public void startShacke() {
		this.shakeActive = true;
		this.shakeTime = 0;
	}

	/**
	 * Lifts the unit 2 px and moves it 1 px left when the flag is true or right when it is false,
	 * for 300 ms.
	 */
	public void startOffHit(boolean leftOfRight) {
		this.leftOffHitTime = 300;
		this.addYOffHit = -2;
		if (leftOfRight) {
			this.addXOffHit = -1;
		} else {
			this.addXOffHit = 1;
		}

	}

	/**
	 * Applies changeSpeed with its sign inverted through Battle.percentLogic, and never returns
	 * less than the minimum hit interval plus the finish-attack time.
	 */
	public long getRealTimeBetweenHitsMs() {
		return Math.max(Battle.percentLogic(this.params.timeBetweenHitsMs,
				-this.changeSpeed), Battle.c_battle_min_time_between_hits + Battle.c_all_finish_atacks_time);

	}

	/**
	 * Restarts the inertia counters with a new vector. A non-positive time leaves the unit not
	 * inerted. Any current move path is cancelled either way.
	 */
	public void addIntertion(int[] inertVect, int inertTime) {
		this.btl_InertVect[0] = inertVect[0];
		this.btl_InertVect[1] = inertVect[1];
		this.btl_InertMaxTime = inertTime;
		this.btl_InertTimeAcc = 0;
		this.btl_InertLastTimeX = 0;
		this.btl_InertLastTimeY = 0;
		this.btl_Inerted = true;
		this.btl_InertTimeAcc = 0;
		this.btl_InertLastTimeX = 0;
		this.btl_InertLastTimeY = 0;
		if (this.btl_InertMaxTime <= 0) {
			this.btl_Inerted = false;
		}

		this.pathFolower.disableMovePath();
	}

	/**
	 * Dead units ignore healing. For example, 2500 with an empty accumulator adds 2 points, keeps
	 * 500 and shows "2". A smaller sum shows only the image, if there is one. The cap is MaxCount
	 * after changeHealth.
	 */
	public void heal(long HealValue, Image effectImage) {
		if (!this.Dead) {
			this.btl_HealAccum += HealValue;
			long pr = this.btl_HealAccum / 1000;
			if (pr > 0) {
				this.btl_HealAccum %= 1000;
				this.addHeartEffect((byte) 1, String.valueOf(pr), effectImage, null);
				this.healthAnimPrepear();
				this.CurCount += pr;
				long mCount = Battle.percentLogic(this.MaxCount, this.changeHealth);
				if (this.CurCount > mCount) {
					this.CurCount = mCount;
				}
			} else if (effectImage != null) {
				this.addHeartEffect((byte) 1, null, effectImage, null);
			}

		}

	}

	/**
	 * Returns null for ATACK_SPEC_EFFECT_NONE and for any unknown code.
	 */
	public static Image getImageForAtackSpecialEffect(byte atackEffect) {
		Image hitEffectKrit;
		switch (atackEffect) {
			case ATACK_SPEC_EFFECT_KRIT:
				hitEffectKrit = ImagesGlobal.hitEffectKrit;
				break;
			case ATACK_SPEC_EFFECT_BLOCK:
				hitEffectKrit = ImagesGlobal.hitEffectBlock;
				break;
			case ATACK_SPEC_EFFECT_DODGE:
				hitEffectKrit = ImagesGlobal.hitEffectDodge;
				break;
			default:
				hitEffectKrit = null;
		}
		return hitEffectKrit;
	}

	/**
	 * Dead units ignore damage. For example, 1500 with an empty accumulator removes 1 point and
	 * keeps 500. Reaching 0 kills the unit and notifies the battle.
	 */
	public void hit(Battle battle, long HitValue, Image effectImage) {
		if (!this.Dead) {
			this.btl_HitAccum += HitValue;
			if (this.btl_HitAccum < 0) {
				this.btl_HitAccum = -this.btl_HitAccum;
				this.btl_HitAccum = -this.btl_HitAccum;
			}

			long pr = this.btl_HitAccum / 1000;
			if (battle != null) {
				// Any positive hit on a player's avatar costs it Battle.c_rage_Sub rage unless its
				// rage is stopped, even when the hit is still below one whole point.
				if (this.playersAvatar && HitValue > 0) {
					BattleMemberSmall battleMember = battle.getBattleMember(this.hisBattleMemberId);
					if (battleMember.stopRageTime <= 0) {
						battleMember.changeRage(-Battle.c_rage_Sub);
					}
				}
			}
			if (pr > 0) {

				this.btl_HitAccum %= 1000;
				this.addHeartEffect((byte) 0, String.valueOf(pr), effectImage, null);
				this.healthAnimPrepear();
				this.CurCount -= pr;
				if (this.CurCount <= 0) {
					this.CurCount = 0;
					this.kill(battle, true);
				}
			} else if (effectImage != null) {
				this.addHeartEffect((byte) 0, null, effectImage, null);
			}
		}
	}

	/**
	 * With notify set and a non-null battle, the battle is told the unit's index after it is
	 * marked dead.
	 */
	public void kill(Battle battle, boolean notify) {
		this.setDead();
		if (notify) {
			if (battle != null) {
				battle.unitDead(this.hisInd);
			}
		}

	}

	/**
	 * Restarting deadTimer makes draw play the dying sprite from its first frame.
	 */
	public void setDead() {
		this.Dead = true;
		this.deadTimer = 0;
	}

	/**
	 * timeDouble is the elapsed time added to every animation timer. Shake and knockback only run
	 * down while the unit is alive.
	 */
	public void processAnimation(int timeDouble) {
		this.animateDrawBuffs(timeDouble);
		if (this.drawHeartInd >= 0) {
			this.drawHeartTime += timeDouble;
			// The heart sprite is dropped once its last frame is reached by time.
			if (ImagesGlobal.animClientSprites[this.drawHeartInd]
					.isLastFrameByTime(this.drawHeartTime)) {
				this.drawHeartInd = -1;
			}

		}

		if (this.healthAnimFromCount >= 0) {
			this.healthAnimTimeAccum += timeDouble;
			if (this.healthAnimTimeAccum >= HEALTH_ANIMATION_TOTAL_TIME) {
				this.healthAnimFromCount = -1;
			}

		}

		if (!this.Dead) {
			if (this.shakeActive) {
				this.shakeTime += timeDouble;
				if (this.shakeTime >= 4 * 30) {
					this.shakeActive = false;
				}

			}

			this.leftOffHitTime -= timeDouble;
			if (this.leftOffHitTime <= 0) {
				this.leftOffHitTime = 0;
				this.addXOffHit = 0;
				this.addYOffHit = 0;
			}
		}
	}

	/**
	 * Units with HigherLegi get a 20 px bar, 1 px tall for enemies and 2 px for others. All other
	 * units get the number drawn in digit font.
	 */
	public void drawLife(Graphics g, int dx, int dy, boolean isEnemy) {
		long drawLife = Math.max(0, Math.min(this.CurCount, this.curHealthMaxCount));
		if (this.HigherLegi) {
			g.setColor(0);
			int h;
			if (isEnemy) {
				h = 1;
			} else {
				h = 2;
			}

			g.fillRect(dx - 10, dy - h, 20, h);
			// Using at least 1 keeps the divisions below from dividing by zero when the cap is 0.
			long tMax = Math.max(this.curHealthMaxCount, 1);
			int G;
			int R;
			// The colour runs from green through yellow to red. For example, 75 of 100 gives R =
			// 255 - 191 = 64 with G 255, and 25 of 100 gives R 255 with G = 127.
			if (drawLife > tMax / 2) {
				G = 255;
				R = Math
						.max(0,
								(int) (-drawLife * 255 / tMax + 255));
			} else {
				R = 255;
				G = Math
						.max(0, (int) (255 * drawLife * 2 / tMax));
			}

			g.setColor(R, G, 0);
			// Width is 1 + 19 * life / max. For example, 50 of 100 gives 1 + 9 = 10 px.
			int lifeWidth = Math.max(0, (int) (1 + 19 * drawLife / tMax));
			int barLeft = dx - 10;
			int barTop = dy - h;
			g.fillRect(barLeft, barTop, lifeWidth, h);
			if (this.healthAnimFromCount >= 0) {
				int deltaWidth = Math.max(0, (int) (1 + 19 * Math.abs(healthAnimFromCount - drawLife) / tMax));
				if (this.healthAnimTimeAccum >= HEALTH_ANIMATION_PROCESS_TIME) {
					deltaWidth = (int) (deltaWidth * (HEALTH_ANIMATION_PROCESS_TIME - (healthAnimTimeAccum - HEALTH_ANIMATION_PROCESS_TIME)) / HEALTH_ANIMATION_WAIT_TIME);
				}
				// When health dropped, the red segment extends right of the current width. When it
				// rose, the green segment is drawn inside the bar, ending at the current width.
				if (healthAnimFromCount >= drawLife) {
					g.setColor(213, 28, 13);
					g.fillRect(barLeft + lifeWidth, barTop, deltaWidth, h);
				} else {
					g.setColor(18, 121, 15);
					g.fillRect(barLeft + lifeWidth - deltaWidth, barTop, deltaWidth, h);
				}
			}
			// A 1 px white tick marks the end of the filled part and sticks out 1 px above and
			// below.
			g.setColor(0xFFFFFF);
			g.fillRect(barLeft + lifeWidth - 1, barTop - 1, 1, h + 2);
		} else {
			Com.fontDigitGame
					.writeText(g, String.valueOf(drawLife), dx - 10, dy - Com.c_font_width + 3);
		}

	}

	/**
	 * Draws nothing when the attack target index no longer resolves to a unit.
	 */
	public void drawAniBush(Graphics g, Battle battle) {
		BattleUnit tUnit = battle.getUnit(this.atk_Target);
		if (tUnit != null) {
			drawAniBush(g, this.atk_TimeAcc, this.bushInd, this.bushBaseX, this.bushBaseY, this.bushLatency, this.cx, this.cy, this.watchDirection, tUnit.cx, tUnit.cy, tUnit.getVertOffsetForEffects(0));
		}
	}

	/**
	 * Moves a projectile sprite in a straight line from the attacker's launch point to the middle
	 * of the target's height. The x offset is mirrored by facing. Motion starts after bushLatency
	 * and reaches the target when the apply-attack time ends. For example, a 100 px gap with
	 * forFlyTime 400 and inFlyTime 200 gives x + 50.
	 */
	public static void drawAniBush(Graphics g, int atackTimeAcc, int bushInd, int bushBaseX, int bushBaseY, int bushLatency, int fromX, int fromY, int watchDirection, int toX, int toY, int toTargetHeight) {
		if (bushInd >= 0) {
			if (atackTimeAcc >= bushLatency) {
				int forFlyTime = Battle.c_all_apply_atacks_time - bushLatency;
				if (forFlyTime > 0) {
					int inFlyTime = atackTimeAcc - bushLatency;
					int addX = 0
							+ 0;
					int addY = 0
							+ bushBaseY;
					switch (watchDirection) {
						case 0:
							addX = 0
									+ bushBaseX;
							break;
						case 1:
							addX = 0
									- bushBaseX;
					}

					int vx = 0
							+ toX
							- (fromX + addX);
					int vy = 0
							+ toY + toTargetHeight / 2
							- (fromY + addY);
					// The sprite is mirrored when flying right. Direction is taken before vx is
					// reused for the position.
					boolean z = 0
							+ vx > 0;
					// Time is clamped so the projectile stays on the target after its flight time.
					vx = 0
							+ fromX + addX
							+ Math.min(inFlyTime, forFlyTime) * vx / forFlyTime;
					vy = 0
							+ fromY + addY
							+ Math.min(inFlyTime, forFlyTime) * vy / forFlyTime;
					AnimSprite as = ImagesGlobal.animClientSprites[Battle.c_atack_images_inds[bushInd]];
					as.draw(g, inFlyTime, false, vx - as.swHalf, vy - as.shHalf, z);
				}

			}
		}

	}

	/**
	 * Stacks status icons downward from above the unit. When the stack would be taller than the
	 * room above, it starts higher so it ends at the anchor.
	 */
	public void drawEffects(Graphics g, int dx, int dy, Battle battle) {
		this.drawDrawBuffs(g, dx, dy);
		if (!this.Dead) {
			int effsH = this.getIconEffectsHeight();
			int horizOff = this.getHorizOffsetForEffects();
			int vertOff = this.getVertOffsetForEffects(3);
			if (-vertOff < effsH) {
				vertOff = -effsH;
			}

			if (this.btl_Paralize) {
				g.drawImage(ImagesGlobal.iconParalized, dx + horizOff, dy + vertOff, 0);
				vertOff += ImagesGlobal.iconParalized
						.getHeight();
			}

			if (this.btl_ProtectionTime > 0) {
				g.drawImage(ImagesGlobal.effectIconProtection, dx
						+ horizOff, dy + vertOff, 0);
				vertOff += ImagesGlobal.effectIconProtection
						.getHeight();
			}

			if (this.btl_StandTime > 0) {
				g.drawImage(ImagesGlobal.effectIconStand, dx
						+ horizOff, dy + vertOff, 0);
				vertOff += ImagesGlobal.effectIconStand
						.getHeight();
			}

			if (this.btl_DesarmTime > 0) {
				g.drawImage(ImagesGlobal.effectIconDesarm, dx
						+ horizOff, dy + vertOff, 0);
				vertOff += ImagesGlobal.effectIconDesarm
						.getHeight();
			}

			if (this.btl_Poisoned) {
				g.drawImage(ImagesGlobal.iconPoisoned, dx + horizOff, dy + vertOff, 0);
				vertOff += ImagesGlobal.iconPoisoned.getHeight();
			}
			if (this.btl_AcidPower != 0) {
				g.drawImage(ImagesGlobal.heartAcid, dx + horizOff, dy + vertOff, 0);
				vertOff += ImagesGlobal.heartAcid.getHeight();
			}
			if (this.btl_RegenPower != 0) {
				g.drawImage(ImagesGlobal.heartRegen, dx + horizOff, dy + vertOff, 0);
				vertOff += ImagesGlobal.heartRegen.getHeight();
			}
			if (this.playersAvatar) {
				BattleMemberSmall battleMember = battle.getBattleMember(
						this.hisBattleMemberId);
				if (battleMember != null) {
					if (battleMember.stopedItems.size() > 0) {
						g.drawImage(ImagesGlobal.iconStopSkills, dx + horizOff, dy + vertOff, 0);
						vertOff += ImagesGlobal.iconStopSkills.getHeight();
					}
				}
			}

		}

	}

	/**
	 * Adds up the paralysis, protection, stand and disarm icons with 1 px between them. The final
	 * gap is removed, so no icons gives 0.
	 */
	public int getIconEffectsHeight() {
		int res = 0;

		if (this.btl_Paralize) {
			res += ImagesGlobal.iconParalized.getHeight() + 1;
		}

		if (this.btl_ProtectionTime > 0) {
			res += ImagesGlobal.effectIconProtection.getHeight() + 1;
		}

		if (this.btl_StandTime > 0) {
			res += ImagesGlobal.effectIconStand.getHeight() + 1;
		}

		if (this.btl_DesarmTime > 0) {
			res += ImagesGlobal.effectIconDesarm.getHeight() + 1;
		}

		if (res > 0) {
			--res;
		}
		return res;
	}

	/**
	 * Picks the dying animation from animClientSprites, one for a player's avatar and another for
	 * every other unit.
	 */
	public int getSpriteForDying() {
		return this.playersAvatar ? 35 : 4;
	}

	public Image getImageForDead() {
		return this.playersAvatar ? ImagesGlobal.deadHero : ImagesGlobal.deadMob;
	}

	/**
	 * Returns -1 when the battle has no player member, 2 for the player's own unit by member id, 0
	 * for the player's side, and 1 for the others.
	 */
	public int getCoverType(Battle battle) {
		return battle.getPlayerMember() == null ? -1 : (this.hisBattleMemberId == battle
				.getPlayerMember().id ? 2 : (this.side == battle.getPlayerMember().side ? 0
				: 1));
	}

	/**
	 * For a living unit, draws in this order: ground marker, body, heart sprite, life bar, the
	 * pending-action icon over the player's own avatar, then effects. For a dead unit, it shows
	 * the dying sprite until its last frame and then a still corpse image.
	 */
	public void draw(Graphics g, int visBattleDrawUndoneAct, Battle battle) {
		int nX = this.cx + this.addXOffHit;
		int nY = this.cy + this.addYOffHit;
		if (!this.Dead) {
			if (battle != null) {
				int coverType = this.getCoverType(battle);
				switch (coverType) {
					case COVER_TYPE_FRIEND:
						ImagesGlobal.addingAnimSprites[13].drawCenter(g, nX, nY, 0);
						break;
					case COVER_TYPE_ENEMY:
						ImagesGlobal.addingAnimSprites[12].drawCenter(g, nX, nY, 0);
						break;
					case COVER_TYPE_MY:
						ImagesGlobal.addingAnimSprites[14].drawCenter(g, nX, nY, 0);
				}
			}

			byte addOffX = 0;
			byte addOffY = 0;
			if (this.shakeActive) {
				switch (this.watchDirection) {
					case 0:
						addOffX = -1;
						addOffY = -1;
						break;
					case 1:
						addOffX = 1;
						addOffY = -1;
				}

			}

			// The top padding places the heart sprite and the action icon relative to the body's
			// height.
			int topPadding = 0;
			switch (this.drawType) {
				case 0:
					int addB = 0;
					int addH = 0;
					if (this.ai_Atacking) {
						// Bobbing: while attacking, the body grows 1 px on odd 333 ms steps
						// (atk_TimeAcc 400 gives 1, which is odd). While walking, it lifts 2 px on
						// even 200 ms steps. When idle, it grows on odd 333 ms steps.
						if (this.atk_TimeAcc / 333 % 2 == 1) {
							addH = 1;
						}

					} else if (this.isWalkOrStay) {
						if (this.walkStayAnimationTime / 200 % 2 == 0) {
							addB = -2;
						}
					} else if (this.walkStayAnimationTime / 333 % 2 == 1) {
						addH = 1;
					}
					Legionery.draw(g, nX + addOffX, nY, this.BodyInd, this.HeadInd, this.watchDirection, addB + addOffY - this.cz, addH);
					topPadding = Legionery.getPaddings(BodyInd, HeadInd, watchDirection)[2];
					break;
				case 1:
					this.strategGraphic
							.draw(g, nX + addOffX,
							nY, this.watchDirection,
							this.getCurrentAnimationState(),
							this.getCurrentAnimationTime(),
							!this.ai_Atacking, (short) (addOffY - cz));
					// Padding always comes from the stay pose, so the overhead icons do not jump
					// between animation states.
					topPadding = this.strategGraphic.getPaddings(this.watchDirection,
							StrategAnimGroup.ANIMATION_STATE_STAY, false)[2];
			}

			if (this.drawHeartInd >= 0) {
				AnimSprite sprite = ImagesGlobal.animClientSprites[this.drawHeartInd];
				// The heart sprite is mirrored when it was started from side 0.
				sprite.draw(g, this.drawHeartTime, false, nX - sprite.swHalf, nY - (topPadding / 2) - sprite.swHalf, this.drawHeartFromSide == 0);
			}

			boolean isEnemy;
			if (battle != null && battle.getPlayerMember() != null && this.side != battle.getPlayerMember().side) {
				isEnemy = true;
			} else {
				isEnemy = false;
			}
			this.drawLife(g, nX, Legionery.getUnitInfoVerticalOffset(this.drawType, this.BodyInd, this.HeadInd, this.strategGraphic) + nY, isEnemy);
			if (battle != null) {
				if (this.playersAvatar && battle.getPlayerMember() != null && this.hisBattleMemberId == battle.getPlayerMember().id) {
					if (visBattleDrawUndoneAct > -1) {
						Image img = ImagesGlobal.battleAtacksIconsOverHead[visBattleDrawUndoneAct];
						if (img != null) {
							// Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so the icon sits
							// centred 2 px above the body's top.
							g.drawImage(img, nX, nY - topPadding - 2, 33);
						} else {
							int sprt = Battle.c_atack_images_inds[visBattleDrawUndoneAct];
							ImagesGlobal.animClientSprites[sprt]
									.draw(g, 0, nX - ImagesGlobal.animClientSprites[sprt].swHalf, nY - topPadding - 2 - ImagesGlobal.animClientSprites[sprt].sh);
						}
					}
				}
			}

			this.drawEffects(g, nX, nY, battle);
		} else {
			if (!ImagesGlobal.animClientSprites[this.getSpriteForDying()]
					.isLastFrameByTime(this.deadTimer)) {
				ImagesGlobal.addingAnimSprites[1].drawCenter(g, this.cx, this.cy, 0);
				AnimSprite sprite = ImagesGlobal.animClientSprites[this.getSpriteForDying()];
				sprite.draw(g, this.deadTimer, false, this.cx - sprite.swHalf, this.cy - sprite.sh + 9, this.watchDirection == 0);
			} else {
				Image img = this.getImageForDead();
				// Transform 2 is Sprite.TRANS_MIRROR, so a unit facing direction 0 leaves a
				// mirrored corpse.
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), this.watchDirection == 0 ? 2 : 0, this.cx - img.getWidth() / 2, this.cy - img.getHeight() + 9, 0);
			}

			// Called for dead units as well, so heart numbers that are still floating keep
			// drawing.
			this.drawEffects(g, nX, nY, battle);
		}
	}

	private long getCurrentAnimationTime() {
		return this.ai_Atacking ? this.atk_TimeAcc : this.walkStayAnimationTime;
	}

	private byte getCurrentAnimationState() {
		// Attacking takes priority over walking, and walking over standing.
		return this.ai_Atacking ? StrategAnimGroup.ANIMATION_STATE_ATACK : (this.isWalkOrStay ? StrategAnimGroup.ANIMATION_STATE_WALK : StrategAnimGroup.ANIMATION_STATE_STAY);
	}

	/**
	 * Caches padding arrays per facing and returns the cached array itself, so callers must not
	 * modify it. An unknown drawType falls back to the tile size. A facing other than 0 or 1 gets
	 * a new zero array that is not cached.
	 */
	public int[] getPaddings() {
		int[] paddingsCachLeft;
		if (this.watchDirection == 1) {//left view
			if (this.paddingsCachLeft == null) {
				switch (this.drawType) {
					case 0:
						this.paddingsCachLeft = Legionery.getPaddings(this.BodyInd, this.HeadInd, this.watchDirection);
						break;
					case 1:
						this.paddingsCachLeft = this.strategGraphic.getPaddings(this.watchDirection, StrategAnimGroup.ANIMATION_STATE_STAY, false);
						break;
					default:
						this.paddingsCachLeft = new int[]{Tile.widthHalf, Tile.widthHalf, Tile.height, 0};
				}

			}
			paddingsCachLeft = this.paddingsCachLeft;
		} else if (this.watchDirection == 0) {//right view
			if (this.paddingsCachRight == null) {
				switch (this.drawType) {
					case 0:
						this.paddingsCachRight = Legionery.getPaddings(this.BodyInd, this.HeadInd, this.watchDirection);
						break;
					case 1:
						this.paddingsCachRight = this.strategGraphic.getPaddings(this.watchDirection, StrategAnimGroup.ANIMATION_STATE_STAY, false);
						break;
					default:
						this.paddingsCachRight = new int[]{Tile.widthHalf, Tile.widthHalf, Tile.height, 0};
				}

			}

			paddingsCachLeft = this.paddingsCachRight;
		} else {
			paddingsCachLeft = new int[4];
		}

		return paddingsCachLeft;
	}

	/**
	 * Hit-tests one pixel against the current pose. An unknown drawType counts as fully
	 * transparent.
	 */
	public boolean isPixelTransporant(int offX, int offY) {
		boolean pixelTransporant;
		switch (this.drawType) {
			case 0:
				pixelTransporant = Legionery.isPixelTransporant(offX, offY, this.BodyInd, this.HeadInd, this.watchDirection, 0, 0, false);
				break;
			case 1:
				pixelTransporant = this.strategGraphic.isPixelTransporant(offX, offY, this.watchDirection, this.getCurrentAnimationState(), this.getCurrentAnimationTime(), !this.ai_Atacking, false, 0, false);
				break;
			default:
				pixelTransporant = true;
		}

		return pixelTransporant;
	}

	public void loadFromStream(DataInputStream dis) throws Exception {
		this.hisInd = dis.readInt();
		this.playersAvatar = dis.readBoolean();
		this.side = dis.readInt();
		this.CurCount = dis.readLong();
		this.ai_AtackTimeSpend = dis.readInt();
		this.ai_Atacking = dis.readBoolean();
		this.ai_FirstTarget = dis.readBoolean();
		this.moveLastDirection8D = dis.readInt();
		this.moveAccumTime = dis.readInt();
		this.cdH = dis.readShort();
		this.cdW = dis.readShort();
		this.cdHW = dis.readShort();
		this.cdHH = dis.readShort();
		if (dis.readBoolean()) {
			this.executableDistPunch = new BattleDistPunch(dis);
		} else {
			this.executableDistPunch = null;
		}

		this.pathFolower.activeMovePathCurIndex = dis
				.readShort();
		this.pathFolower.activeMovePath.removeAllElements();
		for (int i = 0,
						c = dis.readShort(); i < c; ++i) {
			this.pathFolower.activeMovePath
					.addElement(new short[]{dis.readShort(), dis.readShort()});
		}

		this.pathFolowedToTargetTileX = dis.readShort();
		this.pathFolowedToTargetTileY = dis.readShort();
		this.forceRebuildPath = dis.readBoolean();
		this.iterationStayingForBouncing = dis.readBoolean();
		this.iterationForBouncingCanAtack = dis.readBoolean();
		this.iterationForBouncingCanAtackPointX = dis.readShort();
		this.iterationForBouncingCanAtackPointY = dis.readShort();
		// These bouncing fields are read raw rather than through setBouncingPartialLeft, so the
		// stream's half-sizes are kept as they are.
		this.bouncingPartialLeft = dis.readShort();
		this.bouncingSenseHWidth = dis.readShort();
		this.bouncingSenseHHeight = dis.readShort();
		this.ai_targetAtackUnit = dis.readShort();
		this.ai_targetMoveUnit = dis.readShort();
		this.ai_targetMoveX = dis.readShort();
		this.ai_targetMoveY = dis.readShort();
		this.btl_freezResist = (int) (dis.readLong());
		this.btl_HealAccum = dis.readLong();
		this.btl_HitAccum = dis.readLong();
		this.btl_InertLastTimeX = dis.readInt();
		this.btl_InertLastTimeY = dis.readInt();
		this.btl_InertMaxTime = dis.readInt();
		this.btl_InertTimeAcc = dis.readInt();
		this.btl_Inerted = dis.readBoolean();
		this.btl_StandTime = dis.readInt();
		this.btl_DesarmTime = dis.readInt();
		this.btl_StopFlyTime = dis.readInt();
		this.btl_ParalTime = dis.readInt();
		this.btl_Paralize = dis.readBoolean();
		this.btl_Poisoned = dis.readBoolean();
		this.btl_PoisPower = dis.readInt();
		this.btl_PoisTimeAcc = dis.readInt();
		this.btl_AcidPower = dis.readInt();
		this.btl_AcidTimeAcc = dis.readInt();
		this.btl_RegenPower = dis.readInt();
		this.btl_RegenTimeAcc = dis.readInt();
		this.btl_StayTimeAcc = dis.readInt();
		this.btl_InertVect[0] = dis.readInt();
		this.btl_InertVect[1] = dis.readInt();
		this.btl_ProtectionTime = dis.readInt();
		this.btl_ProtectionPower = dis.readInt();
		this.btl_FlyToPointTime = dis.readInt();
		this.btl_FlyToPointBaseTime = dis.readInt();
		this.btl_FlyToFromX = dis.readInt();
		this.btl_FlyToFromY = dis.readInt();
		this.btl_FlyToToX = dis.readInt();
		this.btl_FlyToToY = dis.readInt();
		this.atk_Target = dis.readInt();
		this.atk_TimeAcc = dis.readInt();
		// Positions come in as ints and are cut down to short.
		this.cx = (short) (dis.readInt());
		this.cy = (short) (dis.readInt());
		this.drawType = dis.readInt();
		this.bushInd = dis.readInt();
		this.bushBaseX = dis.readShort();
		this.bushBaseY = dis.readShort();
		this.bushLatency = dis.readShort();
		this.BodyInd = dis.readInt();
		this.HeadInd = dis.readInt();
		this.LeftRight = dis.readInt();
		this.hisBattleMemberId = dis.readInt();
		this.HigherType = dis.readInt();
		this.CurCount = dis.readLong();
		this.MaxCount = dis.readLong();
		this.params.loadFromStream(dis);
		this.Level = dis.readInt();
		// Any health animation from before the load is discarded, because the counts were just
		// replaced.
		this.healthAnimReset();
		this.changeDamage = dis.readInt();
		this.changeHealth = dis.readInt();
		this.changeAtack = dis.readInt();
		this.changeDefence = dis.readInt();
		this.changeSpeed = dis.readInt();
		this.changeMove = dis.readInt();
		this.changeRange = dis.readInt();
		this.Name = dis.readUTF();
		this.HeadLorR = dis.readBoolean();
		this.HigherLegi = dis.readBoolean();
		this.Dead = dis.readBoolean();
		this.deadTimer = dis.readInt();
		this.Active = dis.readBoolean();
		this.walkStayAnimationTime = dis.readLong();
		this.isWalkOrStay = dis.readBoolean();
		this.watchDirection = dis.readByte();
		this.strategGraphic.readFromNet(dis);
		this.transfromationActive = dis.readBoolean();
		this.transformationLeftTime = dis.readInt();
		if (dis.readBoolean()) {
			// The transformation snapshot is nested in the stream, and the constructor reads it
			// recursively.
			this.transformationBackUnit = new BattleUnit(dis);
		} else {
			this.transformationBackUnit = null;
		}

		// Derived last because it needs both MaxCount and changeHealth from the stream.
		this.curHealthMaxCount = Battle.percentLogic(this.MaxCount, this.changeHealth);
		this.drawInd = this.hisInd;
	}

	/**
	 * Copies this unit into res and returns it. params, the path follower, the punch, the graphic,
	 * the effects, the padding arrays and the snapshot are all cloned, not shared. Effects are
	 * appended to res's own lists, so res should be a blank unit.
	 */
	public BattleUnit cloneTo(BattleUnit res) throws Exception {
		super.cloneTo(res);
		res.addXOffHit = this.addXOffHit;
		res.addYOffHit = this.addYOffHit;
		res.leftOffHitTime = this.leftOffHitTime;
		res.drawType = this.drawType;
		res.playersAvatar = this.playersAvatar;
		res.bushInd = this.bushInd;
		res.bushBaseX = this.bushBaseX;
		res.bushBaseY = this.bushBaseY;
		res.bushLatency = this.bushLatency;
		res.BodyInd = this.BodyInd;
		res.HeadInd = this.HeadInd;
		res.HeadLorR = this.HeadLorR;
		res.LeftRight = this.LeftRight;
		res.hisBattleMemberId = this.hisBattleMemberId;
		res.Name = this.Name;
		res.HigherLegi = this.HigherLegi;
		res.HigherType = this.HigherType;
		res.CurCount = this.CurCount;
		res.MaxCount = this.MaxCount;
		res.curHealthMaxCount = this.curHealthMaxCount;
		res.Level = this.Level;
		res.healthAnimTimeAccum = this.healthAnimTimeAccum;
		res.healthAnimFromCount = this.healthAnimFromCount;
		res.params = this.params.cloneTo();
		res.Dead = this.Dead;
		res.deadTimer = this.deadTimer;
		res.Active = this.Active;
		res.Drawed = this.Drawed;
		res.walkStayAnimationTime = this.walkStayAnimationTime;
		res.isWalkOrStay = this.isWalkOrStay;
		res.watchDirection = this.watchDirection;
		res.ai_targetAtackUnit = this.ai_targetAtackUnit;
		res.ai_targetMoveUnit = this.ai_targetMoveUnit;
		res.ai_targetMoveX = this.ai_targetMoveX;
		res.ai_targetMoveY = this.ai_targetMoveY;
		res.executableDistPunch = this.executableDistPunch == null ? null
				: this.executableDistPunch.cloneTo();
		res.pathFolower = this.pathFolower.cloneTo();
		res.pathFolowedToTargetTileX = this.pathFolowedToTargetTileX;
		res.pathFolowedToTargetTileY = this.pathFolowedToTargetTileY;
		res.forceRebuildPath = this.forceRebuildPath;
		res.iterationStayingForBouncing = this.iterationStayingForBouncing;
		res.iterationForBouncingCanAtack = this.iterationForBouncingCanAtack;
		res.iterationForBouncingCanAtackPointX = this
				.iterationForBouncingCanAtackPointX;
		res.iterationForBouncingCanAtackPointY = this
				.iterationForBouncingCanAtackPointY;
		res.bouncingPartialLeft = this.bouncingPartialLeft;
		res.bouncingSenseHWidth = this.bouncingSenseHWidth;
		res.bouncingSenseHHeight = this.bouncingSenseHHeight;
		res.ai_Atacking = this.ai_Atacking;
		res.ai_FirstTarget = this.ai_FirstTarget;
		res.ai_AtackTimeSpend = this.ai_AtackTimeSpend;
		res.atk_Target = this.atk_Target;
		res.atk_TimeAcc = this.atk_TimeAcc;
		res.btl_freezResist = this.btl_freezResist;
		res.btl_Paralize = this.btl_Paralize;
		res.btl_ParalTime = this.btl_ParalTime;
		res.btl_StandTime = this.btl_StandTime;
		res.btl_DesarmTime = this.btl_DesarmTime;
		res.btl_StopFlyTime = this.btl_StopFlyTime;
		res.btl_ProtectionTime = this.btl_ProtectionTime;
		res.btl_ProtectionPower = this.btl_ProtectionPower;
		res.btl_FlyToPointTime = this.btl_FlyToPointTime;
		res.btl_FlyToPointBaseTime = this.btl_FlyToPointBaseTime;
		res.btl_FlyToFromX = this.btl_FlyToFromX;
		res.btl_FlyToFromY = this.btl_FlyToFromY;
		res.btl_FlyToToX = this.btl_FlyToToX;
		res.btl_FlyToToY = this.btl_FlyToToY;
		res.btl_Poisoned = this.btl_Poisoned;
		res.btl_PoisPower = this.btl_PoisPower;
		res.btl_PoisTimeAcc = this.btl_PoisTimeAcc;
		res.btl_AcidPower = this.btl_AcidPower;
		res.btl_AcidTimeAcc = this.btl_AcidTimeAcc;
		res.btl_RegenPower = this.btl_RegenPower;
		res.btl_RegenTimeAcc = this.btl_RegenTimeAcc;
		res.btl_StayTimeAcc = this.btl_StayTimeAcc;
		res.btl_Inerted = this.btl_Inerted;
		res.btl_InertTimeAcc = this.btl_InertTimeAcc;
		res.btl_InertMaxTime = this.btl_InertMaxTime;
		res.btl_InertLastTimeX = this.btl_InertLastTimeX;
		res.btl_InertLastTimeY = this.btl_InertLastTimeY;
		res.btl_InertVect[0] = this.btl_InertVect[0];
		res.btl_InertVect[1] = this.btl_InertVect[1];
		res.btl_HitAccum = this.btl_HitAccum;
		res.btl_HealAccum = this.btl_HealAccum;
		res.changeDamage = this.changeDamage;
		res.changeHealth = this.changeHealth;
		res.changeAtack = this.changeAtack;
		res.changeDefence = this.changeDefence;
		res.changeSpeed = this.changeSpeed;
		res.changeMove = this.changeMove;
		res.changeRange = this.changeRange;
		res.transfromationActive = this.transfromationActive;
		res.transformationLeftTime = this.transformationLeftTime;
		if (this.transformationBackUnit == null) {
			res.transformationBackUnit = null;
		} else {
			res.transformationBackUnit = this.transformationBackUnit
					.cloneTo(new BattleUnit(null));
		}
		res.shakeActive = this.shakeActive;
		res.shakeTime = this.shakeTime;
		for (int i = 0; i < this.drawBuffsList.size(); ++i) {
			res.drawBuffsList
					.addElement(((BattleDrawBuffEffect) this.drawBuffsList
					.elementAt(i)).cloneTo());
		}
		for (int i = 0; i < this.drawHeartEffectsList.size(); ++i) {
			res.drawHeartEffectsList
					.addElement(((BattleDrawHeartEffect) this.drawHeartEffectsList
					.elementAt(i)).cloneTo());
		}
		res.drawHeartInd = this.drawHeartInd;
		res.drawHeartTime = this.drawHeartTime;
		res.drawHeartFromSide = this.drawHeartFromSide;
		res.hisInd = this.hisInd;
		res.side = this.side;
		res.drawInd = this.drawInd;
		res.lastBufPosVert = this.lastBufPosVert;
		res.lastBufMaxHeight = this.lastBufMaxHeight;
		res.lastBufWidth = this.lastBufWidth;
		res.strategGraphic = this.strategGraphic.makeClone();
		if (this.paddingsCachLeft == null) {
			res.paddingsCachLeft = null;
		} else {
			res.paddingsCachLeft = new int[this.paddingsCachLeft.length];
			System.arraycopy(this.paddingsCachLeft, 0, res.paddingsCachLeft, 0,
					this.paddingsCachLeft.length);
		}

		if (this.paddingsCachRight == null) {
			res.paddingsCachRight = null;
		} else {
			res.paddingsCachRight = new int[this.paddingsCachRight.length];
			System.arraycopy(this.paddingsCachRight, 0,
					res.paddingsCachRight, 0,
					this.paddingsCachRight.length);
		}

		return res;
	}
}
