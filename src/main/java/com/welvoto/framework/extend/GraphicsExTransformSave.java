/*
 * Holds one saved graphics transform state in a single package-visible field.
 */
package com.welvoto.framework.extend;

import javax.microedition.lcdui.GraphicsTransformSave;

public class GraphicsExTransformSave {
	GraphicsTransformSave graphicsTransformSave;
}
