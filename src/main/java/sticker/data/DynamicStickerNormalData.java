/*
 * A sticker entry with an anchor index list, offsets, a base scale and a start and end index on
 * top of the shared fields. toString prints these first, then the inherited fields.
 */
package sticker.data;

import java.util.Arrays;

public class DynamicStickerNormalData extends DynamicStickerData {
    public int[] centerIndexList;
    public float offsetX;
    public float offsetY;
    public float baseScale;
    public int startIndex;
    public int endIndex;

    @Override
    public String toString() {
        // Arrays.toString prints "null" when centerIndexList is unset, and "[1, 2]" for a list of
        // two entries.
        return "DynamicStickerNormalData{centerIndexList=" + Arrays.toString(this.centerIndexList) + ", offsetX=" + this.offsetX + ", offsetY=" + this.offsetY + ", baseScale=" + this.baseScale + ", startIndex=" + this.startIndex + ", endIndex=" + this.endIndex + ", width=" + this.width + ", height=" + this.height + ", frames=" + this.frames + ", action=" + this.action + ", stickerName='" + this.stickerName + "', duration=" + this.duration + ", stickerLooping=" + this.stickerLooping + ", audioPath='" + this.audioPath + "', audioLooping=" + this.audioLooping + ", maxCount=" + this.maxCount + "}";
    }
}
