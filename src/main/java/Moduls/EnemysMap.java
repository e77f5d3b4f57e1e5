/*
 * Buckets enemies into a coarse grid over the tile map, so that each frame only the enemies near
 * the player are updated. Create sizes the grid from the map, the owner assigns Enemys, and
 * AssociateEnemys files every enemy index into its cell. iterateCloseEnemys then visits the 2x2
 * cells nearest the player, queues visible enemies for drawing and runs their iteration. It also
 * refiles enemies that changed cell and passes each one to the listener. It returns the index of
 * an enemy that starts a battle, or -1.
 */
package Moduls;

import Base.ClientState;

import Engine.Camera;

import java.util.Vector;

public class EnemysMap {
    public static final int c_MinSlotWidth = 11 * 60;
    public static final int c_MinSlotHeight = 11 * 60;
    public int Width, Height, SlotW, SlotH;
    public Vector[][] Map;
    public Enemy[] Enemys;

    public void Create(TileMap Map2) {
        // One more cell than fits whole at 660 px, then the cell size rounds up so the cells cover
        // the map: a width of 1500 gives 3 columns of 500 px.
        Width = Map2.widthPx / c_MinSlotWidth + 1;
        Height = Map2.heightPx / c_MinSlotHeight + 1;
        SlotW = (Map2.widthPx + Width - 1) / Width;
        SlotH = (Map2.heightPx + Height - 1) / Height;
        Map = new Vector[Width][Height];
        for (int i = 0; i < Width; i++)
            for (int j = 0; j < Height; j++) {
                Map[i][j] = new Vector();
            }
    }

    /**
     * Any in-map position lands in a valid cell, because SlotW * Width is at least the map width.
     */
    public void AssociateEnemy(int EnInd) {
        Enemys[EnInd].CurMapSlotX = Enemys[EnInd].cx / SlotW;
        Enemys[EnInd].CurMapSlotY = Enemys[EnInd].cy / SlotH;
        Map[Enemys[EnInd].CurMapSlotX][Enemys[EnInd].CurMapSlotY].addElement(new Integer(EnInd));
    }

    public void AssociateEnemys() {
        for (int i = 0; i < Enemys.length; i++) {
            AssociateEnemy(i);
        }
    }

    // progress marker of iterateCloseEnemys
    public static int closeEnsPhase;

    public int iterateCloseEnemys(Camera Cam, Strategist Strateg, TileMap Map2,
                                  DrawOrderList DOL, EnemysMapListener callback) {
        int StartX, EndX, StartY, EndY, X, Y, Index, EIndex, res = -1;

        // closeEnsPhase is overwritten at each step and each loop pass, so after a failure it
        // holds the last point reached.
        closeEnsPhase = 10000;
        // A single column is visited once rather than twice.
        if (Width == 1) {
            closeEnsPhase = 10100;
            StartX = EndX = 0;
        } else {
            closeEnsPhase = 10200;
            // Player in the left half of its cell: cover the previous and current columns,
            // otherwise the current and next. A negative start wraps to the last column, and an
            // end past the grid wraps by modulo below, so with 3 columns a player in the left half
            // of column 0 visits columns 2 and 0.
            if (Strateg.cx % SlotW < SlotW / 2) {
                closeEnsPhase = 10300;
                StartX = Strateg.cx / SlotW - 1;
                if (StartX < 0)
                    StartX += Width;
                EndX = StartX + 1;
            } else {
                closeEnsPhase = 10400;
                StartX = Strateg.cx / SlotW;
                EndX = StartX + 1;
            }
        }

        closeEnsPhase = 10500;
        if (Height == 1) {
            closeEnsPhase = 10600;
            StartY = EndY = 0;
        } else {
            if (Strateg.cy % SlotH < SlotH / 2) {
                closeEnsPhase = 10700;
                StartY = Strateg.cy / SlotH - 1;
                if (StartY < 0)
                    StartY += Height;
                EndY = StartY + 1;
            } else {
                closeEnsPhase = 10800;
                StartY = Strateg.cy / SlotH;
                EndY = StartY + 1;
            }
        }

        closeEnsPhase = 10900;
        Vector moved = new Vector();
        for (Index = StartX; Index <= EndX; Index++) {
            closeEnsPhase = Index + 11000;
            X = Index;
            if (X >= Width)
                X %= Width;
            for (EIndex = StartY; EIndex <= EndY; EIndex++) {
                closeEnsPhase = EIndex + 12000;
                Y = EIndex;
                if (Y >= Height)
                    Y %= Height;
                closeEnsPhase = EIndex + 13000;
                // Walks the cell backwards so that removeElementAt(i) does not shift entries still
                // to be visited.
                for (int i = Map[X][Y].size() - 1; i >= 0; i--) {
                    closeEnsPhase = EIndex + 14000;
                    int enemyId = ((Integer) Map[X][Y].elementAt(i)).intValue();
                    closeEnsPhase = EIndex + 15000;
                    Enemy enemy = Enemys[enemyId];
                    if (enemy.Enable) {

                        closeEnsPhase = EIndex + 16000;
                        if (Cam.isPointVisible(enemy.cx, enemy.cy, 11, 36)) {
                            closeEnsPhase = EIndex + 18000;

                            DOL.addAndSortFromEnd(DrawOrderElementEnemy.getInstance(enemy.cx, enemy.cy, enemy.cy, (short) enemyId));

                            enemy.Drawed = true;
                        } else
                            enemy.Drawed = false;

                        closeEnsPhase = EIndex + 19000;
                        // Drawed is set before iteration, which reads it when deciding whether to
                        // snap back home.
                        if (enemy.iteration(Cam, Strateg, Map2)) {

                            closeEnsPhase = EIndex + 20000;
                            // A battle is reported only in client state 4; if several trigger, the
                            // last one visited wins.
                            if (ClientState.instance.get() == 4)
                                res = enemyId;
                        }
                        closeEnsPhase = EIndex + 21000;
                        int px = enemy.cx / SlotW;
                        int py = enemy.cy / SlotH;
                        closeEnsPhase = EIndex + 22000;
                        // Moved enemies are refiled after the scan, so they are not visited a
                        // second time this frame.
                        if (px != enemy.CurMapSlotX || py != enemy.CurMapSlotY) {
                            closeEnsPhase = EIndex + 23000;
                            moved.addElement(new Integer(enemyId));
                            Map[X][Y].removeElementAt(i);
                        }
                        callback.processEnemy(enemyId, enemy);
                    }
                }
            }
        }
        for (int i = 0; i < moved.size(); i++)
            AssociateEnemy(((Integer) moved.elementAt(i)).intValue());
        return res;
    }
}
