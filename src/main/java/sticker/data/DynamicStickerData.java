/*
 * Plain public fields shared by every sticker variant; the class is abstract, so only subclasses
 * are created.
 */
package sticker.data;

public abstract class DynamicStickerData {
    public String audioPath;
    public boolean audioLooping;
    public int maxCount;
    public int width;
    public int height;
    public int frames;
    public int action;
    public String stickerName;
    public int duration;
//    贴纸循环播放
    public boolean stickerLooping;

}
