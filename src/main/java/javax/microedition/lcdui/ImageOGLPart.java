/*
 * Creates and caches the OpenGL ES texture for one Image and, in render-to-texture mode, a
 * framebuffer object attached to it. checkInit rebuilds them on the GL thread whenever the
 * caller's context version differs from the one they were made for, or when a non-render image
 * reports an update. Sizes are rounded up to powers of two, and anything over the device limit
 * becomes a 32x32 texture plus a one-time alert. tryFreeResources and finalize delete the objects
 * only when they belong to the current global context version.
 */
package javax.microedition.lcdui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLES10;
import android.opengl.GLES11Ext;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import com.welvoto.framework.FrameWork;
import com.welvoto.lastlimit.LastLimitActivity;
import com.welvoto.lastlimit.R;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class ImageOGLPart
{
	/**
	 * Shared by all instances; -1 until the first checkInit queries GL_MAX_TEXTURE_SIZE from the
	 * GL passed in.
	 */
	static private int maxTextureSize = -1;
	
	/**
	 * Static, so only the first oversize texture in the process triggers the listener and the
	 * alert dialog.
	 */
	static private boolean wasTextureInform = false;
	
	/**
	 * Context version the current textureId/fboId were created for; -1 means nothing is allocated.
	 */
	private int dataForContextIdVer = -1;

	private int textureId = -1;
	private int fboId = -1;
	
	private boolean renderToTexture;
	
	/**
	 * Size actually allocated by checkInit, which may exceed the image size or be forced to 32x32
	 * on fallback.
	 */
	public int imgPow2Width;
	public int imgPow2Height;
	
	public ImageOGLPart(boolean renderToTexture)
	{
		this.renderToTexture = renderToTexture;
	}
	
	/**
	 * Smears the highest set bit of k-1 into every lower bit, then adds one: 100 gives 99
	 * (1100011), which smears to 127 and returns 128, while 64 stays 64. An input of 0 smears -1
	 * and returns 0.
	 */
	static public int getNextHighestPO2( long k ) 
	{ 
        k--; 
        k |= k >> 1; 
        k |= k >> 2; 
        k |= k >> 4; 
        k |= k >> 8; 
        k |= k >> 16; 
        k |= k >> 32; 
        return (int) (k+1); 
    }
	
	/**
	 * Also returns true for 0, since (-1 & 0) is 0; for 48, 47 & 48 is 32, so false.
	 */
	static public boolean isPowerOf2(int n)
	{
		return ((n - 1) & n) == 0;
	}
	
	/**
	 * Lazily creates the GL objects via checkInit, so the id is valid only for the given context
	 * version.
	 */
	public int getOpenGLTextureId(Image hisImage, int contextVer, GL10 gl, GLSurfaceView hisGLSurfaceView)
	{
		checkInit(hisImage, contextVer, gl, hisGLSurfaceView);
		
		return textureId;
	}
	
	public int getOpenGLFBOId(Image hisImage, int contextVer, GL10 gl, GLSurfaceView hisGLSurfaceView)
	{
		checkInit(hisImage, contextVer, gl, hisGLSurfaceView);
		
		return fboId;
	}
	
	/**
	 * Must run on GraphicsOpenGLGlobalState.glThread whenever objects need to be built, otherwise
	 * it throws.
	 */
	public void checkInit(Image hisImage, int contextVer, GL10 gl, GLSurfaceView hisGLSurfaceView)
	{	
		if(maxTextureSize < 0)
		{
			int maxTextureSizeA[] = new int[1];
			
    	    gl.glGetIntegerv(GL11.GL_MAX_TEXTURE_SIZE, maxTextureSizeA, 0);
    	    
    	    maxTextureSize = maxTextureSizeA[0];
		}
		
		if(!(renderToTexture))
		{
			// An updated bitmap forces a rebuild: the flag is consumed, old objects are deleted if
			// still current, and the version is reset even when no deletion happened.
			if(hisImage.wasUpdate)
			{
				hisImage.wasUpdate = false;
				
				tryFreeResources();

				dataForContextIdVer = -1;
			}
		}

		if(dataForContextIdVer != contextVer)
		{
			if(Thread.currentThread() != GraphicsOpenGLGlobalState.glThread)
				throw new RuntimeException("Usage of the OpengGL in the background thread " + hisImage.getWidth() + "x" + hisImage.getHeight());
				
            hisGL = gl;
            this.hisGLSurfaceView = hisGLSurfaceView;
			
			int imgWidth;
			int imgHeight;
						
			Bitmap useImage = hisImage.commonPart.image;
            
			// Without a bitmap, a non-render image uploads a blank 32x32 one, while render mode
			// takes its size from the Image itself.
			if(useImage == null)
			{
				if(!(renderToTexture))
					useImage = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
			}
			
			if(renderToTexture)
			{
				imgWidth = hisImage.getWidth();
				imgHeight = hisImage.getHeight();
			}
			else
			{
				imgWidth = useImage.getWidth();
				imgHeight = useImage.getHeight();
			}

			imgPow2Width = imgWidth;
			imgPow2Height = imgHeight;
			
			boolean widthPow2 = isPowerOf2(imgWidth);
			boolean heightPow2 = isPowerOf2(imgHeight);
			
			Bitmap resBitmap = useImage;
			
			if(!(widthPow2 && heightPow2))
			{
				if(!widthPow2)
					imgPow2Width = getNextHighestPO2(imgPow2Width);
				
				if(!heightPow2)
					imgPow2Height = getNextHighestPO2(imgPow2Height);
				
				if(!(renderToTexture))
					if((imgPow2Width <= maxTextureSize) && (imgPow2Height <= maxTextureSize))
					{
						// For a 100x60 image this builds a 128x64 bitmap; padding is skipped when
						// the rounded size would exceed the limit, since the fallback below
						// replaces it anyway.
						resBitmap = Bitmap.createBitmap(imgPow2Width, imgPow2Height, Bitmap.Config.ARGB_8888);
						
						int realWidth = useImage.getWidth();
						int realHeight = useImage.getHeight();
						
						android.graphics.Canvas canvas = new android.graphics.Canvas(resBitmap);
						Paint paint = new Paint();
						
						// Copy the image and repeat its last column/row into the padding to avoid edge artifacts
						canvas.drawBitmap(useImage, 0, 0, paint);
						canvas.drawBitmap(useImage, new Rect(realWidth - 1, 0, realWidth, realHeight), new Rect(realWidth, 0, realWidth + 1, realHeight), paint);
						canvas.drawBitmap(useImage, new Rect(0, realHeight - 1, realWidth, realHeight), new Rect(0, realHeight, realWidth, realHeight + 1), paint);
						canvas.drawBitmap(useImage, new Rect(realWidth - 1, realHeight - 1, realWidth, realHeight), new Rect(realWidth, realHeight, realWidth + 1, realHeight + 1), paint);
					}
			}
			
			// Example: a 3000-wide image rounds to 4096, and with a limit of 2048 it becomes a
			// 32x32 texture, blank for non-render images.
			if((imgPow2Width > maxTextureSize) || (imgPow2Height > maxTextureSize))
			{
				if(!wasTextureInform)
				{
					wasTextureInform = true;
					
					// The listener gets 0 before the alert is queued on the UI thread and 1 when
					// it is dismissed.
					FrameWork.getInstance().notifyListener(0);
					
					LastLimitActivity.instance.runOnUiThread(new Runnable() 
					{ 
						@Override
						public void run() 
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(LastLimitActivity.instance);
						
							builder.setMessage(R.string.opengl_bad_texture_size)
								.setNeutralButton(R.string.ok_string, new DialogInterface.OnClickListener() 
								{
								       public void onClick(DialogInterface dialog, int id) 
								       {
								           dialog.dismiss();
								           
								           FrameWork.getInstance().notifyListener(1);
								       }
								});
						
							builder.create().show();
						}
					});
				}
				
				if(!(renderToTexture))
					resBitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
				
				imgPow2Width = 32;
				imgPow2Height = 32;
			}
			
			// The FBO is generated and bound before the texture so the texture can be attached to
			// it; it is also published as the active FBO and stays bound afterwards.
			if(renderToTexture)
			{
				int fboIdA[] = new int[1];
				GLES11Ext.glGenFramebuffersOES(1, fboIdA, 0);
				fboId = fboIdA[0];				
				GraphicsOpenGLGlobalState.activeFBOId = fboId;
				
			    GLES11Ext.glBindFramebufferOES(GLES11Ext.GL_FRAMEBUFFER_OES, fboId);
			}

			int textureIdA[] = new int[1];
			gl.glGenTextures(1, textureIdA, 0);
            textureId = textureIdA[0];

            gl.glEnable(GL11.GL_TEXTURE_2D);

            gl.glBindTexture(GL11.GL_TEXTURE_2D, textureId);
            
            gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST); 
   	        gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
            gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE); 
			
            // Render mode allocates uninitialized RGB storage of the padded size; otherwise the
            // padded or fallback bitmap is uploaded.
            if(renderToTexture)
            	GLES10.glTexImage2D(GLES10.GL_TEXTURE_2D, 0, GLES10.GL_RGB, imgPow2Width, imgPow2Height, 0, GLES10.GL_RGB, GLES10.GL_UNSIGNED_BYTE, null);
            else
				GLUtils.texImage2D(GL11.GL_TEXTURE_2D, 0, resBitmap, 0);
			
			if(renderToTexture)
				GLES11Ext.glFramebufferTexture2DOES(GLES11Ext.GL_FRAMEBUFFER_OES, GLES11Ext.GL_COLOR_ATTACHMENT0_OES, GL11.GL_TEXTURE_2D, textureId, 0);
			
            // Only a temporary bitmap made here is recycled, never the Image's own.
            if(resBitmap != useImage)
            	resBitmap.recycle();
            
            // createBitMask is called while the source bitmap still exists, before that bitmap is
            // recycled and the Image's id is cleared.
            if(hisImage.commonPart.recycleAfterOGLCreate)
            	if(!(renderToTexture))
            	{
            		hisImage.commonPart.createBitMask();
            		
            		if(hisImage.commonPart.image != null)
            		{
                		hisImage.commonPart.image.recycle();
                		hisImage.commonPart.image = null;
            		}
            		
            		hisImage.commonPart.id = -1;
            	}
            
			// Recording the version last means later calls with the same version return the cached
			// ids without touching GL.
			dataForContextIdVer = contextVer;
		}
	}
	
	public void tryFreeResources()
	{
		// Objects from an older context version are not deleted here, and their version is left
		// unchanged.
		if(dataForContextIdVer == GraphicsOpenGLGlobalState.contextVer)
		{
			if(dataForContextIdVer >= 0)
			{
				if(renderToTexture)
				{
					int params[] = {fboId};
					GLES11Ext.glDeleteFramebuffersOES(1, params, 0);
				}
				
				int params[] = {textureId};
				hisGL.glDeleteTextures(1, params, 0);
				
				dataForContextIdVer = -1;
			}
		}
	}
	
	/**
	 * Finalization runs off the GL thread, so deletion is queued onto the surface's GL thread with
	 * values copied into finals, and it is skipped if the context version changed in the meantime.
	 */
	@Override
	public void finalize() throws Throwable
	{
		super.finalize();
		
		try
		{
			if((LastLimitActivity.instance == null) || (hisGL == null) || (hisGLSurfaceView == null))
				return;
			
			if(dataForContextIdVer >= 0)
			{
				final int useDataForContextIdVer = dataForContextIdVer;
				final int useTextureId = textureId;
				final boolean useRenderToTexture = renderToTexture;
				final int useFboId = fboId;
				final GL10 useGL = hisGL;
				
				hisGLSurfaceView.queueEvent(new Runnable ()
				{
					public void run()
					{
						// Only free the objects if they still belong to the current GL context
						if(useDataForContextIdVer == GraphicsOpenGLGlobalState.contextVer)
						{
							try
							{
								if(useRenderToTexture)
								{
									int params1[] = {useFboId};
									GLES11Ext.glDeleteFramebuffersOES(1, params1, 0);
								}
								
								int params2[] = {useTextureId};
								useGL.glDeleteTextures(1, params2, 0);
							} 
							catch(Exception err) 
							{}
						}
					}
				});
				
				hisGLSurfaceView = null;
				hisGL = null;
			}
		}
		catch(Exception err) {}
	}
	
	/**
	 * Stored on each rebuild so tryFreeResources and finalize can delete through the GL object
	 * used at creation.
	 */
	public GL10 hisGL = null;
	public GLSurfaceView hisGLSurfaceView = null;
}
