/*
 * Builds outgoing chat-room messages: each builder creates a typed room body, attaches it to a new
 * RoomSlothMsg with allotBody, stamps the current user's id, nickname and avatar from the
 * SlothChat singleton, and marks it as sent with isSend 1. createSendRoomMsg turns an existing
 * SlothMsg into a room message by dispatching on its chat type, reusing the text, voice and link
 * builders. Video messages are built asynchronously: a thumbnail file is written first, and the
 * result arrives through OnVideoMsgCreated.
 */
package com.fenvirel.im.chat.chatroombodys;

import app.util2.Logger;

import app.crypto.VideoThumbnailUtils;

import android.graphics.BitmapFactory;

import com.fenvirel.im.chat.MessageType;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.chatbodys.MsgLink;
import com.fenvirel.im.chat.chatbodys.MsgVideo;
import com.fenvirel.im.chat.chatbodys.MsgVoice;
import com.fenvirel.im.table.RoomSlothMsg;
import com.fenvirel.im.table.SlothMsg;

import java.io.File;

public class RoomSlothMsgFactory {

    /**
     * Width and height start at 0 and are replaced only when the bounds read from localUrl are
     * non-null with both sides positive; otherwise the body stays 0 x 0. byteSizeFlag is passed
     * through unchanged.
     */
    public static RoomSlothMsg createRoomImageMsg(String path, long roomId, String localUrl, int byteSizeFlag) {
        RoomSlothMsg roomSlothMsg = new RoomSlothMsg();
        RoomMsgImage image = new RoomMsgImage(path, roomId, 0, 0, localUrl, byteSizeFlag);
        BitmapFactory.Options options = VideoThumbnailUtils.getImageBounds(localUrl);
        if (options != null && options.outHeight > 0 && options.outWidth > 0) {
            image.setHeight(options.outHeight);
            image.setWidth(options.outWidth);
        }
        roomSlothMsg.allotBody(image);
        roomSlothMsg.setTalkerId(SlothChat.getInstance().getUserId());
        roomSlothMsg.setTalkerName(SlothChat.getInstance().getUserNickname());
        roomSlothMsg.setTalkerHeadicon(SlothChat.getInstance().getUserAvatar());
        roomSlothMsg.setIsSend(1);
        return roomSlothMsg;
    }

    public static RoomSlothMsg createRoomTextMsg(String content, long roomId) {
        RoomSlothMsg roomSlothMsg = new RoomSlothMsg();
        RoomMsgText text = new RoomMsgText(content, roomId);
        roomSlothMsg.allotBody(text);
        roomSlothMsg.setTalkerId(SlothChat.getInstance().getUserId());
        roomSlothMsg.setTalkerName(SlothChat.getInstance().getUserNickname());
        roomSlothMsg.setTalkerHeadicon(SlothChat.getInstance().getUserAvatar());
        roomSlothMsg.setIsSend(1);
        return roomSlothMsg;
    }

    public static RoomSlothMsg createRoomVoiceMsg(String remoteUrl, long roomId, int length, String localUrl) {
        RoomSlothMsg roomSlothMsg = new RoomSlothMsg();
        RoomMsgVoice voice = new RoomMsgVoice(remoteUrl, roomId, length, localUrl);
        roomSlothMsg.allotBody(voice);
        roomSlothMsg.setTalkerId(SlothChat.getInstance().getUserId());
        roomSlothMsg.setTalkerName(SlothChat.getInstance().getUserNickname());
        roomSlothMsg.setTalkerHeadicon(SlothChat.getInstance().getUserAvatar());
        roomSlothMsg.setIsSend(1);
        return roomSlothMsg;
    }

    /**
     * Builds a recall message for the room: uuid and time are stored on the body as recall_uuid
     * and recall_time, and content as its text.
     */
    public static RoomSlothMsg createSendRecallMsg(long roomId, String content, long time, String uuid) {
        RoomSlothMsg roomSlothMsg = new RoomSlothMsg();
        RoomMsgRecall recall = new RoomMsgRecall(roomId);
        recall.setContent(content);
        recall.setRecall_uuid(uuid);
        recall.setRecall_time(time);
        roomSlothMsg.allotBody(recall);
        roomSlothMsg.setTalkerId(SlothChat.getInstance().getUserId());
        roomSlothMsg.setTalkerName(SlothChat.getInstance().getUserNickname());
        roomSlothMsg.setTalkerHeadicon(SlothChat.getInstance().getUserAvatar());
        roomSlothMsg.setIsSend(1);

        return roomSlothMsg;
    }

    /**
     * Copies each link field onto a RoomMsgLink; linkId is stored as link_id.
     */
    public static RoomSlothMsg createSendLinkMsg(String content, long roomId, int link_type, String short_url, String link_url, String title, long linkId) {
        RoomSlothMsg roomSlothMsg = new RoomSlothMsg();
        RoomMsgLink link = new RoomMsgLink(roomId);
        link.setContent(content);
        link.setLink_type(link_type);
        link.setShort_url(short_url);
        link.setLink_id(linkId);
        link.setLink_url(link_url);
        link.setTitle(title);
        roomSlothMsg.allotBody(link);
        roomSlothMsg.setTalkerId(SlothChat.getInstance().getUserId());
        roomSlothMsg.setTalkerName(SlothChat.getInstance().getUserNickname());
        roomSlothMsg.setTalkerHeadicon(SlothChat.getInstance().getUserAvatar());
        roomSlothMsg.setIsSend(1);

        return roomSlothMsg;
    }

    /**
     * Returns nothing; the message reaches videoMsgCreated only from the thumbnail callback, and
     * when filePath is null no thumbnail is attempted, so the callback is never called.
     * current_times is stored as times + 1, so passing 0 gives 1.
     */
    public static void createSendVideoSlothMsg(String filePath, final long roomId, int videoType, int times, int width, int height, final OnVideoMsgCreated videoMsgCreated) {
        final RoomMsgVideo msgVideo = new RoomMsgVideo(roomId);
        msgVideo.setLocal_url(filePath);
        msgVideo.setVideo_type(videoType);
        msgVideo.setCurrent_times(times + 1);
        msgVideo.setWidth(width);
        msgVideo.setHeight(height);
        Logger.printf("sloth, 准备创建视频消息--视频本地地址：%s ", filePath);
        if (filePath != null) {
            VideoThumbnailUtils.saveVideoThumbnail(filePath, new VideoThumbnailUtils.OnThumbnailSavedListener() {
                @Override
                public void onSucceed(boolean succeed, String outputFile) {
                    Logger.printf("sloth, 准备创建视频消息是否成功: %s--预览图本地地址：%s ", succeed, outputFile);
                    // The message is assembled inside the callback, so it is delivered only after
                    // the thumbnail attempt has finished; isDownload and msgStatus both start at
                    // 0.
                    RoomSlothMsg msgForVideos = new RoomSlothMsg();
                    msgForVideos.allotBody(msgVideo);
                    msgForVideos.setTalkerId(SlothChat.getInstance().getUserId());
                    msgForVideos.setTalkerName(SlothChat.getInstance().getUserNickname());
                    msgForVideos.setTalkerHeadicon(SlothChat.getInstance().getUserAvatar());
                    msgForVideos.setIsSend(1);
                    msgForVideos.setIsDownload(0);
                    msgForVideos.setMsgStatus(0);
                    // The thumbnail path is attached only when the save reports success and the
                    // file is on disk. Otherwise the message is still delivered, with a null
                    // outputFile and no local thumbnail.
                    if (succeed && new File(outputFile).exists()) {
                        msgVideo.setLocal_thumbnail_url(outputFile);
                        videoMsgCreated.onSucceed(msgForVideos, outputFile);
                    } else {
                        videoMsgCreated.onSucceed(msgForVideos, null);
                    }

                }
            });
        }

    }

    public interface OnVideoMsgCreated {
        void onSucceed(RoomSlothMsg msgForFastCreate, String outputFile);
    }

    /**
     * Returns null when the chat type matches none of the five cases. The video, voice and link
     * cases cast gainBody() to the one-to-one body classes, so the SlothMsg body must match its
     * chat type.
     */
    public static RoomSlothMsg createSendRoomMsg(SlothMsg slothMsg, long roomId) {
        RoomSlothMsg roomSlothMsg = null;
        switch (slothMsg.getMsgChatType()) {
            case MessageType.MSG_TEXT://文字类
                roomSlothMsg = RoomSlothMsgFactory.createRoomTextMsg(slothMsg.getContent(), roomId);
                break;
            case MessageType.MSG_IMAGE://图片类
                roomSlothMsg = new RoomSlothMsg();
                // The image path becomes the body path, and the SlothMsg content is passed as the
                // local url. Bounds are not re-read as in createRoomImageMsg; width and height
                // come from reserve1 and reserve2 instead.
                RoomMsgImage image = new RoomMsgImage(slothMsg.getImgPath(), roomId, 0, 0, slothMsg.getContent(), 0);
                image.setWidth(slothMsg.getReserve1());
                image.setHeight(slothMsg.getReserve2());
                roomSlothMsg.allotBody(image);
                roomSlothMsg.setTalkerId(SlothChat.getInstance().getUserId());
                roomSlothMsg.setTalkerName(SlothChat.getInstance().getUserNickname());
                roomSlothMsg.setTalkerHeadicon(SlothChat.getInstance().getUserAvatar());
                roomSlothMsg.setIsSend(1);
                break;
            case MessageType.MSG_VIDEO:// 视频类
                MsgVideo msgVideo = (MsgVideo) slothMsg.gainBody();
                RoomMsgVideo roomMsgVideo = new RoomMsgVideo(roomId);
                roomMsgVideo.setLocal_url(msgVideo.getLocal_url());
                roomMsgVideo.setVideo_type(msgVideo.getVideo_type());
                roomMsgVideo.setRemote_url(msgVideo.getRemote_url());
                roomMsgVideo.setContent(msgVideo.getContent());
                // Unlike createSendVideoSlothMsg, current_times is fixed at 1 and isDownload is
                // set to 5; the remote url and local thumbnail are carried over from the source
                // body.
                roomMsgVideo.setCurrent_times(1);
                roomMsgVideo.setWidth(msgVideo.getWidth());
                roomMsgVideo.setHeight(msgVideo.getHeight());
                roomMsgVideo.setLocal_thumbnail_url(msgVideo.getLocal_thumbnail_url());
                RoomSlothMsg msgForVideos = new RoomSlothMsg();
                msgForVideos.allotBody(roomMsgVideo);
                msgForVideos.setTalkerId(SlothChat.getInstance().getUserId());
                msgForVideos.setTalkerName(SlothChat.getInstance().getUserNickname());
                msgForVideos.setTalkerHeadicon(SlothChat.getInstance().getUserAvatar());
                msgForVideos.setIsSend(1);
                msgForVideos.setIsDownload(5);
                msgForVideos.setMsgStatus(0);
                roomSlothMsg = msgForVideos;
                break;
            case MessageType.MSG_VOICE:// 语音消息
                MsgVoice msgVoice = (MsgVoice) slothMsg.gainBody();
                roomSlothMsg = createRoomVoiceMsg(msgVoice.getRemote_url(), roomId, msgVoice.getLength(), msgVoice.getLocal_url());
                break;
            case MessageType.MSG_LINK:// 超级链接消息
                MsgLink msgLink = (MsgLink ) slothMsg.gainBody();
                roomSlothMsg = createSendLinkMsg(msgLink.getContent(), roomId, msgLink.getLink_type(),msgLink.getShort_url(),msgLink.getLink_url(),msgLink.getTitle(),msgLink.getLink_id());
                break;
        }
        return roomSlothMsg;
    }


}
