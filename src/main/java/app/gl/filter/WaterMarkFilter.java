/*
 * Draws a static image or an animated GIF as an overlay into a rectangle of the current target. A
 * static bitmap from setBitmap is uploaded once as one texture; for a GIF the constructor decodes
 * the raw resource and builds a rotation matrix, and every third call to drawWatermark advances
 * the decoder and uploads the new frame, rotated, unless that frame index already has a texture.
 * Textures live in a map from frame index to texture id, which onDestroy deletes. Drawing goes
 * through a second BaseFilter created in onInit, so onInit must precede drawing or resizing, and
 * setBitmap must supply a bitmap first, GIFs included.
 */
package app.gl.filter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.cyranor.filter.glfilter.resource.GifDecoder;

import java.io.InputStream;
import java.nio.FloatBuffer;
import java.util.Hashtable;
import java.util.Iterator;

public class WaterMarkFilter extends BaseFilter {
  private   Resources  resources;
  private boolean isGif;
  private int rotation;
  private Bitmap bitmap, gifFrameBitmap;
  /**
   * With 3, frames are advanced on calls 0, 3, 6 and so on; calls in between redraw the texture
   * already in textures[0].
   */
  private int gifFrameInterval = 3; // 每隔多少帧更新一次GIF帧

  private int resourceId;
  public GifDecoder gifDecoder;
  public Matrix matrix;
  private BaseFilter watermarkFilter;
  private long startTime;
  private long endTime;

  private int mWidth;
  private int mHeight;
  /**
   * Key 0 holds the static bitmap's texture; for GIFs each key is a decoder frame index, so a
   * frame that comes round again reuses its texture.
   */
  private Hashtable textureIdMap = new Hashtable(); // frame id--texture id
  private int frameCounter4Image = 0;
  /**
   * Holds the texture id drawn next, either just created or taken from the map.
   */
  private int[] textures = new int[1];

  public WaterMarkFilter(Context context, Resources res, boolean isGif, int resId, float rotation) {
    super(context);
    this.resources = res;
    this.resourceId = resId;
    this.isGif = isGif;
    // The angle is truncated to whole degrees before the GIF matrix is built, so 90.7 becomes 90.
    this.rotation = (int)rotation;
    if (isGif) {
      gifDecoder = new GifDecoder();
      InputStream in = resources.openRawResource(this.resourceId);
      gifDecoder.read(in);
      matrix = new Matrix(); // GIF帧的旋转矩阵
      matrix.postRotate(this.rotation);

    }
    // bitmap is still null here, so this call uploads nothing; textures appear once setBitmap runs
    // (static) or drawWatermark updates (GIF).
    updateTexture();
  }

  private void enableBlend() {
    //开启混合功能
    GLES20.glEnable(GLES20.GL_BLEND);
    // Alpha blending lets transparent parts of the overlay show the frame beneath.
    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
  }

  private void updateTexture() {
    if (!isGif) {
      if (bitmap != null) {
        // The previous static texture is deleted before a new one replaces it under the same key.
        if (textureIdMap.containsKey(0)) {
          GLES20.glDeleteTextures(1, new int[] {(Integer)textureIdMap.get(0)}, 0);
        }
        // create texture
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER, (float)GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER, (float)GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_S, (float)GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_T, (float)GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        textureIdMap.put(0, textures[0]);
      }
    } else {
      // A GIF still needs setBitmap to have been called; without a bitmap no frame is decoded.
      if (bitmap == null) {
        return;
      }
      Bitmap frame = gifDecoder.nextBitmap();
      gifFrameBitmap = frame;
      if (frame != null) {
        // 该帧已有纹理时直接复用
        if (textureIdMap.containsKey(gifDecoder.getFrameindex())) {
          textures[0] = (Integer)textureIdMap.get(gifDecoder.getFrameindex());
          return;
        }

        // create texture
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER, (float)GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER, (float)GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_S, (float)GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_T, (float)GLES20.GL_CLAMP_TO_EDGE);

        // A rotated copy is uploaded, so cached frame textures already carry the rotation and
        // reuse needs no further work.
        Bitmap rb = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true); // 旋转

        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, rb, 0);
        textureIdMap.put(gifDecoder.getFrameindex(), textures[0]);
      }
    }
  }
  public void drawWatermark(FloatBuffer vb, FloatBuffer tb) {
    // The check uses the count before it is incremented: on a fresh counter the first call decodes
    // a frame and the next two reuse it.
    if (isGif && frameCounter4Image % gifFrameInterval == 0) {
      // draw
      updateTexture();

      // The first update above 100000 falls at 100002; the counter resets to 0, is incremented to
      // 1, and the next update comes at 3.
      if (frameCounter4Image > 100000) {
        frameCounter4Image = 0;
      }

      Log.d("kestrel WaterMarkFilter: ", "drawFrame mIsGif: " + isGif
              + " textures[0] : " + textures[0] + "  mBitmap.getWidth() : " + bitmap.getWidth()
              + " mBitmap.getHeight(): " + bitmap.getHeight() + " x: " + mX + " y: " + mY
              + " mapTextureIds.size: " + textureIdMap.size() + " index；" + gifDecoder.getFrameindex());
    }
    frameCounter4Image++;
    // 未设置宽高时按位图尺寸放大
    int defaultWidth = (int)(bitmap.getWidth() * 3.15);
    int defaultHeight = (int)(bitmap.getHeight() * 2.15);
    GLES20.glViewport(mX, mY, mWidth!= 0? mWidth : defaultWidth, mHeight != 0? mHeight : defaultHeight);
    enableBlend();
    // The helper filter draws with its own program, sampling textures[0] over the viewport just
    // set.
    watermarkFilter.drawTexture(this.textures[0], vertexBuffer, textureBuffer);
  }

  @Override
  public int drawToFramebuffer(int texture, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
    // Draws the base pass into frameBuffers[0], then binds that framebuffer again so the overlay
    // lands on the same texture, which is returned.
    super.drawToFramebuffer(texture, vertexBuffer, textureBuffer);
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
    drawWatermark(vertexBuffer, textureBuffer);
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    return frameBufferTextures[0];
  }
  private int mX, mY;
  /**
   * A zero width or height selects the bitmap-based default in drawWatermark.
   */
  public void setRect(int x, int y, int width, int height) {
    mX = x;
    mY = y;
    mWidth = width;
    mHeight = height;
  }

  public void setTimeRange(long startTime, long endTime) {
    this.startTime = startTime;
    this.endTime = endTime;
  }

  public void setBitmap(Bitmap bitmap) {
    // The old static bitmap and the last GIF frame are recycled first, unless already recycled.
    if (this.bitmap != null && !this.bitmap.isRecycled()) {
      this.bitmap.recycle();
      this.bitmap = null;
    }
    if (this.gifFrameBitmap != null && !this.gifFrameBitmap.isRecycled()) {
      this.gifFrameBitmap.recycle();
      this.gifFrameBitmap = null;
    }
    this.bitmap = bitmap;
    // For GIFs the texture is built on the next update in drawWatermark instead.
    if (!isGif) {
      //加载位图
      updateTexture();
    }
  }

  @Override
  public void onInit() {
    super.onInit();

    // The helper is created here, so onSizeChanged and drawWatermark depend on onInit having run.
    watermarkFilter = new BaseFilter(context);
    watermarkFilter.onInit();
  }

  @Override
  public void onSizeChanged(int width, int height) {
    super.onSizeChanged(width, height);
    watermarkFilter.onSizeChanged(width, height);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (watermarkFilter != null) {
      watermarkFilter.onDestroy();
    }

    // Every cached texture, static or per GIF frame, is gathered into one array and deleted in a
    // single call.
    if (textureIdMap.size() > 0) {
      int[] textures = new int[textureIdMap.size()];
      Iterator it = textureIdMap.values().iterator();
      int i = 0;
      while (it.hasNext()) {
        textures[i] = (int)it.next();
        i++;
      }
      GLES20.glDeleteTextures(textureIdMap.size(), textures, 0);
    }
  }

}
