/*
 * Implements the Graphics drawing calls on OpenGL ES 1.x by appending vertices to one static
 * direct FloatBuffer that every instance shares, and sending them to GL in as few glDrawArrays
 * calls as possible. Each draw method first runs the applyOngoing checks in a fixed order: render
 * target, clip and screen size with scale, then draw type and texture. Any difference from the
 * static last* state flushes the pending vertices with the old state before the new state is
 * recorded. flushDrawing turns the pending range into a viewport, projection, scissor box,
 * framebuffer binding and vertex pointers, and must run on the GL thread kept in
 * GraphicsOpenGLGlobalState. Coordinates pass through the translate offsets, an optional Android
 * Matrix built by rotate and scale, and a CoordCalculator. That calculator either keeps logical
 * units for glScalef or multiplies a fractional scale into pixels.
 */
package javax.microedition.lcdui;

import android.graphics.Color;
import android.graphics.Matrix;
import android.opengl.GLES11Ext;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import com.welvoto.lastlimit.LastLimitActivity;
import com.welvoto.support.Size;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Instance fields hold one context's translation, clip, colours, line width and transform. Static
 * fields hold what GL was last given. So two instances that draw in turn each close the batch
 * whenever their target, clip or scale differs from the other's.
 */
public class GraphicsOpenGL implements Graphics {

    /**
     * Counts non-empty flushes, each one glDrawArrays call, since the last resetLasts;
     * getDrawCallsCount reports it. Being static, it sums the calls of all instances.
     */
    public static int drawsCount = 0;

    /**
     * Identity calculator, used when the scale is a whole number. Vertices stay in logical units
     * and flushDrawing applies the scale with glScalef, so at scale 2 the logical x 10 becomes
     * pixel 20 on the GPU. setScale is ignored.
     */
    private static CoordCalculator freeCoordCalculator = new CoordCalculator() {

        @Override
        public void setScale(float scale) {
        }

        @Override
        public int calc(int value) {
            return value;
        }

        @Override
        public float calcf(float value) {
            return value;
        }
    };

    /**
     * Used for fractional scales. It multiplies each coordinate by the scale and truncates toward
     * zero, so vertices reach GL already in pixels and flushDrawing scales by 1: at scale 1.5,
     * calc(7) gives (int) 10.5 = 10. The object is static, so setScale from any init changes it
     * for every instance that uses it.
     */
    private static CoordCalculator workCoordCalculator = new CoordCalculator() {

        private float scale;

        @Override
        public void setScale(float scale) {
            this.scale = scale;
        }

        @Override
        public int calc(int value) {
            return (int) (scale * value);
        }

        @Override
        public float calcf(float value) {
            // calcf truncates as well, so points that come out of a matrix or a circle table snap
            // to whole pixels the same way as calc does: 3.9 at scale 1.5 is 5.85 and is stored as
            // 5.
            return (int) (scale * value);
        }
    };

    /**
     * Capacity in sprites. One textured quad is 6 vertices of 8 floats, 48 floats, so the buffer
     * holds 2500 × 48 = 120000 floats, or 480000 bytes.
     */
    private static final int FLOAT_BUFFER_SPRITES_COUNT = 2500;
    /**
     * Vertex storage shared by all instances. GL10 pointer calls read from it directly, which is
     * why it is a direct buffer in native byte order.
     */
    private static FloatBuffer floatBuffer = null;
    /**
     * Capacity in floats; applyOngoingDrawType compares it with position() to decide whether the
     * next primitive still fits.
     */
    private static int floatBufferValuesSize = 0;
    /**
     * Start of the vertices not yet drawn. flushDrawing draws from here up to position() and then
     * moves this mark to position(); applyOngoingDrawType sets it to 0 when it rewinds the buffer.
     */
    private static int floatBufferFixedPosition = 0;

    /**
     * Layout of the pending range. UNDEF means no batch is open, and in that case flushDrawing
     * only marks the start position instead of drawing.
     */
    private static DrawType lastDrawType = DrawType.UNDEF;
    /**
     * Render target the pending vertices belong to, null for the screen. Targets are compared by
     * commonPart.oglPart, not by Image identity.
     */
    private static Image lastFrameBuffer = null;
    /**
     * Clip, in logical units, under which the pending vertices were queued; flushDrawing turns it
     * into the scissor box.
     */
    private static int lastClipX = 0;
    private static int lastClipY = 0;
    private static int lastClipW = 0;
    private static int lastClipH = 0;
    /**
     * Viewport size in pixels and the scale used by the pending batch; flushDrawing builds the
     * projection and the model-view scale from them.
     */
    private static int lastWindowSizeW = 0;
    private static int lastWindowSizeH = 0;
    private static float lastScale = 1.0f;
    /**
     * Logical line width for pending LINES_COLOR vertices; flushDrawing multiplies it by lastScale
     * before calling glLineWidth.
     */
    private static int lastPrimitiveLineWidth = 1;
    /**
     * Texture the pending TRIS_TEXTURE vertices sample. fillRect, fillTriangle and fillArc also
     * read it to decide whether a fill goes through its palleteZone pixel.
     */
    private static Image lastBindTexture = null;
    /**
     * GL interface handed to every static helper; dispose sets it and glSurfaceView to null.
     */
    private GL10 gl;
    private GLSurfaceView glSurfaceView;
    /**
     * Offset added to every incoming coordinate while no matrix is active. Once the matrix is
     * active, translate moves the offset into globalTranformMatrix and these fields return to 0.
     */
    private int transX = 0;
    private int transY = 0;
    /**
     * Logical clip reported by the getClip methods; applyOngoingThisGraphics copies it into the
     * static last clip on every draw.
     */
    private int clipX = 0;
    private int clipY = 0;
    private int clipW = 0;
    private int clipH = 0;
    /**
     * Target size in pixels, used for the viewport; the logical size is this value divided by
     * scale.
     */
    private int windowSizeW = 0;
    private int windowSizeH = 0;
    /**
     * Pixels per logical unit. A whole number makes flushDrawing use glScalef; a fraction makes
     * the vertices arrive already scaled.
     */
    private float scale = 1f;
    /**
     * Vertex colour for image draws, premultiplied by alpha in setBlendColor; the default opaque
     * white leaves the texels unchanged.
     */
    private float blendColorRed = 1f;
    private float blendColorGreen = 1f;
    private float blendColorBlue = 1f;
    private float blendColorAlpha = 1f;
    /**
     * Packed ARGB exactly as passed to setBlendColor, without premultiplying, returned by
     * getBlendColor.
     */
    private int blendColor = 0xFFFFFFFF;
    /**
     * Vertex colour for lines, rectangles, triangles, arcs and digits. setColorAlpha premultiplies
     * the RGB parts by alpha, while setColor fixes alpha at 1.
     */
    private float primitiveColorRed = 0f;
    private float primitiveColorGreen = 0f;
    private float primitiveColorBlue = 0f;
    private float primitiveColorAlpha = 0f;
    /**
     * Packed ARGB read by the colour getters; it starts as fully transparent black until a colour
     * is set.
     */
    private int primitiveColor = 0x00000000;
    /**
     * Line width in logical units; drawString also uses it as the size multiplier for the digit
     * glyphs.
     */
    private int primitiveLineWidth = 1;
    /**
     * Render target held weakly. Once the image is collected, get() returns null and draws go to
     * the screen framebuffer.
     */
    private WeakReference<Image> frameBuffer = null;

    // Кэш для экономии на созданиях локальных массивов
    private float[] ptsCache = new float[8];
    /**
     * Scratch matrix for the pivot and rotation overload of drawRegionEx; it is reset at the start
     * of every call.
     */
    private Matrix matrixCache = new Matrix();
    /**
     * Room for one point, used for arc rim points mapped through the global matrix.
     */
    private float[] ptsCache2 = new float[2];
    /**
     * Room for three points, used by fillTriangle.
     */
    private float[] ptsCache3 = new float[6];
    /**
     * Room for two points, used by drawLine and by each digit stroke in drawString.
     */
    private float[] ptsCache4 = new float[4];

    // Логическое преобразование координат перед рисованием
    private boolean globalTranformActive = false;
    /**
     * Transform built by rotate, scale and consumeCurrentTranslate. It is used only while
     * globalTranformActive is true, so drawing with translation alone skips mapPoints.
     */
    private Matrix globalTranformMatrix = new Matrix();

    /**
     * Chosen in init from the scale; it converts logical coordinates into the values stored in the
     * vertex buffer.
     */
    private CoordCalculator curCoordCalculator = freeCoordCalculator;

    /**
     * Allocates the shared vertex buffer on the first construction only. Later instances reuse it,
     * including its current position and any pending vertices.
     */
    private GraphicsOpenGL() {
        if (GraphicsOpenGL.floatBuffer == null) {
            // 48 floats per sprite, times 4 bytes per float.
            GraphicsOpenGL.floatBuffer = ByteBuffer.allocateDirect(FLOAT_BUFFER_SPRITES_COUNT * 8 * 6 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            GraphicsOpenGL.floatBufferValuesSize = FLOAT_BUFFER_SPRITES_COUNT * 8 * 6;
            ((Buffer) GraphicsOpenGL.floatBuffer).position(0);
            GraphicsOpenGL.floatBufferFixedPosition = 0;
        }
    }

    /**
     * The same object can later be pointed at another surface, size or target by calling init
     * again.
     */
    public GraphicsOpenGL(GL10 gl, GLSurfaceView glSurfaceView, int sizeW, int sizeH, float scale, Image frameBuffer) {
        // Вызываем настройку
        this();
        // Инициализируем
        init(gl, glSurfaceView, sizeW, sizeH, scale, frameBuffer);
    }

    // Переинициализация
    public void init(GL10 gl, GLSurfaceView glSurfaceView, int sizeW, int sizeH, float scale, Image frameBuffer) {

        // Replaces the per-target state only. Translation, colours, line width and the transform
        // matrix are left untouched, so a reused context keeps them unless resetTransform or the
        // setters are called.
        this.gl = gl;
        this.glSurfaceView = glSurfaceView;

        this.windowSizeW = sizeW;
        this.windowSizeH = sizeH;

        this.scale = scale;

        // Only a weak reference is kept, so this context does not keep the target image alive.
        this.frameBuffer = new WeakReference<Image>(frameBuffer);

        this.clipX = 0;
        this.clipY = 0;
        // The default clip covers the whole target in logical units: 1080 pixels at scale 1.5
        // gives 720. flushDrawing turns scissoring off when the clip matches exactly this size.
        this.clipW = (int) (this.windowSizeW / this.scale);
        this.clipH = (int) (this.windowSizeH / this.scale);

        // A whole scale such as 2.0 equals its int cast and keeps vertices logical for glScalef;
        // 1.5 fails the test and the vertices are scaled in advance. flushDrawing makes the same
        // test on lastScale, so the two sides must agree.
        if (this.scale == (int) this.scale) {
            this.curCoordCalculator = freeCoordCalculator;
            this.curCoordCalculator.setScale(this.scale);
        } else {
            this.curCoordCalculator = workCoordCalculator;
            this.curCoordCalculator.setScale(this.scale);
        }
    }

    /**
     * Forgets which texture, target, clip and screen GL was given, and clears drawsCount, so the
     * next draw sees a difference and records fresh values, initialising its texture and target
     * again. lastDrawType, lastPrimitiveLineWidth and the buffer position are left as they are.
     */
    public static void resetLasts() {
        GraphicsOpenGL.lastBindTexture = null;
        GraphicsOpenGL.lastFrameBuffer = null;
        GraphicsOpenGL.lastClipX = 0;
        GraphicsOpenGL.lastClipY = 0;
        GraphicsOpenGL.lastClipW = 0;
        GraphicsOpenGL.lastClipH = 0;
        GraphicsOpenGL.lastWindowSizeW = 0;
        GraphicsOpenGL.lastWindowSizeH = 0;
        GraphicsOpenGL.lastScale = 1.0f;
        GraphicsOpenGL.drawsCount = 0;
    }

    // Можно ли применить то же состояние что и в прошлый раз
    private static void applyOngoingFrameBuffer(Image ongoingFrameBufferEx, GL10 gl, GLSurfaceView glSurfaceView) {
        // Switches target only when it really changes: null to an image, an image to null, or two
        // images with different oglPart. Two nulls, or the same oglPart, keep batching. Pending
        // vertices are flushed first because they were queued for the old target.
        if ((ongoingFrameBufferEx != null || GraphicsOpenGL.lastFrameBuffer != null)
                && !(ongoingFrameBufferEx != null && GraphicsOpenGL.lastFrameBuffer != null
                && ongoingFrameBufferEx.commonPart.oglPart == GraphicsOpenGL.lastFrameBuffer.commonPart.oglPart)) {
            GraphicsOpenGL.flushDrawing(gl, glSurfaceView);
            if (ongoingFrameBufferEx != null) {
                // Prepares the new target's GL objects before anything is drawn into it; a null
                // target needs nothing and means the default framebuffer.
                ongoingFrameBufferEx.initForOpenGL(GraphicsOpenGLGlobalState.contextVer, gl, glSurfaceView);
            }
            GraphicsOpenGL.lastFrameBuffer = ongoingFrameBufferEx;
        }
    }

    // Можно ли применить то же состояние что и в прошлый раз
    private static void applyOngoingClip(GL10 gl, GLSurfaceView glSurfaceView, int ongoingClipX, int ongoingClipY, int ongoingClipW, int ongoingClipH) {
        // Any change in the four clip values closes the batch. The flush must come before the
        // last* update, because flushDrawing builds the scissor box from the last* values.
        if (ongoingClipX != GraphicsOpenGL.lastClipX || ongoingClipY != GraphicsOpenGL.lastClipY
                || ongoingClipW != GraphicsOpenGL.lastClipW || ongoingClipH != GraphicsOpenGL.lastClipH) {
            GraphicsOpenGL.flushDrawing(gl, glSurfaceView);
            GraphicsOpenGL.lastClipX = ongoingClipX;
            GraphicsOpenGL.lastClipY = ongoingClipY;
            GraphicsOpenGL.lastClipW = ongoingClipW;
            GraphicsOpenGL.lastClipH = ongoingClipH;
        }
    }

    // Можно ли применить то же состояние что и в прошлый раз
    private static void applyOngoingScreen(GL10 gl, GLSurfaceView glSurfaceView, int ongoingSizeW, int ongoingSizeH, float ongoingScale) {
        // Same pattern for viewport size and scale. A different scale also changes how
        // flushDrawing sets up the model-view matrix, so vertices of two scales cannot share one
        // draw call.
        if (ongoingSizeW != GraphicsOpenGL.lastWindowSizeW || ongoingSizeH != GraphicsOpenGL.lastWindowSizeH || ongoingScale != GraphicsOpenGL.lastScale) {
            GraphicsOpenGL.flushDrawing(gl, glSurfaceView);
            GraphicsOpenGL.lastWindowSizeW = ongoingSizeW;
            GraphicsOpenGL.lastWindowSizeH = ongoingSizeH;
            GraphicsOpenGL.lastScale = ongoingScale;
        }
    }

    // Можно ли применить то же состояние что и в прошлый раз
    private static void applyOngoingPrimitiveLineWidth(GL10 gl, GLSurfaceView glSurfaceView, int ongoingLineWidth) {
        // Line width is GL state, not a vertex attribute, so lines of different widths cannot
        // share one glDrawArrays call.
        if (ongoingLineWidth != GraphicsOpenGL.lastPrimitiveLineWidth) {
            GraphicsOpenGL.flushDrawing(gl, glSurfaceView);
            GraphicsOpenGL.lastPrimitiveLineWidth = ongoingLineWidth;
        }
    }

    /**
     * Opens or continues a batch of the given layout with room for needFloatValues more floats. &&
     * binds tighter than ||, so the flush happens either on a type change while a batch is open,
     * or whenever the remaining space is at most twice the request.
     */
    private static void applyOngoingDrawType(DrawType ongoingDrawType, int needFloatValues, GL10 gl, GLSurfaceView glSurfaceView) {
        // Если тип рисования не позволяет рисовать вместе с прошлым - флашимся
        if (lastDrawType != DrawType.UNDEF && ongoingDrawType != lastDrawType
                // Или закончился буфер
                || floatBufferValuesSize - floatBuffer.position() <= needFloatValues * 2) {
            // Setting UNDEF after the flush makes the next flush only record the start position;
            // the requested type is stored again below.
            GraphicsOpenGL.flushDrawing(gl, glSurfaceView);
            lastDrawType = DrawType.UNDEF;
        }
        // Начинаем буфер заново
        if (floatBufferValuesSize - floatBuffer.position() <= needFloatValues * 2) {
            ((Buffer) floatBuffer).position(0);
            // The rewind runs only right after the flush above, since the same space test triggers
            // both, so no undrawn vertex is overwritten. Example: drawImage asks for 48 floats; at
            // position 119904 only 96 remain, 96 ≤ 96, so the batch is drawn and writing restarts
            // at 0 with an empty pending range.
            floatBufferFixedPosition = 0;
        }
        // Инициализируем тип рисования
        lastDrawType = ongoingDrawType;
    }

    // Можно ли применить то же состояние что и в прошлый раз
    private static void applyOngoingTexture(Image ongoingTexture, GL10 gl, GLSurfaceView glSurfaceView) {
        // Compares by commonPart.oglPart, so images sharing one GL texture and differing only in
        // src.x and src.y keep batching. A new texture flushes first and is initialised before
        // use. ongoingTexture is dereferenced here, so it must not be null.
        if (GraphicsOpenGL.lastBindTexture == null || GraphicsOpenGL.lastBindTexture.commonPart.oglPart != ongoingTexture.commonPart.oglPart) {
            flushDrawing(gl, glSurfaceView);
            ongoingTexture.initForOpenGL(GraphicsOpenGLGlobalState.contextVer, gl, glSurfaceView);
            GraphicsOpenGL.lastBindTexture = ongoingTexture;
        }
    }

    // Отправляем накопленные вершины на отрисовку
    public static void flushDrawing(GL10 gl, GLSurfaceView glSurfaceView) {
        // With no batch open there is nothing to draw; the current position becomes the start of
        // the next batch.
        if (GraphicsOpenGL.lastDrawType == DrawType.UNDEF) { // с начала кадра
            // Запоминаем позицию от которой начинать рисовать
            floatBufferFixedPosition = floatBuffer.position();
        } else {
            // An empty range, for example two flushes in a row, draws nothing and leaves
            // drawsCount and the GL state untouched.
            if (floatBuffer.position() > floatBufferFixedPosition) {

                // Counted only when vertices are actually about to be drawn.
                GraphicsOpenGL.drawsCount++;

                // GL calls are valid only on the thread that owns the context. The check sits
                // after the empty-range test, so an empty flush from another thread does not
                // throw.
                if (Thread.currentThread() != GraphicsOpenGLGlobalState.glThread) {
                    throw new RuntimeException("Usage of the OpengGL flushDrawing in the background thread");
                }

                // Calls initForOpenGL again on the batch's texture and target, with the current
                // contextVer, right before their ids are read below.
                if (GraphicsOpenGL.lastBindTexture != null && GraphicsOpenGL.lastDrawType == DrawType.TRIS_TEXTURE) {
                    GraphicsOpenGL.lastBindTexture.initForOpenGL(GraphicsOpenGLGlobalState.contextVer, gl, glSurfaceView);
                }

                if (GraphicsOpenGL.lastFrameBuffer != null) {
                    GraphicsOpenGL.lastFrameBuffer.initForOpenGL(GraphicsOpenGLGlobalState.contextVer, gl, glSurfaceView);
                }

                {
                    // Framebuffer objects are touched only when they are supported; id 0 is the
                    // default framebuffer, used for the screen.
                    if (GraphicsOpenGLGlobalState.isFramBufferSupported()) {

                        int fboId;

                        if (GraphicsOpenGL.lastFrameBuffer == null) {
                            fboId = 0;
                        } else {
                            fboId = GraphicsOpenGL.lastFrameBuffer.getOpenGLFBOId(GraphicsOpenGLGlobalState.contextVer, gl, glSurfaceView);
                        }

                        // activeFBOId caches the bound framebuffer, so repeated flushes to the
                        // same target skip glBindFramebufferOES.
                        if (GraphicsOpenGLGlobalState.activeFBOId != fboId) {
                            GraphicsOpenGLGlobalState.activeFBOId = fboId;
                            GLES11Ext.glBindFramebufferOES(GLES11Ext.GL_FRAMEBUFFER_OES, fboId);
                        }
                    }
                }

                // The viewport always covers the whole target in pixels; clipping is done by the
                // scissor test further down.
                gl.glViewport(0, 0,
                                lastWindowSizeW,
                                lastWindowSizeH);

                // Projection and model-view are rebuilt on every flush, because the size, scale
                // and target may differ from the previous batch.
                gl.glMatrixMode(GL10.GL_PROJECTION);
                gl.glLoadIdentity();
                // Bottom is H and top is 0, so y grows downward as in the logical coordinates.
                GLU.gluOrtho2D(gl, 0.0f, lastWindowSizeW, lastWindowSizeH, 0.0f);
                gl.glMatrixMode(GL10.GL_MODELVIEW);
                gl.glLoadIdentity();
                // Из-за того что px координаты
                if (GraphicsOpenGL.lastFrameBuffer == null) {
                    // On screen with a whole scale the vertices are logical, so glScalef(2, 2)
                    // turns logical 10 into pixel 20. With a fractional scale workCoordCalculator
                    // already produced pixels, so the scale stays 1.
                    if (lastScale == (int) lastScale) {
                        gl.glScalef(lastScale, lastScale, 1.0f);
                    } else {
                        gl.glScalef(1.0f, 1.0f, 1.0f);
                    }
                } else {
                    // A render target gets its y axis flipped. With scale s and height H, the
                    // scale and translate make a logical y into H − s·y, so H = 480, s = 2, y = 10
                    // lands on 460. Logical y 0 thus ends on the framebuffer's bottom row, which
                    // is texture row 0 when the image is sampled later.
                    if (lastScale == (int) lastScale) {
                        gl.glScalef(lastScale, -lastScale, 1.0f);
                        gl.glTranslatef(0, -lastWindowSizeH / lastScale, 0.0f);
                    } else {
                        // With a fractional scale only the flip is applied, at unit scale, because
                        // the vertices arrive already in pixels.
                        gl.glScalef(1.0f, -1.0f, 1.0f);
                        gl.glTranslatef(0, -lastWindowSizeH / lastScale, 0.0f);
                    }
                }

                // Scissoring is skipped when the clip is exactly the whole logical target. Width
                // and height compare ints with float quotients, so 480 pixels at scale 1.5 needs a
                // clip width of exactly 320.
                if (GraphicsOpenGL.lastClipX == 0 && GraphicsOpenGL.lastClipY == 0
                        && GraphicsOpenGL.lastClipW == lastWindowSizeW / lastScale
                        && GraphicsOpenGL.lastClipH == lastWindowSizeH / lastScale) {
                    gl.glDisable(GL10.GL_SCISSOR_TEST);
                } else {
                    gl.glEnable(GL10.GL_SCISSOR_TEST);
                    // Из-за того что px координаты
                    if (GraphicsOpenGL.lastFrameBuffer == null) {
                        // GL puts the scissor origin at the bottom-left, so y is measured up from
                        // the bottom edge: H 800, scale 2, clip y 10 and height 100 give 800 −
                        // floor(220) = 580. Width and height round up so partly covered pixels at
                        // the clip edge are kept.
                        gl.glScissor((int) (lastScale * lastClipX),
                                            (int) (lastWindowSizeH - Math.floor(lastScale * (lastClipY + lastClipH))),
                                            (int) Math.ceil(lastScale * lastClipW),
                                            (int) Math.ceil(lastScale * lastClipH));
                    } else {
                        // In a render target the flipped projection already puts the logical top
                        // at row 0, so the clip y is only scaled.
                        gl.glScissor((int) (lastScale * lastClipX),
                                            (int) (lastScale * lastClipY),
                                            (int) Math.ceil(lastScale * lastClipW),
                                            (int) Math.ceil(lastScale * lastClipH));
                    }
                }

                // Перенаправляем указатели на буфер
                if (GraphicsOpenGL.lastDrawType == DrawType.TRIS_TEXTURE) {
                    // Textured batches read per-vertex colours and texture coordinates, so both
                    // client arrays and GL_TEXTURE_2D are enabled here.
                    gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
                    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                    gl.glEnable(GL10.GL_TEXTURE_2D);

                    if (GraphicsOpenGL.lastBindTexture != null) {
                        gl.glBindTexture(GL10.GL_TEXTURE_2D, GraphicsOpenGL.lastBindTexture.getOpenGLTextureId(GraphicsOpenGLGlobalState.contextVer, gl, glSurfaceView));
                    }

                    // Nearest filtering and edge clamping are set on every flush for the bound
                    // texture, so scaled sprites take no averaged colours from neighbouring
                    // texels, and coordinates of 0 or 1 do not wrap to the other side.
                    gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                                              GL10.GL_TEXTURE_MIN_FILTER,
                                              GL10.GL_NEAREST);
                    gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                                              GL10.GL_TEXTURE_MAG_FILTER,
                                              GL10.GL_NEAREST);
                    gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                                              GL10.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
                    gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                                              GL10.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);

                    // Resets the current colour to white; with the colour array enabled, GL takes
                    // each vertex's own colour.
                    gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

                    // GL10 pointer calls take the buffer from its current position, so the
                    // position is moved to each attribute's offset and restored afterwards.
                    int oldPos = floatBuffer.position();

                    // valsCount counts floats, not vertices.
                    int valsCount = floatBuffer.position() - floatBufferFixedPosition;

                    ((Buffer) floatBuffer).position(floatBufferFixedPosition);

                    // Вершина: x, y, u, v, r, g, b, a
                    gl.glVertexPointer(2, GL10.GL_FLOAT, 8 * 4, floatBuffer);
                    ((Buffer) floatBuffer).position(floatBufferFixedPosition + 2);
                    // Texture coordinates start 2 floats into each 32-byte vertex, and colours
                    // start 4 floats in.
                    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 8 * 4, floatBuffer);
                    ((Buffer) floatBuffer).position(floatBufferFixedPosition + 4);
                    gl.glColorPointer(4, GL10.GL_FLOAT, 8 * 4, floatBuffer);

                    // Vertices are floats divided by 8: two images queue 96 floats, drawn as 12
                    // vertices, which is 4 triangles.
                    gl.glDrawArrays(GL10.GL_TRIANGLES, 0, valsCount / 8);

                    ((Buffer) floatBuffer).position(oldPos);
                    // The next batch starts where this one ended; the drawn floats stay in the
                    // buffer until a rewind overwrites them.
                    floatBufferFixedPosition = oldPos;
                } else if (GraphicsOpenGL.lastDrawType == DrawType.TRIS_COLOR) {
                    // Untextured batches use a 24-byte vertex, x and y and four colour floats.
                    // Texturing and the texture-coordinate array are switched off so a previous
                    // textured batch's state does not carry over.
                    gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
                    gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
                    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                    gl.glDisable(GL10.GL_TEXTURE_2D);

                    int oldPos = floatBuffer.position();

                    int valsCount = floatBuffer.position() - floatBufferFixedPosition;

                    ((Buffer) floatBuffer).position(floatBufferFixedPosition);

                    // Вершина: x, y, r, g, b, a
                    gl.glVertexPointer(2, GL10.GL_FLOAT, 6 * 4, floatBuffer);
                    ((Buffer) floatBuffer).position(floatBufferFixedPosition + 2);
                    gl.glColorPointer(4, GL10.GL_FLOAT, 6 * 4, floatBuffer);

                    // Six floats per vertex: fillRect's 36 floats become 6 vertices, two
                    // triangles.
                    gl.glDrawArrays(GL10.GL_TRIANGLES, 0, valsCount / 6);

                    ((Buffer) floatBuffer).position(oldPos);
                    floatBufferFixedPosition = oldPos;
                } else if (GraphicsOpenGL.lastDrawType == DrawType.LINES_COLOR) {
                    gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
                    gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
                    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                    gl.glDisable(GL10.GL_TEXTURE_2D);

                    // Width in pixels is the logical width times the scale: width 2 at scale 1.5
                    // gives 3.
                    gl.glLineWidth(lastScale * lastPrimitiveLineWidth);

                    int oldPos = floatBuffer.position();

                    int valsCount = floatBuffer.position() - floatBufferFixedPosition;

                    ((Buffer) floatBuffer).position(floatBufferFixedPosition);

                    // Вершина: x, y, r, g, b, a
                    gl.glVertexPointer(2, GL10.GL_FLOAT, 6 * 4, floatBuffer);
                    ((Buffer) floatBuffer).position(floatBufferFixedPosition + 2);
                    gl.glColorPointer(4, GL10.GL_FLOAT, 6 * 4, floatBuffer);

                    // GL_LINES pairs vertices: drawLine's 12 floats become 2 vertices, one
                    // segment.
                    gl.glDrawArrays(GL10.GL_LINES, 0, valsCount / 6);

                    ((Buffer) floatBuffer).position(oldPos);
                    floatBufferFixedPosition = oldPos;

                } else {
                    // Any other type draws nothing; the pending range is dropped by moving the
                    // start mark to the current position.
                    floatBufferFixedPosition = floatBuffer.position();
                }
            }
        }
    }

    /**
     * Pushes this instance's target, clip and screen into the shared last* state, flushing where
     * they differ. Every draw method calls it first, before the draw-type and texture checks, so
     * one batch never mixes vertices from contexts with different targets, clips or scales.
     */
    private void applyOngoingThisGraphics() {
        applyOngoingFrameBuffer(frameBuffer.get(), gl, glSurfaceView);
        applyOngoingClip(gl, glSurfaceView, clipX, clipY, clipW, clipH);
        applyOngoingScreen(gl, glSurfaceView, windowSizeW, windowSizeH, scale);
    }

    // Рисуем изображение
    @Override
    public void drawImage(Image src, int x, int y, int anchor) {
        // Draws the whole image as two triangles at its own size. The checks run before any put,
        // because a flush inside them draws everything up to the current position, and vertices
        // put earlier would go out with the old state.
        applyOngoingThisGraphics();
        // 6 vertices of 8 floats, one quad of 48 floats.
        applyOngoingDrawType(DrawType.TRIS_TEXTURE, 8 * 6, gl, glSurfaceView);
        applyOngoingTexture(src, gl, glSurfaceView);

        // With no active matrix transX and transY hold the whole translation; with one, they are 0
        // and the matrix carries it.
        int ox = x + transX;
        int oy = y + transY;
        int ow = src.getWidth();
        int oh = src.getHeight();

        // HCENTER
        if ((anchor & 1) > 0) {
            // The anchor bits move the top-left corner; with none of them set, x and y are the
            // top-left. A 33-wide image with HCENTER at x 100 starts at 100 − 16 = 84, integer
            // division dropping the half unit.
            ox -= ow / 2;
        }
        // VCENTER
        if ((anchor & 2) > 0) {
            oy -= oh / 2;
        }
        // BOTTOM
        if ((anchor & 0x20) > 0) {
            oy -= oh;
        }
        // RIGHT
        if ((anchor & 8) > 0) {
            ox -= ow;
        }

        // Texture coordinates are fractions of the power-of-two texture holding the image, offset
        // by src.x and src.y: x 64 and width 32 in a 256-wide texture give L 0.25 and R 0.375.
        float calcL = (float) src.x / src.commonPart.oglPart.imgPow2Width;
        float calcT = (float) src.y / src.commonPart.oglPart.imgPow2Height;
        float calcR = (float) (src.x + src.width) / src.commonPart.oglPart.imgPow2Width;
        float calcB = (float) (src.y + src.height) / src.commonPart.oglPart.imgPow2Height;

        // With a matrix, the four corners TL, BL, BR, TR are mapped first and only then scaled, so
        // a rotated or stretched image keeps its true four-corner shape.
        if (globalTranformActive) {
            ptsCache[0] = ox;
            ptsCache[1] = oy;
            ptsCache[2] = ox;
            ptsCache[3] = oy + oh;
            ptsCache[4] = ox + ow;
            ptsCache[5] = oy + oh;
            ptsCache[6] = ox + ow;
            ptsCache[7] = oy;

            // mapPoints works in place on the x,y pairs.
            globalTranformMatrix.mapPoints(ptsCache);

            // calcf runs after the matrix, because the matrix works in logical units.
            ptsCache[0] = curCoordCalculator.calcf(ptsCache[0]);
            ptsCache[1] = curCoordCalculator.calcf(ptsCache[1]);
            ptsCache[2] = curCoordCalculator.calcf(ptsCache[2]);
            ptsCache[3] = curCoordCalculator.calcf(ptsCache[3]);
            ptsCache[4] = curCoordCalculator.calcf(ptsCache[4]);
            ptsCache[5] = curCoordCalculator.calcf(ptsCache[5]);
            ptsCache[6] = curCoordCalculator.calcf(ptsCache[6]);
            ptsCache[7] = curCoordCalculator.calcf(ptsCache[7]);

            // Emits triangles TL-BL-BR and TL-BR-TR; each vertex is x, y, u, v, then the
            // premultiplied blend colour.
            floatBuffer.put(ptsCache[0]);
            floatBuffer.put(ptsCache[1]);
            floatBuffer.put(calcL);
            floatBuffer.put(calcT);
            floatBuffer.put(blendColorRed);
            floatBuffer.put(blendColorGreen);
            floatBuffer.put(blendColorBlue);
            floatBuffer.put(blendColorAlpha);

            floatBuffer.put(ptsCache[2]);
            floatBuffer.put(ptsCache[3]);
            floatBuffer.put(calcL);
            floatBuffer.put(calcB);
            floatBuffer.put(blendColorRed);
            floatBuffer.put(blendColorGreen);
            floatBuffer.put(blendColorBlue);
            floatBuffer.put(blendColorAlpha);

            floatBuffer.put(ptsCache[4]);
            floatBuffer.put(ptsCache[5]);
            floatBuffer.put(calcR);
            floatBuffer.put(calcB);
            floatBuffer.put(blendColorRed);
            floatBuffer.put(blendColorGreen);
            floatBuffer.put(blendColorBlue);
            floatBuffer.put(blendColorAlpha);

            floatBuffer.put(ptsCache[0]);
            floatBuffer.put(ptsCache[1]);
            floatBuffer.put(calcL);
            floatBuffer.put(calcT);
            floatBuffer.put(blendColorRed);
            floatBuffer.put(blendColorGreen);
            floatBuffer.put(blendColorBlue);
            floatBuffer.put(blendColorAlpha);

            floatBuffer.put(ptsCache[4]);
            floatBuffer.put(ptsCache[5]);
            floatBuffer.put(calcR);
            floatBuffer.put(calcB);
            floatBuffer.put(blendColorRed);
            floatBuffer.put(blendColorGreen);
            floatBuffer.put(blendColorBlue);
            floatBuffer.put(blendColorAlpha);

            floatBuffer.put(ptsCache[6]);
            floatBuffer.put(ptsCache[7]);
            floatBuffer.put(calcR);
            floatBuffer.put(calcT);
            floatBuffer.put(blendColorRed);
            floatBuffer.put(blendColorGreen);
            floatBuffer.put(blendColorBlue);
            floatBuffer.put(blendColorAlpha);
        } else {
            // Without a matrix the integer coordinates go through calc; the two triangles are the
            // same as above.
            floatBuffer.put(curCoordCalculator.calc(ox));
            floatBuffer.put(curCoordCalculator.calc(oy));
            floatBuffer.put(calcL);
            floatBuffer.put(calcT);
            floatBuffer.put(blendColorRed);
            floatBuffer.put(blendColorGreen);
            floatBuffer.put(blendColorBlue);
            floatBuffer.put(blendColorAlpha);

            floatBuffer.put(curCoordCalculator.calc(ox));
            floatBuffer.put(curCoordCalculator.calc(oy + oh));
            floatBuffer.put(calcL);
            floatBuffer.put(calcB);
            floatBuffer.put(blendColorRed);
            floatBuffer.put(blendColorGreen);
            floatBuffer.put(blendColorBlue);
            floatBuffer.put(blendColorAlpha);

            floatBuffer.put(curCoordCalculator.calc(ox + ow));
            floatBuffer.put(curCoordCalculator.calc(oy + oh));
            floatBuffer.put(calcR);
            floatBuffer.put(calcB);
            floatBuffer.put(blendColorRed);
            floatBuffer.put(blendColorGreen);
            floatBuffer.put(blendColorBlue);
            floatBuffer.put(blendColorAlpha);

            floatBuffer.put(curCoordCalculator.calc(ox));
            floatBuffer.put(curCoordCalculator.calc(oy));
            floatBuffer.put(calcL);
            floatBuffer.put(calcT);
            floatBuffer.put(blendColorRed);
            floatBuffer.put(blendColorGreen);
            floatBuffer.put(blendColorBlue);
            floatBuffer.put(blendColorAlpha);

            floatBuffer.put(curCoordCalculator.calc(ox + ow));
            floatBuffer.put(curCoordCalculator.calc(oy + oh));
            floatBuffer.put(calcR);
            floatBuffer.put(calcB);
            floatBuffer.put(blendColorRed);
            floatBuffer.put(blendColorGreen);
            floatBuffer.put(blendColorBlue);
            floatBuffer.put(blendColorAlpha);

            floatBuffer.put(curCoordCalculator.calc(ox + ow));
            floatBuffer.put(curCoordCalculator.calc(oy));
            floatBuffer.put(calcR);
            floatBuffer.put(calcT);
            floatBuffer.put(blendColorRed);
            floatBuffer.put(blendColorGreen);
            floatBuffer.put(blendColorBlue);
            floatBuffer.put(blendColorAlpha);
        }
    }

    /**
     * Draws the region at its source size: width and height are passed both as the sampled size
     * and as the destination size, so nothing is stretched.
     */
    @Override
    public void drawRegion(Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
        drawRegionEx(src, x_src, y_src, width, height, transform, x_dest, y_dest, width, height, anchor);
    }

    @Override
    public void drawRegionEx(Image src, int x_src, int y_src, int srcW, int srcH, int transform, int x_dest, int y_dest, int destW, int destH, int anchor) {
        // Draws a source region at x_src, y_src of srcW × srcH, stretched to destW × destH, with
        // one of eight transform values and the same anchor bits as drawImage.
        applyOngoingThisGraphics();
        applyOngoingDrawType(DrawType.TRIS_TEXTURE, 8 * 6, gl, glSurfaceView);
        applyOngoingTexture(src, gl, glSurfaceView);

        int ox = x_dest + transX;
        int oy = y_dest + transY;
        int ow;
        int oh;

        // При трансформах 4..7 ширина и высота меняются местами
        switch (transform) {
            case 4:
            case 5:
            case 6:
            case 7: {
                // Values 4 to 7 turn the image a quarter turn, so the box on screen is destH wide
                // and destW high: a 40 × 20 destination with transform 5 covers 20 wide and 40
                // high.
                ow = destH;
                oh = destW;
                break;
            }
            default:
                ow = destW;
                oh = destH;
                break;
        }

        // HCENTER
        if ((anchor & 1) > 0) {
            // Anchoring uses the swapped box, so centring a turned region centres its shape as
            // seen on screen.
            ox -= ow / 2;
        }
        // VCENTER
        if ((anchor & 2) > 0) {
            oy -= oh / 2;
        }
        // BOTTOM
        if ((anchor & 0x20) > 0) {
            oy -= oh;
        }
        // RIGHT
        if ((anchor & 8) > 0) {
            ox -= ow;
        }

        // приводим координаты изображения к стандарту OpenGL
        float calcL = ((float) (src.x) + x_src) / src.commonPart.oglPart.imgPow2Width;
        // Region coordinates add x_src and y_src to the image's own offset in the texture; srcW
        // and srcH set the sampled size independently of the destination size.
        float calcT = ((float) (src.y) + y_src) / src.commonPart.oglPart.imgPow2Height;
        float calcR = ((float) (src.x) + x_src + srcW) / src.commonPart.oglPart.imgPow2Width;
        float calcB = ((float) (src.y) + y_src + srcH) / src.commonPart.oglPart.imgPow2Height;

        // The matrix maps the corners of the swapped box; the cases below only change which
        // texture corner each screen corner receives.
        if (globalTranformActive) {
            ptsCache[0] = ox;
            ptsCache[1] = oy;
            ptsCache[2] = ox;
            ptsCache[3] = oy + oh;
            ptsCache[4] = ox + ow;
            ptsCache[5] = oy + oh;
            ptsCache[6] = ox + ow;
            ptsCache[7] = oy;

            globalTranformMatrix.mapPoints(ptsCache);

            ptsCache[0] = curCoordCalculator.calcf(ptsCache[0]);
            ptsCache[1] = curCoordCalculator.calcf(ptsCache[1]);
            ptsCache[2] = curCoordCalculator.calcf(ptsCache[2]);
            ptsCache[3] = curCoordCalculator.calcf(ptsCache[3]);
            ptsCache[4] = curCoordCalculator.calcf(ptsCache[4]);
            ptsCache[5] = curCoordCalculator.calcf(ptsCache[5]);
            ptsCache[6] = curCoordCalculator.calcf(ptsCache[6]);
            ptsCache[7] = curCoordCalculator.calcf(ptsCache[7]);

            // Screen corners in order TL, BL, BR, TR, held as pairs in ptsCache, always form the
            // triangles TL-BL-BR and TL-BR-TR; the transforms differ only in the u and v given to
            // each corner.
            switch (transform) {
                // Transform 1: top and bottom texture rows swap, a vertical flip.
                case 1: {
                    floatBuffer.put(ptsCache[0]);
                    floatBuffer.put(ptsCache[1]);
                    floatBuffer.put(calcL);
                    floatBuffer.put(calcB);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(ptsCache[2]);
                    floatBuffer.put(ptsCache[3]);
                    floatBuffer.put(calcL);
                    floatBuffer.put(calcT);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(ptsCache[4]);
                    floatBuffer.put(ptsCache[5]);
                    floatBuffer.put(calcR);
                    floatBuffer.put(calcT);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(ptsCache[0]);
                    floatBuffer.put(ptsCache[1]);
                    floatBuffer.put(calcL);
                    floatBuffer.put(calcB);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(ptsCache[4]);
                    floatBuffer.put(ptsCache[5]);
                    floatBuffer.put(calcR);
                    floatBuffer.put(calcT);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(ptsCache[6]);
                    floatBuffer.put(ptsCache[7]);
                    floatBuffer.put(calcR);
                    floatBuffer.put(calcB);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    break;
                }

                // Transform 2: left and right texture columns swap, a horizontal mirror.
                case 2: {
                    floatBuffer.put(ptsCache[0]);
                    floatBuffer.put(ptsCache[1]);
                    floatBuffer.put(calcR);
                    floatBuffer.put(calcT);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(ptsCache[2]);
                    floatBuffer.put(ptsCache[3]);
                    floatBuffer.put(calcR);
                    floatBuffer.put(calcB);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(ptsCache[4]);
                    floatBuffer.put(ptsCache[5]);
                    floatBuffer.put(calcL);
                    floatBuffer.put(calcB);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(ptsCache[0]);
                    floatBuffer.put(ptsCache[1]);
                    floatBuffer.put(calcR);
                    floatBuffer.put(calcT);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(ptsCache[4]);
                    floatBuffer.put(ptsCache[5]);
                    floatBuffer.put(calcL);
                    floatBuffer.put(calcB);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(ptsCache[6]);
                    floatBuffer.put(ptsCache[7]);
                    floatBuffer.put(calcL);
                    floatBuffer.put(calcT);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    break;
                }

                // Transform 3: both swap, a half turn.
                case 3: {
                    floatBuffer.put(ptsCache[0]);
                    floatBuffer.put(ptsCache[1]);
                    floatBuffer.put(calcR);
                    floatBuffer.put(calcB);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(ptsCache[2]);
                    floatBuffer.put(ptsCache[3]);
                    floatBuffer.put(calcR);
                    floatBuffer.put(calcT);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(ptsCache[4]);
                    floatBuffer.put(ptsCache[5]);
                    floatBuffer.put(calcL);
                    floatBuffer.put(calcT);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(ptsCache[0]);
                    floatBuffer.put(ptsCache[1]);
                    floatBuffer.put(calcR);
                    floatBuffer.put(calcB);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(ptsCache[4]);
                    floatBuffer.put(ptsCache[5]);
                    floatBuffer.put(calcL);
                    floatBuffer.put(calcT);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(ptsCache[6]);
                    floatBuffer.put(ptsCache[7]);
                    floatBuffer.put(calcL);
                    floatBuffer.put(calcB);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    break;
                }

                // No break: after T and B are exchanged, control falls into case 5, which then
                // emits the quad with the rows swapped.
                case 4: {
                    // Как 5, но с отражением текстуры по вертикали
                    float swapT = calcT;
                    calcT = calcB;
                    calcB = swapT;
                }

                // Transform 5: screen TL, BL, BR, TR take texture BL, BR, TR, TL, so the region's
                // left edge runs along the top of the box, a quarter turn clockwise.
                case 5: {
                    floatBuffer.put(ptsCache[0]);
                    floatBuffer.put(ptsCache[1]);
                    floatBuffer.put(calcL);
                    floatBuffer.put(calcB);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(ptsCache[2]);
                    floatBuffer.put(ptsCache[3]);
                    floatBuffer.put(calcR);
                    floatBuffer.put(calcB);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(ptsCache[4]);
                    floatBuffer.put(ptsCache[5]);
                    floatBuffer.put(calcR);
                    floatBuffer.put(calcT);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(ptsCache[0]);
                    floatBuffer.put(ptsCache[1]);
                    floatBuffer.put(calcL);
                    floatBuffer.put(calcB);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(ptsCache[4]);
                    floatBuffer.put(ptsCache[5]);
                    floatBuffer.put(calcR);
                    floatBuffer.put(calcT);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(ptsCache[6]);
                    floatBuffer.put(ptsCache[7]);
                    floatBuffer.put(calcL);
                    floatBuffer.put(calcT);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    break;
                }

                // No break: after the exchange, control falls into case 6.
                case 7: {
                    // Как 6, но с отражением текстуры по вертикали
                    float swapT = calcT;
                    calcT = calcB;
                    calcB = swapT;
                }

                // Transform 6: screen TL, BL, BR, TR take texture TR, TL, BL, BR, so the region's
                // top edge runs down the left side, a quarter turn counter-clockwise.
                case 6: {
                    floatBuffer.put(ptsCache[0]);
                    floatBuffer.put(ptsCache[1]);
                    floatBuffer.put(calcR);
                    floatBuffer.put(calcT);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(ptsCache[2]);
                    floatBuffer.put(ptsCache[3]);
                    floatBuffer.put(calcL);
                    floatBuffer.put(calcT);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(ptsCache[4]);
                    floatBuffer.put(ptsCache[5]);
                    floatBuffer.put(calcL);
                    floatBuffer.put(calcB);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(ptsCache[0]);
                    floatBuffer.put(ptsCache[1]);
                    floatBuffer.put(calcR);
                    floatBuffer.put(calcT);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(ptsCache[4]);
                    floatBuffer.put(ptsCache[5]);
                    floatBuffer.put(calcL);
                    floatBuffer.put(calcB);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(ptsCache[6]);
                    floatBuffer.put(ptsCache[7]);
                    floatBuffer.put(calcR);
                    floatBuffer.put(calcB);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    break;
                }

                // Transform 0 and any other value draw the region as it is.
                default: {
                    floatBuffer.put(ptsCache[0]);
                    floatBuffer.put(ptsCache[1]);
                    floatBuffer.put(calcL);
                    floatBuffer.put(calcT);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(ptsCache[2]);
                    floatBuffer.put(ptsCache[3]);
                    floatBuffer.put(calcL);
                    floatBuffer.put(calcB);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(ptsCache[4]);
                    floatBuffer.put(ptsCache[5]);
                    floatBuffer.put(calcR);
                    floatBuffer.put(calcB);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(ptsCache[0]);
                    floatBuffer.put(ptsCache[1]);
                    floatBuffer.put(calcL);
                    floatBuffer.put(calcT);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(ptsCache[4]);
                    floatBuffer.put(ptsCache[5]);
                    floatBuffer.put(calcR);
                    floatBuffer.put(calcB);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(ptsCache[6]);
                    floatBuffer.put(ptsCache[7]);
                    floatBuffer.put(calcR);
                    floatBuffer.put(calcT);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);
                }
            }
        } else {

            // Without a matrix the corners are computed directly. Cases 4 to 7 use destH for the x
            // extent and destW for the y extent, the same swapped box as ow and oh.
            switch (transform) {
                // Same texture corners as the matrix case 1, with the corners built from ox, oy,
                // destW and destH.
                case 1: {
                    floatBuffer.put(curCoordCalculator.calc(ox));
                    floatBuffer.put(curCoordCalculator.calc(oy));
                    floatBuffer.put(calcL);
                    floatBuffer.put(calcB);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(curCoordCalculator.calc(ox));
                    floatBuffer.put(curCoordCalculator.calc(oy + destH));
                    floatBuffer.put(calcL);
                    floatBuffer.put(calcT);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(curCoordCalculator.calc(ox + destW));
                    floatBuffer.put(curCoordCalculator.calc(oy + destH));
                    floatBuffer.put(calcR);
                    floatBuffer.put(calcT);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(curCoordCalculator.calc(ox));
                    floatBuffer.put(curCoordCalculator.calc(oy));
                    floatBuffer.put(calcL);
                    floatBuffer.put(calcB);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(curCoordCalculator.calc(ox + destW));
                    floatBuffer.put(curCoordCalculator.calc(oy + destH));
                    floatBuffer.put(calcR);
                    floatBuffer.put(calcT);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(curCoordCalculator.calc(ox + destW));
                    floatBuffer.put(curCoordCalculator.calc(oy));
                    floatBuffer.put(calcR);
                    floatBuffer.put(calcB);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    break;
                }

                case 2: {
                    floatBuffer.put(curCoordCalculator.calc(ox));
                    floatBuffer.put(curCoordCalculator.calc(oy));
                    floatBuffer.put(calcR);
                    floatBuffer.put(calcT);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(curCoordCalculator.calc(ox));
                    floatBuffer.put(curCoordCalculator.calc(oy + destH));
                    floatBuffer.put(calcR);
                    floatBuffer.put(calcB);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(curCoordCalculator.calc(ox + destW));
                    floatBuffer.put(curCoordCalculator.calc(oy + destH));
                    floatBuffer.put(calcL);
                    floatBuffer.put(calcB);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(curCoordCalculator.calc(ox));
                    floatBuffer.put(curCoordCalculator.calc(oy));
                    floatBuffer.put(calcR);
                    floatBuffer.put(calcT);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(curCoordCalculator.calc(ox + destW));
                    floatBuffer.put(curCoordCalculator.calc(oy + destH));
                    floatBuffer.put(calcL);
                    floatBuffer.put(calcB);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(curCoordCalculator.calc(ox + destW));
                    floatBuffer.put(curCoordCalculator.calc(oy));
                    floatBuffer.put(calcL);
                    floatBuffer.put(calcT);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    break;
                }

                case 3: {
                    floatBuffer.put(curCoordCalculator.calc(ox));
                    floatBuffer.put(curCoordCalculator.calc(oy));
                    floatBuffer.put(calcR);
                    floatBuffer.put(calcB);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(curCoordCalculator.calc(ox));
                    floatBuffer.put(curCoordCalculator.calc(oy + destH));
                    floatBuffer.put(calcR);
                    floatBuffer.put(calcT);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(curCoordCalculator.calc(ox + destW));
                    floatBuffer.put(curCoordCalculator.calc(oy + destH));
                    floatBuffer.put(calcL);
                    floatBuffer.put(calcT);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(curCoordCalculator.calc(ox));
                    floatBuffer.put(curCoordCalculator.calc(oy));
                    floatBuffer.put(calcR);
                    floatBuffer.put(calcB);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(curCoordCalculator.calc(ox + destW));
                    floatBuffer.put(curCoordCalculator.calc(oy + destH));
                    floatBuffer.put(calcL);
                    floatBuffer.put(calcT);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(curCoordCalculator.calc(ox + destW));
                    floatBuffer.put(curCoordCalculator.calc(oy));
                    floatBuffer.put(calcL);
                    floatBuffer.put(calcB);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    break;
                }

                case 4: {
                    // Как 5, но с отражением текстуры по вертикали
                    float swapT = calcT;
                    calcT = calcB;
                    calcB = swapT;
                }

                // The turned box is destH wide and destW high, so x goes to ox + destH and y to oy
                // + destW.
                case 5: {
                    floatBuffer.put(curCoordCalculator.calc(ox));
                    floatBuffer.put(curCoordCalculator.calc(oy));
                    floatBuffer.put(calcL);
                    floatBuffer.put(calcB);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(curCoordCalculator.calc(ox));
                    // oy + destW is the bottom edge of the turned box.
                    floatBuffer.put(curCoordCalculator.calc(oy + destW));
                    floatBuffer.put(calcR);
                    floatBuffer.put(calcB);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(curCoordCalculator.calc(ox + destH));
                    floatBuffer.put(curCoordCalculator.calc(oy + destW));
                    floatBuffer.put(calcR);
                    floatBuffer.put(calcT);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(curCoordCalculator.calc(ox));
                    floatBuffer.put(curCoordCalculator.calc(oy));
                    floatBuffer.put(calcL);
                    floatBuffer.put(calcB);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(curCoordCalculator.calc(ox + destH));
                    floatBuffer.put(curCoordCalculator.calc(oy + destW));
                    floatBuffer.put(calcR);
                    floatBuffer.put(calcT);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(curCoordCalculator.calc(ox + destH));
                    floatBuffer.put(curCoordCalculator.calc(oy));
                    floatBuffer.put(calcL);
                    floatBuffer.put(calcT);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    break;
                }

                case 7: {
                    // Как 6, но с отражением текстуры по вертикали
                    float swapT = calcT;
                    calcT = calcB;
                    calcB = swapT;
                }

                case 6: {
                    floatBuffer.put(curCoordCalculator.calc(ox));
                    floatBuffer.put(curCoordCalculator.calc(oy));
                    floatBuffer.put(calcR);
                    floatBuffer.put(calcT);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(curCoordCalculator.calc(ox));
                    floatBuffer.put(curCoordCalculator.calc(oy + destW));
                    floatBuffer.put(calcL);
                    floatBuffer.put(calcT);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(curCoordCalculator.calc(ox + destH));
                    floatBuffer.put(curCoordCalculator.calc(oy + destW));
                    floatBuffer.put(calcL);
                    floatBuffer.put(calcB);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(curCoordCalculator.calc(ox));
                    floatBuffer.put(curCoordCalculator.calc(oy));
                    floatBuffer.put(calcR);
                    floatBuffer.put(calcT);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(curCoordCalculator.calc(ox + destH));
                    floatBuffer.put(curCoordCalculator.calc(oy + destW));
                    floatBuffer.put(calcL);
                    floatBuffer.put(calcB);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(curCoordCalculator.calc(ox + destH));
                    floatBuffer.put(curCoordCalculator.calc(oy));
                    floatBuffer.put(calcR);
                    floatBuffer.put(calcB);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    break;
                }

                // Unturned box: x to ox + destW and y to oy + destH.
                default: {
                    floatBuffer.put(curCoordCalculator.calc(ox));
                    floatBuffer.put(curCoordCalculator.calc(oy));
                    floatBuffer.put(calcL);
                    floatBuffer.put(calcT);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(curCoordCalculator.calc(ox));
                    floatBuffer.put(curCoordCalculator.calc(oy + destH));
                    floatBuffer.put(calcL);
                    floatBuffer.put(calcB);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(curCoordCalculator.calc(ox + destW));
                    floatBuffer.put(curCoordCalculator.calc(oy + destH));
                    floatBuffer.put(calcR);
                    floatBuffer.put(calcB);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);


                    floatBuffer.put(curCoordCalculator.calc(ox));
                    floatBuffer.put(curCoordCalculator.calc(oy));
                    floatBuffer.put(calcL);
                    floatBuffer.put(calcT);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(curCoordCalculator.calc(ox + destW));
                    floatBuffer.put(curCoordCalculator.calc(oy + destH));
                    floatBuffer.put(calcR);
                    floatBuffer.put(calcB);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);

                    floatBuffer.put(curCoordCalculator.calc(ox + destW));
                    floatBuffer.put(curCoordCalculator.calc(oy));
                    floatBuffer.put(calcR);
                    floatBuffer.put(calcT);
                    floatBuffer.put(blendColorRed);
                    floatBuffer.put(blendColorGreen);
                    floatBuffer.put(blendColorBlue);
                    floatBuffer.put(blendColorAlpha);
                }
            }
        }
    }

    /**
     * Draws a region turned by rotationFP3 thousandths of a degree about a pivot given relative to
     * the region's top-left corner, with an optional stretch and one of the transforms. The pivot
     * lands at x_dest, y_dest plus the translation, and no anchor is applied.
     */
    @Override
    public void drawRegionEx(Image src, int x_src,
                                    int y_src,
                                    int widthSrc,
                                    int heightSrc,
                                    int pivotOffX,
                                    int pivotOffY,
                                    int transform,
                                    int x_dest,
                                    int y_dest,
                                    int widthDest,
                                    int heightDest,
                                    int rotationFP3) {

        applyOngoingThisGraphics();
        applyOngoingDrawType(DrawType.TRIS_TEXTURE, 8 * 6, gl, glSurfaceView);
        applyOngoingTexture(src, gl, glSurfaceView);

        int ox = x_dest + transX;
        int oy = y_dest + transY;
        int ow;
        int oh;
        int sow;
        int soh;

        // При трансформах 4..7 ширина и высота меняются местами
        switch (transform) {
            case 4:
            case 5:
            case 6:
            case 7: {
                // Quarter-turn transforms swap the destination and source extents together, so sow
                // × soh describes the turned box in source units.
                ow = heightDest;
                oh = widthDest;
                sow = heightSrc;
                soh = widthSrc;
                break;
            }
            default: {
                ow = widthDest;
                oh = heightDest;
                sow = widthSrc;
                soh = heightSrc;
            }
        }

        // используем локальную матрицу для расчета точек
        matrixCache.reset();
        // Starting from the global matrix, each pre-call adds a step that runs before the earlier
        // ones. A point is therefore rotated about the pivot first, then shifted so the pivot sits
        // at 0,0, scaled, moved to ox, oy, and finally put through the global transform.
        if (globalTranformActive) {
            matrixCache.set(globalTranformMatrix);
        }
        matrixCache.preTranslate(ox, oy);
        if (ow != widthSrc || oh != heightSrc) {
            // Factors are destination extent over source extent: 64 over 32 draws at double size.
            matrixCache.preScale((float) ow / sow, (float) oh / soh);
        }
        matrixCache.preTranslate(-pivotOffX, -pivotOffY);
        // rotationFP3 90000 gives 90 degrees. With no rotation or scale, pivot (16, 16) and ox, oy
        // (100, 50), corner (0, 0) goes to (−16, −16) and then to (84, 34), which puts the pivot
        // at (100, 50).
        matrixCache.preRotate((float) rotationFP3 / 1000f, pivotOffX, pivotOffY);

        // Corners TL, BL, BR, TR of the box in source units, before mapping.
        ptsCache[0] = 0f;
        ptsCache[1] = 0f;
        ptsCache[2] = 0f;
        ptsCache[3] = soh;
        ptsCache[4] = sow;
        ptsCache[5] = soh;
        ptsCache[6] = sow;
        ptsCache[7] = 0f;

        // The mapped points already include translation, scale, rotation and the global transform,
        // so only calcf is left before they are stored.
        matrixCache.mapPoints(ptsCache);

        // опорные точки на текстуре
        float calcL = ((float) src.x + x_src) / src.commonPart.oglPart.imgPow2Width;
        // Texture extents use the unswapped widthSrc and heightSrc, because the region inside the
        // texture is never turned; only the assignment of corners below turns it.
        float calcT = ((float) src.y + y_src) / src.commonPart.oglPart.imgPow2Height;
        float calcR = ((float) src.x + x_src + widthSrc) / src.commonPart.oglPart.imgPow2Width;
        float calcB = ((float) src.y + y_src + heightSrc) / src.commonPart.oglPart.imgPow2Height;

        // кладем расчитанные точки в буфер
        switch (transform) {
            // Case 1 flips vertically, 2 mirrors horizontally, 3 does both, and 5 and 6 turn by a
            // quarter; any value without its own case takes the plain mapping.
            case 1: {
                // calcf is used on every point here, since the matrix always produces floats.
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[0]));
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[1]));
                floatBuffer.put(calcL);
                floatBuffer.put(calcB);
                floatBuffer.put(blendColorRed);
                floatBuffer.put(blendColorGreen);
                floatBuffer.put(blendColorBlue);
                floatBuffer.put(blendColorAlpha);

                floatBuffer.put(curCoordCalculator.calcf(ptsCache[2]));
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[3]));
                floatBuffer.put(calcL);
                floatBuffer.put(calcT);
                floatBuffer.put(blendColorRed);
                floatBuffer.put(blendColorGreen);
                floatBuffer.put(blendColorBlue);
                floatBuffer.put(blendColorAlpha);

                floatBuffer.put(curCoordCalculator.calcf(ptsCache[4]));
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[5]));
                floatBuffer.put(calcR);
                floatBuffer.put(calcT);
                floatBuffer.put(blendColorRed);
                floatBuffer.put(blendColorGreen);
                floatBuffer.put(blendColorBlue);
                floatBuffer.put(blendColorAlpha);

                floatBuffer.put(curCoordCalculator.calcf(ptsCache[0]));
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[1]));
                floatBuffer.put(calcL);
                floatBuffer.put(calcB);
                floatBuffer.put(blendColorRed);
                floatBuffer.put(blendColorGreen);
                floatBuffer.put(blendColorBlue);
                floatBuffer.put(blendColorAlpha);

                floatBuffer.put(curCoordCalculator.calcf(ptsCache[4]));
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[5]));
                floatBuffer.put(calcR);
                floatBuffer.put(calcT);
                floatBuffer.put(blendColorRed);
                floatBuffer.put(blendColorGreen);
                floatBuffer.put(blendColorBlue);
                floatBuffer.put(blendColorAlpha);

                floatBuffer.put(curCoordCalculator.calcf(ptsCache[6]));
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[7]));
                floatBuffer.put(calcR);
                floatBuffer.put(calcB);
                floatBuffer.put(blendColorRed);
                floatBuffer.put(blendColorGreen);
                floatBuffer.put(blendColorBlue);
                floatBuffer.put(blendColorAlpha);

                break;
            }

            case 2: {
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[0]));
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[1]));
                floatBuffer.put(calcR);
                floatBuffer.put(calcT);
                floatBuffer.put(blendColorRed);
                floatBuffer.put(blendColorGreen);
                floatBuffer.put(blendColorBlue);
                floatBuffer.put(blendColorAlpha);

                floatBuffer.put(curCoordCalculator.calcf(ptsCache[2]));
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[3]));
                floatBuffer.put(calcR);
                floatBuffer.put(calcB);
                floatBuffer.put(blendColorRed);
                floatBuffer.put(blendColorGreen);
                floatBuffer.put(blendColorBlue);
                floatBuffer.put(blendColorAlpha);

                floatBuffer.put(curCoordCalculator.calcf(ptsCache[4]));
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[5]));
                floatBuffer.put(calcL);
                floatBuffer.put(calcB);
                floatBuffer.put(blendColorRed);
                floatBuffer.put(blendColorGreen);
                floatBuffer.put(blendColorBlue);
                floatBuffer.put(blendColorAlpha);

                floatBuffer.put(curCoordCalculator.calcf(ptsCache[0]));
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[1]));
                floatBuffer.put(calcR);
                floatBuffer.put(calcT);
                floatBuffer.put(blendColorRed);
                floatBuffer.put(blendColorGreen);
                floatBuffer.put(blendColorBlue);
                floatBuffer.put(blendColorAlpha);

                floatBuffer.put(curCoordCalculator.calcf(ptsCache[4]));
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[5]));
                floatBuffer.put(calcL);
                floatBuffer.put(calcB);
                floatBuffer.put(blendColorRed);
                floatBuffer.put(blendColorGreen);
                floatBuffer.put(blendColorBlue);
                floatBuffer.put(blendColorAlpha);

                floatBuffer.put(curCoordCalculator.calcf(ptsCache[6]));
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[7]));
                floatBuffer.put(calcL);
                floatBuffer.put(calcT);
                floatBuffer.put(blendColorRed);
                floatBuffer.put(blendColorGreen);
                floatBuffer.put(blendColorBlue);
                floatBuffer.put(blendColorAlpha);

                break;
            }

            case 3: {
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[0]));
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[1]));
                floatBuffer.put(calcR);
                floatBuffer.put(calcB);
                floatBuffer.put(blendColorRed);
                floatBuffer.put(blendColorGreen);
                floatBuffer.put(blendColorBlue);
                floatBuffer.put(blendColorAlpha);

                floatBuffer.put(curCoordCalculator.calcf(ptsCache[2]));
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[3]));
                floatBuffer.put(calcR);
                floatBuffer.put(calcT);
                floatBuffer.put(blendColorRed);
                floatBuffer.put(blendColorGreen);
                floatBuffer.put(blendColorBlue);
                floatBuffer.put(blendColorAlpha);

                floatBuffer.put(curCoordCalculator.calcf(ptsCache[4]));
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[5]));
                floatBuffer.put(calcL);
                floatBuffer.put(calcT);
                floatBuffer.put(blendColorRed);
                floatBuffer.put(blendColorGreen);
                floatBuffer.put(blendColorBlue);
                floatBuffer.put(blendColorAlpha);

                floatBuffer.put(curCoordCalculator.calcf(ptsCache[0]));
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[1]));
                floatBuffer.put(calcR);
                floatBuffer.put(calcB);
                floatBuffer.put(blendColorRed);
                floatBuffer.put(blendColorGreen);
                floatBuffer.put(blendColorBlue);
                floatBuffer.put(blendColorAlpha);

                floatBuffer.put(curCoordCalculator.calcf(ptsCache[4]));
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[5]));
                floatBuffer.put(calcL);
                floatBuffer.put(calcT);
                floatBuffer.put(blendColorRed);
                floatBuffer.put(blendColorGreen);
                floatBuffer.put(blendColorBlue);
                floatBuffer.put(blendColorAlpha);

                floatBuffer.put(curCoordCalculator.calcf(ptsCache[6]));
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[7]));
                floatBuffer.put(calcL);
                floatBuffer.put(calcB);
                floatBuffer.put(blendColorRed);
                floatBuffer.put(blendColorGreen);
                floatBuffer.put(blendColorBlue);
                floatBuffer.put(blendColorAlpha);

                break;
            }

            case 5: {
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[0]));
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[1]));
                floatBuffer.put(calcL);
                floatBuffer.put(calcB);
                floatBuffer.put(blendColorRed);
                floatBuffer.put(blendColorGreen);
                floatBuffer.put(blendColorBlue);
                floatBuffer.put(blendColorAlpha);

                floatBuffer.put(curCoordCalculator.calcf(ptsCache[2]));
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[3]));
                floatBuffer.put(calcR);
                floatBuffer.put(calcB);
                floatBuffer.put(blendColorRed);
                floatBuffer.put(blendColorGreen);
                floatBuffer.put(blendColorBlue);
                floatBuffer.put(blendColorAlpha);

                floatBuffer.put(curCoordCalculator.calcf(ptsCache[4]));
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[5]));
                floatBuffer.put(calcR);
                floatBuffer.put(calcT);
                floatBuffer.put(blendColorRed);
                floatBuffer.put(blendColorGreen);
                floatBuffer.put(blendColorBlue);
                floatBuffer.put(blendColorAlpha);

                floatBuffer.put(curCoordCalculator.calcf(ptsCache[0]));
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[1]));
                floatBuffer.put(calcL);
                floatBuffer.put(calcB);
                floatBuffer.put(blendColorRed);
                floatBuffer.put(blendColorGreen);
                floatBuffer.put(blendColorBlue);
                floatBuffer.put(blendColorAlpha);

                floatBuffer.put(curCoordCalculator.calcf(ptsCache[4]));
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[5]));
                floatBuffer.put(calcR);
                floatBuffer.put(calcT);
                floatBuffer.put(blendColorRed);
                floatBuffer.put(blendColorGreen);
                floatBuffer.put(blendColorBlue);
                floatBuffer.put(blendColorAlpha);

                floatBuffer.put(curCoordCalculator.calcf(ptsCache[6]));
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[7]));
                floatBuffer.put(calcL);
                floatBuffer.put(calcT);
                floatBuffer.put(blendColorRed);
                floatBuffer.put(blendColorGreen);
                floatBuffer.put(blendColorBlue);
                floatBuffer.put(blendColorAlpha);

                break;
            }

            case 6: {
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[0]));
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[1]));
                floatBuffer.put(calcR);
                floatBuffer.put(calcT);
                floatBuffer.put(blendColorRed);
                floatBuffer.put(blendColorGreen);
                floatBuffer.put(blendColorBlue);
                floatBuffer.put(blendColorAlpha);

                floatBuffer.put(curCoordCalculator.calcf(ptsCache[2]));
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[3]));
                floatBuffer.put(calcL);
                floatBuffer.put(calcT);
                floatBuffer.put(blendColorRed);
                floatBuffer.put(blendColorGreen);
                floatBuffer.put(blendColorBlue);
                floatBuffer.put(blendColorAlpha);

                floatBuffer.put(curCoordCalculator.calcf(ptsCache[4]));
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[5]));
                floatBuffer.put(calcL);
                floatBuffer.put(calcB);
                floatBuffer.put(blendColorRed);
                floatBuffer.put(blendColorGreen);
                floatBuffer.put(blendColorBlue);
                floatBuffer.put(blendColorAlpha);

                floatBuffer.put(curCoordCalculator.calcf(ptsCache[0]));
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[1]));
                floatBuffer.put(calcR);
                floatBuffer.put(calcT);
                floatBuffer.put(blendColorRed);
                floatBuffer.put(blendColorGreen);
                floatBuffer.put(blendColorBlue);
                floatBuffer.put(blendColorAlpha);

                floatBuffer.put(curCoordCalculator.calcf(ptsCache[4]));
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[5]));
                floatBuffer.put(calcL);
                floatBuffer.put(calcB);
                floatBuffer.put(blendColorRed);
                floatBuffer.put(blendColorGreen);
                floatBuffer.put(blendColorBlue);
                floatBuffer.put(blendColorAlpha);

                floatBuffer.put(curCoordCalculator.calcf(ptsCache[6]));
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[7]));
                floatBuffer.put(calcR);
                floatBuffer.put(calcB);
                floatBuffer.put(blendColorRed);
                floatBuffer.put(blendColorGreen);
                floatBuffer.put(blendColorBlue);
                floatBuffer.put(blendColorAlpha);

                break;
            }

            // Covers transform 0 and every value that has no case of its own in this switch.
            default: {
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[0]));
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[1]));
                floatBuffer.put(calcL);
                floatBuffer.put(calcT);
                floatBuffer.put(blendColorRed);
                floatBuffer.put(blendColorGreen);
                floatBuffer.put(blendColorBlue);
                floatBuffer.put(blendColorAlpha);

                floatBuffer.put(curCoordCalculator.calcf(ptsCache[2]));
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[3]));
                floatBuffer.put(calcL);
                floatBuffer.put(calcB);
                floatBuffer.put(blendColorRed);
                floatBuffer.put(blendColorGreen);
                floatBuffer.put(blendColorBlue);
                floatBuffer.put(blendColorAlpha);

                floatBuffer.put(curCoordCalculator.calcf(ptsCache[4]));
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[5]));
                floatBuffer.put(calcR);
                floatBuffer.put(calcB);
                floatBuffer.put(blendColorRed);
                floatBuffer.put(blendColorGreen);
                floatBuffer.put(blendColorBlue);
                floatBuffer.put(blendColorAlpha);

                floatBuffer.put(curCoordCalculator.calcf(ptsCache[0]));
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[1]));
                floatBuffer.put(calcL);
                floatBuffer.put(calcT);
                floatBuffer.put(blendColorRed);
                floatBuffer.put(blendColorGreen);
                floatBuffer.put(blendColorBlue);
                floatBuffer.put(blendColorAlpha);

                floatBuffer.put(curCoordCalculator.calcf(ptsCache[4]));
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[5]));
                floatBuffer.put(calcR);
                floatBuffer.put(calcB);
                floatBuffer.put(blendColorRed);
                floatBuffer.put(blendColorGreen);
                floatBuffer.put(blendColorBlue);
                floatBuffer.put(blendColorAlpha);

                floatBuffer.put(curCoordCalculator.calcf(ptsCache[6]));
                floatBuffer.put(curCoordCalculator.calcf(ptsCache[7]));
                floatBuffer.put(calcR);
                floatBuffer.put(calcT);
                floatBuffer.put(blendColorRed);
                floatBuffer.put(blendColorGreen);
                floatBuffer.put(blendColorBlue);
                floatBuffer.put(blendColorAlpha);
            }
        }
    }

    // Рисуем дугу закрашенную
    @Override
    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        // Fills a pie slice as a fan of triangles, each joining two neighbouring rim points with
        // the centre. Angles are degrees counter-clockwise from the positive x axis, since the
        // sine is subtracted from a y that grows downward.
        ArcDrawParams arcDrawParams = new ArcDrawParams(width, height, startAngle, arcAngle);

        // ArcDrawParams is built first, because the draw-type request needs its sector count.
        applyOngoingThisGraphics();

        // The centre uses integer halves, while the rim uses width / 2f: width 101 gives halfW 50
        // but a rim radius of 50.5.
        int halfW = width / 2;
        int halfH = height / 2;
        int ox = x + transX;
        int oy = y + transY;
        int centerX = ox + halfW;
        int centerY = oy + halfH;

        // When the bound texture has a palleteZone pixel, fills sample that single pixel with the
        // primitive colour as vertex colour. They then stay in the open TRIS_TEXTURE batch instead
        // of switching to TRIS_COLOR, which would flush.
        if (lastBindTexture != null && lastBindTexture.commonPart.palleteZoneX >= 0 && lastBindTexture.commonPart.palleteZoneY >= 0) {

            // Each sector is one triangle: 3 vertices of 8 floats.
            applyOngoingDrawType(DrawType.TRIS_TEXTURE, (arcDrawParams.sectorsCount * 3) * 8, gl, glSurfaceView);
            applyOngoingTexture(lastBindTexture, gl, glSurfaceView);

            int cx = lastBindTexture.commonPart.palleteZoneX;
            int cy = lastBindTexture.commonPart.palleteZoneY;
            // u and v span one texel, cx to cx + 1, so every sample lands in that pixel.
            float calcL = (float) cx / lastBindTexture.commonPart.oglPart.imgPow2Width;
            float calcT = (float) cy / lastBindTexture.commonPart.oglPart.imgPow2Height;
            float calcR = (float) (cx + 1) / lastBindTexture.commonPart.oglPart.imgPow2Width;
            float calcB = (float) (cy + 1) / lastBindTexture.commonPart.oglPart.imgPow2Height;

            boolean wasPrev = false;
            float xp = 0;
            float yp = 0;

            // A start angle above 0 gets its own exact rim point as the first edge of the fan; at
            // 0 the first table entry, index 0, serves as the start.
            if (arcDrawParams.startAngle > 0) {
                wasPrev = true;
                xp = centerX + (float) Math.cos(Math.toRadians(arcDrawParams.startAngle)) * width / 2f;
                yp = centerY - (float) Math.sin(Math.toRadians(arcDrawParams.startAngle)) * height / 2f;

                if (globalTranformActive) {
                    ptsCache2[0] = xp;
                    ptsCache2[1] = yp;
                    globalTranformMatrix.mapPoints(ptsCache2);
                    xp = ptsCache2[0];
                    yp = ptsCache2[1];
                }
            }

            // Walks the table entries between start and end. toIndex can go past the table end
            // when the arc crosses 0 degrees, so the index wraps with %.
            for (int ind = arcDrawParams.fromIndex; ind <= arcDrawParams.toIndex; ind++) {

                float[] el = arcDrawParams.useBuffer[ind % arcDrawParams.useBuffer.length];

                float xt = centerX + el[0] * width / 2f;
                float yt = centerY - el[1] * height / 2f;

                if (globalTranformActive) {
                    ptsCache2[0] = xt;
                    ptsCache2[1] = yt;
                    globalTranformMatrix.mapPoints(ptsCache2);
                    xt = ptsCache2[0];
                    yt = ptsCache2[1];
                }

                // The first table point only becomes the previous point; each later point closes a
                // triangle with it and the centre.
                if (!wasPrev) {
                    wasPrev = true;
                    xp = xt;
                    yp = yt;
                } else {

                    floatBuffer.put(curCoordCalculator.calcf(xp));
                    floatBuffer.put(curCoordCalculator.calcf(yp));
                    // Texture coordinates vary only inside the single texel, so all three vertices
                    // sample the same pixel.
                    floatBuffer.put(calcR);
                    floatBuffer.put(calcT);
                    floatBuffer.put(primitiveColorRed);
                    floatBuffer.put(primitiveColorGreen);
                    floatBuffer.put(primitiveColorBlue);
                    floatBuffer.put(primitiveColorAlpha);

                    floatBuffer.put(curCoordCalculator.calcf(xt));
                    floatBuffer.put(curCoordCalculator.calcf(yt));
                    floatBuffer.put(calcL);
                    floatBuffer.put(calcB);
                    floatBuffer.put(primitiveColorRed);
                    floatBuffer.put(primitiveColorGreen);
                    floatBuffer.put(primitiveColorBlue);
                    floatBuffer.put(primitiveColorAlpha);

                    floatBuffer.put(curCoordCalculator.calcf(centerX));
                    floatBuffer.put(curCoordCalculator.calcf(centerY));
                    floatBuffer.put(calcL);
                    floatBuffer.put(calcT);
                    floatBuffer.put(primitiveColorRed);
                    floatBuffer.put(primitiveColorGreen);
                    floatBuffer.put(primitiveColorBlue);
                    floatBuffer.put(primitiveColorAlpha);

                    wasPrev = true;
                    xp = xt;
                    yp = yt;
                }
            }

            // The closing triangle runs from the last table point to the exact end angle, or back
            // to table entry 0 when the arc ends at 360.
            if (wasPrev) {

                float xt;
                float yt;

                // The end angle can be up to 720; cos and sin handle any angle, so no reduction is
                // needed.
                if (arcDrawParams.endAngle != 360) {
                    xt = centerX + (float) Math.cos(Math.toRadians(arcDrawParams.endAngle)) * width / 2f;
                    yt = centerY - (float) Math.sin(Math.toRadians(arcDrawParams.endAngle)) * height / 2f;
                } else {
                    xt = centerX + (float) arcDrawParams.useBuffer[0][0] * width / 2f;
                    yt = centerY - (float) arcDrawParams.useBuffer[0][1] * height / 2f;
                }

                if (globalTranformActive) {
                    ptsCache2[0] = xt;
                    ptsCache2[1] = yt;
                    globalTranformMatrix.mapPoints(ptsCache2);
                    xt = ptsCache2[0];
                    yt = ptsCache2[1];
                }

                floatBuffer.put(curCoordCalculator.calcf(xp));
                floatBuffer.put(curCoordCalculator.calcf(yp));
                floatBuffer.put(calcR);
                floatBuffer.put(calcT);
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);

                floatBuffer.put(curCoordCalculator.calcf(xt));
                floatBuffer.put(curCoordCalculator.calcf(yt));
                floatBuffer.put(calcL);
                floatBuffer.put(calcB);
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);

                floatBuffer.put(curCoordCalculator.calcf(centerX));
                floatBuffer.put(curCoordCalculator.calcf(centerY));
                floatBuffer.put(calcL);
                floatBuffer.put(calcT);
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);
            }

        } else {
            // Same fan without a texture: 3 vertices of 6 floats per sector.
            applyOngoingDrawType(DrawType.TRIS_COLOR, (arcDrawParams.sectorsCount * 3) * 6, gl, glSurfaceView);

            boolean wasPrev = false;
            float xp = 0;
            float yp = 0;

            if (arcDrawParams.startAngle > 0) {
                wasPrev = true;
                xp = centerX + (float) Math.cos(Math.toRadians(arcDrawParams.startAngle)) * width / 2f;
                yp = centerY - (float) Math.sin(Math.toRadians(arcDrawParams.startAngle)) * height / 2f;

                if (globalTranformActive) {
                    ptsCache2[0] = xp;
                    ptsCache2[1] = yp;
                    globalTranformMatrix.mapPoints(ptsCache2);
                    xp = ptsCache2[0];
                    yp = ptsCache2[1];
                }
            }

            // Same walk over the table entries as the textured branch, wrapping with %.
            for (int ind = arcDrawParams.fromIndex; ind <= arcDrawParams.toIndex; ind++) {

                float[] el = arcDrawParams.useBuffer[ind % arcDrawParams.useBuffer.length];

                float xt = centerX + el[0] * width / 2f;
                float yt = centerY - el[1] * height / 2f;

                if (globalTranformActive) {
                    ptsCache2[0] = xt;
                    ptsCache2[1] = yt;
                    globalTranformMatrix.mapPoints(ptsCache2);
                    xt = ptsCache2[0];
                    yt = ptsCache2[1];
                }

                if (!wasPrev) {
                    wasPrev = true;
                    xp = xt;
                    yp = yt;
                } else {

                    floatBuffer.put(curCoordCalculator.calcf(xp));
                    floatBuffer.put(curCoordCalculator.calcf(yp));
                    floatBuffer.put(primitiveColorRed);
                    floatBuffer.put(primitiveColorGreen);
                    floatBuffer.put(primitiveColorBlue);
                    floatBuffer.put(primitiveColorAlpha);

                    floatBuffer.put(curCoordCalculator.calcf(xt));
                    floatBuffer.put(curCoordCalculator.calcf(yt));
                    floatBuffer.put(primitiveColorRed);
                    floatBuffer.put(primitiveColorGreen);
                    floatBuffer.put(primitiveColorBlue);
                    floatBuffer.put(primitiveColorAlpha);

                    floatBuffer.put(curCoordCalculator.calcf(centerX));
                    floatBuffer.put(curCoordCalculator.calcf(centerY));
                    floatBuffer.put(primitiveColorRed);
                    floatBuffer.put(primitiveColorGreen);
                    floatBuffer.put(primitiveColorBlue);
                    floatBuffer.put(primitiveColorAlpha);

                    wasPrev = true;
                    xp = xt;
                    yp = yt;
                }
            }

            // Closing triangle, as in the textured branch.
            if (wasPrev) {

                float xt;
                float yt;

                if (arcDrawParams.endAngle != 360) {
                    xt = centerX + (float) Math.cos(Math.toRadians(arcDrawParams.endAngle)) * width / 2f;
                    yt = centerY - (float) Math.sin(Math.toRadians(arcDrawParams.endAngle)) * height / 2f;
                } else {
                    xt = centerX + (float) arcDrawParams.useBuffer[0][0] * width / 2f;
                    yt = centerY - (float) arcDrawParams.useBuffer[0][1] * height / 2f;
                }

                if (globalTranformActive) {
                    ptsCache2[0] = xt;
                    ptsCache2[1] = yt;
                    globalTranformMatrix.mapPoints(ptsCache2);
                    xt = ptsCache2[0];
                    yt = ptsCache2[1];
                }

                floatBuffer.put(curCoordCalculator.calcf(xp));
                floatBuffer.put(curCoordCalculator.calcf(yp));
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);

                floatBuffer.put(curCoordCalculator.calcf(xt));
                floatBuffer.put(curCoordCalculator.calcf(yt));
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);

                floatBuffer.put(curCoordCalculator.calcf(centerX));
                floatBuffer.put(curCoordCalculator.calcf(centerY));
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);
            }
        }
    }

    // Рисуем дугу контурную
    @Override
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        // Outlines the arc with the same rim points as fillArc, one line segment per sector and no
        // lines to the centre.
        ArcDrawParams drawParams = new ArcDrawParams(width, height, startAngle, arcAngle);
        applyOngoingThisGraphics();
        // Width is checked before the draw type, so a width change first draws the batch queued
        // with the old width.
        applyOngoingPrimitiveLineWidth(gl, glSurfaceView, primitiveLineWidth);
        // Two vertices of 6 floats per sector.
        applyOngoingDrawType(DrawType.LINES_COLOR, (drawParams.sectorsCount * 2) * 6, gl, glSurfaceView);

        int ox = x + transX;
        int oy = y + transY;

        int centerX = ox + width / 2;
        int centerY = oy + height / 2;

        boolean wasPrev = false;
        float xp = 0;
        float yp = 0;

        if (drawParams.startAngle > 0) {
            wasPrev = true;
            xp = centerX + (float) Math.cos(Math.toRadians(drawParams.startAngle)) * width / 2f;
            yp = centerY - (float) Math.sin(Math.toRadians(drawParams.startAngle)) * height / 2f;

            if (globalTranformActive) {
                ptsCache2[0] = xp;
                ptsCache2[1] = yp;
                globalTranformMatrix.mapPoints(ptsCache2);
                xp = ptsCache2[0];
                yp = ptsCache2[1];
            }
        }

        // Each step joins the previous rim point to the next; the first point only seeds the
        // previous point.
        for (int ind = drawParams.fromIndex; ind <= drawParams.toIndex; ind++) {

            float[] el = drawParams.useBuffer[ind % drawParams.useBuffer.length];

            float xt = centerX + el[0] * width / 2f;
            float yt = centerY - el[1] * height / 2f;

            if (globalTranformActive) {
                ptsCache2[0] = xt;
                ptsCache2[1] = yt;
                globalTranformMatrix.mapPoints(ptsCache2);
                xt = ptsCache2[0];
                yt = ptsCache2[1];
            }

            // No segment is emitted until two points are known.
            if (!wasPrev) {
                wasPrev = true;
                xp = xt;
                yp = yt;
            } else {

                floatBuffer.put(curCoordCalculator.calcf(xp));
                floatBuffer.put(curCoordCalculator.calcf(yp));
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);

                floatBuffer.put(curCoordCalculator.calcf(xt));
                floatBuffer.put(curCoordCalculator.calcf(yt));
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);

                wasPrev = true;
                xp = xt;
                yp = yt;
            }

        }

        // Final segment to the exact end angle, or back to table entry 0 when the arc ends at 360.
        if (wasPrev) {

            float xt;
            float yt;

            if (drawParams.endAngle != 360) {
                xt = centerX + (float) Math.cos(Math.toRadians(drawParams.endAngle)) * width / 2f;
                yt = centerY - (float) Math.sin(Math.toRadians(drawParams.endAngle)) * height / 2f;
            } else {
                xt = centerX + (float) drawParams.useBuffer[0][0] * width / 2f;
                yt = centerY - (float) drawParams.useBuffer[0][1] * height / 2f;
            }

            if (globalTranformActive) {
                ptsCache2[0] = xt;
                ptsCache2[1] = yt;
                globalTranformMatrix.mapPoints(ptsCache2);
                xt = ptsCache2[0];
                yt = ptsCache2[1];
            }

            floatBuffer.put(curCoordCalculator.calcf(xp));
            floatBuffer.put(curCoordCalculator.calcf(yp));
            floatBuffer.put(primitiveColorRed);
            floatBuffer.put(primitiveColorGreen);
            floatBuffer.put(primitiveColorBlue);
            floatBuffer.put(primitiveColorAlpha);

            floatBuffer.put(curCoordCalculator.calcf(xt));
            floatBuffer.put(curCoordCalculator.calcf(yt));
            floatBuffer.put(primitiveColorRed);
            floatBuffer.put(primitiveColorGreen);
            floatBuffer.put(primitiveColorBlue);
            floatBuffer.put(primitiveColorAlpha);
        }
    }

    // Рисуем закрашенный прямоугольник
    @Override
    public void fillRect(int x, int y, int width, int height) {

        // Fills a width × height box at x, y as two triangles. It goes through the bound texture's
        // palleteZone pixel when there is one, so it can share a batch with images, and otherwise
        // uses untextured vertices.
        applyOngoingThisGraphics();

        if (lastBindTexture != null && lastBindTexture.commonPart.palleteZoneX >= 0 && lastBindTexture.commonPart.palleteZoneY >= 0) {

            // Two triangles of 3 vertices with 8 floats, 48 floats in all.
            applyOngoingDrawType(DrawType.TRIS_TEXTURE, 2 * 3 * 8, gl, glSurfaceView);
            applyOngoingTexture(lastBindTexture, gl, glSurfaceView);

            int cx = lastBindTexture.commonPart.palleteZoneX;
            int cy = lastBindTexture.commonPart.palleteZoneY;
            float calcL = (float) cx / lastBindTexture.commonPart.oglPart.imgPow2Width;
            float calcT = (float) cy / lastBindTexture.commonPart.oglPart.imgPow2Height;
            float calcR = (float) (cx + 1) / lastBindTexture.commonPart.oglPart.imgPow2Width;
            float calcB = (float) (cy + 1) / lastBindTexture.commonPart.oglPart.imgPow2Height;

            int ox = x + transX;
            int oy = y + transY;

            // With a matrix the box may end up rotated or stretched, so the four mapped corners
            // are emitted rather than a box aligned to the axes.
            if (globalTranformActive) {
                ptsCache[0] = ox;
                ptsCache[1] = oy;
                ptsCache[2] = ox;
                ptsCache[3] = oy + height;
                ptsCache[4] = ox + width;
                ptsCache[5] = oy + height;
                ptsCache[6] = ox + width;
                ptsCache[7] = oy;

                globalTranformMatrix.mapPoints(ptsCache);

                ptsCache[0] = curCoordCalculator.calcf(ptsCache[0]);
                ptsCache[1] = curCoordCalculator.calcf(ptsCache[1]);
                ptsCache[2] = curCoordCalculator.calcf(ptsCache[2]);
                ptsCache[3] = curCoordCalculator.calcf(ptsCache[3]);
                ptsCache[4] = curCoordCalculator.calcf(ptsCache[4]);
                ptsCache[5] = curCoordCalculator.calcf(ptsCache[5]);
                ptsCache[6] = curCoordCalculator.calcf(ptsCache[6]);
                ptsCache[7] = curCoordCalculator.calcf(ptsCache[7]);

                floatBuffer.put(ptsCache[0]);
                floatBuffer.put(ptsCache[1]);
                floatBuffer.put(calcL);
                floatBuffer.put(calcT);
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);

                floatBuffer.put(ptsCache[2]);
                floatBuffer.put(ptsCache[3]);
                floatBuffer.put(calcL);
                floatBuffer.put(calcB);
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);

                floatBuffer.put(ptsCache[4]);
                floatBuffer.put(ptsCache[5]);
                floatBuffer.put(calcR);
                floatBuffer.put(calcB);
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);

                floatBuffer.put(ptsCache[0]);
                floatBuffer.put(ptsCache[1]);
                floatBuffer.put(calcL);
                floatBuffer.put(calcT);
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);

                floatBuffer.put(ptsCache[4]);
                floatBuffer.put(ptsCache[5]);
                floatBuffer.put(calcR);
                floatBuffer.put(calcB);
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);

                floatBuffer.put(ptsCache[6]);
                floatBuffer.put(ptsCache[7]);
                floatBuffer.put(calcR);
                floatBuffer.put(calcT);
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);
            } else {
                // Without a matrix the integer corners go through calc, in the same TL-BL-BR and
                // TL-BR-TR order.
                floatBuffer.put(curCoordCalculator.calc(ox));
                floatBuffer.put(curCoordCalculator.calc(oy));
                floatBuffer.put(calcL);
                floatBuffer.put(calcT);
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);

                floatBuffer.put(curCoordCalculator.calc(ox));
                floatBuffer.put(curCoordCalculator.calc(oy + height));
                floatBuffer.put(calcL);
                floatBuffer.put(calcB);
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);

                floatBuffer.put(curCoordCalculator.calc(ox + width));
                floatBuffer.put(curCoordCalculator.calc(oy + height));
                floatBuffer.put(calcR);
                floatBuffer.put(calcB);
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);


                floatBuffer.put(curCoordCalculator.calc(ox));
                floatBuffer.put(curCoordCalculator.calc(oy));
                floatBuffer.put(calcL);
                floatBuffer.put(calcT);
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);

                floatBuffer.put(curCoordCalculator.calc(ox + width));
                floatBuffer.put(curCoordCalculator.calc(oy + height));
                floatBuffer.put(calcR);
                floatBuffer.put(calcB);
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);

                floatBuffer.put(curCoordCalculator.calc(ox + width));
                floatBuffer.put(curCoordCalculator.calc(oy));
                floatBuffer.put(calcR);
                floatBuffer.put(calcT);
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);
            }

        } else {
            // Two triangles of 3 vertices with 6 floats, 36 floats in all.
            applyOngoingDrawType(DrawType.TRIS_COLOR, 2 * 3 * 6, gl, glSurfaceView);

            int ox = x + transX;
            int oy = y + transY;

            // Same corner mapping as the textured branch, with colour-only vertices.
            if (globalTranformActive) {
                ptsCache[0] = ox;
                ptsCache[1] = oy;
                ptsCache[2] = ox;
                ptsCache[3] = oy + height;
                ptsCache[4] = ox + width;
                ptsCache[5] = oy + height;
                ptsCache[6] = ox + width;
                ptsCache[7] = oy;

                globalTranformMatrix.mapPoints(ptsCache);

                ptsCache[0] = curCoordCalculator.calcf(ptsCache[0]);
                ptsCache[1] = curCoordCalculator.calcf(ptsCache[1]);
                ptsCache[2] = curCoordCalculator.calcf(ptsCache[2]);
                ptsCache[3] = curCoordCalculator.calcf(ptsCache[3]);
                ptsCache[4] = curCoordCalculator.calcf(ptsCache[4]);
                ptsCache[5] = curCoordCalculator.calcf(ptsCache[5]);
                ptsCache[6] = curCoordCalculator.calcf(ptsCache[6]);
                ptsCache[7] = curCoordCalculator.calcf(ptsCache[7]);

                floatBuffer.put(ptsCache[0]);
                floatBuffer.put(ptsCache[1]);
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);

                floatBuffer.put(ptsCache[2]);
                floatBuffer.put(ptsCache[3]);
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);

                floatBuffer.put(ptsCache[4]);
                floatBuffer.put(ptsCache[5]);
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);

                floatBuffer.put(ptsCache[0]);
                floatBuffer.put(ptsCache[1]);
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);

                floatBuffer.put(ptsCache[4]);
                floatBuffer.put(ptsCache[5]);
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);

                floatBuffer.put(ptsCache[6]);
                floatBuffer.put(ptsCache[7]);
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);
            } else {
                // Plain corners through calc, colour-only vertices.
                floatBuffer.put(curCoordCalculator.calc(ox));
                floatBuffer.put(curCoordCalculator.calc(oy));
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);

                floatBuffer.put(curCoordCalculator.calc(ox));
                floatBuffer.put(curCoordCalculator.calc(oy + height));
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);

                floatBuffer.put(curCoordCalculator.calc(ox + width));
                floatBuffer.put(curCoordCalculator.calc(oy + height));
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);


                floatBuffer.put(curCoordCalculator.calc(ox));
                floatBuffer.put(curCoordCalculator.calc(oy));
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);

                floatBuffer.put(curCoordCalculator.calc(ox + width));
                floatBuffer.put(curCoordCalculator.calc(oy + height));
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);

                floatBuffer.put(curCoordCalculator.calc(ox + width));
                floatBuffer.put(curCoordCalculator.calc(oy));
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);
            }
        }
    }

    // Рисуем закрашенный треугольник
    @Override
    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {

        // Fills the triangle through three points in the given order, in the same two modes as
        // fillRect.
        applyOngoingThisGraphics();

        if (lastBindTexture != null && lastBindTexture.commonPart.palleteZoneX >= 0 && lastBindTexture.commonPart.palleteZoneY >= 0) {

            // One triangle: 3 vertices of 8 floats.
            applyOngoingDrawType(DrawType.TRIS_TEXTURE, 1 * 3 * 8, gl, glSurfaceView);
            applyOngoingTexture(lastBindTexture, gl, glSurfaceView);

            int cx = lastBindTexture.commonPart.palleteZoneX;
            int cy = lastBindTexture.commonPart.palleteZoneY;
            float calcL = (float) cx / lastBindTexture.commonPart.oglPart.imgPow2Width;
            float calcT = (float) cy / lastBindTexture.commonPart.oglPart.imgPow2Height;
            float calcR = (float) (cx + 1) / lastBindTexture.commonPart.oglPart.imgPow2Width;
            float calcB = (float) (cy + 1) / lastBindTexture.commonPart.oglPart.imgPow2Height;

            int ox1 = x1 + transX;
            int oy1 = y1 + transY;
            int ox2 = x2 + transX;
            int oy2 = y2 + transY;
            int ox3 = x3 + transX;
            int oy3 = y3 + transY;

            // All three points are mapped in one mapPoints call on the 6-float cache.
            if (globalTranformActive) {
                ptsCache3[0] = ox1;
                ptsCache3[1] = oy1;
                ptsCache3[2] = ox2;
                ptsCache3[3] = oy2;
                ptsCache3[4] = ox3;
                ptsCache3[5] = oy3;

                globalTranformMatrix.mapPoints(ptsCache3);

                ptsCache3[0] = curCoordCalculator.calcf(ptsCache3[0]);
                ptsCache3[1] = curCoordCalculator.calcf(ptsCache3[1]);
                ptsCache3[2] = curCoordCalculator.calcf(ptsCache3[2]);
                ptsCache3[3] = curCoordCalculator.calcf(ptsCache3[3]);
                ptsCache3[4] = curCoordCalculator.calcf(ptsCache3[4]);
                ptsCache3[5] = curCoordCalculator.calcf(ptsCache3[5]);

                floatBuffer.put(ptsCache3[0]);
                floatBuffer.put(ptsCache3[1]);
                // The three vertices take three corners of the texel, so all of them sample the
                // palleteZone pixel.
                floatBuffer.put(calcL);
                floatBuffer.put(calcT);
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);

                floatBuffer.put(ptsCache3[2]);
                floatBuffer.put(ptsCache3[3]);
                floatBuffer.put(calcL);
                floatBuffer.put(calcB);
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);

                floatBuffer.put(ptsCache3[4]);
                floatBuffer.put(ptsCache3[5]);
                floatBuffer.put(calcR);
                floatBuffer.put(calcB);
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);
            } else {
                floatBuffer.put(curCoordCalculator.calc(ox1));
                floatBuffer.put(curCoordCalculator.calc(oy1));
                floatBuffer.put(calcL);
                floatBuffer.put(calcT);
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);

                floatBuffer.put(curCoordCalculator.calc(ox2));
                floatBuffer.put(curCoordCalculator.calc(oy2));
                floatBuffer.put(calcL);
                floatBuffer.put(calcB);
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);

                floatBuffer.put(curCoordCalculator.calc(ox3));
                floatBuffer.put(curCoordCalculator.calc(oy3));
                floatBuffer.put(calcR);
                floatBuffer.put(calcB);
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);
            }

        } else {
            // One triangle: 3 vertices of 6 floats.
            applyOngoingDrawType(DrawType.TRIS_COLOR, 1 * 3 * 6, gl, glSurfaceView);

            int ox1 = x1 + transX;
            int oy1 = y1 + transY;
            int ox2 = x2 + transX;
            int oy2 = y2 + transY;
            int ox3 = x3 + transX;
            int oy3 = y3 + transY;

            if (globalTranformActive) {
                ptsCache3[0] = ox1;
                ptsCache3[1] = oy1;
                ptsCache3[2] = ox2;
                ptsCache3[3] = oy2;
                ptsCache3[4] = ox3;
                ptsCache3[5] = oy3;

                globalTranformMatrix.mapPoints(ptsCache3);

                ptsCache3[0] = curCoordCalculator.calcf(ptsCache3[0]);
                ptsCache3[1] = curCoordCalculator.calcf(ptsCache3[1]);
                ptsCache3[2] = curCoordCalculator.calcf(ptsCache3[2]);
                ptsCache3[3] = curCoordCalculator.calcf(ptsCache3[3]);
                ptsCache3[4] = curCoordCalculator.calcf(ptsCache3[4]);
                ptsCache3[5] = curCoordCalculator.calcf(ptsCache3[5]);

                floatBuffer.put(ptsCache3[0]);
                floatBuffer.put(ptsCache3[1]);
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);

                floatBuffer.put(ptsCache3[2]);
                floatBuffer.put(ptsCache3[3]);
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);

                floatBuffer.put(ptsCache3[4]);
                floatBuffer.put(ptsCache3[5]);
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);
            } else {
                floatBuffer.put(curCoordCalculator.calc(ox1));
                floatBuffer.put(curCoordCalculator.calc(oy1));
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);

                floatBuffer.put(curCoordCalculator.calc(ox2));
                floatBuffer.put(curCoordCalculator.calc(oy2));
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);

                floatBuffer.put(curCoordCalculator.calc(ox3));
                floatBuffer.put(curCoordCalculator.calc(oy3));
                floatBuffer.put(primitiveColorRed);
                floatBuffer.put(primitiveColorGreen);
                floatBuffer.put(primitiveColorBlue);
                floatBuffer.put(primitiveColorAlpha);
            }
        }
    }

    // Рисуем контурный прямоугольник
    @Override
    public void drawRect(int x, int y, int width, int height) {
        // Outlines the box with four GL_LINES segments, left, bottom, right and top, each written
        // as its own vertex pair.
        applyOngoingThisGraphics();
        applyOngoingPrimitiveLineWidth(gl, glSurfaceView, primitiveLineWidth);
        // 4 × 3 × 4 is 48 floats, the same as 4 segments × 2 vertices × 6 floats.
        applyOngoingDrawType(DrawType.LINES_COLOR, 4 * 3 * 4, gl, glSurfaceView);

        int ox = x + transX;
        int oy = y + transY;

        // Mapped corners are reused, each twice, to form the four closed edges.
        if (globalTranformActive) {
            ptsCache[0] = ox;
            ptsCache[1] = oy;
            ptsCache[2] = ox;
            ptsCache[3] = oy + height;
            ptsCache[4] = ox + width;
            ptsCache[5] = oy + height;
            ptsCache[6] = ox + width;
            ptsCache[7] = oy;

            globalTranformMatrix.mapPoints(ptsCache);

            ptsCache[0] = curCoordCalculator.calcf(ptsCache[0]);
            ptsCache[1] = curCoordCalculator.calcf(ptsCache[1]);
            ptsCache[2] = curCoordCalculator.calcf(ptsCache[2]);
            ptsCache[3] = curCoordCalculator.calcf(ptsCache[3]);
            ptsCache[4] = curCoordCalculator.calcf(ptsCache[4]);
            ptsCache[5] = curCoordCalculator.calcf(ptsCache[5]);
            ptsCache[6] = curCoordCalculator.calcf(ptsCache[6]);
            ptsCache[7] = curCoordCalculator.calcf(ptsCache[7]);

            floatBuffer.put(ptsCache[0]);
            floatBuffer.put(ptsCache[1]);
            floatBuffer.put(primitiveColorRed);
            floatBuffer.put(primitiveColorGreen);
            floatBuffer.put(primitiveColorBlue);
            floatBuffer.put(primitiveColorAlpha);

            floatBuffer.put(ptsCache[2]);
            floatBuffer.put(ptsCache[3]);
            floatBuffer.put(primitiveColorRed);
            floatBuffer.put(primitiveColorGreen);
            floatBuffer.put(primitiveColorBlue);
            floatBuffer.put(primitiveColorAlpha);

            floatBuffer.put(ptsCache[2]);
            floatBuffer.put(ptsCache[3]);
            floatBuffer.put(primitiveColorRed);
            floatBuffer.put(primitiveColorGreen);
            floatBuffer.put(primitiveColorBlue);
            floatBuffer.put(primitiveColorAlpha);

            floatBuffer.put(ptsCache[4]);
            floatBuffer.put(ptsCache[5]);
            floatBuffer.put(primitiveColorRed);
            floatBuffer.put(primitiveColorGreen);
            floatBuffer.put(primitiveColorBlue);
            floatBuffer.put(primitiveColorAlpha);

            floatBuffer.put(ptsCache[4]);
            floatBuffer.put(ptsCache[5]);
            floatBuffer.put(primitiveColorRed);
            floatBuffer.put(primitiveColorGreen);
            floatBuffer.put(primitiveColorBlue);
            floatBuffer.put(primitiveColorAlpha);

            floatBuffer.put(ptsCache[6]);
            floatBuffer.put(ptsCache[7]);
            floatBuffer.put(primitiveColorRed);
            floatBuffer.put(primitiveColorGreen);
            floatBuffer.put(primitiveColorBlue);
            floatBuffer.put(primitiveColorAlpha);

            floatBuffer.put(ptsCache[6]);
            floatBuffer.put(ptsCache[7]);
            floatBuffer.put(primitiveColorRed);
            floatBuffer.put(primitiveColorGreen);
            floatBuffer.put(primitiveColorBlue);
            floatBuffer.put(primitiveColorAlpha);

            floatBuffer.put(ptsCache[0]);
            floatBuffer.put(ptsCache[1]);
            floatBuffer.put(primitiveColorRed);
            floatBuffer.put(primitiveColorGreen);
            floatBuffer.put(primitiveColorBlue);
            floatBuffer.put(primitiveColorAlpha);
        } else {
            // Corners sit at x and x + width, y and y + height after translation; each edge
            // repeats its end corner as the next edge's start.
            floatBuffer.put(curCoordCalculator.calc(ox));
            floatBuffer.put(curCoordCalculator.calc(oy));
            floatBuffer.put(primitiveColorRed);
            floatBuffer.put(primitiveColorGreen);
            floatBuffer.put(primitiveColorBlue);
            floatBuffer.put(primitiveColorAlpha);

            floatBuffer.put(curCoordCalculator.calc(ox));
            floatBuffer.put(curCoordCalculator.calc(oy + height));
            floatBuffer.put(primitiveColorRed);
            floatBuffer.put(primitiveColorGreen);
            floatBuffer.put(primitiveColorBlue);
            floatBuffer.put(primitiveColorAlpha);

            floatBuffer.put(curCoordCalculator.calc(ox));
            floatBuffer.put(curCoordCalculator.calc(oy + height));
            floatBuffer.put(primitiveColorRed);
            floatBuffer.put(primitiveColorGreen);
            floatBuffer.put(primitiveColorBlue);
            floatBuffer.put(primitiveColorAlpha);

            floatBuffer.put(curCoordCalculator.calc(ox + width));
            floatBuffer.put(curCoordCalculator.calc(oy + height));
            floatBuffer.put(primitiveColorRed);
            floatBuffer.put(primitiveColorGreen);
            floatBuffer.put(primitiveColorBlue);
            floatBuffer.put(primitiveColorAlpha);

            floatBuffer.put(curCoordCalculator.calc(ox + width));
            floatBuffer.put(curCoordCalculator.calc(oy + height));
            floatBuffer.put(primitiveColorRed);
            floatBuffer.put(primitiveColorGreen);
            floatBuffer.put(primitiveColorBlue);
            floatBuffer.put(primitiveColorAlpha);

            floatBuffer.put(curCoordCalculator.calc(ox + width));
            floatBuffer.put(curCoordCalculator.calc(oy));
            floatBuffer.put(primitiveColorRed);
            floatBuffer.put(primitiveColorGreen);
            floatBuffer.put(primitiveColorBlue);
            floatBuffer.put(primitiveColorAlpha);

            floatBuffer.put(curCoordCalculator.calc(ox + width));
            floatBuffer.put(curCoordCalculator.calc(oy));
            floatBuffer.put(primitiveColorRed);
            floatBuffer.put(primitiveColorGreen);
            floatBuffer.put(primitiveColorBlue);
            floatBuffer.put(primitiveColorAlpha);

            floatBuffer.put(curCoordCalculator.calc(ox));
            floatBuffer.put(curCoordCalculator.calc(oy));
            floatBuffer.put(primitiveColorRed);
            floatBuffer.put(primitiveColorGreen);
            floatBuffer.put(primitiveColorBlue);
            floatBuffer.put(primitiveColorAlpha);
        }
    }

    // Рисуем линию
    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        // Queues one GL_LINES segment between the two translated points in the primitive colour.
        applyOngoingThisGraphics();
        applyOngoingPrimitiveLineWidth(gl, glSurfaceView, primitiveLineWidth);
        // Two vertices of 6 floats, 12 floats.
        applyOngoingDrawType(DrawType.LINES_COLOR, 2 * 3 * 2, gl, glSurfaceView);

        int ox1 = x1 + transX;
        int oy1 = y1 + transY;
        int ox2 = x2 + transX;
        int oy2 = y2 + transY;

        // With a matrix both end points are mapped together, then scaled by calcf.
        if (globalTranformActive) {
            ptsCache4[0] = ox1;
            ptsCache4[1] = oy1;
            ptsCache4[2] = ox2;
            ptsCache4[3] = oy2;

            globalTranformMatrix.mapPoints(ptsCache4);

            ptsCache4[0] = curCoordCalculator.calcf(ptsCache4[0]);
            ptsCache4[1] = curCoordCalculator.calcf(ptsCache4[1]);
            ptsCache4[2] = curCoordCalculator.calcf(ptsCache4[2]);
            ptsCache4[3] = curCoordCalculator.calcf(ptsCache4[3]);

            floatBuffer.put(ptsCache4[0]);
            floatBuffer.put(ptsCache4[1]);
            floatBuffer.put(primitiveColorRed);
            floatBuffer.put(primitiveColorGreen);
            floatBuffer.put(primitiveColorBlue);
            floatBuffer.put(primitiveColorAlpha);

            floatBuffer.put(ptsCache4[2]);
            floatBuffer.put(ptsCache4[3]);
            floatBuffer.put(primitiveColorRed);
            floatBuffer.put(primitiveColorGreen);
            floatBuffer.put(primitiveColorBlue);
            floatBuffer.put(primitiveColorAlpha);
        } else {
            floatBuffer.put(curCoordCalculator.calc(ox1));
            floatBuffer.put(curCoordCalculator.calc(oy1));
            floatBuffer.put(primitiveColorRed);
            floatBuffer.put(primitiveColorGreen);
            floatBuffer.put(primitiveColorBlue);
            floatBuffer.put(primitiveColorAlpha);

            floatBuffer.put(curCoordCalculator.calc(ox2));
            floatBuffer.put(curCoordCalculator.calc(oy2));
            floatBuffer.put(primitiveColorRed);
            floatBuffer.put(primitiveColorGreen);
            floatBuffer.put(primitiveColorBlue);
            floatBuffer.put(primitiveColorAlpha);
        }
    }

    // Рисуем строку (выводятся только цифры)
    @Override
    public void drawString(String string, int x, int y, int anchor) {
        // Only digits produce output: each one is drawn as a polyline from
        // GraphicsOpenGLPrimitiveSupport.numbersArray, scaled by primitiveLineWidth. Other
        // characters are skipped without moving the pen, and anchor is ignored.
        applyOngoingThisGraphics();

        int ox = x + transX;
        int oy = y + transY;

        for (char ch : string.toCharArray()) {
            if (Character.isDigit(ch)) {
                // The digit's value indexes numbersArray.
                int digit = Integer.valueOf(Character.toString(ch));
                // Reserves one segment of 2 vertices × 6 floats per glyph point, one more segment
                // than is drawn. The check runs per digit, so a long string can flush part-way.
                applyOngoingDrawType(DrawType.LINES_COLOR, GraphicsOpenGLPrimitiveSupport.numbersArray[digit].length * 6 * 2, gl, glSurfaceView);

                if (globalTranformActive) {

                    float[][] arr = GraphicsOpenGLPrimitiveSupport.numbersArray[digit];
                    // Consecutive glyph points form the segments: n points give n − 1 GL_LINES
                    // pairs.
                    for (int k = 0; k < arr.length - 1; k++) {
                        float[] el = arr[k];
                        // Glyph points are multiplied by the line width and added to the pen
                        // position: point (1, 2) at width 3 from pen (10, 20) lands on (13, 26).
                        ptsCache4[0] = el[0] * primitiveLineWidth + ox;
                        ptsCache4[1] = el[1] * primitiveLineWidth + oy;
                        el = arr[k + 1];
                        ptsCache4[2] = el[0] * primitiveLineWidth + ox;
                        ptsCache4[3] = el[1] * primitiveLineWidth + oy;

                        globalTranformMatrix.mapPoints(ptsCache4);

                        ptsCache4[0] = curCoordCalculator.calcf(ptsCache4[0]);
                        ptsCache4[1] = curCoordCalculator.calcf(ptsCache4[1]);
                        ptsCache4[2] = curCoordCalculator.calcf(ptsCache4[2]);
                        ptsCache4[3] = curCoordCalculator.calcf(ptsCache4[3]);

                        floatBuffer.put(ptsCache4[0]);
                        floatBuffer.put(ptsCache4[1]);
                        floatBuffer.put(primitiveColorRed);
                        floatBuffer.put(primitiveColorGreen);
                        floatBuffer.put(primitiveColorBlue);
                        floatBuffer.put(primitiveColorAlpha);

                        floatBuffer.put(ptsCache4[2]);
                        floatBuffer.put(ptsCache4[3]);
                        floatBuffer.put(primitiveColorRed);
                        floatBuffer.put(primitiveColorGreen);
                        floatBuffer.put(primitiveColorBlue);
                        floatBuffer.put(primitiveColorAlpha);
                    }
                } else {
                    // Same strokes without a matrix, each end point scaled by calcf.
                    float[][] arr = GraphicsOpenGLPrimitiveSupport.numbersArray[digit];
                    for (int k = 0; k < arr.length - 1; k++) {
                        float[] el = arr[k];
                        floatBuffer.put(curCoordCalculator.calcf(el[0] * primitiveLineWidth + ox));
                        floatBuffer.put(curCoordCalculator.calcf(el[1] * primitiveLineWidth + oy));
                        floatBuffer.put(primitiveColorRed);
                        floatBuffer.put(primitiveColorGreen);
                        floatBuffer.put(primitiveColorBlue);
                        floatBuffer.put(primitiveColorAlpha);

                        el = arr[k + 1];
                        floatBuffer.put(curCoordCalculator.calcf(el[0] * primitiveLineWidth + ox));
                        floatBuffer.put(curCoordCalculator.calcf(el[1] * primitiveLineWidth + oy));
                        floatBuffer.put(primitiveColorRed);
                        floatBuffer.put(primitiveColorGreen);
                        floatBuffer.put(primitiveColorBlue);
                        floatBuffer.put(primitiveColorAlpha);
                    }
                }
                // Each digit moves the pen right by 8 line widths, 24 units at width 3.
                ox += primitiveLineWidth * 8;
            }
        }
    }

    // Рисуем символ
    @Override
    public void drawChar(char character, int x, int y, int anchor) {
        // Goes through drawString, so only a digit character is drawn.
        drawString(String.valueOf(character), x, y, anchor);
    }

    // Рисуем символы
    @Override
    public void drawChars(char[] data, int offset1, int length, int x, int y, int anchor) {
        // Builds a string from length characters starting at offset1; String.valueOf throws if
        // that range falls outside data.
        drawString(String.valueOf(data, offset1, length), x, y, anchor);
    }

    // Рисуем прямоугольник (скруглений нет)
    @Override
    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        // Delegates with the same box, so the outline colour and line width follow drawRect.
        drawRect(x, y, width, height);
    }

    // Рисуем подстроку
    @Override
    public void drawSubstring(String str, int offset1, int len, int x, int y, int anchor) {
        // substring takes offset1 up to offset1 + len, exclusive, and throws if that range falls
        // outside str.
        drawString(str.substring(offset1, offset1 + len), x, y, anchor);
    }

    // Рисуем закрашенный прямоугольник (скруглений нет)
    @Override
    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        // Delegates to fillRect, so it too uses the palleteZone pixel when the bound texture has
        // one.
        fillRect(x, y, width, height);
    }

    /**
     * Drops this context's GL references only; queued vertices stay in the shared buffer and are
     * drawn by the next flushDrawing.
     */
    @Override
    public void dispose() {
        gl = null;
        glSurfaceView = null;
    }

    // Сдвиг начала координат
    @Override
    public void translate(int dx, int dy) {
        // Offsets add up: translate(10, 0) twice gives transX 20. While a matrix is active the
        // offset moves into it at once, so later rotate and scale calls turn about the translated
        // origin.
        transX += dx;
        transY += dy;
        if (globalTranformActive) {
            consumeCurrentTranslate();
        }
    }

    @Override
    public int getTranslateX() {
        // With a matrix active this is only the translation not yet moved into it, which
        // consumeCurrentTranslate keeps at 0.
        return transX;
    }

    @Override
    public int getTranslateY() {
        return transY;
    }

    @Override
    public int getClipHeight() {
        return clipH;
    }

    @Override
    public int getClipWidth() {
        return clipW;
    }

    @Override
    public int getClipX() {
        return clipX;
    }

    @Override
    public int getClipY() {
        return clipY;
    }

    @Override
    public int getBlendColor() {
        return blendColor;
    }

    /**
     * Drops the alpha byte: 0x80FF0000 gives 0xFF0000.
     */
    @Override
    public int getColor() {
        return primitiveColor & 0x00FFFFFF;
    }

    @Override
    public int getColorAlpha() {
        // Returns packed ARGB, not premultiplied.
        return primitiveColor;
    }

    @Override
    public int getAlphaComponent() {
        // A right shift keeps the sign, so the mask is needed: 0x80FF0000 gives 0x80, which is
        // 128.
        return (primitiveColor >> 24) & 0xFF;
    }

    @Override
    public int getBlueComponent() {
        return primitiveColor & 0xFF;
    }

    @Override
    public int getGreenComponent() {
        return (primitiveColor >> 8) & 0xFF;
    }

    @Override
    public int getRedComponent() {
        return (primitiveColor >> 16) & 0xFF;
    }

    @Override
    public void setColor(int RGB) {
        // Alpha is forced to 255, so setColor(0x12345678) stores 0xFF345678.
        primitiveColor = (RGB & 0x00FFFFFF) | 0xFF000000;
        primitiveColorRed = Color.red(primitiveColor & 0x00FFFFFF) / 255f;
        primitiveColorGreen = Color.green(primitiveColor & 0x00FFFFFF) / 255f;
        primitiveColorBlue = Color.blue(primitiveColor & 0x00FFFFFF) / 255f;
        // Opaque, so the components need no premultiplying.
        primitiveColorAlpha = 1f;
    }

    @Override
    public void setColor(int red, int green, int blue) {
        // Color.rgb packs the three parts, and the float components are the arguments divided by
        // 255.
        int argb = 0x00FFFFFF & Color.rgb(red, green, blue);
        primitiveColor = argb | 0xFF000000;
        primitiveColorRed = red / 255f;
        primitiveColorGreen = green / 255f;
        primitiveColorBlue = blue / 255f;
        primitiveColorAlpha = 1f;
    }

    @Override
    public void setBlendColor(int argb) {
        // The float components are premultiplied by alpha: 0x80FF0000 gives alpha 128/255, about
        // 0.502, and red about 0.502, with green and blue 0. Image vertices carry these values.
        blendColor = argb;
        blendColorRed = Color.red(argb) / 255f;
        blendColorGreen = Color.green(argb) / 255f;
        blendColorBlue = Color.blue(argb) / 255f;
        blendColorAlpha = Color.alpha(argb) / 255f;
        blendColorRed *= blendColorAlpha;
        blendColorGreen *= blendColorAlpha;
        blendColorBlue *= blendColorAlpha;
    }

    @Override
    public void setColorAlpha(int argb) {
        // Stores the ARGB as given and premultiplies only the float components, so getRedComponent
        // still returns the byte before multiplying.
        primitiveColor = argb;
        primitiveColorRed = Color.red(argb) / 255f;
        primitiveColorGreen = Color.green(argb) / 255f;
        primitiveColorBlue = Color.blue(argb) / 255f;
        primitiveColorAlpha = Color.alpha(argb) / 255f;
        primitiveColorRed *= primitiveColorAlpha;
        primitiveColorGreen *= primitiveColorAlpha;
        primitiveColorBlue *= primitiveColorAlpha;
    }

    @Override
    public int getDrawCallsCount() {
        // Static count shared by all instances.
        return GraphicsOpenGL.drawsCount;
    }

    @Override
    public void setLineWidth(int lineWidth) {
        // Only stored here; the next line draw compares it with lastPrimitiveLineWidth and flushes
        // if it differs.
        primitiveLineWidth = lineWidth;
    }

    @Override
    public void setClip(int x, int y, int width, int height) {
        // Draws the pending vertices under the old clip right away. The new clip replaces the old
        // one rather than intersecting with it, and applyOngoingThisGraphics applies it again on
        // each draw.
        applyOngoingClip(gl, glSurfaceView, x, y, width, height);
        clipX = x;
        clipY = y;
        clipW = width;
        clipH = height;
    }

    @Override
    public GraphicsTransformSave saveTransform(GraphicsTransformSave graphicsTransformSave) {
        // Reuses the given holder when it is a GraphicsTransformSaveOpenGL, otherwise allocates
        // one; the returned object is what restoreTransform expects back.
        if (graphicsTransformSave == null || !(graphicsTransformSave instanceof GraphicsTransformSaveOpenGL)) {
            graphicsTransformSave = new GraphicsTransformSaveOpenGL();
        }
        // matrixSave.set copies the values, so later rotate or scale calls do not change the
        // snapshot.
        if (((GraphicsTransformSaveOpenGL) graphicsTransformSave).matrixSave == null) {
            ((GraphicsTransformSaveOpenGL) graphicsTransformSave).matrixSave = new Matrix();
        }
        ((GraphicsTransformSaveOpenGL) graphicsTransformSave).matrixSave.set(globalTranformMatrix);
        ((GraphicsTransformSaveOpenGL) graphicsTransformSave).matrixActiveSave = globalTranformActive;
        ((GraphicsTransformSaveOpenGL) graphicsTransformSave).transXSave = transX;
        ((GraphicsTransformSaveOpenGL) graphicsTransformSave).transYSave = transY;
        // Returning the holder lets a caller reuse one object across frames without allocating.
        return graphicsTransformSave;
    }

    @Override
    public void restoreTransform(GraphicsTransformSave graphicsTransformSave) {
        // A null or foreign holder leaves the transform unchanged.
        if (graphicsTransformSave != null && graphicsTransformSave instanceof GraphicsTransformSaveOpenGL) {
            globalTranformMatrix.set(((GraphicsTransformSaveOpenGL) graphicsTransformSave).matrixSave);
            globalTranformActive = ((GraphicsTransformSaveOpenGL) graphicsTransformSave).matrixActiveSave;
            transX = ((GraphicsTransformSaveOpenGL) graphicsTransformSave).transXSave;
            transY = ((GraphicsTransformSaveOpenGL) graphicsTransformSave).transYSave;
        }
    }

    @Override
    public void rotate(double angleDegrees) {
        // Zero is skipped so the matrix is not activated for nothing. Otherwise the translation is
        // moved in first and the rotation runs before it, about the translated origin: after
        // translate(100, 50), rotate(90) turns drawings about (100, 50).
        if (angleDegrees != 0) {
            consumeCurrentTranslate();
            globalTranformMatrix.preRotate((float) angleDegrees);
        }
    }

    @Override
    public void scale(double scaleX, double scaleY) {
        // A scale of 1 on both axes is skipped; otherwise it acts in the translated frame: after
        // translate(10, 0), scale(2, 2) draws point (5, 0) at (20, 0).
        if (scaleX != 1 || scaleY != 1) {
            consumeCurrentTranslate();
            globalTranformMatrix.preScale((float) scaleX, (float) scaleY);
        }
    }

    @Override
    public void resetTransform() {
        // Clears the matrix and the translation together; clip, colours and line width are kept.
        globalTranformActive = false;
        globalTranformMatrix.reset();
        transX = 0;
        transY = 0;
    }

    /**
     * Turns the matrix on at first use, starting from identity so an old inactive matrix is not
     * reused. It then moves transX and transY into the matrix and zeroes them, so each offset is
     * counted once.
     */
    private void consumeCurrentTranslate() {
        if (!globalTranformActive) {
            globalTranformActive = true;
            globalTranformMatrix.reset();
        }
        globalTranformMatrix.preTranslate(transX, transY);
        transX = 0;
        transY = 0;
    }

    /**
     * Turns a start angle and an arc length in degrees into a range of entries of a precomputed
     * unit-circle table, and the number of triangles or segments the arc needs.
     */
    private class ArcDrawParams {

        /**
         * Unit-circle points as x, y pairs; the index formulas below treat entry i as lying at i ×
         * 360 / length degrees.
         */
        final float[][] useBuffer;

        /**
         * Start lies in [0, 360), and end is start plus the arc, up to 720 when the arc crosses 0
         * degrees; an end of exactly 360 is handled as closing at entry 0.
         */
        final int startAngle;
        final int endAngle;

        /**
         * Callers multiply this by vertices and floats per vertex to reserve buffer space.
         */
        final int sectorsCount;

        /**
         * Inclusive range of table entries on the arc; toIndex may exceed the table length and
         * callers wrap it with %.
         */
        final int fromIndex;
        final int toIndex;

        ArcDrawParams(int width, int height, int startAngle, int arcAngle) {

            // Table resolution depends on the arc's larger side relative to the larger game-screen
            // side, so bigger arcs get more rim points.
            Size gameScreenSize = LastLimitActivity.instance.getGameScreenSize();
            float maxScreenSize = Math.max(gameScreenSize.width, gameScreenSize.height);
            float maxArcSize = Math.max(width, height);

            float arcScreenProportion = maxArcSize / maxScreenSize;
            // On an 800-wide screen, a 100-wide arc gives 0.125, the small table; 300 gives 0.375,
            // the medium one; 600 gives 0.75, the big one.
            if (arcScreenProportion < 0.20) {
                useBuffer = GraphicsOpenGLPrimitiveSupport.circleBufferSmall;
            } else if (arcScreenProportion < 0.60) {
                this.useBuffer = GraphicsOpenGLPrimitiveSupport.circleBufferMedium;
            } else {
                useBuffer = GraphicsOpenGLPrimitiveSupport.circleBufferBig;
            }

            int fromIndex = 0;
            int toIndex = useBuffer.length - 1;

            // Java's % keeps the sign, so −90 stays −90 here and becomes 270 below.
            startAngle = startAngle % 360;
            // A non-zero arc is brought into (0, 360]: −90 becomes 270, and 720 becomes 360, a
            // full circle. An arc of 0 stays 0.
            if (arcAngle != 0) {
                arcAngle = arcAngle % 360;
                if (arcAngle < 0) {
                    arcAngle = 360 + arcAngle;
                }
                if (arcAngle == 0) {
                    arcAngle = 360;
                }
            }
            if (startAngle < 0) {
                startAngle = 360 + startAngle;
            }

            // A local end is needed for the index formulas before the final fields are set.
            int endAngle = startAngle + arcAngle;

            if (startAngle > 0) {
                // First entry at or after the start angle: with a 36-entry table, start 45 gives
                // ceil(4.5) = 5.
                fromIndex = (int) Math.ceil((float) this.useBuffer.length * startAngle / 360);
            }

            if (endAngle != 360) {
                // Last entry at or before the end angle: end 135 gives floor(13.5) = 13. For an
                // end of exactly 360 the default length − 1 stays, and the closing point is entry
                // 0.
                toIndex = (int) Math.floor((float) endAngle * this.useBuffer.length / 360);
            }

            // One extra sector for the exact start point when start is not 0, plus one per entry
            // in the range. Start 45 and arc 90 on 36 entries give 1 + 9 = 10: start to 5, eight
            // steps from 5 to 13, and 13 to the end.
            int sectorsCount = (startAngle != 0 ? 1 : 0) + (toIndex - fromIndex + 1);

            this.fromIndex = fromIndex;
            this.toIndex = toIndex;
            this.startAngle = startAngle;
            // Computed again from the normalised values; it equals the local endAngle.
            this.endAngle = startAngle + arcAngle;
            this.sectorsCount = sectorsCount;
        }
    }

    /**
     * Layout and primitive of the pending batch; batches of different types are drawn by separate
     * glDrawArrays calls.
     */
    private enum DrawType {
        /**
         * No batch is open.
         */
        UNDEF,
        /**
         * Textured triangles, used for images and palleteZone fills.
         */
        TRIS_TEXTURE,
        /**
         * Untextured triangles, 6 floats per vertex.
         */
        TRIS_COLOR,
        /**
         * Untextured line pairs, 6 floats per vertex, drawn at lastPrimitiveLineWidth.
         */
        LINES_COLOR,
    }

    // Расчет координат
    private interface CoordCalculator {

        /**
         * Called from init with the context's scale; the identity implementation ignores it.
         */
        void setScale(float scale);

        /**
         * Used for integer logical coordinates when no matrix is active.
         */
        int calc(int value);

        /**
         * Used for points that come out of a matrix or a circle table.
         */
        float calcf(float value);
    }

}
