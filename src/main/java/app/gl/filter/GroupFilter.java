/*
 * Holds a list of overlay filters and draws each of them on top of the frame it is given, either
 * to the current target or into its own first framebuffer. Filters arrive through a concurrent
 * queue and are moved into the list, sized to the last known width and height, at the start of
 * each draw and on every size change, so addFilter may be called from another thread while the
 * list is only touched on the drawing path. Every filter in the list is cast to WaterMarkFilter
 * when drawn and is destroyed with the group.
 */
package app.gl.filter;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedDeque;

public class GroupFilter extends glfilter.GLFilter {

    protected Resources resources;
    private List filters;
    private Queue pendingFilters;
    private int width = 0;
    private int height = 0;
    /**
     * Counts filters moved from the pending queue into the list; it is only logged.
     */
    private int frameCount = 0;
    private boolean m_isFirst = true;

    public GroupFilter(Context context) {
        super(context);
        resources = context.getResources();
        filters = new ArrayList<>();
        pendingFilters = new ConcurrentLinkedDeque<>();
    }

    /**
     * Scales the matrix in place by -1 on each chosen axis and returns the same array; with
     * neither flag set it comes back unchanged.
     */
    public static float[] flipMatrix(float[] matrix,
                                     boolean horizontalFlip,
                                     boolean verticalFlip) {
        if (horizontalFlip || verticalFlip) {
            // 在原矩阵上直接缩放翻转
            Matrix.scaleM(matrix, 0,
                    horizontalFlip ? -1.0f : 1.0f,
                    verticalFlip ? -1.0f : 1.0f, 1.0f);
            return matrix;
        }
        return matrix;
    }

    private void addPendingFilters() {
        BaseFilter filter;
        while ((filter = (BaseFilter) pendingFilters.poll()) != null) {
            // 增加
            filter.onSizeChanged(width, height);
            filters.add(filter);
            frameCount++;
        }
    }

    public void addFilter(BaseFilter filter) {
        // 加入前先将滤镜的顶点矩阵垂直翻转
        flipMatrix(filter.getIdentityMatrix(), false, true);
        pendingFilters.add(filter);
    }

    @Override
    public boolean drawFrame(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        super.drawFrame(textureId, vertexBuffer, textureBuffer);

        // Filters added since the last frame join the list here, after being sized to the current
        // width and height.
        addPendingFilters();

        Iterator iterator = filters.iterator();
        while (iterator.hasNext()) {
            BaseFilter filter = (BaseFilter) iterator.next();
            filter.setSharedState(this.getSharedState());
            ((WaterMarkFilter)filter).drawWatermark( vertexBuffer, textureBuffer);
        }

        return true;
    }


    @Override
    public int drawToFramebuffer(int texture, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        if (texture != -1) {
            // Without framebuffers, before init, or while disabled, the input texture is returned
            // untouched.
            if (frameBuffers == null || !isInitialized || !filterEnabled) {
                return texture;
            }
            super.drawToFramebuffer(texture, vertexBuffer, textureBuffer);
            Log.d("kestrel groupFilter: ", "drawFrameBuffer width: " + width + "  height: " + height + " size: " + frameCount);
            addPendingFilters();
            Iterator iterator = filters.iterator();
            while (iterator.hasNext()) {
                BaseFilter filter = (BaseFilter) iterator.next();
                filter.setSharedState(this.getSharedState());
                //绑定到帧缓冲
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
                ((WaterMarkFilter) filter).drawWatermark(vertexBuffer, textureBuffer);
                // Unbinding after each overlay restores the default framebuffer, and the next
                // iteration binds frameBuffers[0] again, so all overlays stack into the same
                // target.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }
            // The result is the texture attached to that framebuffer, holding what
            // super.drawToFramebuffer wrote plus every overlay.
            return frameBufferTextures[0];
        }
        return texture;

    }

    @Override
    public void onDraw() {
        super.onDraw();
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        this.width = width;
        this.height = height;
        // Pending filters are flushed here too, so ones queued before a size change get the new
        // dimensions.
        addPendingFilters();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only filters already moved into the list are destroyed; ones still in the pending queue
        // are not.
        if (filters.size() > 0) {
            Iterator iterator = filters.iterator();
            while (iterator.hasNext()) {
                BaseFilter filter = (BaseFilter) iterator.next();
                filter.onDestroy();
            }
        }
    }

}
