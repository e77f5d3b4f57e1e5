/*
 * Holds the shared OpenGL context, its surface view and GL thread in static fields that set()
 * assigns together, plus a framebuffer-object support check that is computed once.
 */
package javax.microedition.lcdui;

import android.opengl.GLES10;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.opengles.GL10;

public class GraphicsOpenGLGlobalState {
	public static int contextVer = 0;
	public static GL10 gl;
	public static GLSurfaceView glSurfaceView;
	public static Thread glThread;
	
	public static int activeFBOId = 0;
	
	public static void set(int contextVer, GL10 gl, GLSurfaceView glSurfaceView, Thread glThread) {
		GraphicsOpenGLGlobalState.contextVer = contextVer;
		GraphicsOpenGLGlobalState.gl = gl;
		GraphicsOpenGLGlobalState.glSurfaceView = glSurfaceView;
		GraphicsOpenGLGlobalState.glThread = glThread;
	}
	
	private static boolean frameBufferSupportInit = false;
	private static boolean frameBufferSupported = false;
	/**
	 * Reads the GL extension string once and caches the answer; glGetString needs a current GL
	 * context, so the first call must come from the GL thread.
	 */
	public static boolean isFramBufferSupported() {
		if (frameBufferSupportInit) {
			return frameBufferSupported;
		} else {
			String extensions =  GLES10.glGetString(GL10.GL_EXTENSIONS);
			System.out.println(extensions);
			frameBufferSupported = extensions.contains("framebuffer_object");
			frameBufferSupportInit = true;
			return frameBufferSupported;
		}
	}
}
