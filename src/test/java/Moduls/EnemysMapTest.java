/*
 * Checks that EnemysMap gives a slot to an enemy on the last pixel of a 701-pixel map: enemy 0 at
 * 700,700 must be in slot [1][1].
 */
package Moduls;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EnemysMapTest {
	@Test
	public void anEnemyAtTheFarEdgeOfAMapTheSlotsDoNotDivideHasASlot() {
		TileMap map = new TileMap();
		map.widthPx = 701;
		map.heightPx = 701;
		EnemysMap slots = new EnemysMap();
		slots.Create(map);
		Enemy enemy = new Enemy();
		enemy.cx = 700;
		enemy.cy = 700;
		slots.Enemys = new Enemy[] {enemy};
		slots.AssociateEnemys();
		assertTrue(slots.Map[1][1].contains(0));
	}
}
