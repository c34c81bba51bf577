/*
 * Models one freehand stroke. It stores colour, points with optional pressures, opacity, line
 * width, pen style, an eraser flag, softness, and a minimum and maximum width. The constructor
 * that takes a tool type first sets shared defaults and then applies that tool's preset. The
 * explicit-values constructor then overrides colour, points, opacity and width. The normalization
 * methods return copies with new point lists, in fractions or pixels, and a line width scaled by
 * the screen width only; the copy still shares its pressures list with the source.
 */
package com.fenvirel.chatroom.workbench.whiteboard.model;

import android.graphics.PointF;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.chatroom.workbench.whiteboard.DrawToolType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 手绘操作日志格式
 */
public class PathDrawElement extends DrawElement implements Serializable {

    /**
     * The default is "#000000".
     */
    private String color;    // 颜色，十六进制字符串

    private List<PointF> points;    // 数组，记录所有坐标点

    /**
     * The default is 1.0. The PENCIL and MARKER presets lower it to 0.8 and 0.6.
     */
    private float opacity;    // 透明度 0-1

    /**
     * This is the only field mapped to an explicit JSON name, "line_width". After normalization it
     * is a fraction of the screen width.
     */
    @JSONField(name = "line_width")
    private float lineWidth;    // 线宽

    /**
     * This list stays the same length as points only when every point is added through the
     * two-argument addPoint. Setting points or calling the single-argument addPoint adds no
     * pressure.
     */
    private List<Float> pressures;   // 与points长度一致的压感数组，0-1

    private String penType; // 笔类型

    /**
     * Set to true only by the ERASER preset or by setEraser.
     */
    private boolean isEraser;     // 是否为橡皮擦模式

    // 笔触特征参数
    private float softness;    // 笔触柔和度 0-1


    /**
     * The defaults are 0.5 for minWidth and 3 for maxWidth. No preset changes them.
     */
    private float minWidth;
    private float maxWidth;

    /**
     * Leaves toolType null and applies no tool preset.
     */
    public PathDrawElement() {
        this.color = "#000000";
        this.points = new ArrayList<>();
        this.opacity = 1.0f;
        this.lineWidth = 3;
        this.pressures = new ArrayList<>();
        this.penType = PenType.SOLID.getValue();
        this.isEraser = false;
        this.softness = 0.0f;     // 0-1
        this.minWidth = 0.5f;
        this.maxWidth = 3;
    }

    /**
     * The points and pressures lists are shared with the source, not copied. addPoint on the copy
     * also grows the source's lists.
     */
    public PathDrawElement(PathDrawElement pathDrawElement) {
        super(pathDrawElement);
        this.color = pathDrawElement.color;
        this.points = pathDrawElement.points;    // 数组，记录所有坐标点
        this.opacity = pathDrawElement.opacity;    // 透明度 0-1
        this.lineWidth = pathDrawElement.lineWidth;    // 线宽
        this.pressures = pathDrawElement.pressures;   // 与points长度一致的压感数组，0-1
        this.penType = pathDrawElement.penType; // 笔类型
        this.isEraser = pathDrawElement.isEraser;     // 是否为橡皮擦模式
        this.softness = pathDrawElement.softness;    // 笔触柔和度 0-1
        this.minWidth = pathDrawElement.minWidth;
        this.maxWidth = pathDrawElement.maxWidth;
    }

    public PathDrawElement(long userId, DrawToolType toolType) {
        super(userId, toolType);
        this.color = "#000000";
        this.points = new ArrayList<>();
        this.opacity = 1.0f;
        this.lineWidth = 3;
        this.pressures = new ArrayList<>();
        this.penType = PenType.SOLID.getValue();
        this.isEraser = false;
        this.softness = 0.0f;     // 0-1
        this.minWidth = 0.5f;
        this.maxWidth = 3;
        // The preset runs after the defaults, so its opacity, softness and eraser values win over
        // the defaults.
        allotDefaultPenType(toolType);
    }

    public PathDrawElement(long userId, DrawToolType toolType, String color, List<PointF> points,
                           float opacity, float lineWidth) {
        // Chains to the tool-type constructor first, so the explicit values override the preset.
        // For example, PENCIL with opacity 1 ends at opacity 1 but keeps the pencil_medium style
        // and softness 0.3.
        this(userId, toolType);
        this.color = color;
        this.points = points;    // 数组，记录所有坐标点
        this.opacity = opacity;    // 透明度 0-1
        this.lineWidth = lineWidth;    // 线宽
    }


    /**
     * Maps the tool to a preset. PEN gives solid with softness 0. PENCIL gives pencil_medium,
     * opacity 0.8 and softness 0.3. MARKER gives marker, opacity 0.6 and softness 0.7. ERASER
     * gives solid with the eraser flag set. Every other tool gives solid.
     */
    private void allotDefaultPenType(DrawToolType toolType) {
        switch (toolType) {
            case PEN:
                penType = PenType.SOLID.getValue();
                softness = 0.0f;
                break;
            case PENCIL:
                penType = PenType.PENCIL_MEDIUM.getValue();
                opacity = 0.8f;
                softness = 0.3f;
                break;
            case MARKER:
                penType = PenType.MARKER.getValue();
                opacity = 0.6f;
                softness = 0.7f;
                break;
            case ERASER:
                // The eraser preset keeps the default opacity of 1.0 and softness of 0.
                isEraser = true;
                penType = PenType.SOLID.getValue();
                break;
            default:
                penType = PenType.SOLID.getValue();
                break;
        }
    }
    /**
     * Adds no pressure entry, so pressures falls behind points by one.
     */
    public void addPoint(PointF point) {
        this.points.add(point);
    }

    public void addPoint(PointF point, float pressure) {
        this.points.add(point);
        this.pressures.add(pressure);
    }

    /**
     * 获取实际数据
     *
     * @param screenWidth  屏幕宽
     * @param screenHeight 屏幕高
     * @return 图形真实属性
     */
    public PathDrawElement gainDeNormalizationShape(int screenWidth, int screenHeight) {
        // The copy's new points list breaks the link to the source's points. The line width is
        // changed only on the copy.
        PathDrawElement pathDrawElement = new PathDrawElement(this);
//        还原点集
        if (pathDrawElement.points != null && pathDrawElement.points.size() > 0) {
            List<PointF> maxPoints = new ArrayList<>();
            for (int i = 0; i < pathDrawElement.points.size(); i++) {
                // For example, (0.25, 0.5) on 1080×1920 becomes (270, 960).
                maxPoints.add(i, denormalizePoint(pathDrawElement.points.get(i), screenWidth, screenHeight));
            }
            pathDrawElement.points = maxPoints;
        }
        // Only the width is used, so 0.0025 on a 1080-wide screen becomes 2.7 whatever the height
        // is.
        pathDrawElement.lineWidth *= screenWidth;
        return pathDrawElement;
    }

    /**
     * 获取归一化数据
     *
     * @param screenWidth  画布宽
     * @param screenHeight 画布高
     * @return 归一化属性
     */
    public PathDrawElement gainNormalizationShape(int screenWidth, int screenHeight) {
        // Applies the inverse of gainDeNormalizationShape. Running it and then
        // gainDeNormalizationShape with the same size restores the values, up to float rounding.
        PathDrawElement pathDrawElement = new PathDrawElement(this);
//        点集归一化
        if (pathDrawElement.points != null && pathDrawElement.points.size() > 0) {
            List<PointF> newPoints = new ArrayList<>();
            for (int i = 0; i < pathDrawElement.points.size(); i++) {
                // For example, (270, 960) on 1080×1920 becomes (0.25, 0.5).
                newPoints.add(i, normalizePoint(pathDrawElement.points.get(i), screenWidth, screenHeight));
            }
            pathDrawElement.points = newPoints;
        }
        // For example, a width of 3 on a 1080-wide canvas becomes about 0.00278. A width of 0
        // gives Infinity.
        pathDrawElement.lineWidth /= screenWidth;
        return pathDrawElement;
    }

    public String getColor() {
        return color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public float getMaxWidth() {
        return maxWidth;
    }

    public float getMinWidth() {
        return minWidth;
    }

    public float getOpacity() {
        return opacity;
    }

    public String getPenType() {
        return penType;
    }

    public List<PointF> getPoints() {
        return points;
    }

    public float getSoftness() {
        return softness;
    }

    public boolean isEraser() {
        return isEraser;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setEraser(boolean eraser) {
        isEraser = eraser;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setMinWidth(float minWidth) {
        this.minWidth = minWidth;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public void setPenType(String penType) {
        this.penType = penType;
    }

    /**
     * Stores the given list by reference and does not touch pressures.
     */
    public void setPoints(List<PointF> points) {
        this.points = points;
    }
    public void setSoftness(float softness) {
        this.softness = softness;
    }
}
