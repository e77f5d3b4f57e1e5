/*
 * Answers whether a point is blocked, in pixel or in tile coordinates.
 */
package Moduls;

public interface PathfindingGridBlockable {
    public boolean isBlockPx(short x, short y);
    public boolean isBlockTl(short x, short y);
}
