/*
 * A sticker entry with an extra alignMode integer. toString prints alignMode first, then every
 * inherited field, with the audio path and sticker name in quotes.
 */
package sticker.data;

public class DynamicStickerAlignData extends DynamicStickerData {
    public int alignMode;

    @Override
    public String toString() {
        return "DynamicStickerFrameData{alignMode=" + this.alignMode + ", width=" + this.width + ", height=" + this.height + ", frames=" + this.frames + ", action=" + this.action + ", stickerName='" + this.stickerName + "', duration=" + this.duration + ", stickerLooping=" + this.stickerLooping + ", audioPath='" + this.audioPath + "', audioLooping=" + this.audioLooping + ", maxCount=" + this.maxCount + "}";
    }
}
