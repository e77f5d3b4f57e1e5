/*
 * Marker type returned by saveTransform and taken by restoreTransform.
 */
package javax.microedition.lcdui;

public interface GraphicsTransformSave {
}
