/*
 * Plain result record: exit-reason codes with exitReason at EXIT_REASON_NONE until set, trophy
 * text, and counters for fire, ice, hero, experience, levels, money and prisons.
 */
package ralroto;

public class BattleResult {
public static final int EXIT_REASON_NONE = 0;
public static final int EXIT_REASON_SURRENDER = 1;
public static final int EXIT_REASON_STEPBACK = 2;

public static final int EXIT_REASON_LOSE = 3;
public static final int EXIT_REASON_WIN = 4;

public static final int EXIT_REASON_TIMEOUT = 5;
public static final int EXIT_REASON_DRAW = 6;

public int exitReason = EXIT_REASON_NONE;
public String trophyText;

public int changeFire;
public int changeIce;

public int changeHero;
public int exps;

public int frendlyLevel;
public int enemyLevel;

public int money;
public int prisons;

}
