/*
 * Simulates one battle in fixed 50 ms ticks, driven by a queue of BattleQuantumEvent objects.
 * processBattle turns elapsed wall-clock time into ticks, and each tick applies the current
 * quantum's events in four phases, interleaved with member timers, the per-unit AI, movement and
 * melee step, ranged punch flight and landing, and deadman animation. When the queue is empty, it
 * plays empty quanta on speculation after snapshotting itself with copyForStoreRestoreTo. The
 * add-events methods then either confirm those guesses or restore the snapshot and replay the
 * incoming events. All combat rolls draw from btlRandom, which is part of the copied state.
 * Simulation, event intake and drawing synchronize on the shared totalLock, while player orders
 * are buffered under a separate ordersLock and drained by pullAccumOrders.
 */
package ralroto;

import Base.Com;
import Base.GameSimpleObjectHighlight;
import Base.ImagesGlobal;

import Engine.AnimSprite;
import Engine.Camera;
import Engine.MRandom;
import Engine.MathGame;
import Engine.Mystery;

import Moduls.DrawOrderList;
import Moduls.Tile;
import Moduls.TileMap;

import ralroto.client.BattleDrawUnitOrderElement;
import ralroto.client.BattleOffscreenIcon;
import ralroto.client.BattleSkillCircle;
import ralroto.client.BattleTh;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Holds one battle's mutable state: members keyed by id, units keyed by index and also kept in
 * insertion order, up to ten deadmans, queued quanta and ranged punches in flight. Every unit add
 * and remove touches both units and unitsInOrder, so the map and the vector stay in step.
 */
public class Battle {
	/**
	 * Simulated milliseconds per tick. Under speed-up, processActiveState spends only half this
	 * much wall time per tick, but every tick still advances battleTime and all timers by the full
	 * value.
	 */
	public static final int BATTLE_TICK_TIME = 50;

	/**
	 * The only state processBattle acts on; battleState starts here and is otherwise only carried
	 * over by copyForStoreRestoreTo.
	 */
	public static final int STATE_ACTIVE = 3;
	/**
	 * Life bar geometry in pixels; the half width is derived, giving 10 for a width of 20.
	 */
	public static final int c_LifeBarWidth = 20;
	public static final int c_LifeBarHWidth = c_LifeBarWidth / 2;
	public static final int c_LifeBarHeight = 2;
	public static final int c_LifeBarHeightEnemys = 1;
	public static final int c_CountXOff = -10;
	public static final int c_CountYOff = 3;

	/**
	 * Radius used by getEnemysFriendsCount. It is compared against squared distances, so a unit
	 * exactly on the circle still counts.
	 */
	public static int c_ClosetsDist;
	
	/**
	 * Collision width and height passed to currentMap.buildPath when correcting a point from the
	 * battle center, in correctCoordToAchivable(int, int).
	 */
	public static int CD_W;
	public static int CD_H;
	public static int CD_HW;
	public static int CD_HH;

	/**
	 * These tunables have no initializer here and hold 0 until assigned. c_AcidTime, c_PoisonTime
	 * and c_RegenTime must be positive before any unit carries that effect, because iterateUnit
	 * subtracts them in while loops.
	 */
	public static int c_AcidTime;
	public static int c_DyingTime;
	public static int c_HorrorTime;
	public static int c_InertSpeed;
	public static int c_JumpDist;
	public static int[][] c_JumpOffsets;
	public static int c_JumpPause;
	public static int c_JumpSpeed;
	public static int c_OkopTime;
	public static int c_PoisonTime;
	public static int c_RegenTime;
	/**
	 * Multiplies push, pull and punch power to give the duration passed to addIntertion, so a
	 * stronger push also lasts longer.
	 */
	public static int c_battle_InertSpeed;
	public static int c_battle_add_power_legioner_vs_higher;
	public static int[] c_battle_field_margins;
	public static int c_battle_min_time_between_hits;
	/**
	 * Divisor, in thousandths, applied to poison power after each poison hit: power = power * 1000
	 * / value. With 2000 the power halves each period, and poisoning ends once it falls below
	 * 1000.
	 */
	public static int c_battle_weak_fire_new;
	public static int[] c_btl_fieldSize;
	public static int c_fix_ai_refresh_time;
	public static int c_rage_cost;
	public static final int[] ENEMY_SIDE_FAST = {1, 0};
	/**
	 * Peak height of the fly arc in iterateUnit; cz reaches it at the midpoint of the flight.
	 */
	public static int c_unit_jump_height = 30;
	/**
	 * Milliseconds a dead unit stays in the unit lists before innerIterateUnits turns it into a
	 * deadman.
	 */
	public static int c_unit_death_time_before_remove = 1500;
	/**
	 * A new unit starts with this share, in thousandths, of its hit interval already spent. With a
	 * 2000 ms interval, ai_AtackTimeSpend starts at 1800, so its first blow can come 200 ms after
	 * a target is in range.
	 */
	public static int c_unit_atack_start_cooldown_part_1000 = 900;
	public static int c_step_back_allow_time = 20000;
	/**
	 * Melee timeline: damage is applied when atk_TimeAcc first reaches the apply time (400 ms),
	 * and the attack ends at the finish time (500 ms).
	 */
	public static int c_all_apply_atacks_time = 400;
	public static int c_all_finish_atacks_time = 500;
	public static final int[][] c_ord_DrawOffs = {{-18, -10}, {-17, -25}};
	/**
	 * Minimum wall-clock gap, in ms, between two type-2 orders returned by pullAccumOrders.
	 */
	public static int c_battle_time_between_actions_temporal = 1200;
	public static int c_rage_distance = 50;
	/**
	 * addRage grants c_rage_AddVal rage for each full c_rage_AddTime ms accumulated by the
	 * player's avatar.
	 */
	public static int c_rage_AddVal = 50;
	public static int c_rage_AddTime = 3000;
	/**
	 * Bounds, in thousandths, of the random factor in a rage punch's push power, which is then
	 * scaled by c_battle_rage_push_100. activateDistPunch skips the roll and uses 1000 if min
	 * exceeds max.
	 */
	public static int c_battle_rage_push_min_rnd_d3 = 100;
	public static int c_battle_rage_push_max_rnd_d3 = 1000;
	public static int c_battle_rage_push_100 = 1000;
	/**
	 * Indexed by rage level, which activateDistPunch clamps to 1..length-1, so entry 0 is not
	 * reached there. The last c_rage_Levels entry is also the divisor for rage push power.
	 */
	public static int[] c_rage_Bushs = {0, 9, 10, 11};
	public static int[] c_rage_Coofs_int = {100, 200, 300};
	public static int[] c_rage_Levels = {100, 200, 300};
	public static int[] c_rage_Colors = {8355711, 16776960, 16711680};
	/**
	 * Rage added to the avatar's member on each melee hit it lands, unless rage is stopped.
	 */
	public static int c_rage_Add = 50;
	public static int c_rage_Sub = 10;
	public static int c_ShowValTime = 1200;
	/**
	 * Random spread for damage and healing: a roll of nextInt(max - min) + min, divided by 1000. A
	 * nextInt result of 700 gives 1200, that is 1.2 times the base.
	 */
	public static int c_battle_action_random_min = 500;
	public static int c_battle_action_random_max = 1500;
	public static final int[] c_atack_images_inds = {1, 2, 3, 5, 7, 15, 14, 17, 19, 21, 23, 24, 16, 20, 22, 25, 26, 27,
			18, 28, 29, 30, 31, 32, 33, 34};
	/**
	 * Indexed by the attacker's bushInd in applyPunchParams, so bushInd must stay below 26, the
	 * length of this array.
	 */
	public static final int[] c_heart_images_inds = {36, -1, 36, -1, -1, 36, 36, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1, 38, 37, -1, -1, -1, -1};

	/**
	 * Simulated battle time in ms, advanced by exactly one tick length per executed tick.
	 */
	private int battleTime;
	
	/**
	 * Cap on empty quanta that tickOnce will play on speculation before it stops advancing and
	 * waits for real events.
	 */
	public static final int EMPTY_EVENTS_COMPENSATON_MAX_COUNT = 10;

	/**
	 * Seeded from the stream. Combat rolls draw from it in tick order, and copyForStoreRestoreTo
	 * clones it, so a restored snapshot resumes from the snapshot's generator state.
	 */
	private MRandom btlRandom;

	/**
	 * Start point for paths in correctCoordToAchivable, and the point returned when no path is
	 * found.
	 */
	private int centerCorrectCoordX;
	private int centerCorrectCoordY;

	/**
	 * playerMember is the full record read from the stream; playerMemberSmall is the members entry
	 * with the same id and stays null if none matches.
	 */
	private BattleMember playerMember;
	private BattleMemberSmall playerMemberSmall;

	/**
	 * Set when a null entry is dequeued. From then on ticks run with empty quanta and no
	 * speculation or snapshots.
	 */
	private boolean wasEnd = false;

	/**
	 * Highest unit index handed out; addUnitToBattle pre-increments it, so a fresh battle's first
	 * unit gets index 0.
	 */
	private int lastUnitInd = -1;

	private int battleState = STATE_ACTIVE;


	private Hashtable members = new Hashtable();

	private BattleUnit playerAvatar = null;
	
	/**
	 * Lookup by hisInd for getUnit, while unitsInOrder fixes the order of iteration, target ties
	 * and drawing.
	 */
	private Hashtable units = new Hashtable();
	private Vector unitsInOrder = new Vector(); 
	/**
	 * Recent deadmans, capped at ten by addDeadman.
	 */
	private Vector deadmans = new Vector();


	/**
	 * Wall-clock time already converted into ticks; -1 means not started. It is public so a
	 * following battle or a rollback can resume from it.
	 */
	public long lastTickTime = -1;
	private int curTickInd = 0;
	/**
	 * Positive while empty quanta have been played on speculation and not yet matched by incoming
	 * events. tickOnce treats a negative value as ticks to skip, counting it up to 0.
	 */
	private int emptyQuantumEventsCompensationCount = 0;
	/**
	 * Speculative empty quanta that were later matched by real empty events since the snapshot was
	 * taken.
	 */
	private int emptyQuantumEventsCompensationConfirmedEmptyQuantsCount = 0;
	/**
	 * Snapshot taken just before the first speculative quantum, restored when a guess turns out
	 * wrong.
	 */
	private Battle emptyQuantumEventsCompensationSavedBattleState = null;
	/**
	 * FIFO of incoming quanta; a null entry marks the end of the battle.
	 */
	private Vector quantumEventsAccumed = new Vector();

	/**
	 * Ranged punches that are flying or showing their impact animation; calculateDistPunchs
	 * removes them when the animation ends.
	 */
	private Vector distPunchs = new Vector();

	private boolean isCanRunFromBattle = true;

	/**
	 * Remaining ticks to run at half wall time so a backlog of queued quanta drains faster.
	 */
	private int speedUpForQuantsCount = 0;

	/**
	 * Ring buffer of queue sizes seen by the last ten addEventsWithSpeedCorrection calls.
	 */
	private int[] lastFewLeftEventsCounters = new int[10];
	private int lastFewLeftEventsCountersIndex = 0;


	/**
	 * Orders waiting for pullAccumOrders. Only the newest type-2 order is kept, in
	 * accumSecondOrder.
	 */
	private Vector accumOrders = new Vector();
	private BattleOrder accumSecondOrder = null;
	/**
	 * Separate from totalLock, so giveOrder and pullAccumOrders do not wait for a running tick.
	 */
	private final Object ordersLock = new Object();
	private long lastApplySecondTime = 0;
	private TileMap currentMap;
	/**
	 * UI state for an order in progress; applyEvent clears it when a punch from the player's
	 * member arrives.
	 */
	public int drawUnDoneAct = -1;
	public boolean hasUnDoneAct = false;
	public int hasUnDoneActSendNum = 0;
	public int unDoneActTarget = -1;
	/**
	 * Shared lock for the simulation, event intake and drawing. Java monitors are reentrant, so
	 * helpers like getUnit can lock it again inside a tick.
	 */
	private final Object totalLock;
	
	/**
	 * With a null stream this yields an empty shell used as a snapshot target; its btlRandom and
	 * playerMember stay null until copyForStoreRestoreTo fills them.
	 */
	public Battle( TileMap currentMap, DataInputStream dis, Object totalLock) throws Exception {
		this.currentMap = currentMap;
		this.totalLock = totalLock;
		if (dis != null) {
			loadFromStream(dis);
		}
	}
	
	// percentChange is in thousandths of a percent; a non-zero value never drops to zero
	public static long percentLogic( long baseVal, int percentChange) {
		// Positive changes multiply by (100000 + p) / 100000, and negative ones divide by (100000
		// - p) / 100000, so the two are not mirror images. For 1000: +50000 gives 1500, and -50000
		// gives 100000*1000/150000 = 666. For base 1 with -50000, the division gives 0, which max
		// lifts to 1; for -1000 with -50000 the result is -666.
		return baseVal != 0 ? 
					baseVal > 0 ? 
						percentChange < 0 ? 
							Math.max( 1, 100000 * baseVal / (100000 - percentChange))
							:
							(100000 + percentChange) * baseVal / 100000
					:
						percentChange < 0 ? 
							Math.min( -1, 100000 * baseVal / (100000 - percentChange))
							:
							(100000 + percentChange) * baseVal / 100000
				:
					0;
	}

	public void addUnitToBattle(BattleMemberSmall member, BattleUnit unit, int[] coord) {
		// Indices come from one counter, so units added later, including spawned ones, get higher
		// indices than earlier ones.
		lastUnitInd++;
		unit.side = member.side;
		unit.hisInd = lastUnitInd;
		unit.HeadLorR = member.side == 1;
		unit.LeftRight = member.side;
		unit.hisBattleMemberId = member.id;
		// Freeze resistance is copied from the member at add time; later changes to gpEffects do
		// not reach this unit.
		unit.btl_freezResist =  member.gpEffects[ 13];
		// The cast happens after the multiply and divide, so fractional milliseconds are
		// truncated.
		unit.ai_AtackTimeSpend = (int)(unit.getRealTimeBetweenHitsMs() * c_unit_atack_start_cooldown_part_1000 / 1000);
		// A bushInd of -2 means the sprite comes from the member. A member value of 0 then becomes
		// 1 for archers and 2 for others, so 0 is not kept.
		if( unit.bushInd == -2){
			unit.bushInd = member.atackSprite;
			if( unit.bushInd == 0 && unit.params.isArcher){
				unit.bushInd = 1;
			} else if( unit.bushInd == 0){
				unit.bushInd = 2;
			}
		}
		// Even sides face direction 0 and odd sides face 1, matching HeadLorR, which is true only
		// for side 1.
		unit.watchDirection = (byte)(member.side % 2 == 0 ? 0 : 1);

		unit.cx = (short) coord[0];
		unit.cy = (short) coord[1];

		// playerMember must already be set; otherwise this dereference fails for any avatar unit.
		if( unit.playersAvatar && unit.hisBattleMemberId == playerMember.id){
			playerAvatar = unit;
		}
		
		// Re-adding a unit with an existing index replaces the map entry but appends a second
		// vector entry, so indices must be unique.
		units.put( new Integer( unit.hisInd), unit);
		unitsInOrder.addElement( unit);
	}
	
	public void addDeadman( short cx, short cy, boolean playersAvatar, byte watchDirection, boolean animate){
		deadmans.addElement( new BattleDeadman( cx, cy, playersAvatar, watchDirection, animate));
		// Only the ten most recent deadmans are kept; the oldest drops first.
		if( deadmans.size() > 10){
			deadmans.removeElementAt( 0);
		}
	}

	/**
	 * Carrying the previous battle's tick clock means elapsed time is measured from that battle's
	 * last tick instead of restarting at now. The rollback in
	 * analyzeAddingEventsByHavingEmptyQuantumEventsCompensation reuses it to restore its own
	 * clock.
	 */
	public void setsAfterThisBattleIncomeActualFromPreviousBattle( long prevBattleLastTickTime){
		this.lastTickTime = prevBattleLastTickTime;
	}

	public void processBattle() {
		synchronized (totalLock) {
			// States other than STATE_ACTIVE do nothing, so the battle only advances while active.
			switch (battleState) {
			case STATE_ACTIVE:
				processActiveState();
				break;
			}
		}
	}
	
	public void processActiveState() {
		// The first call anchors the clock, so no ticks run until at least one tick length of wall
		// time has passed.
		if( lastTickTime == -1){
			lastTickTime = Mystery.currentTimeMillis;
		}

		long pr = Mystery.currentTimeMillis;
		long currentFrameTime = pr - lastTickTime;


		// realTick is what the simulation advances per tick; fixTick is the wall time each tick
		// costs.
		final int realTick = BATTLE_TICK_TIME;
		int fixTick;
		// while catching up with queued events, ticks are consumed twice as fast
		if( speedUpForQuantsCount > 0){
			fixTick = realTick / 2;
		} else {
			fixTick = realTick;
		}
		// The step is fixed before the loop, so a speed-up that runs out partway through still
		// uses half steps for this call. With 130 ms elapsed: no speed-up gives 2 ticks and 30 ms
		// carried over; speed-up gives 5 ticks of 25 ms, each simulating 50 ms.
		while (currentFrameTime >= fixTick) {
			lastTickTime += fixTick;
			currentFrameTime -= fixTick;

			if( speedUpForQuantsCount > 0){
				speedUpForQuantsCount--;
			}
			// The result is ignored: when tickOnce declines to advance (compensation cap reached
			// or copy failed), lastTickTime has still moved on, so that wall time is not replayed
			// later.
			if
			(
				tickOnce( realTick, true)
			){
			}
		} 
	}

	private boolean tickOnce(int realTick, boolean mainBattleObject) {
		// Chooses the quantum for this tick (queued, empty after the end, or a speculative empty),
		// then runs the fixed phase order below.
		BattleQuantumEvent curQuantumEvent;
		if (quantumEventsAccumed.size() == 0) {
			// After the end marker, every tick simply plays an empty quantum with no snapshot
			// bookkeeping.
			if (wasEnd) {
				curQuantumEvent = new BattleQuantumEvent(new BattleEvent[0]);
			} else {
				// At the cap the tick is refused, so at most EMPTY_EVENTS_COMPENSATON_MAX_COUNT
				// guessed quanta can need replaying.
				if (emptyQuantumEventsCompensationCount >= EMPTY_EVENTS_COMPENSATON_MAX_COUNT) {
					return false;
				}
				// A negative count skips ticks one at a time until it reaches 0.
				if (emptyQuantumEventsCompensationCount < 0) {
					emptyQuantumEventsCompensationCount++;
					return false;
				}
				// no events arrived in time: play an empty quantum, remembering the state to roll back to
				boolean successCopy = true;
				try {
					// A snapshot is taken only when no guess is pending; later speculative quanta
					// in the same run share it, so rollback returns to the state before the first
					// guess.
					if( emptyQuantumEventsCompensationCount == 0) {
						Battle tmpBattle = new Battle( currentMap, null, totalLock);
						copyForStoreRestoreTo( tmpBattle);
						emptyQuantumEventsCompensationSavedBattleState = tmpBattle;
						emptyQuantumEventsCompensationConfirmedEmptyQuantsCount = 0;
					}
				} catch (Exception e) {
					// If the copy fails, the tick is skipped rather than played without a way to
					// roll back.
					e.printStackTrace();
					successCopy = false;
				}
				if( !successCopy){
					return false;
				}
				curQuantumEvent = new BattleQuantumEvent(new BattleEvent[0]);
				emptyQuantumEventsCompensationCount++;
			}
		} else {
			// Queued quanta are consumed strictly in arrival order, one per tick.
			curQuantumEvent = (BattleQuantumEvent) quantumEventsAccumed.elementAt(0);
			quantumEventsAccumed.removeElementAt(0);
			// A null entry is the end marker: it still costs one tick, played as an empty quantum.
			if (curQuantumEvent == null) {
				wasEnd = true;
				curQuantumEvent = new BattleQuantumEvent(new BattleEvent[0]);
			}

			// A real dequeue clears a negative skip count; a positive count is left for the
			// add-events path to reconcile.
			if (emptyQuantumEventsCompensationCount <= 0) {
				emptyQuantumEventsCompensationCount = 0;
			}
		}


		// Events are applied with phase 0 to 3 between the simulation steps. Moving a step across
		// a phase call changes which events see its effects within the tick.
		curQuantumEvent.applyEvents(this, 0);
		
		processMembers( realTick);
		
		battleTime += realTick;

		curQuantumEvent.applyEvents(this, 1);

		innerIterateUnits(realTick);

		curQuantumEvent.applyEvents(this, 2);
		
		calculateDistPunchs(realTick);

		curQuantumEvent.applyEvents(this, 3);

		animateSecondaryElements( realTick);

		// Counts executed ticks, including speculative ones; a rollback restores the snapshot's
		// value.
		curTickInd++;
		return true;
	}
	
	private void animateSecondaryElements( int realTick) {
		for( int i = 0; i < deadmans.size(); i++){
			BattleDeadman deadman = (BattleDeadman) deadmans.elementAt( i);
			deadman.animate( realTick);
		}
	}

	private void processMembers( final int realTick) {
		Enumeration enu = members.elements();
		while( enu.hasMoreElements()){
			final BattleMemberSmall member = (BattleMemberSmall) enu.nextElement();
			// Stop-rage time counts down and clamps at 0.
			if( member.stopRageTime > 0){
				member.stopRageTime -= realTick;
				if( member.stopRageTime <= 0){
					member.stopRageTime = 0;
				}
			}
			// Walks backwards so removing an expired entry does not skip the next one. Element 0
			// of each entry is its remaining time.
			for( int i = member.stopedItems.size() - 1; i >= 0; i--){
				final int[] els = (int[]) member.stopedItems.elementAt( i);
				els[ 0] -= realTick;
				if( els[ 0] <= 0){
					member.stopedItems.removeElementAt( i);
				}
			}
		}

		// Bottle cooldowns run only for playerMember, which must be non-null here.
		enu = playerMember.bottlesBySlot.elements();
		while( enu.hasMoreElements()){
			final BattleBottle bottle = (BattleBottle) enu.nextElement();
			if( bottle.cooldownTimeCur > 0){
				bottle.cooldownTimeCur = Math.max( 0, bottle.cooldownTimeCur - realTick);
			}
		}
	}
	
	public void copyForStoreRestoreTo( final Battle toBattle) throws Exception {
		// This works in both directions: snapshotting into a fresh Battle and restoring a snapshot
		// into this one. Fields that are not written here, such as accumOrders, drawUnDoneAct and
		// hasUnDoneAct, keep the target's values.
		toBattle.wasEnd = this.wasEnd;
		toBattle.currentMap = currentMap;
		toBattle.centerCorrectCoordX = this.centerCorrectCoordX;
		toBattle.centerCorrectCoordY = this.centerCorrectCoordY;
		toBattle.lastUnitInd = this.lastUnitInd;
		toBattle.battleState = this.battleState;
		// Cloning the generator keeps rolls after a restore following the snapshot's state rather
		// than the live one.
		toBattle.btlRandom = this.btlRandom.cloneTo();
		toBattle.battleTime = this.battleTime;
		toBattle.lastTickTime = this.lastTickTime;
		toBattle.curTickInd = this.curTickInd;
		toBattle.emptyQuantumEventsCompensationCount = this.emptyQuantumEventsCompensationCount;
		toBattle.emptyQuantumEventsCompensationConfirmedEmptyQuantsCount = this.emptyQuantumEventsCompensationConfirmedEmptyQuantsCount;
		// The snapshot reference itself is shared, not cloned.
		toBattle.emptyQuantumEventsCompensationSavedBattleState = emptyQuantumEventsCompensationSavedBattleState;
		toBattle.isCanRunFromBattle = this.isCanRunFromBattle;

		toBattle.speedUpForQuantsCount = this.speedUpForQuantsCount;
		toBattle.lastFewLeftEventsCountersIndex = this.lastFewLeftEventsCountersIndex;
		// A fresh array, so the ring buffers of the two battles do not alias.
		toBattle.lastFewLeftEventsCounters = new int[ lastFewLeftEventsCounters.length];
		System.arraycopy( lastFewLeftEventsCounters, 0, toBattle.lastFewLeftEventsCounters, 
								0, lastFewLeftEventsCounters.length);

		// Members are cloned with the target battle as owner, and playerMemberSmall is re-linked
		// by id to the clone.
		toBattle.playerMemberSmall = null;
		toBattle.members.clear();
		Enumeration elements = this.members.elements();
		while( elements.hasMoreElements()){
			BattleMemberSmall el = ((BattleMemberSmall) elements.nextElement()).clone( toBattle);
			toBattle.members.put( new Integer( el.id), el);
			if( this.playerMemberSmall != null && el.id == this.playerMemberSmall.id){
				toBattle.playerMemberSmall = el;
			}
		}

		if( playerMember == null){
			toBattle.playerMember = null;
		} else {
			toBattle.playerMember = playerMember.clone( toBattle);
		}

		// Units are cloned after playerMember, so the avatar check compares against the target's
		// own player member id.
		toBattle.units.clear();
		toBattle.unitsInOrder.removeAllElements();
		elements = this.unitsInOrder.elements();
		while( elements.hasMoreElements()){
			BattleUnit el = (BattleUnit) elements.nextElement();
			BattleUnit clone = el.cloneTo( new BattleUnit( null));
			toBattle.units.put( new Integer( clone.hisInd), clone);
			toBattle.unitsInOrder.addElement( clone);
			if( toBattle.playerMember != null && clone.playersAvatar && clone.hisBattleMemberId == toBattle.playerMember.id){
				toBattle.playerAvatar = clone;
			}
		}

		
		
		// Queued quanta, in-flight punches and deadmans are replaced by clones of the source's
		// entries, keeping order.
		toBattle.quantumEventsAccumed.removeAllElements();
		for( int i = 0; i < quantumEventsAccumed.size(); i++){
			toBattle.quantumEventsAccumed.addElement( ((BattleQuantumEvent) quantumEventsAccumed.elementAt( i)).cloneTo());
		}
		toBattle.distPunchs.removeAllElements();
		for( int i = 0; i < distPunchs.size(); i++){
			toBattle.distPunchs.addElement( ((BattleDistPunch) distPunchs.elementAt( i)).cloneTo());
		}
		toBattle.deadmans.removeAllElements();
		for( int i = 0; i < deadmans.size(); i++){
			toBattle.deadmans.addElement( ((BattleDeadman) deadmans.elementAt( i)).cloneTo());
		}
	}
	
	public void loadFromStream( DataInputStream dis) throws Exception {
		
		// The read order below must match the writer exactly: tick index, random seed, end flag,
		// player member, last unit index, member list, unit list, battle time, punches, deadmans,
		// run-away flag and center coordinates.
		curTickInd = dis.readInt();
		
		
		
		
		// The random generator is rebuilt from a seed, not from a full generator state.
		btlRandom = new MRandom(dis.readLong());

		wasEnd = dis.readBoolean();

		// The player member is read before the member list so the matching small member can be
		// linked during that loop.
		playerMember = new BattleMember(this, dis);
		playerMemberSmall = null;


		lastUnitInd = dis.readInt();

		members = new Hashtable();
		// Each list is prefixed by its int count.
		int pr0 = dis.readInt();
		for (int i = 0; i < pr0; i++) {
			BattleMemberSmall battleMemberSmall = new BattleMemberSmall( this, dis);
			members.put(new Integer(battleMemberSmall.id), battleMemberSmall);
			if( battleMemberSmall.id == playerMember.id){
				playerMemberSmall = battleMemberSmall;
			}
		}

		playerAvatar = null;
		units = new Hashtable();
		unitsInOrder = new Vector(); 
		int pr = dis.readInt();
		for (int i = 0; i < pr; i++) {
			BattleUnit unit = new BattleUnit( dis);
			units.put(new Integer(unit.hisInd), unit);
			unitsInOrder.addElement( unit);
			if( unit.playersAvatar && unit.hisBattleMemberId == playerMember.id){
				playerAvatar = unit;
			}
		}

		battleTime = dis.readInt();
		
		// Punches are appended to the existing vector, while deadmans are cleared first.
		int pr2 = dis.readInt();
		for (int i = 0; i < pr2; i++) {
			BattleDistPunch distPunch = new BattleDistPunch( dis);
			distPunchs.addElement( distPunch);
		}

		int pr3 = dis.readInt();
		deadmans.removeAllElements();
		for (int i = 0; i < pr3; i++) {
			BattleDeadman deadman = new BattleDeadman( dis);
			deadmans.addElement( deadman);
		}
		
		isCanRunFromBattle = dis.readBoolean();

		centerCorrectCoordX = dis.readInt();
		centerCorrectCoordY = dis.readInt();
	}
	
	/**
	 * Returns the live vector, not a copy; getUnitsArray gives a snapshot taken under the lock.
	 */
	public Vector getUnits() {
		return unitsInOrder;
	}

	public BattleMember getPlayerMember() {
		return playerMember;
	}
	
	public BattleMemberSmall getPlayerMemberSmall() {
		return playerMemberSmall;
	}
	
	public int getBattleTime() {
		return battleTime;
	}
	
	/**
	 * Returns null for removed or unknown indices; callers in this class check for null before
	 * use.
	 */
	public BattleUnit getUnit( int ind) {
		synchronized (totalLock){
			BattleUnit bu = (BattleUnit) units.get( new Integer( ind));
			return bu;
		}
	}

	public BattleMemberSmall getBattleMember( int memberId) {
		synchronized (totalLock){
			BattleMemberSmall bu = (BattleMemberSmall) members.get( new Integer( memberId));
			return bu;
		}
	}
	
	public BattleUnit getPlayerAvatarUnit() {
		synchronized (totalLock){
			if( playerMember != null){
				// Scans only the player member's hisUnits ids, skipping any whose unit is gone.
				Enumeration enu = playerMember.hisUnits.elements();
				while( enu.hasMoreElements()){
					final BattleUnit unit = getUnit( ((Integer) enu.nextElement()).intValue());
					if( unit != null && unit.playersAvatar){
						return unit;
					}
				}
			}
			return null;
		}
	}

	public int getLeftQuantumEventsCount() {
		synchronized (totalLock){
			return quantumEventsAccumed.size();
		}
	}

	protected void addEventsWithSpeedCorrection(Vector events) {
		// An empty batch changes nothing, not even the backlog history.
		if( events.size() > 0){
			synchronized (totalLock){
				if( !analyzeAddingEventsByHavingEmptyQuantumEventsCompensation( events))
				{
					// speed up by the smallest backlog seen over the last few additions
					lastFewLeftEventsCounters[ lastFewLeftEventsCountersIndex] = quantumEventsAccumed.size();
					// The buffer starts as zeros, so the minimum stays 0 and no speed-up happens
					// until ten additions in a row each found a backlog.
					lastFewLeftEventsCountersIndex++;
					if( lastFewLeftEventsCountersIndex >= lastFewLeftEventsCounters.length){
						lastFewLeftEventsCountersIndex = 0;
					}
					int min = Integer.MAX_VALUE;
					for( int i = 0; i < lastFewLeftEventsCounters.length; i++){
						min = Math.min( min, lastFewLeftEventsCounters[ i]);
					}
					min = (min == Integer.MAX_VALUE) ? 0 : min;
					// If the smallest recent backlog was 3 quanta, speedUpForQuantsCount becomes
					// (3 - 1) * 2 = 4 half-length ticks. One quantum of backlog is tolerated
					// without speed-up.
					speedUpForQuantsCount = Math.max( 0, min - 1) * 2;
					for (int i = 0; i < events.size(); i++) {
						this.quantumEventsAccumed.addElement(events.elementAt(i));
					}
				}
			}
		}
	}
	
	protected void addEventsWithoutSpeedCorrection(Vector events) {
		// Same intake without touching the speed-up history; a null vector is accepted and
		// ignored.
		if( events != null && events.size() > 0){
			synchronized (totalLock){
				if( !analyzeAddingEventsByHavingEmptyQuantumEventsCompensation( events))
				{
					for (int i = 0; i < events.size(); i++) {
						this.quantumEventsAccumed.addElement(events.elementAt(i));
					}
				}
				
			}
		}
	}

	// returns true when the incoming events were already consumed by the compensation logic
	private boolean analyzeAddingEventsByHavingEmptyQuantumEventsCompensation( Vector events) {
		if( emptyQuantumEventsCompensationCount > 0){
			// Only relevant while speculative empty quanta are pending. Otherwise the caller
			// appends the events as usual.
			int removeFromIncomeEventsEmptyFirstCount = 0;
			
			// Leading empty quanta match pending guesses one for one: each lowers the pending
			// count and raises the confirmed count. The first non-empty or null entry stops the
			// matching.
			for( int i = 0; i < events.size() && emptyQuantumEventsCompensationCount > 0; i++){
				BattleQuantumEvent event = (BattleQuantumEvent) events.elementAt( i);
				if( event == null || event.battleEvents.length != 0){
					break;
				} else {
					removeFromIncomeEventsEmptyFirstCount++;
					emptyQuantumEventsCompensationCount--;
					emptyQuantumEventsCompensationConfirmedEmptyQuantsCount++;
				}
			}

			final int baseEventsCount = events.size();
			// Matched entries are dropped, since they were already played as guesses.
			for( int i = 0; i < removeFromIncomeEventsEmptyFirstCount; i++){
				events.removeElementAt( 0);
			}
			if( events.size() > 0 && emptyQuantumEventsCompensationCount > 0){
				// a real event arrived where an empty quantum was guessed: roll back and replay
				Battle savedBattleState = this.emptyQuantumEventsCompensationSavedBattleState;
				// The snapshot is detached before restoring, so the restored state's own snapshot
				// field governs any later speculation.
				this.emptyQuantumEventsCompensationSavedBattleState = null;
				final int savedEmptyQuantumEventsCompensationCount = emptyQuantumEventsCompensationCount;
				final int savedEmptyQuantumEventsCompensationConfirmedEmptyQuantsCount = emptyQuantumEventsCompensationConfirmedEmptyQuantsCount;
				final long saveLastTickTime = lastTickTime;
				try {
					// Restoring overwrites the compensation counters with the snapshot's values,
					// which is why the current counts and clock were saved just above.
					savedBattleState.copyForStoreRestoreTo( this);

					
				} catch (Exception e) {
					// If the restore fails, the error is reported and true is returned, so this
					// batch is not queued.
					Com.SendMistace("Error in restore battle", true, true, e);
					return true;
				}
				
				// The queue is rebuilt as confirmed empties followed by the remaining incoming
				// events, so replay re-runs the confirmed ticks before the real ones.
				for( int i = 0; i < savedEmptyQuantumEventsCompensationConfirmedEmptyQuantsCount; i++){
					quantumEventsAccumed.addElement( new BattleQuantumEvent( new BattleEvent[ 0]));
				}
				for( int i = 0; i < events.size(); i++){
					quantumEventsAccumed.addElement( events.elementAt( i));
				}

				// This sum equals the number of guesses pending before this batch. Example: 4
				// guesses pending, a batch of 6 whose first entry is empty, none confirmed
				// earlier. Then removed = 1, still pending = 3, confirmed = 1 and the sum is 4.
				// Since 4 > 6/2 but 4 <= 6, speed-up = min(4, 3) = 3 and replayed ticks = -1 + 1 +
				// 3 = 3, covering the confirmed empty and two new events.
				final int uncofirmedEmptyCount = removeFromIncomeEventsEmptyFirstCount + savedEmptyQuantumEventsCompensationCount;
				final int speedUpIncomeEventsCount;
				if( uncofirmedEmptyCount <= baseEventsCount / 2){
					speedUpIncomeEventsCount = uncofirmedEmptyCount;
				} else if( uncofirmedEmptyCount <= baseEventsCount){
					speedUpIncomeEventsCount = Math.min( uncofirmedEmptyCount, baseEventsCount / 2);
				} else {
					speedUpIncomeEventsCount = uncofirmedEmptyCount / 2;
				}
				// Ticks replayed immediately, so the restored battle catches up toward where the
				// speculative run had got to instead of lagging behind.
				final int tickEventsCount = 
					-removeFromIncomeEventsEmptyFirstCount + savedEmptyQuantumEventsCompensationConfirmedEmptyQuantsCount + speedUpIncomeEventsCount;
				for( int i = 0; i < tickEventsCount; i++){
					tickOnce( Battle.BATTLE_TICK_TIME, true);
				}
				
				// The replay already caught up, so no extra half-step speed-up is scheduled.
				speedUpForQuantsCount = 0;
				
				// Restores the wall-clock position saved before the restore, so the replay does
				// not trigger a second round of catch-up ticks.
				setsAfterThisBattleIncomeActualFromPreviousBattle( saveLastTickTime);
				
				return true;
			} else {
				// All guesses are confirmed: the snapshot is discarded and the counters reset.
				if( emptyQuantumEventsCompensationCount <= 0){
					emptyQuantumEventsCompensationSavedBattleState = null;
					this.emptyQuantumEventsCompensationConfirmedEmptyQuantsCount = 0;
					this.emptyQuantumEventsCompensationCount = 0;
				} else {
					// With more than three confirmed and guesses still pending, the snapshot is
					// advanced by the confirmed empties, so a later rollback replays fewer ticks.
					// The snapshot's queue gets one empty quantum per tick, which its tickOnce
					// dequeues.
					if( emptyQuantumEventsCompensationConfirmedEmptyQuantsCount > 3){
						for( int i = 0; i < emptyQuantumEventsCompensationConfirmedEmptyQuantsCount; i++){
							this.emptyQuantumEventsCompensationSavedBattleState.quantumEventsAccumed.addElement( new BattleQuantumEvent( new BattleEvent[ 0]));
							this.emptyQuantumEventsCompensationSavedBattleState.tickOnce( Battle.BATTLE_TICK_TIME, false);
						}
						this.emptyQuantumEventsCompensationConfirmedEmptyQuantsCount = 0;
					}
				}
				// True only when every incoming entry was consumed as a confirmed guess; otherwise
				// the caller appends what is left.
				return events.size() > 0 ? false : true;
			}
		} else {
			return false;
		}
	}
	
	
	protected boolean applyEvent( BattleEvent event) {
		// Only event types 0, 1, 5, 6, 7 and 12 act; any other type is ignored, and the method
		// returns true in every case.
		switch (event.eventType) {
		// A targeting order; byPlayer is true, so it also clears any pending punch and adds a draw
		// order.
		case 0: {
			BattleUnit unit = getUnit( event.setTargetUnitInd);
			if ( unit != null) {
				setTargetByPlayerOrAI( unit, event.setTargetTargetInd, event.setTargetTargetX, event.setTargetTargetY, true);
			}
		}
			break;
		// The punch becomes the attacker's pending punch. If the attacker belongs to the player,
		// the UI's undone-act marker is cleared.
		case 1:{
			startDistPunchExecution( event.addPunchPunch);
			BattleUnit unit = getUnit( event.addPunchPunch.atackerInd);
			if( unit != null && unit.hisBattleMemberId == playerMember.id){
				drawUnDoneAct = -1;
				hasUnDoneAct = false;
			}
		}
			break;
		case 5:{
			// Removes the member and its listed units. Living ones leave an animated deadman, and
			// removing the player's avatar clears the cached reference.
			members.remove( new Integer( event.removeMemberId));
			for( int i = 0; i < event.removeMemberUnits.length; i++){
				int remUnit = event.removeMemberUnits[ i];
				BattleUnit unitRes = (BattleUnit) units.remove( new Integer( remUnit));
				unitsInOrder.removeElement( unitRes);
				if( unitRes != null && !unitRes.Dead){
					addDeadman( unitRes.cx, unitRes.cy, unitRes.playersAvatar, unitRes.watchDirection, true);
				}
				if( unitRes != null && unitRes.playersAvatar && unitRes.hisBattleMemberId == playerMember.id){
					playerAvatar = null;
				}
			}
		}
			break;
		case 6:{
			// The incoming member is bound to this battle before it is stored by id.
			event.addMemberMember.hisBattle = this; 
			members.put( new Integer( event.addMemberMember.id), event.addMemberMember);
		}
			break;
		case 7:{
			// The owning member must already be present, since addUnitToBattle reads its fields;
			// the unit keeps the position it arrived with.
			BattleMemberSmall battleMemberSmall = (BattleMemberSmall) members.get( new Integer( event.addUnitUnit.hisBattleMemberId));
			addUnitToBattle(battleMemberSmall, event.addUnitUnit, new int[] { event.addUnitUnit.cx,
					event.addUnitUnit.cy });
		}
			break;
		case 12:{
			// Bottles are only tracked for the local player's member.
			if( playerMember.id == event.addBottleMemberId){
				playerMember.readBottle( event.addBottleBottle);
			}
		}
		}
		return true;
	}
	
	
	public void innerIterateUnits(int time) {
		int i;
		
		
		// Reset each tick because only the player's avatar iteration sets them; with no avatar
		// they stay 0.
		playerMember.avatarEnemysCount = 0;
		playerMember.avatarFriendsCount = 0;
		Enumeration enu = unitsInOrder.elements();
		while( enu.hasMoreElements()){
			final BattleUnit battleUnit = (BattleUnit) enu.nextElement();
			battleUnit.processAnimation( time);
			
			iterateUnit( battleUnit, time);
		}
		
		// Removal runs backwards, after all units were iterated, so a unit that died this tick is
		// still processed before it can be removed.
		for( i = unitsInOrder.size() - 1; i >= 0; i--){
			final BattleUnit battleUnit = (BattleUnit) unitsInOrder.elementAt( i);
			if( battleUnit.Dead && battleUnit.deadTimer >= c_unit_death_time_before_remove){
				addDeadman( battleUnit.cx, battleUnit.cy, battleUnit.playersAvatar, battleUnit.watchDirection, false);
				units.remove( new Integer( battleUnit.hisInd));
				unitsInOrder.removeElementAt( i);
			}
		}
		
		// Separation runs last, on positions after all movement and knockback of this tick.
		enu = unitsInOrder.elements();
		while( enu.hasMoreElements()){
			final BattleUnit battleUnit = (BattleUnit) enu.nextElement();
			pullStayingUnitFromOthers( battleUnit);
		}
	}
	
	public void iterateUnit(BattleUnit battleUnit, int time) {
		// The neighbour counts shown for the player come from the avatar's own surroundings.
		if( battleUnit.playersAvatar && battleUnit.hisBattleMemberId == playerMember.id){
			
			final int[] cEF = getEnemysFriendsCount( battleUnit);
			playerMember.avatarEnemysCount = cEF[ 0];
			playerMember.avatarFriendsCount = cEF[ 1];
		}
		
		// Height is reset every tick; only the fly branch below sets a non-zero value.
		battleUnit.cz = 0;
		battleUnit.iterationStayingForBouncing = false;
		battleUnit.iterationForBouncingCanAtack = false;
		
		// When a transformation's time runs out, the unit reverts in the same tick.
		if( battleUnit.transfromationActive){
			battleUnit.transformationLeftTime -= time;
			if( battleUnit.transformationLeftTime <= 0){
				battleUnit.transformBack();
			}
		}
		
		// A pending punch fires at once unless its effect has a distance limit; then it waits
		// until the target unit, or the ground point if that unit is gone, is within that
		// distance.
		if( battleUnit.executableDistPunch != null){
			boolean allow = true;
			if( battleUnit.executableDistPunch.bottleEffect.distance > 0){
				allow = false;
				int tx = battleUnit.executableDistPunch.groundX, ty = battleUnit.executableDistPunch.groundY;
				if( battleUnit.executableDistPunch.targetInd >= 0){
					BattleUnit targetUnit = getUnit( battleUnit.executableDistPunch.targetInd);
					if( targetUnit != null){
						tx = targetUnit.cx;
						ty = targetUnit.cy;
					}
				}
				int dx = tx - battleUnit.cx;
				int dy = ty - battleUnit.cy;
				if( dx * dx + dy * dy <= battleUnit.executableDistPunch.bottleEffect.distance * battleUnit.executableDistPunch.bottleEffect.distance ){
					allow = true;
				}
			}
			if( allow){
				activateDistPunch( battleUnit);
			}
		}
		
		if (battleUnit.ai_Atacking) {
			// Measured before adding time, so the hit is applied exactly once, on the tick that
			// first crosses the apply time. With 50 ms ticks that is the eighth tick (400 ms), and
			// the attack ends on the tenth (500 ms).
			boolean alreadyApplied = (battleUnit.atk_TimeAcc >= c_all_apply_atacks_time); 
			
			battleUnit.atk_TimeAcc += time;

			BattleUnit targetUnit = getUnit( battleUnit.atk_Target);
			if( targetUnit != null){
				if( targetUnit.cx - battleUnit.cx > 0){
					battleUnit.watchDirection = 0;
				} 
				if( targetUnit.cx - battleUnit.cx < 0) {
					battleUnit.watchDirection = 1;
				}
			}

			if( !alreadyApplied && battleUnit.atk_TimeAcc >= c_all_apply_atacks_time){
				applyPunchParams( battleUnit, battleUnit.atk_Target);
			}
			
			if( battleUnit.atk_TimeAcc >= c_all_finish_atacks_time){
				battleUnit.ai_Atacking = false;
				battleUnit.atk_TimeAcc = 0;
			}
			// Rage accrues on every attacking tick except the one that ends the attack.
			if( battleUnit.ai_Atacking){
				addRage( battleUnit, time);
			}
		}

		// A flying unit does nothing else this tick: no attacks, timers or dead handling.
		if( battleUnit.btl_FlyToPointTime > 0){
			battleUnit.btl_FlyToPointTime -= time;
			if( battleUnit.btl_FlyToPointTime < 0){
				battleUnit.btl_FlyToPointTime = 0;
			}
			
			// Interpolates linearly as time counts down to 0. With base 500 and 250 left, the unit
			// is halfway between From and To; at 0 it is exactly at To. btl_FlyToPointBaseTime
			// must be positive.
			battleUnit.cx = (short) 
				(battleUnit.btl_FlyToToX + (battleUnit.btl_FlyToFromX - battleUnit.btl_FlyToToX) * (battleUnit.btl_FlyToPointTime) / (battleUnit.btl_FlyToPointBaseTime));

			battleUnit.cy = (short) 
				(battleUnit.btl_FlyToToY + (battleUnit.btl_FlyToFromY - battleUnit.btl_FlyToToY) * (battleUnit.btl_FlyToPointTime) / (battleUnit.btl_FlyToPointBaseTime));

			// parabolic jump height: 4h * t * (1 - t)
			final long fourHeight = 4l * c_unit_jump_height;
			// With t = elapsed/base, height is 4h*t - 4h*t*t, computed in integer steps. With h =
			// 30 and t = 0.5 this gives 60 - 30 = 30; it is 0 at both ends.
			final long dTime = battleUnit.btl_FlyToPointBaseTime - battleUnit.btl_FlyToPointTime;
			battleUnit.cz = (short)(int) (fourHeight * (dTime) / (battleUnit.btl_FlyToPointBaseTime) - 
					fourHeight * (dTime) / (battleUnit.btl_FlyToPointBaseTime) * (dTime) / (battleUnit.btl_FlyToPointBaseTime));

			int d = battleUnit.btl_FlyToToX - battleUnit.btl_FlyToFromX; 
			if( d != 0){
				battleUnit.watchDirection = d > 0 ? (byte) 0 : (byte) 1;
			}
		} else if( battleUnit.Dead){
			// Dead units only age here, until innerIterateUnits removes them.
			battleUnit.deadTimer += time;
		} else {
			// Knockback overrides everything below: no damage-over-time ticks, attacks or walking
			// while it lasts, and stay time is reset.
			if( battleUnit.btl_Inerted){
				battleUnit.btl_StayTimeAcc = 0;
				
				battleUnit.btl_InertTimeAcc += time;
				if( battleUnit.btl_InertTimeAcc > battleUnit.btl_InertMaxTime){
					battleUnit.btl_InertTimeAcc = battleUnit.btl_InertMaxTime;
				}
				// Offsets come from the time since the last move on each axis, so slow pushes
				// still move. With a vector of 10 px over 1000 ms and 50 ms ticks, the first tick
				// gives 50*10/1000 = 0, the second 100*10/1000 = 1, and the clock for that axis
				// then restarts at 100.
				if( battleUnit.btl_InertMaxTime > 0){
					final int vx = (battleUnit.btl_InertTimeAcc - battleUnit.btl_InertLastTimeX) *
						battleUnit.btl_InertVect[ 0] / battleUnit.btl_InertMaxTime;
					
					final int vy = (battleUnit.btl_InertTimeAcc - battleUnit.btl_InertLastTimeY) *
						battleUnit.btl_InertVect[ 1] / battleUnit.btl_InertMaxTime;
					
					if( vx != 0 || vy != 0){
						if( vx != 0) {
							battleUnit.btl_InertLastTimeX = battleUnit.btl_InertTimeAcc;
						}
						if( vy != 0){
							battleUnit.btl_InertLastTimeY = battleUnit.btl_InertTimeAcc;
						}
						// A blocked move ends the knockback early.
						if( !battleUnit.collidMoveOffset( vx, vy, currentMap)){
							battleUnit.btl_Inerted = false;
						} 
					}
						
					if( battleUnit.btl_InertTimeAcc >= battleUnit.btl_InertMaxTime){
						battleUnit.btl_Inerted = false;
					}
				}else{
					battleUnit.btl_Inerted = false;
				}
			} else {
				// Poison priming sets the accumulator to one full period, so the first damage
				// lands on the next iteration of this unit.
				if( battleUnit.btl_Poisoned){
					battleUnit.btl_PoisTimeAcc += time;
					while( battleUnit.btl_PoisTimeAcc >= c_PoisonTime){
						battleUnit.btl_PoisTimeAcc -= c_PoisonTime;
						// Protection reduces each poison hit; a hit that still deals damage plays
						// the hit offset.
						int power = (int) applyProtectionToHitPower( battleUnit, battleUnit.btl_PoisPower);
						battleUnit.hit( this, power, ImagesGlobal.iconPoisoned);
						if( power > 0){
							battleUnit.startOffHit( !battleUnit.HeadLorR);
						}
						// The power shrinks after each hit and poisoning stops once it falls below
						// 1000, even if ticks remain in this loop.
						battleUnit.btl_PoisPower = battleUnit.btl_PoisPower * 1000 / c_battle_weak_fire_new;
						if( battleUnit.btl_PoisPower < 1000){
							battleUnit.btl_Poisoned = false;
						}
					}
				}

				// Acid does not decay; it lasts until a removal effect brings its power to 0.
				if( battleUnit.btl_AcidPower > 0){
					battleUnit.btl_AcidTimeAcc += time;
					while( battleUnit.btl_AcidTimeAcc >= c_AcidTime){
						battleUnit.btl_AcidTimeAcc -= c_AcidTime;
						int power = (int) applyProtectionToHitPower( battleUnit, battleUnit.btl_AcidPower);
						battleUnit.hit( this, power, ImagesGlobal.heartAcid);
						if( power > 0){
							battleUnit.startOffHit( !battleUnit.HeadLorR);
						}
					}
				}

				// Regeneration heals every c_RegenTime ms for as long as its power is positive.
				if( battleUnit.btl_RegenPower > 0){
					battleUnit.btl_RegenTimeAcc += time;
					while( battleUnit.btl_RegenTimeAcc >= c_RegenTime){
						battleUnit.btl_RegenTimeAcc -= c_RegenTime;
						battleUnit.heal( battleUnit.btl_RegenPower, ImagesGlobal.heartRegen);
					}
				}

				// Each status timer counts down by the tick length and clamps at 0; paralysis also
				// clears its flag.
				if( battleUnit.btl_Paralize){
					battleUnit.btl_ParalTime -= time;
					if( battleUnit.btl_ParalTime <= 0){
						battleUnit.btl_ParalTime = 0;
						battleUnit.btl_Paralize = false;
					}
				}
				
				if( battleUnit.btl_StandTime > 0){
					battleUnit.btl_StandTime -= time;
					if( battleUnit.btl_StandTime <= 0){
						battleUnit.btl_StandTime = 0;
					}
				}
				
				if( battleUnit.btl_StopFlyTime > 0){
					battleUnit.btl_StopFlyTime -= time;
					if( battleUnit.btl_StopFlyTime <= 0){
						battleUnit.btl_StopFlyTime = 0;
					}
				}

				if( battleUnit.btl_DesarmTime > 0){
					battleUnit.btl_DesarmTime -= time;
					if( battleUnit.btl_DesarmTime <= 0){
						battleUnit.btl_DesarmTime = 0;
					}
				}
				
				if( battleUnit.btl_ProtectionTime > 0){
					battleUnit.btl_ProtectionTime -= time;
					if( battleUnit.btl_ProtectionTime <= 0){
						battleUnit.btl_ProtectionTime = 0;
					}
				}
				
				// An attack in progress blocks all movement decisions; a paralysed unit only
				// stands.
				if( battleUnit.ai_Atacking){
				} else if( battleUnit.btl_Paralize){
					battleUnit.iterationStayingForBouncing = true;
				} else {
					
					
					battleUnit.walkStayAnimationTime += time;
				
					// The first eligible tick picks an initial target.
					if( battleUnit.ai_FirstTarget){
						battleUnit.ai_FirstTarget = false;
						defineTarget( battleUnit);
					}
				
					battleUnit.ai_AtackTimeSpend += time;
					battleUnit.btl_StayTimeAcc += time;
				
					boolean needRetarget = false;
				
					// Retargeting happens when the followed unit is gone or dead, or when a
					// non-avatar has reached its point target. A move unit of -2, meaning arrived,
					// takes the point branch.
					if( battleUnit.ai_targetMoveUnit > -1){
						BattleUnit targetUnit = getUnit( battleUnit.ai_targetMoveUnit);
						if( targetUnit == null || targetUnit.Dead){
							needRetarget = true;
						}
					} else {
						long vx = battleUnit.ai_targetMoveX - battleUnit.cx;
						long vy = battleUnit.ai_targetMoveY - battleUnit.cy;
						if( vx == 0 && vy == 0 && !battleUnit.playersAvatar){
							needRetarget = true;
						}
					}
				
					if( needRetarget){
						defineTarget( battleUnit);
					}
				
					// If the attack target is gone or dead, the nearest enemy is picked, which can
					// be -1 when none is alive.
					BattleUnit atackUnit = getUnit( battleUnit.ai_targetAtackUnit);
					if( atackUnit == null || atackUnit.Dead){
						battleUnit.ai_targetAtackUnit = (short) getPreferedTargetUnit( battleUnit);
					}
				
					boolean canAtack = false;
					// Attacking needs an attack target, either following a unit or standing
					// exactly on the move point, and no pending punch.
					if
					(
						 (battleUnit.ai_targetAtackUnit >= 0) &&
						 (
							 (battleUnit.ai_targetMoveUnit != -1) ||
							 (battleUnit.cx == battleUnit.ai_targetMoveX && battleUnit.cy == battleUnit.ai_targetMoveY)
						 ) &&
						 battleUnit.executableDistPunch == null
					)
					{
						BattleUnit targetUnit = getUnit( battleUnit.ai_targetAtackUnit);
						if( targetUnit != null){
							long vx = targetUnit.cx - battleUnit.cx;
							long vy = targetUnit.cy - battleUnit.cy;
					
							// Range uses the modified hit range, compared squared; percentLogic
							// keeps a non-zero range non-zero.
							final long realRange = percentLogic( battleUnit.params.hitRangePix, battleUnit.changeRange);
							if( vx * vx + vy * vy <= realRange * realRange){
								canAtack = true;
							
								if( vx > 0){
									battleUnit.watchDirection = 0;
								} else if( vx < 0) {
									battleUnit.watchDirection = 1;
								}
							}
						}
					}
					
					if( !canAtack){
						// A pending punch redirects movement toward its target unit or ground
						// point instead of the unit's own move target.
						int poweredTargetMoveUnit = battleUnit.ai_targetMoveUnit;
						short poweredTargetMoveX = battleUnit.ai_targetMoveX;
						short poweredTargetMoveY = battleUnit.ai_targetMoveY;
						if( battleUnit.executableDistPunch != null){
							poweredTargetMoveUnit = battleUnit.executableDistPunch.targetInd;
							poweredTargetMoveX = (short) battleUnit.executableDistPunch.groundX;
							poweredTargetMoveY = (short) battleUnit.executableDistPunch.groundY;
						}
						if( poweredTargetMoveUnit == -1){
							// Operator precedence makes this (not at point and (no path or path
							// not ending there)) or forced, so a forced rebuild happens even when
							// already at the point.
							if( 
								(battleUnit.cx != poweredTargetMoveX || battleUnit.cy != poweredTargetMoveY) && 
										 (battleUnit.pathFolower.isMovePathAbsent() || !
												 battleUnit.pathFolower.isAchivePoint(poweredTargetMoveX, poweredTargetMoveY)) ||
								battleUnit.forceRebuildPath){
								battleUnit.forceRebuildPath = false;
								battleUnit.pathFolower.buildPath( 
										 currentMap.pathfindingGrid,
										 currentMap,
										 battleUnit.cx, battleUnit.cy,
													poweredTargetMoveX, poweredTargetMoveY,
														battleUnit.cdW, battleUnit.cdH,
															(short)Tile.width, (short)Tile.height);
								battleUnit.pathFolowedToTargetTileX = 
									(short) TileMap.pxToTl(poweredTargetMoveX, 1);
								battleUnit.pathFolowedToTargetTileY = 
									(short) (TileMap.pxToTl(poweredTargetMoveY, 0));
							}
						} else if( poweredTargetMoveUnit >= 0){
							// Following a unit: the path is rebuilt only when that unit changes
							// tile, not on every pixel it moves.
							BattleUnit targetUnit = getUnit( poweredTargetMoveUnit);
							if( targetUnit != null){
								final short targetUnitCurTileX = 
											(short) TileMap.pxToTl(targetUnit.cx, 1);
								
								final short targetUnitCurTileY = 
											(short) (TileMap.pxToTl(targetUnit.cy, 0));
								
								if(
									 battleUnit.pathFolower.isMovePathAbsent() ||
									 battleUnit.pathFolowedToTargetTileX != targetUnitCurTileX  || 
									 battleUnit.pathFolowedToTargetTileY != targetUnitCurTileY  ||
								battleUnit.forceRebuildPath){
									battleUnit.forceRebuildPath = false;
									battleUnit.pathFolower.buildPath( 
											currentMap.pathfindingGrid,
											currentMap,
											battleUnit.cx, battleUnit.cy,
											targetUnit.cx, targetUnit.cy,
												battleUnit.cdW, battleUnit.cdH,
													(short) Tile.width, (short) Tile.height);
								battleUnit.pathFolowedToTargetTileX = targetUnitCurTileX; 
								battleUnit.pathFolowedToTargetTileY = targetUnitCurTileY; 
								}
							}
						}
					}
				
					// Rage keeps accruing during this branch even while the unit only walks or
					// stands.
					addRage( battleUnit, time);
							
					boolean wasWalk = false;
					if( canAtack){
						BattleUnit targetUnit = getUnit( battleUnit.ai_targetAtackUnit);
						if( targetUnit != null){
							battleUnit.iterationForBouncingCanAtack = true;
							battleUnit.iterationForBouncingCanAtackPointX = targetUnit.cx;
							battleUnit.iterationForBouncingCanAtackPointY = targetUnit.cy;
					
							if( targetUnit.cx - battleUnit.cx > 0){
								battleUnit.watchDirection = 0;
							} 
							if( targetUnit.cx - battleUnit.cx < 0) {
								battleUnit.watchDirection = 1;
							}
						}
					
						// A blow starts only if the unit is not disarmed, is a fighter and has
						// waited its full hit interval; otherwise it holds position facing the
						// target.
						if( 
							battleUnit.btl_DesarmTime <= 0 &&
							battleUnit.params.isFighter &&
							battleUnit.ai_AtackTimeSpend >= battleUnit.getRealTimeBetweenHitsMs()
						){
							battleUnit.ai_AtackTimeSpend = 0;
							battleUnit.ai_Atacking = true;
							battleUnit.atk_TimeAcc = 0;
							battleUnit.atk_Target = battleUnit.ai_targetAtackUnit;
						} 
					} else {
						boolean originalUnitTarget = true;
						int poweredTargetMoveUnit = battleUnit.ai_targetMoveUnit;
						if( battleUnit.executableDistPunch != null){
							originalUnitTarget = false;
							poweredTargetMoveUnit = battleUnit.executableDistPunch.targetInd;
						}
						
						// A stand effect blocks walking, and a target of -2 (arrived) is excluded
						// by the >= -1 test.
						if( battleUnit.btl_StandTime <= 0 && poweredTargetMoveUnit >= -1){
							{
								// Speed is modified by changeMove and, for point targets, capped
								// by the clean speed. The value passed to folow is 100000 / speed,
								// so 50 becomes 2000; speed must be non-zero here.
								int rSpeed = battleUnit.params.speedMsPix2P[ 0];
								rSpeed = (int) percentLogic( rSpeed, battleUnit.changeMove);
								if( poweredTargetMoveUnit < 0){
									rSpeed = Math.min( rSpeed,  battleUnit.params.speedCleanMsPix2P[ 0]);
								}
								rSpeed = 100000 / rSpeed;
								
								if ( 
									 battleUnit.pathFolower.folow( battleUnit, 
											 time,
											 rSpeed, currentMap)
								 ){
									 wasWalk = true;

									 // Directions 4, 5 and 6 turn the unit to face 1, and 0, 1 and
									 // 2 to face 0; 8 is treated as not having walked.
									 if
									(
										battleUnit.moveLastDirection8D == 5 || 
										battleUnit.moveLastDirection8D == 4 || 
										battleUnit.moveLastDirection8D == 6
									)
									{
										battleUnit.watchDirection = 1;
									}
								
									if
									(
										battleUnit.moveLastDirection8D == 1 || 
										battleUnit.moveLastDirection8D == 2 || 
										battleUnit.moveLastDirection8D == 0
									)
									{
										battleUnit.watchDirection = 0;
									}

									if( battleUnit.moveLastDirection8D == 8){
										wasWalk = false;
									}
								} 

								// On reaching its own point target, the unit switches to -2 and
								// drops its path, so the retarget checks treat it as arrived.
								// Punch targets are excluded.
								if( originalUnitTarget){
									if( battleUnit.ai_targetMoveUnit == -1 && battleUnit.ai_targetMoveX == battleUnit.cx &&  
																		battleUnit.ai_targetMoveY == battleUnit.cy){
										
										battleUnit.ai_targetMoveUnit = -2;
										battleUnit.pathFolower.disableMovePath();
									}
								}
							}
							
						}
					} 
					
					// A change between walking and standing restarts the animation clock; standing
					// also makes the unit eligible for separation this tick.
					if( wasWalk){
						battleUnit.resetBouncingPartialLeft();
						if( !battleUnit.isWalkOrStay){
							battleUnit.isWalkOrStay = true;
							battleUnit.walkStayAnimationTime = 0;
						}
					} else {
						battleUnit.iterationStayingForBouncing = true;
						if( battleUnit.isWalkOrStay){
							battleUnit.isWalkOrStay = false;
							battleUnit.walkStayAnimationTime = 0;
						}
					}
					
				}
			}
		}
	}

		
	
	// pushes a standing unit apart from overlapping allies, staying within attack range if it can attack
	private void pullStayingUnitFromOthers( BattleUnit unit){
		
		
		
		// Only living, standing non-avatar units with bouncing budget left are separated, and only
		// from living non-avatar allies whose sensing boxes overlap on both axes.
		if(
			!unit.Dead && !unit.playersAvatar && unit.iterationStayingForBouncing && 
			unit.bouncingPartialLeft > 0)
		{
			
			// A unit can be nudged once per overlapping ally in this loop, while its bouncing
			// budget lasts.
			Enumeration elements = unitsInOrder.elements();
			while( elements.hasMoreElements()){
				final BattleUnit withUnit = (BattleUnit) elements.nextElement();
				if
				(
					withUnit != unit && withUnit.side == unit.side &&
						!withUnit.Dead && !withUnit.playersAvatar
				)
				{
					int deltaX = unit.cx - withUnit.cx;
					int absDeltaX = Math.abs( deltaX); 
					int deltaY = unit.cy - withUnit.cy;
					int absDeltaY = Math.abs( deltaY);
					
					// The overlap box is square: both axes use the sum of the two half widths.
					if
					(
						absDeltaX < unit.bouncingSenseHWidth + withUnit.bouncingSenseHWidth &&
						absDeltaY < unit.bouncingSenseHWidth + withUnit.bouncingSenseHWidth
					)
					{
						// Holds one candidate nudge. With a distance check, a nudge that would
						// take the unit out of range of its attack point is reverted to 0 and left
						// unapplied. offOther is set only when the gap on that axis exceeds 1
						// pixel.
						class PullResult{
							public boolean applyed = false;
							public boolean offOther = false;
							public int offX = 0, offY = 0;
						
							public void process( int setOffX, int setOffY,
														boolean withDistanceCheck, long vx, long vy, 
																	long sqrRealRange, int absDelta)
							{
								offX = setOffX;
								offY = setOffY;
								
								if( withDistanceCheck &&
										 (offX + vx) * (offX + vx) + (offY + vy) * (offY + vy) > sqrRealRange
								){
									offX = offY = 0;
								} else {
									applyed = true;
									if( absDelta > 1){
										offOther = true;
									}
								}
							}
						}

						final PullResult pullResult = new PullResult();
						// A unit that can attack first tries a 1 px nudge along the axis where it
						// is closer to the ally, away from it; if that breaks range, it tries the
						// other axis. A zero delta tries -1, then +1.
						if( unit.iterationForBouncingCanAtack){
							long vx = unit.cx - unit.iterationForBouncingCanAtackPointX;
							long vy = unit.cy - unit.iterationForBouncingCanAtackPointY;
							
							final long realRange = percentLogic( unit.params.hitRangePix, unit.changeRange);
							final long sqrRealRange =  realRange * realRange;
							
							if( absDeltaX < absDeltaY){
								if( deltaX == 0){
									if( !pullResult.applyed){
										pullResult.process( -1, 0, true, vx, vy, sqrRealRange, absDeltaX);
									}
									if( !pullResult.applyed){
										pullResult.process( 1, 0, true, vx, vy, sqrRealRange, absDeltaX);
									}
								} else{
									if( !pullResult.applyed){
										pullResult.process( deltaX < 0 ? -1 : 1, 0, true, vx, vy, sqrRealRange, absDeltaX);
									}
								}
							} else {
								if( deltaY == 0){
									if( !pullResult.applyed){
										pullResult.process( 0, -1, true, vx, vy, sqrRealRange, absDeltaY);
									}
									if( !pullResult.applyed){
										pullResult.process( 0, 1, true, vx, vy, sqrRealRange, absDeltaY);
									}
								} else{
									if( !pullResult.applyed){
										pullResult.process( 0, deltaY < 0 ? -1 : 1, true, vx, vy, sqrRealRange, absDeltaY);
									}
								}
							}
							
							if( !pullResult.applyed){
								if( absDeltaX >= absDeltaY){
									if( deltaX == 0){
										if( !pullResult.applyed){
											pullResult.process( -1, 0, true, vx, vy, sqrRealRange, absDeltaX);
										}
										if( !pullResult.applyed){
											pullResult.process( 1, 0, true, vx, vy, sqrRealRange, absDeltaX);
										}
									} else{
										if( !pullResult.applyed){
											pullResult.process( deltaX < 0 ? -1 : 1, 0, true, vx, vy, sqrRealRange, absDeltaX);
										}
									}
								} else {
									if( deltaY == 0){
										if( !pullResult.applyed){
											pullResult.process( 0, -1, true, vx, vy, sqrRealRange, absDeltaY);
										}
										if( !pullResult.applyed){
											pullResult.process( 0, 1, true, vx, vy, sqrRealRange, absDeltaY);
										}
									} else{
										if( !pullResult.applyed){
											pullResult.process( 0, deltaY < 0 ? -1 : 1, true, vx, vy, sqrRealRange, absDeltaY);
										}
									}
								}
							}
						} else {
							// Without an attack to protect, a single 1 px nudge away from the ally
							// is used, with no range check.
							if( absDeltaX < absDeltaY){
								if( !pullResult.applyed){
									pullResult.process( deltaX < 0 ? -1 : 1, 0, false, 0, 0, 0, absDeltaX);
								}
							} else {
								if( !pullResult.applyed){
									pullResult.process( 0, deltaY < 0 ? -1 : 1, false, 0, 0, 0, absDeltaY);
								}
							}
						}
						
						final boolean canMove = pullResult.applyed;

						// A nudge marks the path for rebuilding and, for point targets, moves the
						// target to the new position, so the unit does not walk straight back.
						if( canMove){
							unit.decBouncingPartialLeft();
							unit.forceRebuildPath = true;
							
							unit.collidMoveOffset( pullResult.offX, pullResult.offY, currentMap);
							


							if( unit.ai_targetMoveUnit < 0){
								unit.ai_targetMoveX = unit.cx;
								unit.ai_targetMoveY = unit.cy;
							}
						
							// The ally is nudged the opposite way only if it is also standing with
							// budget left, and, when it can attack, only if it stays in range
							// after the move.
							if( pullResult.offOther && withUnit.iterationStayingForBouncing &&
									 withUnit.bouncingPartialLeft > 0
									)
							{
								if( withUnit.iterationForBouncingCanAtack){
									final long vx = withUnit.cx - pullResult.offX - withUnit.iterationForBouncingCanAtackPointX;
									final long vy = withUnit.cy - pullResult.offY - withUnit.iterationForBouncingCanAtackPointY;
									final long realRange = percentLogic( withUnit.params.hitRangePix, withUnit.changeRange);
									if( vx * vx + vy * vy <= realRange * realRange){
										withUnit.collidMoveOffset( -pullResult.offX, -pullResult.offY, currentMap);
										withUnit.forceRebuildPath = true;
										withUnit.decBouncingPartialLeft();
										if( withUnit.ai_targetMoveUnit < 0){
											withUnit.ai_targetMoveX = unit.cx;
											withUnit.ai_targetMoveY = unit.cy;
										}
									}
								} else {
									withUnit.collidMoveOffset( -pullResult.offX, -pullResult.offY, currentMap);
									withUnit.forceRebuildPath = true;
									withUnit.decBouncingPartialLeft();									
									if( withUnit.ai_targetMoveUnit < 0){
										withUnit.ai_targetMoveX = unit.cx;
										withUnit.ai_targetMoveY = unit.cy;
									}
								}
							}
						}
					}
				}
			}
		}
		
	}
	
	public void applyPunchParams( BattleUnit ovnerUnit, int targetInd) {
		// Melee resolution for attacks on enemies only; hits on same-side targets do nothing.
		BattleUnit targetUnit = getUnit( targetInd);
		if (targetUnit != null && targetUnit.side != ovnerUnit.side) {
			BattleMemberSmall ovnerMember = (BattleMemberSmall) members.get( new Integer( ovnerUnit.hisBattleMemberId));
			BattleMemberSmall targetMember = (BattleMemberSmall) members.get( new Integer( targetUnit.hisBattleMemberId));
			// The friend and enemy modifier, in thousandths of a percent, scales the count-based
			// attack value before the attack/defence ratio is applied.
			int mod = getAtackModific(ovnerUnit, targetUnit);
			long atackVal = getAtackValue( ovnerUnit);
			
			
			final int at = (int) Math.max( percentLogic( ovnerUnit.params.atackValue, ovnerUnit.changeAtack), 
					1);
			
			final int de = (int) Math.max( percentLogic( targetUnit.params.defenceValue, targetUnit.changeDefence), 
					1);
			
			// Example: value 20000, mod 0, attack 20, defence 10 gives 40000. A nextInt result of
			// 300 then gives (300 + 500) * 40000 / 1000 = 32000.
			long pr1 = percentLogic( atackVal, mod) * at / de;
			pr1 = (
					(int)btlRandom.nextInt(c_battle_action_random_max - c_battle_action_random_min) + c_battle_action_random_min) * pr1 / 1000;
			
			// Return damage to the attacker is the target's answer percent of the rolled damage.
			long pr2 = targetUnit.params.answerPowerPerc * pr1 / 100;
			long add = 0;
			
			byte atackSpecialEffect = 0;
			boolean krit;
			// Three independent rolls decide a critical hit against the attacker's member and a
			// block and a dodge against the target's member. They are drawn in this order on every
			// hit, even when the outcome is already decided.
			if( btlRandom.nextInt( 10000) < ovnerMember.gpEffects[ 14]){
				krit = true;
			} else {
				krit = false;
			}
			boolean block;
			if( btlRandom.nextInt( 1000) < targetMember.gpEffects[ 16]){
				block = true;
			} else {
				block = false;
			}
			boolean dodge;
			if( btlRandom.nextInt( 1000) < targetMember.gpEffects[ 15]){
				dodge = true;
			} else {
				dodge = false;
			}
			// critical and block together cancel each other out
			if( dodge) {
				// A dodge zeroes both damage directions and also cancels poison, paralysis, push
				// and pull below. Effect codes: 1 critical, 2 block, 3 dodge, 0 none.
				pr1 = pr2 = 0;
				atackSpecialEffect = 3;
			} else if( !(krit & block)){
				if( krit){	
					pr1 *= 3;
					pr2 *= 3;
					atackSpecialEffect = 1;
				} else if( block){
					// A block divides both directions by 3 through MathGame.ceil.
					pr1 = MathGame.ceil( pr1, 3L);
					pr2 = MathGame.ceil( pr2, 3L);
					atackSpecialEffect = 2;
				}
			}
			
			// Only the outgoing damage is clamped at 0; the return damage is not.
			if (pr1 < 0) {
				pr1 = 0;
			}

			long hitPowerTarget = applyProtectionToHitPower( targetUnit, pr1);
			long hitPowerOvner = applyProtectionToHitPower( ovnerUnit, pr2);
			long healPowerOvner = 
					((int) btlRandom.nextInt( c_battle_action_random_max -
							c_battle_action_random_min) + c_battle_action_random_min) * add / 1000;

			targetUnit.hit( this, hitPowerTarget, BattleUnit.getImageForAtackSpecialEffect( atackSpecialEffect)); 
			ovnerUnit.hit( this, hitPowerOvner, null);
			ovnerUnit.heal( healPowerOvner, null);
			// Poison power is kept at 1000 times the stat: full for HigherLegi units, otherwise
			// scaled by CurCount percent. The target member's resistance percent then reduces it.
			if (ovnerUnit.params.poisonPower0P > 0 && !dodge) {
				int pp;
				if (ovnerUnit.HigherLegi) {
					pp = ovnerUnit.params.poisonPower0P * 1000;
				} else {
					pp = (int) (ovnerUnit.CurCount * ovnerUnit.params.poisonPower0P * 1000 / 100);
				}
				pp = (100 - targetMember.gpEffects[ 3]) * pp / 100;

				// A new poison replaces the current one only if none is active or it is stronger.
				// The accumulator is primed so the first damage comes on the target's next
				// iteration.
				if( !targetUnit.btl_Poisoned || pp > targetUnit.btl_PoisPower ){
					targetUnit.btl_Poisoned = true;
					targetUnit.btl_PoisPower = pp;
					targetUnit.btl_PoisTimeAcc = c_PoisonTime;
				}
			}
			// Paralysis time is scaled the same way, and the longer of the old and new values
			// wins.
			if( ovnerUnit.params.paralizeTimeMs > 0 && !dodge){
				int value;
				if( ovnerUnit.HigherLegi){
					value = 
							ovnerUnit.params.paralizeTimeMs * (100 - targetMember.gpEffects[ 13]) / 100;
				} else {
					value = 
							(int) (ovnerUnit.params.paralizeTimeMs * ovnerUnit.CurCount * 
									(100 - targetMember.gpEffects[ 13]) / 100 / 100);
				}
				if( !targetUnit.btl_Paralize || value > targetUnit.btl_ParalTime){
					targetUnit.btl_ParalTime = value;
					targetUnit.btl_Paralize = true;
				}
			}
			// Push direction is attacker to target, normalized to |pushPowerPix| pixels. A zero
			// length is treated as 1 to avoid dividing by zero on a zero vector.
			if( ovnerUnit.params.pushPowerPix > 0 && !dodge){
				long vx = targetUnit.cx - ovnerUnit.cx;
				long vy = targetUnit.cy - ovnerUnit.cy;
				
				long len = MathGame.sqrtNewton( vx * vx + vy * vy);
				if( len == 0){
					len = 1;
				}
				vx = Math.abs( ovnerUnit.params.pushPowerPix) * vx / len;
				vy = Math.abs( ovnerUnit.params.pushPowerPix) * vy / len;
				
				targetUnit.addIntertion
					(
						new int[]
						{
							(int)vx,
							(int)vy
						}
						, 
						ovnerUnit.params.pushPowerPix * c_battle_InertSpeed
					);
			}
			
			// Pull uses the reverse direction, target to attacker, with the same normalization.
			if( ovnerUnit.params.pullPowerPix > 0 && !dodge){
				long vx = ovnerUnit.cx - targetUnit.cx;
				long vy = ovnerUnit.cy - targetUnit.cy;
				
				long len = MathGame.sqrtNewton( vx * vx + vy * vy);
				if( len == 0){
					len = 1;
				}
				vx = Math.abs( ovnerUnit.params.pullPowerPix) * vx / len;
				vy = Math.abs( ovnerUnit.params.pullPowerPix) * vy / len;
				
				targetUnit.addIntertion
					(
						new int[]
						{
							(int)vx,
							(int)vy
						}
						, 
						ovnerUnit.params.pullPowerPix * c_battle_InertSpeed
					);
			}
			
			// An avatar landing a blow gains rage unless rage is stopped; its member must exist.
			if( ovnerUnit.playersAvatar){
				BattleMemberSmall battleMember = getBattleMember( ovnerUnit.hisBattleMemberId);
				if( battleMember.stopRageTime <= 0){
					battleMember.changeRage( c_rage_Add);
				}
			}

			if( ovnerUnit.bushInd >= 0){
				targetUnit.startDrawHeart
						(
						c_heart_images_inds[ ovnerUnit.bushInd],
							ovnerUnit.cx - targetUnit.cx >= 0 ? (byte) 0 : (byte) 1
						);
			}

			if( hitPowerTarget > 0){
				targetUnit.startOffHit( targetUnit.cx - ovnerUnit.cx < 0);
			}
			if( hitPowerOvner > 0){
				ovnerUnit.startOffHit( ovnerUnit.cx - targetUnit.cx < 0);
			}
			targetUnit.startShacke();
			
			// a hit AI unit turns on its attacker when its current target is gone or out of reach
			if( !targetUnit.playersAvatar && !targetUnit.ai_Atacking){
				// A move target of -1 or -2 finds no unit here, which counts as gone.
				BattleUnit targetOfTargetUnit = getUnit( targetUnit.ai_targetMoveUnit);
				long vx = 0, vy = 0;
				if( targetOfTargetUnit != null){
					vx = targetOfTargetUnit.cx - targetUnit.cx;
					vy = targetOfTargetUnit.cy - targetUnit.cy;
				}
				// The range checked is that of the target's current target, as coded. An avatar
				// attacker also pulls the unit away from a non-avatar target.
				if( targetOfTargetUnit == null || targetOfTargetUnit.Dead ||
						vx * vx + vy * vy > 
							Mystery.sqr( percentLogic( targetOfTargetUnit.params.hitRangePix, targetOfTargetUnit.changeRange)) ||
							( 
								 !targetOfTargetUnit.playersAvatar && ovnerUnit.playersAvatar
								 && !targetUnit.playersAvatar
							  )
				){
					vx = targetUnit.cx - ovnerUnit.cx;
					vy = targetUnit.cy - ovnerUnit.cy;
					if( vx * vx + vy * vy <= 
						Mystery.sqr( percentLogic( targetUnit.params.hitRangePix, targetUnit.changeRange)) 
					)
					{
						// Retaliation only happens when the attacker is within the hit unit's own
						// range. The stored point (1, 1) is ignored while the move unit is set.
						setTargetByPlayerOrAI( targetUnit, ovnerUnit.hisInd, 1, 1, false);
					}
				}  
			}
		}
	}
	
	public int[] getEnemysFriendsCount(BattleUnit forUnit) {
		// Counts living units within c_ClosetsDist, excluding forUnit itself; the result is
		// ordered {enemies, friends}.
		int cF = 0, cE = 0;
		
		Enumeration els = unitsInOrder.elements();
		while( els.hasMoreElements()){
			final BattleUnit unit = (BattleUnit) els.nextElement();
			if
			(
				unit.hisInd != forUnit.hisInd && !unit.Dead 
			)
			{
				long vx = unit.cx - forUnit.cx;
				long vy = unit.cy - forUnit.cy;
						
				if( vx * vx + vy * vy <= c_ClosetsDist * c_ClosetsDist){
					if( forUnit.side == unit.side){
						cF++;
					} else {
						cE++;
					}
				}
			}
		}
		return new int[]{ cE, cF};
	}
	
	public int getAtackModific( BattleUnit ovnerUnit, BattleUnit targetUnit) {
		
		
		int pr = 0;
		int[] cEF = getEnemysFriendsCount( ovnerUnit);
		
		pr += ovnerUnit.params.damageIncForNearFriendsPerc * cEF[ 1];
		// Percent bonus per nearby friend minus penalty per nearby enemy, scaled by 1000 into
		// percentLogic units, plus the unit's damage change. Example: 2 friends at 10 and 1 enemy
		// at 5 give 15 percent, which is 15000, so damage rises by 15 percent.
		pr = (pr - ovnerUnit.params.damageDecForNearEnemysPerc * cEF[ 0]) * 1000;
		return pr + ovnerUnit.changeDamage;
	}
	
	public int getAtackValue( BattleUnit battleUnit) {
		// HigherLegi units hit with their full stat times 1000. Others use CurCount percent of it:
		// CurCount 50 and hitPower0P 40 give 50*40*1000/100 = 20000.
		return 
				battleUnit.HigherLegi ? 
					battleUnit.params.hitPower0P * 1000 : 
						(int) (battleUnit.CurCount * battleUnit.params.hitPower0P * 1000 / 100);
	}

	private long applyProtectionToHitPower( final BattleUnit toUnit, final long hitPower) {
		// Protection power is in thousandths of a percent of the hit blocked: 25000 leaves 75
		// percent, and 100000 or more leaves nothing.
		return
			toUnit.btl_ProtectionTime > 0 ? 
					(int)(Math.max( 0, 1000 * 100 - toUnit.btl_ProtectionPower) * hitPower / (1000 * 100))
				:
					hitPower; 
	}
	
	public void addRage( BattleUnit battleUnit, int time){
		// Only avatars build rage. Leftover time carries over, so 7000 ms of time grants two
		// increments and keeps 1000 ms.
		if( battleUnit.playersAvatar){
			BattleMemberSmall member = getBattleMember( battleUnit.hisBattleMemberId);
			member.rageTimes += time;
			while( member.rageTimes >= c_rage_AddTime){
				member.rageTimes -= c_rage_AddTime; 
				if( member.stopRageTime <= 0){
					member.changeRage( c_rage_AddVal);
				}
			}
		}
	}
	
	// last reachable point on the path from the battle center towards the given point
	private int[] correctCoordToAchivable( int toX, int toY) {
		
		// The path starts at the battle center with the CD_W by CD_H collision size; its last node
		// is the reachable point closest along that path.
		Vector path = new Vector();
		currentMap.buildPath( path, (short) centerCorrectCoordX, (short) centerCorrectCoordY,
					(short) toX, (short) toY, (short) CD_W, (short) CD_H);
		return path.size() == 0 ? new int[]
					{ 
						centerCorrectCoordX, 
						centerCorrectCoordY
					} : new int[] 
						{ 
							((short[]) path.elementAt( path.size() - 1))[ 0], 
							((short[]) path.elementAt( path.size() - 1))[ 1]
						};
	}
	
	private int[] correctCoordToAchivable( final BattleUnit forUnit, int toX, int toY) {
		// Uses the unit's own position and collision size, but an empty path still falls back to
		// the battle center, not the unit's position.
		Vector path = new Vector();
		currentMap.buildPath( path, forUnit.cx, forUnit.cy,
					(short) toX, (short) toY, forUnit.cdW, forUnit.cdH
					);
		return path.size() == 0 ? new int[] 
					{
						centerCorrectCoordX, 
						centerCorrectCoordY
					} : 
					new int[] 
					{ 
							((short[]) path.elementAt( path.size() - 1))[ 0], 
							((short[]) path.elementAt( path.size() - 1))[ 1]
					};
	}
	
	public void defineTarget( BattleUnit ovnerUnit) {
		// When no enemy is alive, the unit is sent to its member's start point, corrected to a
		// reachable spot.
		int forSetTarget = getPreferedTargetUnit( ovnerUnit);
		BattleMemberSmall battleMemberSmall = (BattleMemberSmall) members.get( new Integer( ovnerUnit.hisBattleMemberId));
		setTargetByPlayerOrAI( ovnerUnit, forSetTarget, battleMemberSmall.startCoordX, battleMemberSmall.startCoordY, false);
	}
	
	// nearest living enemy; near-equal distances are decided randomly
	private int getPreferedTargetUnit( BattleUnit ovnerUnit) {
		// The initial distance bound means a first candidate within 400 of it is decided by the
		// coin flip. Later, any candidate whose squared distance is within 400 of the best may
		// replace it on a 50 percent roll, even if slightly farther. Each such case draws from
		// btlRandom, so unit order affects later rolls.
		int forSetTarget = -1;
		long pd = 2000000000;
		Enumeration enu = unitsInOrder.elements();
		while( enu.hasMoreElements()){
			BattleUnit unit = (BattleUnit) enu.nextElement();
			if( unit.side != ovnerUnit.side && !unit.Dead){
				long vx = unit.cx - ovnerUnit.cx;
				long vy = unit.cy - ovnerUnit.cy;
				long dist = vx * vx + vy * vy;
				if( Math.abs( pd - dist) <= 400){
					if( btlRandom.nextInt( 100) >= 50){
						pd = dist;
						forSetTarget = unit.hisInd;
					}
				} else if( dist < pd) {
					pd = dist;
					forSetTarget = unit.hisInd;
				}
			}
		}
		return forSetTarget;
	}
	
	public void setTargetByPlayerOrAI( BattleUnit ovnerUnit, int targetInd, 
										int targetX, int targetY, boolean byPlayer){
		// Player orders apply unconditionally, cancel any pending punch and add a draw order.
		if( byPlayer){
			if( targetInd >= 0){
				ovnerUnit.ai_targetAtackUnit = (short) targetInd;
			}
			ovnerUnit.ai_targetMoveUnit = (short) targetInd;
			ovnerUnit.ai_targetMoveX = (short) targetX;
			ovnerUnit.ai_targetMoveY = (short) targetY;
			ovnerUnit.pathFolower.disableMovePath();
			ovnerUnit.executableDistPunch = null;
			BattleTh.addDrawOrder( ovnerUnit.hisBattleMemberId == playerMember.id, targetInd, targetX, targetY);
		} else {
			// An AI order to the unit already being both followed and attacked changes nothing, so
			// its current path is kept.
			if( targetInd >= 0 && ovnerUnit.ai_targetMoveUnit == targetInd && ovnerUnit.ai_targetAtackUnit == targetInd){
			} else {
				// Point targets are first corrected to a point reachable from the unit.
				if( targetInd < 0){
					int[] coordToAchivable = correctCoordToAchivable( ovnerUnit, targetX, targetY);
					targetX = coordToAchivable[ 0];
					targetY = coordToAchivable[ 1];
				}

				// The attack target changes only for unit targets; a move to a point keeps the
				// last attack target.
				if( targetInd >= 0){
					ovnerUnit.ai_targetAtackUnit = (short) targetInd;
				}
				ovnerUnit.ai_targetMoveUnit = (short) targetInd;
				ovnerUnit.ai_targetMoveX = (short) targetX;
				ovnerUnit.ai_targetMoveY = (short) targetY;
				ovnerUnit.pathFolower.disableMovePath();
			}
		}
	}
	
	public void unitDead( int unitInd) {
		// Death of an avatar kills every other living unit of the same member.
		BattleUnit unit = getUnit( unitInd);
		if( unit != null){
			if( unit.playersAvatar){
				Enumeration enu = unitsInOrder.elements();
				while( enu.hasMoreElements()){
					BattleUnit battleUnit = (BattleUnit) enu.nextElement(); 
					if( battleUnit != unit && battleUnit.hisBattleMemberId == unit.hisBattleMemberId && !battleUnit.Dead){
						battleUnit.kill( this, false);
					}
				}
			}
		}
	}

	public void startDistPunchExecution( final BattleDistPunch dp) {
		
		// Any pending punch on the attacker is replaced; the punch only starts when iterateUnit
		// allows it.
		synchronized (totalLock) {
			
			BattleUnit ovnerUnit = getUnit( dp.atackerInd);
			getUnit( dp.targetInd);
			if( ovnerUnit != null){
				ovnerUnit.executableDistPunch = dp;
				BattleTh.addDrawOrder( ovnerUnit.hisBattleMemberId == playerMember.id, dp.targetInd, 
						dp.groundX, 
						dp.groundY
						);
			}
		}
	}

	public void activateDistPunch( BattleUnit ovnerUnit) {
		// The pending slot is cleared first, so a punch activates at most once even if it is then
		// dropped because its target unit no longer exists.
		BattleDistPunch dp =  ovnerUnit.executableDistPunch;
		if( dp != null){
			ovnerUnit.executableDistPunch = null;
			BattleUnit targetUnit = getUnit( dp.targetInd);
			// A punch aimed at a unit fires at that unit's current position; ground punches keep
			// their point. Either way the point is corrected to be reachable from the attacker.
			if( dp.targetInd < 0 ||  targetUnit != null){
				
				if( targetUnit != null){
					dp.groundX = targetUnit.cx; 
					dp.groundY = targetUnit.cy; 
				}
				
				int[] coordToAchivable = correctCoordToAchivable( ovnerUnit, dp.groundX, dp.groundY);
				dp.groundX = coordToAchivable[ 0];
				dp.groundY = coordToAchivable[ 1];
				
				// The sprite is drawn facing right when the landing point is to the attacker's
				// right.
				dp.flyDirect = dp.groundX > ovnerUnit.cx;

				if( dp.atackerInd != dp.targetInd){
					int d = dp.groundX - ovnerUnit.cx; 
					if( d != 0){
						ovnerUnit.watchDirection = d > 0 ? (byte) 0 : (byte) 1;
					}
				}

				// Uses and bottle stock are only counted for the local player's member, and the
				// slot's cooldown restarts at its base.
				if( ovnerUnit.hisBattleMemberId == playerMember.id){
					if( dp.fromBottleInd >= 0){
						if( playerMember.leftUsesCount > 0){
							playerMember.leftUsesCount--;
						}
						BattleBottle bottle = (BattleBottle) playerMember.bottlesBySlot.get( new Byte( (byte) dp.fromBottleInd));
						if( bottle != null){
							bottle.count--;
							bottle.cooldownTimeCur = bottle.cooldownTimeBase;
						}
					}
				}
				
				// a rage punch takes its power from the current rage level and spends all rage
				if( dp.rageCost > 0){
					// The rage level picks the sprite and multiplier, clamped to the table range.
					BattleMemberSmall battleMemberSmall = (BattleMemberSmall) members.get( new Integer( ovnerUnit.hisBattleMemberId));
					int rageLevel = battleMemberSmall.getRageLevel();
					if( rageLevel < 1){
						rageLevel = 1;
					}
					if( rageLevel >= c_rage_Levels.length){
						rageLevel = c_rage_Levels.length - 1;
					}
					
					dp.bottleEffect.bushIndex = c_rage_Bushs[ rageLevel];
					// Example: hitPower0P 100, no damage change, level 1 multiplier 200 and
					// gpEffects[11] of 0 give 100 * 200 * 10000 / 10000 = 20000.
					dp.bottleEffect.hitPower = 
							(int)
							(
								percentLogic( ovnerUnit.params.hitPower0P, ovnerUnit.changeDamage) * 
								c_rage_Coofs_int[ rageLevel] *
								(battleMemberSmall.gpEffects[ 11] + 10000) / 10000
							);
					long rand = 1000;
					// rand goes from min to max as nextInt(10001) goes from 0 to 10000, so with
					// the defaults it lies in 100..1000.
					if( c_battle_rage_push_min_rnd_d3 <= c_battle_rage_push_max_rnd_d3){
						long rndV = btlRandom.nextInt( 10001);
						rand = c_battle_rage_push_min_rnd_d3 + 
									(c_battle_rage_push_max_rnd_d3 - c_battle_rage_push_min_rnd_d3) * rndV / 10000;
					}
					
					// Example: rage 150 and rand 550 give 150 * 1000 * 550 / 300 / 1000 = 275 push
					// power.
					dp.bottleEffect.punchPower =
							(int)(
								(long)battleMemberSmall.getRage() * c_battle_rage_push_100 *
										rand /
												c_rage_Levels[ c_rage_Levels.length - 1]
													/ 1000
							);
					// All rage is spent when the punch launches, whatever the level.
					battleMemberSmall.dropRage();
				}
				// The punch becomes visible and starts its flight clock from this tick.
				distPunchs.addElement( dp);
				
			}
		}
	}
	

	private void applySelfFlyFromDistPunch( BattleDistPunch battleDistPunch){
		// The attacker jumps toward the target unit's current position, or the ground point,
		// corrected from the battle center; an active fly-stop blocks the jump.
		BattleUnit toUnit = getUnit( battleDistPunch.atackerInd);
		if( toUnit != null){
			int groundX, groundY;
			groundX = battleDistPunch.groundX; 
			groundY = battleDistPunch.groundY;
			
			BattleUnit targetUnit = getUnit( battleDistPunch.targetInd);
			if( targetUnit != null){
				groundX = targetUnit.cx;
				groundY = targetUnit.cy;
			}
			
			BottleEffect effect = battleDistPunch.bottleEffect;
			if( effect.flySelfToPoint > 0 && toUnit.btl_StopFlyTime <= 0){
				int[] toC = correctCoordToAchivable( groundX, groundY);
				
				toUnit.btl_FlyToPointTime = effect.flySelfToPoint;
				toUnit.btl_FlyToPointBaseTime = effect.flySelfToPoint;

				toUnit.btl_FlyToFromX = toUnit.cx;
				toUnit.btl_FlyToFromY = toUnit.cy;
				toUnit.btl_FlyToToX = toC[ 0];
				toUnit.btl_FlyToToY = toC[ 1];

				// After the jump, an enemy target becomes both move and attack target; otherwise
				// the unit holds the landing point.
				if( battleDistPunch.targetInd != battleDistPunch.atackerInd){
					if( targetUnit != null && targetUnit.side != toUnit.side){
						toUnit.ai_targetAtackUnit = (short) battleDistPunch.targetInd;
						toUnit.ai_targetMoveUnit = (short) battleDistPunch.targetInd;
					} else {
						toUnit.ai_targetMoveUnit = -1;
						toUnit.ai_targetMoveX = (short) toC[ 0];
						toUnit.ai_targetMoveY = (short) toC[ 1];
					}
				}
				toUnit.pathFolower.disableMovePath();
			}
			
		}
	}
	
	private void applyDistPunch( BattleDistPunch battleDistPunch) {
		// The owner is looked up without a null check; animateDistPunch calls this only after
		// finding the owner.
		BattleUnit ovnerUnit = getUnit( battleDistPunch.atackerInd);
		int groundX, groundY;

		groundX = battleDistPunch.groundX; 
		groundY = battleDistPunch.groundY;
		
		// A unit target's current position overrides the ground point.
		BattleUnit targetUnit = getUnit( battleDistPunch.targetInd);
		if( targetUnit != null){
			groundX = targetUnit.cx;
			groundY = targetUnit.cy;
		}

		// A spawned unit joins the owner's member at a reachable point near the landing spot.
		if( battleDistPunch.bottleEffect.spawnUnit != null){
			int[] toC = correctCoordToAchivable( groundX, groundY);
			BattleMemberSmall ovnerMember = (BattleMemberSmall) members.get( new Integer( ovnerUnit.hisBattleMemberId));
			
			BattleUnit battleUnit = battleDistPunch.bottleEffect.spawnUnit;
			addUnitToBattle( ovnerMember, battleUnit, toC);
			
			// over the limit the oldest spawned monster of this item type is killed
			if( battleDistPunch.bottleEffect.spawnMonsterMaxCount > 0){
				// Spawns are tracked per item type in arrival order.
				Integer key = new Integer( battleDistPunch.fromItemTypeId);
				Vector monstersIds = (Vector) ovnerMember.spawnedMobsByItemType.get( key); 
				if( monstersIds == null){
					monstersIds = new Vector();
					ovnerMember.spawnedMobsByItemType.put( key, monstersIds);
				}
				monstersIds.addElement
					(
						new Integer( battleUnit.hisInd)
					);
				// Over the limit, the oldest spawn of this item type is killed.
				if( monstersIds.size() > battleDistPunch.bottleEffect.spawnMonsterMaxCount){
					int removedInd = ((Integer) monstersIds.elementAt( 0)).intValue();
					monstersIds.removeElementAt( 0);
					
					BattleUnit unit = getUnit( removedInd);
					if( unit != null){
						unit.kill( this, true);
					}
				}
			}
		}
		
		// Without an area, only the targeted unit is affected; a ground shot with no unit only
		// gets the owner step, which does nothing for a null target.
		if( battleDistPunch.bottleEffect.range <= 0){
			if( targetUnit == null){
				applyToUnitBottleEffectOvner(  null, groundX, groundY, battleDistPunch.bottleEffect, ovnerUnit);
			} else {
				applyToUnitBottleEffect( battleDistPunch.atackerInd, battleDistPunch.startX, battleDistPunch.startY, groundX, groundY, battleDistPunch.bottleEffect, 
						targetUnit, battleDistPunch.targetInd, battleDistPunch.getHeartSpriteInd());
				applyToUnitBottleEffectOvner(  targetUnit, groundX, groundY, battleDistPunch.bottleEffect, ovnerUnit);
			}
		} else {
			// With an area, every unit passing the friend, enemy or self filters within range of
			// the landing point is affected. The self filter admits same-side avatar units.
			Enumeration enu = unitsInOrder.elements();
			while( enu.hasMoreElements()){
				BattleUnit unit = (BattleUnit) enu.nextElement();
				final boolean app;
				if( ovnerUnit.side == unit.side && battleDistPunch.bottleEffect.friends){
					app = true;
				} else if( ovnerUnit.side != unit.side && battleDistPunch.bottleEffect.enemys){
					app = true;
				} else if( ovnerUnit.side == unit.side && battleDistPunch.bottleEffect.self && unit.playersAvatar){
					app = true;
				} else {
					app = false;
				}
				
				if( app){
					int dx = unit.cx - groundX;
					int dy = unit.cy - groundY;
					if( dx * dx + dy * dy <= battleDistPunch.bottleEffect.range * battleDistPunch.bottleEffect.range){
						applyToUnitBottleEffect( battleDistPunch.atackerInd, battleDistPunch.startX, battleDistPunch.startY,  groundX, groundY, battleDistPunch.bottleEffect, 
															unit, battleDistPunch.targetInd, battleDistPunch.getHeartSpriteInd());
						applyToUnitBottleEffectOvner( unit, groundX, groundY, battleDistPunch.bottleEffect, ovnerUnit);
					}
				}
			}
		}
	}
	
	private void calculateDistPunchs(int time) {
		// Removal steps the index back so the element that shifts into place is not skipped.
		for (int i = 0; i < distPunchs.size(); i++) {
			final BattleDistPunch distPunch = (BattleDistPunch) distPunchs.elementAt(i);
			if( animateDistPunch( time, distPunch)){
				distPunchs.removeElementAt(i);
				i--;
			}
		}
	}
	
	// returns true when the punch animation has finished and the punch can be removed
	private boolean animateDistPunch(int time, BattleDistPunch distPunch) {
		// Punches whose owner is gone are not advanced and stay in the list.
		boolean res = false;
		BattleUnit ovnerUnit = getUnit( distPunch.atackerInd);
		if( ovnerUnit != null){
			// Flight phase: the jump triggers once when the clock crosses its offset, and the
			// effect lands on the tick the clock reaches the flight time.
			if( distPunch.gameTime < distPunch.bottleEffect.timeOfBulletFlight){
				// The gameTime > 0 term makes an offset of 0 trigger on the first tick instead of
				// being counted as already applied.
				boolean selfFlyAlreadyApplied = (distPunch.gameTime >= distPunch.bottleEffect.flySelfToPointApplyTimeOffset &&
						distPunch.gameTime > 0); 
				
				distPunch.gameTime += time;
				
				if( distPunch.bottleEffect.flySelfToPoint > 0){
					if( !selfFlyAlreadyApplied && distPunch.gameTime >= distPunch.bottleEffect.flySelfToPointApplyTimeOffset){
						applySelfFlyFromDistPunch( distPunch);
					}
				}
				if( distPunch.gameTime >= distPunch.bottleEffect.timeOfBulletFlight){
					applyDistPunch( distPunch);
				}
			} else {
				// Impact phase: the punch stays until its sprite reports the last frame for the
				// elapsed time.
				distPunch.gameTime += time;
				final AnimSprite sprite = ImagesGlobal.animClientSprites[ distPunch.getGPSpriteInd()];
				if( sprite.isLastFrameByTime( distPunch.gameTime)){
					res = true;
				}
			}
		}
		return res;
	}
	
	private void applyToUnitBottleEffect( int atackerInd, int startX, int startY, int groundX, int groundY, BottleEffect effect, BattleUnit toUnit, int targetToUnit,
															final int disPunchHeartInd) {
		// The owner must still exist here, since both it and its member are dereferenced below.
		BattleUnit ovnerUnit = getUnit( atackerInd);
		BattleMemberSmall ovnerMember = (BattleMemberSmall) members.get( new Integer( ovnerUnit.hisBattleMemberId));
		BattleMemberSmall toMember = (BattleMemberSmall) members.get( new Integer( toUnit.hisBattleMemberId));
		if( effect.transformToUnit != null){
			toUnit.transformWithHystory( effect.transformToUnit, effect.transformToMonsterTime);
		}

		long hitPower;

		if( effect.hitPower > 0){
			// With armor applied: effect power times the rolled factor divided by 1000, then times
			// attack over defence. Example: 10000 with a nextInt result of 500 and a 20/10 ratio
			// gives 20000.
			if( effect.appArmorAndShip){
				
				final int at = (int) Math.max( percentLogic( ovnerUnit.params.atackValue, ovnerUnit.changeAtack), 
						1);
				
				final int de = (int) Math.max( percentLogic( toUnit.params.defenceValue, toUnit.changeDefence), 
						1);
				
				hitPower = 
						
						(int) ( (long)effect.hitPower * 
								( (int) btlRandom.nextInt(c_battle_action_random_max - c_battle_action_random_min) + c_battle_action_random_min ) / 1000
								 * at / de); 
			} else {
				hitPower = 
						(int) ( (long)effect.hitPower * 
								((int) btlRandom.nextInt(c_battle_action_random_max - c_battle_action_random_min) + 
																			c_battle_action_random_min) / 1000
									);
			}
			// Protection applies to the damage from both branches.
			hitPower = (applyProtectionToHitPower( toUnit, hitPower));
			toUnit.hit( this, hitPower, null);
			
			if( disPunchHeartInd >= 0){
				toUnit.startDrawHeart
					(
						disPunchHeartInd,
						ovnerUnit.cx - toUnit.cx >= 0 ? (byte) 0 : (byte) 1
					);
			}
			
			toUnit.startOffHit( toUnit.cx - ovnerUnit.cx < 0);
		}
		
		if( effect.flyToPoint > 0){
			// The target, not the owner, is thrown to the landing point, corrected from the battle
			// center, and will then hold that point.
			int[] toC = correctCoordToAchivable( groundX, groundY);


			toUnit.btl_FlyToPointTime = effect.flyToPoint;
			toUnit.btl_FlyToPointBaseTime = effect.flyToPoint;

			toUnit.btl_FlyToFromX = toUnit.cx;
			toUnit.btl_FlyToFromY = toUnit.cy;
			toUnit.btl_FlyToToX = toC[ 0];
			toUnit.btl_FlyToToY = toC[ 1];
			
			toUnit.ai_targetMoveX = (short) toC[ 0];
			toUnit.ai_targetMoveY = (short) toC[ 1];

			toUnit.pathFolower.disableMovePath();
		}
		
		// a negative hit power heals
		if( effect.hitPower < 0){
			// Healing is -hitPower scaled by (gpEffects[12] + 1000)/1000 and the roll/1000. -5000
			// with gpEffects[12] of 0 and a nextInt result of 500 heals 5000.
			toUnit.heal( (int) ((long)-effect.hitPower * 
					(ovnerMember.gpEffects[ 12] + 1000) *
					((int)btlRandom.nextInt
					( 
							c_battle_action_random_max - c_battle_action_random_min
					) + c_battle_action_random_min) / 1000000), null);
		}
		
		// Freeze is reduced by the unit's resist percent and replaces paralysis only if longer.
		if( effect.freezPower > 0){
			int value = effect.freezPower * (100 - toUnit.btl_freezResist) / 100;
			
			if( !toUnit.btl_Paralize || value > toUnit.btl_ParalTime){
				toUnit.btl_ParalTime = value;
				toUnit.btl_Paralize = true;
			}
		}

		// A new shield replaces the current one when none is active or its power times duration
		// exceeds the remaining time times the current power.
		if
		(
			effect.protectionPower > 0 && 
				( 
						toUnit.btl_ProtectionTime <= 0 ||
								effect.protectionPower * effect.protectionTime > 
										toUnit.btl_ProtectionTime * toUnit.btl_ProtectionPower
				)
		)
		{
			toUnit.btl_ProtectionTime = effect.protectionTime;
			toUnit.btl_ProtectionPower = effect.protectionPower;
		}
		
		// Stand, fly-stop and disarm keep the longer of the current and new durations.
		if( effect.standTime > 0 && 
						( toUnit.btl_StandTime <= 0 ||
							effect.standTime > toUnit.btl_StandTime)){
			toUnit.btl_StandTime = effect.standTime;
		}
		
		// Rage stop applies only to avatars, and the longer stop wins.
		if( effect.rageStop > 0 && toUnit.playersAvatar){
			BattleMemberSmall member = (BattleMemberSmall) members.get( new Integer( toUnit.hisBattleMemberId));
			if( member != null && effect.rageStop > member.stopRageTime){
				member.stopRageTime = effect.rageStop;
			}
		}

		if( effect.flyStop > 0 && 
						( toUnit.btl_StopFlyTime <= 0 || effect.flyStop > toUnit.btl_StopFlyTime)){
			toUnit.btl_StopFlyTime = effect.flyStop;
		}

		// Item stops are appended as separate entries, each expiring on its own in processMembers.
		if( effect.itemsStopTime > 0 && toUnit.playersAvatar){
			BattleMemberSmall member = (BattleMemberSmall) members.get( new Integer( toUnit.hisBattleMemberId));
			if( member != null){
				// first element is the remaining time, the rest are the blocked item ids
				int[] stopItems = new int[ effect.itemsStopIds.length + 1];
				// Element 0 is the time left, and the remaining elements are the item ids.
				stopItems[ 0] = effect.itemsStopTime;
				System.arraycopy( effect.itemsStopIds, 0, stopItems, 1, effect.itemsStopIds.length);
				member.stopedItems.addElement( stopItems);
			}
		}

		if( effect.desarmTime > 0 && 
						( toUnit.btl_DesarmTime <= 0 ||
							effect.desarmTime > toUnit.btl_DesarmTime)){
			toUnit.btl_DesarmTime = effect.desarmTime;
		}

		// Stat changes add up with earlier ones; the buff icon shows the sign of this change only.
		if( effect.changeDamage != 0){
			toUnit.changeDamage += effect.changeDamage;
			if( effect.changeDamage < 0){
				toUnit.addDrawBuff( ImagesGlobal.buffDamageDown);
			} else {
				toUnit.addDrawBuff( ImagesGlobal.buffDamageUp);
			}
		}

		if( effect.changeHealth != 0){
			if( effect.changeHealth < 0){
				toUnit.addDrawBuff( ImagesGlobal.buffHealthDown); 
			} else {
				toUnit.addDrawBuff( ImagesGlobal.buffHealthUp);
			} 
			// Current health keeps its share of the maximum. Maximum 100 raised by 50000 gives
			// 150, so 60 becomes 60 * 150 / 100 = 90. The result is clamped to at least 1 and at
			// most the new maximum.
			final long wasCount = percentLogic( toUnit.MaxCount, 
								toUnit.changeHealth);
			
			toUnit.changeHealth += effect.changeHealth;

			final long nowCount = percentLogic( toUnit.MaxCount, 
					toUnit.changeHealth);
			toUnit.curHealthMaxCount = nowCount;
			toUnit.healthAnimPrepear();

			toUnit.CurCount = (int) (toUnit.CurCount * nowCount / wasCount);
			if( toUnit.CurCount <= 0){
				toUnit.CurCount = 1;
			}

			if( toUnit.CurCount > nowCount){
				toUnit.CurCount = (int)nowCount;
			}
		}

		if( effect.rageChange != 0){
			if( toUnit.playersAvatar){
				BattleMemberSmall battleMember = getBattleMember( toUnit.hisBattleMemberId);
				battleMember.changeRage( effect.rageChange); 
			}
		}

		if( effect.changeAtack != 0){
			toUnit.changeAtack += effect.changeAtack;
			if( effect.changeAtack < 0){
				toUnit.addDrawBuff( ImagesGlobal.buffAtackDown);
			} else {
				toUnit.addDrawBuff( ImagesGlobal.buffAtackUp);
			} 
		}

		if( effect.changeDefence != 0){
			toUnit.changeDefence += effect.changeDefence;
			if( effect.changeDefence < 0){
				toUnit.addDrawBuff( ImagesGlobal.buffDefenceDown);
			} else {
				toUnit.addDrawBuff( ImagesGlobal.buffDefenceUp);
			} 
		}

		if( effect.changeSpeed != 0){
			toUnit.changeSpeed += effect.changeSpeed;
			if( effect.changeSpeed < 0){
				toUnit.addDrawBuff( ImagesGlobal.buffSpeedDown);
			} else {
				toUnit.addDrawBuff( ImagesGlobal.buffSpeedUp);
			} 
		}

		if( effect.changeMove != 0){
			toUnit.changeMove += effect.changeMove;
			if( effect.changeMove < 0){
				toUnit.addDrawBuff( ImagesGlobal.buffMoveDown);
			} else {
				toUnit.addDrawBuff( ImagesGlobal.buffMoveUp);
			} 
		}

		if( effect.changeRange != 0){
			toUnit.changeRange += effect.changeRange;
			if( effect.changeRange < 0){
				toUnit.addDrawBuff( ImagesGlobal.buffRangeDown);
			} else {
				toUnit.addDrawBuff( ImagesGlobal.buffRangeUp);
			} 
		}

		// These three modifiers are written straight into params rather than into a change field.
		if( effect.changeDamageIncForNearFriendsPerc != 0){
			toUnit.params.damageIncForNearFriendsPerc = toUnit.params.damageIncForNearFriendsPerc +
			effect.changeDamageIncForNearFriendsPerc;
			if( effect.changeDamageIncForNearFriendsPerc < 0){
				toUnit.addDrawBuff( ImagesGlobal.buffFriendsDown);
			} else {
				toUnit.addDrawBuff( ImagesGlobal.buffFriendsUp);
			}
		}

		if( effect.changeDamageDecForNearEnemysPerc != 0){
			toUnit.params.damageDecForNearEnemysPerc = toUnit.params.damageDecForNearEnemysPerc +
			effect.changeDamageDecForNearEnemysPerc;
			if( effect.changeDamageDecForNearEnemysPerc < 0){
				toUnit.addDrawBuff( ImagesGlobal.buffEnemysDown);
			} else {
				toUnit.addDrawBuff( ImagesGlobal.buffEnemysUp);
			}
		}

		if( effect.changeAnswerPowerPerc != 0){
			toUnit.params.answerPowerPerc = toUnit.params.answerPowerPerc +
			effect.changeAnswerPowerPerc;
			if( effect.changeAnswerPowerPerc < 0){
				toUnit.addDrawBuff( ImagesGlobal.buffAnswerDown);
			} else {
				toUnit.addDrawBuff( ImagesGlobal.buffAnswerUp);
			} 
		}
		
		// Burn feeds the poison slot: power reduced by the member's resistance percent, replacing
		// the current poison only if none is active or the new one is stronger.
		if( effect.burnPower > 0){
			long bp = effect.burnPower * (100 - toMember.gpEffects[ 3]) / 100;
			if( !toUnit.btl_Poisoned || bp > toUnit.btl_PoisPower ){
				toUnit.btl_Poisoned = true;
				toUnit.btl_PoisPower = (int) bp;
				toUnit.btl_PoisTimeAcc = c_PoisonTime;
				toUnit.addDrawBuff( ImagesGlobal.buffPoisAdd);
			}
		}

		// Acid and regeneration stack additively; the timer is primed only when none was active,
		// so a refresh does not reset the period.
		if( effect.acidPower > 0){
			if( toUnit.btl_AcidPower <= 0){
				toUnit.btl_AcidTimeAcc = c_AcidTime;
			}
			toUnit.btl_AcidPower += effect.acidPower;
			toUnit.addDrawBuff( ImagesGlobal.buffAcidAdd);
		}

		if( effect.regenPower > 0){
			if( toUnit.btl_RegenPower <= 0){
				toUnit.btl_RegenTimeAcc = c_RegenTime;
			}
			toUnit.btl_RegenPower += effect.regenPower;
			toUnit.addDrawBuff( ImagesGlobal.buffRegenAdd);
		}

		// Removal effects shorten or weaken an active effect, but the icon shows even if nothing
		// was active.
		if( effect.removesFreezPower > 0){
			if( toUnit.btl_Paralize){
				toUnit.btl_ParalTime = Math.max( 0, toUnit.btl_ParalTime - effect.removesFreezPower);
			}
			toUnit.addDrawBuff( ImagesGlobal.buffParalizeRem);
		}

		if( effect.removesBurnPower > 0){
			if( toUnit.btl_Poisoned){
				toUnit.btl_PoisPower = Math.max( 0, toUnit.btl_PoisPower - effect.removesBurnPower);
			}
			toUnit.addDrawBuff( ImagesGlobal.buffPoisRem);
		}
		
		if( effect.removesAcidPower > 0){
			if( toUnit.btl_AcidPower > 0){
				toUnit.btl_AcidPower =  Math.max( 0, toUnit.btl_AcidPower - effect.removesAcidPower); 
			}
			toUnit.addDrawBuff( ImagesGlobal.buffAcidRem);
		}

		// positive punch power pushes away, negative pulls in
		if( effect.punchPower > 0){
			// The directly targeted unit is pushed away from the punch start. Others are pushed
			// from the owner or from the landing point, depending on pushFromIniter.
			final long[] pVectF = new long[ 2];
			if( targetToUnit >= 0 && toUnit.hisInd == targetToUnit){
				pVectF[ 0] = toUnit.cx - startX;
				pVectF[ 1] = toUnit.cy - startY;
			} else {
				if( effect.pushFromIniter){
					pVectF[ 0] = toUnit.cx - ovnerUnit.cx;
					pVectF[ 1] = toUnit.cy - ovnerUnit.cy;
				} else {
					pVectF[ 0] = toUnit.cx - groundX;
					pVectF[ 1] = toUnit.cy - groundY;
				}
			}
			// The vector is normalized to punchPower pixels; a zero length is treated as 1.
			long len = MathGame.sqrtNewton( pVectF[ 0] * pVectF[ 0] + pVectF[ 1] * pVectF[ 1]);
			if( len == 0){
				len = 1;
			}
			pVectF[ 0] = pVectF[ 0] * effect.punchPower / len;
			pVectF[ 1] = pVectF[ 1] * effect.punchPower / len;
			toUnit.addIntertion( new int[] { (int)pVectF[ 0], (int)pVectF[ 1]}, 
										Math.abs( effect.punchPower) * c_battle_InertSpeed);
		}
		
		if( effect.punchPower < 0){
			// A negative power pulls: the same reference points with the vector reversed,
			// magnitude -punchPower.
			final long[] pVectF = new long[ 2];
			if( targetToUnit >= 0 && toUnit.hisInd == targetToUnit){
				pVectF[ 0] = startX - toUnit.cx;
				pVectF[ 1] = startY - toUnit.cy;
			} else {
				if( effect.pushFromIniter){
					pVectF[ 0] = ovnerUnit.cx - toUnit.cx;
					pVectF[ 1] = ovnerUnit.cy - toUnit.cy;
				} else {
					pVectF[ 0] = groundX - toUnit.cx;
					pVectF[ 1] = groundY - toUnit.cy;
				}
			}
			long len = MathGame.sqrtNewton( pVectF[ 0] * pVectF[ 0] + pVectF[ 1] * pVectF[ 1]);
			if( len == 0){
				len = 1;
			}
			pVectF[ 0] = pVectF[ 0] * -effect.punchPower / len;
			pVectF[ 1] = pVectF[ 1] * -effect.punchPower / len;
			toUnit.addIntertion( new int[] { (int)pVectF[ 0], (int)pVectF[ 1]},
										Math.abs( effect.punchPower) * c_battle_InertSpeed);
		}
	}
	
	private void applyToUnitBottleEffectOvner( BattleUnit targetUnit, int groundX, int groundY, BottleEffect effect, BattleUnit toUnit) {
		// toUnit is the owner here and targetUnit the unit hit. It runs after the hit, so CurCount
		// below is already reduced.
		if( targetUnit != null){
			if( effect.hitPower > 0 && effect.appArmorAndShip){
				toUnit.hit( this, 
						applyProtectionToHitPower( 
								toUnit, effect.hitPower * targetUnit.params.answerPowerPerc / 100), null);
			}
			
			// Vampiric heal uses min(effect power, target count * 1000) * vampiric / 100000. Power
			// 20000, count 50 and vampiric 10000 heal 2000.
			if( effect.vampiricPower > 0){
				toUnit.heal
						(
							Math.min( effect.hitPower, (long)targetUnit.CurCount * 1000) * 
												effect.vampiricPower / (1000 * 100), null
						);
			}
		}
	}
	
	public BattleOrder[] pullAccumOrders() {
		// Returns the queued orders in arrival order and empties the queue. The newest type-2
		// order is appended only when the throttle allows; otherwise it waits for a later call.
		synchronized ( ordersLock) {
			// the latest order of type 2 is sent no more often than c_battle_time_between_actions_temporal
			boolean sendSecond = false;
			// lastApplySecondTime starts at 0, so the first type-2 order goes out on the first
			// pull.
			if( accumSecondOrder != null){
				final long time = Mystery.currentTimeMillis;
				if( time - lastApplySecondTime >= c_battle_time_between_actions_temporal){
					lastApplySecondTime = time;
					sendSecond = true;
				}
			}
			final BattleOrder[] res = 
						new BattleOrder[ (sendSecond ? 1 : 0) + accumOrders.size()];
			int i = 0;
			Enumeration enu = accumOrders.elements();
			while( enu.hasMoreElements()){
				BattleOrder order = (BattleOrder) enu.nextElement();
				res[ i] = order;
				i++;
			}
			if( sendSecond ){
				res[ i] = accumSecondOrder;
				accumSecondOrder = null;
			}
			accumOrders.removeAllElements();
			return res;
		}
	}
	
	public void giveOrder( BattleOrder order) {
		// A type-2 order overwrites the previous unsent one; all other types queue up.
		synchronized ( ordersLock) {
			switch (order.orderType) {

			case 2:{	
				accumSecondOrder = order;
			}
			break;

			default:{
				accumOrders.addElement( order);
			}
			}
		}
	}
	
	public void drawDistPunchs( Graphics g ) {
		synchronized (totalLock) {
			// Drawn under totalLock, so a tick cannot change the list while it is drawn.
			for( int i = 0; i < distPunchs.size(); i++){
				BattleDistPunch distPunch = (BattleDistPunch) distPunchs.elementAt( i);
				BattleUnit ovnerUnit = getUnit( distPunch.atackerInd);
				BattleUnit targetUnit = getUnit( distPunch.targetInd);
				// Punches aimed at a unit that no longer exists are not drawn.
				if( ovnerUnit != null && (distPunch.targetInd < 0 || targetUnit != null)){
					int ovnerPadding = ovnerUnit.getVertOffsetForEffects( 0);
					int targetPadding = ovnerPadding;
					int groundX = distPunch.groundX, groundY = distPunch.groundY;
					if( targetUnit != null){
						groundX = targetUnit.cx;
						groundY = targetUnit.cy;
						targetPadding = targetUnit.getVertOffsetForEffects( 0);
					}
					int vx = groundX - ovnerUnit.cx;
					// The vertical offsets lift both ends to half the effect height of each unit.
					int vy = targetPadding / 2 + groundY - (ovnerUnit.cy + ovnerPadding / 2);
					
					int flightTime = distPunch.bottleEffect.timeOfBulletFlight;
					// Progress is clamped at the flight time, so during the impact phase the
					// sprite stays at the landing spot; flight time must be positive.
					vx = ovnerUnit.cx + Math.min( distPunch.gameTime, flightTime) * vx / flightTime;
					vy = ovnerUnit.cy + ovnerPadding / 2 + Math.min( distPunch.gameTime, flightTime) * vy / flightTime;
					final AnimSprite sprite = ImagesGlobal.animClientSprites[ distPunch.getGPSpriteInd()];
					sprite.draw( g, sprite.getFrameByTime(distPunch.gameTime), vx - sprite.swHalf, vy - sprite.shHalf, 
														distPunch.flyDirect);
				}
			}
		}
	}
	
	public void drawUnits( Graphics g ) {
		// Only units in an attack draw their attack sprite here.
		synchronized (totalLock) {
			Enumeration enu = unitsInOrder.elements();
			while( enu.hasMoreElements()){
				BattleUnit unit = (BattleUnit) enu.nextElement();
				if( unit.ai_Atacking){
					unit.drawAniBush( g, this);
				}
			}
		}
	}
	
	private void addUnitToDraw(Camera camera, Vector skillCircles, DrawOrderList drawOrderList, BattleUnit unit, boolean highlightSelf,
			boolean highlightFriends, boolean highlightEnemys, Vector offscreenIconsRes) {
		// Priority: the chosen unit first; then self, friends, enemies or the avatar's attack
		// target; then any matching skill circle, where the last match wins.
		int highlightType = -1;
		boolean orderByUnit = true;
		// The chosen unit's highlight is not sorted by its own y.
		if( BattleTh.currentChoosedUnit == unit.hisInd){
			highlightType = 2;
			orderByUnit = false;
		} else if(  playerAvatar != null){
			if( highlightSelf && playerAvatar.hisInd == unit.hisInd){
				highlightType = 3;
			} else if( highlightFriends && playerAvatar.side == unit.side){
				highlightType = 3;
			} else if( highlightEnemys && playerAvatar.side != unit.side){
				highlightType = 4;
			} else if( playerAvatar.ai_targetAtackUnit == unit.hisInd){
				highlightType = 4;
			}
		}
		
		// Circles override the earlier choice when the unit is the circle owner or inside the
		// radius on the marked side.
		if( skillCircles.size() > 0){
			for( int i = 0; i < skillCircles.size(); i++){
				BattleSkillCircle circle = (BattleSkillCircle) skillCircles.elementAt( i);
				
				if(
						(circle.markSelf && unit.hisInd == circle.ovenrUnit) ||
						(circle.markFriends && unit.side == circle.ovnerSide && 
									MathGame.isPointInCircle( unit.cx, unit.cy, circle.cx, circle.cy, circle.radius)) ||
						(circle.markEnemys && unit.side != circle.ovnerSide && 
									MathGame.isPointInCircle( unit.cx, unit.cy, circle.cx, circle.cy, circle.radius))
					)
				{
					highlightType = circle.getGameSimpleObjectHighlightType();
				}
			}
		}
		
		// A negative type means no highlight. The -2 padding shrinks the unit's paddings by 2
		// pixels.
		if( highlightType >= 0){
			int paddings[] = unit.getPaddings();
			final int addPadding = -2;
			// the chosen unit's highlight is drawn above everything on the map
			GameSimpleObjectHighlight gameSimpleObjectHighlight = 
					new GameSimpleObjectHighlight
					(
							unit.cx, unit.cy,
									orderByUnit ? 
											unit.cy : (short) (Com.currentBattleMap.heightPx + Tile.height),
							paddings[ 0] + addPadding, paddings[ 1] + addPadding, 
							paddings[ 3] + addPadding, paddings[ 2] + addPadding,
									highlightType
					);
			drawOrderList.addAndSortFromEnd( gameSimpleObjectHighlight);
		}
		
		drawOrderList.addAndSortFromEnd( 
				BattleDrawUnitOrderElement.getInstance( unit.cx, unit.cy, unit.cy, unit, this)
			);

		// Units outside the camera get an edge icon by cover type: 0 friend, 2 mine, anything else
		// enemy.
		BattleOffscreenIcon battleOffscreenIcon =  BattleOffscreenIcon.tryCreate( camera, unit.cx, unit.cy);
		if( battleOffscreenIcon != null){
			int coverType = unit.getCoverType( this);
			switch (coverType) {
			case 0:
				battleOffscreenIcon.setImage( ImagesGlobal.iconBattleOffscreenFriend);
				break;
			case 2:
				battleOffscreenIcon.setImage( ImagesGlobal.iconBattleOffscreenMy);
				break;
			default:
				battleOffscreenIcon.setImage( ImagesGlobal.iconBattleOffscreenEnemy);
				break;
			}
			offscreenIconsRes.addElement( battleOffscreenIcon);
		}

		
	}

	public void iterateGraphicUnits( Camera camera, Vector skillCircles, 
						DrawOrderList drawOrderList, boolean highlightSelf,
									boolean highlightFriends, boolean highlightEnemys, 
												Vector offscreenIconsRes) {
		// All living units and all deadmans are added, in list order, to the y-sorted draw list,
		// and each unit is flagged as drawn.
		synchronized (totalLock) {
			
			Enumeration enu = unitsInOrder.elements();
			while( enu.hasMoreElements()){
				BattleUnit unit = (BattleUnit) enu.nextElement();
				addUnitToDraw( camera, skillCircles, drawOrderList, unit, highlightSelf,
						highlightFriends, highlightEnemys, offscreenIconsRes);
				unit.Drawed = true;
			}

			for( int i = 0; i < deadmans.size(); i++){
				BattleDeadman deadman = (BattleDeadman) deadmans.elementAt( i);
				drawOrderList.addAndSortFromEnd( deadman); 
			}
		}
	}

	public boolean isWasEnd() {
		return wasEnd;
	}

	public int getSpeedUpForQuantsCount() {
		return speedUpForQuantsCount;
	}
	

	protected BattleUnit getPlayerAvatar() {
		// Falls back to scanning the player's units when the cached avatar is null.
		synchronized (totalLock) {
			BattleUnit unit = playerAvatar;
			if( unit == null){
				BattleUnit[] playerUnits = getPlaterUnitsArray();
				for( int i = 0; i < playerUnits.length && unit == null; i++){
					if( playerUnits[ i].playersAvatar){
						unit = playerUnits[ i];
					}
				}
			}
			return unit;
		}
	}

	protected BattleUnit[] getUnitsArray() {
		synchronized (totalLock) {
			// A snapshot array taken under the lock, safe to iterate while ticks change the list.
			final BattleUnit[] res = new BattleUnit[ getUnits().size()];
			int i = 0;
			Enumeration enu = getUnits().elements();
			while( enu.hasMoreElements()){
				res[ i] = (BattleUnit) enu.nextElement();
				i++;
			}
			return res;
		}
	}
	
	protected BattleUnit[] getPlaterUnitsArray() {
		// Ids whose unit has been removed are skipped; with no player member the result is an
		// empty array.
		final BattleUnit[] res;
		if( playerMember != null){
			synchronized (totalLock) {
				Vector resV = new Vector();
				Enumeration enu = playerMember.hisUnits.elements();
				while( enu.hasMoreElements()){
					BattleUnit unit = getUnit( ((Integer) enu.nextElement()).intValue());
					if( unit != null){
						resV.addElement( unit);
					}
				}
				res = new BattleUnit[ resV.size()];
				int i = 0;
				Enumeration enu1 = resV.elements();
				while( enu1.hasMoreElements()){
					res[ i] = (BattleUnit) enu1.nextElement();
					i++;
				}
			}
		} else {
			res = new BattleUnit[ 0];
		}
		return res;
	}
}
