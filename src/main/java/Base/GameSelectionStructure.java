/*
 * Holds what the player has selected on the map, with -1, null or false meaning nothing is
 * selected. reset clears every field, while isClean checks only the four selection ids and ignores
 * selectStrateg and the move coordinates.
 */
package Base;

import Moduls.otherheroes.HeroOnMap;

public class GameSelectionStructure {
	public boolean selectStrateg = false;
	public int selectedOtherStrategId = -1;
	public HeroOnMap selectedOtherStrategObj = null;
	public int selectedEnemyInd = -1;
	public int selectedTown = -1;
	public int selectedMapMove = -1;
	public int selectedMapMoveX = -1, selectedMapMoveY = -1;

	public void reset() {
		selectStrateg = false;
		selectedOtherStrategId = -1;
		selectedOtherStrategObj = null;
		selectedEnemyInd = selectedTown = selectedMapMove = -1;
		selectedMapMoveX = selectedMapMoveY = -1;
	}

	public void onBeginFunctionate() {
		selectedOtherStrategObj = null;
	}

	/**
	 * Pairs with onBeginFunctionate, which nulls the object: if nothing set it again between the
	 * two calls, the stale id is cleared as well.
	 */
	public void onEndFunctionate() {
		if (selectedOtherStrategObj == null) {
			selectedOtherStrategId = -1;
		}
	}

	public boolean isClean() {
		return selectedOtherStrategId == -1 && selectedEnemyInd == -1 && selectedTown == -1 && selectedMapMove == -1;
	}
}
