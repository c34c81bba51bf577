/*
 * Base for every whiteboard element. It gives each element a random UUID id, a creation time in
 * whole seconds, an owner user id, and a tool type string, each under a fixed JSON name.
 * Subclasses use its normalizePoint and denormalizePoint helpers to convert points between pixels
 * and fractions of the canvas size. The copy constructor keeps the id, so a copy still refers to
 * the same element.
 */
package com.fenvirel.chatroom.workbench.whiteboard.model;

import android.graphics.PointF;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.chatroom.workbench.whiteboard.DrawToolType;

import java.io.Serializable;
import java.util.UUID;

public class DrawElement implements Serializable {

    @JSONField(name = "id")
    public String id;
    @JSONField(name = "time")
    public long time;
    @JSONField(name = "user_id")
    public long userId;
    @JSONField(name = "tool_type")
    public String toolType;

    /**
     * The milliseconds are divided with integer division, so 1234567 ms becomes 1234 seconds.
     */
    public DrawElement() {
        this.id = UUID.randomUUID().toString();
        this.time = System.currentTimeMillis()/1000;
    }

    /**
     * toolType must not be null, because getValue is called on it. Only the enum's string form is
     * stored.
     */
    public DrawElement(long userId, DrawToolType toolType) {
        this();

        this.userId = userId;
        this.toolType = toolType.getValue();
    }

    /**
     * Copies all four fields as they are, including id and time, instead of generating new ones.
     */
    public DrawElement(DrawElement drawElement){

        this.id = drawElement.id;
        this.time = drawElement.time;
        this.userId = drawElement.userId;
        this.toolType = drawElement.toolType;
    }


    /**
     * 反归一化
     *
     * @param point  坐标
     * @param screenWidth 画布宽度
     * @param screenHeight 画布高度
     * @return 真实属性
     */
    public PointF denormalizePoint(PointF point, int screenWidth,
                                   int screenHeight) {
        // Multiplies each coordinate by the canvas size. For example, (0.5, 0.5) on 1080×1920
        // becomes (540, 960). A new PointF is returned and the input is left unchanged.
        return new PointF(point.x * screenWidth, point.y * screenHeight);
    }

    public String getId() {
        return id;
    }
    public long getTime() {
        return time;
    }
    public String getToolType() {
        return toolType;
    }
    public long getUserId() {
        return userId;
    }
    /**
     * 归一化
     *
     * @param point  坐标
     * @param screenWidth 画布宽度
     * @param screenHeight 画布高度
     * @return 0-1的相对坐标
     */
    public PointF normalizePoint(PointF point, int screenWidth,
                                 int screenHeight) {
        // Divides each coordinate by the canvas size. For example, (540, 960) on 1080×1920 becomes
        // (0.5, 0.5). A size of 0 gives Infinity or NaN.
        return new PointF(point.x / screenWidth, point.y / screenHeight);
    }
    public void setId(String id) {
        this.id = id;
    }
    public void setTime(long time) {
        this.time = time;
    }
    public void setToolType(String toolType) {
        this.toolType = toolType;
    }
    public void setUserId(long userId) {
        this.userId = userId;
    }
}
