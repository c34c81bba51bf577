/*
 * Describes one decoded GIF, which GifResourceHelper writes to and reads back from files.json
 * through fastjson: its name, frame count, frame folder and the frame file names in order. Every
 * field is public and also has a getter and setter.
 */
package com.cyranor.filter.glfilter.resource;

import java.io.Serializable;
import java.util.ArrayList;

public class GifJsonInfo implements Serializable {
    public ArrayList<String> getFrameNames() {
        return frameNames;
    }

    public int getFrames() {
        return frames;
    }

    public String getGifFolderPath() {
        return gifFolderPath;
    }

    public String getGifName() {
        return gifName;
    }

    public void setFrameNames(ArrayList<String> frameNames) {
        this.frameNames = frameNames;
    }

    public void setFrames(int frames) {
        this.frames = frames;
    }

    public void setGifFolderPath(String gifFolderPath) {
        this.gifFolderPath = gifFolderPath;
    }

    public void setGifName(String gifName) {
        this.gifName = gifName;
    }

    public String gifName;
    public int frames = 0;
    public String gifFolderPath;
    /**
     * Starts as an empty list so the decoder can append frame names to it directly.
     */
    public ArrayList<String> frameNames = new ArrayList<String>();
}
