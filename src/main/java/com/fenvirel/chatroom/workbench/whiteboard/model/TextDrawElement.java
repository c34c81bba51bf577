/*
 * Holds a text label on the whiteboard: its string, color, anchor position, font size and font
 * name, created with the TEXT tool type. Like the shape element, it converts to and from
 * size-independent form by building a copy and rescaling the copy's position and font size.
 */
package com.fenvirel.chatroom.workbench.whiteboard.model;

import android.graphics.PointF;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.chatroom.workbench.whiteboard.DrawToolType;

import java.io.Serializable;

public class TextDrawElement extends DrawElement implements Serializable {

    public TextDrawElement() {
    }

    public TextDrawElement(long elementId) {
        super(elementId, DrawToolType.TEXT);
    }

    /**
     * Copies all five text fields; position is the same PointF object as in the source until one
     * of them is given a new point.
     */
    public TextDrawElement(TextDrawElement ele) {
        super(ele);
        this.color = ele.color;
        this.position = ele.position;
        this.text = ele.text;
        this.fontSize = ele.fontSize;
        this.fontName = ele.fontName;
    }

    /**
     * Field defaults hold for the no-argument and id constructors. The copy constructor overwrites
     * them with the source's values.
     */
    private String color = "#000000";
    private PointF position = new PointF();
    private String text = "";
    @JSONField(name = "font_size")
    private float fontSize = 60;


    /**
     * 转换成正规化数据
     * @param origin_width  原始宽
     * @param origin_height 原始高
     */
    public TextDrawElement gainNormalizationShape(int origin_width,int origin_height){
        TextDrawElement shapeDrawElement = new TextDrawElement(this);

        // Position is scaled by width and height separately, but font size is scaled by width
        // only: size 60 on a 600-wide canvas is stored as 0.1. A zero width makes the stored size
        // infinite or NaN.
        shapeDrawElement.position = normalizePoint(shapeDrawElement.position,origin_width,origin_height);
        shapeDrawElement.fontSize = this.fontSize / origin_width;
        return shapeDrawElement;
    }

    /**
     * 转换成反正规化数据
     * @param target_width  目标宽
     * @param target_height 目标高
     */
    public TextDrawElement gainDeNormalizationShape(int target_width,int target_height){
        TextDrawElement shapeDrawElement = new TextDrawElement(this);

        // A stored font size of 0.1 on a 1200-wide canvas becomes 120, whatever the height.
        shapeDrawElement.position = denormalizePoint(shapeDrawElement.position,target_width,target_height);
        shapeDrawElement.fontSize = this.fontSize * (float) target_width;
        return shapeDrawElement;
    }



    private String fontName = "System";

    //region setter/getter
    public String getColor() {
        return color;
    }

    public String getFontName() {
        return fontName;
    }

    public float getFontSize() {
        return fontSize;
    }

    public PointF getPosition() {
        return position;
    }

    public String getText() {
        return text;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public void setPosition(PointF position) {
        this.position = position;
    }

    public void setText(String text) {
        this.text = text;
    }
    //endregion


}
