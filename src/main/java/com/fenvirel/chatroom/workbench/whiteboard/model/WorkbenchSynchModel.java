/*
 * Wraps a single drawn element together with the canvas size, a canvas transform and a creation
 * time in milliseconds. It converts the whole wrapper to and from JSON text or a file using
 * fastjson. The file methods build on toJson and fromJson, so all three forms share one field
 * layout set by the JSONField names.
 */
package com.fenvirel.chatroom.workbench.whiteboard.model;

import android.graphics.Point;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.Serializable;

public class WorkbenchSynchModel implements Serializable {

    public WorkbenchSynchModel() {
        this.time = System.currentTimeMillis();
    }

    /**
     * 时间
     */
    @JSONField(name = "time")
    private long time;
    /**
     * Canvas size starts at 388 by 576 until a setter replaces or changes it.
     */
    @JSONField(name = "canvas_size")
    private Point canvasSize = new Point(388,576);
    private CanvasTransform currentTransform = new CanvasTransform(0L);
    @JSONField(name = "element_data")
    private DrawElement elementData;


    // JSON序列化方法
    // JSON转换方法
    public String toJson() {
      return JSON.toJSONString(this);
    }

    // 从JSON创建对象的工厂方法
    public static WorkbenchSynchModel fromJson(String json) {
        return JSON.parseObject(json, WorkbenchSynchModel.class);
    }

    // 文件操作方法
    public boolean saveToFile(String filePath) {
        // Writes the toJson output, replacing any existing file; failures are printed and reported
        // as false.
        try (FileWriter writer = new FileWriter(filePath)) {
            writer.write(toJson());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses the same chunked read as SynchElementsModel. Any failure returns a new model with the
     * current time and no element rather than null.
     */
    public static WorkbenchSynchModel loadFromFile(String filePath) {
        try (FileReader reader = new FileReader(filePath)) {
            char[] buffer = new char[1024];
            StringBuilder jsonString = new StringBuilder();

            int bytesRead;
            while ((bytesRead = reader.read(buffer)) != -1) {
                jsonString.append(buffer, 0, bytesRead);
            }

            return fromJson(jsonString.toString());

        } catch (Exception e) {
            e.printStackTrace();
            return new WorkbenchSynchModel();
        }
    }

    //region setter/getter
    public Point getCanvasSize() {
        return canvasSize;
    }

    public CanvasTransform getCurrentTransform() {
        return currentTransform;
    }

    public DrawElement getElementData() {
        return elementData;
    }

    public long getTime() {
        return time;
    }

    public void setCanvasSize(Point canvasSize) {
        this.canvasSize = canvasSize;
    }

    /**
     * Changes the existing Point in place, so a Point obtained earlier from getCanvasSize, or
     * passed to setCanvasSize(Point), sees the new size too.
     */
    public void setCanvasSize(int width,int height) {
        this.canvasSize.set(width,height);
    }

    public void setCurrentTransform(CanvasTransform currentTransform) {
        this.currentTransform = currentTransform;
    }

    public void setElementData(DrawElement elementData) {
        this.elementData = elementData;
    }

    public void setTime(long time) {
        this.time = time;
    }
    //endregion
}
