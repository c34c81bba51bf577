/*
 * Holds the per-filter GL state a BaseGlFilter needs beyond its shaders: textures decoded from
 * asset bitmaps, uniform locations looked up by name, and the strength and texel-offset values.
 * The constructor applies any LUT to the filter and uploads the textures. initLocations must then
 * run with a built program before applyUniforms can set anything. onSizeChanged keeps the texel
 * offsets in step with the frame, and releaseTextures deletes the textures and drops the link to
 * the filter.
 */
package gl.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLES20;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import glutil.GLUtil;
import imageutil.BitmapUtils;
import filterconfig.FilterConfig;
import filterconfig.TextureConfig;

public class FilterRenderer {
    /**
     * Weak, so the renderer does not by itself keep its filter reachable.
     */
    private final WeakReference<BaseGlFilter> filterRef;

    /**
     * Maps each name from config.uniformNames to its location in the current program.
     */
    private HashMap uniformLocations = new HashMap();

    /**
     * -1 marks a uniform that is absent or not requested; applyUniforms skips it.
     */
    private int texelWidthLocation = -1;
    private int texelHeightLocation = -1;
    private int strengthLocation = -1;

    private FilterConfig config;

    private float strengthValue = 1.0f;
    private float texelWidthScale = 1.0f;
    private float texelHeightScale = 1.0f;

    private int[] textureIds;
    private Context context;

    private String folderPath;

    public FilterRenderer(Context context, BaseGlFilter filter, FilterConfig filterInfo, String group) {
        filterRef = new WeakReference<>(filter);
        config = filterInfo;
        // Without a config, strength stays 1.0.
        strengthValue = config != null ? config.strength : 1.0f;
        this.context = context;
        folderPath = "filter/" + group;
        // The LUT path resolves inside the same asset folder, as "filter/<group>/" plus lutPath.
        if (config != null && !TextUtils.isEmpty(config.lutPath) && filterRef.get() != null) {
            filterRef.get().setLutUri(
                    Uri.parse(folderPath + "/" + config.lutPath));
            filterRef.get().setLutIntensity(config.lutIntensity);
        }
        loadTextures();
    }

    private void loadTextures() {
        if (config == null || config.textures == null || config.textures.size() <= 0) {
            return;
        }
        // Parallel to config.textures; a bitmap that fails to load leaves -1 in its slot, which
        // applyUniforms skips.
        textureIds = new int[config.textures.size()];
        for (int i = 0; i < config.textures.size(); i++) {
            Bitmap bmp = BitmapUtils.loadAssetBitmap(context, folderPath
                    + "/" + String.format(((TextureConfig.TextureEntry) config.textures.get(i)).textureFormat));
            if (bmp != null) {
                textureIds[i] = GLUtil.createTexture(bmp);
                // Only the GL texture is kept, so the bitmap is recycled once uploaded.
                bmp.recycle();
            } else {
                textureIds[i] = -1;
            }
        }
    }

    public void initLocations(int programHandle) {
        if (programHandle == -1 || config == null) {
            return;
        }
        // glGetUniformLocation returns -1 when the program has no such active uniform, so a shader
        // without "strength" simply disables it.
        strengthLocation = GLES20.glGetUniformLocation(programHandle, "strength");

        if (config.hasTexelOffset) {
            texelWidthLocation = GLES20.glGetUniformLocation(programHandle, "texelWidthOffset");
            texelHeightLocation = GLES20.glGetUniformLocation(programHandle, "texelHeightOffset");
        } else {
            texelWidthLocation = -1;
            texelHeightLocation = -1;
        }

        String uniformName;
        int textureId;

        // Expects config.uniformNames to be non-null whenever a config is present.
        for (int i = 0; i < config.uniformNames.size(); i++) {
            uniformName = (String) config.uniformNames.get(i);
            textureId = GLES20.glGetUniformLocation(programHandle, uniformName);
            uniformLocations.put(uniformName, textureId);
        }

    }

    public void applyUniforms() {
        if (strengthLocation != -1) {
            GLES20.glUniform1f(strengthLocation, strengthValue);
        }

        if (texelWidthLocation != -1) {
            GLES20.glUniform1f(texelWidthLocation, texelWidthScale);
        }

        if (texelHeightLocation != -1) {
            GLES20.glUniform1f(texelHeightLocation, texelHeightScale);
        }

        // Texture entry i is matched to a location through its uniformName and bound to texture
        // unit i + 1, so the second entry goes to unit 2.
        if (textureIds != null && config != null) {
            for (int i = 0; i < config.textures.size(); ++i) {
                for (int j = 0; j < uniformLocations.size(); ++j) {
                    Integer uniformLocation = (Integer) uniformLocations.get(((TextureConfig.TextureEntry) config.textures.get(i)).uniformName);
                    if (uniformLocation != null && textureIds[i] != -1) {
                        GLUtil.bindTexture(uniformLocation, textureIds[i], i + 1);
                    }
                }
            }
        }
    }

    public void onSizeChanged(int width, int height) {
        // Gives the size of one pixel in texture coordinates: width 720 gives about 0.00139, and a
        // zero size yields Infinity.
        texelWidthScale = 1.0f / width;
        texelHeightScale = 1.0f / height;
    }

    public void releaseTextures() {
        // Nulling the array makes repeated calls skip the delete.
        if (textureIds != null && textureIds.length > 0 ) {
            GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
            textureIds = null;
        }
        if (filterRef.get() != null) {
            filterRef.clear();
        }
    }
}
