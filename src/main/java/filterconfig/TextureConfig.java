package filterconfig;

/**
 * Extra textures a configured filter samples: the uniform that receives each one and the asset
 * file (inside the filter's folder) it is loaded from.
 */
public class TextureConfig {

    public static class TextureEntry {
        public String uniformName;
        public String textureFormat;
    }
}
