/*
 * Packing options: a size mode, a target size defaulting to 1024x1024, a minimum size defaulting
 * to 32x32, and sprite spacing.
 */
package com.welvoto.support.texturespacking;

public class TexturePackerSettings {
    public enum SizeType {
        HARD,
        GROW_LIMIT,
        GROW_UNLIMIT
    }

    public SizeType sizeType = SizeType.GROW_LIMIT;

    public int width = 1024;
    public int height = 1024;
    public int minWidth = 32;
    public int minHeight = 32;
    public int spriteSpacing = 0;
}
