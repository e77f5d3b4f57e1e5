/*
 * Keeps a unit's pixel position as shorts, with a box of half-width cdHW and half-height cdHH
 * around it, and moves it one pixel at a time. animateMovement turns elapsed time into one-pixel
 * steps in one of eight directions. Each step goes through collidMoveOffset, which checks the two
 * corners of the leading edge against a PathfindingGridBlockable before moving. The last direction
 * passed in is kept, so isMoving and isStaing report on it; 8 means standing still.
 */
package Moduls;

import Engine.MathGame;

// Moveable unit with short coordinates; short is enough for unit positions.
public class MoveableUnitDiscretShort {
	public short cx, cy;
	public int moveAccumTime;

	public int moveLastDirection8D = 8;
	
	//координата z в коорд. в тайл-блоках.
	public short cz = 0;
	public static final int MOVEMENT_RESULT_NONE = 0;
	public static final int MOVEMENT_RESULT_INCOME = 1;
	public static final int MOVEMENT_RESULT_STAY = 2;

	public short cdW, cdH;
	public short cdHW, cdHH;

	public MoveableUnitDiscretShort(short cX, short cY, short cdW, short cdH) {
		cx = cX;
		cy = cY;
		moveAccumTime = 0;
		this.cdH = cdH;
		this.cdW = cdW;
		// Half sizes use integer division. Example: cdW 7 gives cdHW 3, so the box spans
		// cx-3..cx+3.
		cdHW = (short) (cdW / 2);
		cdHH = (short) (cdH / 2);
	}
	
	// не создавая там new.
	public MoveableUnitDiscretShort cloneTo(MoveableUnitDiscretShort res) {
		// Copies every field into the given object and returns it, so callers can reuse one
		// instance.
		res.moveAccumTime = moveAccumTime;
		res.moveLastDirection8D = moveLastDirection8D;
		res.cdHW = cdHW;
		res.cdHH = cdHH;
		res.cx = cx;
		res.cy = cy;
		res.cdH = cdH;
		res.cdW = cdW;
		res.cz = cz;
		return res;
	}

	public void init(short cdW, short cdH) {
		this.cdH = cdH;
		this.cdW = cdW;
		cdHW = (short) (cdW / 2);
		cdHH = (short) (cdH / 2);
	}

	public void reset(short setX, short setY) {
		cx = setX;
		cy = setY;
		moveAccumTime = 0;
	}

	public void teleportToPoint(short tx, short ty) {
		cx = tx;
		cy = ty;
	}

	public int animateMovement(long deltaTime, long walkSpeedTimePerPixel,
			PathfindingGridBlockable gridBlockable, int direction8D,
			boolean withTargetPoint, int toX, int toY) {
		int res = MOVEMENT_RESULT_NONE;
		moveLastDirection8D = direction8D;
		// направление 8 - стоим на месте
		if (direction8D != 8) {
			moveAccumTime += deltaTime;
			long speed = walkSpeedTimePerPixel;
			// Diagonal directions are 1.414 times longer.
			if (direction8D % 2 == 0)
				speed = 1000L * speed / 707;
			// Each full period of accumulated time gives one one-pixel step, and leftover time
			// carries over to the next call. A blocked step only marks STAY while the loop keeps
			// spending time. Reaching the target returns INCOME at once, without subtracting that
			// step's time.
			while (moveAccumTime >= speed) {
				// двинулись ровно на 1 пиксель.
				if (!collidMoveStep(direction8D, gridBlockable))
					res = MOVEMENT_RESULT_STAY;
				if (withTargetPoint && cx == toX && cy == toY)
					return MOVEMENT_RESULT_INCOME;
				moveAccumTime -= speed;
			}
		}else
			moveAccumTime = 0;
		return res;
	}

	public boolean collidMoveStep(int stepDirect, PathfindingGridBlockable blockable) {
		return collidMoveOffset(MathGame.direction8DToVect[stepDirect][0], MathGame.direction8DToVect[stepDirect][1], blockable);
	}
	
	// обрабатываем коллизию. для юнита при движении с перед всегда слева и справа контакт.
	// бываем развернуты вдоль горизонтали или вертикали. проверяем соответствующие стороны в зависимости от этого
	// и двигов по ним (если позволяют)
	public boolean collidMoveOffset(int offX, int offY, PathfindingGridBlockable blockable) {
		boolean res = true;
		// X steps come before Y, and each axis is handled on its own, so a diagonal blocked on one
		// axis still slides along the other. A blocked pixel sets res to false, but the remaining
		// steps are still tried.
		while (offX != 0){
			if (offX < 0){
				offX += 1;
				short tx = (short) (cx - cdHW), ty = (short) (cy - cdHH), ty2 = (short) (cy + cdHH);
				// Tests the pixel just outside the left edge, at the box's top and bottom rows.
				if (!blockable.isBlockPx((short) (tx - 1), ty) && !blockable.isBlockPx((short) (tx - 1), ty2))
					cx -= 1;
		        else
		        	res = false;
			}else{
				offX -= 1;
				short tx = (short) (cx + cdHW), ty = (short) (cy - cdHH), ty2 = (short) (cy + cdHH);
				if (!blockable.isBlockPx((short) (tx + 1), ty) && !blockable.isBlockPx((short) (tx + 1), ty2))
					cx += 1;
				else
					res = false;
			}
		}
		while (offY != 0){
			if (offY < 0){
				offY += 1;
				short ty = (short) (cy - cdHH), tx = (short) (cx - cdHW), tx2 = (short) (cx + cdHW);
				if (!blockable.isBlockPx(tx, (short) (ty - 1)) && !blockable.isBlockPx(tx2, (short) (ty - 1)))
					cy -= 1;
				else
					res = false;
			}else{
				offY -= 1;
				short ty = (short) (cy + cdHH), tx = (short) (cx - cdHW), tx2 = (short) (cx + cdHW);
				if (!blockable.isBlockPx(tx, (short) (ty + 1)) && !blockable.isBlockPx(tx2, (short) (ty + 1)))
					cy += 1;
				else
					res = false;
			}
		}
		return res;
	}

	public int getMoveDirectionToTarget(int targetX, int targetY) {
		int vx = targetX - cx;
		int vy = targetY - cy;
		// The vector from the current position to the target is handed to MathGame, which turns it
		// into the direction code.
		return MathGame.fromVectorToDirection8D(vx, vy);
	}
	
	public boolean isMoving(){
		return moveLastDirection8D != 8;
	}

	public boolean isStaing() {
		return moveLastDirection8D == 8;
	}
}
