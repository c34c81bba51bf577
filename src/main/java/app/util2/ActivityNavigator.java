/*
 * Builds explicit Intents for the app's screens and starts them, so callers pass ids, models and
 * flags instead of knowing each screen's extra keys and request codes. The class holds no fields,
 * and every method is static. Short variants delegate to a fuller method with default arguments,
 * as openCircleEdit, openGroupFile, openVideoSelect and the publish helpers do. Models travel as
 * Serializable extras, as fastjson JSON strings or as separate primitive extras, depending on the
 * target screen. Launches that use startActivityForResult pass either a caller-supplied or a fixed
 * request code, so the calling Activity's onActivityResult must check for those codes.
 * playMusicList writes shared state: it loads the playlist into the MusicDataManager singleton
 * before starting playback.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.AppConfig;
import com.fenvirel.base.UrlDomainManager;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.charge.BillActivity;
import com.fenvirel.charge.ChargeSaleActivity;
import com.fenvirel.charge.VIPMealActivity;
import com.fenvirel.charge.model.OrderInfoModel;
import com.fenvirel.charge.pay.PayActivity;
import com.fenvirel.chatroom.cinema.CinemaPrivateActivity;
import com.fenvirel.chatroom.music.MusicPrivateActivity;
import com.fenvirel.chatroom.playroom.PlayRoomActivity;
import com.fenvirel.chatroom.workbench.WorkbenchActivity;
import com.fenvirel.circle.CircleContentActivity;
import com.fenvirel.circle.CircleEditActivity;
import com.fenvirel.circle.CircleMembersActivity;
import com.fenvirel.circle.CircleWebActivity;
import com.fenvirel.circle.model.BaseCircleModel;
import com.fenvirel.ffmpeg.AudioMixActivity;
import com.fenvirel.ffmpeg.SubtitleEditVideoActivity;
import com.fenvirel.ffmpeg.VEEditActivity;
import com.fenvirel.ffmpeg.VideoSelectActivity;
import com.fenvirel.ffmpeg.model.AudioMix;
import com.fenvirel.ffmpeg.model.EditorSimpleVideo;
import com.fenvirel.flutter.BaseFlutterActivity;
import com.fenvirel.group.GTDetailsActivity;
import com.fenvirel.group.GTInfoEditActivity;
import com.fenvirel.group.GTIsDetailsActivity;
import com.fenvirel.group.GTIsInfoEditActivity;
import com.fenvirel.group.GTListActivity;
import com.fenvirel.group.GroupFileActivity;
import com.fenvirel.group.model.GTItemsModel;
import com.fenvirel.group.model.GTModel;
import com.fenvirel.im.activity.ImAddFriendAndTroopActivity;
import com.fenvirel.im.activity.ImChatActivity;
import com.fenvirel.im.activity.ImChatInfoActivity;
import com.fenvirel.im.activity.ImFriChooseActivity;
import com.fenvirel.im.activity.ImGroupChooseActivity;
import com.fenvirel.im.activity.ImTroopInfoActivity;
import com.fenvirel.im.table.Troop;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.music.MusicColumnPageActivity;
import com.fenvirel.music.MusicDataManager;
import com.fenvirel.music.MusicPlayerActivity;
import com.fenvirel.picker.photopicker.ImageViewActivity;
import com.fenvirel.setting.UserInformationActivity;
import com.fenvirel.setting.login.LoginActivity;
import com.fenvirel.setting.login.RegisterActivity;
import com.fenvirel.social.PermissionDetailActivity;
import com.fenvirel.social.SocialItemDetailActivity;
import com.fenvirel.social.SocialPublishActivity;
import com.fenvirel.social.SocialUserInfoActivity;
import com.fenvirel.synchfun.R;
import com.fenvirel.video.SmartVideoActivity;
import com.fenvirel.video.VideoPlayingActivity;
import com.fenvirel.videoplayer.newexoplayer.ExoPlayerActivity;
import com.fenvirel.web.WebActivity;

import app.util2.Logger;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Centralizes common Activity navigation paths.
 */
public abstract class ActivityNavigator {

    // ═══════════════════════════════════════════════════════════
    // 用户/好友
    // ═══════════════════════════════════════════════════════════

    public static void openUserInfoFromSource(Activity activity, long userId, int fromType, String fromCircleId) {
        // A userId of 0, or one equal to the logged-in user's id, opens the user's own information
        // screen and drops the source extras. For example, userId 0 starts
        // UserInformationActivity, while userId 42 for another user starts SocialUserInfoActivity
        // with user_id 42.
        if (userId != 0 && userId != SessionManager.getInstance().getUserId()) {
            Intent intent = new Intent(activity, SocialUserInfoActivity.class);
            intent.putExtra("user_id", userId);
            intent.putExtra("from_type", fromType);
            intent.putExtra("from_circle_id", fromCircleId);
            activity.startActivity(intent);
        } else {
            activity.startActivity(new Intent(activity, UserInformationActivity.class));
        }
    }

    /**
     * Forwards to openUserInfoFromSource with an empty source circle id. The last long argument is
     * not passed on.
     */
    public static void openUserInfoFromCircle(Activity activity, long userId, int fromType, long unused) {
        openUserInfoFromSource(activity, userId, fromType, "");
    }

    public static void openAddFriendAndTroop(Activity activity) {
        activity.startActivity(new Intent(activity, ImAddFriendAndTroopActivity.class));
    }

    // ═══════════════════════════════════════════════════════════
    // IM 聊天
    // ═══════════════════════════════════════════════════════════

    public static void openChat(Activity activity, long friendId) {
        // The friend id goes under the receiverId key, the same key that openChatForResult,
        // openAiChat and openChatInfo use.
        Intent intent = new Intent(activity, ImChatActivity.class);
        intent.putExtra("receiverId", friendId);
        activity.startActivity(intent);
    }

    public static void openChatForResult(Activity activity, long friendId, int requestCode) {
        Intent intent = new Intent(activity, ImChatActivity.class);
        intent.putExtra("receiverId", friendId);
        // The result comes back to the caller's onActivityResult under the caller's requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openAiChat(Activity activity, long friendId, int requestCode, int aiStatus) {
        Intent intent = new Intent(activity, ImChatActivity.class);
        intent.putExtra("receiverId", friendId);
        // Apart from this aiType extra, which carries aiStatus, the Intent is the same as in
        // openChatForResult.
        intent.putExtra("aiType", aiStatus);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openChatInfo(Activity activity, long friendId) {
        Intent intent = new Intent(activity, ImChatInfoActivity.class);
        intent.putExtra("receiverId", friendId);
        // The request code is fixed at 0x1A (26), so the caller's onActivityResult must check for
        // that value rather than a code of its own.
        activity.startActivityForResult(intent, 0x1A);
    }

    public static void openTroopInfo(Activity activity, long troopId) {
        Intent intent = new Intent(activity, ImTroopInfoActivity.class);
        intent.putExtra("troopId", troopId);
        activity.startActivity(intent);
    }

    /**
     * Opens the same screen as openTroopInfo, adding name, avatar and intro extras alongside
     * troopId.
     */
    public static void openTroopInfoWithDetails(Activity activity, long troopId, String troopName, String avatar, String intro) {
        Intent intent = new Intent(activity, ImTroopInfoActivity.class);
        intent.putExtra("troopId", troopId);
        intent.putExtra("troopName", troopName);
        intent.putExtra("avatar", avatar);
        intent.putExtra("intro", intro);
        activity.startActivity(intent);
    }

    // ═══════════════════════════════════════════════════════════
    // 圈子
    // ═══════════════════════════════════════════════════════════

    public static void openCircleContent(Activity activity, String circleId) {
        Intent intent = new Intent(activity, CircleContentActivity.class);
        intent.putExtra("circle_id", circleId);
        activity.startActivity(intent);
    }

    public static void openCircleWeb(Activity activity, String articleId, String circleId) {
        Intent intent = new Intent(activity, CircleWebActivity.class);
        intent.putExtra("circle_article_id", articleId);
        intent.putExtra("circle_id", circleId);
        // The page URL is built from the secure base URL, the article id and the current language
        // code. For example, article id 42 gives base + "/app/sns-topic?topic_id=42&lang=" + code.
        // The raw article id and circle id also travel as separate extras.
        intent.putExtra("url", AppConfig.secureBaseUrl + "/app/sns-topic?topic_id=" + articleId + "&lang=" + AppConfig.getLanguageCode());
        activity.startActivity(intent);
    }

    public static void openCircleMembers(Activity activity, String circleId, int showType, int requestCode, long[] uidList, BaseCircleModel model) {
        Intent intent = new Intent(activity, CircleMembersActivity.class);
        intent.putExtra("circle_id", circleId);
        intent.putExtra("show_mode", showType);
        // uidList is stored as a long array extra exactly as given, and null is stored as well.
        intent.putExtra("except_ids", uidList);
        if (model != null) {
            intent.putExtra("circle_detail", model);
        }
        // Only show mode 3 waits for a result. For any other mode, requestCode is ignored and the
        // screen is started normally.
        if (showType == 3) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void openCircleEdit(Activity activity, boolean modifyType, boolean forTroop) {
        // Fixes the defaults for the full method: no result, no model, a null troop name and troop
        // id 0. Those values mean the troop extras are never added.
        openCircleEditFull(activity, modifyType, false, null, forTroop, null, 0);
    }

    public static void openCircleEditFull(Activity activity, boolean modifyType, boolean forResult, BaseCircleModel model, boolean forTroop, String troopName, long troopId) {
        Intent intent = new Intent(activity, CircleEditActivity.class);
        intent.putExtra("isModifyType", modifyType);
        intent.putExtra("createForTroop", forTroop);
        // The troop extras are added only as a pair, when the name is non-empty and the id is
        // positive. A name of "A" with id 0 adds neither of them.
        if (CommonUtils.isNotEmptyText(troopName) && troopId > 0) {
            intent.putExtra("troopName", troopName);
            intent.putExtra("troopId", troopId);
        }
        if (model != null) {
            intent.putExtra("circle", model);
        }
        if (forResult) {
            // The result request code is fixed at 1.
            activity.startActivityForResult(intent, 1);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void openSocialItemDetail(Activity activity, String topicId, String circleId) {
        Intent intent = new Intent(activity, SocialItemDetailActivity.class);
        // The topic id travels under the message_id key, not under a topic key.
        intent.putExtra("message_id", topicId);
        intent.putExtra("circle_id", circleId);
        activity.startActivity(intent);
    }

    public static void openFriendChooser(Activity activity) {
        Intent intent = new Intent(activity, ImFriChooseActivity.class);
        // The chooser always gets mode 5 and newTroop 1 from this entry point.
        intent.putExtra("mode", 5);
        intent.putExtra("newTroop", 1);
        activity.startActivity(intent);
    }

    public static void openGroupChooser(Activity activity) {
        Intent intent = new Intent(activity, ImGroupChooseActivity.class);
        intent.putExtra("mode", 1);
        intent.putExtra("type", 1);
        // The result request code is fixed at 0x63 (99), with mode and type both set to 1.
        activity.startActivityForResult(intent, 0x63);
    }

    // ═══════════════════════════════════════════════════════════
    // 音乐
    // ═══════════════════════════════════════════════════════════

    public static void openMusicColumn(Activity activity, long channelId) {
        Intent intent = new Intent(activity, MusicColumnPageActivity.class);
        intent.putExtra("channelId", channelId);
        activity.startActivity(intent);
    }

    public static void openMusicPlayer(Activity activity) {
        activity.startActivity(new Intent(activity, MusicPlayerActivity.class));
    }

    public static void playMusicList(Activity activity, java.util.List playList, int currentPosition, MusicDataManager.MusicSource source) {
        Intent intent = new Intent(activity, MusicPlayerActivity.class);
        // The playlist and start position are stored on the shared singleton before the player
        // screen is launched. startActivity only queues the launch, so play() runs on the shared
        // manager before the new screen is created. The playlist must therefore already be set at
        // that moment.
        MusicDataManager.getInstance().setPlaylist(source, playList, currentPosition);
        activity.startActivity(intent);
        MusicDataManager.getInstance().play();
    }

    // ═══════════════════════════════════════════════════════════
    // 视频/媒体
    // ═══════════════════════════════════════════════════════════

    /** 播放视频 URL */
    public static void openVideoPlayer(Context context, String videoPath) {
        // Delegates with hide_download set to false.
        playVideoUrl(context, videoPath, false);
    }

    public static void openVideoPlaying(Activity activity, long videoId) {
        Intent intent = new Intent(activity, VideoPlayingActivity.class);
        // Only the numeric video id is passed, and the screen is started without waiting for a
        // result.
        intent.putExtra("video_id", videoId);
        activity.startActivity(intent);
    }

    public static void openLocalFile(Activity activity, String filePath) {
        java.io.File file = new java.io.File(filePath);
        // The path must name an existing regular file. A directory or a missing path is logged and
        // ignored, and nothing is opened.
        if (!file.isFile() || !file.exists()) {
            LogUtil.error("openLocalFile bad file");
            return;
        }
        // How the file is opened is left entirely to UriFileUtils.openFile.
        UriFileUtils.openFile(activity, file);
    }

    public static void openSmartVideo(Activity activity, String playUrl) {
        Intent intent = new Intent(activity, SmartVideoActivity.class);
        intent.putExtra("play_url", playUrl);
        activity.startActivity(intent);
    }

    public static void playVideoUrl(Context context, String playUrl, boolean hideDownload) {
        // A null or empty URL returns without doing anything.
        if (CommonUtils.isNotEmptyText(playUrl)) {

            // The URL is rewritten first, so the videoPath extra, the log line and the Intent data
            // all use the rewritten value.
            playUrl = UrlDomainManager.getInstance().rewriteUrl(playUrl);

            Intent intent = new Intent(context, ExoPlayerActivity.class);
            intent.putExtra("videoPath", playUrl);
            intent.putExtra("hide_download", hideDownload);

            Logger.debug("vlog  play URL OR path:" + " " + playUrl);
            // 本地文件路径中含 # 或 ? 时按文件 Uri 处理，避免被解析为 URL 片段/查询
            if (CommonUtils.isNotEmptyText(playUrl) && !playUrl.startsWith("http")
                && FileSelectUtils.fileExists(playUrl) && (playUrl.contains("#") || playUrl.contains("?"))) {
                // Uri.fromFile escapes '#' and '?', so the whole path survives. For example, an
                // existing file at "/sdcard/a#1.mp4" keeps its full name, whereas Uri.parse would
                // treat "#1.mp4" as a fragment.
                intent.setData(Uri.fromFile(new java.io.File(playUrl)));
                Logger.debug("vlog     Uri.fromFile path: " + playUrl);
            } else {
                // http(s) URLs, and local paths without '#' or '?', are parsed as they are.
                intent.setData(Uri.parse(playUrl));
            }
            // An explicit action string is set on an Intent that already names its target class.
            intent.setAction("com.google.android.exoplayer.demo.action.VIEW");
            context.startActivity(intent);
        }
    }

    public static void openCinemaRoom(Activity activity, long roomId, int type, String wallId, String historyId) {
        // This is the room-based entry: the Intent carries a room id plus wall and history ids,
        // not a target id.
        Intent intent = new Intent(activity, CinemaPrivateActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("room_id", roomId);
        intent.putExtra("wall_id", wallId);
        intent.putExtra("history_id", historyId);
        activity.startActivity(intent);
    }

    public static void openCinemaPrivate(Activity activity, int type, long targetId) {
        Intent intent = new Intent(activity, CinemaPrivateActivity.class);
        // The room type and target id are passed straight through, with no video URL.
        intent.putExtra("type", type);
        intent.putExtra("target_id", targetId);
        activity.startActivity(intent);
    }

    public static void openCinemaPrivateWithUrl(Activity activity, int type, long targetId, String videoUrl) {
        Intent intent = new Intent(activity, CinemaPrivateActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("target_id", targetId);
        // Same as openCinemaPrivate, with a video_url extra added.
        intent.putExtra("video_url", videoUrl);
        activity.startActivity(intent);
    }

    public static void openCinemaInvitation(Activity activity, long friendId) {
        Intent intent = new Intent(activity, CinemaPrivateActivity.class);
        // Type 3 with initiator true marks the sender of an invitation, and oversea is always
        // false here. openCinemaAsInvitee uses the same type with initiator false and a
        // caller-chosen oversea flag.
        intent.putExtra("type", 3);
        intent.putExtra("target_id", friendId);
        intent.putExtra("initiator", true);
        intent.putExtra("oversea", false);
        activity.startActivity(intent);
    }

    public static void openCinemaAsInvitee(Activity activity, long friendId, boolean oversea) {
        Intent intent = new Intent(activity, CinemaPrivateActivity.class);
        intent.putExtra("type", 3);
        intent.putExtra("target_id", friendId);
        intent.putExtra("initiator", false);
        intent.putExtra("oversea", oversea);
        activity.startActivity(intent);
    }

    // ═══════════════════════════════════════════════════════════
    // Web / Flutter
    // ═══════════════════════════════════════════════════════════

    public static void openWebPage(Activity activity, String url) {
        // Delegates with the share flag set to false.
        openWebPageWithShare(activity, url, false);
    }

    public static void openWebPageWithShare(Activity activity, String url, boolean shouldShowShareButton) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("share", shouldShowShareButton);
        // The loading extra is set from the same flag as share, so a page that shows the share
        // button also gets loading set to true.
        intent.putExtra("loading", shouldShowShareButton);
        activity.startActivity(intent);
    }

    public static void openHostFlutter(Activity activity, long hostId, String hostName, String hostAvatar) {
        // Nothing happens unless the host id is positive and both the name and the avatar are
        // non-empty. For example, hostId 0 or an empty avatar returns silently.
        if (hostId > 0 && CommonUtils.isNotEmptyText(hostName) && CommonUtils.isNotEmptyText(hostAvatar)) {
            Intent intent = new Intent(activity, BaseFlutterActivity.class);
            intent.putExtra("entry", "entryForHost");
            intent.putExtra("id", hostId);
            intent.putExtra("name", hostName);
            intent.putExtra("avatar", hostAvatar);
            // The anchor type is fixed at 0. openHostFlutterWithType performs the same checks but
            // lets the caller choose the type.
            intent.putExtra("anchor_type", 0);
            activity.startActivity(intent);
        }
    }

    public static void openHostFlutterWithType(Activity activity, long hostId, String hostName, String hostAvatar, int anchorType) {
        // The guard is the same as in openHostFlutter, so an invalid host is silently skipped.
        if (hostId > 0 && CommonUtils.isNotEmptyText(hostName) && CommonUtils.isNotEmptyText(hostAvatar)) {
            Intent intent = new Intent(activity, BaseFlutterActivity.class);
            intent.putExtra("entry", "entryForHost");
            intent.putExtra("id", hostId);
            intent.putExtra("name", hostName);
            intent.putExtra("avatar", hostAvatar);
            intent.putExtra("anchor_type", anchorType);
            activity.startActivity(intent);
        }
    }

    public static void openVipFlutter(Activity activity) {
        Intent intent = new Intent(activity, BaseFlutterActivity.class);
        // The entry extra chooses which Flutter entry point the shared BaseFlutterActivity opens.
        intent.putExtra("entry", "entryForVip");
        activity.startActivity(intent);
    }

    public static void openVipFlutterFromContext(Context context) {
        // Same Intent as openVipFlutter, for callers that hold only a Context.
        Intent intent = new Intent(context, BaseFlutterActivity.class);
        intent.putExtra("entry", "entryForVip");
        context.startActivity(intent);
    }

    public static void openConsumeOrderFlutter(Activity activity, String orderInfo) {
        Intent intent = new Intent(activity, BaseFlutterActivity.class);
        intent.putExtra("entry", "entryForConsumOrder");
        // The order info string is passed as given, under the info key.
        intent.putExtra("info", orderInfo);
        activity.startActivity(intent);
    }

    public static void openAnchorOrderFlutter(Activity activity, String orderInfo) {
        Intent intent = new Intent(activity, BaseFlutterActivity.class);
        intent.putExtra("entry", "entryForAnchorOrder");
        // Uses the same info key as openConsumeOrderFlutter. Only the entry value differs.
        intent.putExtra("info", orderInfo);
        activity.startActivity(intent);
    }

    // ═══════════════════════════════════════════════════════════
    // 认证/登录
    // ═══════════════════════════════════════════════════════════

    public static void openLoginScreen() {
        // 使用 Application Context + NEW_TASK 拉起登录页
        Context appContext = VideoHomeApplication.getInstance();
        // An Application context has no task of its own, so Android requires
        // FLAG_ACTIVITY_NEW_TASK when starting an Activity from it. This lets the method run with
        // no caller Activity at all.
        Intent intent = new Intent(appContext, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    public static void openRegisterScreen() {
        // 同 openLoginScreen，用 Application Context + NEW_TASK
        Context appContext = VideoHomeApplication.getInstance();
        Intent intent = new Intent(appContext, RegisterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    // ═══════════════════════════════════════════════════════════
    // 群组
    // ═══════════════════════════════════════════════════════════

    public static void openGroupTaskDetails(Activity activity, long taskId) {
        Intent intent = new Intent(activity, GTDetailsActivity.class);
        // The task is passed only by id, under the id key. openTaskDetails passes a whole task as
        // JSON instead.
        intent.putExtra("id", taskId);
        activity.startActivity(intent);
    }

    public static void openGroupFile(Activity activity, Troop troop, String fileName) {
        // A null troop selects file model 0x154 (340), and a present troop selects 0x28 (40). Both
        // have 4 as their tens digit, so openGroupFileFull adds the file name in both cases and
        // waits for a result.
        if (troop == null) {
            openGroupFileFull(activity, null, 0x154, fileName);
        } else {
            openGroupFileFull(activity, troop, 0x28, fileName);
        }
    }

    public static void openGroupFileWithType(Activity activity, Troop troop, int fileModel) {
        // Passes an empty file name, which is stored only if the model's tens digit is 4.
        openGroupFileFull(activity, troop, fileModel, "");
    }

    public static void openGroupFileFull(Activity activity, Troop troop, int fileModel, String fileName) {
        Intent intent = new Intent(activity, GroupFileActivity.class);
        if (troop != null) {
            // The troop is sent as a fastjson JSON string, not as a Serializable, and it is
            // omitted when null.
            intent.putExtra("troop", JSON.toJSONString(troop));
        }
        intent.putExtra("type", fileModel);
        // File model 0 starts the screen without a result. Any other model waits for a result
        // under the fixed code 0x67 (103).
        if (fileModel != 0) {
            // Checks the tens digit of the model. For example, 340 % 100 = 40 and 40 / 10 = 4, so
            // file_name is added; 25 gives 2, so it is omitted.
            if ((fileModel % 100) / 10 == 4) {
                intent.putExtra("file_name", fileName);
            }
            activity.startActivityForResult(intent, 0x67);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void openGroupTaskList(Activity activity, Troop troop) {
        // The troop is optional. Without it, the list screen gets no troop extra.
        Intent intent = new Intent(activity, GTListActivity.class);
        if (troop != null) {
            intent.putExtra("troop", JSON.toJSONString(troop));
        }
        activity.startActivity(intent);
    }

    // ═══════════════════════════════════════════════════════════
    // 群组任务
    // ═══════════════════════════════════════════════════════════

    public static void openTaskDetails(Activity activity, GTModel task, boolean leader, int requestCode) {
        Intent intent = new Intent(activity, GTDetailsActivity.class);
        if (task != null) {
            // A null task leaves out the task extra but still passes the leader flag.
            intent.putExtra("task", JSON.toJSONString(task));
        }
        intent.putExtra("leader", leader);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openTaskEdit(Activity activity, GTModel task, long troopId, int taskType, int requestCode) {
        Intent intent = new Intent(activity, GTInfoEditActivity.class);
        if (task != null) {
            // The task JSON is optional. troop_id and task_type are always sent.
            intent.putExtra("task", JSON.toJSONString(task));
        }
        intent.putExtra("troop_id", troopId);
        intent.putExtra("task_type", taskType);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openTaskItemDetails(Activity activity, int taskType, GTItemsModel model, boolean leader, boolean owner, long troopId, int requestCode) {
        Intent intent = new Intent(activity, GTIsDetailsActivity.class);
        if (model != null) {
            // The item is sent as fastjson JSON together with the role flags and the troop id. The
            // result comes back under the caller's requestCode.
            intent.putExtra("item", JSON.toJSONString(model));
        }
        intent.putExtra("task_type", taskType);
        intent.putExtra("leader", leader);
        intent.putExtra("owner", owner);
        intent.putExtra("troop_id", troopId);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openTaskItemEdit(Activity activity, GTItemsModel model, int requestCode) {
        Intent intent = new Intent(activity, GTIsInfoEditActivity.class);
        if (model != null) {
            // The item JSON is the only extra, and it is omitted when the model is null.
            intent.putExtra("item", JSON.toJSONString(model));
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openTaskItemInvite(Activity activity, long gtiId, boolean invite) {
        Intent intent = new Intent(activity, GTIsDetailsActivity.class);
        // Opens the item details screen by id with an invite flag and no result.
        // openTaskItemDetails passes the whole item instead.
        intent.putExtra("gti_id", gtiId);
        intent.putExtra("invite", invite);
        activity.startActivity(intent);
    }

    // ═══════════════════════════════════════════════════════════
    // 商城/充值
    // ═══════════════════════════════════════════════════════════

    public static void openBill(Activity activity, int billType) {
        Intent intent = new Intent(activity, BillActivity.class);
        // The bill type is passed through unchanged under the type key.
        intent.putExtra("type", billType);
        activity.startActivity(intent);
    }

    public static void openPayPage(Context context, OrderInfoModel infoModel) {
        Intent intent = new Intent(context, PayActivity.class);
        // infoModel must not be null, because its getters are called directly. Each field is
        // copied into its own extra rather than sending the model itself.
        intent.putExtra("id", infoModel.getId());
        intent.putExtra("time", infoModel.getTime());
        intent.putExtra("expire", infoModel.getExpireTime());
        intent.putExtra("vCoin", infoModel.getvCoin());
        intent.putExtra("money", infoModel.getMoney());
        context.startActivity(intent);
    }

    public static void openChargeSale(Context context) {
        // Starts from any Context, with no extras.
        context.startActivity(new Intent(context, ChargeSaleActivity.class));
    }

    public static void openVipMeal(Activity activity, int type) {
        Intent intent = new Intent(activity, VIPMealActivity.class);
        // The type is passed through under the type key.
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    // ═══════════════════════════════════════════════════════════
    // 视频编辑
    // ═══════════════════════════════════════════════════════════

    public static void openVideoSelect(Activity activity, Troop troop) {
        // Delegates with addMore 0, which starts the screen without a result.
        openVideoSelectMode(activity, troop, 0);
    }

    public static void openVideoSelectMode(Activity activity, Troop troop, int addMore) {
        Intent intent = new Intent(activity, VideoSelectActivity.class);
        if (troop != null) {
            intent.putExtra("troop", JSON.toJSONString(troop));
        }
        // Only addMore equal to 1 adds the add_more extra and waits for a result under code 0x5B
        // (91). Any other value is a plain start.
        if (addMore == 1) {
            intent.putExtra("add_more", addMore);
            activity.startActivityForResult(intent, 0x5B);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void openVideoEditor(Activity activity, EditorSimpleVideo entMod) {
        Intent intent = new Intent(activity, VEEditActivity.class);
        intent.putExtra("video", entMod);
        // The result request code is fixed at 0x0B (11).
        activity.startActivityForResult(intent, 0x0B);
    }

    public static void openAudioMix(Activity activity, java.util.List videoList, AudioMix music, int requestCode) {
        Intent intent = new Intent(activity, AudioMixActivity.class);
        // The cast is checked at runtime. A list class that does not implement Serializable throws
        // ClassCastException before the Intent is sent.
        intent.putExtra("videos", (Serializable) videoList);
        if (music != null) {
            intent.putExtra("audio", music);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openSubtitleEditor(Activity activity, java.util.List videoList, java.util.List subtitleList, int requestCode) {
        Intent intent = new Intent(activity, SubtitleEditVideoActivity.class);
        // Both lists go through the same Serializable cast, so each must be a Serializable list
        // implementation.
        intent.putExtra("videos", (Serializable) videoList);
        intent.putExtra("subtitles", (Serializable) subtitleList);
        activity.startActivityForResult(intent, requestCode);
    }

    // ═══════════════════════════════════════════════════════════
    // 社交/圈子
    // ═══════════════════════════════════════════════════════════

    public static void openSocialPublish(Activity activity, int action, Serializable result) {
        // Uses an empty circle id, troop id 0 and is_publish false, and forwards the caller's
        // object as obj.
        startSocialPublish(activity, action, "", 0, false, result);
    }

    public static void publishToGroup(Activity activity, long groupId) {
        // Uses a null circle id, the group id, is_publish true and no object.
        startSocialPublish(activity, 0, null, groupId, true, null);
    }

    public static void publishToCircle(Activity activity, String circleId) {
        // Uses the circle id, a troop id of -1 and is_publish true.
        startSocialPublish(activity, 0, circleId, -1, true, null);
    }

    public static void openPermissionDetail(Activity activity, JSONObject permission) {
        // A null permission returns without navigating or showing anything.
        if (permission == null) {
            return;
        }

        // The type is read as a raw Object. Only an Integer equal to 0 shows the toast. A Long 0
        // or the string "0" fails the instanceof check and opens the detail screen.
        Object type = permission.get("type");
        if (type instanceof Integer && (int) type == 0) {
            // Shows a toast from a string resource and returns without navigating.
            BitmapUtil.showToastResId(R.string.Nh);
            return;
        }
        Intent intent = new Intent(activity, PermissionDetailActivity.class);
        // The whole permission object is sent as its JSON string form.
        intent.putExtra("permission", permission.toString());
        activity.startActivity(intent);
    }

    // ═══════════════════════════════════════════════════════════
    // 房间
    // ═══════════════════════════════════════════════════════════

    public static void openMusicPrivate(Activity activity, int type, long targetId) {
        Intent intent = new Intent(activity, MusicPrivateActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("target_id", targetId);
        activity.startActivity(intent);
    }

    public static void openAiPlayRoom(Activity activity, long userChannelId, long AiUserChannelId) {
        // putExtra returns the same Intent, so the chain builds a single Intent carrying the room
        // id, ai_mode true and the second id as ai_uid.
        activity.startActivity(new Intent(activity, PlayRoomActivity.class)
            .putExtra("room_id", userChannelId)
            .putExtra("ai_mode", true)
            .putExtra("ai_uid", AiUserChannelId));
    }

    public static void openWorkbench(Activity activity, int type, long targetId) {
        Intent intent = new Intent(activity, WorkbenchActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("target_id", targetId);
        activity.startActivity(intent);
    }

    public static void openWorkbenchWithFile(Activity activity, int type, long targetId, String filePath) {
        Intent intent = new Intent(activity, WorkbenchActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("target_id", targetId);
        // file_path is added only when the path is non-empty. Otherwise the Intent matches
        // openWorkbench.
        if (CommonUtils.isNotEmptyText(filePath)) {
            intent.putExtra("file_path", filePath);
        }
        activity.startActivity(intent);
    }

    // ═══════════════════════════════════════════════════════════
    // 发布
    // ═══════════════════════════════════════════════════════════

    public static void startSocialPublish(Activity activity, int action, String circleId, long troopId, boolean publishPosiblePhotosOnly, Serializable castedResult) {
        // All six extras are always written, including a null circle id and a null obj. The
        // publish screen therefore always finds every key present.
        Intent intent = new Intent(activity, SocialPublishActivity.class);
        intent.putExtra("type", action);
        intent.putExtra("circle_id", circleId);
        intent.putExtra("group_id", troopId);
        intent.putExtra("is_publish", publishPosiblePhotosOnly);
        intent.putExtra("obj", castedResult);
        activity.startActivity(intent);
    }

    // ═══════════════════════════════════════════════════════════
    // 图片浏览器
    // ═══════════════════════════════════════════════════════════

    /** 打开图片查看器（mode=0） */
    public static void openImageViewer(android.content.Context context,
                                        java.util.List<String> imageUrls, int startPos) {
        openImageViewerAtMode(context, imageUrls, startPos, 0);
    }

    /** 打开图片查看器，指定 mode */
    public static void openImageViewerAtMode(android.content.Context context,
                                              java.util.List<String> imageUrls, int startPos, int mode) {
        Intent intent = new Intent(context, ImageViewActivity.class);
        // An ArrayList argument is passed as the same instance, and any other list is copied.
        // imageUrls must not be null: null fails the instanceof check, and new ArrayList(null)
        // throws NullPointerException.
        ArrayList<String> list = imageUrls instanceof ArrayList
            ? (ArrayList<String>) imageUrls : new ArrayList<>(imageUrls);
        intent.putStringArrayListExtra("images", list);
        // The start position is passed unchecked, with no clamping to the list size.
        intent.putExtra("position", startPos);
        intent.putExtra("mode", mode);
        context.startActivity(intent);
    }

    // ═══════════════════════════════════════════════════════════
    // 以下为空实现的导航方法
    // ═══════════════════════════════════════════════════════════

    public static void noOpWithIdAndText(Activity activity, long targetId, String tag) {
    }

    public static void noOpWithIdAndFlag(Activity activity, long targetId, boolean flag) {
    }

    public static void noOpWithFlags(Activity activity, long targetId, boolean togglePrivmsg,
        String click, String userName) {
    }

}
