/*
 * Wraps one GLES 2.0 program that samples a texture across a four-vertex triangle strip, either
 * onto whatever framebuffer is bound or into an offscreen RGBA texture owned by the filter.
 * Callers run onInit and then onSizeChanged on the GL thread before drawing; until onInit sets
 * isInitialized, both draw methods do nothing. Subclasses pass their own shader text to the second
 * constructor and set extra uniforms in onDraw, which runs after the input texture is bound and
 * before glDrawArrays. onDestroy frees the framebuffer and program and clears isInitialized, so
 * onInit must run again before the next draw.
 */
package glfilter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

import glutil.LocationManager2;

/**
 * Base of the watermark filters: one shader program (aPosition / aTextureCoord / inputTexture)
 * drawing a texture to the screen (drawFrame) or into the filter's own framebuffer
 * (drawToFramebuffer, which returns the framebuffer's texture). GL work queued with
 * runOnDraw runs on the GL thread before the next draw. Filters of one chain share a state
 * object.
 */
public class GLFilter {

    /**
     * Only xy of aTextureCoord is read; onDrawTexture feeds two floats per vertex, so GL fills z
     * and w with 0 and 1.
     */
    private static final String VERTEX_SHADER = "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = aPosition;\n"
            + "    textureCoordinate = aTextureCoord.xy;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputTexture, textureCoordinate);\n"
            + "}\n";

    protected final Context context;
    protected final String vertexShader;
    protected final String fragmentShader;
    /**
     * Handles stay -1 until onInit; programHandle becomes 0 instead if compiling or linking fails.
     */
    protected int programHandle = -1;
    protected int positionHandle = -1;
    protected int textureCoordinateHandle = -1;
    protected int inputTextureHandle = -1;
    protected boolean isInitialized;
    /**
     * When false, both draw methods skip: drawFrame returns false and drawToFramebuffer hands back
     * its input texture, so a chain passes the frame through unchanged.
     */
    protected boolean filterEnabled = true;
    protected int[] frameBuffers;
    protected int[] frameBufferTextures;
    protected int frameWidth;
    protected int frameHeight;

    /**
     * Tasks may be queued from any thread; the list itself is the lock shared by runOnDraw and
     * runPendingTasks.
     */
    private final LinkedList<Runnable> pendingTasks = new LinkedList<>();
    /**
     * Only stored and returned here; what the object means is up to the filters that share it.
     */
    private Object sharedState;

    public GLFilter(Context context) {
        this(context, VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public GLFilter(Context context, String vertexShader, String fragmentShader) {
        this.context = context;
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /** Builds the program; must run on the GL thread. */
    public void onInit() {
        programHandle = LocationManager2.createProgram(vertexShader, fragmentShader);
        positionHandle = GLES20.glGetAttribLocation(programHandle, "aPosition");
        textureCoordinateHandle = GLES20.glGetAttribLocation(programHandle, "aTextureCoord");
        inputTextureHandle = GLES20.glGetUniformLocation(programHandle, "inputTexture");
        isInitialized = true;
    }

    public Object getSharedState() {
        return sharedState;
    }

    public void setSharedState(Object sharedState) {
        this.sharedState = sharedState;
    }

    public void runOnDraw(Runnable task) {
        synchronized (pendingTasks) {
            pendingTasks.addLast(task);
        }
    }

    /**
     * Runs on the GL thread with the program already in use, so queued tasks can set its uniforms.
     * The lock is held while tasks run: another thread calling runOnDraw waits, and a task that
     * queues a new one on this thread gets it run in the same pass.
     */
    protected void runPendingTasks() {
        synchronized (pendingTasks) {
            while (!pendingTasks.isEmpty()) {
                pendingTasks.removeFirst().run();
            }
        }
    }

    /** Sizes the viewport and (re)creates the filter's framebuffer. */
    public void onSizeChanged(int width, int height) {
        frameWidth = width;
        frameHeight = height;
        // The old framebuffer goes first, so a size of 0 or less leaves none. For example, after
        // onSizeChanged(0, 720), drawToFramebuffer just returns its input texture.
        destroyFramebuffer();
        if (width <= 0 || height <= 0) {
            return;
        }
        frameBuffers = new int[1];
        frameBufferTextures = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffers, 0);
        GLES20.glGenTextures(1, frameBufferTextures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTextures[0]);
        // Null data only allocates width x height RGBA storage; its content is undefined until a
        // draw fills it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, frameBufferTextures[0], 0);
        // Rebinding framebuffer 0 makes later drawing go to the default target, not into this
        // texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /** Draws the texture to the current target; false when not drawn. */
    public boolean drawFrame(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        if (!isInitialized || !filterEnabled || textureId == -1) {
            return false;
        }
        // The viewport always uses the size from onSizeChanged, whatever target is bound.
        GLES20.glViewport(0, 0, frameWidth, frameHeight);
        GLES20.glUseProgram(programHandle);
        runPendingTasks();
        onDrawTexture(textureId, vertexBuffer, textureBuffer);
        return true;
    }

    /** Draws the texture into the filter's framebuffer and returns its texture. */
    public int drawToFramebuffer(int texture, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // Every call draws into the same texture, so the returned id holds this frame only until
        // this filter draws again or its size changes.
        if (frameBuffers == null || !isInitialized || !filterEnabled || texture == -1) {
            return texture;
        }
        GLES20.glViewport(0, 0, frameWidth, frameHeight);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
        GLES20.glUseProgram(programHandle);
        runPendingTasks();
        onDrawTexture(texture, vertexBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return frameBufferTextures[0];
    }

    protected void onDrawTexture(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // Both buffers hold two floats per vertex; with the four-vertex strip drawn below, each
        // must hold at least 8 floats.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(textureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordinateHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // The input sampler reads unit 0, so a subclass binding extra textures in onDraw must use
        // other units, e.g. GLUtil.bindTexture with unit 1.
        GLES20.glUniform1i(inputTextureHandle, 0);
        onDraw();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(textureCoordinateHandle);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /** Sets the subclass's uniforms right before the draw call. */
    public void onDraw() {
    }

    public void onDestroy() {
        // Each release resets its field to null or -1, so a second call deletes nothing again.
        destroyFramebuffer();
        if (programHandle != -1) {
            GLES20.glDeleteProgram(programHandle);
            programHandle = -1;
        }
        isInitialized = false;
    }

    private void destroyFramebuffer() {
        if (frameBufferTextures != null) {
            GLES20.glDeleteTextures(1, frameBufferTextures, 0);
            frameBufferTextures = null;
        }
        if (frameBuffers != null) {
            GLES20.glDeleteFramebuffers(1, frameBuffers, 0);
            frameBuffers = null;
        }
    }
}
