/*
 * Drives a room chat screen: it loads the room named by the "con_id" extra, shows pages of its
 * messages through RoomChatAdapter, and lets the user send text, text rendered as a picture,
 * photos, videos, voice clips and room links. Most sends build a RoomSlothMsg, put it in the
 * ManagerConversation cache, write it and the updated conversation on SlothChat's
 * imDbOperaThreadPool and refresh the list. The message is then sent at once, or its media is
 * uploaded first and the message is sent once a remote key or URL returns. A broadcast receiver
 * refreshes the list for new and recalled messages in this room, and a long-press menu and a
 * multi-select bar route copy, delete, forward, resend and recall through executeMessageAction.
 * Pickers, the camera and the contact chooser report back through request codes handled in
 * onActivityResult.
 */
package com.fenvirel.im.activity;

import app.dialog.ClickItemHolder;

import app.dialog.ShareDialog;

import actionsheet.PopupMenuHelper;

import app.crypto.StringUtils;

import app.crypto.VideoHomePaths;

import app.text.filter.SensitiveWordFilter;

import app.text.filter.SensitiveWordReplacer;

import app.util2.BitmapUtil;

import app.util2.BitmapUtils;

import app.util2.CommonUtils;

import app.util2.DialogUtils;

import app.util2.EmojiHelper;

import app.util2.EmotionPanelController;

import app.util2.ImageUploader;

import app.util2.KeyboardHeightWatcher;

import app.util2.LogHelper;

import app.util2.NotificationPermissionHelper;

import app.util2.PermissionRecord;

import app.util2.PrefsStore;

import app.util2.ToastUtils;

import app.util2.UriFileUtils;

import app.common.DeviceCapabilityChecker;

import app.util2.Logger;

import app.permission.PermissionInterceptor;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.cyvirex.jniapp.MP3RecorderManager;
import com.cyvirex.security.SecurityUtils;
import com.fenvirel.base.AnalyticsUtils;
import com.fenvirel.base.AppConfig;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.base.LabelItem;
import com.fenvirel.im.adapter.ImChatMoreGridAdapter;
import com.fenvirel.im.adapter.RoomChatAdapter;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.MessageType;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothChatManager;
import com.fenvirel.im.chat.SlothMsgFactory;
import com.fenvirel.im.chat.SlothMsgUploadManager;
import com.fenvirel.im.chat.VoicePlayClickListener;
import com.fenvirel.im.chat.chatroombodys.MessageChatRoomBody;
import com.fenvirel.im.chat.chatroombodys.RoomMsgImage;
import com.fenvirel.im.chat.chatroombodys.RoomMsgRecall;
import com.fenvirel.im.chat.chatroombodys.RoomMsgRemind;
import com.fenvirel.im.chat.chatroombodys.RoomMsgVideo;
import com.fenvirel.im.chat.chatroombodys.RoomMsgVoice;
import com.fenvirel.im.chat.chatroombodys.RoomSlothMsgFactory;
import com.fenvirel.im.chat.chatroombodys.RoomSlothMsgUploadManager;
import com.fenvirel.im.table.RoomConversation;
import com.fenvirel.im.table.RoomSlothMsg;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.picker.photopicker.AlbumActivity;
import com.fenvirel.picker.photopicker.LocalImageHelper;
import com.fenvirel.picker.videopicker.VideoPickerActivity;
import com.fenvirel.synchfun.R;
import com.fenvirel.utils.BigFileUploadUtils;
import com.fenvirel.utils.OnNoMultiClickListener;
import com.fenvirel.view.MsgEditTextView;
import com.fenvirel.view.emotion.EmotionLayout;
import com.fenvirel.web.ApiRequest;
import com.fenvirel.web.NetWorkManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class RoomConversationChatActivity extends BaseActivity {
    /**
     * Bar holding the forward and delete actions; executeMessageAction shows it when multi-select
     * starts, and onBackPressed and both dialog listeners hide it.
     */
    LinearLayout multiSelectBar;
    /**
     * Messages queued for a multi-message forward; ForwardDialogListener clears and fills it, and
     * the request-28 branch of onActivityResult reads it only while forwardMode is true.
     */
    ArrayList forwardMsgs = new ArrayList();
    /**
     * 聊天页面的信息列表
     */
    RoomChatAdapter chatAdapter;
    /**
     * List bound to chatAdapter; most send and refresh paths call setSelection(getCount() - 1) on
     * it to show the newest row.
     */
    private ListView messageList;
    /**
     * 聊天信息
     */
    private RoomConversation conversation;
    /**
     * 即时通讯的消息广播接收器
     */
    private MsgBroadcastReceiver msgReceiver;
    /**
     * 发送信息的EditText
     */
    private MsgEditTextView inputEditText;
    /**
     * 普通键盘输入面板控制器
     */
    private EmotionPanelController inputPanel;
    /**
     * 语音输入面板
     */
    private View voiceLayout;
    /**
     * 语音切换按钮
     */
    private View voiceSwitch;
    /**
     * 输入层切换按钮
     */
    private ImageView emotionToggle;
    /**
     * 更多选项
     */
    private View moreToggle;
    /**
     * 从相册选择的文件
     */
    private List selectedFiles;
    /**
     * 需要键盘输入文本发送的按钮
     */
    private View sendButton;
    /**
     * 录音执行
     */
    private View recordButton;
    /**
     * Records MP3 audio into VideoHomePaths.audioDir(); RecordTouchListener starts it on press and
     * stops or discards it on release.
     */
    private MP3RecorderManager voiceRecorder;
    /**
     * Chooses the send path in sendInputText: true renders the text to a PNG and sends it as an
     * image, false sends plain text.
     */
    private boolean renderAsImage;
    private FrameLayout moreLayout;
    /**
     * 输入框的文字表情面板
     */
    private LinearLayout emotionContainer;
    private EmotionLayout emotionLayout;
    private ListView moreGridView;  // 九宫格
    private List moreIconList, moreTextList;
    /**
     * Visibility flag for moreGridContainer, flipped by each toggleMoreGrid call.
     */
    private boolean moreExpanded;
    private LinearLayout moreGridContainer;
    private ImChatMoreGridAdapter moreGridAdapter;


    /**
     * 执行操作链表 messageMenu
     **/
    private ClickItemHolder messageMenu;
    /**
     * 执行操作面板
     **/
    private PopupMenuHelper actionSheet;

    /**
     * Screen-dim wake lock built in initChatPage; acquired on a record press and released on
     * release, on cancel or when recording fails to start.
     */
    private PowerManager.WakeLock wakeLock;
    private RelativeLayout forwardLayout;
    private RelativeLayout deleteLayout;
    /**
     * Room id from the "con_id" extra, 0 when absent; matched against broadcast ids and stamped on
     * the messages this screen creates.
     */
    private long conversationId;
    /**
     * Rows per history page; a page that returns fewer rows than this ends paging in
     * ScrollLoadListener.
     */
    private final int pageSize = 20;
    /**
     * Guards against a second history load while one is in flight; cleared on failure and when the
     * result is applied.
     */
    private boolean loadingHistory;
    /**
     * 判断是否可以继续向上滑动获取更多聊天记录
     */
    private boolean hasMoreHistory = true;
    private boolean hasPendingRequest = false;
    private int loadedCount = 0;
    /**
     * Copied from the conversation; when it equals 1, typing "@" at the end of the input opens the
     * member chooser.
     */
    private int isTroop;
    /**
     * Applied to moreToggle and voiceSwitch in setSendButtonState.
     */
    private boolean inputClickable = true;
    /**
     * Target file handed to the camera app; the request-18 result reads it back and sends it if
     * the file exists.
     */
    private File cameraPhotoFile;
    private boolean emotionShown;
    public String pendingContent;
    /**
     * While true, onBackPressed leaves multi-select instead of closing the page.
     */
    public boolean multiSelectMode = false;
    /**
     * Set by ForwardDialogListener before the chooser opens; tells the request-28 result to send
     * forwardMsgs rather than the single "msgId" message, and is cleared there.
     */
    boolean forwardMode = false;
    /**
     * Set from the RECORD_AUDIO permission callback, which may run after the touch that asked for
     * it, so the press that triggers the request does not record.
     */
    private boolean recordPermitted = false;
    private View recordingHint;
    private TextView recordHintText;

    @Override
    protected int myLayoutId() {
        return R.layout.activity_room_chat;
    }

    /**
     * Order matters: onTitleBarMenuClicked treats index 0 as invite and index 1 as room info.
     */
    @Override
    protected List myTitleBarMenus() {
        List result = new ArrayList();
        LabelItem menuInvite = new LabelItem(R.drawable.ic_menu_invite);
        LabelItem menuInfo = new LabelItem(R.drawable.ic_menu_info);
        result.add(menuInvite);
        result.add(menuInfo);
        return result;
    }

    @Override
    protected void onTitleBarMenuClicked(int index) {
        super.onTitleBarMenuClicked(index);
        if (index == 0) {
            showInviteDialog();
        } else if (index == 1) {
            // Opens room info with the conversation serialized as JSON; if that screen returns
            // result code 1000 for request 1000, onActivityResult closes this page.
            Intent intent = new Intent(this, RoomConversationInfoActivity.class);
            intent.putExtra("data", JSON.toJSONString(conversation));
            startActivityForResult(intent, 1000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, because initChatPage and the listeners it installs use the
        // views and inputPanel that initView builds.
        initView();
        initChatPage();
        registerMsgReceiver();
        requestStoragePermission();
    }

    /**
     * 注册接受广播的接收者
     */
    public void registerMsgReceiver() {
        // Listens for both the new-message and the recall action from SlothChat with priority
        // 1000, so for ordered broadcasts this receiver runs ahead of lower-priority ones and can
        // abort those about its own room.
        msgReceiver = new MsgBroadcastReceiver();
        IntentFilter filter = new IntentFilter(SlothChat.getInstance().getRoomSlothMsgRecvBroAction());
        filter.addAction(SlothChat.getInstance().getRoomSlothMsgRecallBroAction());
        filter.setPriority(1000);
        registerReceiver(msgReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public void refreshMessages() {
        // Guards the case where initChatPage found no conversation and never built the adapter.
        if (chatAdapter != null && messageList != null) {
            chatAdapter.refreshView();
            messageList.setSelection(messageList.getCount() - 1);
            // Marks the result OK for the activity that started this one.
            setResult(Activity.RESULT_OK);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only if registration happened, then resets the current-room id that
        // initChatPage set to 0.
        if (msgReceiver != null) {
            unregisterReceiver(msgReceiver);
        }
        SlothChatManager.setNowRoomConversationId(0L);
    }

    /**
     * 广播接受器
     */
    private class MsgBroadcastReceiver extends BroadcastReceiver {

        /**
         * type and id default to 0 when missing; only a broadcast whose id matches this room acts,
         * and one for another room passes through untouched.
         */
        @Override
        public void onReceive(final Context context, Intent intent) {

            if (intent != null) {
                try {
                    int type = intent.getIntExtra("type", 0);
                    long id = intent.getLongExtra("id", 0);
                    Logger.debug("sloth, Room聊天界面接受到广播type： " + type + "----id: " + id);
                    // A new message for this room is kept from reaching lower-priority receivers,
                    // then the list refreshes and scrolls to the end.
                    if (type == MessageType.CHAT_ROOM_MSG_RECV_TYPE) {
                        if (id == conversationId) {
                            // 取消掉广播,不再向后传递
                            abortBroadcast();
                            chatAdapter.refreshAndScroll(true, true);
                        }
                    } else {
                        // A recall for this room removes the message named by "msgid" from the
                        // cache before refreshing; an empty id still aborts the broadcast but
                        // changes nothing else.
                        if (type == MessageType.MSG_RECALL) {
                            if (id == conversationId) {
                                abortBroadcast();
                                String msgId = intent.getStringExtra("msgid");
                                if (CommonUtils.isNotEmptyText(msgId)) {
                                    //收到撤回通知,删除缓存中的相应消息并刷新界面
                                    ManagerConversation.getInstance().deleRoomSlothMsgInCache(msgId, conversationId);
                                    chatAdapter.refreshAndScroll(true, true);
                                }
                            }
                        } else {
                            Logger.debug("sloth, Room消息类型好奇怪啊！");
                        }
                    }
                } catch (Exception e) {
                    // Any failure while handling is only printed, so one bad broadcast does not
                    // crash the page.
                    e.printStackTrace();
                }
            } else {
                Logger.debug("Error!  Room发来的广播有问题，intent的内容为null!");
            }
        }
    }

    public void openCamera() {
        cameraPhotoFile = new File(VideoHomePaths.pictureMsgDir(), System.currentTimeMillis() + ".jpg");
        // The file is named by the current millisecond under the picture directory, and its parent
        // directory is created first so the camera app has a place to write.
        cameraPhotoFile.getParentFile().mkdirs();
        // The URI comes from UriFileUtils and carries a read-grant flag; the photo comes back
        // through request code 18.
        Uri imageUri = UriFileUtils.getFileUri(this, cameraPhotoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 18);
    }

    /**
     * 从相册取照片
     */
    public void openAlbum() {
        Intent intent = new Intent(this, AlbumActivity.class);
        // At most 9 pictures; the picker returns them as an "images" list under request code 0.
        intent.putExtra("max_count", 9);
        startActivityForResult(intent, 0);
    }

    //发文本信息
    public void sendTextMessage(final String text) {
        // Null or empty text is ignored. The database insert and conversation update run on the IM
        // pool first; only afterwards, on the main thread, is the message cached, sent and shown
        // and the input and draft cleared, so the box keeps its text until the write finishes.
        if (text != null && text.length() > 0) {
            final RoomSlothMsg msg = RoomSlothMsgFactory.createRoomTextMsg(text, conversationId);
            AnalyticsUtils.trackEvent("room_chat_text");
            SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                    ImDbOpera.getInstance().insertRoomSlothMsg(msg);
                    RoomConversation imConversation = ManagerConversation.getInstance().updateRoomConversationInfo(conversation, msg, true);
                    if (imConversation != null) {
                        ImDbOpera.getInstance().updateRoomConv(imConversation);
                    }
                    BitmapUtil.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            ManagerConversation.getInstance().addRoomSlothMsg(msg);
                            SlothChatManager.getInstance().sendRoomSlothMsg(msg);
                            chatAdapter.refreshAndScroll(true, true);
                            inputEditText.setText("");
                            conversation.setDraft("");
                        }
                    });
                }
            });
        }
    }

    private void sendInputText() {
        String text = inputEditText.getRealText();
        // Caps the input at 1000 characters, so a 1500-character text keeps its first 1000; the
        // emptiness check comes first, so a null text skips the cut.
        if (CommonUtils.isNotEmptyText(text) && text.length() > 1000) {
            text = text.substring(0, 1000);
        }
        // The sensitive-word check runs on the unfiltered text, so the reminder still appears even
        // though the replaced text is what gets sent.
        boolean hasSensitiveWord = SensitiveWordFilter.getInstance().containsSensitiveWord(text);
        String filteredText = SensitiveWordReplacer.getInstance().filter(text);
        // The image path clears the input inside sendTextAsImage once the image is saved. The
        // text path clears it after its DB write.
        if (renderAsImage) {
            sendTextAsImage(filteredText);
        } else {
            sendTextMessage(filteredText);
        }
        // The reminder is cached at once, while on the text path sendTextMessage caches its
        // message only after the database write, so the reminder can reach the list first.
        if (hasSensitiveWord) {
            addRemindMessage(SecurityUtils.getSecurityRemindWordByLanguage(AppConfig.languageType));
        }
    }

    // 把文字画成图片后按图片消息发送
    private void sendTextAsImage(String text) {
        // Renders the text with emoji spans into a bitmap on a background picked at random from
        // BACKGROUND_COLORS, saves it as a PNG named by the current millisecond, and sends it as
        // an image message with from value 1.
        if (text != null && text.length() > 0) {
            try {
                Spannable spannable = EmojiHelper.buildEmojiSpannable(this, text);
                int[] colors = BitmapUtils.BACKGROUND_COLORS;
                // (int) (Math.random() * length) is always a valid index: with, say, 6 colors, a
                // draw of 0.73 gives 4.38, which truncates to 4.
                Bitmap bitmap = BitmapUtils.createTextBitmap(this, spannable, colors[(int) (Math.random() * colors.length)], -13421773, 15, 256, 40,
                        46, 16, 5, 16, 5);
                String path = VideoHomePaths.text2PicturesDir() + "/" + System.currentTimeMillis() + ".png";
                File file = new File(path);
                BitmapUtils.saveToFile(bitmap, file);
                File savedFile = new File(path);
                // The message is built only when the file exists and is non-empty; a failed save
                // sends nothing and leaves the input as it was.
                if (savedFile.exists() && savedFile.length() > 0L) {
                    RoomSlothMsg msg = sendImageMessage(file.getAbsolutePath(), 1);
                    // The upload starts after the message is cached and shown, and
                    // ImageUploadCallback handles its result.
                    uploadImageFile(file.getAbsolutePath(), false, msg);
                    inputEditText.setText("");
                    conversation.setDraft("");
                }
            } catch (Exception e) {
                // A rendering or save error is only printed, and the input text is kept.
                e.printStackTrace();
            }
        }
    }

    // 在本地插入一条提醒消息
    private void addRemindMessage(String content) {
        // Builds a local reminder for this room with a fresh UUID. It is cached and inserted into
        // the database but not passed to sendRoomSlothMsg here.
        RoomMsgRemind remind = new RoomMsgRemind();
        remind.room_id = conversationId;
        remind.content = content;
        remind.uuid = UUID.randomUUID().toString();
        final RoomSlothMsg msg = new RoomSlothMsg();
        msg.setMsgChatType(MessageType.MSG_REMIND);
        msg.body = remind;
        msg.allotBody(remind);
        msg.setMsgTime(System.currentTimeMillis());
        msg.setMsgBigType(remind.getType());
        // Cached before the background insert, so the reminder can appear on the next list refresh
        // without waiting for the database.
        ManagerConversation.getInstance().addRoomSlothMsg(msg);
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                ImDbOpera.getInstance().insertRoomSlothMsg(msg);
            }
        });
    }

    public void editClick(View v) {
        // Scrolls the list to its newest row.
        messageList.setSelection(messageList.getCount() - 1);
    }

    protected void initView() {
        moreGridView = (ListView) findViewById(R.id.more_grid_view);
        moreGridContainer = (LinearLayout) findViewById(R.id.more_grid_container);
        recordingHint = findViewById(R.id.recording_layout);
        recordHintText = (TextView) findViewById(R.id.recording_hint_text);
        messageList = (ListView) findViewById(R.id.message_list);
        voiceLayout = findViewById(R.id.voice_layout);
        moreLayout = (FrameLayout) findViewById(R.id.more_layout);
        voiceSwitch = findViewById(R.id.voice_switch);
        sendButton = findViewById(R.id.send_button);
        sendButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                sendInputText();
            }
        });
        recordButton = findViewById(R.id.record_button);
        emotionToggle = (ImageView) findViewById(R.id.emotion_toggle);
        moreToggle = findViewById(R.id.more_toggle);
        moreToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputPanel.hide();
                toggleMoreGrid();
            }
        });
        emotionContainer = (LinearLayout) findViewById(R.id.emotion_container);
        emotionLayout = (EmotionLayout) findViewById(R.id.emotion_layout);
        inputEditText = (MsgEditTextView) findViewById(R.id.input_edit_text);
        // Ties the emotion layout, its toggle, the input field and the container together;
        // initInputListener later feeds it keyboard events.
        inputPanel = new EmotionPanelController(emotionLayout, emotionToggle, inputEditText, emotionContainer);
        moreLayout.requestFocus();
        voiceRecorder = new MP3RecorderManager(this, VideoHomePaths.audioDir());
        // Press-and-hold recording is handled entirely by RecordTouchListener.
        recordButton.setOnTouchListener(new RecordTouchListener());
        multiSelectBar = findViewById(R.id.multi_select_bar);
        forwardLayout = findViewById(R.id.forward_layout);
        deleteLayout = findViewById(R.id.delete_layout);
        RoomConversationChatActivity activity = this;
        // Forward and delete follow the same pattern: read the checked rows, show a toast when
        // none are checked, and otherwise ask for confirmation with the matching dialog listener,
        // which does the work.
        forwardLayout.setOnClickListener(v -> {
            if (activity.chatAdapter != null) {
                ArrayList msgs = activity.chatAdapter.getCheckedMessages();
                if (msgs.size() > 0) {
                    DialogUtils.showTitleDialog(activity, R.string.confirm_forward, new ForwardDialogListener(activity, msgs));
                } else {
                    ToastUtils.showToast("没有选择消息");
                }
            }
        });
        deleteLayout.setOnClickListener(v -> {
            if (activity.chatAdapter != null) {
                ArrayList msgs = activity.chatAdapter.getCheckedMessages();
                if (msgs.size() > 0) {
                    DialogUtils.showTitleDialog(activity, R.string.confirm_delete, new DeleteDialogListener(activity, msgs));
                } else {
                    ToastUtils.showToast("没有选择消息");
                }
            }
        });
    }

    private void initInputListener() {
        // Watches the content view for the soft keyboard and passes its shown height, or its
        // hiding, on to inputPanel.
        new KeyboardHeightWatcher(findViewById(android.R.id.content), this).addListener(new KeyboardHeightWatcher.KeyboardCallback() {

            @Override
            public void onKeyboardShown(int height) {
                inputPanel.onKeyboardShown(height);
            }

            @Override
            public void onKeyboardHidden() {
                inputPanel.onKeyboardHidden();
            }
        });
    }

    private void requestStoragePermission() {
        // Runs only on API 29 and below, and at most once per PermissionRecord.twoDaysMillis.
        // The timestamp is saved before asking, so a denial also waits a full interval.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && System.currentTimeMillis() - PermissionRecord.getLastFilePermissionTime() > PermissionRecord.twoDaysMillis) {
            PermissionRecord.setLastFilePermissionTime(System.currentTimeMillis());
            // The request goes through XXPermissions with a hint interceptor; a grant needs no
            // action, and a permanent denial opens the system permission page.
            XXPermissions.with(this).permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE).interceptor(new PermissionInterceptor(R.string.storage_permission_hint)).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List permissions, boolean all) {
                }

                @Override
                public void onDenied(List permissions, boolean never) {
                    if (never) {
                        XXPermissions.startPermissionActivity(RoomConversationChatActivity.this, new String[]{Manifest.permission.MANAGE_EXTERNAL_STORAGE});
                    }
                }
            });
        }
        // The notification prompt runs on every call, whether or not the storage request was due.
        NotificationPermissionHelper.promptNotificationPermission(this);
    }

    class RecordTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(final View v, MotionEvent event) {
            Logger.info("sloth------>view onTouch action: %d", event.getAction());

            int action = event.getAction();
            // Without permission, a press starts the request and returns true at once, because the
            // grant may arrive later; the whole gesture is then consumed without recording, and
            // the user has to press again.
            if (!recordPermitted && action == MotionEvent.ACTION_DOWN) {
                XXPermissions.with(RoomConversationChatActivity.this).permission(Manifest.permission.RECORD_AUDIO).interceptor(new PermissionInterceptor(R.string.record_permission_hint)).request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List permissions, boolean all) {
                        if (all) {
                            recordPermitted = true;
                        }
                    }

                    @Override
                    public void onDenied(List permissions, boolean never) {
                        if (never) {
                            XXPermissions.startPermissionActivity(RoomConversationChatActivity.this, new String[]{Manifest.permission.RECORD_AUDIO});
                        } else {
                            recordPermitted = false;
                        }
                    }
                });
                if (!recordPermitted) {
                    return true;
                }
            }
            // Every later event of a gesture that began without permission is swallowed here.
            if (!recordPermitted) {
                return true;
            }
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    try {
                        // Press: show the pressed state, hold the wake lock, stop any voice clip
                        // that is playing, show the hint and start MP3 recording.
                        v.setPressed(true);
                        v.setBackgroundResource(R.drawable.bg_record_pressed);
                        wakeLock.acquire();
                        if (VoicePlayClickListener.isPlaying)
                            VoicePlayClickListener.currentPlayListener.stopPlayVoice();
                        recordingHint.setVisibility(View.VISIBLE);
                        recordingHint.bringToFront();
                        recordHintText.setText(R.string.record_hint);
                        recordHintText.setBackgroundColor(Color.TRANSPARENT);
                        voiceRecorder.startRecorderWithMp3();
                    } catch (Exception e) {
                        // Undoes everything the press set up; returning false from ACTION_DOWN
                        // makes Android stop sending this gesture's later events to the view.
                        e.printStackTrace();
                        v.setPressed(false);
                        if (wakeLock.isHeld())
                            wakeLock.release();
                        if (voiceRecorder != null)
                            voiceRecorder.discardRecording();
                        recordingHint.setVisibility(View.INVISIBLE);
                        ToastUtils.showResToast(R.string.record_start_failed);
                        return false;
                    }
                    AnalyticsUtils.trackEvent("im_chat_voice");
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // A negative y means the finger has moved above the button's top edge, which
                    // arms cancel and changes the hint; moving back below restores the normal
                    // hint.
                    if (event.getY() < 0) {
                        recordHintText.setText(R.string.record_cancel_hint);
                        recordHintText.setBackgroundResource(R.drawable.bg_record_cancel);
                    } else {
                        recordHintText.setText(R.string.record_hint);
                        recordHintText.setBackgroundColor(Color.TRANSPARENT);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Up and cancel share the cleanup; the finger's position on release decides
                    // between discarding and sending.
                    v.setPressed(false);
                    v.setBackgroundResource(R.drawable.bg_record_normal);
                    recordingHint.setVisibility(View.INVISIBLE);
                    if (wakeLock.isHeld())
                        wakeLock.release();
                    // Released above the button: the recording is thrown away.
                    if (event.getY() < 0) {
                        // discard the recorded audio.
                        voiceRecorder.discardRecording();
                    } else {
                        // stop recording and send voice file
                        try {
                            // The recorder's value is divided by 1000 and truncated: 1800 becomes
                            // 1 and is sent, while 900 becomes 0 and shows the too-short toast.
                            int length = voiceRecorder.stopRecorder() / 1000;
                            if (length >= 1) {
                                // The message is cached and shown first; the upload then fills in
                                // the remote key and sends it.
                                RoomSlothMsg msg = sendVoiceMessage(voiceRecorder.getVoiceFilePath(), length);
                                uploadVoiceFile(new File(voiceRecorder.getVoiceFilePath()), BigFileUploadUtils.MediaType.MEDIA_TYPE_VIDEO, msg);
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.record_too_short, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showResToast(R.string.record_failed);
                        }
                    }
                    Logger.debug("sloth,------------->set view unclickable!");
                    // Disables the button for 400 ms after each release, so a new press cannot
                    // start straight away.
                    v.setClickable(false);
                    v.setEnabled(false);
                    BitmapUtil.postToMainDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.setClickable(true);
                            v.setEnabled(true);
                        }
                    }, 400);
                    return true;
                default:
                    // Any other action hides the hint, discards the recording and reports the
                    // event as unhandled.
                    recordingHint.setVisibility(View.INVISIBLE);
                    if (voiceRecorder != null)
                        voiceRecorder.discardRecording();
                    return false;
            }
        }
    }

    public void insertAtMention(String name, long userId) {
        if (inputEditText != null) {
            // Inserts an "@" mention tied to userId; does nothing before initView has built the
            // field.
            inputEditText.insertMention("@", name, userId);
        }
    }

    private void initMoreItems() {
        // Icons and labels are parallel lists in which each index pairs an icon with its label.
        // onMoreItemClicked dispatches on the icon resource id, so that id also serves as the
        // action key.
        moreIconList = new ArrayList();
        moreTextList = new ArrayList();

        moreIconList.add(R.drawable.ic_more_album);
        moreTextList.add(R.string.more_album);
        moreIconList.add(R.drawable.ic_more_camera);
        moreTextList.add(R.string.more_camera);
        moreIconList.add(R.drawable.ic_more_shoot);
        moreTextList.add(R.string.more_shoot);

        moreIconList.add(R.drawable.ic_more_video);
        moreTextList.add(R.string.more_video);
        moreIconList.add(R.drawable.ic_more_room_link);
        moreTextList.add(R.string.more_room_link);
    }

    final void sendVideoMessage(final String videoPath, final int from, final int playTime, final int height, final int width) {
        // Callers pass height before width, while the factory receives width before height.
        // Creation is asynchronous, and a null message only shows a toast.
        RoomSlothMsgFactory.createSendVideoSlothMsg(videoPath, conversationId, from, playTime, width, height, new RoomSlothMsgFactory.OnVideoMsgCreated() {
            @Override
            public void onSucceed(final RoomSlothMsg msg, final String coverDownloadUrl) {
                if (msg != null) {
                    BitmapUtil.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            // On the main thread the message is cached and shown and its database
                            // rows are written on the IM pool; then the cover upload, if there is
                            // one, and the video upload are started.
                            ManagerConversation.getInstance().addRoomSlothMsg(msg);
                            SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                                @Override
                                public void run() {
                                    ImDbOpera.getInstance().insertRoomSlothMsg(msg);
                                    RoomConversation imConversation = ManagerConversation.getInstance().updateRoomConversationInfo(conversation, msg, true);
                                    if (imConversation != null) {
                                        ImDbOpera.getInstance().updateRoomConv(imConversation);
                                    }
                                }
                            });
                            chatAdapter.refreshAndScroll(true, true);

                            // The value named coverDownloadUrl is handed to
                            // ImageUploader.uploadPath with fromCamera true; on success the
                            // returned value becomes the video body's content and the message row
                            // is updated, and a failed cover upload is ignored.
                            if (CommonUtils.isNotEmptyText(coverDownloadUrl)) {
                                //如果有封面图,那么先上传一下视频截图
                                ImageUploader.uploadPath(coverDownloadUrl, true, 0,
                                        new NetWorkManager.ResultCallback() {
                                            @Override
                                            public void onResult(boolean success, Object data) {
                                                if (success) {
                                                    Logger.info("sloth, --------上传视频截图后的地址: %s", data);
                                                    if (data != null) {
                                                        try {
                                                            String cover = data.toString();
                                                            MessageChatRoomBody chatBody = msg.gainBody();
                                                            ((RoomMsgVideo) chatBody).setContent(cover);
                                                            SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    ImDbOpera.getInstance().updateRoomSlothMsg(msg);
                                                                }
                                                            });
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }
                                        });
                            }
                            Logger.info("sloth, --------开始上传小视频,本地path: %s", videoPath);
                            // The video upload runs whether or not there is a cover;
                            // uploadVideoFile sends the message once a key comes back.
                            uploadVideoFile(new File(videoPath), BigFileUploadUtils.MediaType.MEDIA_TYPE_VIDEO, msg);
                        }
                    });
                } else {
                    BitmapUtil.showToastResIdWithDuration(R.string.video_msg_create_failed, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private RoomSlothMsg sendVoiceMessage(final String voicePath, int length) {
        // length is the truncated value computed in RecordTouchListener; the message starts with
        // empty content and the local path. It is cached at once, written in the background and
        // returned unsent, so the caller can start the upload.
        final RoomSlothMsg msg = RoomSlothMsgFactory.createRoomVoiceMsg("", conversationId, length, voicePath);
        ManagerConversation.getInstance().addRoomSlothMsg(msg);
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                ImDbOpera.getInstance().insertRoomSlothMsg(msg);
                RoomConversation roomConversation = ManagerConversation.getInstance().updateRoomConversationInfo(conversation, msg, true);
                if (roomConversation != null) {
                    ImDbOpera.getInstance().updateRoomConv(roomConversation);
                }
            }
        });
        chatAdapter.refreshAndScroll(true, true);
        // Sets RESULT_OK for the starting activity, as refreshMessages does.
        setResult(Activity.RESULT_OK);
        AnalyticsUtils.trackEvent("room_chat_voice");
        return msg;
    }

    final void applyRemoteImageUrl(final String url, final RoomSlothMsg msg) {
        ((RoomMsgImage) msg.gainBody()).setRemote_url(url);
        msg.setImgPath(url);
        SlothChatManager.getInstance().sendRoomSlothMsg(msg);
    }

    private void showInviteDialog() {
        // Asks the server for an invite link to this room; a failure shows a toast on the main
        // thread.
        HashMap paramsMap = new HashMap();
        paramsMap.put("room_id", conversation.getConversationId());
        new ApiRequest("api/room/generate_chat_room", paramsMap).setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String message) {
                BitmapUtil.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showResToast(R.string.request_failed);
                    }
                });
            }

            @Override
            public void requestFinished(ApiRequest request) {
                // Reads "url" from the response data, then builds the share text on the main
                // thread, with the nickname cut to a byte width of 12.
                final String url = (String) request.getDataObject().get("url");
                BitmapUtil.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        String nickName = CommonUtils.truncateToByteWidth(12, SessionManager.getInstance().getCurrentUserOrRestore().getNickname());
                        String content = String.format(getString(R.string.invite_content), nickName);
                        String title = getString(R.string.invite_title);
                        String linkText = getString(R.string.invite_link_text);
                        new ShareDialog(RoomConversationChatActivity.this, linkText, url, "", content, title, 6, conversation.getConversationId()).show();
                    }
                });
            }
        }).sendRequest(0);
    }

    private void showMessageMenu(final int index) {
        // The click handler is built only once; v.getTag() gives the tapped menu position, which
        // onMessageMenuSelected maps back to an action id.
        if (messageMenu == null) {
            messageMenu = new ClickItemHolder();
            messageMenu.setClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onMessageMenuSelected((Integer) v.getTag());
                    if (actionSheet != null)
                        actionSheet.dismiss();
                }
            });
        }
        // Remembers which row the menu is for; a later long press on another row overwrites it.
        messageMenu.setViewType(index);
        if (actionSheet == null) {
            actionSheet = new PopupMenuHelper();
        }
        // items holds the labels and menuFlags the matching action ids, index for index. Example:
        // an own failed text sent two minutes ago gets copy, resend, delete, forward, recall and
        // multi-select with ids 1, 4, 2, 3, 5 and 13, so tapping the second entry resends it.
        ArrayList items = new ArrayList();
        ArrayList menuFlags = new ArrayList();
        RoomSlothMsg msg = chatAdapter.getItem(index);
        if (msg.getMsgChatType() == MessageType.MSG_TEXT) {
            items.add(getString(R.string.menu_copy));
            menuFlags.add(1);
        }
        // Resend is offered only for own failed messages whose type lies in the range from
        // MSG_TEXT to MSG_CARD.
        if (msg.getMsgChatType() >= MessageType.MSG_TEXT && msg.getMsgChatType() <= MessageType.MSG_CARD) {
            if (msg.getIsSend() == 1 && msg.getMsgStatus() == MessageType.MSG_STATUS_FAILED) {
                items.add(getString(R.string.menu_resend));
                menuFlags.add(4);
            }
        }
        // Delete, forward and multi-select appear for every row.
        items.add(getString(R.string.menu_delete));
        menuFlags.add(2);
        items.add(getString(R.string.menu_forward));
        menuFlags.add(3);
        RoomSlothMsg shouldShowRecallMsg = chatAdapter.getItem(index);
        // Worked window: a message 240000 ms old passes the check, while one 301000 ms old does
        // not.
        if (shouldShowRecallMsg.getIsSend().intValue() == 1 && System.currentTimeMillis() - shouldShowRecallMsg.getMsgTime().longValue() <= 300000L) {
            //是自己发的消息,并且时间短于5分钟,那么就显示撤回菜单
            items.add(getString(R.string.menu_recall));
            menuFlags.add(5);
        }
        items.add(getString(R.string.menu_multi_select));
        menuFlags.add(13);
        messageMenu.setItems(menuFlags);
        String[] menuTexts = (String[]) items.toArray(new String[items.size()]);
        actionSheet.show(menuTexts, this, messageList, messageMenu);
    }

    private void onMessageMenuSelected(int menuId) {
        // Ignores the click when the stored row is negative, when that row no longer has an item,
        // or when the position is past the end of the id list.
        if (messageMenu.getViewType() < 0 || chatAdapter.getItem(messageMenu.getViewType()) == null)
            return;
        ArrayList items = messageMenu.getItems();
        if (items == null || menuId >= items.size())
            return;
        // Each known id is passed on unchanged to executeMessageAction; any other id does nothing.
        int clickId = ((Integer) items.get(menuId)).intValue();
        if (clickId == 1) {
            executeMessageAction(messageMenu.getViewType(), 1);
        } else if (clickId == 2) {
            executeMessageAction(messageMenu.getViewType(), 2);
        } else if (clickId == 3) {
            executeMessageAction(messageMenu.getViewType(), 3);
        } else if (clickId == 4) {
            //重新发送
            executeMessageAction(messageMenu.getViewType(), 4);
        } else if (clickId == 5) {
            //撤回
            executeMessageAction(messageMenu.getViewType(), 5);
        } else if (clickId == 13) {
            //多选
            executeMessageAction(messageMenu.getViewType(), 13);
        }
    }

    private RoomSlothMsg sendImageMessage(final String filePath, final int from) {
        // Creates an unsent image message for the file; from is 0 for album and camera pictures
        // and 1 for rendered text. The message is cached, written on the IM pool, shown and
        // announced with a conversation-modified broadcast, then returned so the caller can start
        // the upload.
        final RoomSlothMsg msg = RoomSlothMsgFactory.createRoomImageMsg("", conversationId, filePath, from);
        Logger.debug("message showSendPicture " + msg.getMsgChatType());
        ManagerConversation.getInstance().addRoomSlothMsg(msg);
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                ImDbOpera.getInstance().insertRoomSlothMsg(msg);
                RoomConversation roomConversation = ManagerConversation.getInstance().updateRoomConversationInfo(conversation, msg, true);
                if (roomConversation != null) {
                    ImDbOpera.getInstance().updateRoomConv(roomConversation);
                }
            }
        });
        chatAdapter.refreshAndScroll(true, true);
        ManagerConversation.getInstance().sendRoomConvModifyBroadCast(conversationId);
        return msg;
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Room info returned 1000, so the page closes.
        if (requestCode == 1000 && resultCode == 1000) {
            finish();
        } else if (requestCode == 0) {
            if (data != null) {
                // Album result: "images" holds LocalImageHelper.LocalFile entries.
                List files = (List) data.getSerializableExtra("images");
                LogHelper.print("resultcode = %s data = %s files %s", new Object[]{resultCode, data, files});
                selectedFiles = files;
                if (selectedFiles != null && !selectedFiles.isEmpty()) {
                    final int fileCount = selectedFiles.size();
                    // A single listener is installed on RoomSlothMsgUploadManager before any task
                    // of this batch is delivered. Success with a non-empty URL marks the message
                    // downloaded and sends it through applyRemoteImageUrl on the main thread; a
                    // null or empty result, or an exception, falls through to marking it failed,
                    // redrawing and saving the failed state.
                    RoomSlothMsgUploadManager.setPictureListener(new RoomSlothMsgUploadManager.OnDataResultListener() {
                        @Override
                        public void onResult(boolean success, Object data, final RoomSlothMsg msg) {
                            if (success) {
                                Logger.info("sloth, --------上传图片后回成功的回调: %s", data);
                                if (data != null) {
                                    try {
                                        final String url = data.toString();
                                        if (CommonUtils.isNotEmptyText(url)) {
                                            msg.setIsDownload(MessageType.MSG_IS_DOWNLOAD);
                                            BitmapUtil.postToMain(new Runnable() {
                                                @Override
                                                public void run() {
                                                    applyRemoteImageUrl(url, msg);
                                                }
                                            });
                                            return;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            msg.setMsgStatus(MessageType.MSG_STATUS_FAILED);
                            msg.setIsDownload(MessageType.MSG_IS_UPLOAD_FAILED);
                            BitmapUtil.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    chatAdapter.refreshView();
                                }
                            });
                            SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                                @Override
                                public void run() {
                                    ImDbOpera.getInstance().updateRoomSlothMsg(msg);
                                }
                            });
                            Logger.debug("sloth ,上传图片失败...");
                        }
                    });
                    // One message per picked file, in picker order; each is cached and shown
                    // before its upload task is queued.
                    for (int index = 0; index < fileCount; index++) {
                        LocalImageHelper.LocalFile file = (LocalImageHelper.LocalFile) selectedFiles.get(index);
                        RoomSlothMsg msg = sendImageMessage(file.getFilePath(), 0);
                        RoomSlothMsgUploadManager.getInstance().deliverTask(msg);
                    }
                }
            }
        } else if (requestCode == 18 && resultCode == Activity.RESULT_OK) {
            // Camera result: only an existing photo file is sent, and a result other than
            // RESULT_OK never reaches this branch.
            if (cameraPhotoFile != null && cameraPhotoFile.exists()) {
                RoomSlothMsg msg = sendImageMessage(cameraPhotoFile.getAbsolutePath(), 0);
                uploadImageFile(cameraPhotoFile.getAbsolutePath(), true, msg);
            }
        } else if (resultCode == 20) {
            // This branch is chosen by result code 20 alone, whatever the request code.
            Logger.debug("sloth,------REQUEST_FOR_THEME-----" + requestCode + "---" + resultCode + "---" + data);
            if (data != null) {
                String path = data.getStringExtra("video_path");
                int time = data.getIntExtra("duration", 0);
                // The duration must exceed 2, so 3 is sent and 2 is dropped without notice;
                // CameraPreviewRunnable applies the same rule.
                if (CommonUtils.isNotEmptyText(path) && time > 2) {
                    sendVideoMessage(path, 0, 0, 480, 480);
                }
            }

        } else if (requestCode == 1 && resultCode == 11) {
            if (data != null) {
                // Picked video: anything other than a LocalVideoFile under "video" is ignored.
                Serializable videoFile = data.getSerializableExtra("video");
                if (videoFile instanceof LocalImageHelper.LocalVideoFile) {
                    LocalImageHelper.LocalFile video = (LocalImageHelper.LocalVideoFile) videoFile;
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(video.getFilePath());
                    // Height and width go through parseIntOr with 480 as the fallback, and the
                    // retriever is released before the message is sent.
                    int height = CommonUtils.parseIntOr(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), 480);
                    int width = CommonUtils.parseIntOr(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 480);
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String videoPath = video.getFilePath();
                    String videoThumb = video.getThumbnail();
                    // Sent with from value 2, whereas recorded videos use 0.
                    sendVideoMessage(video.getFilePath(), 2, 0, height, width);
                }
            }
        } else if (requestCode == 28 && data != null) {
            try {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // Ids chosen in ImFriChooseActivity; each is classed as a friend (0) or a
                    // troop (1), and one found in neither map is treated as a room id (2).
                    long[] selectIds = bundle.getLongArray("friends");
                    if (forwardMode) {
                        // Every selected target gets every queued message, so 2 targets and 3
                        // messages give up to 6 sends.
                        if (selectIds != null && forwardMsgs.size() > 0) {
                            for (long id : selectIds) {
                                int msgDirectionType = 0;
                                if (ManagerContact.allFriends.containsKey(id)) {
                                    msgDirectionType = 0;
                                } else if (ManagerContact.troops.containsKey(id)) {
                                    msgDirectionType = 1;
                                } else {
                                    msgDirectionType = 2;
                                }
                                for (RoomSlothMsg msg : (ArrayList<RoomSlothMsg>) forwardMsgs) {
                                    if (msgDirectionType != 2) {
                                        // Friends and troops receive a regular message built from
                                        // the room message; a null result is skipped.
                                        SlothMsg forwardMsg = SlothMsgFactory.createSendSlothMsg(msg, id, msgDirectionType);
                                        if (forwardMsg != null) {
                                            ManagerConversation.getInstance().addSlothMsg(forwardMsg);
                                            SlothChatManager.getInstance().sendSlothMsg(forwardMsg);
                                        }
                                    } else {
                                        RoomSlothMsg newMsg = new RoomSlothMsg();
                                        if (msg != null) {
                                            // A room target gets a deep copy of the body,
                                            // retargeted to that room with a new UUID, stamped
                                            // with the current user as sender and marked
                                            // processing, so the original message stays untouched.
                                            MessageChatRoomBody chatBody = copyRoomBody(msg.gainBody());
                                            chatBody.setRoom_id(id);
                                            String uuid = UUID.randomUUID().toString();
                                            chatBody.setUuid(uuid);
                                            newMsg.allotBody(chatBody);
                                            newMsg.setTalkerId(SlothChat.getInstance().getUserId());
                                            newMsg.setTalkerName(SlothChat.getInstance().getUserNickname());
                                            newMsg.setTalkerHeadicon(SlothChat.getInstance().getUserAvatar());
                                            newMsg.setIsSend(1);
                                            newMsg.setMsgStatus(MessageType.MSG_STATUS_PROCESSING);
                                            ManagerConversation.getInstance().addRoomSlothMsg(newMsg);
                                            SlothChatManager.getInstance().sendRoomSlothMsg(newMsg);
                                            // Only a forward into this same room refreshes and
                                            // scrolls this list.
                                            if (id == conversationId) {
                                                chatAdapter.refreshMessages(true);
                                                messageList.setSelection(messageList.getCount() - 1);
                                            }
                                        }
                                    }
                                }
                            }
                            ToastUtils.showResToast(R.string.forward_success);

                        }
                        // Forward mode ends here even when nothing was selected or queued.
                        forwardMode = false;
                    } else {
                        // Single forward from the message menu: the message id comes back in the
                        // bundle and is looked up in the allRoomMessages cache.
                        String msgId = bundle.getString("msgId");
                        if (selectIds != null && msgId != null) {
                            for (long id : selectIds) {
                                int msgDirectionType = 0;
                                if (ManagerContact.allFriends.containsKey(id)) {
                                    msgDirectionType = 0;
                                } else if (ManagerContact.troops.containsKey(id)) {
                                    msgDirectionType = 1;
                                } else {
                                    msgDirectionType = 2;
                                }
                                RoomSlothMsg msg = ManagerConversation.allRoomMessages.get(msgId);
                                if (msgDirectionType != 2) {
                                    SlothMsg forwardMsg = SlothMsgFactory.createSendSlothMsg(msg, id, msgDirectionType);
                                    if (forwardMsg != null) {
                                        ManagerConversation.getInstance().addSlothMsg(forwardMsg);
                                        SlothChatManager.getInstance().sendSlothMsg(forwardMsg);
                                    }
                                } else {
                                    RoomSlothMsg newMsg = new RoomSlothMsg();
                                    if (msg != null) {
                                        MessageChatRoomBody chatBody = copyRoomBody(msg.gainBody());
                                        chatBody.setRoom_id(id);
                                        String uuid = UUID.randomUUID().toString();
                                        chatBody.setUuid(uuid);
                                        newMsg.allotBody(chatBody);
                                        newMsg.setTalkerId(SlothChat.getInstance().getUserId());
                                        newMsg.setTalkerName(SlothChat.getInstance().getUserNickname());
                                        newMsg.setTalkerHeadicon(SlothChat.getInstance().getUserAvatar());
                                        newMsg.setIsSend(1);
                                        newMsg.setMsgStatus(MessageType.MSG_STATUS_PROCESSING);
                                        ManagerConversation.getInstance().addRoomSlothMsg(newMsg);
                                        SlothChatManager.getInstance().sendRoomSlothMsg(newMsg);
                                        if (id == conversationId) {
                                            chatAdapter.refreshMessages(true);
                                            messageList.setSelection(messageList.getCount() - 1);
                                        }
                                    }
                                }
                            }
                            ToastUtils.showResToast(R.string.forward_success);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure in this branch is only printed.
                e.printStackTrace();
            }
        }
    }

    private MessageChatRoomBody copyRoomBody(MessageChatRoomBody body) {
        // A JSON round trip builds a new instance of the body's own class, so changing room_id and
        // uuid on the copy leaves the source body unchanged.
        return JSON.parseObject(JSON.toJSONString(body), body.getClass());
    }

    private void toggleMoreGrid() {
        moreExpanded = !moreExpanded;
        moreGridContainer.setVisibility(moreExpanded ? View.VISIBLE : View.GONE);
    }

    private void hideEmotionPanel() {
        if (inputPanel != null && inputPanel.isShowing()) {
            inputPanel.hide();
        }
    }

    private void onMoreItemClicked(int iconRes) {
        // Dispatches on the icon resource id taken from the grid adapter.
        if (iconRes == R.drawable.ic_more_camera) {

            // The camera needs CAMERA and opens only if every requested permission was granted; a
            // permanent denial opens the system settings page for those permissions.
            XXPermissions.with(RoomConversationChatActivity.this).permission(Manifest.permission.CAMERA).interceptor(new PermissionInterceptor(R.string.camera_permission_hint)).request(new OnPermissionCallback() {

                @Override
                public void onGranted(List permissions, boolean all) {
                    if (all) {
                        openCamera();
                        AnalyticsUtils.trackEvent("room_chat_camera");
                    } else {
                        ToastUtils.showResToast(R.string.permission_denied);
                    }
                }

                @Override
                public void onDenied(List permissions, boolean never) {
                    if (never) {
                        XXPermissions.startPermissionActivity(RoomConversationChatActivity.this, permissions);
                    } else {
                        ToastUtils.showResToast(R.string.permission_denied);
                    }
                }
            });
        } else if (iconRes == R.drawable.ic_more_album) {
            // The album needs no permission request here.
            openAlbum();
            AnalyticsUtils.trackEvent("room_chat_album");
        } else if (iconRes == R.drawable.ic_more_shoot) {
            // Shooting a clip asks for both CAMERA and RECORD_AUDIO, and the result goes to
            // CameraPermissionCallback.
            XXPermissions.with(this).permission(Manifest.permission.CAMERA).permission(Manifest.permission.RECORD_AUDIO).interceptor(new PermissionInterceptor(R.string.camera_audio_permission_hint)).request(new CameraPermissionCallback(this));
        } else if (iconRes == R.drawable.ic_more_video) {
            AnalyticsUtils.trackEvent("room_chat_video");
            Intent intent = new Intent(RoomConversationChatActivity.this, VideoPickerActivity.class);
            Bundle bundle = new Bundle();
            // The limit is passed under VideoPickerActivity.maxSizeKey; the pick comes back under
            // request code 1 with result code 11.
            bundle.putInt(VideoPickerActivity.maxSizeKey, 52428800);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);
        } else if (iconRes == R.drawable.ic_more_room_link) {
            // When isAccountExpired() returns false, only the coin-cost dialog is shown; the link
            // is created only when it returns true and RECORD_AUDIO is granted.
            if (!SessionManager.getInstance().isAccountExpired()) {
                DialogUtils.showCoinCostDialog(RoomConversationChatActivity.this, null);
                return;
            }

            XXPermissions.with(RoomConversationChatActivity.this).permission(Manifest.permission.RECORD_AUDIO).interceptor(new PermissionInterceptor(R.string.audio_permission_hint)).request(new OnPermissionCallback() {

                @Override
                public void onGranted(List permissions, boolean all) {
                    if (all) {
                        AnalyticsUtils.trackEvent("room_chat_ss");
                        sendRoomLinkMessage();
                    } else {
                        ToastUtils.showResToast(R.string.permission_denied);
                    }
                }

                @Override
                public void onDenied(List permissions, boolean never) {
                    if (never) {
                        XXPermissions.startPermissionActivity(RoomConversationChatActivity.this, permissions);
                    } else {
                        ToastUtils.showResToast(R.string.record_permission_denied);
                    }
                }
            });
        }
    }

    private void sendRoomLinkMessage() {
        HashMap paramsMap = new HashMap();
        // Asks the server for a room token with no parameters; the response carries "url" and
        // "room_id".
        new ApiRequest("api/room/generate_token", paramsMap).setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String message) {
                BitmapUtil.showToastResId(R.string.request_failed);
            }

            @Override
            public void requestFinished(ApiRequest request) {
                final String url = (String) request.getDataObject().get("url");
                final long roomId = request.getDataObject().getLongValue("room_id");
                BitmapUtil.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // An empty url counts as a failure.
                        if (CommonUtils.isEmptyText(url)) {
                            ToastUtils.showResToast(R.string.request_failed);
                            return;
                        }
                        String talkerName = SessionManager.getInstance().getCurrentUserOrRestore().getNickname();
                        String content = String.format(getString(R.string.room_link_content), talkerName);
                        // The link message is cached, written on the IM pool and sent straight
                        // away, with no upload step.
                        RoomSlothMsg msg = RoomSlothMsgFactory.createSendLinkMsg(getString(R.string.room_link_title), conversationId, 5, "", url, content, roomId);
                        ManagerConversation.getInstance().addRoomSlothMsg(msg);
                        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                            @Override
                            public void run() {
                                ImDbOpera.getInstance().insertRoomSlothMsg(msg);
                                RoomConversation imConversation = ManagerConversation.getInstance().updateRoomConversationInfo(conversation, msg, true);
                                if (imConversation != null) {
                                    ImDbOpera.getInstance().updateRoomConv(imConversation);
                                }
                            }
                        });
                        SlothChatManager.getInstance().sendRoomSlothMsg(msg);
                        chatAdapter.refreshAndScroll(true, true);

                    }
                });

            }
        }).sendRequest(0);
    }

    public void setModeKeyboard(View v) {
        // Switches from voice to keyboard input: v, the clicked switch, is hidden, the voice
        // switch is shown, the record button is hidden and focus moves to the input.
        moreLayout.setVisibility(View.VISIBLE);
        v.setVisibility(View.GONE);
        voiceSwitch.setVisibility(View.VISIBLE);
        inputEditText.requestFocus();
        recordButton.setVisibility(View.GONE);

        // Empty input shows the more toggle and hides send, and non-empty input does the reverse,
        // matching the text watcher in initChatPage.
        if (TextUtils.isEmpty(inputEditText.getText())) {
            setSendButtonState(true);
            sendButton.setVisibility(View.GONE);
        } else {
            setSendButtonState(false);
            sendButton.setVisibility(View.VISIBLE);
        }
    }

    public void setModeVoice(View v) {
        // Switches to voice input: hides the more layout and the send button, shows the record
        // button and closes the emotion panel.
        moreLayout.setVisibility(View.GONE);
        v.setVisibility(View.GONE);
        voiceLayout.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);
        setSendButtonState(true);
        recordButton.setVisibility(View.VISIBLE);
        hideEmotionPanel();
    }

    private void uploadImageFile(String file, final boolean fromCamera, final RoomSlothMsg msg) {
        // A null path starts no upload.
        if (file != null) {
            ImageUploader.uploadPath(file, fromCamera, 0, new ImageUploadCallback(this, msg));
        }
    }

    private void uploadVideoFile(File file, BigFileUploadUtils.MediaType type, final RoomSlothMsg msg) {
        // Used for new video messages and for video resends. Success counts only when data is a
        // fastjson JSON instance; its string form is parsed, "key" is read, and the rest runs on
        // the main thread.
        SlothMsgUploadManager.uploadFile(file, false, type, new NetWorkManager.ResultCallback() {

            @Override
            public void onResult(boolean success, Object data) {
                Logger.info("sloth,--------upload json: %s , data instanceof JSON: %s", data, data instanceof JSON);
                if (success && data != null && data instanceof JSON) {

                    //得到了存储key
                    JSONObject jsobj = JSON.parseObject(data.toString());
                    if (jsobj != null) {
                        final String key = jsobj.getString("key");
                        BitmapUtil.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                if (key != null && key.length() > 0) {
                                    int chatType = msg.getMsgChatType();
                                    // A video's local file is copied into the cache path for its
                                    // remote key; voice and file messages go on without the copy,
                                    // and any other type returns and leaves the message as it was.
                                    if (chatType == MessageType.MSG_VIDEO) {
                                        //如果是视频消息,把本地的视频文件copy到远程地址对应的缓存中
                                        PrefsStore.copyToCache(file.getAbsolutePath(), NetWorkManager.getCachePath(key));
                                    } else if (!(chatType == MessageType.MSG_VOICE || chatType == MessageType.MSG_FILE)) {
                                        return;
                                    }
                                    // Marks the message uploaded, stores the key as the remote URL
                                    // and sends it; no database update happens on this path.
                                    msg.setIsDownload(MessageType.MSG_IS_UPLOADED);
                                    ((RoomMsgVideo) msg.gainBody()).setRemote_url(key);
                                    SlothChatManager.getInstance().sendRoomSlothMsg(msg);
                                } else {
                                    // An empty key is handled like a failed upload: mark the
                                    // message failed, redraw, and save the failed state on the IM
                                    // pool.
                                    msg.setIsDownload(MessageType.MSG_IS_UPLOAD_FAILED);
                                    msg.setMsgStatus(MessageType.MSG_STATUS_FAILED);
                                    chatAdapter.refreshView();
                                    SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            ImDbOpera.getInstance().updateRoomSlothMsg(msg);
                                        }
                                    });
                                }
                            }
                        });
                    }

                } else {
                    // A failed upload, null data or a non-JSON result gets the same failed-state
                    // handling as an empty key.
                    msg.setIsDownload(MessageType.MSG_IS_UPLOAD_FAILED);
                    msg.setMsgStatus(MessageType.MSG_STATUS_FAILED);
                    chatAdapter.refreshView();
                    SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                        @Override
                        public void run() {
                            ImDbOpera.getInstance().updateRoomSlothMsg(msg);
                        }
                    });
                }
            }
        });
    }

    private void uploadVoiceFile(File file, BigFileUploadUtils.MediaType type, final RoomSlothMsg msg) {
        // Voice uploads go through RoomSlothMsgUploadManager, and any non-null data is parsed for
        // "key".
        RoomSlothMsgUploadManager.uploadFile(file, false, type, new NetWorkManager.ResultCallback() {
            @Override
            public void onResult(boolean success, Object data) {
                if (success && data != null) {
                    //得到了存储key
                    JSONObject jsobj = JSON.parseObject(data.toString());
                    if (jsobj != null) {
                        final String key = jsobj.getString("key");
                        BitmapUtil.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                //拿到远程的地址后再更新数据库一次
                                if (key != null && key.length() > 0) {
                                    int chatType = msg.getMsgChatType();
                                    // Only video, voice and file messages take a key; other types
                                    // return unchanged.
                                    if (!(chatType == MessageType.MSG_VIDEO || chatType == MessageType.MSG_VOICE || chatType == MessageType.MSG_FILE)) {
                                        return;
                                    }
                                    // Unlike the video path, the uploaded state is also written
                                    // back to the database after the send.
                                    msg.setIsDownload(MessageType.MSG_IS_UPLOADED);
                                    ((RoomMsgVoice) msg.gainBody()).setRemote_url(key);
                                    SlothChatManager.getInstance().sendRoomSlothMsg(msg);
                                    SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            ImDbOpera.getInstance().updateRoomSlothMsg(msg);
                                        }
                                    });

                                } else {
                                    msg.setIsDownload(MessageType.MSG_IS_UPLOAD_FAILED);
                                    msg.setMsgStatus(MessageType.MSG_STATUS_FAILED);
                                    chatAdapter.refreshView();
                                    SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            ImDbOpera.getInstance().updateRoomSlothMsg(msg);
                                        }
                                    });
                                }
                            }
                        });
                    }

                } else {
                    // A failed upload or null data marks the message failed, redraws and saves
                    // that state.
                    msg.setIsDownload(MessageType.MSG_IS_UPLOAD_FAILED);
                    msg.setMsgStatus(MessageType.MSG_STATUS_FAILED);
                    chatAdapter.refreshView();
                    SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                        @Override
                        public void run() {
                            ImDbOpera.getInstance().updateRoomSlothMsg(msg);
                        }
                    });
                }
            }
        });
    }

    private void setSendButtonState(boolean showMore) {
        // true shows the more toggle for empty input, and false hides it while the send button is
        // visible; both toggles take their clickability from inputClickable.
        moreToggle.setVisibility(showMore ? View.VISIBLE : View.GONE);
        moreToggle.setClickable(inputClickable);
        voiceSwitch.setClickable(inputClickable);
    }

    private void initChatPage() {
        initInputListener();
        conversationId = getIntent().getLongExtra("con_id", 0);
        // The lookup may return null; the title, menus, adapter and listeners below are set up
        // only when it succeeds, and otherwise the page shows a toast and closes.
        conversation = ManagerConversation.getInstance().getRoomConversation(conversationId);
        if (conversation != null) {
            setTitle(conversation.getConvName());
        }
        // Marks this room as the one on screen; onDestroy resets it to 0.
        SlothChatManager.setNowRoomConversationId(conversationId);
        ManagerConversation.getInstance().resetRoomConvUnreadMsgCount(conversation);
        // ADJUST_PAN pans the window for the keyboard instead of resizing it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Built here but acquired only while a voice clip is being recorded.
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "sloth:");
        if (conversation != null) {
            initMoreItems();
            moreGridAdapter = new ImChatMoreGridAdapter(moreIconList, moreTextList);
            moreGridView.setAdapter(moreGridAdapter);
            moreGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    // Adapter items are icon resource ids, which onMoreItemClicked uses as action
                    // keys.
                    int iconRes = (int) moreGridAdapter.getItem(position);
                    onMoreItemClicked(iconRes);
                }
            });
            isTroop = conversation.getIsTroop();
            updateToolbarMenu();
            chatAdapter = new RoomChatAdapter(this, conversationId, messageList);
            messageList.setAdapter(chatAdapter);
            // Loads the first page of pageSize messages; on success the list is refreshed on the
            // main thread and scrolled to the last row, if there is one.
            conversation.initRoomSlothMsg(pageSize, new RoomConversation.OnLoadFinish() {
                @Override
                public void onFailed() {
                    Logger.debug("sloth,聊天页面加载消息失败!");
                }

                @Override
                public void onSucceed(Object data) {
                    BitmapUtil.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            chatAdapter.refreshMessages(true);
                            final int count = messageList.getCount();
                            if (count > 0) {
                                messageList.setSelection(count - 1);
                            }
                        }
                    });
                }
            });
            // A long press opens the action menu for that row and consumes the event.
            messageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> view, View arg1, int index, long id) {
                    showMessageMenu(index);
                    return true;
                }
            });
            messageList.setOnScrollListener(new ScrollLoadListener());
            // Any touch on the list hides the emotion panel; returning false lets the list still
            // scroll and take clicks.
            messageList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideEmotionPanel();
                    return false;
                }
            });
            // A saved draft is restored with mention and emoji spans, the cursor is placed at the
            // end and the send button is shown.
            if (CommonUtils.isNotEmptyText(conversation.getDraft())) {
                inputEditText.setText(EmojiHelper.buildMentionEmojiSpannable(getApplicationContext(), conversation.getDraft(), 0));
                inputEditText.setSelection(inputEditText.length());
                setSendButtonState(false);
                sendButton.setVisibility(View.VISIBLE);
            }
            inputEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                    // Whitespace-only text counts as empty: "  " keeps the more toggle, while "a "
                    // shows the send button.
                    if (!TextUtils.isEmpty(StringUtils.removeWhitespace(s))) {
                        setSendButtonState(false);
                        sendButton.setVisibility(View.VISIBLE);
                    } else {
                        setSendButtonState(true);
                        sendButton.setVisibility(View.GONE);
                    }
                    // In a troop, the member chooser opens in mode 6 with request code 32 when
                    // exactly one character was just added and the text now ends with "@"; the ids
                    // already mentioned are passed under "friends".
                    if (isTroop == 1) {
                        if (arg3 == 1) {
                            //@功能
                            if (s.charAt(s.length() - 1) == "@".charAt(0)) {//表示刚刚添加一个@
                                Intent intent = new Intent(RoomConversationChatActivity.this, ImFriChooseActivity.class);
                                long[] selectids = inputEditText.getUserIdArray();
                                Bundle bundle = new Bundle();
                                bundle.putInt("mode", 6);
                                bundle.putLong("troopId", conversationId);
                                bundle.putLongArray("friends", selectids);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 32);
                            }
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }
            });
        } else {
            // Unknown room: show a toast and close.
            Toast.makeText(this, getString(R.string.conversation_not_found), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private class ScrollLoadListener implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // When scrolling stops with the top row visible, no load running and more history
            // expected, the page before the oldest shown message is fetched.
            if (scrollState == SCROLL_STATE_IDLE) {
                if (view.getFirstVisiblePosition() == 0 && !loadingHistory && hasMoreHistory) {
                    // get more history messages
                    loadingHistory = true;
                    try {
                        // Loads up to pageSize messages older than the first row's time; any
                        // exception while starting the load clears loadingHistory, so a later
                        // scroll can retry.
                        conversation.loadMoreRoomMsg(chatAdapter.getItem(0).getMsgTime(), pageSize, new RoomConversation.OnLoadFinish() {
                            @Override
                            public void onFailed() {
                                Logger.debug("sloth,加载消息失败！");
                                loadingHistory = false;
                            }

                            @Override
                            public void onSucceed(Object data) {
                                try {
                                    // ret is the number of rows added. With pageSize 20, a result
                                    // of 20 keeps paging on; 7 refreshes, selects row 7 so the
                                    // message that was on top stays in view, and stops paging; 0
                                    // only stops paging.
                                    final int ret = (Integer) data;
                                    BitmapUtil.postToMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadingHistory = false;
                                            if (ret != 0) {
                                                chatAdapter.refreshMessages(true);
                                                messageList.setSelection(ret);
                                                if (ret != pageSize)
                                                    hasMoreHistory = false;
                                            } else {
                                                hasMoreHistory = false;
                                            }
                                        }
                                    });

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    } catch (Exception e) {
                        loadingHistory = false;
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves multi-select, then closes an open emotion panel, and only after that
        // finishes the page.
        if (multiSelectMode) {
            multiSelectBar.setVisibility(View.GONE);
            multiSelectMode = false;
            chatAdapter.clearCheckedState();
            return;
        }
        if (inputPanel != null && inputPanel.isShowing()) {
            inputPanel.hide();
            return;
        }
        finish();
    }

    public void executeMessageAction(int index, int id) {
        // id 1: copies the row's content as plain text with an empty clip label; any error shows
        // the copy-failed toast.
        if (id == 1) {
            // copy
            try {
                RoomSlothMsg msg = chatAdapter.getItem(index);
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("", msg.getContent());
                cm.setPrimaryClip(clipData);
                ToastUtils.showResToast(R.string.copy_success);
            } catch (Exception e) {
                ToastUtils.showResToast(R.string.copy_failed);
            }
        } else if (id == 2) {
            // delete
            final RoomSlothMsg msg = chatAdapter.getItem(index);
            // id 2: delete. When the row is the last one, isLastMsg is set and the row above it,
            // or null for a single-row list, goes to deleRoomSlothMsg; the list then scrolls to
            // index - 1, so deleting row 5 selects row 4.
            if (msg != null) {
                boolean isLastMsg = false;
                RoomSlothMsg nowPreMsg = null;
                if (index == chatAdapter.getCount() - 1) {
                    isLastMsg = true;
                    if (index > 0) {
                        nowPreMsg = chatAdapter.getItem(index - 1);
                    }
                }
                ManagerConversation.getInstance().deleRoomSlothMsg(msg, isLastMsg, nowPreMsg);
                chatAdapter.refreshMessages(true);
                messageList.setSelection(index - 1);
            }
        } else if (id == 3) {
            //转发
            final RoomSlothMsg msg = chatAdapter.getItem(index);
            // id 3: single forward. An own message that is not yet sent successfully and is not
            // text is refused; otherwise the chooser opens in mode 4, with "need_room" set only
            // for FORWARD_TYPES, and the message id travels with it for the request-28 result.
            if (msg != null) {
                if (msg.getIsSend() == 1) {
                    //自己发出去的
                    if (msg.getMsgStatus() != MessageType.MSG_STATUS_SUCCEED && msg.getMsgChatType() != MessageType.MSG_TEXT) {
                        ToastUtils.showResToast(R.string.forward_unsent_msg);
                        return;
                    }
                }
                Intent intent = new Intent(RoomConversationChatActivity.this, ImFriChooseActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("mode", 4);
                if (MessageType.FORWARD_TYPES.contains(msg.getMsgChatType())) {
                    bundle.putBoolean("need_room", true);
                }
                bundle.putString("msgId", msg.getMsgUniqueId());
                intent.putExtras(bundle);
                startActivityForResult(intent, 28);
            }
        } else if (id == 4) {
            //resend
            final RoomSlothMsg msg = chatAdapter.getItem(index);
            // id 4: the resend runs on the IM database pool rather than the main thread, and
            // resendMessage posts its own list refresh.
            if (msg != null) {
                SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                    @Override
                    public void run() {
                        resendMessage(msg, index);
                    }
                });
            }
        } else if (id == 5) {
            //撤回消息
            RoomSlothMsg msg = chatAdapter.getItem(index);
            // id 5: the time window is checked again at tap time, because time passes while the
            // menu is open.
            if (msg != null) {
                if (System.currentTimeMillis() - msg.getMsgTime() > 300000L) {
                    //如果时间不在范围内,提示不能撤回了
                    DialogUtils.showNonCancelableDialog(RoomConversationChatActivity.this, R.string.recall_timeout, null, false);
                } else {
                    //发送撤回通知
                    recallMessage(msg, index);
                }
            }
        } else if (id == 13) {
            //多选
            if (chatAdapter != null) {
                //刷新状态，设置为多选模式
                chatAdapter.enterSelectMode();
                // id 13: the adapter enters select mode, the bar appears, and any earlier
                // forwardMode is cleared.
                multiSelectBar.setVisibility(View.VISIBLE);
                multiSelectMode = true;
                forwardMode = false;
            }
        }
    }

    private void recallMessage(final RoomSlothMsg msg, final int index) {
        // Recall is refused with a dialog when DeviceCapabilityChecker reports it unavailable.
        if (!DeviceCapabilityChecker.isAvailable(this)) {
            DialogUtils.showNonCancelableDialog(RoomConversationChatActivity.this, R.string.recall_unavailable, null, false);
            return;
        }

        // The recall message carries the original message's time and unique id.
        final RoomSlothMsg recallMsg = RoomSlothMsgFactory.createSendRecallMsg(conversationId, "content", msg.getMsgTime(), msg.getMsgUniqueId());
        RoomMsgRecall recallMsgBody = (RoomMsgRecall) recallMsg.gainBody();
        // The callback is attached before sending. On success it deletes the original using the
        // same last-row rule as delete, turns the recall into a local reminder that is cached and
        // saved, and refreshes on the main thread; on failure nothing changes.
        recallMsgBody.allotOnMsgReCallBack(new RoomMsgRecall.OnMsgReCallBack() {
            @Override
            public void onReCallBack(boolean isSuccess) {
                if (isSuccess) {
                    //判断是否是最后一条信息
                    boolean isLastMsg = false;
                    RoomSlothMsg nowPreMsg = null;
                    if (index == chatAdapter.getCount() - 1) {
                        isLastMsg = true;
                        if (index > 0) {
                            nowPreMsg = chatAdapter.getItem(index - 1);
                        }
                    }

                    ManagerConversation.getInstance().deleRoomSlothMsg(msg, isLastMsg, nowPreMsg);
                    RoomSlothMsg remindMsg = recallMsgBody.transferToRemindSloth(recallMsg, true);
                    if (null != remindMsg) {
                        ManagerConversation.getInstance().addRoomSlothMsg(remindMsg);
                        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                            @Override
                            public void run() {
                                ImDbOpera.getInstance().insertRoomSlothMsg(remindMsg);
                                RoomConversation imConversation = ManagerConversation.getInstance().updateRoomConversationInfo(conversation, remindMsg, true);
                                if (imConversation != null) {
                                    ImDbOpera.getInstance().updateRoomConv(imConversation);
                                }
                            }
                        });
                    }
                    //刷新UI界面
                    BitmapUtil.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            chatAdapter.refreshMessages(true);
                            messageList.setSelection(index - 1);
                        }
                    });
                }
            }
        });
        // The recall is sent first, then cached in allRoomRecallMessages under its own unique id.
        SlothChatManager.getInstance().sendRoomSlothMsg(recallMsg);
        //将撤回通知缓存起来
        ManagerConversation.getInstance().allRoomRecallMessages.put(recallMsg.getMsgUniqueId(), recallMsg);
    }

    private void resendMessage(final RoomSlothMsg msg, final int index) {
        if (msg != null) {
            // Runs on the IM database pool. Every resend first marks the message processing and
            // flags it as a resend, and types not handled below get only these two changes.
            msg.setMsgStatus(MessageType.MSG_STATUS_PROCESSING);
            msg.setIsReSend(1);
            int msgType = msg.getMsgChatType().intValue();
            if (msgType == MessageType.MSG_TEXT) {
                SlothChatManager.getInstance().sendRoomSlothMsg(msg);
            } else if (msgType == MessageType.MSG_IMAGE) {
                Logger.debug("sloth,重新发送图片消息： " + msg.getIsDownload() + "---states == processing: " + (msg.getMsgStatus() == MessageType.MSG_STATUS_PROCESSING) + "---content: " + msg.getContent());
                // Images carrying the downloaded flag are sent again as they are; others are
                // uploaded again from the path held in content.
                if (msg.getIsDownload() == MessageType.MSG_IS_DOWNLOAD && msg.getMsgStatus() == MessageType.MSG_STATUS_PROCESSING) {
                    SlothChatManager.getInstance().sendRoomSlothMsg(msg);
                } else if (msg.getIsDownload() != MessageType.MSG_IS_DOWNLOAD && msg.getContent() != null) {
                    uploadImageFile(msg.getContent(), true, msg);
                }
            } else if (msgType == MessageType.MSG_VIDEO) {
                RoomMsgVideo videoBody = (RoomMsgVideo) msg.gainBody();
                // Video and voice: an uploaded message not marked succeeded is sent again, while
                // one not yet uploaded but with a local file is uploaded again, which sends it on
                // success.
                if (msg.getIsDownload() == MessageType.MSG_IS_UPLOADED && msg.getMsgStatus() != MessageType.MSG_STATUS_SUCCEED) {
                    SlothChatManager.getInstance().sendRoomSlothMsg(msg);
                } else if (msg.getIsDownload() != MessageType.MSG_IS_UPLOADED && videoBody.getLocal_url() != null) {
                    uploadVideoFile(new File(videoBody.getLocal_url()), BigFileUploadUtils.MediaType.MEDIA_TYPE_VIDEO, msg);
                }
            } else if (msgType == MessageType.MSG_VOICE) {
                RoomMsgVoice voiceBody = (RoomMsgVoice) msg.gainBody();
                if (msg.getIsDownload() == MessageType.MSG_IS_UPLOADED && msg.getMsgStatus() != MessageType.MSG_STATUS_SUCCEED) {
                    SlothChatManager.getInstance().sendRoomSlothMsg(msg);
                } else if (msg.getIsDownload() != MessageType.MSG_IS_UPLOADED && voiceBody.getLocal_url() != null) {
                    uploadVoiceFile(new File(voiceBody.getLocal_url()), BigFileUploadUtils.MediaType.MEDIA_TYPE_VIDEO, msg);
                }
            } else if (msgType == MessageType.MSG_LOCATION || msgType == MessageType.MSG_CARD) {
                // Location and card messages have no media to upload, so they are simply sent
                // again.
                SlothChatManager.getInstance().sendRoomSlothMsg(msg);
            }
            // The redraw is posted because this method runs off the main thread.
            BitmapUtil.postToMain(new Runnable() {
                @Override
                public void run() {
                    chatAdapter.refreshView();
                    messageList.setSelection(index);
                }
            });
        }
    }

    public void onClick(View v) {

    }
}
