package com.cyranor.filter.webrtcfilter.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import glutil.GLUtil;
import imageutil.BitmapUtils;

/**
 * Base of the video-call filters: draws the input texture as a full-frame quad through one shader
 * program (attributes aPosition / aTextureCoord, sampler inputTexture), with an optional colour
 * lookup table (sampler lutTexture, float lutIntensity) read from the assets. The program is built
 * on the GL thread at the first drawFrame.
 */
public abstract class GLImageAudioFilter {

    /** Unit of the lookup table, above the units 1..n the configured filters use for their textures. */
    private static final int LUT_TEXTURE_UNIT = 9;
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEXTURE_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    protected final Context context;
    protected final String vertexShader;
    protected final String fragmentShader;
    protected int programHandle = -1;
    protected boolean initialized;
    protected int frameWidth;
    protected int frameHeight;

    private int positionHandle = -1;
    private int textureCoordHandle = -1;
    private int inputTextureHandle = -1;
    private int lutTextureHandle = -1;
    private int lutIntensityHandle = -1;
    private int lutTexture = -1;
    private Uri lutUri;
    private float lutIntensity = 1.0f;
    private final FloatBuffer vertexBuffer = floatBuffer(VERTICES);
    private final FloatBuffer textureBuffer = floatBuffer(TEXTURE_COORDS);

    public GLImageAudioFilter(Context context, String vertexShader, String fragmentShader) {
        this.context = context;
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /** Lookup table image, as an assets path. */
    public void setLutUri(Uri lutUri) {
        this.lutUri = lutUri;
    }

    public void setLutIntensity(float lutIntensity) {
        this.lutIntensity = lutIntensity;
    }

    /** Builds the program and looks up its handles; must run on the GL thread. */
    protected void initProgram() {
        programHandle = GLUtil.createProgram(vertexShader, fragmentShader);
        if (programHandle == 0) {
            programHandle = -1;
            return;
        }
        positionHandle = GLES20.glGetAttribLocation(programHandle, "aPosition");
        textureCoordHandle = GLES20.glGetAttribLocation(programHandle, "aTextureCoord");
        inputTextureHandle = GLES20.glGetUniformLocation(programHandle, "inputTexture");
        lutTextureHandle = GLES20.glGetUniformLocation(programHandle, "lutTexture");
        lutIntensityHandle = GLES20.glGetUniformLocation(programHandle, "lutIntensity");
        if (lutUri != null && lutTextureHandle != -1) {
            Bitmap lut = BitmapUtils.loadAssetBitmap(context, lutUri.getPath());
            if (lut != null) {
                lutTexture = GLUtil.createTexture(lut);
                lut.recycle();
            }
        }
    }

    public void drawFrame(int textureId, int textureType) {
        if (!initialized) {
            initProgram();
            initialized = true;
        }
        renderFrame(textureId, textureType);
    }

    /** Draws the texture (GL_TEXTURE_2D or the external OES type) through the program. */
    protected void renderFrame(int textureId, int textureType) {
        if (programHandle == -1 || textureId == -1) {
            return;
        }
        GLES20.glUseProgram(programHandle);
        GLES20.glViewport(0, 0, frameWidth, frameHeight);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(textureCoordHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureType, textureId);
        GLES20.glUniform1i(inputTextureHandle, 0);
        onBindUniforms();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(textureCoordHandle);
        GLES20.glBindTexture(textureType, 0);
        GLES20.glUseProgram(0);
    }

    /** Sets the filter's uniforms before drawing; the base binds the lookup table. */
    public void onBindUniforms() {
        if (lutTexture != -1 && lutTextureHandle != -1) {
            GLUtil.bindTexture(lutTextureHandle, lutTexture, LUT_TEXTURE_UNIT);
            if (lutIntensityHandle != -1) {
                GLES20.glUniform1f(lutIntensityHandle, lutIntensity);
            }
        }
    }

    public void onFrameSizeChanged(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    public void release() {
        if (programHandle != -1) {
            GLES20.glDeleteProgram(programHandle);
            programHandle = -1;
        }
        if (lutTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{lutTexture}, 0);
            lutTexture = -1;
        }
        initialized = false;
    }
}
