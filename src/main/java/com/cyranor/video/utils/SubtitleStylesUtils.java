/*
 * Builds a fixed set of ten subtitle style presets once and keeps them in a shared static list
 * that every later call returns. Each preset pairs a preview drawable with color values, a gravity
 * and further constructor settings, and two presets get extra setup after they are constructed.
 */
package com.cyranor.video.utils;

import android.graphics.Color;
import android.view.Gravity;

import com.cyranor.video.VideoResources;
import com.cyranor.video.beans.SubtitleStyleBean;

import java.util.ArrayList;

/**
 * 字幕样式工具类
 */
public class SubtitleStylesUtils {

    /**
     * This list is public and shared, so anything a caller adds or removes is seen by all later
     * callers. Emptying it makes the next getSubtitleList call rebuild the ten presets.
     */
    public static ArrayList<SubtitleStyleBean> beans = new ArrayList<>();

    /**
     * Emptiness is the only build guard: if the list already holds any entries, even ones added
     * elsewhere, the presets are not added again.
     */
    public static ArrayList<SubtitleStyleBean> getSubtitleList() {
        if (beans.isEmpty()) {

            SubtitleStyleBean bean1 = new SubtitleStyleBean(VideoResources.drawable.style1, true, 0, Color.WHITE,
                    Color.WHITE, 0xff696969, Color.BLACK, Gravity.CENTER, 400);
            SubtitleStyleBean bean2 = new SubtitleStyleBean(VideoResources.drawable.style2, true, 0, 0xfffe5433,
                    0xfffe5433, 0xfffe5433, Color.WHITE, Gravity.CENTER, 400);
            SubtitleStyleBean bean3 = new SubtitleStyleBean(VideoResources.drawable.style3, true, 0, Color.BLACK,
                    Color.BLACK, Color.WHITE, Color.WHITE, Gravity.CENTER, 400);
            SubtitleStyleBean bean4 = new SubtitleStyleBean(VideoResources.drawable.style4, true, 0, 0xff5175dd,
                    0xff5175dd, Color.WHITE, Color.WHITE, Gravity.CENTER, 400);
            SubtitleStyleBean bean5 = new SubtitleStyleBean(VideoResources.drawable.style5, true, 0, 0xffffafc1,
                    0xffffafc1, Color.WHITE, 0xff331086, Gravity.CENTER, 400);
            SubtitleStyleBean bean6 = new SubtitleStyleBean(VideoResources.drawable.style6, true, 0, 0xfffaec65,
                    0xfffaec65, 0xfffde7f8, 0xffc773a2, Gravity.CENTER, 400);
            SubtitleStyleBean bean7 = new SubtitleStyleBean(VideoResources.drawable.style7, true, 0, 0xfffdbe22,
                    0xfffdbe22, Color.WHITE, Color.BLACK, Gravity.CENTER, 400);
            SubtitleStyleBean bean8 = new SubtitleStyleBean(VideoResources.drawable.style8, true, 0, Color.WHITE,
                    Color.WHITE, Color.WHITE, 0xffb22a4b, Gravity.CENTER, 400);
            //添加投影
            bean8.setShadowInfo(2.0f, 0.0f, 3.0f, 0xffffb4c4);
            SubtitleStyleBean bean9 = new SubtitleStyleBean(VideoResources.drawable.style9, true, 0, Color.WHITE,
                    Color.WHITE, 0xfffdff9a, 0xff1b1b1b, Gravity.CENTER, 400);
            //不使用描边
            SubtitleStyleBean bean10 = new SubtitleStyleBean(VideoResources.drawable.style10, false, 0, Color.WHITE,
                    Color.WHITE, Color.WHITE, Color.WHITE, Gravity.CENTER, 400);
            // Stroke is also turned off through the setter after construction. This preset is the
            // only one that passes false as the constructor's second argument.
            bean10.enableStroke(false);

            // Insertion order fixes each preset's index: style1 is at index 0 and style10 at index
            // 9. Callers that store a position depend on this order.
            beans.add(bean1);
            beans.add(bean2);
            beans.add(bean3);
            beans.add(bean4);
            beans.add(bean5);
            beans.add(bean6);
            beans.add(bean7);
            beans.add(bean8);
            beans.add(bean9);
            beans.add(bean10);

        }
        // Returns the shared list itself, not a copy.
        return beans;
    }

}
