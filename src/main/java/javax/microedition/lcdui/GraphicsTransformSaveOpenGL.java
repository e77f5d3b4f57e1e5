/*
 * Holds saved OpenGL transform state: translation, a matrix and a flag.
 */
package javax.microedition.lcdui;

import android.graphics.Matrix;

public class GraphicsTransformSaveOpenGL implements GraphicsTransformSave {
	int transXSave;
	int transYSave;
	Matrix matrixSave;
	boolean matrixActiveSave;
}
