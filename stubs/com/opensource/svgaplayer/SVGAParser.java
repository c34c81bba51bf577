/*
 * Stand-in for SVGAPlayer's SVGAParser (JitPack only): decodeFromURL downloads the file over HTTP
 * on a worker and hands it to onComplete on the main thread (onError on failure); nothing is
 * rendered. The app calls it under both its readable and its obfuscated names:
 * h.b() = Companion.shareParser(), z = setFrameSize, s = decodeFromURL, c = ParseCompletion
 * (a = onError, b = onComplete).
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class SVGAParser {

    public static final Companion Companion = new Companion();
    public static final Companion h = Companion;
    private static final SVGAParser shared = new SVGAParser();

    public void init(Context context) {
    }

    public void setFrameSize(int width, int height) {
    }

    public void z(int width, int height) {
        setFrameSize(width, height);
    }

    public void decodeFromURL(final URL url, final ParseCompletion callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try (InputStream in = url.openStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                SVGAVideoEntity entity = new SVGAVideoEntity(out.toByteArray());
                main.post(() -> callback.onComplete(entity));
            } catch (Exception e) {
                main.post(callback::onError);
            }
        }, "svga-decode").start();
    }

    public void s(URL url, final c callback) {
        decodeFromURL(url, new ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                callback.b(videoItem);
            }

            @Override
            public void onError() {
                callback.a();
            }
        });
    }

    public static class Companion {
        public SVGAParser shareParser() {
            return shared;
        }

        public SVGAParser b() {
            return shared;
        }
    }

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public interface c {
        void a();

        void b(SVGAVideoEntity videoItem);
    }
}
