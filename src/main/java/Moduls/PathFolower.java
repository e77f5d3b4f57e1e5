/*
 * Moves a unit along a precomputed path of short[] waypoints, each holding x and y, kept in a
 * Vector with a cursor index to the current point. buildPath refills the vector through the grid's
 * pixel pathfinder and reports whether the path ends exactly at the target. folow is then called
 * each tick with the elapsed time to step the unit toward the current waypoint and advance the
 * cursor. disableMovePath stops following by moving the cursor past the end, which makes
 * isMovePathAbsent true while the points stay available to isAchivePoint.
 */
package Moduls;

import java.util.Vector;

public class PathFolower {
    /**
     * Copies the cursor and adds the same short[] references to a new vector, so the clone and
     * this follower share the waypoint arrays.
     */
    public PathFolower cloneTo()
    {
        PathFolower res = new PathFolower();
        res.activeMovePathCurIndex =activeMovePathCurIndex;
        for(int i = 0; i<activeMovePath.size(); i++)
        {
            res.activeMovePath.addElement(activeMovePath.elementAt(i));
        }
        return res;
    }
    
    public Vector activeMovePath = new Vector();
    public int activeMovePathCurIndex=0;

    /**
     * Returns false only when animateMovement reports 2, and that also disables the path. A result
     * of 1, or a direction value of 8, means the waypoint is done: the cursor advances and the
     * loop repeats. With no path left and positive time, the unit is still animated with direction
     * 8 and no target.
     */
    public boolean folow(MoveableUnitDiscretShort moveableUnit, long deltaTime, long walkSpeedTimePerPixel, PathfindingGridBlockable gridBlockable)
    {
        boolean res = true;
        boolean repeat = false;
        do
        {
            repeat = false;
            if(!isMovePathAbsent())
            {
                short[] val = (short[])activeMovePath.elementAt(activeMovePathCurIndex);

                int direct = moveableUnit.getMoveDirectionToTarget(val[0],val[1]);
                int moveRes = moveableUnit.animateMovement(deltaTime,walkSpeedTimePerPixel,gridBlockable, direct,true,val[0],val[1]);


                if(moveRes == 1 || direct == 8)
                {
                    activeMovePathCurIndex++;
                    repeat = true;
                    // The tick's time is spent on the first pass; repeated passes only re-aim at
                    // the next waypoint with zero time, so the same delta is not applied twice.
                    deltaTime = 0;
                }else
                if(moveRes == 2)
                {	
                    res = false;
                    disableMovePath();
                }
            }else
            if(deltaTime>0)
            {
                moveableUnit.animateMovement(deltaTime,walkSpeedTimePerPixel,gridBlockable, 8,false,-1,-1);
            }
        }while(repeat);
        return res;
    }
    
    public boolean isMovePathAbsent()
    {
        return activeMovePath.size() == 0 || activeMovePathCurIndex >= activeMovePath.size();
    }
    
    public boolean isAchivePoint(short px, short py)
    {
        boolean res = false;
        if(activeMovePath.size() != 0)
        {
            short[] end = (short[])activeMovePath.elementAt(activeMovePath.size()-1);
            res = (end[0]==px && end[1]==py);
        }
        return res;
    }
    
    public void disableMovePath()
    {
        activeMovePathCurIndex = activeMovePath.size();
    }
    
    public boolean buildPath(PathfindingGrid pathfindingGrid, PathfindingGridBlockable pathfindingGridBlockable,
            short fromX, short fromY, short toX, short toY, short collisionWidth, short collisionHeight, short tileWidth, short tileHeight)
    {
        activeMovePath.removeAllElements();
        activeMovePathCurIndex = 0;

        // The collision box is widened by 2 pixels in each dimension before it reaches the
        // pathfinder.
        pathfindingGrid.buildPathPx(activeMovePath, pathfindingGridBlockable, fromX, fromY, toX, toY, tileWidth, tileHeight, (short)(collisionWidth+2), (short)(collisionHeight+2));
        
        // A partial path stays in the vector for following, but it counts as success only if its
        // last point equals (toX, toY).
        return activeMovePath.size()>0 && 
                ((short[])activeMovePath.elementAt(activeMovePath.size()-1))[0] == toX &&
                ((short[])activeMovePath.elementAt(activeMovePath.size()-1))[1] == toY;
    }
}
