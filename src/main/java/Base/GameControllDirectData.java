package Base;

import Engine.AnimSprite;
import Engine.MathGame;

import Moduls.DrawOrderList;
import Moduls.Enemy;
import Moduls.EnemysMapListener;
import Moduls.PathFolower;
import Moduls.Strategist;
import Moduls.Tile;
import Moduls.otherheroes.HeroOnMap;

import ralroto.BattleManager;

/**
 * Класс носитель структур данных, необходимых для управления 
 * персом мышью на уровне мира.
 *
 */
public class GameControllDirectData implements EnemysMapListener {

	/**
	 * структура, хранящая сведения о том кто был выделен на экране
	 */
	public GameSelectionStructure selections = null;
	
	/**
	 * структура, хранящая цель, к которой должен пытаться
	 * двигаться стратег.
	 */
	public GameSelectionStructure moveTarget = null;
	
	/**
	 * Позиция цели по x, для которой был построен путь (в пикселях).
	 * Обновляется после смещения цели на 1 клетку. Нужна при ее 
	 * движении для обновления пути.
	 */
	public int moveTargetLastMovingX = 0;
	
	/**
	 * Позиция цели по y, для которой был построен путь (в пикселях).
	 * Обновляется после смещения цели на 1 клетку. Нужна при ее 
	 * движении для обновления пути.
	 */
	public int moveTargetLastMovingY = 0;
	
	/**
	 * флаг мирной цели движения (присоединение).
	 * false - цель движения для нападения.
	 */
	public boolean moveTargetPeacefull = false;
	
	/**
	 * флаг достижима ли текущая цель.
	 */
	public boolean moveTargetIsAchivable = false;
	
	/**
	 * Время проверки присоеденения нового персонажа.
	 */
	public long lastCheckPartyJoinTime = 0;
	
	/**
	 * id игрока, к которому ожидается присоединение
	 * (waitForJointToPlayerProcess) или нападение
	 * (waitForAtackToPlayerProcess).
	 * -1 - ожидания нет.
	 */
	private int waitForJointToPlayerProcess = -1;
	/**
	 * disableControll clears both wait ids, so activating a join cancels a pending attack and the
	 * reverse.
	 */
	private int waitForAtackToPlayerProcess= -1;
	
	
	/**
	 * Текущие ключи поиска пути.
	 * Фомат ключа
	 * { {x,y}.. }
	 * x.. - координаты в пикселях.
	 */
	public short[][] curPathFindingKeys = {};

	/**
	 * Искатель пути, для нужд конкретизации пути в движении.
	 */
	public PathFolower pathFolower = new PathFolower();
	
	/**
	 * предыдущая позиция x стратега
	 * на уровне мира для позиции камеры
	 */
	public int prevStrategCoordX = -1;
	/**
	 * предыдущая позиция y стратега
	 * на уровне мира для позиции камеры
	 */
	public int prevStrategCoordY = -1;
	
	/**
	 * Обновляет позицию камеры на уровне мира для новой
	 * позиции игрока.
	 */
	public void updateWorldCamera(){
		// The first call always moves the camera while the start values of -1 differ from the
		// strategist's camera point. After that the camera moves only when that point changes.
		int tCX = Strategist.instance.getXForCamera();
		int tCY = Strategist.instance.getYForCamera();
		if (this.prevStrategCoordX != tCX
				|| this.prevStrategCoordY != tCY)
		{
			Com.cameraWorld.smoothMoveTo( tCX, tCY );
		}
		prevStrategCoordX=tCX;
		prevStrategCoordY=tCY;
	}
	
	/**
	 * вызывается в начале фазы фунционирования
	 */
	public void beginFunctionate(){
		if (this.moveTarget!=null){
			this.moveTarget.onBeginFunctionate();
		}
		if (this.selections!=null){
			this.selections.onBeginFunctionate();
		}
	}

	/**
	 * The vanished-target check runs before the highlight. After disableControll, moveTarget is
	 * null, so no highlight is built for a strategist that is gone.
	 */
	public void finishFunctionate(DrawOrderList orderObj) {
		if (this.selections!=null){
			this.selections.onEndFunctionate();
		}
		//если цель - стратег, но его обьекта уже нет,
		//то выключаем управление.
		if (this.moveTarget!=null 
				&& this.moveTarget.selectedOtherStrategId>=0 
				&& this.moveTarget.selectedOtherStrategObj==null)
		{
			this.moveTarget.selectedOtherStrategId = -1;
			this.disableControll();
		}

		//подсветка цели движения
		if (this.moveTarget!=null)
		{
			GameSimpleObjectHighlight highlight = 
				Game.createHighlightObjectForSelection(this.moveTarget, true, !this.moveTargetPeacefull);
			if (highlight!=null){
				orderObj.addAndSortFromEnd(highlight);
			}
		}

		if (this.moveTarget!=null){
			this.moveTarget.onEndFunctionate();
		}
	}
	
	/**
	 * Вызывается при изменении параметров у врага на карте.
	 * @param ind индекс врага у которого поменялись параметры.
	 * @param enemy враг у которого изменились параметры.
	 */
	@Override
	public void processEnemy(int ind, Enemy enemy){
		//если мы движимся к обьекту, то двигаем цель путешествия.
		if (this.moveTarget!=null && ind==this.moveTarget.selectedEnemyInd){
			// When the route is empty and the last build found the target reachable, the path is
			// rebuilt toward the enemy. Otherwise it is rebuilt only when the tile-scaled floor of
			// the old and new position differs. This avoids pathfinding on every small step.
			if (this.pathFolower.isMovePathAbsent() && moveTargetIsAchivable){
				//пустим искать новый путь, когда маршрут пуст
				this.buildPath(enemy.cx, enemy.cy);
				this.moveTargetLastMovingX = enemy.cx;
				this.moveTargetLastMovingY = enemy.cy;
			} else if (
					(MathGame.floor( moveTargetLastMovingX, Tile.width )
							!= MathGame.floor( enemy.cx, Tile.width ))
					|| (MathGame.floor( moveTargetLastMovingY, Tile.height )
							!= MathGame.floor( enemy.cy, Tile.height ))
				){
				this.buildPath(enemy.cx, enemy.cy);
				this.moveTargetLastMovingX = enemy.cx;
				this.moveTargetLastMovingY = enemy.cy;
			}
		}
	}
		
	/**
	 * вызывается при обработки стратега который находится на карте.
	 * осуществляет логические выборы в зависимости от параметров стратега.
	 * @param strategObj
	 */
	public void processStrategOnMap(HeroOnMap strategObj){
		//проверка, нужно ли присоедениться к этому герою
		if (this.waitForJointToPlayerProcess>=0
				&& strategObj.id==this.waitForJointToPlayerProcess
				)
		{
			//отследили - начинаем движение
			this.disableControll();
			
			// disableControll has just reset both wait ids, so this branch runs once per
			// activation.
			this.moveTarget = new GameSelectionStructure();
			this.moveTarget.selectedOtherStrategObj = strategObj;
			this.moveTarget.selectedOtherStrategId = strategObj.id;
			this.moveTargetPeacefull = true;
			
			this.moveTargetLastMovingX = strategObj.cx;
			this.moveTargetLastMovingY = strategObj.cy;
			// Coordinates are narrowed to short, so values above 32767 would wrap.
			this.buildPath((short)this.moveTargetLastMovingX, (short)this.moveTargetLastMovingY);
		}
		
		//проверка, следует ли нападать на стратега
		if (this.waitForAtackToPlayerProcess>=0
				&& strategObj.id==this.waitForAtackToPlayerProcess
		){
			//отследили - начинаем движение
			this.disableControll();
			
			this.moveTarget = new GameSelectionStructure();
			this.moveTarget.selectedOtherStrategObj = strategObj;
			this.moveTarget.selectedOtherStrategId = strategObj.id;
			this.moveTargetPeacefull = false;
			
			this.moveTargetLastMovingX = strategObj.cx;
			this.moveTargetLastMovingY = strategObj.cy;
			this.buildPath((short)this.moveTargetLastMovingX, (short)this.moveTargetLastMovingY);
						
		}
		
		
		//обновляем ссылки на обьект стратега
		if (this.selections!=null
				&& this.selections.selectedOtherStrategId==strategObj.id){
			// The stored reference is replaced with the object passed for this id.
			this.selections.selectedOtherStrategObj = strategObj;
		}
		//если мы движимся к обьекту, то двигаем цель путешествия.
		if (this.moveTarget!=null 
				&& this.moveTarget.selectedOtherStrategId==strategObj.id)
		{
			this.moveTarget.selectedOtherStrategObj = strategObj;
			// Unlike the enemy case, an empty route is rebuilt here only if the target has moved.
			// The reachability flag is not checked.
			if (this.pathFolower.isMovePathAbsent() && 
					(this.moveTargetLastMovingX != strategObj.cx || this.moveTargetLastMovingY != strategObj.cy)
			){
				//пустим искать новый путь, когда маршрут пуст
				this.buildPath((short)strategObj.cx, (short)strategObj.cy);
						
				this.moveTargetLastMovingX = strategObj.cx;
				this.moveTargetLastMovingY = strategObj.cy;
				
				
			} else if (
					(MathGame.floor( moveTargetLastMovingX, Tile.width )
							!= MathGame.floor( strategObj.cx, Tile.width ))
					|| (MathGame.floor( moveTargetLastMovingY, Tile.height )
							!= MathGame.floor( strategObj.cy, Tile.height ))
				){
				this.buildPath((short)strategObj.cx, (short)strategObj.cy);
				this.moveTargetLastMovingX = strategObj.cx;
				this.moveTargetLastMovingY = strategObj.cy;
			}
		}
	}
	
	/**
	 * выключить управление через мышь. 
	 *
	 */
	public void disableControll(){
		// The selection is kept. Only the route, the target and the pending join or attack waits
		// are dropped.
		this.pathFolower.disableMovePath();
		this.moveTarget = null;
		
		this.waitForJointToPlayerProcess = -1;
		this.waitForAtackToPlayerProcess = -1;

	}

	/**
	 * This stops walking but keeps moveTarget and the waits. A later target update can build a new
	 * route.
	 */
	public void disablePathWalk() {
		this.pathFolower.disableMovePath();
	}
	
	/**
	 * активировать преследование игрока. для нападения.
	 * @param strategId
	 */
	public void activateAtackToPlayer(int strategId){
		// Movement starts only when processStrategOnMap later sees a strategist with this id.
		this.disableControll();
		this.waitForAtackToPlayerProcess = strategId;
	}
	
	/**
	 * активировать присоеденение к игроку.
	 * @param strategId
	 */
	public void activateJoinToPlayer(int strategId){
		this.disableControll();
		this.waitForJointToPlayerProcess = strategId;
	}
	
	
	/**
	 * Активность стратега. Когда пользователь проводит 
	 * клик в текущем месте.
	 * @param toX * куда.
	 * @param toY * куда.
	 */
	public void activateControll(short toX, short toY){

		// A click always discards the previous target and any pending join or attack.
		this.disableControll();
		
		//если ничего не выбрано, то просто ищем путь к точке клика
		if (this.selections==null || this.selections.isClean()){
			this.buildPath( toX, toY );
			
			
			//рисуем анимацию на конце нашего пути.. или в месте, куда
			//кликнули, если пути нет.
			AnimSprite gui_spr_click = ImagesGlobal.animClientSprites[8];
			short[] onPoint;
			// Elements of activeMovePath are short[]{x, y}. The marker goes on the route's last
			// point, or on the click point when no route was built.
			if (this.pathFolower.activeMovePath.size()>0){
				onPoint = (short[])this.pathFolower.activeMovePath.elementAt(this.pathFolower.activeMovePath.size()-1);
			} else {
				onPoint = new short[]{toX, toY};
			}
			GameCommons.instance.addGameSimpleObject(
					new GameSimpleObjectAnimate(
							(short)(onPoint[0]-gui_spr_click.swHalf)
							, (short)(onPoint[1]-gui_spr_click.shHalf)
							, onPoint[1]
							, gui_spr_click));
		} else {
	
			this.moveTarget = new GameSelectionStructure();
			this.fillSelectionBySelection(this.moveTarget, this.selections);
			
			short targetX = toX;
			short targetY = toY;

			// Only the first kind that is set is used: town, enemy, other strategist, then map
			// move.
			if (this.moveTarget.selectedTown>=0){
				targetX = (short)(Com.currentGameMap.towns[this.moveTarget.selectedTown].dx);
				targetY = (short)(Com.currentGameMap.towns[this.moveTarget.selectedTown].dy);
			} else if (this.moveTarget.selectedEnemyInd>=0){
				Enemy enemy = Com.EnsMap.Enemys[this.moveTarget.selectedEnemyInd];
				targetX = (short)(enemy.cx);
				targetY = (short)(enemy.cy);
				// This stores the enemy's start position for the tile-change comparison in
				// processEnemy.
				this.moveTargetLastMovingX = targetX;
				this.moveTargetLastMovingY = targetY;
			} else if (this.moveTarget.selectedOtherStrategId>=0
					&& this.moveTarget.selectedOtherStrategObj!=null
			){
				// Clicking another strategist builds no route. It opens battle info when swords is
				// 1, otherwise the player click handler. Any exception becomes a floating message,
				// and moveTarget is then cleared.
				try
				{
					if(this.moveTarget.selectedOtherStrategObj.swords==1)
					{
						BattleManager.showBattleInfoByPlayer( this.moveTarget.selectedOtherStrategId );	
					} else {
						Com.startOnPlayerClick(this.moveTarget.selectedOtherStrategId, 0);
					}
				}
				catch(Exception err)
				{
					GameCommons.instance.showFloatText("Произошла ошибка!");
					err.printStackTrace();
				}
								
				this.moveTarget=null;
			} else if (this.moveTarget.selectedMapMove>=0){
				// A map-move target aims inside its tile. For example, with Tile.width 32 and
				// widthHalf 16, column 3 gives x = 3*32+16 = 112.
				targetX = (short)(this.moveTarget.selectedMapMoveX* Tile.width + Tile.widthHalf);
				targetY = (short)(this.moveTarget.selectedMapMoveY* Tile.height + Tile.heightHalf);
			}
			
			if (this.moveTarget!=null){
				buildPath( targetX, targetY );
			}
			
			
		}
		//выделение использовано, очищаем
		this.selections = null;
	}

	/**
	 * построить путь к указанной точке из текущей позиции стратега.
	 * @param toX
	 * @param toY
	 */
	public void buildPath(short toX, short toY){
		// The result of the path search becomes the reachability flag. curPathFindingKeys records
		// the start and end pixels of this search.
		this.moveTargetIsAchivable = this.pathFolower.buildPath(
				Com.currentGameMap.pathfindingGrid
				, Com.currentGameMap
				, Strategist.instance.cx
				, Strategist.instance.cy
				, toX
				, toY
				, Strategist.instance.cdW
				, Strategist.instance.cdH
				, (short)Tile.width
				, (short)Tile.height);
			curPathFindingKeys = new short[][]{
			  { Strategist.instance.cx, Strategist.instance.cy }
			  , { toX, toY }
			};
	}
	
	/**
	 * Обнулить структуру и скопировать в нее данные из другой.
	 * @param filleable
	 * @param filler
	 */
	public void fillSelectionBySelection(GameSelectionStructure filleable, GameSelectionStructure filler){
		// Only one kind of selection is copied: the first one set, in the order town, map move,
		// enemy, other strategist, own strategist. filler must not be null.
		filleable.reset();
		
		if (filler.selectedTown>=0){
			filleable.selectedTown = filler.selectedTown;
		} else if (filler.selectedMapMove>=0){
			filleable.selectedMapMove = filler.selectedMapMove;
			filleable.selectedMapMoveX = filler.selectedMapMoveX;
			filleable.selectedMapMoveY = filler.selectedMapMoveY;
		} else if (filler.selectedEnemyInd>=0){
			filleable.selectedEnemyInd = filler.selectedEnemyInd;
		} else if (filler.selectedOtherStrategId>=0){
			filleable.selectedOtherStrategId = filler.selectedOtherStrategId;
			filleable.selectedOtherStrategObj = filler.selectedOtherStrategObj;
		} else if (filler.selectStrateg){
			filleable.selectStrateg = true;
		}
		
	}
	
}
