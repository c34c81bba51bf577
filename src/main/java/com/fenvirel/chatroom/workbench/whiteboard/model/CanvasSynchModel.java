/*
 * Holds the whiteboard's synced state: a list of draw elements, a single element_data element, and
 * a time, all converted to and from JSON with fastjson. It can be read from and written to a file
 * as that JSON text. currentTransform carries the local pan and zoom state. A failed load yields a
 * fresh empty model instead of an exception.
 */
package com.fenvirel.chatroom.workbench.whiteboard.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

public class CanvasSynchModel {
    /**
     * 同步数据
     */
    @JSONField(name = "elements")
    private List<DrawElement> elements;

    /**
     * 内部使用数据
     */
    private CanvasTransform currentTransform;

    @JSONField(name = "element_data")
    private DrawElement elementData;


    @JSONField(name = "time")
    private long time;



    /**
     * time is in milliseconds here, while DrawElement.time is in seconds.
     */
    public CanvasSynchModel(){
        elements = new ArrayList<>();
        // The starting transform has user id 0, the DRAG tool, offset (0,0) and scale 1.
        currentTransform = new CanvasTransform(0L);
        time = System.currentTimeMillis();
    }

    public static CanvasSynchModel fromJson(String json) {
        CanvasSynchModel canvasSyncBean = JSON.parseObject(json, CanvasSynchModel.class);
        return canvasSyncBean;
    }

    /**
     * 从文件加载数据
     */
    public static CanvasSynchModel loadFromFile(String filePath) {
        // FileReader decodes with the platform default charset. The text is collected in
        // 1024-character chunks before parsing.
        try (FileReader reader = new FileReader(filePath)) {
            char[] buffer = new char[1024];
            int read;
            StringBuilder json = new StringBuilder();

            while ((read = reader.read(buffer)) != -1) {
                json.append(buffer, 0, read);
            }

            return fromJson(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a missing file or invalid JSON, returns a new empty model.
            // Callers therefore cannot tell a failed load from an empty board.
            return new CanvasSynchModel(); // 返回空数据
        }
    }

    /**
     * 添加元素
     */
    public void addElement(DrawElement element) {
        // The element is added to the live list, which is the same list that getElements returns
        // and that setElements may have replaced.
        elements.add(element);
    }


    public CanvasTransform getCurrentTransform() {
        return currentTransform;
    }

    public DrawElement getElementData() {
        return elementData;
    }

    public List<DrawElement> getElements() {
        return elements;
    }

    public long getTime() {
        return time;
    }

    /**
     * 直接保存为文件
     */
    public boolean saveToFile(String filePath) {
        // An existing file is overwritten. Any exception while writing returns false instead of
        // propagating.
        try (FileWriter writer = new FileWriter(filePath)) {
            writer.write(this.toJson());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setCurrentTransform(CanvasTransform currentTransform) {
        this.currentTransform = currentTransform;
    }

    public void setElementData(DrawElement elementData) {
        this.elementData = elementData;
    }

    public void setElements(List<DrawElement> elements) {
        this.elements = elements;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * 导出JSON格式
     */
    public String toJson() {
        // The text produced here is what fromJson and loadFromFile parse back.
        return JSON.toJSONString(this);
    }

}
