/*
 * Holds a whole whiteboard snapshot (canvas offset, canvas scale, the drawn elements and a
 * creation time in seconds) and moves it between JSON files and memory with fastjson. The two gain
 * methods convert the snapshot between pixel and size-independent coordinates. Each one starts
 * from a copy made by the copy constructor and rescales the canvas offset with the point helpers
 * below. It then rebuilds the element list by asking each shape, text or path element for its own
 * converted copy. Canvas scale is copied unchanged in both directions.
 */
package com.fenvirel.chatroom.workbench.whiteboard.model;

import android.graphics.PointF;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.util2.CommonUtils;

public class SynchElementsModel implements Serializable {

    public SynchElementsModel() {
        // time is whole seconds since the epoch, because the integer division drops the
        // milliseconds; WorkbenchSynchModel stores milliseconds instead.
        this.time = System.currentTimeMillis() / 1000;
    }

    /**
     * Copies field references only: the new model shares the same offset point and the same
     * elements list object, so the gain methods replace those fields rather than changing them in
     * place.
     */
    public SynchElementsModel(SynchElementsModel model) {
        this.canvasOffset = model.canvasOffset;
        this.canvasScale = model.canvasScale;
        this.elements = model.elements;
        this.time = model.getTime();
    }

    @JSONField(name = "canvas_offset")
    private PointF canvasOffset = new PointF(0, 0);

    @JSONField(name = "canvas_scale")
    private float canvasScale = 1.0f;
    @JSONField(name = "elements")
    private List<DrawElement> elements = new ArrayList<DrawElement>();
    @JSONField(name = "time")
    private long time;

    public void addElement(DrawElement drawElement){
        this.elements.add(drawElement);
    }

    /**
     * Serializes the model with fastjson and writes it to the path, replacing any existing file.
     * Any failure is printed and reported as false rather than thrown.
     */
    public boolean saveToFile(String filePath) {
        try (FileWriter writer = new FileWriter(filePath)) {
            String json = JSON.toJSONString(this);
            writer.write(json);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the file in 1024-character chunks into one string before parsing. Any failure, such as
     * a missing file or bad JSON, returns a fresh empty model stamped with the current time rather
     * than null.
     */
    public static SynchElementsModel loadFromFile(String filePath) {
        try (FileReader reader = new FileReader(filePath)) {
            char[] buffer = new char[1024];
            int bytesRead;
            StringBuilder jsonTemp = new StringBuilder();
            while ((bytesRead = reader.read(buffer)) != -1) {
                jsonTemp.append(buffer, 0, bytesRead);
            }
            return JSON.parseObject(jsonTemp.toString(), SynchElementsModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            return new SynchElementsModel();
        }
    }

    /**
     * 将归一化坐标转换为像素坐标
     *
     * @param normalizePoint   归一化坐标
     * @param width   图片宽度
     * @param height  图片高度
     * @return 像素坐标
     */


    public PointF denormalizePoint(PointF normalizePoint, int width, int height) {
        // Multiplies back to pixels: (0.25, 0.25) on a 400 by 800 image gives (100, 200). The
        // result is a new PointF, so the argument is left untouched.
        float x = normalizePoint.x * width;
        float y = normalizePoint.y * height;
        return new PointF(x, y);
    }

    /**
     * 将像素坐标转换为归一化坐标
     *
     * @param pixelPoint   像素坐标
     * @param imageWidth   图片宽度
     * @param imageHeight  图片高度
     * @return 归一化坐标
     */
    public PointF normalizePoint(PointF pixelPoint, int imageWidth, int imageHeight) {
        // Divides each coordinate by its own dimension as floats: (150, 300) on a 600 by 1200
        // image gives (0.25, 0.25). A zero dimension yields infinity or NaN instead of an
        // exception.
        float x = pixelPoint.x / imageWidth;
        float y = pixelPoint.y / imageHeight;
        return new PointF(x, y);
    }

    public SynchElementsModel gainNormalizationShape(int origin_width,int origin_height){
        SynchElementsModel elementsModel = new SynchElementsModel(this);
        elementsModel.canvasOffset = normalizePoint(elementsModel.canvasOffset,origin_width,origin_height);

        // The list is rebuilt only when it passes this check; otherwise the copy keeps the same
        // list object as this model.
        if(CommonUtils.isNotEmptyCollection(elementsModel.elements)){
            List<DrawElement> normalElements = new ArrayList<>();
            // Each element is replaced by its own normalized copy. An element that is not a shape,
            // text or path element is not added, so it is absent from the returned model.
            for (DrawElement ele : elementsModel.elements) {
                if(ele instanceof ShapeDrawElement){
                    normalElements.add(((ShapeDrawElement) ele).gainNormalizationShape(origin_width,origin_height));
                }else if(ele instanceof TextDrawElement){
                    normalElements.add(((TextDrawElement) ele).gainNormalizationShape(origin_width,origin_height));

                }else if(ele instanceof PathDrawElement){
                    normalElements.add(((PathDrawElement) ele).gainNormalizationShape(origin_width,origin_height));

                }
            }
            elementsModel.elements = normalElements;
        }



        return  elementsModel;

    }

    public SynchElementsModel gainDeNormalizationShape(int target_width,int target_height){
        SynchElementsModel elementsModel = new SynchElementsModel(this);
        elementsModel.canvasOffset = denormalizePoint(elementsModel.canvasOffset,target_width,target_height);

        // Mirrors the normalization loop but multiplies by the target size. The same three element
        // types are handled, and any other type is left out of the returned list.
        if(CommonUtils.isNotEmptyCollection(elementsModel.elements)){
            List<DrawElement> normalElements = new ArrayList<>();
            for (DrawElement ele : elementsModel.elements) {
                if(ele instanceof ShapeDrawElement){
                    normalElements.add(((ShapeDrawElement) ele).gainDeNormalizationShape(target_width,target_height));
                }else if(ele instanceof TextDrawElement){
                    normalElements.add(((TextDrawElement) ele).gainDeNormalizationShape(target_width,target_height));

                }else if(ele instanceof PathDrawElement){
                    normalElements.add(((PathDrawElement) ele).gainDeNormalizationShape(target_width,target_height));

                }
            }
            elementsModel.elements = normalElements;
        }



        return  elementsModel;

    }

    //region setter/getter
    public PointF getCanvasOffset() {
        return canvasOffset;
    }

    public float getCanvasScale() {
        return canvasScale;
    }

    public List<DrawElement> getElements() {
        return elements;
    }

    public long getTime() {
        return time;
    }

    public void setCanvasOffset(PointF canvasOffset) {
        this.canvasOffset = canvasOffset;
    }

    public void setCanvasScale(float canvasScale) {
        this.canvasScale = canvasScale;
    }

    public void setElements(List<DrawElement> elements) {
        this.elements = elements;
    }

    public void setTime(long time) {
        this.time = time;
    }
    //endregion
}
