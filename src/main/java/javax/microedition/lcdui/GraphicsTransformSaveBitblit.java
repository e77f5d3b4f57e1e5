/*
 * Holds the canvas matrix captured by GraphicsBitblit.saveTransform.
 */
package javax.microedition.lcdui;

import android.graphics.Matrix;

public class GraphicsTransformSaveBitblit implements GraphicsTransformSave {
	Matrix savedTransform;
}
