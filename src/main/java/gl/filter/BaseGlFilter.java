/*
 * Builds a GL filter from a FilterConfig. Its vertex and fragment shaders are loaded from assets
 * under filter/<group>/, with pass-through shaders that draw the input texture unchanged as the
 * fallback. A FilterRenderer attached to the filter holds its extra textures and its strength and
 * texel-offset uniforms. The filter forwards uniform binding, frame-size changes and release to
 * that renderer. Because the program is only built on the first drawFrame, the renderer made in
 * the constructor is replaced there by one bound to the built program.
 */
package gl.filter;

import android.content.Context;
import android.text.TextUtils;

import com.cyranor.filter.webrtcfilter.base.GLImageAudioFilter;

import glutil.GLUtil;
import filterconfig.FilterConfig;

public abstract class BaseGlFilter extends GLImageAudioFilter {
    /**
     * Passes the position through and hands the xy texture coordinate to the fragment stage.
     */
    private static final String DEFAULT_VERTEX_SHADER = "attribute vec4 aPosition;                                  \nattribute vec4 aTextureCoord;                              \nvarying vec2 textureCoordinate;                            \nvoid main() {                                              \n    gl_Position = aPosition;                               \n    textureCoordinate = aTextureCoord.xy;                  \n}                                                          \n";
    /**
     * Samples inputTexture at the interpolated coordinate, so the frame is drawn unchanged.
     */
    private static final String DEFAULT_FRAGMENT_SHADER = "precision mediump float;                                   \nvarying vec2 textureCoordinate;                            \nuniform sampler2D inputTexture;                                \nvoid main() {                                              \n    gl_FragColor = texture2D(inputTexture, textureCoordinate); \n}                                                          \n";

    protected FilterRenderer renderer;
    protected String shaderFolder;

    protected FilterConfig filterInfo;

    /**
     * A null filter or empty shader names select the defaults; a named shader with an empty group
     * makes readShaderAsset throw IllegalArgumentException.
     */
    public BaseGlFilter(Context context, FilterConfig filter, String group){
        super(context,  filter != null && !TextUtils.isEmpty(filter.vertexShader)
                ? readShaderAsset(context, group, filter.vertexShader) : DEFAULT_VERTEX_SHADER,
                filter != null && !TextUtils.isEmpty(filter.fragmentShader)
                ? readShaderAsset(context, group, filter.fragmentShader) : DEFAULT_FRAGMENT_SHADER);
        filterInfo = filter;
        // This first renderer also sets the LUT on this filter and uploads the config's textures.
        renderer = new FilterRenderer(context, this, filter, group);
        renderer.initLocations(programHandle);
        shaderFolder = group;
    }

    protected static String readShaderAsset(Context context, String shaderFolder, String shaderName) {
        // Folder "warm" and name "frag.glsl", for example, read the asset "filter/warm/frag.glsl".
        if (TextUtils.isEmpty(shaderFolder) || TextUtils.isEmpty(shaderName)) {
            throw new IllegalArgumentException("shader is empty!");
        }
        String assetName = "filter/" + shaderFolder + "/" + shaderName;
        return GLUtil.readAssetText(context, assetName);
    }

    @Override
    public void drawFrame(int textureId, int textureType) {
        // On the first draw the program is built, and a new renderer replaces the constructor's
        // one. Textures and uniform locations are reloaded against the new program, and it takes
        // the frame size the old one had.
        if (!initialized) {
            initProgram();
            initialized = true;
            if (renderer != null) {
                renderer.releaseTextures();
            }
            renderer = new FilterRenderer(context, this, filterInfo, shaderFolder);
            renderer.initLocations(programHandle);
            renderer.onSizeChanged(frameWidth, frameHeight);
        }
        renderFrame(textureId, textureType);
    }

    @Override
    public void onBindUniforms() {
        // The superclass binding runs first, then the config-specific uniforms and textures are
        // set on the same program.
        super.onBindUniforms();

        if (renderer != null) {
            renderer.applyUniforms();
        }
    }

    @Override
    public void onFrameSizeChanged(int width, int height) {
        super.onFrameSizeChanged(width, height);

        // Keeps the renderer's texel offsets equal to one pixel of the new size.
        if (renderer != null) {
            renderer.onSizeChanged(width, height);
        }
    }

    @Override
    public void release() {
        super.release();

        // Renderer textures are deleted after the superclass release, and the renderer then drops
        // its link to this filter.
        if (renderer != null) {
            renderer.releaseTextures();
        }
    }
}
