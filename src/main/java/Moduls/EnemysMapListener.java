/*
 * Callback that EnemysMap invokes for each enabled nearby enemy after updating it.
 */
package Moduls;

public interface EnemysMapListener {
    public void processEnemy(int enemyId, Enemy enemy);
}
