/*
 * Finds routes on a tile map for a box-shaped mover and turns them into pixel waypoints.
 * fillGridForPathBuilding runs a breadth-first flood over eight neighbours, with diagonals allowed
 * only past two free side tiles, and writes each reached tile's step count into the shared grid
 * array. buildPath and getPathLengthInPixelsWithTilesPrecision then walk those counts back from
 * the target, or from the closest tile reached. buildPathPx fits the target and each turn to the
 * collision box and splits off-angle moves into diagonal and straight pieces. Because grid and
 * next are reused scratch arrays, every public method is synchronized.
 */
package Moduls;

import Engine.MathGame;

import java.util.Vector;

/**
 * One instance is bound to one map size: sizeX and sizeY fix both scratch arrays, so every blocks
 * object passed in must use the same tile grid.
 */
public class PathfindingGrid {

    // для каждого диагонального направления: смещение проверяемого блока по x и y, сдвигать y (1) или x (0),
    // знак сдвига, брать следующий тайл (1) или текущий (0), знаки разницы углов по x и y
    private static final int[][][] PARAMS_FOR_CHECK_COLLISION_FOR_DIAGONAL_MOVE = new int[][][]{
                    {{-1, -1, 0, 1, 0, 1, -1},
                    { 1,  1, 1,-1, 0, 1, -1},
                    {-1, -1, 0, 1, 1, 1, -1},
                    { 1,  1, 1,-1, 1, 1, -1}},

                    new int[0][0],

                    {{-1,  1, 0, 1, 0, 1,  1},
                    { 1, -1, 1, 1, 0, 1,  1},
                    { 1, -1, 1, 1, 1, 1,  1},
                    {-1,  1, 0, 1, 1, 1,  1}},

                    new int[0][0],

                        {{-1, -1, 1, 1, 0, -1, 1},
                        { 1,  1, 0, -1, 0, -1, 1},
                        {-1, -1, 1, 1, 1, -1, 1},
                        { 1,  1, 0, -1, 1, -1, 1}},

                        new int[0][0],

                    {{1, -1, 0, -1, 0, -1, -1},
                    {-1, 1, 1, -1, 0, -1, -1},
                    { 1, -1, 0, -1, 1, -1, -1},
                    {-1,  1, 1, -1, 1, -1, -1}},

                    new int[0][0],

                    new int[0][0],
    };

    /**
     * Breadth-first queue of tile coordinates stored as x,y pairs. It holds two slots per tile and
     * is never compacted, which is enough because a tile is marked in grid when it is queued and
     * so is queued at most once.
     */
    private short[] next;
    /**
     * Step count from the start tile for each tile, indexed sizeX * y + x, with -1 for tiles not
     * reached. It stays filled after a search, and buildPath reads it right after
     * fillGridForPathBuilding writes it.
     */
    public short[] grid;
    /**
     * Width in tiles; it also serves as the row stride for every grid index, so moving one row up
     * or down is an offset of -sizeX or +sizeX.
     */
    private int sizeX;
    private int sizeY;

    /**
     * Outcome of one flood fill, read by buildPath and getPathLengthInPixelsWithTilesPrecision
     * before they walk grid backwards.
     */
    private static class FillGridResult {
        /**
         * True when the caller should treat the path as empty: start tile equals target tile, or
         * the fill threw.
         */
        public boolean zeroPath;
        /**
         * True only when the flood actually labelled the target tile.
         */
        public boolean achived;
        /**
         * Tile the backward walk starts from: the target when reached, else the closest labelled
         * tile, and -1 when zeroPath is set.
         */
        public short doneToX;
        public short doneToY;
        public FillGridResult(boolean zeroPath, boolean achived, short doneToX, short doneToY) {
            this.zeroPath = zeroPath;
            this.achived = achived;
            this.doneToX = doneToX;
            this.doneToY = doneToY;
        }
    }

    /**
     * Allocates both scratch arrays once, with no checks on the sizes; later searches only
     * overwrite them.
     */
    public PathfindingGrid(int sizeX, int sizeY) {
        grid = new short[sizeX * sizeY];
        // Two shorts per tile, because queue entries are x,y pairs.
        next = new short[sizeX * sizeY * 2];
        this.sizeX = sizeX;
        this.sizeY = sizeY;
    }

    /**
     * Appends pixel waypoints as short[2] {x, y} to toVector without clearing it, ending with the
     * adjusted target. The from point is not clamped, so it must already lie on the map. Collision
     * sizes are halved with integer division, and the box spans center ± half on each axis.
     */
    public synchronized void buildPathPx(
                    Vector toVector,
                    PathfindingGridBlockable blocks,
                    short fromX,
                    short fromY,
                    short toX,
                    short toY,
                    short tileWidth,
                    short tileHeight,
                    short collisionWidth,
                    short collisionHeight) {
        // Clamps the target into the map's pixel area; with sizeX 10 and tileWidth 32, any toX of
        // 320 or more becomes 319.
        if (toX < 0) toX = 0;
        if (toY < 0) toY = 0;
        if (toX >= sizeX * tileWidth) toX = (short) (sizeX * tileWidth - 1);
        if (toY >= sizeY * tileHeight) toY = (short) (sizeY * tileHeight - 1);
        // Tile coordinates of both ends, taken with MathGame.floor by the tile size; the rest of
        // the method compares these with the tile path.
        short toTileX = (short) MathGame.floor(toX, tileWidth);
        short toTileY = (short) MathGame.floor(toY, tileHeight);
        short fromTileX = (short) MathGame.floor(fromX, tileWidth);
        short fromTileY = (short) MathGame.floor(fromY, tileHeight);
        // The tile path leaves out the start tile and ends at the target tile, or at the closest
        // reachable tile when the target cannot be reached.
        short[][] path = buildPath(blocks, fromTileX, fromTileY, toTileX, toTileY);

        boolean successPath;
        // A path counts as successful when both ends share a tile or its last tile is the target
        // tile.
        if ((fromTileX == toTileX && fromTileY == toTileY) || (path.length > 0 && toTileX == path[path.length - 1][0] && toTileY == path[path.length - 1][1]))
            successPath = true;
        else
            successPath = false;

        // Integer halves; a collisionWidth of 15 gives 7, so the box spans toX-7..toX+7.
        int tileWidthD2 = tileWidth / 2;
        int tileHeightD2 = tileHeight / 2;
        int collisionWidthD2 = collisionWidth / 2;
        int collisionHeightD2 = collisionHeight / 2;

        // When the target tile is not reached, the pixel target is moved into the last tile
        // reached, on the side facing the original target, so the box ends flush against that
        // tile's edge.
        if (!successPath) {
            if (path.length > 0) {
                // Example with tileWidth 32 and collisionWidth 16: last tile x 3, target further
                // right, so toX = 4*32 - 8 - 1 = 119 and the box's right edge lands on pixel 127.
                // An axis with no offset keeps its clamped value.
                int dx = toTileX - path[path.length - 1][0];
                if (dx > 0) {
                    toX = (short) ((path[path.length - 1][0] + 1) * tileWidth - collisionWidthD2 - 1);
                } else if (dx < 0) {
                    toX = (short) (path[path.length - 1][0] * tileWidth + collisionWidthD2);
                }
                int dy = toTileY - path[path.length - 1][1];
                if (dy > 0) {
                    toY = (short) ((path[path.length - 1][1] + 1) * tileHeight - collisionHeightD2 - 1);
                } else if (dy < 0) {
                    toY = (short) (path[path.length - 1][1] * tileHeight + collisionHeightD2);
                }
            } else {
                // With an empty path, the start tile is the only reachable tile, so the same
                // pull-back is done relative to it.
                int dx = toTileX - fromTileX;
                if (dx > 0) {
                    toX = (short) ((fromTileX + 1) * tileWidth - collisionWidthD2 - 1);
                } else if (dx < 0) {
                    toX = (short) (fromTileX * tileWidth + collisionWidthD2);
                }
                int dy = toTileY - fromTileY;
                if (dy > 0) {
                    toY = (short) ((fromTileY + 1) * tileHeight - collisionHeightD2 - 1);
                } else if (dy < 0) {
                    toY = (short) (fromTileY * tileHeight + collisionHeightD2);
                }
            }

            // Target tile recomputed, since the pulled point may lie in another tile than the
            // clamped target.
            toTileX = (short) MathGame.floor(toX, tileWidth);
            toTileY = (short) MathGame.floor(toY, tileHeight);
        }

        short rcTx, tcTy, rtcTx, rtcTy, lcTx, bcTy, ltcTx, ltcTy, lbcTx, lbcTy, rbcTx, rbcTy, tryX, tryY;

        // Right edge of the box: if it reaches into a blocked tile to the right, toX is moved so
        // the right edge sits on the last pixel of the target tile.
        rcTx = (short) MathGame.floor(toX + collisionWidthD2, tileWidth);
        if (rcTx != toTileX) {
            if (blocks.isBlockTl(rcTx, toTileY)) {
                toX = (short) ((toTileX + 1) * tileWidth - 1 - collisionWidthD2);
                toTileX = (short) MathGame.floor(toX, tileWidth);
            }
        }

        // Left edge: moved so the left edge sits on the first pixel of the target tile when the
        // tile to its left is blocked.
        lcTx = (short) MathGame.floor(toX - collisionWidthD2, tileWidth);
        if (lcTx != toTileX) {
            if (blocks.isBlockTl(lcTx, toTileY)) {
                toX = (short) (toTileX * tileWidth + collisionWidthD2);
                toTileX = (short) MathGame.floor(toX, tileWidth);
            }
        }

        // Bottom edge, same rule on the y axis; this uses toTileX as already updated by the two x
        // checks.
        bcTy = (short) MathGame.floor(toY + collisionHeightD2, tileHeight);
        if (bcTy != toTileY) {
            if (blocks.isBlockTl(toTileX, bcTy)) {
                toY = (short) ((toTileY + 1) * tileHeight - 1 - collisionHeightD2);
                toTileY = (short) MathGame.floor(toY, tileHeight);
            }
        }

        // Top edge, mirror of the bottom check.
        tcTy = (short) MathGame.floor(toY - collisionHeightD2, tileHeight);
        if (tcTy != toTileY) {
            if (blocks.isBlockTl(toTileX, tcTy)) {
                toY = (short) (toTileY * tileHeight + collisionHeightD2);
                toTileY = (short) MathGame.floor(toY, tileHeight);
            }
        }

        // Bottom-right corner: the box can still overlap a blocked tile diagonally after the edge
        // checks. If the corner's tile shares the target's column, only y is pulled in; if it
        // shares the row, only x. Otherwise whichever axis needs the smaller move is pulled in.
        rbcTx = (short) MathGame.floor(toX + collisionWidthD2, tileWidth);
        rbcTy = (short) MathGame.floor(toY + collisionHeightD2, tileHeight);
        if (blocks.isBlockTl(rbcTx, rbcTy)) {
            if (rbcTx == toTileX) {
                toY = (short) ((toTileY + 1) * tileHeight - 1 - collisionHeightD2);
                toTileY = (short) MathGame.floor(toY, tileHeight);
            } else if (rbcTy == toTileY) {
                toX = (short) ((toTileX + 1) * tileWidth - 1 - collisionWidthD2);
                toTileX = (short) MathGame.floor(toX, tileWidth);
            } else {
                tryX = (short) ((toTileX + 1) * tileWidth - 1 - collisionWidthD2);
                tryY = (short) ((toTileY + 1) * tileHeight - 1 - collisionHeightD2);
                // Example: toX 120 with tryX 119 moves 1, and toY 100 with tryY 95 moves 5, so x
                // is changed. On a tie x is preferred.
                if (Math.abs(toX - tryX) <= Math.abs(toY - tryY)) {
                    toX = tryX;
                    toTileX = (short) MathGame.floor(toX, tileWidth);
                } else {
                    toY = tryY;
                    toTileY = (short) MathGame.floor(toY, tileHeight);
                }
            }
        }

        // Bottom-left corner, same three cases, with x pulled toward the tile's left inset.
        lbcTx = (short) MathGame.floor(toX - collisionWidthD2, tileWidth);
        lbcTy = (short) MathGame.floor(toY + collisionHeightD2, tileHeight);
        if (blocks.isBlockTl(lbcTx, lbcTy)) {
            if (lbcTx == toTileX) {
                toY = (short) ((toTileY + 1) * tileHeight - 1 - collisionHeightD2);
                toTileY = (short) MathGame.floor(toY, tileHeight);
            } else if (lbcTy == toTileY) {
                toX = (short) (toTileX * tileWidth + collisionWidthD2);
                toTileX = (short) MathGame.floor(toX, tileWidth);
            } else {
                tryX = (short) (toTileX * tileWidth + collisionWidthD2);
                tryY = (short) ((toTileY + 1) * tileHeight - 1 - collisionHeightD2);
                if (Math.abs(toX - tryX) <= Math.abs(toY - tryY)) {
                    toX = tryX;
                    toTileX = (short) MathGame.floor(toX, tileWidth);
                } else {
                    toY = tryY;
                    toTileY = (short) MathGame.floor(toY, tileHeight);
                }
            }
        }

        // Top-left corner: both pull targets sit at the tile's top and left insets.
        ltcTx = (short) MathGame.floor(toX - collisionWidthD2, tileWidth);
        ltcTy = (short) MathGame.floor(toY - collisionHeightD2, tileHeight);
        if (blocks.isBlockTl(ltcTx, ltcTy)) {
            if (ltcTx == toTileX) {
                toY = (short) (toTileY * tileHeight + collisionHeightD2);
                toTileY = (short) MathGame.floor(toY, tileHeight);
            } else if (ltcTy == toTileY) {
                toX = (short) (toTileX * tileWidth + collisionWidthD2);
                toTileX = (short) MathGame.floor(toX, tileWidth);
            } else {
                tryX = (short) (toTileX * tileWidth + collisionWidthD2);
                tryY = (short) (toTileY * tileHeight + collisionHeightD2);
                if (Math.abs(toX - tryX) <= Math.abs(toY - tryY)) {
                    toX = tryX;
                    toTileX = (short) MathGame.floor(toX, tileWidth);
                } else {
                    toY = tryY;
                    toTileY = (short) MathGame.floor(toY, tileHeight);
                }
            }
        }

        // Top-right corner, the last adjustment; later steps use only toX and toY, not the tile
        // indices.
        rtcTx = (short) MathGame.floor(toX + collisionWidthD2, tileWidth);
        rtcTy = (short) MathGame.floor(toY - collisionHeightD2, tileHeight);
        if (blocks.isBlockTl(rtcTx, rtcTy)) {
            if (rtcTx == toTileX) {
                toY = (short) (toTileY * tileHeight + collisionHeightD2);
                short flooredY = (short) MathGame.floor(toY, tileHeight);
            } else if (rtcTy == toTileY) {
                toX = (short) ((toTileX + 1) * tileWidth - 1 - collisionWidthD2);
                short flooredX = (short) MathGame.floor(toX, tileWidth);
            } else {
                tryX = (short) ((toTileX + 1) * tileWidth - 1 - collisionWidthD2);
                tryY = (short) (toTileY * tileHeight + collisionHeightD2);
                if (Math.abs(toX - tryX) <= Math.abs(toY - tryY)) {
                    toX = tryX;
                    short flooredX = (short) MathGame.floor(toX, tileWidth);
                } else {
                    toY = tryY;
                    short flooredY = (short) MathGame.floor(toY, tileHeight);
                }
            }
        }

        // State of the walk: direction of the current straight run, or -1 before the first step,
        // and the tile where that run began.
        int curDirection = -1;
        int curDirectionStartFromX, curDirectionStartFromY;
        curDirectionStartFromX = fromTileX;
        curDirectionStartFromY = fromTileY;

        // Pixel point that the walk advances and emits; it starts at the mover's own position.
        short prevPathX = fromX;
        short prevPathY = fromY;
        int prevTileX = fromTileX;
        int prevTileY = fromTileY;

        short elX, elY;

        // Whether the tiles crossed in the current straight run had a blocked tile on a given
        // side, X1/X_1 for +x/-x and Y1/Y_1 for +y/-y. They are reset at every turn and read when
        // the target is placed.
        boolean wasWallBlockX1 = false, wasWallBlockX_1 = false, wasWallBlockY1 = false, wasWallBlockY_1 = false;

        // One iteration per path tile. A waypoint is emitted only at turns or where the box must
        // move clear of a wall, not for every tile.
        for (int i = 0; i < path.length; i++) {
            elX = path[i][0];
            elY = path[i][1];

            // As the branches below use it, 1 and 5 move along x with 1 toward +x, 3 and 7 move
            // along y with 3 toward +y, and even codes are diagonals.
            int direct = MathGame.fromVectorToDirection8D(elX - prevTileX, elY - prevTileY);

            // The finished run ends at prevTile, and a waypoint for that end is emitted before the
            // new direction is handled.
            if (curDirection != -1 && direct != curDirection) { // на плиточной карте смена направления

                short sx, sy;

                // A diagonal run gets a point cut on its own 45-degree line; a straight run gets a
                // point fixed by the run's direction and the new one.
                switch(curDirection) {
                case 0:
                case 2:
                case 4:
                case 6:
                    sx = prevPathX;
                    sy = prevPathY;
                    // Shifts the run's start point by the whole tiles crossed, on each axis, to
                    // reach the run's last tile.
                    prevPathX = (short) ((prevTileX - curDirectionStartFromX) * tileWidth + prevPathX);
                    prevPathY = (short) ((prevTileY - curDirectionStartFromY) * tileHeight + prevPathY);

                    int tileX = prevTileX * tileWidth;
                    int tileY = prevTileY * tileHeight;
                    // Along each axis the cut target is the inset on the side the run entered
                    // from. With tileWidth 32 and half box 8, a component of +1 gives tileX+8, -1
                    // gives tileX+23, and 0 gives the tile centre tileX+16.
                    int[] direction8DToNormalVector = MathGame.direction8DToNormalVector(curDirection);

                    // The containment band applies only to the axis the new straight direction
                    // does not move along, and is half-open: tileX+halfBox up to, but not
                    // including, tileX+tileWidth-halfBox-1.
                    short[] cutPoint = cutLineByPoint(
                                    (short) (tileX + tileWidthD2 - (tileWidthD2 - collisionWidthD2 - ((direction8DToNormalVector[0] < 0) ? 1 : 0)) * direction8DToNormalVector[0]),
                                    (short) (tileY + tileHeightD2 - (tileHeightD2 - collisionHeightD2 - ((direction8DToNormalVector[1] < 0) ? 1 : 0)) * direction8DToNormalVector[1]),
                                    sx, sy,
                                    prevPathX, prevPathY,
                                    direct == 7 || direct == 3,
                                    direct == 5 || direct == 1,
                                    tileX + collisionWidthD2,
                                    tileY + collisionHeightD2,
                                    tileX + tileWidth - collisionWidthD2 - 1,
                                    tileY + tileHeight - collisionHeightD2 - 1
                                    );
                    prevPathX = cutPoint[0];
                    prevPathY = cutPoint[1];

                    // The point goes through addToVectorBrakedPos, which may first insert a split
                    // point so that each segment is straight or 45 degrees.
                    addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
                    break;
                // Run along +x. A following diagonal pins x to the left inset of the last tile. A
                // turn to +y or -y also pins y to the bottom or top inset. Reversal or the other
                // diagonals add no point.
                case 1:
                    switch (direct) {
                    case 0:
                    case 2:
                        prevPathX = (short) (prevTileX * tileWidth + collisionWidthD2);
                        addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
                        break;
                    case 3:
                        // Example with 32-pixel tiles and half box 8, last tile (5,2): the point
                        // becomes (168, 87).
                        prevPathX = (short) (prevTileX * tileWidth + collisionWidthD2);
                        prevPathY = (short) ((prevTileY + 1) * tileHeight - 1 - collisionHeightD2);
                        addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
                        break;
                    case 7:
                        prevPathX = (short) (prevTileX * tileWidth + collisionWidthD2);
                        prevPathY = (short) (prevTileY * tileHeight + collisionHeightD2);
                        addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
                        break;
                    }
                    break;
                // Run along +y: y is pinned to the top inset of the last tile, and a turn to +x or
                // -x also pins x to the right or left inset.
                case 3:
                    switch (direct) {
                    case 1:
                        prevPathX = (short) ((prevTileX + 1) * tileWidth - 1 - collisionWidthD2);
                        prevPathY = (short) (prevTileY * tileHeight + collisionHeightD2);
                        addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
                        break;
                    case 2:
                    case 4:
                        prevPathY = (short) (prevTileY * tileHeight + collisionHeightD2);
                        addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
                        break;
                    case 5:
                        prevPathX = (short) (prevTileX * tileWidth + collisionWidthD2);
                        prevPathY = (short) (prevTileY * tileHeight + collisionHeightD2);
                        addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
                        break;
                        }
                        break;
                // Run along -x: x goes to the right inset of the last tile, and turns to +y or -y
                // pin y to the bottom or top inset.
                case 5:
                    switch (direct) {
                    case 3:
                        prevPathX = (short) ((prevTileX + 1) * tileWidth - 1 - collisionWidthD2);
                        prevPathY = (short) ((prevTileY + 1) * tileHeight - 1 - collisionHeightD2);
                        addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
                        break;
                    case 4:
                    case 6:
                        prevPathX = (short) ((prevTileX + 1) * tileWidth - 1 - collisionWidthD2);
                        addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
                        break;
                    case 7:
                        prevPathX = (short) ((prevTileX + 1) * tileWidth - 1 - collisionWidthD2);
                        prevPathY = (short) (prevTileY * tileHeight + collisionHeightD2);
                        addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
                        break;
                        }
                        break;
                // Run along -y: y goes to the bottom inset of the last tile, and turns to +x or -x
                // pin x to the right or left inset.
                case 7:
                    switch (direct) {
                    case 0:
                    case 6:
                        prevPathY = (short) ((prevTileY + 1) * tileHeight - 1 - collisionHeightD2);
                        addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
                        break;
                    case 1:
                        prevPathX = (short) ((prevTileX + 1) * tileWidth - 1 - collisionWidthD2);
                        prevPathY = (short) ((prevTileY + 1) * tileHeight - 1 - collisionHeightD2);
                        addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
                        break;
                    case 5:
                        prevPathX = (short) (prevTileX * tileWidth + collisionWidthD2);
                        prevPathY = (short) ((prevTileY + 1) * tileHeight - 1 - collisionHeightD2);
                        addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
                        break;
                        }
                        break;
                }

                // A new run begins at the tile where the turn happened, so wall flags from the old
                // run must not carry over.
                wasWallBlockX1 = false;
                wasWallBlockX_1 = false;
                wasWallBlockY1 = false;
                wasWallBlockY_1 = false;
                curDirectionStartFromX = prevTileX;
                curDirectionStartFromY = prevTileY;
            }

            int offsetX, offsetXPx, offsetY, offsetYPx, paramIndex, offX, offY, useX, useY, pX, pY, tX, tY;
            // Per-step handling uses the step direction (direct), not the run direction.
            switch(direct) {
            case 0:
            case 2:
            case 4:
            case 6:
                // For a diagonal step, each table row names a diagonal neighbour whose corner
                // could clip the box. Odd codes have empty rows in the table and take the other
                // branches.
                for (paramIndex = 0; paramIndex < PARAMS_FOR_CHECK_COLLISION_FOR_DIAGONAL_MOVE[direct].length; paramIndex++) {
                    boolean allX, allY;
                    int tileCornerX, tileCornerY, boxCornerX, boxCornerY, cornersDX, cornersDY;
                    int[] delta = PARAMS_FOR_CHECK_COLLISION_FOR_DIAGONAL_MOVE[direct][paramIndex];
                    // Column 4 of the row picks the tile the step leaves (0) or enters (1) as the
                    // base for the neighbour.
                    useX = (delta[4] == 0 ? prevTileX : elX);
                    useY = (delta[4] == 0 ? prevTileY : elY);

                    offX = delta[0];
                    offY = delta[1];

                    // Bounds check for the neighbour on each axis; a neighbour off the map is
                    // skipped, not treated as blocked.
                    if (offX < 0)
                        allX = useX >= 1;
                    else
                        allX = useX + 1 < sizeX;

                    if (offY < 0)
                        allY = useY >= 1;
                    else
                        allY = useY + 1 < sizeY;

                    if (allX && allY && blocks.isBlockTl((short) (useX + offX), (short) (useY + offY))) {
                        // Pixel edge of the base tile on the neighbour's side: the first pixel for
                        // a negative offset, the last pixel for a positive one.
                        tileCornerX = ((offX < 0) ? 0 : 1) + useX;
                        tileCornerX = tileCornerX * tileWidth - ((offX < 0) ? 0 : 1);
                        tileCornerY = ((offY < 0) ? 0 : 1) + useY;
                        tileCornerY = tileCornerY * tileHeight - ((offY < 0) ? 0 : 1);
                        // Corner of the box on that same side, from the current point.
                        boxCornerX = prevPathX + collisionWidthD2 * offX;
                        boxCornerY = prevPathY + collisionHeightD2 * offY;
                        // Gaps between box corner and tile edge on each axis, with signs from
                        // columns 5 and 6.
                        cornersDX = (tileCornerX - boxCornerX) * delta[5];
                        cornersDY = (tileCornerY - boxCornerY) * delta[6];
                        // Column 2 picks the axis to shift. The point moves by the gap difference,
                        // in the direction from column 3, only when the chosen gap is non-negative
                        // and the larger one; gaps 6 and 2 give a shift of 4.
                        if (delta[2] == 0) {
                            if (cornersDX >= 0 && cornersDX > cornersDY) {
                                prevPathX = (short) ((cornersDX - cornersDY) * delta[3] + prevPathX);
                                addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
                            }
                        } else {
                            if (cornersDY >= 0 && cornersDY > cornersDX) {
                                prevPathY = (short) ((cornersDY - cornersDX) * delta[3] + prevPathY);
                                addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
                            }
                        }
                    }
                }
                break;
            // Step along x: check whether the box pokes above or below the row it travels in.
            case 1:
            case 5:
                offsetY = 0;
                offsetYPx = 0;
                // Example with tileHeight 32 and half box 8: y 100 lies 4 into its row, so the box
                // pokes up and must move down by 4 to y 104, with its top edge on row start 96.
                if (prevPathY % tileHeight < collisionHeightD2) {
                    offsetY = -1;
                    offsetYPx = (collisionHeightD2 - prevPathY % tileHeight);
                } else if (tileHeight - prevPathY % tileHeight < collisionHeightD2 + 1) {
                    offsetY = 1;
                    offsetYPx = (tileHeight - prevPathY % tileHeight) - (collisionHeightD2 + 1);
                }

                // The shift is applied only if the tile beside the entered tile on that side is
                // blocked. Free space lets the box keep overlapping.
                if (offsetY != 0 && blocks.isBlockTl(elX, (short) (elY + offsetY))) {
                    prevPathY += offsetYPx;
                    // Leading edge of the box against the near edge of the entered tile. If there
                    // is room, x also moves by the same amount, so the move is 45 degrees.
                    pX = prevPathX + (direct == 1 ? collisionWidthD2 : -collisionWidthD2);
                    tX = elX * tileWidth + (direct == 1 ? 0 : tileWidth - 1);
                    if (Math.abs(pX - tX) > Math.abs(offsetYPx)) {
                        prevPathX = (short) ((direct == 1 ? Math.abs(offsetYPx) : -Math.abs(offsetYPx)) + prevPathX);
                    }
                    addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
                }

                // Walls beside the entered tile are recorded for the final placement of the
                // target.
                if (blocks.isBlockTl(elX, (short) (elY - 1))) {
                    wasWallBlockY_1 = true;
                }
                if (blocks.isBlockTl(elX, (short) (elY + 1))) {
                    wasWallBlockY1 = true;
                }
                break;

            // Step along y: mirror of the x-step branch, with x moved clear of left and right
            // walls.
            case 3:
            case 7:
                offsetX = 0;
                offsetXPx = 0;
                if (prevPathX % tileWidth < collisionWidthD2) {
                    offsetX = -1;
                    offsetXPx = (collisionWidthD2 - prevPathX % tileWidth);
                } else if (tileWidth - prevPathX % tileWidth < collisionWidthD2 + 1) {
                    offsetX = 1;
                    offsetXPx = (tileWidth - prevPathX % tileWidth) - (collisionWidthD2 + 1);
                }

                if (offsetX != 0 && blocks.isBlockTl((short) (elX + offsetX), elY)) {
                    prevPathX += offsetXPx;
                    pY = prevPathY + (direct == 3 ? collisionHeightD2 : -collisionHeightD2);
                    tY = elY * tileHeight + (direct == 3 ? 0 : tileHeight - 1);
                    if (Math.abs(pY - tY) > Math.abs(offsetXPx)) {
                        prevPathY = (short) ((direct == 3 ? Math.abs(offsetXPx) : -Math.abs(offsetXPx)) + prevPathY);
                    }
                    addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
                }

                if (blocks.isBlockTl((short) (elX - 1), elY)) {
                    wasWallBlockX_1 = true;
                }
                if (blocks.isBlockTl((short) (elX + 1), elY)) {
                    wasWallBlockX1 = true;
                }
                break;
            }

            // Direction and tile are stored only now, so the turn test above compares with the
            // previous step.
            curDirection = direct;

            prevTileX = elX;
            prevTileY = elY;
        }

        // Extra fix for the final step. The box must fully enter the last tile's row or column
        // before it slides sideways toward a target that overhangs a wall beside the previous
        // tile.
        if (path.length > 0) {
            if (path.length > 1) {
                // With a one-tile path the previous tile is the start tile.
                prevTileX = path[path.length - 2][0];
            } else {
                prevTileX = fromTileX;
            }
            if (path.length > 1) {
                prevTileY = path[path.length - 2][1];
            } else {
                prevTileY = fromTileY;
            }
            elX = path[path.length - 1][0];
            elY = path[path.length - 1][1];

            int direct = MathGame.fromVectorToDirection8D(elX - prevTileX, elY - prevTileY);

            switch(direct) {
            case 3:
            case 7:
                int offsetX = 0;
                // Overhang is measured from the target's x, not from the walked point.
                if (toX % tileWidth < collisionWidthD2) {
                    offsetX = -1;
                } else if (tileWidth - toX % tileWidth < collisionWidthD2 + 1) {
                    offsetX = 1;
                }

                if (offsetX != 0 && blocks.isBlockTl((short) (prevTileX + offsetX), (short) prevTileY)) {
                    // For a +y step, y = (prevTileY+1)*tileHeight + halfBox puts the box top on
                    // the first row of the last tile. For -y, the box bottom lands on the last
                    // pixel row above prevTileY.
                    prevPathY = (short) ((direct == 3 ? tileHeight + collisionHeightD2 : -collisionHeightD2 - 1) + prevTileY * tileHeight);
                    addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
                }
                break;

            case 1:
            case 5:
                int offsetY = 0;
                if (toY % tileHeight < collisionHeightD2) {
                    offsetY = -1;
                } else if (tileHeight - toY % tileHeight < collisionHeightD2 + 1) {
                    offsetY = 1;
                }

                if (offsetY != 0 && blocks.isBlockTl((short) prevTileX, (short) (prevTileY + offsetY))) {
                    // Same rule on x: the box's left or right edge goes to the first or last pixel
                    // column of the last tile.
                    prevPathX = (short) ((direct == 1 ? tileWidth + collisionWidthD2 : -collisionWidthD2 - 1) + prevTileX * tileWidth);
                    addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
                }
                break;

            }
        }

        // When waypoints exist, the last one may be pulled back before the target is appended.
        if (toVector.size() >= 1) {

            // No cut when the final run is straight and the target overhangs a side where that run
            // passed a wall. The last waypoint keeps the box clear, so pulling it back could clip
            // the wall.
            boolean isCut = true;

            if (curDirection == 7 || curDirection == 3) {
                if (toX % tileWidth < collisionWidthD2 && wasWallBlockX_1) {
                    isCut = false;
                }
                if (tileWidth - toX % tileWidth < collisionWidthD2 + 1 && wasWallBlockX1) {
                    isCut = false;
                }
            }
            if (curDirection == 5 || curDirection == 1) {
                if (toY % tileHeight < collisionHeightD2 && wasWallBlockY_1) {
                    isCut = false;
                }
                if (tileHeight - toY % tileHeight < collisionHeightD2 + 1 && wasWallBlockY1) {
                    isCut = false;
                }
            }

            // The segment is the last two points, or from to the last point if there is only one.
            if (isCut) {
                int sx1, sy1, sx2, sy2;
                if (toVector.size() >= 2) {
                    sx1 = ((short[]) toVector.elementAt(toVector.size() - 2))[0];
                } else {
                    sx1 = fromX;
                }
                if (toVector.size() >= 2) {
                    sy1 = ((short[]) toVector.elementAt(toVector.size() - 2))[1];
                } else {
                    sy1 = fromY;
                }
                sx2 = ((short[]) toVector.elementAt(toVector.size() - 1))[0];
                sy2 = ((short[]) toVector.elementAt(toVector.size() - 1))[1];

                // The last waypoint is overwritten in place with the point where its segment first
                // reaches the target's x or y line, so the route does not overshoot the target.
                short[] rp = cutLineByPoint(toX, toY, sx1, sy1, sx2, sy2, false, false, -1, -1, -1, -1);
                ((short[]) toVector.elementAt(toVector.size() - 1))[0] = rp[0];
                ((short[]) toVector.elementAt(toVector.size() - 1))[1] = rp[1];
            }

            // Whether the target overhangs a side where the final run recorded a wall, checked per
            // axis.
            boolean blockByX = false;
            if (toX % tileWidth < collisionWidthD2) {
                blockByX = wasWallBlockX_1;
            } else if (tileWidth - toX % tileWidth < collisionWidthD2 + 1) {
                blockByX = wasWallBlockX1;
            }

            boolean blockByY = false;
            if (toY % tileHeight < collisionHeightD2) {
                blockByY = wasWallBlockY_1;
            } else if (tileHeight - toY % tileHeight < collisionHeightD2 + 1) {
                blockByY = wasWallBlockY1;
            }

            // The target is always appended last, and addToVectorBrakedPos may add a split point
            // before it.
            if (curDirection == 1 || curDirection == 5) {
                if (blockByY) {
                    addToVectorBrakedPos(toVector, toX, toY, fromX, fromY, false, false);
                } else {
                    addToVectorBrakedPos(toVector, toX, toY, fromX, fromY);
                }
            } else if (curDirection == 7 || curDirection == 3) {
                if (blockByX) {
                    addToVectorBrakedPos(toVector, toX, toY, fromX, fromY, false, false);
                } else {
                    addToVectorBrakedPos(toVector, toX, toY, fromX, fromY);
                }
            } else {
                addToVectorBrakedPos(toVector, toX, toY, fromX, fromY);
            }

        } else {
            // With no waypoints, the split is forced: straight piece first when the last run was
            // straight, diagonal first otherwise, including when the path was empty.
            addToVectorBrakedPos(toVector, toX, toY, fromX, fromY, true, curDirection == 7 || curDirection == 3 || curDirection == 5 || curDirection == 1);
        }

    }

    /**
     * Pulls the end (sx2, sy2) of a segment back along it to where it meets x = byX, then y = byY,
     * and returns the new end. The other coordinate is derived with slope ±1, so it is exact only
     * for 45-degree or axis-aligned segments.
     */
    private short[] cutLineByPoint(
                    short byX,
                    short byY,
                    int sx1, int sy1,
                    int sx2, int sy2,
                    boolean withStayInX, boolean withStayInY,
                    int stayInX1, int stayInY1,
                    int stayInX2, int stayInY2) {
        // Holds the derived coordinate on the other axis for each cut.
        int i;
        // The x cut applies only when byX lies between the two x values, ends included.
        if (sx1 != sx2) {
            if (sx1 < sx2) {
                if (sx1 <= byX && sx2 >= byX) {
                    // Example: segment (0,0)-(10,10) with byX 6 gives y = 10 - (10-6) = 6. A
                    // horizontal segment keeps its y.
                    if (sy2 - sy1 == 0) i = sy2;
                    else
                        i = sy2 - (sy2 - sy1 > 0 ? sx2 - byX : -(sx2 - byX));
                    // With the y band on, the cut is kept only if the new y is within [stayInY1,
                    // stayInY2).
                    if (!withStayInY || (i >= stayInY1 && i < stayInY2)) {
                        sx2 = byX;
                        sy2 = i;
                    }
                }
            } else {
                if (sx2 <= byX && sx1 >= byX) {
                    if (sy2 - sy1 == 0) i = sy2;
                    else
                        i = sy2 - (sy2 - sy1 > 0 ? byX - sx2 : -(byX - sx2));
                    if (!withStayInY || (i >= stayInY1 && i < stayInY2)) {
                        sx2 = byX;
                        sy2 = i;
                    }
                }
            }
        }

        // The y cut tests the end already moved by the x cut. With byX 6 and byY 8 the end (6,6)
        // no longer spans y 8, so only the x cut holds.
        if (sy1 != sy2) {
            if (sy1 < sy2) {
                if (sy1 <= byY && sy2 >= byY) {
                    if (sx2 - sx1 == 0) i = sx2;
                    else
                        i = sx2 - (sx2 - sx1 > 0 ? sy2 - byY : -(sy2 - byY));

                    if (!withStayInX || (i >= stayInX1 && i < stayInX2)) {
                        sy2 = byY;
                        sx2 = i;
                    }
                }
            } else {
                if (sy2 <= byY && sy1 >= byY) {
                    if (sx2 - sx1 == 0) i = sx2;
                    else
                        i = sx2 - (sx2 - sx1 > 0 ? byY - sy2 : -(byY - sy2));

                    if (!withStayInX || (i >= stayInX1 && i < stayInX2)) {
                        sy2 = byY;
                        sx2 = i;
                    }
                }
            }
        }

        // Values are cast back to short; the end stays as given if neither cut applies.
        return new short[]{(short) sx2, (short) sy2};
    }

    /**
     * Appends with the split order picked from the previous segment's direction.
     */
    private void addToVectorBrakedPos(Vector toVector, short toX, short toY, short fromX, short fromY) {
        addToVectorBrakedPos(toVector, toX, toY, fromX, fromY, false, false);
    }

    /**
     * fromX and fromY are only the route start; when the vector has points, the segment starts at
     * its last point instead.
     */
    private void addToVectorBrakedPos(Vector toVector, short toX, short toY, short fromX, short fromY, boolean forcePrefOrth, boolean forcedOrthVal) {
        // трасируем движение от fromX fromY к toX toY
        // все диагональные движения разбиваем на два чтобы похоже на тайлоыое было и с коллизнояй ровно было все

        short startX = fromX;
        short startY = fromY;

        // The original start is kept in startX and startY for finding the previous direction when
        // only one point exists.
        if (toVector.size() > 0) {
            short[] el = (short[]) toVector.elementAt(toVector.size() - 1);
            fromX = el[0];
            fromY = el[1];
        }

        int absX = Math.abs(toX - fromX);
        int absY = Math.abs(toY - fromY);
        // Equal deltas, or one of them zero, already give a straight or 45-degree segment, so only
        // the target is added.
        if (absX == absY || absX == 0 || absY == 0) {
            // диалональное или прямое движение, можно не разбивать
        } else {
            // Without forcing, and with an empty vector, the diagonal piece comes first.
            boolean prefOrth = false;
            if (forcePrefOrth) {
                prefOrth = forcedOrthVal;
            } else {
                int vx = toX - fromX;
                int vy = toY - fromY;
                int direct8D0, direct8D1;

                // direct8D0 is the straight direction of the larger axis: 1/5 for +x/-x, 3/7 for
                // +y/-y. direct8D1 is the diagonal: 0 for +x-y, 2 for +x+y, 4 for -x+y, 6 for
                // -x-y.
                if (absX > absY) {
                    if (vx > 0) direct8D0 = 1;
                    else
                        direct8D0 = 5;
                    if (vy > 0) {
                        if (direct8D0 == 1) direct8D1 = 2;
                        else {
                            direct8D1 = 4;
                        }
                    } else {
                        if (direct8D0 == 1) direct8D1 = 0;
                        else {
                            direct8D1 = 6;
                        }
                    }
                } else {
                    if (vy > 0) direct8D0 = 3;
                    else
                        direct8D0 = 7;
                    if (vx > 0) {
                        if (direct8D0 == 3) direct8D1 = 2;
                        else {
                            direct8D1 = 0;
                        }
                    } else {
                        if (direct8D0 == 3) direct8D1 = 4;
                        else {
                            direct8D1 = 6;
                        }
                    }
                }

                // Direction of the segment that ends at the current last point.
                int prevDirect8D = -1;
                if (toVector.size() > 0) {
                    if (toVector.size() > 1) {
                        short[] el = (short[]) toVector.elementAt(toVector.size() - 2);
                        prevDirect8D = MathGame.fromVectorToDirection8D(fromX - el[0], fromY - el[1]);
                    } else {
                        prevDirect8D = MathGame.fromVectorToDirection8D(fromX - startX, fromY - startY); 
                    }
                }

                // The straight piece goes first only when it is strictly nearer the previous
                // direction than the diagonal; ties put the diagonal first.
                if (prevDirect8D != -1) {
                    int dist0 = MathGame.getOrthoStepBetweenTwoDirections8D(direct8D0, prevDirect8D);
                    int dist1 = MathGame.getOrthoStepBetweenTwoDirections8D(direct8D1, prevDirect8D);
                    if (dist0 < dist1) {
                        prefOrth = true;
                    } else {
                        prefOrth = false;
                    }
                }
            }

            // Example from (0,0) to (10,4): straight first adds (6,0), then the 4-pixel diagonal
            // to (10,4). Diagonal first adds (4,4), then straight to (10,4).
            if (prefOrth) {
                if (absX > absY) {
                    toVector.addElement(new short[]{(short) ((toX - fromX) + fromX - (toX - fromX > 0 ? absY : -absY)), fromY});
                } else {
                    toVector.addElement(new short[]{fromX, (short) ((toY - fromY) + fromY - (toY - fromY > 0 ? absX : -absX))});
                }
            } else {
                if (absX > absY) {
                    toVector.addElement(new short[]{(short) (fromX + (toX - fromX > 0 ? absY : -absY)), toY});
                } else {
                    toVector.addElement(new short[]{toX, (short) (fromY + (toY - fromY > 0 ? absX : -absX))});
                }
            }
        }

        // The target itself is appended in every case.
        toVector.addElement(new short[]{ toX, toY });
    }

    /**
     * Returns the tiles from the first step after the start up to the target, or up to the closest
     * reachable tile. It is empty when start equals target, when no step can be made, or on
     * failure.
     */
    public synchronized short[][] buildPath(PathfindingGridBlockable blocks, short fromX, short fromY, short toX, short toY) {
        try {
            // Fills grid; the backward walk below depends on those values, so the two calls must
            // not be split.
            FillGridResult fillGridResult = fillGridForPathBuilding(blocks, fromX, fromY, toX, toY);

            if (fillGridResult.zeroPath) {
                return new short[0][];
            }

            short doneToX = fillGridResult.doneToX;
            short doneToY = fillGridResult.doneToY;

            int step, gridInd;
            // The end tile's step count equals the path length, since the start tile (0) is left
            // out. A target 3 steps away gives 3 entries.
            int len = grid[sizeX * doneToY + doneToX];
            short[][] res = new short[len][];
            if (len > 0) res[len - 1] = new short[] {doneToX, doneToY};
            // Walks down one step at a time, taking a neighbour labelled step+1 as the tile at
            // index step, so res[0] has label 1.
            for (step = len - 2; step >= 0; step--) {
                gridInd = sizeX * doneToY + doneToX;
                // Neighbours are tried in a fixed order, straight ones before diagonals, so among
                // equal candidates the first in this order wins.
                if (doneToX + 1 < sizeX && grid[gridInd + 1] == step + 1) {
                    ++doneToX;
                    res[step] = new short[] {doneToX, doneToY};
                } else if (doneToX - 1 >= 0 && grid[gridInd + -1] == step + 1) {
                    --doneToX;
                    res[step] = new short[] {doneToX, doneToY};
                } else if (doneToY + 1 < sizeY && grid[sizeX + gridInd] == step + 1) {
                    ++doneToY;
                    res[step] = new short[] {doneToX, doneToY};
                } else if (doneToY - 1 >= 0 && grid[-sizeX + gridInd] == step + 1) {
                    --doneToY;
                    res[step] = new short[] {doneToX, doneToY};
                } else if (doneToX + 1 < sizeX && doneToY + 1 < sizeY && grid[sizeX + (gridInd + 1)] == step + 1) {
                    ++doneToX;
                    ++doneToY;
                    res[step] = new short[] {doneToX, doneToY};
                } else if (doneToX - 1 >= 0 && doneToY + 1 < sizeY && grid[sizeX + (gridInd - 1)] == step + 1) {
                    --doneToX;
                    ++doneToY;
                    res[step] = new short[] {doneToX, doneToY};
                } else if (doneToX + 1 < sizeX && doneToY - 1 >= 0 && grid[-sizeX + (gridInd + 1)] == step + 1) {
                    ++doneToX;
                    --doneToY;
                    res[step] = new short[] {doneToX, doneToY};
                } else if (doneToX - 1 >= 0 && doneToY - 1 >= 0 && grid[-sizeX + (gridInd - 1)] == step + 1) {
                    --doneToX;
                    --doneToY;
                    res[step] = new short[] {doneToX, doneToY};
                }
            }

            return res;
        } catch(Exception e) {
            // Any exception is printed and reported as an empty path.
            e.printStackTrace();
            return new short[0][];
        }
    }

    /**
     * Breadth-first flood from the start tile. Each newly reached tile gets the current step
     * number, stopping after the level in which the target is reached. Diagonal moves need both
     * side tiles free. It also tracks the tile nearest the target for when the target is
     * unreachable.
     */
    public synchronized FillGridResult fillGridForPathBuilding(PathfindingGridBlockable blocks, short fromX, short fromY, short toX, short toY) {
        // Same tile: nothing to search, reported as an empty, reached path.
        if (fromX == toX && fromY == toY) {
            return new FillGridResult(true, true, (short) -1, (short) -1);
        }

        try {
            boolean block10, blockM10, block01, block0M1;

            int i, gridInd, nextLen, nextFrom, nextInd, pathToTarget, closestPathToTarget;
            short curStep, nx, ny, ny1, ny_1, nx1, nx_1;

            short closestPointToTargetX, closestPointToTargetY;

            closestPointToTargetX = -1;
            closestPointToTargetY = -1;
            closestPathToTarget = Integer.MAX_VALUE;

            nextFrom = 0;

            // Clears every label to -1; grid is reused between searches.
            for (i = grid.length - 1; i >= 0; i--) {
                grid[i] = -1;
            }

            // The queue starts with the start tile at label 0.
            nextLen = 1;
            next[0] = fromX;
            next[1] = fromY;
            grid[sizeX * fromY + fromX] = 0;

            curStep = 0;

            boolean done = false;
            int dx, dy, min;

            // Estimated distance in tiles, weighted 141 per diagonal and 100 per straight step. dx
            // 3, dy 1 gives 141 + 2*100 = 341.
            dx = Math.abs(toX - fromX);
            dy = Math.abs(toY - fromY);
            min = Math.min(dx, dy);
            pathToTarget = min * 141 + (Math.max(dx, dy) - min) * 100;

            // The start is the first closest candidate, so a boxed-in start ends with the start
            // itself as result and a zero-length path.
            if (pathToTarget < closestPathToTarget) {
                closestPathToTarget = pathToTarget;
                closestPointToTargetX = fromX;
                closestPointToTargetY = fromY;
            }

            // One pass per level; curStep is the label given to every tile found in this level.
            while(!done && nextLen > 0) {
                curStep++;

                // The loop header snapshots the current level's end into nextFrom and clears
                // nextLen. Tiles found in this level are queued after that end and are not visited
                // until the next pass.
                for (i = nextFrom, nextFrom = nextFrom + nextLen, nextLen = 0; i < nextFrom; i++) {
                    nx = next[2 * i];
                    ny = next[2 * i + 1];
                    gridInd = sizeX * ny + nx;
                    // The side-block flags are kept for the diagonal checks below, which need both
                    // side tiles free.
                    block10 = blockM10 = block01 = block0M1 = true;
                    nx1 = (short) (nx + 1);
                    nx_1 = (short) (nx - 1);
                    ny1 = (short) (ny + 1);
                    ny_1 = (short) (ny - 1);

                    // Right neighbour: taken only if free and unlabelled. Finding the target sets
                    // done, but the level still completes.
                    if (nx1 < sizeX) {
                        block10 = blocks.isBlockTl(nx1, ny);
                        if (!block10 && grid[gridInd + 1] == -1) {
                            if (nx1 == toX && ny == toY) done = true;

                            dx = Math.abs(toX - nx1);
                            dy = Math.abs(toY - ny);
                            min = Math.min(dx, dy);
                            pathToTarget = min * 141 + (Math.max(dx, dy) - min) * 100;

                            // Strict less-than keeps the first tile found at the best distance,
                            // that is, one reached in the fewest steps.
                            if (pathToTarget < closestPathToTarget) {
                                closestPathToTarget = pathToTarget;
                                closestPointToTargetX = nx1;
                                closestPointToTargetY = ny;
                            }

                            // Marked when queued, not when visited, so no tile is queued twice.
                            grid[gridInd + 1] = curStep;
                            // New entries go right after the current level's end plus those
                            // already added this pass.
                            nextInd = (nextFrom + nextLen) * 2;
                            nextLen++;
                            next[nextInd] = nx1;
                            next[nextInd + 1] = ny;
                        }
                    }

                    // Left neighbour, same rule.
                    if (nx_1 >= 0) {
                        blockM10 = blocks.isBlockTl(nx_1, ny);
                        if (!blockM10 && grid[gridInd - 1] == -1) {
                            if (nx_1 == toX && ny == toY) done = true;

                            dx = Math.abs(toX - nx_1);
                            dy = Math.abs(toY - ny);
                            min = Math.min(dx, dy);
                            pathToTarget = min * 141 + (Math.max(dx, dy) - min) * 100;

                            if (pathToTarget < closestPathToTarget) {
                                closestPathToTarget = pathToTarget;
                                closestPointToTargetX = nx_1;
                                closestPointToTargetY = ny;
                            }

                            grid[gridInd - 1] = curStep;
                            nextInd = (nextFrom + nextLen) * 2;
                            nextLen++;
                            next[nextInd] = nx_1;
                            next[nextInd + 1] = ny;
                        }
                    }

                    // Neighbour below (+y), same rule.
                    if (ny1 < sizeY) {
                        block01 = blocks.isBlockTl(nx, ny1);
                        if (!block01 && grid[sizeX + gridInd] == -1) {
                            if (nx == toX && ny1 == toY) done = true;

                            dx = Math.abs(toX - nx);
                            dy = Math.abs(toY - ny1);
                            min = Math.min(dx, dy);
                            pathToTarget = min * 141 + (Math.max(dx, dy) - min) * 100;

                            if (pathToTarget < closestPathToTarget) {
                                closestPathToTarget = pathToTarget;
                                closestPointToTargetX = nx;
                                closestPointToTargetY = ny1;
                            }

                            grid[sizeX + gridInd] = curStep;
                            nextInd = (nextFrom + nextLen) * 2;
                            nextLen++;
                            next[nextInd] = nx;
                            next[nextInd + 1] = ny1;
                        }
                    }

                    // Neighbour above (-y), same rule.
                    if (ny_1 >= 0) {
                        block0M1 = blocks.isBlockTl(nx, ny_1);
                        if (!block0M1 && grid[gridInd - sizeX] == -1) {
                            if (nx == toX && ny_1 == toY) done = true;

                            dx = Math.abs(toX - nx);
                            dy = Math.abs(toY - ny_1);
                            min = Math.min(dx, dy);
                            pathToTarget = min * 141 + (Math.max(dx, dy) - min) * 100;

                            if (pathToTarget < closestPathToTarget) {
                                closestPathToTarget = pathToTarget;
                                closestPointToTargetX = nx;
                                closestPointToTargetY = ny_1;
                            }

                            grid[gridInd - sizeX] = curStep;
                            nextInd = (nextFrom + nextLen) * 2;
                            nextLen++;
                            next[nextInd] = nx;
                            next[nextInd + 1] = ny_1;
                        }
                    }

                    // Diagonal +x+y: taken only if the tile and both side tiles are free, so the
                    // path never cuts a blocked corner.
                    if (nx1 < sizeX && ny1 < sizeY) {
                        if (grid[gridInd + 1 + sizeX] == -1) {
                            if (!blocks.isBlockTl(nx1, ny1) && !block10 && !block01) {
                                if (nx1 == toX && ny1 == toY) done = true;

                                dx = Math.abs(toX - nx1);
                                dy = Math.abs(toY - ny1);
                                min = Math.min(dx, dy);
                                pathToTarget = min * 141 + (Math.max(dx, dy) - min) * 100;

                                if (pathToTarget < closestPathToTarget) {
                                    closestPathToTarget = pathToTarget;
                                    closestPointToTargetX = nx1;
                                    closestPointToTargetY = ny1;
                                }

                                grid[gridInd + 1 + sizeX] = curStep;
                                nextInd = (nextFrom + nextLen) * 2;
                                nextLen++;
                                next[nextInd] = nx1;
                                next[nextInd + 1] = ny1;
                            }
                        }
                    }

                    // Diagonal +x-y, needing the right and upper tiles free.
                    if (nx1 < sizeX && ny_1 >= 0) {
                        if (grid[gridInd + 1 + -sizeX] == -1) {
                            if (!blocks.isBlockTl(nx1, ny_1) && !block10 && !block0M1) {
                                if (nx1 == toX && ny_1 == toY) done = true;

                                dx = Math.abs(toX - nx1);
                                dy = Math.abs(toY - ny_1);
                                min = Math.min(dx, dy);
                                pathToTarget = min * 141 + (Math.max(dx, dy) - min) * 100;

                                if (pathToTarget < closestPathToTarget) {
                                    closestPathToTarget = pathToTarget;
                                    closestPointToTargetX = nx1;
                                    closestPointToTargetY = ny_1;
                                }

                                grid[gridInd + 1 + -sizeX] = curStep;
                                nextInd = (nextFrom + nextLen) * 2;
                                nextLen++;
                                next[nextInd] = nx1;
                                next[nextInd + 1] = ny_1;
                            }
                        }
                    }

                    // Diagonal -x+y, needing the left and lower tiles free.
                    if (nx_1 >= 0 && ny1 < sizeY) {
                        if (grid[gridInd + -1 + sizeX] == -1) {
                            if (!blocks.isBlockTl(nx_1, ny1) && !blockM10 && !block01) {
                                if (nx_1 == toX && ny1 == toY) done = true;

                                dx = Math.abs(toX - nx_1);
                                dy = Math.abs(toY - ny1);
                                min = Math.min(dx, dy);
                                pathToTarget = min * 141 + (Math.max(dx, dy) - min) * 100;

                                if (pathToTarget < closestPathToTarget) {
                                    closestPathToTarget = pathToTarget;
                                    closestPointToTargetX = nx_1;
                                    closestPointToTargetY = ny1;
                                }

                                grid[gridInd + -1 + sizeX] = curStep;
                                nextInd = (nextFrom + nextLen) * 2;
                                nextLen++;
                                next[nextInd] = nx_1;
                                next[nextInd + 1] = ny1;
                            }
                        }
                    }

                    // Diagonal -x-y, needing the left and upper tiles free.
                    if (nx_1 >= 0 && ny_1 >= 0) {
                        if (grid[gridInd + -1 + -sizeX] == -1) {
                            if (!blocks.isBlockTl(nx_1, ny_1) && !blockM10 && !block0M1) {
                                if (nx_1 == toX && ny_1 == toY) done = true;

                                dx = Math.abs(toX - nx_1);
                                dy = Math.abs(toY - ny_1);
                                min = Math.min(dx, dy);
                                pathToTarget = min * 141 + (Math.max(dx, dy) - min) * 100;

                                if (pathToTarget < closestPathToTarget) {
                                    closestPathToTarget = pathToTarget;
                                    closestPointToTargetX = nx_1;
                                    closestPointToTargetY = ny_1;
                                }

                                grid[gridInd + -1 + -sizeX] = curStep;
                                nextInd = (nextFrom + nextLen) * 2;
                                nextLen++;
                                next[nextInd] = nx_1;
                                next[nextInd + 1] = ny_1;
                            }
                        }
                    }
                }
            }

            // The target is the end tile when reached.
            short doneToX = toX;
            short doneToY = toY;

            if (!done) {
                if (closestPathToTarget == Integer.MAX_VALUE) return new FillGridResult(true, false, (short) -1, (short) -1);
                else {
                    // Otherwise the path ends at the tile with the smallest estimated distance.
                    doneToX = closestPointToTargetX;
                    doneToY = closestPointToTargetY;
                }
            }

            return new FillGridResult(false, done, doneToX, doneToY);
        } catch(Exception e) {
            // A failure is reported as an empty, unreached path.
            e.printStackTrace();
            return new FillGridResult(true, false, (short) -1, (short) -1);
        }
    }
    
/**
 * Length in pixels of the tile route between two pixel points. Straight steps count a tile width
 * or height and diagonals count tileDiagonalLength. When the target is unreachable, the result is
 * -1 if neagativeIfUnachived is set, or else the length to the closest reachable tile. It also
 * returns -1 on failure.
 */
public synchronized int getPathLengthInPixelsWithTilesPrecision (PathfindingGridBlockable blocks, short fromXpx, short fromYpx, short toXpx, short toYpx, short tileWidth, short tileHeight, int tileDiagonalLength, boolean neagativeIfUnachived) {
        // Same clamping as buildPathPx, so both methods agree on the target tile.
        if (toXpx < 0) toXpx = 0;
        if (toYpx < 0) toYpx = 0;
        if (toXpx >= sizeX * tileWidth) toXpx = (short) (sizeX * tileWidth - 1);
        if (toYpx >= sizeY * tileHeight) toYpx = (short) (sizeY * tileHeight - 1);
        short toX = (short) MathGame.floor(toXpx, tileWidth);
        short toY = (short) MathGame.floor(toYpx, tileHeight);
        short fromX = (short) MathGame.floor(fromXpx, tileWidth);
        short fromY = (short) MathGame.floor(fromYpx, tileHeight);

        // Same tile gives 0 without touching grid.
        if ((fromX == toX && fromY == toY)) {
            return 0;
        }

        try {
            FillGridResult fillGridResult = fillGridForPathBuilding(blocks, fromX, fromY, toX, toY);

            // Checked before zeroPath, so a failed fill gives -1 when the flag is set and 0
            // otherwise.
            if (neagativeIfUnachived && !fillGridResult.achived) {
                return -1;
            }

            if (fillGridResult.zeroPath) {
                return 0;
            }

            short doneToX = fillGridResult.doneToX;
            short doneToY = fillGridResult.doneToY;

            int step, gridInd;
            // The end tile's label is the step count; the loop below covers all but the step out
            // of the start tile.
            int len = grid[sizeX * doneToY + doneToX];
            int res = 0;

            // The walk follows the same neighbour order as buildPath, so both measure the same
            // route.
            for (step = len - 2; step >= 0; step--) {
                gridInd = sizeX * doneToY + doneToX;
                // Steps along x add tileWidth, steps along y add tileHeight, and diagonal steps
                // add tileDiagonalLength.
                if (doneToX + 1 < sizeX && grid[gridInd + 1] == step + 1) {
                    ++doneToX;
                    res += tileWidth;
                 } else if (doneToX - 1 >= 0 && grid[gridInd + -1] == step + 1) {
                    --doneToX;
                    res += tileWidth;
                 } else if (doneToY + 1 < sizeY && grid[sizeX + gridInd] == step + 1) {
                    ++doneToY;
                    res += tileHeight;
                 } else if (doneToY - 1 >= 0 && grid[-sizeX + gridInd] == step + 1) {
                    --doneToY;
                    res += tileHeight;
                 } else if (doneToX + 1 < sizeX && doneToY + 1 < sizeY && grid[sizeX + (gridInd + 1)] == step + 1) {
                    ++doneToX;
                    ++doneToY;
                    res += tileDiagonalLength;
                 } else if (doneToX - 1 >= 0 && doneToY + 1 < sizeY && grid[sizeX + (gridInd - 1)] == step + 1) {
                    --doneToX;
                    ++doneToY;
                    res += tileDiagonalLength;
                 } else if (doneToX + 1 < sizeX && doneToY - 1 >= 0 && grid[-sizeX + (gridInd + 1)] == step + 1) {
                    ++doneToX;
                    --doneToY;
                    res += tileDiagonalLength;
                 } else if (doneToX - 1 >= 0 && doneToY - 1 >= 0 && grid[-sizeX + (gridInd - 1)] == step + 1) {
                    --doneToX;
                    --doneToY;
                    res += tileDiagonalLength;
                }
            }

            // The walk stops on the tile labelled 1, which is next to the start tile, so one more
            // step remains unless the end was the start itself.
            int dx, dy;

            dx = Math.abs(doneToX - fromX);
            dy = Math.abs(doneToY - fromY);

            // dx 1 and dy 0 add tileWidth; dx 1 and dy 1 add tileDiagonalLength; with the end
            // equal to the start nothing is added.
            if (dx != 0 || dy != 0) {
                if (dx > dy) {
                    res += tileWidth;
                } else if (dy > dx) {
                    res += tileHeight;
                } else {
                    res += tileDiagonalLength;
                }
            }

            return res;
        } catch(Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
