/*
 * Pairs a packable item with its footprint, each side enlarged by the spacing; for example, 30x20
 * with spacing 2 becomes 32x22.
 */
package com.welvoto.support.texturespacking;

public class TexturePackerTempTexture<T extends TexturePackable> {
    public T tag;
    public int w, h;

    public TexturePackerTempTexture(T tag, int spriteSpacing) {
        this.tag = tag;
        w = tag.getW() + spriteSpacing;
        h = tag.getH() + spriteSpacing;
    }
}
