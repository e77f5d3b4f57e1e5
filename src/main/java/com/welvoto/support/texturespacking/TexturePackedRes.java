/*
 * Immutable holder of an x, y position together with a TexturePackable tag of type T.
 */
package com.welvoto.support.texturespacking;

public class TexturePackedRes<T extends TexturePackable> {
    private final int x, y;
    private final T tag;

    public TexturePackedRes(int x, int y, T tag) {
        this.x = x;
        this.y = y;
        this.tag = tag;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public T getTag() {
        return tag;
    }
}
