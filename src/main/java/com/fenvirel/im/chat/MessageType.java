/*
 * Central table of integer codes for the chat layer: conversation and user kinds, message states,
 * content types, message kinds, call and screen signal types, chat room codes, forwardable types,
 * and a map from response codes to names. Every member is static, and the class holds no instance
 * state. Several codes repeat values from MessageResultTag or from each other, so comparisons go
 * by number and cannot tell same-valued names apart.
 */
package com.fenvirel.im.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class MessageType {
    /**
     * Conversation kind: 0 for a friend chat and 1 for a troop. TYPE_FRIEND and TYPE_TROOP below
     * reuse these values and add TYPE_ROOM as 2.
     */
    public static final int MSG_TYPE_FRIEND = 0;
    public static final int MSG_TYPE_TROOP = 1;
    /**
     * These reuse 0 and 1 from the conversation kinds, so a raw number alone does not say which
     * family it belongs to.
     */
    public static final int USER_TYPE_NORMAL = 0;
    public static final int USER_TYPE_STRANGER = 1;
    public static final int USER_TYPE_OFFICIAL = 2;
    public static final int USER_TYPE_AI = 3;
    /**
     * Same values as the status constants in MessageResultTag: -1 failed, 0 in progress, 1
     * succeeded.
     */
    public static final int MSG_STATUS_FAILED = -1;
    public static final int MSG_STATUS_PROCESSING = 0;
    public static final int MSG_STATUS_SUCCEED = 1;

    public static final int TYPE_FRIEND = 0;
    public static final int TYPE_TROOP = 1;
    public static final int TYPE_ROOM = 2;

    /**
     * Transfer states share one number space: 0 not downloaded, 1 downloaded, 2 downloading, 3
     * download failed, 4 upload failed, 5 uploaded. Upload failed comes before uploaded in numeric
     * order.
     */
    public static final int MSG_IS_DOWNLOAD = 1;
    public static final int MSG_IS_NOT_DOWNLOAD = 0;

    public static final int MSG_IMAGE_TYPE_DEFAULT = 0;
    public static final int MSG_IMAGE_TYPE_TEXT = 1;

    public static final int MSG_IS_DOWNLOADING = 2;

    public static final int MSG_IS_DOWNLOAD_FAILED = 3;

    public static final int MSG_IS_UPLOADED = 5;

    public static final int MSG_IS_UPLOAD_FAILED = 4;

    /**
     * Message kinds start at 1, so an int field left at 0 matches none of them.
     */
    public static final int GET = 1;
    public static final int CMD = 2;
    public static final int PASS = 3;
    public static final int ACK = 4;

    /**
     * Content type codes are odd numbers rising from 7001 in steps of two, with the call, recall,
     * game and cinema codes after the basic kinds. MSG_REMIND at 7000 sits just below this run.
     */
    public static final int MSG_TEXT = 7001;
    public static final int MSG_IMAGE = 7003;
    public static final int MSG_VIDEO = 7005;
    public static final int MSG_VOICE = 7007;
    public static final int MSG_LOCATION = 7009;
    public static final int MSG_LINK = 7011; //直播链接，文本链接等
    public static final int MSG_FILE = 7013;
	public static final int MSG_CARD = 7015;

    /**
     * 通话请求
     */
    public static final int MSG_VIDEO_CALL = 7017;
    public static final int MSG_VOICE_CALL = 7019;
    /**
     * 撤回消息
     */
    public static final int MSG_RECALL = 7021;
    /**
     * 影院请求
     */
    public static final int MSG_CINEMA_CALL = 7025;

    /**
     * Valued 7023, between recall at 7021 and cinema call at 7025, though declared after both.
     */
    public static final int MSG_GAME_CALL = 7023;

    /**
     * 主题归属的消息类型
     */
    public static final int MSG_TOPIC_TYPE_NORMAL = 0;
    /**
     * Topic ownership kinds run from 0 to 2, with 0 as the plain case.
     */
    public static final int MSG_TOPIC_TYPE_THEME = 1;
    public static final int MSG_TOPIC_TYPE_CONTENT = 2;

    /**
     * 消息的阅后即焚类型(私有类型)
     */
    public static final int MSG_PRIVATE_TYPE_NORMAL = 0;
    /**
     * Private-message kinds run from 0 to 3; 0 is the plain case and 3 is the burn kind.
     */
    public static final int MSG_PRIVATE_TYPE_LIMITED_TOPIC = 1;
    public static final int MSG_PRIVATE_TYPE_LIMITED_SINGLE = 2;
    public static final int MSG_PRIVATE_TYPE_BURN = 3;

    /**
     * 该语音消息未听取状态
     */
    public static final int MSG_HAS_NOT_LISTENED = 0;
    /**
     * 该语音消息已经听取状态
     */
    public static final int MSG_HAS_LISTENED = 1;

    /**
     * 消息确认时的状态
     */
    public static final int MSG_ACKED_FAILED = 0;
    public static final int MSG_ACKED_SUCC = 1;

    /**
     * 语音视频通话的方式
     */
    public static final int MSG_CALL_VOICE_TIME = 8;
    /**
     * Call modes: 0 is normal, 8 and 9 are the timed voice and video modes, and the free variants
     * at 28 and 29 are those timed values plus 20.
     */
    public static final int MSG_CALL_VIDEO_TIME = 9;
    public static final int MSG_CALL_NORMAL = 0;
    public static final int MSG_CALL_FREE_VOICE_TIME = 28;
    public static final int MSG_CALL_FREE_VIDEO_TIME = 29;

    /**
     * 聊天室临时用户
     */
    public static final int CHAT_ROOM_IS_TEMP_USER = 0;

    /**
     * 聊天室已注册用户
     */
    public static final int CHAT_ROOM_IS_REGISTER = 1;

    /**
     * 聊天室消息
     */
    public static final int CHAT_ROOM_MSG_SEND_TYPE = 11011;
    /**
     * Chat room codes form a consecutive run of 11011, 11012 and 11013 for send, ack and receive.
     */
    public static final int CHAT_ROOM_MSG_ACK_TYPE = 11012;
    public static final int CHAT_ROOM_MSG_RECV_TYPE = 11013;

    /**
     * 私聊消息
     */
    public static final int CHAT = 9059;
    /**
     * CHAT_RESULT is CHAT plus one.
     */
    public static final int CHAT_RESULT = 9060;
    public static final int CHAT_CALL_SIGNAL = 9071;

    /**
     * Sync codes are the odd numbers 6001, 6003 and 6005.
     */
    public static final int MSG_VIDEO_SYNC = 6001;
    public static final int MSG_BROWSER_SYNC = 6003;
    public static final int MSG_WHITE_BOARD_SYNC = 6005;

    public static final int MSG_REMIND = 7000;

    public static final int MSG_ANCHOR_REQUEST_ORDER = 30;
    public static final int MSG_USER_REQUEST_ORDER = 31;
    public static final int MSG_ANCHOR_REQUEST_BACK_SYNCH = 32;
    public static final int MSG_USER_REQUEST_CINEMA = 33;

    /**
     * Signal types are not one contiguous range. Codes 100 to 113 come first, followed by 120,
     * 130, 140, 141, 150, 170, 180, 200 and 201. A range test on 100 to 113 would therefore miss
     * later codes such as SIGNAL_TYPE_CHANGE_CAMERA at 200.
     */
    public static final int SIGNAL_TYPE_OFFER = 100;
    public static final int SIGNAL_TYPE_ANSWER = 101;
    public static final int SIGNAL_TYPE_CANDIDATE = 102;
    public static final int SIGNAL_TYPE_ENDCALL= 103;
    public static final int SIGNAL_TYPE_START_REQUEST= 104;
    public static final int SIGNAL_TYPE_START_RESPONSE= 105;
    public static final int SIGNAL_TYPE_CANCEL =106;
    public static final int SIGNAL_TYPE_NORESPONSE =107;
    public static final int SIGNAL_TYPE_EXCHANGE_SCREEN_REQUEST= 108;
    public static final int SIGNAL_TYPE_EXCHANGE_SCREEN_RESPONSE= 109;
    public static final int SIGNAL_TYPE_CLOSE_SCREEN= 110;
    public static final int SIGNAL_TYPE_OPEN_SCREEN= 111;
    public static final int SIGNAL_TYPE_OPEN_CAMERA= 112;
    public static final int SIGNAL_TYPE_CLOSE_CAMERA= 113;
    public static final int SIGNAL_TYPE_SCREEN_EVENT= 120;
    public static final int SIGNAL_TYPE_CLOSE_VIDEO_RTC= 130; //关闭视频连接
    /**
     * Declared among lower codes but valued 201, one above SIGNAL_TYPE_CHANGE_CAMERA.
     */
    public static final int SIGNAL_TYPE_REMIND_1 = 201;
    public static final int SIGNAL_TYPE_RECONNECT_REQUEST= 140;
    public static final int SIGNAL_TYPE_RECONNECT_RESPONSE= 141;
    public static final int SIGNAL_TYPE_CHANGE_CAMERA = 200;



    public static final int SIGNAL_TYPE_SEND_GIFT= 150;

    public static final int SIGNAL_TYPE_ASK_GIFT_REQUEST= 180;

    public static final int SIGNAL_TYPE_SEND_TEXT_MSG= 170;



    /**
     * Forwardable content types are text, image, voice, video and link, and ALL_FORWARD_TYPES adds
     * MSG_FILE. Only the references are final; add or remove still changes the lists for every
     * reader.
     */
    public static final ArrayList<Integer> FORWARD_TYPES = new ArrayList<>(Arrays.asList(MSG_TEXT, MSG_IMAGE, MSG_VOICE, MSG_VIDEO,MSG_LINK));
    public static final ArrayList<Integer> ALL_FORWARD_TYPES = new ArrayList<>(Arrays.asList(MSG_TEXT, MSG_FILE, MSG_IMAGE, MSG_VOICE, MSG_VIDEO,MSG_LINK));

    /**
     * Same values as the matching MessageResultTag constants. The received flag is named
     * MSG_IS_RECEIVED here and MSG_IS_RECEIVE there.
     */
    public static final int SUCCEED_SEND = 1;
    public static final int MSG_IS_SEND = 1;
    public static final int MSG_IS_RESEND = 1;

    public static final int MSG_IS_NOT_RESEND = 0;
    public static final int MSG_IS_RECEIVED = 0;

    /**
     * Maps numeric codes to names. Key 0 holds a dotted package-style path, and every other key
     * holds a bare name ending in Recv. Keys in the 8000s are all odd and keys in the 9000s are
     * all even. The field is neither final nor unmodifiable, and get returns null for any code not
     * listed.
     */
    public static Map<Integer, String> MSG_TYPE_RECV_MAP  = new HashMap<Integer, String>(){
        {
            put(0, "com.fenvirel.im.chat.recvbodys.get");
            put(9026, "LoginResultRecv");
            put(9036, "GetAllFriendRecv");
            put(8007, "AddFriRequestAgreedRecv");
            put(8003, "AddFriRequestRecv");
            put(8009, "AddFriRequestRefuseRecv");
            put(9024, "AddGroupRecv");
            put(9016, "AgreeAddFriRecv");
            put(9048, "AgreeUserToTroopRecv");
            put(9014, "AlterFriRemarkRecv");
            put(9022, "AlterGroupNameRecv");
            put(9034, "AlterNicknameRecv");
            put(9056, "AlterRemarkInTroopRecv");
            put(9032, "AlterSayRecv");
            put(9008, "CheckFriDataRecv");
            put(9040, "CreateTroopRecv");
            put(8005, "DeleteByFriRecv");
            put(9010, "DeleteFriResultRecv");
            put(8025, "DissolutionTroopRecv");
            put(9020, "GetGroupFriResultRecv");
            put(9052, "GetTroopDetailRecv");
            put(9042, "GetTroopsRecv");
            put(9012, "MoveFriGroupRecv");
            put(9058, "QuitTroopRecv");
            put(9018, "RefuseAddFriResultRecv");
            put(9006, "RequestAddFriRecv");
            put(8013, "RequestToTroopAgreeRecv");
            put(8011, "RequestToTroopOwnerRecv");
            put(9046, "RequestToTroopRecv");
            put(8017, "RequestToTroopRefuseRecv");
            put(9004, "SearchFriRecv");
            put(9044, "SearchTroopRecv");
            put(8015, "TroopAddMembRecv");
            put(8023, "SomeOneQuitTroopRecv");
            put(8021, "TroopMemberAlterRemarkRecv");
            put(9050, "RefuseToTroopRecv");
            put(9038, "GetContactIncreRecv");
            put(9070, "GetAllTmsRecv");
            put(9076, "GetAllFriRequestRecv");
            put(9064, "AddTroopManagerRecv");
            put(8031, "SomeOneBeManagerRecv");
            put(9066, "DeleTroopManagerRecv");
            put(8033, "SomeOneDeleManagerRecv");
            put(9068, "DeleTroopMemberRecv");
            put(8037, "SomeOneDeleMemberRecv");
            put(8035, "BeDeleInTroopRecv");
            put(9078, "AlterTroopInfoRecv");
            put(8041, "TroopInfoChangedRecv");
            put(9062, "GetOfflineMsgRecv");
            put(9074, "DeleteFriGroupRecv");
            put(9082, "CreateNewTroopRecv");
            put(8043, "InvitedToTroopRecv");
            put(9080, "PullFriToTroopRecv");
            put(8047, "TroopStateChagedRecv");
            put(9084, "AlterTroopStateRecv");
        }
    };

}
