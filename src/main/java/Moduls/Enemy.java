/*
 * Drives one map enemy: frame animation, movement by mode (standing, waypoint patrol, random
 * wander around the first waypoint, fleeing, chasing, walking back) and the check that starts a
 * battle with the player. The owner loads it with LoadFromStream, then reinitParams sets its
 * position, mode and step speeds. Each frame, iteration advances timers and moves the enemy,
 * returning true when a battle should begin, and draw renders the result. Distances are compared
 * squared, so the static distance thresholds are squared values too. The Back* fields keep where
 * to return after a chase or flight, and beginRespaun/acceptRespaun bracket a blinking phase in
 * which no battle starts.
 */
package Moduls;

import Base.Com;
import Base.ImagesGlobal;

import Engine.Camera;
import Engine.MystFont;
import Engine.MystString;
import Engine.MystText;
import Engine.Mystery;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Enemy extends MoveableUnitDiscretShort {
    /**
     * Squared distance: once interest is off, it comes back only when the player is at least this
     * far away.
     */
    public static int c_StartInteresDist;
    /**
     * Squared distance at or within which an interested, attacking enemy starts a battle.
     */
    public static int c_StartBattleDist;
    /**
     * Index 0 is idle and 1 is walking: the frame counter bounces between 0 and the max value, one
     * step per speed milliseconds.
     */
    public static final int[] c_AniMaxVal = {1, 1}, c_AniSpeed = {333, 100};
    /**
     * Give-up factor in tenths: fleeing or chasing stops at SensRadSQR * coef / 10, so 15 gives
     * 1.5 times the squared sense radius.
     */
    public static int c_AwaySensRadCoof;

    /**
     * Indexed [pattern][step][dx, dy, pause]: offsets from the first waypoint, and the idle time
     * in milliseconds before walking to that step.
     */
    public static int[][][] c_MovPatterns;
    private boolean FromRespaun = false;
    private long LastRespaunEffect;
    private boolean RespaunEffectStage;

    /**
     * Starts the blink phase; until acceptRespaun, draw flickers and neither iteration nor
     * isFightiable reports a battle.
     */
    public final void beginRespaun() {
        FromRespaun = true;
        RespaunEffectStage = false;
        LastRespaunEffect = Mystery.currentTimeMillis;
    }

    public final void acceptRespaun() {
        FromRespaun = false;
        RespaunEffectStage = false;
    }

    public String GPFile;
    public boolean StratInteres;
    public int gameID;
    public short level = 0;
    public String nameId, Name;
    public int Agression;
    public boolean Enable;
    public int respaunTime;
    public int BodyInd, HeadInd, WalkSpeed, SensRad, SensRadSQR, WayMode;

    public boolean Walk, BackWalk;

    public int CurMoveMode, BackMM;
    public int CurWayPoint, CurMovPattern, AniTimeAccum;
    public int MovTimeAccum;
    public int[] MovSpeeds = new int[10];

    public static class WayPoint {
        public int[] coord = new int[2];
        public int pause = 0;
        public boolean say = false;
        public String text = "";
        public int sayTime = 5000;
        public boolean teleport = false;
    }

    public WayPoint[] wps;
    public boolean drawText = false;
    public MystText text = new MystText();
    public int textTime = 0, stayTime = 0;
    public int BackX, BackY, CurMapSlotX, CurMapSlotY;
    public int CurAnim;
    public boolean AnimDirect, Atacking, Drawed, fightable = false;
    public int direction = 1;
    public short fightingBushInd = 0;
    public short fightingBushBaseX = 0;
    public short fightingBushBaseY = 0;
    public short fightingBushLatency = 0;
    public boolean drawQuestCompas = false;

    public Enemy() {
        super((short) 0, (short) 0, (short) 10, (short) 5);
        ResetAnimation();
        MovTimeAccum = 0;
        if (WayMode == 2) {
            CurWayPoint = -1;
            CurMovPattern = Mystery.RandInt(c_MovPatterns.length);
        } else {
            CurWayPoint = 0;
            CurMovPattern = 0;
        }

        Walk = false;
        Drawed = true;
        StratInteres = true;
        // Random facing; elsewhere 1 is set when moving toward smaller x and 0 toward larger x.
        if (Mystery.RandInt(2) != 0)
            direction = 0;
        else
            direction = 1;
    }

    /**
     * Modes: 0 stand facing the player, 1 patrol waypoints, 2 random pattern wander, 3 flee, 4
     * chase, 5 walk back. Any non-zero mode sets Walk, and the animation restarts only when Walk
     * actually flips, so switching between two walking modes keeps the current frame.
     */
    public void SetMoveMode(int SetMode) {
        CurMoveMode = SetMode;
        boolean was = Walk;
        Walk = (CurMoveMode != 0);
        MovTimeAccum = 0;
        if (was != Walk)
            ResetAnimation();
    }


    public void draw(Graphics g, boolean drawPower) {
        // blink while the respawn effect is active
        if (FromRespaun) {
            // Visibility toggles every 200 ms, so the enemy is hidden on alternate 200 ms slices.
            if (Mystery.currentTimeMillis - LastRespaunEffect > 200) {
                LastRespaunEffect = Mystery.currentTimeMillis;
                RespaunEffectStage = RespaunEffectStage ? false : true;
            }
            if (RespaunEffectStage == false)
                return;
        }
        if (drawQuestCompas)
            ImagesGlobal.addingAnimSprites[26].drawCenter(g, cx, cy, 0);

        // The bounce frame shifts the body while walking and the head while idle.
        int addB = 0, addH = 0;
        if (Walk)
            addB = -CurAnim;
        else
            addH = CurAnim;
        Legionery.draw(g, cx, cy, BodyInd, HeadInd, direction, addB, addH);

        int vertOff = Legionery.getUnitInfoVerticalOffset(0, BodyInd, HeadInd, null);

        if (drawText) {
            ImagesGlobal.addingAnimSprites[5].drawHCenterBottom(g, cx, cy + vertOff, 0);
            int h = text.getMaxHeight(Com.fontSmall);
            text.draw(g, cx - 63, cy + vertOff - ImagesGlobal.addingAnimSprites[5].rh + 1 + (18 - h) / 2, 124, 18, 0, 0,
                    Com.fontSmall);
        } else {
            // The level badge shows only when no speech bubble is up. Example: level 12 against
            // player level 8 gives delta 4, which picks sprite 43 if c_enemy_levels_dif_strong is
            // at most 4; a negative delta picks sprite 7 once its size reaches the weak limit;
            // otherwise sprite 9.
            if (level > 0 && drawPower) {
                int useCloud = 9;
                int lvlDelta = level - Strategist.instance.GP_Level;
                if (lvlDelta >= 0 && lvlDelta >= Com.c_enemy_levels_dif_strong)
                    useCloud = 43;
                if (lvlDelta < 0 && -lvlDelta >= Com.c_enemy_levels_dif_weak)
                    useCloud = 7;
                ImagesGlobal.addingAnimSprites[useCloud].draw(g, cx - 24 / 2, cy + vertOff - 19 + 4, 0);
                String levelText = String.valueOf(level);

                // Centres the number: character count times the fixed font width, halved.
                Com.fontSmall.writeText(g, levelText,
                        cx - MystFont.getStringLengthSpecSymb(levelText, Com.fontSmall) * Com.c_font_width / 2, cy + vertOff - 19 + 4);
            }
        }
    }

    public void ResetAnimation() {
        AniTimeAccum = 0;
        AnimDirect = true;
        CurAnim = 0;
    }

    /**
     * Walk is set after SetMoveMode because SetMoveMode derives Walk from the mode and would lose
     * the saved value.
     */
    public void LoadBack() {
        cx = (short) BackX;
        cy = (short) BackY;
        SetMoveMode(BackMM);
        Walk = BackWalk;
    }

    /**
     * Same conditions as the battle trigger in iteration, without the distance test.
     */
    public boolean isFightiable() {
        return !FromRespaun && StratInteres && Atacking && fightable;
    }

    /**
     * Runs once per frame; returns true only when this enemy should start a battle, and then
     * returns before any movement.
     */
    public boolean iteration(Camera Cam, Strategist Strateg, TileMap Map) {
        drawQuestCompas = false;
        AniTimeAccum += Mystery.FrameTimeI;
        int idx = 0;
        if (Walk)
            idx = 1;
        // Loops so a long frame can advance several animation steps; the remainder carries into
        // the next frame.
        while (AniTimeAccum >= c_AniSpeed[idx]) {
            if (AnimDirect) {
                CurAnim++;
                if (CurAnim == c_AniMaxVal[idx])
                    AnimDirect = false;
            } else {
                CurAnim--;
                if (CurAnim == 0)
                    AnimDirect = true;
            }
            AniTimeAccum -= c_AniSpeed[idx];
        }
        int vx = cx - Strateg.cx;
        int vy = cy - Strateg.cy;
        int Dist = vx * vx + vy * vy;
        // Once interest is off, it returns only after the player has moved far enough away.
        if (!FromRespaun && Dist <= c_StartBattleDist && StratInteres && Atacking) {
            return true;
        } else if (!StratInteres) {
            StratInteres = Dist >= c_StartInteresDist;
        }

        if (CurMoveMode == 3 || CurMoveMode == 4) {
            // Fleeing or chasing ends in mode 5 (walk back) when the player is beyond the give-up
            // radius or interest is lost.
            if (Dist >= SensRadSQR * c_AwaySensRadCoof / 10 || !StratInteres) {
                SetMoveMode(5);
            }
        } else if (Dist <= SensRadSQR && StratInteres) {
            // The return point is saved only when not already walking back, so a new trigger on
            // the way home keeps the original spot.
            if (CurMoveMode != 5) {
                BackX = cx;
                BackY = cy;
                BackMM = CurMoveMode;
                BackWalk = Walk;
            }
            // Agression 0 flees and 2 chases; any other value saves the return point but keeps the
            // current mode.
            if (Agression == 0)
                SetMoveMode(3);
            else if (Agression == 2)
                SetMoveMode(4);
        }

        MovTimeAccum += Mystery.FrameTimeI;
        stayTime -= Mystery.FrameTimeI;
        if (drawText) {
            textTime -= Mystery.FrameTimeI;
            if (textTime <= 0) {
                textTime = 0;
                drawText = false;
            }
        }
        // A direction of 8 or more means no step; the target defaults to the current position.
        int MDirect = 8, TargetX = cx, TargetY = cy, scx, scy;
        if (CurMoveMode == 1) {
            // Patrol: wait out the pause of the last waypoint reached, then head for the next one,
            // wrapping to index 0 after the last.
            if (stayTime <= 0) {
                Walk = true;
                stayTime = 0;
                idx = CurWayPoint + 1;
                if (idx >= wps.length)
                    idx = 0;
                TargetX = wps[idx].coord[0];
                TargetY = wps[idx].coord[1];
            } else {
                Walk = false;
            }
        } else if (CurMoveMode == 2) {
            // Wander: idx is the next pattern step. While idle, wait that step's pause, then
            // advance; finishing a pattern picks a random new one and restarts at step -1, so step
            // 0 comes next.
            idx = CurWayPoint + 1;
            if (idx >= c_MovPatterns[CurMovPattern].length)
                idx = 0;
            if (!Walk) {
                if (MovTimeAccum >= c_MovPatterns[CurMovPattern][idx][2]) {
                    ResetAnimation();
                    Walk = true;
                    MovTimeAccum = 0;
                    CurWayPoint++;
                    if (CurWayPoint >= c_MovPatterns[CurMovPattern].length - 1) {
                        CurWayPoint = -1;
                        CurMovPattern = Mystery.RandInt(c_MovPatterns.length);
                    }
                    // Targets are offsets from the first waypoint, which acts as the wander
                    // centre.
                    TargetX = wps[0].coord[0] + c_MovPatterns[CurMovPattern][CurWayPoint + 1][0];
                    TargetY = wps[0].coord[1] + c_MovPatterns[CurMovPattern][CurWayPoint + 1][1];
                }
            } else {
                TargetX = wps[0].coord[0] + c_MovPatterns[CurMovPattern][idx][0];
                TargetY = wps[0].coord[1] + c_MovPatterns[CurMovPattern][idx][1];
            }
        } else if (CurMoveMode == 3) {
            // Flee target is the player position mirrored through the enemy: enemy x 100 and
            // player x 80 give target x 120.
            TargetX = cx + cx - Strateg.cx;
            TargetY = cy + cy - Strateg.cy;
            // Stops at nine tenths of the give-up distance (SensRadSQR * coef * 9 / 100), so it
            // halts just short of the point where it would turn back.
            if (Dist >= SensRadSQR * c_AwaySensRadCoof * 9 / 100) {
                TargetX = cx;
                TargetY = cy;
            }
        } else if (CurMoveMode == 4) {
            TargetX = Strateg.cx;
            TargetY = Strateg.cy;
        } else if (CurMoveMode == 5) {

            TargetX = BackX;
            TargetY = BackY;
            // When off screen and the return point is not visible either, jump straight back
            // instead of walking.
            if (!Drawed && !Cam.isPointVisible(BackX, BackY, 11, 36)) {
                LoadBack();
            }
        }

        MDirect = getMoveDirectionToTarget(TargetX, TargetY);
        // Idle time is dropped so it cannot later become a burst of steps, except in modes 0 and
        // 2; mode 2 needs the sum to time its pauses.
        if (MDirect >= 8 && CurMoveMode != 0 && CurMoveMode != 2)
            MovTimeAccum = 0;
        // Standing enemies turn to face the player horizontally; equal x leaves the facing
        // unchanged.
        if (CurMoveMode == 0) {
            int delta = (Strateg.cx - cx);
            if (delta < 0)
                direction = 1;
            else if (delta > 0)
                direction = 0;
        }
        if (MDirect < 8) {
            boolean keepMoving = true;
            // Each MovSpeeds[dir] milliseconds of accumulated time buys one collision-checked
            // step, and facing follows the horizontal change.
            while (MovTimeAccum >= MovSpeeds[MDirect] && keepMoving) {
                scx = cx;
                scy = cy;
                collidMoveStep(MDirect, Map);
                if (cx - scx < 0)
                    direction = 1;
                else if (cx - scx > 0)
                    direction = 0;
                MDirect = getMoveDirectionToTarget(TargetX, TargetY);
                // If a wander step did not move the enemy while its target is still unreached,
                // skip to the next pattern step rather than stay stuck.
                if (CurMoveMode == 2 && MDirect < 8 && scx == cx && scy == cy) {
                    CurWayPoint++;
                    if (CurWayPoint >= c_MovPatterns[CurMovPattern].length - 1) {
                        CurWayPoint = -1;
                        CurMovPattern = Mystery.RandInt(c_MovPatterns.length);
                    }
                }
                if (MDirect >= 8) {
                    keepMoving = false;
                    if (CurMoveMode == 1) {
                        // Patrol arrival: take the next waypoint's pause and speech; a teleport
                        // waypoint puts the enemy on the waypoint after it, and the loop repeats
                        // so that one counts as reached too.
                        do {
                            CurWayPoint++;
                            if (CurWayPoint >= wps.length)
                                CurWayPoint = 0;
                            stayTime = wps[CurWayPoint].pause;
                            drawText = wps[CurWayPoint].say;
                            if (drawText) {
                                MystString ms = new MystString();
                                ms.Create(wps[CurWayPoint].text, Com.fontSmall);
                                text.create(ms, 110, 2, '\0', 1, Com.fontSmall);
                                textTime = wps[CurWayPoint].sayTime;
                            }
                            if (wps[CurWayPoint].teleport) {
                                idx = CurWayPoint + 1;
                                if (idx >= wps.length)
                                    idx = 0;
                                cx = (short) wps[idx].coord[0];
                                cy = (short) wps[idx].coord[1];
                            }
                        } while (wps[CurWayPoint].teleport);
                    } else if (CurMoveMode == 2) {
                        // Wander arrival: stand still until the next step's pause elapses.
                        ResetAnimation();
                        Walk = false;
                    } else if (CurMoveMode == 5) {
                        // Walk-back arrival restores the saved mode and Walk state.
                        getMoveDirectionToTarget(TargetX, TargetY);
                        LoadBack();
                    }
                }
                // MDirect may be 8 or 9 here after arrival; MovSpeeds has ten entries, so both
                // indexes hold speeds.
                MovTimeAccum -= MovSpeeds[MDirect];
            }
        }
        return false;
    }

    /**
     * Reads fields in a fixed order; loadFull adds waypoints, WayMode, WalkSpeed and SensRad,
     * which a partial load leaves as they were. A GPFile of "no" makes the enemy unfightable and
     * forces level 0. Read errors go to Com.SendMistace and leave the remaining fields unchanged.
     */
    public void LoadFromStream(DataInputStream DIS, boolean loadFull, boolean InitParams) {
        int i;
        WayPoint tmpWayP;
        try {
            nameId = DIS.readUTF();
            Name = DIS.readUTF();
            GPFile = DIS.readUTF();
            fightable = !GPFile.equals("no");
            if (loadFull) {
                i = DIS.readInt();
                wps = new WayPoint[i];
                for (i = 0; i < wps.length; i++) {
                    wps[i] = new WayPoint();
                    tmpWayP = wps[i];
                    tmpWayP.coord[0] = DIS.readInt();
                    tmpWayP.coord[1] = DIS.readInt();
                    tmpWayP.pause = DIS.readInt();
                    tmpWayP.sayTime = DIS.readInt();
                    tmpWayP.say = DIS.readBoolean();
                    tmpWayP.text = DIS.readUTF();
                    tmpWayP.teleport = DIS.readBoolean();
                }
            }
            Atacking = DIS.readBoolean();
            if (loadFull)
                WayMode = DIS.readInt();
            BodyInd = DIS.readInt();
            HeadInd = DIS.readInt();
            if (loadFull) {
                WalkSpeed = DIS.readInt();
                SensRad = DIS.readInt();
            }
            Agression = DIS.readInt();
            gameID = DIS.readInt();
            level = DIS.readShort();
            if (!fightable)
                level = 0;
            Enable = DIS.readBoolean();
            respaunTime = DIS.readInt();
            fightingBushInd = DIS.readShort();
            fightingBushBaseX = DIS.readShort();
            fightingBushBaseY = DIS.readShort();
            fightingBushLatency = DIS.readShort();
        } catch (IOException e) {
            Com.SendMistace("Can't load enemy", false, true, e);
        }
        // reinitParams puts the enemy on the first waypoint, so waypoints must already be loaded.
        if (InitParams)
            reinitParams(wps[0].coord[0], wps[0].coord[1]);
    }

    /**
     * Copies identity, looks and combat fields only; waypoints, WayMode, speeds, sense radius and
     * position stay as they were.
     */
    public void applyFrom(Enemy Source) {
        nameId = Source.nameId;
        Name = Source.Name;
        GPFile = Source.GPFile;
        Atacking = Source.Atacking;
        BodyInd = Source.BodyInd;
        HeadInd = Source.HeadInd;
        Agression = Source.Agression;
        gameID = Source.gameID;
        level = Source.level;
        Enable = Source.Enable;
        respaunTime = Source.respaunTime;
        fightable = Source.fightable;
    }

    /**
     * WayMode 1 maps to standing (mode 0) and 0 to patrol (mode 1); other values, such as 2 for
     * wander, are used as the mode directly.
     */
    public void reinitParams(int X, int Y) {
        reset((short) X, (short) Y);

        if (WayMode == 1)
            SetMoveMode(0);
        else if (WayMode == 0)
            SetMoveMode(1);
        else
            SetMoveMode(WayMode);
        // odd directions use the plain walk speed, even ones are slowed by about sqrt(2)
        for (int i = 1; i < 10; i += 2)
            MovSpeeds[i] = WalkSpeed;
        // Example: WalkSpeed 50 gives 50 * 1404 / 1000 = 70 ms per step.
        for (int i = 0; i < 10; i += 2)
            MovSpeeds[i] = WalkSpeed * 1404 / 1000;
        // Wander starts at step -1 of a random pattern; other modes start from waypoint 0.
        if (WayMode == 2) {
            CurWayPoint = -1;
            CurMovPattern = Mystery.RandInt(c_MovPatterns.length);
        } else
            CurWayPoint = 0;

        // Cached square, since every distance check compares squared values.
        SensRadSQR = SensRad * SensRad;
    }
}
