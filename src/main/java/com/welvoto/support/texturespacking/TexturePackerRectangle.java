/*
 * An axis-aligned integer rectangle with helpers for overlap, containment and splitting, used to
 * carve up free space while packing.
 */
package com.welvoto.support.texturespacking;

import java.util.LinkedList;

class TexturePackerRectangle {

    protected int x, y, width, height;// corner coordinates with width and height


    public TexturePackerRectangle(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Overlap is strict, so rectangles that only share an edge do not intersect: x spans 0..10 and
     * 10..15 give 15 < 15, which is false.
     */
    public boolean isIntersect(TexturePackerRectangle with) {
        return (Math.max(x + width, with.x + with.width) - Math.min(x, with.x) < width + with.width) &&
                (Math.max(y + height, with.y + with.height) - Math.min(y, with.y) < height + with.height);
    }

    /**
     * Returns up to four strips of this rectangle lying before and after by on each axis. Each
     * strip spans this rectangle's full other side, so strips can overlap. For example,
     * [0,0,100,100] split by [20,30,10,10] gives [0,0,20,100], [30,0,70,100], [0,0,100,30] and
     * [0,40,100,60].
     */
    public LinkedList<TexturePackerRectangle> split(TexturePackerRectangle by) {
        LinkedList<TexturePackerRectangle> res = new LinkedList<TexturePackerRectangle>();

        if (by.x > x && by.x < x + width) {
            res.add(new TexturePackerRectangle(x, y, by.x - x, height));
        }
        if (by.x + by.width > x && by.x + by.width < x + width) {
            res.add(new TexturePackerRectangle(by.x + by.width, y, x + width - (by.x + by.width), height));
        }
        if (by.y > y && by.y < y + height) {
            res.add(new TexturePackerRectangle(x, y, width, by.y - y));
        }
        if (by.y + by.height > y && by.y + by.height < y + height) {
            res.add(new TexturePackerRectangle(x, by.y + by.height, width, y + height - (by.y + by.height)));
        }

        return res;
    }

    /**
     * Containment is inclusive, so a rectangle counts as inside itself.
     */
    public boolean isInsideOf(TexturePackerRectangle of) {
        return x >= of.x && x + width <= of.x + of.width && y >= of.y && y + height <= of.y + of.height;
    }

    @Override
    public String toString() {
        return "[" + x + ", " + y + ", " + width + ", " + height + "]";
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
