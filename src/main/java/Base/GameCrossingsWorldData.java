package Base;

import Moduls.Enemy;
import Moduls.otherheroes.HeroOnMap;

/**
 * Results of a crossing check against world objects. A value of -1 or null means no crossing of
 * that kind was found.
 */
public class GameCrossingsWorldData {
	/**
	 * "-1" - не пересекается с городом
	 * любое значением - номер пересекаемого города.
	 */
	public int crossWithTownInd = -1;
	/**
	 * "-1" - не нужно перемещать карту
	 * иначе - направление перехода на следующую карту.
	 */
	public int nextMapMoveDirect=-1;
	/**
	 * проверка присоеденения нового персонажа.
	 * null -> нет столкновений с героями, которые могут присоедениться
	 * не null -> есть столкновения
	 */
	public HeroOnMap crossWithStrategForJoin=null;
	
	/**
	 * проверка присоеденения нового персонажа конкретно из
	 * числа его сообщников.
	 * null -> нет столкновений с героями, которые могут присоедениться
	 * не null -> есть столкновения
	 */
	public HeroOnMap crossWithStrategFromParty = null;
	
	
	/**
	 * проверка - есть ли среди стратегов пересечение 
	 * с таким стратегом, который разрешает дать задание.
	 */
	public HeroOnMap crossWithStrategForQuest = null;
	
	/**
	 * проверка пересечения с врагом.
	 */
	public Enemy crossWithEnemy = null;
	/**
	 * проверка пересечения с врагом - индекс врага, 
	 * с которым идет пересечение
	 */
	public int crossWithEnemyInd = -1;
	
	
}
