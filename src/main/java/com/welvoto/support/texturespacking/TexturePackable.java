/*
 * Anything with an integer width and height that the packer can place.
 */
package com.welvoto.support.texturespacking;

public interface TexturePackable {
    int getW();
    int getH();
}
