package com.welvoto.lastlimit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.opengl.GLSurfaceView;

import java.lang.reflect.Proxy;

import javax.microedition.PortTestRunner;
import javax.microedition.lcdui.GraphicsOpenGLGlobalState;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import Base.Com;
import Base.ImagesGlobal;
import com.welvoto.framework.FrameWork;

/** J47: the OpenGL start packs images into an atlas; a texture larger than the GPU takes saves the Canvas renderer and quits */
@RunWith(PortTestRunner.class)
public class TextureAtlasTest {
	@Test
	public void tooLargeTextureSwitchesToCanvas() throws Exception {
		Player p = Player.start();
		p.press("OK");
		p.press("ИГРАТЬ");
		assertTrue(p.waitFor(() -> Com.mainTh.getPFter1() instanceof Base.Cover, 20000));
		assertTrue(p.waitFor(() -> p.shown() instanceof GLSurfaceView.Renderer, 5000));
		assertEquals(FrameWork.RENDER_TYPE_OPENGL, FrameWork.getInstance().getCurrentRenderType());
		// GL draws nothing here: this thread plays the GL thread of a GPU whose largest texture is 64 pixels
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (o, m, a) -> {
			if (m.getName().equals("glGetIntegerv") && (Integer) a[0] == GL10.GL_MAX_TEXTURE_SIZE)
				((int[]) a[1])[(Integer) a[2]] = 64;
			Class<?> r = m.getReturnType();
			return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : null;
		});
		GLSurfaceView.Renderer view = (GLSurfaceView.Renderer) p.shown();
		view.onSurfaceCreated(gl, null);
		// a frame commits the atlas the start packed and uploads the textures its images are drawn from
		assertTrue(p.waitFor(() -> {
			FrameWork.getInstance().commitAtlases();
			return ImagesGlobal.lifeBar != null && ImagesGlobal.lifeBar.commonPart == ImagesGlobal.playersIcon.commonPart;
		}, 20000));
		ImagesGlobal.lifeBar.initForOpenGL(GraphicsOpenGLGlobalState.contextVer, gl, null);
		p.step();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(p.activity.getString(R.string.opengl_bad_texture_size), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertTrue(p.waitFor(() -> p.activity.isFinishing(), 10000));
		// the next start reads the Canvas renderer
		Com.LoadMainData();
		assertEquals(FrameWork.RENDER_TYPE_BLITTING, FrameWork.getInstance().getCurrentRenderType());
	}
}
