/*
 * Decodes bundled GIF raw resources into per-frame image files cached in app storage, and keeps a
 * map from raw resource id to WaterData for the GIFs that decoded. initAssertWater walks a fixed
 * table of ids and names and calls checkGifDecode for each. That method reuses a cached folder
 * when its files.json lists frames that all exist and are non-empty; otherwise it deletes the
 * folder and decodes again. getGifWaterData and getmWaterFilters only read the map, so they return
 * nothing until initAssertWater has run on the shared instance from getInstance.
 */
package com.cyranor.filter.glfilter.resource;

import utils.BitmapUtils;
import utils.FileUtils2;
import app.util2.StringUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.cyranor.filter.glfilter.resource.bean.WaterData;
import com.cyranor.filterlibrary.R;

import java.io.File;
import java.util.HashMap;

public class GifResourceHelper {

    /**
     * Created lazily by getInstance, with no locking.
     */
    private static GifResourceHelper instance;
    private static final String SUBTITLE_DIRECTORY = "subtitle_folder";
    private static final String GIF_DIRECTORY = "gif_folder";
    /**
     * Filled only by initAssertWater, which clears it first; the keys are raw resource ids.
     */
    private final HashMap<Integer, WaterData> mWaterFilters = new HashMap<>();

    /**
     * Uses the internal files dir when getFilesDir is non-null; otherwise it uses the external
     * app-specific dir when storage is mounted and that dir is available.
     */
    public static String getGifDirectory(Context context) {
        String gifDirectory;
        if (context.getFilesDir() != null) {
            gifDirectory = context.getFilesDir() + File.separator + GIF_DIRECTORY;
        } else if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && context.getExternalFilesDir(GIF_DIRECTORY) != null) {
            gifDirectory = context.getExternalFilesDir(GIF_DIRECTORY).getAbsolutePath();
        } else {
            gifDirectory = context.getFilesDir() + File.separator + GIF_DIRECTORY;
        }
        return gifDirectory;
    }

    /**
     * Makes the same choice as getGifDirectory, for the subtitle folder.
     */
    public static String getSubtitleDirectory(Context context) {
        String subtitleDirectory;
        if (context.getFilesDir() != null) {
            subtitleDirectory = context.getFilesDir() + File.separator + SUBTITLE_DIRECTORY;
        } else if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && context.getExternalFilesDir(SUBTITLE_DIRECTORY) != null) {
            subtitleDirectory = context.getExternalFilesDir(SUBTITLE_DIRECTORY).getAbsolutePath();
        } else {
            subtitleDirectory = context.getFilesDir() + File.separator + SUBTITLE_DIRECTORY;
        }
        return subtitleDirectory;
    }
    public static GifResourceHelper getInstance() {
        if (instance == null) {
            instance = new GifResourceHelper();
        }
        return instance;
    }

    /**
     * Returns null when the id has no entry, including before initAssertWater has run.
     */
    public WaterData getGifWaterData(int id) {
        if (mWaterFilters != null && mWaterFilters.size()>0 && mWaterFilters.containsKey(id)) {
            return mWaterFilters.get(id);
        }
        return  null;
    }

    /**
     * Maps each raw GIF resource to the folder name and frame-name prefix it is decoded under.
     * Iteration follows HashMap order, not the order of this listing.
     */
    private static HashMap<Integer, String> imagesGif = new HashMap<Integer, String>() {{
        put(R.raw.a, "a1");
        put(R.raw.b, "a2");
        put(R.raw.c, "a3");
        put(R.raw.d, "a4");
        put(R.raw.e, "a5");
        put(R.raw.f, "a6");
        put(R.raw.g, "a7");
        put(R.raw.h, "a8");
        put(R.raw.i, "b1");
        put(R.raw.j, "b2");
        put(R.raw.k, "b3");
        put(R.raw.l, "b4");
        put(R.raw.m, "b5");
        put(R.raw.n, "b6");
        put(R.raw.o, "b7");
        put(R.raw.p, "b8");
        put(R.raw.q, "b9");
        put(R.raw.r, "c1");
        put(R.raw.s, "c2");
        put(R.raw.t, "c3");
        put(R.raw.u, "c4");
        put(R.raw.v, "c5");
        put(R.raw.w, "c6");
        put(R.raw.x, "c7");
    }};



    /**
     * Name of the JSON index written next to the frames in each GIF folder.
     */
    private static String GIF_GSON_FILE_NAME = "files.json";

    /**
     * Returns null if the name or directory is empty, the folder cannot be created, the GIF has no
     * frames, the index cannot be written, or any exception occurs.
     */
    public static GifJsonInfo checkGifDecode(Context context, int rawId, String gifName) {
        try {
            String gifDirectory = getGifDirectory(context);
            if (StringUtils.isEmpty(gifName) || StringUtils.isEmpty(gifDirectory)) {
                return null;
            }
            String gifFolderPath = gifDirectory + File.separator + gifName;
            // An existing folder is reused only if files.json parses with frames above zero and a
            // non-empty name list, and every listed file exists with a length above zero. Any
            // other state falls through to the deletion below.
            if (FileUtils2.exists(gifFolderPath)) {
                String jsonInfoPath = gifFolderPath + File.separator + GIF_GSON_FILE_NAME;
                if (FileUtils2.exists(jsonInfoPath)) {
                    String gifInfoJson = FileUtils2.readFileToString(new File(jsonInfoPath));
                    if (!StringUtils.isEmpty(gifInfoJson)) {
                        GifJsonInfo jsonInfo = JSON.parseObject(gifInfoJson, GifJsonInfo.class);
                        if (jsonInfo != null && jsonInfo.getFrames() > 0 && jsonInfo.frameNames != null && jsonInfo.frameNames.size() > 0) {
                            boolean hasDecode = true;
                            for (String name : jsonInfo.frameNames) {
                                File bufferFile = new File(gifFolderPath + File.separator + name);
                                if (!bufferFile.exists() || bufferFile.length() <= 0) {
                                    hasDecode = false;
                                    break;
                                }
                            }
                            // The folder path is set from the current directory rather than taken
                            // from the stored JSON.
                            if (hasDecode) {
                                jsonInfo.setGifFolderPath(gifFolderPath);
                                Log.d("checkGifDecode", " Gif is already decoded:  " + gifInfoJson + " gifFolder: " + gifFolderPath);
                                return jsonInfo;
                            }
                        }
                    }
                }
                // 缓存不完整，删除后重新解码
                FileUtils2.deleteDir(gifFolderPath);
            }
            if (!FileUtils2.createOrExistsDir(gifFolderPath)) {
                return null;
            }
            // Each frame is saved as the name plus its index, so frame 0 of "a1" becomes "a10.j",
            // and the name is appended to frameNames in order.
            GifDecoder gifDecoder = new GifDecoder();
            gifDecoder.read(context.getResources().openRawResource(rawId));
            if (gifDecoder.getFrameCount() > 0) {
                GifJsonInfo jsonInfo = new GifJsonInfo();
                jsonInfo.setGifName(gifName);
                jsonInfo.setFrames(gifDecoder.getFrameCount());
                jsonInfo.setGifFolderPath(gifFolderPath);
                for (int i = 0; i < gifDecoder.getFrameCount(); i++) {
                    Bitmap bitmap = gifDecoder.getFrame(i);
                    String frameName = gifName + i + ".j";

                    BitmapUtils.saveBitmap(context, gifFolderPath + File.separator + frameName, bitmap, false);
                    jsonInfo.getFrameNames().add(frameName);
                }
                // The index is written last, so a decode that stops partway leaves no files.json,
                // and the next call deletes the folder and decodes it again.
                String json = JSON.toJSONString(jsonInfo);
                File bufferFile = new File(gifFolderPath + File.separator + GIF_GSON_FILE_NAME);
                boolean result = FileUtils2.writeFileFromString(bufferFile, json, false);
                if (result) {
                    Log.d("checkGifDecode", " Gif decode ok: " + json);
                    return jsonInfo;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }


    public HashMap<Integer, WaterData> getmWaterFilters() {
        return mWaterFilters;
    }

    /**
     * Rebuilds the map synchronously on the calling thread, decoding or reusing each GIF. Ids
     * whose decode returns null get no entry. The remaining WaterData arguments are fixed
     * constants here.
     */
    public void initAssertWater(Context context) {
        mWaterFilters.clear();
        for (Integer key : imagesGif.keySet()) {
            GifJsonInfo gifJsonInfo = checkGifDecode(context, key, imagesGif.get(key));
            if (gifJsonInfo != null) {
                mWaterFilters.put(key, new WaterData(key, 1, "", gifJsonInfo.gifFolderPath, gifJsonInfo.gifName, 3, gifJsonInfo.frames));
            }
        }

    }

}
