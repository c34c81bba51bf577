/*
 * Extends a room with a movie lazily parsed from the inherited content JSON, then drops or
 * rewrites it by source. getMovie parses only while no movie is held. A kept result is cached, but
 * a dropped one leaves the field null, so the next call parses and checks again. Local videos are
 * resolved through the IM database and the file system into a content URI for playback.
 */
package com.fenvirel.chatroom.model;

import files.FileUtils2;

import com.alibaba.fastjson.JSON;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.table.VideoPtpModel;

import app.util2.CommonUtils;
import app.util2.UriFileUtils;

public class CinemaModel extends ChatRoomModel {

    private MovieModel movie;

    public static String DLAN_TAG = "dlna";
    public static final String CINEMA_LOCAL_VIDEO_TAG = "local_video";
    public static final String QCLOUD_COS_DOMAIN = "myqcloud.com";

    public MovieModel getMovie() {
        // A movie set by setMovie or by an earlier successful parse is returned unchanged, with no
        // expiry check.
        if (movie == null) {
            if (CommonUtils.isNotEmptyText(getContent())) {
                try {
                    setMovie(JSON.parseObject(getContent(), MovieModel.class));
                    if (movie != null && CommonUtils.isNotEmptyText(movie.getR_id())) {
                        // Expiry example: with time = 1,000 and now = 1,800,001 the age is
                        // 1,800,001 − 1,000 = 1,800,000 ms, which equals the 30 × 60 × 1000 limit.
                        // That is not greater, so the movie is kept; one millisecond later it is
                        // dropped. A time of zero or less never expires.
                        if (this.movie.getR_id().equals(DLAN_TAG)
                                && this.movie.getTime() > 0
                                && System.currentTimeMillis() - this.movie.getTime() > 30 * 60 * 1000) {
                            this.movie = null;
                        } else if (this.movie.getR_id().equals(CINEMA_LOCAL_VIDEO_TAG)) {
                            String des = movie.getPushWallDes();
                            if (CommonUtils.isNotEmptyText(des)) {
                                VideoPtpModel videoPtpModel = ImDbOpera.getInstance().getOneVideoPtpModel(des);
                                if (videoPtpModel != null && FileUtils2.exists(videoPtpModel.getSlice_path())) {
                                    String data = videoPtpModel.getSlice_path();
                                    // Rewrites the url to a content URI for the local slice file.
                                    // Returning here skips the null assignment below.
                                    String playUrl = UriFileUtils.toContentUri(VideoHomeApplication.getInstance(), data);
                                    movie.setUrl(playUrl);
                                    return movie;
                                }
                            }
                            // Reached when des is empty, no record is found or the slice file is
                            // missing.
                            this.movie = null;
                        } else {
                            // Any other r_id: only URLs on the COS domain are checked for age. All
                            // other URLs are kept whatever their time.
                            String url = movie.getUrl();
                            if (CommonUtils.isNotEmptyText(url)) {
                                if (url.contains(QCLOUD_COS_DOMAIN)) {
                                    // An unset time (zero or less) keeps the COS movie.
                                    if (this.movie.getTime() <= 0) {
                                    } else if (System.currentTimeMillis() - this.movie.getTime() > 30 * 60 * 1000) {
                                        this.movie = null;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    this.movie = null;
                }
            }
        }
        // Any exception is logged and leaves movie null, so this returns null in that case.
        return this.movie;
    }

    public void setMovie(MovieModel movie) {
        this.movie = movie;
    }
}
