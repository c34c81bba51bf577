/*
 * Records the canvas pan offset and zoom scale as a draw element with the DRAG tool. It maps
 * canvas points to screen points as screen = canvas × scale + offset, and back with the inverse.
 * The normalization methods convert only the offset between pixels and fractions of the width and
 * height; the scale is left unchanged. The copy constructor shares the offset PointF, but both
 * normalization methods replace it with a new one, so the source is left untouched.
 */
package com.fenvirel.chatroom.workbench.whiteboard.model;

import android.graphics.PointF;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.chatroom.workbench.whiteboard.DrawToolType;

import java.io.Serializable;

/**
 * 画布操作
 * 缩放/拖动操作日志格式
 */
public class CanvasTransform extends DrawElement implements Serializable {

    /**
     * 画布偏移量
     */
    @JSONField(name = "canvas_offset")
    private PointF canvasOffset;

    /**
     * 画布缩放
     */
    @JSONField(name = "canvas_scale")
    private float canvasScale;

    /**
     * Runs DrawElement's no-argument constructor, which gives a fresh id and time but leaves
     * userId 0 and toolType null.
     */
    public CanvasTransform() {
        canvasOffset = new PointF(0, 0);
        canvasScale = 1;
    }

    public CanvasTransform(long userId) {
        super(userId, DrawToolType.DRAG);
        canvasOffset = new PointF(0, 0);
        canvasScale = 1;
    }

    /**
     * The copy keeps the same id and shares the same PointF instance. Calling setCanvasOffset(x,
     * y) on either object changes both.
     */
    public CanvasTransform(CanvasTransform canvasTransform) {
        super(canvasTransform);
        this.canvasOffset = canvasTransform.canvasOffset;
        this.canvasScale = canvasTransform.canvasScale;
    }

    /**
     * 获取真实坐标数据
     *
     * @param screenWidth  屏幕宽
     * @param screenHeight 屏幕高
     * @return 形状真实属性
     */
    public CanvasTransform gainDeNormalizationShape(int screenWidth, int screenHeight) {
        // For example, offset (0.5, 0.25) on a 1080×1920 screen becomes (540, 480) in the returned
        // copy. The scale is copied unchanged.
        CanvasTransform canvasTransform = new CanvasTransform(this);
        canvasTransform.canvasOffset = denormalizePoint(canvasTransform.canvasOffset, screenWidth, screenHeight);
        return canvasTransform;
    }

    /**
     * 获取归一化数据
     *
     * @param screenWidth  画布宽
     * @param screenHeight 画布高
     * @return 归一化属性
     */
    public CanvasTransform gainNormalizationShape(int screenWidth, int screenHeight) {
        // For example, offset (540, 480) on a 1080×1920 canvas becomes (0.5, 0.25). Because this
        // is float division, a width or height of 0 gives Infinity or NaN instead of an exception.
        CanvasTransform canvasTransform = new CanvasTransform(this);
        canvasTransform.canvasOffset = normalizePoint(canvasTransform.canvasOffset, screenWidth, screenHeight);
        return canvasTransform;
    }

    public PointF getCanvasOffset() {
        return canvasOffset;
    }

    public float getCanvasScale() {
        return canvasScale;
    }

    public PointF inverseTransformPoint(PointF screenPoint) {
        // This undoes transformPoint. With scale 2 and offset (100, 50), the screen point (300,
        // 250) maps back to (100, 100). A scale of 0 gives Infinity or NaN.
        float rawX = (screenPoint.x - canvasOffset.x) / canvasScale;
        float rawY = (screenPoint.y - canvasOffset.y) / canvasScale;
        return new PointF(rawX, rawY);
    }

    /**
     * 设置x,y画布偏移量
     */
    public void setCanvasOffset(float x, float y) {
        // Changes the existing PointF in place, so copies that share it see the new offset.
        canvasOffset.set(x, y);
    }

    public void setCanvasOffset(PointF canvasOffset) {
        // Stores the given reference, so later changes to that PointF move this transform's
        // offset.
        this.canvasOffset = canvasOffset;
    }

    public void setCanvasScale(float canvasScale) {
        this.canvasScale = canvasScale;
    }

    public PointF transformPoint(PointF originalPoint) {

        // For example, with scale 2 and offset (100, 50), the canvas point (100, 100) becomes
        // (300, 250).
        float screenX = originalPoint.x * canvasScale + canvasOffset.x;
        float screenY = originalPoint.y * canvasScale + canvasOffset.y;

        // 转换为屏幕坐标输出
        return new PointF(screenX, screenY);
    }

}
