/*
 * Draws a texture onto the whole viewport through one shader program, building that program lazily
 * on the GL thread at the first drawFrame. Subclasses hook into drawFrame through onDrawStart,
 * onDraw and onDrawEnd to set their own uniforms and issue the draw. onSizeChanged must run before
 * drawing, because the viewport is taken from frameWidth and frameHeight, which stay 0 until then.
 * After release, the next drawFrame builds the program again.
 */
package com.cyranor.filter.webrtcfilter.base;

import android.content.Context;
import android.opengl.GLES20;
import android.text.TextUtils;

import java.nio.FloatBuffer;

import app.gl.GLUtil;

/**
 * Base of the camera preview filters: one shader program drawing the input texture on a
 * full-frame quad (aPosition / aTextureCoord / inputTexture). Subclasses override onInit to look
 * up more handles, onDrawStart / onDraw / onDrawEnd to set uniforms and draw.
 */
public class BaseGLFilter {

    /**
     * The four clip-space corners in triangle-strip order: bottom-left, bottom-right, top-left,
     * top-right. Drawn as a strip, they form two triangles covering the frame.
     */
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Pairs index for index with VERTICES, so texture (0,0) lands on the bottom-left corner and
     * (1,1) on the top-right.
     */
    private static final float[] TEXTURE_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    protected final Context context;
    protected final String vertexShader;
    protected final String fragmentShader;
    protected int programHandle = -1;
    protected int positionHandle = -1;
    protected int textureCoordHandle = -1;
    protected int textureHandle = -1;
    protected boolean initialized;
    /**
     * 8 floats at 2 per vertex gives 4 vertices, the count onDraw passes to glDrawArrays.
     */
    protected int vertexCount = VERTICES.length / 2;
    protected int frameWidth;
    protected int frameHeight;

    private final FloatBuffer vertexBuffer = GLUtil.createFloatBuffer(VERTICES);
    private final FloatBuffer textureBuffer = GLUtil.createFloatBuffer(TEXTURE_COORDS);

    public BaseGLFilter(Context context, String vertexShader, String fragmentShader) {
        this.context = context;
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /** Builds the program; must run on the GL thread. */
    public void onInit() {
        // With either shader missing, initialized stays false. drawFrame then calls onInit again
        // on every frame and returns false each time.
        if (TextUtils.isEmpty(vertexShader) || TextUtils.isEmpty(fragmentShader)) {
            initialized = false;
            return;
        }
        programHandle = GLUtil.createProgram(vertexShader, fragmentShader);
        positionHandle = GLES20.glGetAttribLocation(programHandle, "aPosition");
        textureCoordHandle = GLES20.glGetAttribLocation(programHandle, "aTextureCoord");
        textureHandle = GLES20.glGetUniformLocation(programHandle, "inputTexture");
        initialized = true;
    }

    public void onSizeChanged(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    /** Draws the 2D texture through the program; initialises on first use. */
    public boolean drawFrame(int textureId) {
        if (!initialized) {
            onInit();
        }
        // A texture id of -1 means no input, so nothing is drawn and false is returned.
        if (!initialized || textureId == -1) {
            return false;
        }
        GLES20.glUseProgram(programHandle);
        GLES20.glViewport(0, 0, frameWidth, frameHeight);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glVertexAttribPointer(textureCoordHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Points the inputTexture sampler at texture unit 0, the unit activated and bound just
        // above.
        GLES20.glUniform1i(textureHandle, 0);
        // The position attribute is enabled inside onDrawStart, not here. A subclass that
        // overrides it without calling super leaves that attribute off.
        onDrawStart();
        onDraw();
        onDrawEnd();
        GLES20.glDisableVertexAttribArray(textureCoordHandle);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
        return true;
    }

    /** Before drawing: the position attribute is enabled here. */
    public void onDrawStart() {
        GLES20.glEnableVertexAttribArray(positionHandle);
    }

    protected void onDraw() {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
    }

    public void onDrawEnd() {
    }

    public void release() {
        if (programHandle != -1) {
            GLES20.glDeleteProgram(programHandle);
            programHandle = -1;
        }
        // Clearing the flag makes the next drawFrame rebuild the program and look up fresh
        // handles.
        initialized = false;
    }
}
