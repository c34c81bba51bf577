/*
 * Holds image compression settings and passes them, with the image file's URI, to
 * ImageCompressor.compress, which produces the result file. Instances come only from the nested
 * Builder. It starts from the defaults below and overwrites single fields before build hands the
 * object out.
 */
package com.fenvirel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

public class Compressor {
    private Context context;
    public enum CompressorSize{
        SIZE_BIG,SIZE_MEDIUM,SIZE_SMALL
    }

    /** 最大宽度*/
    private float maxWidth = 612.0f;
    /** 最大高度*/
    private float maxHeight = 816.0f;
    /** 压缩格式*/
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    /** 压缩质量*/
    private int quality = 80;
    /** 目标位置*/
    private String destinationPath;

    private Compressor(Context context) {
        this.context = context;
        // The default output folder is a "Compressor" directory under the app's cache directory,
        // joined with the platform separator.
        destinationPath = context.getCacheDir().getPath() + File.separator + "Compressor";
    }

    /**
     * 图像压缩
     * @param imageFile 要被压缩的图像文件
     * @return 压缩后的图像文件
     */
    public File compressToFile(File imageFile) {
        // Every setting is read at call time, so a value changed through the Builder after build
        // still applies to later calls.
        return ImageCompressor.compress(context,
                Uri.fromFile(imageFile),
                maxWidth,
                maxHeight,
                compressFormat,
                quality,
                destinationPath);
    }

    /**
     * The Builder owns one Compressor created in its constructor and mutates it directly; no
     * validation is done on any value.
     */
    public static class Builder{
        private Compressor compressor;
        public Builder(Context context){
            this.compressor = new Compressor(context);
        }

        public Builder setMaxHeight(float maxHeight){
            compressor.maxHeight = maxHeight;
            return this;
        }
        public Builder setMaxWidth(float maxWidth){
            compressor.maxWidth = maxWidth;
            return this;
        }
        public Builder setCompressFormat(Bitmap.CompressFormat compressFormat){
            compressor.compressFormat = compressFormat;
            return this;
        }
        public Builder setQuality(int quality){
            compressor.quality = quality;
            return this;
        }
        public Builder setDestinationPath(String path){
            compressor.destinationPath = path;
            return this;
        }

        /**
         * Returns the same instance on every call, not a copy, so two build calls give one shared
         * object.
         */
        public Compressor build(){
            return this.compressor;
        }
    }
}
