package Base;

import Moduls.DrawOrderList;
import Moduls.Enemy;
import Moduls.EnemysMapListener;
import Moduls.Strategist;
import Moduls.otherheroes.HeroOnMap;

/**
 * Collects, for each logic pass, the chosen player target and the nearest attackable enemy, then
 * adds their highlights to the draw list.
 */
public class GameControllAnalogData implements EnemysMapListener
{
	public boolean checkMoveToNextMap = false;		//двигался ли игрок, для перехода на другую карту
	public long lastActivateOtherPlayers = 0;		//последний раз когда был вызван метод (только для других игроков) показать игроков по близости
	public long lastCheckPartyJoinTime = 0;			//время когда мы последний раз принимали решение о вступлении в группу
	public boolean playerActiveMoves[] = new boolean[8];
	public int playerActiveMoveDirectResult = 8; //по сумме всех Active Moves определяем результирующее направление куда надо идти
	
	public int activeForAtackPlayerId = -1; //если не -1, значит есть выбранный игрок, по которому мы будем пытаться попасть в атаку
	public HeroOnMap activeForAtackPlayerObj = null; //если не null - значит на карте найден тот кого мы хотим выбрать для атаки
	
	public int closestEnemyForAtack = -1; //если не -1 - значит здесь находится ближний enemy к игроку
	public long closestEnemyForAtackDistance = -1; //квадрат растояния (меньшее число) до ближайшего монстра

	//--  --//
		
	public void beginFunctionate()
	{
		// Cleared at the start of each pass; processStrategOnMap and processEnemy fill them again.
		activeForAtackPlayerObj = null;
		closestEnemyForAtack = -1;
		closestEnemyForAtackDistance = -1;
	}
	
	public void finishFunctionate(DrawOrderList polyDraw)
	{
		// The chosen player was not seen on the map this pass, so the selection is dropped.
		if (activeForAtackPlayerId >= 0 && activeForAtackPlayerObj == null)
		{
			activeForAtackPlayerObj = null;
			disableAtackToPlayer();
		}
		
		if (activeForAtackPlayerObj != null)
			polyDraw.addAndSortFromEnd(activeForAtackPlayerObj.createGameSimpleObjectHighlight(1, Com.currentGameMap));
		
		if (closestEnemyForAtack >= 0)
		{
			final GameSelectionStructure iss = new GameSelectionStructure();
			iss.selectedEnemyInd = closestEnemyForAtack;
			
			final GameSimpleObjectHighlight obj = Game.createHighlightObjectForSelection(iss, true, false);
			if (obj != null)
				polyDraw.addAndSortFromEnd(obj);
		}
	}	

	//--  --//
	
	public void activateAtackToPlayer(int playerId) 
	{
		activeForAtackPlayerId = playerId;
	}
	
	public void disableAtackToPlayer() 
	{
		activeForAtackPlayerId = -1;
		activeForAtackPlayerObj = null;
	}

	public void processStrategOnMap(HeroOnMap strateg)
	{
		if (activeForAtackPlayerId >= 0)
			if (strateg.id == activeForAtackPlayerId)
				activeForAtackPlayerObj = strateg;
	}
	
	public void disableControll()
	{
		for (int i = 0; i < playerActiveMoves.length; i++)
			playerActiveMoves[i] = false;
		
		playerActiveMoveDirectResult = 8;
	}
	
	public void initMoveDirectionResult()
	{
		//находим результирующее значения исходя из того куда идти
		playerActiveMoveDirectResult = 8;
		// Two adjacent directions give the diagonal between them: 7+1→0, 1+3→2, 3+5→4, 5+7→6,
		// tested in that order. Otherwise the highest pressed index wins, e.g. 0 and 4 give 4. 8
		// means no movement.
		if (playerActiveMoves[7] && playerActiveMoves[1])
			playerActiveMoveDirectResult = 0;
		else
		if (playerActiveMoves[1] && playerActiveMoves[3])
			playerActiveMoveDirectResult = 2;
		else
		if (playerActiveMoves[3] && playerActiveMoves[5])
			playerActiveMoveDirectResult = 4;
		else
		if (playerActiveMoves[5] && playerActiveMoves[7])
			playerActiveMoveDirectResult = 6;
		else
		{
			//в другом случае оставляем одно какое-то единственное значение направления
			for (int i = 0; i < 8; i++)
			if (playerActiveMoves[i])
				playerActiveMoveDirectResult = i;
		}
	}

	//--  --//
	
	@Override
	public void processEnemy(int ind, Enemy enemy) 
	{
		//обрабатываем enemy на предмет того какой ближе всех
		final int enemyDX = Strategist.instance.cx - enemy.cx; 
		final int enemyDY = Strategist.instance.cy - enemy.cy; 
		// Squared distance is compared with the squared attack range, so no square root is needed.
		final long enemyDS = enemyDX * enemyDX + enemyDY * enemyDY; //квадрат расстояния
		if (
				(enemyDS <= Strategist.instance.avatarAtackDistance * Strategist.instance.avatarAtackDistance) && 
				enemy.isFightiable()
			)
		{
			// Strict < keeps the earlier enemy when two are equally close.
			if (closestEnemyForAtack < 0 || enemyDS < closestEnemyForAtackDistance)
			{
				closestEnemyForAtack = ind;
				closestEnemyForAtackDistance = enemyDS;
			}						
		}	
	}
}
