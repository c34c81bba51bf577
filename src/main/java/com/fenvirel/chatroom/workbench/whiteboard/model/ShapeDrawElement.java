/*
 * Holds a two-point shape drawn on the whiteboard, with its color, stroke width and fill flag, and
 * derives bounds, size and center from the two points. gainNormalizationShape and
 * gainDeNormalizationShape each build a copy through the copy constructor and then rescale the
 * copy's points and line width. This lets a shape be stored relative to one canvas size and
 * redrawn at another, and the results are written to the copy's fields rather than reassigned on
 * this element.
 */
package com.fenvirel.chatroom.workbench.whiteboard.model;

import android.graphics.PointF;
import android.graphics.RectF;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.chatroom.workbench.whiteboard.DrawToolType;

import java.io.Serializable;

public class ShapeDrawElement extends DrawElement implements Serializable {

    public ShapeDrawElement() {
        this.start_point = new PointF();
        this.end_point = new PointF();
    }

    public ShapeDrawElement(long id, DrawToolType type) {
        super(id, type);
        this.start_point = new PointF();
        this.end_point = new PointF();
    }
    public ShapeDrawElement(long id, DrawToolType type, String color, PointF start_point, PointF end_point, float lineWidth) {
        super(id,type);
        this.start_point = new PointF();
        this.end_point = new PointF();
        this.color = color;
        this.start_point = start_point;
        this.end_point = end_point;
        this.lineWidth = lineWidth;
    }

    /**
     * Copies every field of another shape, including filled. The points are assigned by reference,
     * so the copy and the source share the same PointF objects until one of them is given a new
     * point.
     */
    public ShapeDrawElement(ShapeDrawElement ele) {
        super(ele);
        this.start_point = new PointF();
        this.end_point = new PointF();
        this.color = ele.color;
        this.start_point = ele.start_point;
        this.end_point = ele.end_point;
        this.lineWidth = ele.lineWidth;
        this.filled = ele.filled;

    }

    public String color;
    @JSONField(name = "start_point")
    public PointF start_point;

    @JSONField(name = "end_point")
    public PointF end_point;
    /**
     * filled starts false and is carried over only by the copy constructor; the six-argument
     * constructor leaves it false.
     */
    public boolean filled = false;
    @JSONField(name = "line_width")
    public float lineWidth;


    /**
     * Orders the two corners so the rectangle is well formed whichever way the shape was dragged:
     * start (10,50) and end (30,20) give left 10, top 20, right 30 and bottom 50.
     */
    public RectF gainBounds(){
        float min_left = Math.min(this.start_point.x,this.end_point.x);
        float min_top = Math.min(this.start_point.y,this.end_point.y);

        float max_right = Math.max(this.start_point.x,this.end_point.x);
        float max_bottom = Math.max(this.start_point.y,this.end_point.y);

        return new RectF(min_left,min_top,max_right,max_bottom);
    }
    /**
     * Width and height are absolute differences, so they are never negative whatever the drag
     * direction.
     */
    public float gainWidth(){
        return Math.abs(this.end_point.x - this.start_point.x);
    }

    public float gainHeight(){
        return Math.abs(this.end_point.y - this.start_point.y);
    }
    /**
     * Midpoint of the two corners; for (10,50) and (30,20) the center is (20,35).
     */
    public PointF gainCenter(){
        float center_x = (this.start_point.x + this.end_point.x) / 2;
        float center_y = (this.start_point.y + this.end_point.y) / 2;

        return new PointF(center_x,center_y);
    }

    /**
     * 转换成正规化数据
     * @param origin_width  原始宽
     * @param origin_height 原始高
     */
    public ShapeDrawElement gainNormalizationShape(int origin_width,int origin_height){
        // Points are scaled by width and height separately, while line width is divided by width
        // alone: a 6-pixel line on a 600-wide canvas is stored as 0.01. A zero width makes the
        // stored line width infinite or NaN, because the division is on floats.
        ShapeDrawElement shapeDrawElement = new ShapeDrawElement(this);

        shapeDrawElement.start_point = normalizePoint(shapeDrawElement.start_point,origin_width,origin_height);
        shapeDrawElement.end_point = normalizePoint(shapeDrawElement.end_point,origin_width,origin_height);
        shapeDrawElement.lineWidth = this.lineWidth / origin_width;
        return shapeDrawElement;
    }

    /**
     * 转换成反正规化数据
     * @param target_width  目标宽
     * @param target_height 目标高
     */
    public ShapeDrawElement gainDeNormalizationShape(int target_width,int target_height){
        // Reverses gainNormalizationShape by multiplying instead of dividing: a stored line width
        // of 0.01 drawn on a 300-wide canvas becomes 3 pixels, whatever the height.
        ShapeDrawElement shapeDrawElement = new ShapeDrawElement(this);

        shapeDrawElement.start_point = denormalizePoint(shapeDrawElement.start_point,target_width,target_height);
        shapeDrawElement.end_point = denormalizePoint(shapeDrawElement.end_point,target_width,target_height);
        shapeDrawElement.lineWidth = this.lineWidth * (float) target_width;
        return shapeDrawElement;
    }

    //region setter/getter
    public String getColor() {
        return color;
    }

    public PointF getEnd_point() {
        return end_point;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public PointF getStart_point() {
        return start_point;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setEnd_point(PointF end_point) {
        this.end_point = end_point;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setStart_point(PointF start_point) {
        this.start_point = start_point;
    }
    //endregion
}
