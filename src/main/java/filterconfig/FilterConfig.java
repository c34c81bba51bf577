package filterconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * One filter of a filter group (assets/filter/<group>/): shader files, strength, optional lookup
 * table with its intensity, texel offsets, the uniforms it binds and its extra textures
 * (TextureConfig.TextureEntry).
 */
public class FilterConfig {
    public String vertexShader;
    public String fragmentShader;
    public float strength = 1.0f;
    public String lutPath;
    public float lutIntensity = 1.0f;
    public boolean hasTexelOffset;
    public List uniformNames = new ArrayList();
    public List textures = new ArrayList();
}
