/*
 * Draws the input texture as a full triangle strip, then overlays each tracked face's landmarks as
 * opaque red 4-pixel points. One shader program serves both passes. The facePoint uniform tells
 * the vertex shader either to pass texture coordinates or to set a point size, and the
 * enableFacePoint varying carries that choice to the fragment shader. The fragment shader then
 * outputs either the sampled texel or the color uniform. onInit stores the handles that
 * onDrawStart, onDraw and onDrawEnd use, and the point coordinates go through one reused array and
 * FloatBuffer.
 */
package app.facepoint;

import app.face.FaceData;
import app.face.FacePointManager;
import app.gl.GLUtil;

import android.content.Context;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.cyranor.filter.webrtcfilter.base.BaseGLFilter;

import java.nio.FloatBuffer;

/**
 * 绘制人脸关键点
 */
public class FacePointFilter extends BaseGLFilter {

    /**
     * Supplies the built-in shader pair: with facePoint at 1 or more, vertices become 4.0-size
     * points coloured by the color uniform; otherwise the strip samples inputTexture at the passed
     * coordinates.
     */
    public FacePointFilter(Context context) {
        this(context,"attribute vec4 aPosition;                                  \n" +
                "attribute vec4 aTextureCoord;                              \n" +
                "varying vec2 textureCoordinate;                            \n" +
                "uniform int facePoint;                                     \n" +
                "varying float enableFacePoint;                             \n" +
                "void main() {                                              \n" +
                "   if(facePoint >= 1){                                     \n" +
                "       gl_Position = aPosition;                            \n" +
                "       gl_PointSize = 4.0;                                 \n" +
                "       enableFacePoint = 1.0;                              \n" +
                "   }else{                                                  \n" +
                "       gl_Position = aPosition;                            \n" +
                "       textureCoordinate = aTextureCoord.xy;               \n" +
                "       enableFacePoint = 0.0;                              \n" +
                "   }                                                       \n" +
                "}                                                          \n", "" +
                        "precision mediump float;                                   \n" +
                        "varying vec2 textureCoordinate;                            \n" +
                        "uniform vec4 color;                                        \n" +
                        "varying float enableFacePoint;                             \n" +
                        "uniform sampler2D inputTexture;                            \n" +
                        "void main() {                                              \n" +
                        "   if(enableFacePoint >= 1.0){                             \n" +
                        "       gl_FragColor = color;                               \n" +
                        "   }else{                                                  \n" +
                        "       gl_FragColor = texture2D(inputTexture, textureCoordinate); \n" +
                        "   }                                                       \n"
                        + "}                                                          \n");
    }

    /**
     * Shader sources are stored by the base class; onInit builds no program if either string is
     * empty.
     */
    public FacePointFilter(Context context, String vertexShader, String fragmentShader) {
        super(context, vertexShader, fragmentShader);
    }

    //人脸关键点的颜色
    private final float[] colorValue = new float[]{1.0f, 0, 0, 1.0f};


    // 颜色变量
    private int mColorHandle;
    //人脸标志点
    private int mFacePoint;
    //人脸标志点数量
    private int marPointCount = 114;
    //人脸标志点坐标
    private float[] marPointCoords = new float[114 * 2];
    //人脸标志点buffer
    private FloatBuffer marPointBuffer = GLUtil.createFloatBuffer(marPointCoords);

    @Override
    public void onInit() {
        // When either shader is missing, every handle is set to -1 and initialized to false; GL
        // ignores glUniform calls on location -1.
        if (TextUtils.isEmpty(vertexShader) || TextUtils.isEmpty(fragmentShader)) {
            positionHandle = -1;
            mColorHandle = -1;
            mFacePoint = -1;

            initialized = false;
            textureCoordHandle = -1;
            textureHandle = -1;
            return;
        }
        // 创建OpenGL ES程序
        programHandle = GLUtil.createProgram(vertexShader, fragmentShader);
        // 获取顶点着色器的position的句柄
        positionHandle = GLES20.glGetAttribLocation(programHandle, "aPosition");
        // 获取片元着色器的color的句柄
        mColorHandle = GLES20.glGetUniformLocation(programHandle, "color");
        //获取当前是否待绘制人脸点
        mFacePoint = GLES20.glGetUniformLocation(programHandle, "facePoint");

        Log.d("FacePointFilter", "FacePointFilter init program handle mProgramHandle: " + programHandle);
        Log.d("FacePointFilter", "FacePointFilter init program handle mColorHandle: " + mColorHandle);
        Log.d("FacePointFilter", "FacePointFilter init program handle mFacePoint: " + mFacePoint);

        // Stored in inherited fields, which keeps the texture pass usable by the base class
        // alongside the point pass.
        textureCoordHandle = GLES20.glGetAttribLocation(programHandle, "aTextureCoord");
        textureHandle = GLES20.glGetUniformLocation(programHandle, "inputTexture");

        initialized = true;
    }

    @Override
    protected void onDraw() {

        Log.d("FacePointFilter", " 绘制人脸关键点....onDrawFrame .start 1");

        // Selects the texture path so the strip of vertexCount vertices samples the input texture
        // before any points are drawn over it.
        GLES20.glUniform1i(mFacePoint, 0);
        // 绘制三角形带
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);

        // The lock is this filter instance, so it only excludes other code that synchronizes on
        // the same filter while the face data is read.
        synchronized (this){
            if(FacePointManager.getInstance().getFaceCount() > 0) {
                Log.d("FacePointFilter", " 绘制人脸关键点.....人脸个数:  "+FacePointManager.getInstance().getFaceCount());
                GLES20.glUniform1i(mFacePoint, 1);

                //绘制所有人脸标志点到控件
                SparseArray<FaceData> allFaceData = FacePointManager.getInstance().getAllFaceData();
                // Each entry with non-null facePoints gets its own upload and point draw, all into
                // the same coordinate array and buffer.
                for (int index = 0 ; index < allFaceData.size(); index++ ) {
                    FaceData faceData = allFaceData.get(index);

                    if(faceData.facePoints !=null) {

                        FacePointManager.getInstance().getFacePoints(marPointCoords, index);
                        // The buffer is reused for every face: clear resets it, put writes the new
                        // coordinates, and position(0) rewinds it so glVertexAttribPointer reads
                        // from the first coordinate rather than the end.
                        marPointBuffer.clear();
                        //将标志点坐标写入buffer
                        marPointBuffer.put(marPointCoords, 0, marPointCoords.length);
                        marPointBuffer.position(0);
                        // 设置顶点位置值
                        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, marPointBuffer);
                        // Draws 114 points, which reads 114 × 2 = 228 floats, the full length of
                        // marPointCoords.
                        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, marPointCount);
                    }
                }

            }
        }

        Log.d("FacePointFilter", " 绘制人脸关键点....onDrawFrame .start 2");

    }


    @Override
    public void onDrawEnd() {
        super.onDrawEnd();
        // Pairs with the enable in onDrawStart so the position attribute is not left enabled for
        // the next program.
        GLES20.glDisableVertexAttribArray(positionHandle);
    }

    @Override
    public void onDrawStart() {
        super.onDrawStart();
        // The color is set once per draw; the fragment shader only uses it for fragments where
        // enableFacePoint is 1.
        GLES20.glEnableVertexAttribArray(positionHandle);
        // 设置颜色
        GLES20.glUniform4fv(mColorHandle, 1, colorValue, 0);
    }


    @Override
    public void onSizeChanged(int width, int height) {
        // No extra sizing work is needed here; the base class handles the new size.
        super.onSizeChanged(width, height);
    }



}
