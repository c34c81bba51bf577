/*
 * Draws a texture over the whole viewport with a pass-through shader pair: the vertex shader
 * multiplies each position by a 4x4 matrix and forwards the texture coordinate, and the fragment
 * shader samples inputTexture there. The constructor passes both shader sources to the base class
 * and fills two direct float buffers with a full-screen quad and its texture coordinates. onInit
 * must run first: it links the program and looks up the attribute and uniform handles, and
 * drawTexture refuses to draw until it has set isInitialized. onDraw uploads the matrix, which
 * starts as identity but is handed out by reference so callers can alter it.
 */
package app.gl.filter;

import android.content.Context;
import android.opengl.GLES20;
import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class BaseFilter extends glfilter.GLFilter {
    //顶点缓冲区
    protected FloatBuffer vertexBuffer;
    //顶点纹理缓冲区
    protected FloatBuffer textureBuffer;
    //顶点变换矩阵,初始为单位矩阵
    private float[] identityMatrix = {
            1f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f,
            0f, 0f, 1f, 0f,
            0f, 0f, 0f, 1f
    };


    //顶点矩阵句柄
    protected int vertexMatrixHandle;


    //顶点坐标,全屏渲染
    private float[] vertexCoords = new float[]{
            -1.0f, 1.0f, // 1 top left
            -1.0f, -1.0f, // 2 bottom left
            1.0f, 1.0f, // 3 top right
            1.0f, -1.0f}; // 4 bottom right

    //纹理坐标
    private float[] textureCoords = new float[]{
            0.0f, 0.0f, // 1 top left
            0.0f, 1.0f, // 2 bottom left
            1.0f, 0.0f, // 3 top right
            1.0f, 1.0f}; // 4 bottom right


    public BaseFilter(Context context) {
        super(context, "attribute vec4 aPosition;                                  \n" +
                        "attribute vec4 aTextureCoord;                              \n" +
                        "varying vec2 textureCoordinate;                            \n" +
                        "uniform mat4 uVertexMatrix;                                \n" +
                        "void main() {                                              \n" +
                        "    gl_Position = uVertexMatrix*aPosition;                 \n" +
                        "    textureCoordinate = aTextureCoord.xy; \n" +
                        "}                                                          \n",
                "precision mediump float;                                   \n" +
                        "varying vec2 textureCoordinate;                            \n" +
                        "uniform sampler2D inputTexture;                                \n" +
                        "void main() {                                              \n" +
                        "    gl_FragColor = texture2D(inputTexture, textureCoordinate); \n" +
                        "}                                                          \n");
        //初始化缓冲区
        initBuffers();
    }

    public boolean drawTexture(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // All three checks must pass; a texture id of -1, a failed onInit or a disabled filter
        // makes the call return false without touching GL state.
        if (isInitialized && textureId != -1 && filterEnabled) {
            // 激活着色器程序
            GLES20.glUseProgram(programHandle);
            // Pending tasks run once this program is current, before the texture is drawn.
            this.runPendingTasks();
            this.onDrawTexture(textureId, vertexBuffer, textureBuffer);
            return true;
        }
        return false;
    }

    public float[] getIdentityMatrix() {
        return identityMatrix;
    }

    protected void initBuffers() {
        // Each of the 8 coordinates takes 4 bytes, so 32 bytes; the buffer is direct and in native
        // byte order so GL can read it, and resetting the position to 0 makes reads start at the
        // first coordinate.
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertexCoords.length * 4); // (# of coordinate values * 4 bytes per float)
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
        vertexBuffer.put(vertexCoords);
        vertexBuffer.position(0);

        ByteBuffer tbb = ByteBuffer.allocateDirect(textureCoords.length * 4);
        tbb.order(ByteOrder.nativeOrder());
        textureBuffer = tbb.asFloatBuffer();
        textureBuffer.put(textureCoords);
        textureBuffer.position(0);
    }


    @Override
    public void onInit() {
        // With either shader source empty, every handle is set to -1 and the filter stays
        // uninitialized, so drawTexture will skip it.
        if (TextUtils.isEmpty(vertexShader)
                || TextUtils.isEmpty(fragmentShader)) {
            positionHandle = -1;
            textureCoordinateHandle = -1;

            inputTextureHandle = -1;
            isInitialized = false;
            return;
        }
        // 让着色器程序都依附到该程序的运行状态中，最后再一起链接成一个可执行的程序。
        programHandle = glutil.LocationManager2.createProgram(vertexShader, fragmentShader);
        // 获取着色器属性的句柄
        positionHandle = GLES20.glGetAttribLocation(programHandle, "aPosition");
        //获取纹理坐标属性的句柄
        textureCoordinateHandle = GLES20.glGetAttribLocation(programHandle, "aTextureCoord");

        inputTextureHandle = GLES20.glGetUniformLocation(programHandle, "inputTexture");

        // 顶点矩阵
        vertexMatrixHandle = GLES20.glGetUniformLocation(programHandle, "uVertexMatrix");

        isInitialized = true;

    }

    @Override
    public void onDraw() {
        // vertexMatrixHandle is only valid after onInit has linked the program, so onInit has to
        // come before the first draw.
        super.onDraw();
        // 传入顶点矩阵
        GLES20.glUniformMatrix4fv(vertexMatrixHandle, 1, false, identityMatrix, 0);

    }


}
