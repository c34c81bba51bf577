/*
 * Holds the folder a sticker package was unzipped to and the list of its sticker entries.
 */
package sticker.data;

import java.util.ArrayList;
import java.util.List;

public class DynamicSticker {
    public String unzipPath = null;
    public List<DynamicStickerData> dataList = new ArrayList();

    @Override
    public String toString() {
        return "DynamicSticker{unzipPath='" + this.unzipPath + "', dataList=" + this.dataList + "}";
    }
}
