/*
 * Runs after the movie reward ad to share and switch the room's movie. In a room with roomType
 * above 0 and outside call mode, a sendLink request posts a cinema link message and a text message
 * naming the movie. Then, unless the room type is 0 and the user is not the owner, it asks the
 * chat room client to switch content to the movie as JSON.
 */
package com.fenvirel.chatroom.cinema;

import com.alibaba.fastjson.JSON;
import com.fenvirel.chatroom.model.MovieModel;
import com.fenvirel.im.chat.ImUtils;
import com.fenvirel.im.chat.VideoCallManager;
import com.fenvirel.synchfun.R;

import java.util.HashMap;

import ad.reward.RewardAdManager;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.ToastUtils;

    class MovieAdResultCallback implements RewardAdManager.MovieAdCallback {
        final MovieAdAgreeListener movieAdAgreeListener;


        MovieAdResultCallback(MovieAdAgreeListener movieAdAgreeListener) {
            this.movieAdAgreeListener = movieAdAgreeListener;
        }

        public void onResult(boolean success) {
            var sendLink = movieAdAgreeListener.sendLink;
            var movie = movieAdAgreeListener.movie;

            BitmapUtil.runOnWorker(() -> {
                if (movieAdAgreeListener.activity.roomType > 0) {
                    if (sendLink && !movieAdAgreeListener.activity.isCallMode) {
                        boolean needSendLink = true;
                        // 房间类型为 1 且正在通话时，不发送链接消息
                        if (movieAdAgreeListener.activity.roomType == 1 &&
                                VideoCallManager.isBusy()) {
                            needSendLink = false;
                        }
                        if (needSendLink) {
                            // The link type argument is 0 for room type 1 and 1 for any other
                            // positive type. An empty name falls back to the v3 string, and an
                            // empty cover to an empty string.
                            ImUtils.sendPrivateCinemaLinkMessage(movieAdAgreeListener.activity, movieAdAgreeListener.activity.callerId, movieAdAgreeListener.activity.roomType == 1 ? 0 : 1,
                                    movieAdAgreeListener.activity.roomId, CommonUtils.isNotEmptyText(movie.getName()) ? movie.getName() : movieAdAgreeListener.activity.getString(R.string.v3),
                                    CommonUtils.isNotEmptyText(movie.getCover()) ? movie.getCover() : "");
                        }
                        // The text message is sent even when the link is skipped. It wraps the raw
                        // name in # marks, e.g. the x3 text followed by #Name#.
                        movieAdAgreeListener.activity.sendTextMessage(movieAdAgreeListener.activity.getString(R.string.x3) + "#" + movie.getName() + "#");
                    }
                }
                // 房间类型为 0 时只有房主可以设置
                if (movieAdAgreeListener.activity.roomType == 0 && !movieAdAgreeListener.activity.isOwner()) {
                    ToastUtils.show(R.string.Md);
                    // Returning here leaves the room's content unchanged.
                    return;
                }

                // 有 wall_id 时附带同步信息
                HashMap<String, Object> data = new HashMap<>();
                if (CommonUtils.isNotEmptyText(movieAdAgreeListener.activity.getIntent().getStringExtra("wall_id"))) {
                    data.put("synch_wall", 1);
                    data.put("content_id", movie.getId());
                    data.put("wall_id", movieAdAgreeListener.activity.getIntent().getStringExtra("wall_id"));
                }

                // Without a chat room client, the movie is not changed.
                if (movieAdAgreeListener.activity.chatRoomClient != null) {
                    movieAdAgreeListener.activity.chatRoomClient.changeContent(1, movieAdAgreeListener.activity.roomId, JSON.toJSONString(movie), data);
                }
            });
        }
    }
