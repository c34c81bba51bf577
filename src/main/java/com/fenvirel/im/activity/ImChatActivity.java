/*
 * Runs one chat screen. onCreate looks up the conversation for receiverId and closes with a toast
 * when there is none; otherwise it builds the list, restores the draft, registers for IM
 * broadcasts and, in one-to-one chats only, loads anchor info, intimacy and orders. Text and
 * photos pass the charge gate checkStateThen and get their AI limit and coin fields. Photos and
 * files are shown first, and after upload sendImageMessage or sendFileMessage sends them and
 * updates the stored row. The helper callback classes read and fill the package-private fields.
 */
package com.fenvirel.im.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.im.adapter.ImChatOrderAdapter;
import com.fenvirel.im.adapter.ImChatRuleAdapter;
import com.fenvirel.im.adapter.ImMessageAdapter;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.MessageType;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothChatManager;
import com.fenvirel.im.chat.SlothMsgFactory;
import com.fenvirel.im.chat.SlothMsgUploadManager;
import com.fenvirel.im.chat.VideoCallManager;
import com.fenvirel.im.chat.chatbodys.MsgFile;
import com.fenvirel.im.chat.chatbodys.MsgImage;
import com.fenvirel.im.chat.chatbodys.MsgVideo;
import com.fenvirel.im.chat.intimacy.IntimacyManager;
import com.fenvirel.im.chat.intimacy.IntimacyModel;
import com.fenvirel.im.table.Contact;
import com.fenvirel.im.table.Conversation;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.im.videocall.CallActivity;
import com.fenvirel.im.videocall.VoiceCallActivity;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.screenwall.model.ChatRuleModel;
import com.fenvirel.screenwall.model.SSAnchorInfoModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.utils.BigFileUploadUtils;
import com.fenvirel.view.intimacy.IntimacyView;
import com.youth.banner.Banner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.dialog.MessageDialog3;
import app.util2.ActivityNavigator;
import app.util2.AnchorInfoCache;
import app.util2.BitmapUtil;
import app.util2.ChatOrderCache;
import app.util2.CoinMessageCache;
import app.util2.ImageUploader;
import app.util2.ToastUtils;
import app.util2.VipBalanceManager;

import com.hjq.permissions.XXPermissions;

/**
 * One-to-one or troop chat (intent extra "receiverId", optional "aiType"). Shows the stored
 * messages, sends text, photos, files, short videos and recalls, and keeps the list in step with
 * the IM broadcasts. For anchors it shows their charge rules (top banner) and open chat orders
 * (bottom banner); paid messages go through checkStateThen. The helper classes of this package
 * named after its callbacks hold the rest of the work.
 */
public class ImChatActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes that onActivityResult tells apart. REQUEST_FORWARD and REQUEST_CHAT_INFO are
     * handled whatever the result code; the other codes are handled only on RESULT_OK.
     */
    private static final int REQUEST_ALBUM = 0;
    private static final int REQUEST_FILE = 17;
    private static final int REQUEST_CAMERA_PHOTO = 18;
    private static final int REQUEST_FORWARD = 28;
    /** The request code ActivityNavigator.openChatInfo asks the settings screen with. */
    private static final int REQUEST_CHAT_INFO = 0x1A;

    // conversation state
    long conversationId;
    /**
     * Looked up from receiverId in onCreate. The draft and msgs of this object are read and
     * written here.
     */
    Conversation conversation;
    Contact contact;
    /**
     * 1 for a troop chat; a null flag on the conversation counts as 0.
     */
    int isTroop;
    int aiType;
    /**
     * Passed as the first argument of the image, file and video message factories.
     */
    boolean topicMode = false;
    /**
     * True for a single chat with someone who is not in the friend list.
     */
    boolean strangerMode;

    // anchor / charge state, filled by AnchorInfoCallback
    SSAnchorInfoModel anchorInfo;
    boolean isAiChat;
    boolean isAnchor;
    boolean anchorMode;
    /**
     * When false, checkStateThen lets every message through at once. coinAmount is the price
     * frozen per paid message and is also shown in the notice that the free messages are used up.
     */
    boolean hasCoinReward;
    int coinAmount;

    // intimacy, filled by IntimacyOpenCallback
    long intimacyScore;
    /**
     * Set from the score in loadIntimacy: 400 and up is high and 200 and up is mid, so a high
     * score also counts as mid.
     */
    boolean isHighIntimacy;
    boolean isMidIntimacy;
    IntimacyView intimacyView;

    // views
    ListView messageList;
    EditText inputView;
    View bottomBar;
    Banner topBanner;
    Banner bottomBanner;
    ImMessageAdapter messageAdapter;
    ImChatOrderAdapter orderAdapter;
    ImChatRuleAdapter ruleAdapter;

    // select / forward
    boolean isSelectMode;
    boolean isForwarding;
    /**
     * Messages picked for forwarding. The field is final, so helper classes holding it always see
     * the same list.
     */
    final ArrayList<SlothMsg> forwardMessages = new ArrayList<>();

    // media in progress
    String localUrl;
    String lastInput;
    /**
     * Where the camera writes the photo; it is read back when REQUEST_CAMERA_PHOTO returns.
     */
    private File cameraPhotoFile;

    /** Id of the voice message that is playing (VoicePlayClickListener), or null. */
    public String chatTitle;

    /**
     * Registered in onCreate and unregistered in onDestroy; every broadcast it gets goes to
     * onImBroadcast.
     */
    private final BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onImBroadcast(intent);
        }
    };

    @Override
    protected int myLayoutId() {
        return R.layout.activity_im_chat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 when the intent carries no id; the lookup below then decides whether the screen stays.
        conversationId = getIntent().getLongExtra("receiverId", 0L);
        aiType = getIntent().getIntExtra("aiType", 0);
        isAiChat = aiType > 0;
        conversation = ManagerConversation.getInstance().getConversation(conversationId);
        if (conversation == null) {
            ToastUtils.showToast(R.string.chat_not_found);
            finish();
            return;
        }
        isTroop = conversation.getIsTroop() == null ? 0 : conversation.getIsTroop();
        // Troop chats have no single contact; loadAnchorInfo then substitutes an empty Contact.
        contact = isTroop == 1 ? null : ManagerContact.getInstance().loadOneContact(conversationId);
        strangerMode = isTroop != 1 && !ManagerContact.getInstance().hasFriend(conversationId);
        setTitle(conversation.getConvName());
        // The views must exist before the adapter is built with messageList and before the draft
        // is written into inputView.
        initViews();
        registerImReceiver();
        messageAdapter = new ImMessageAdapter(this, conversationId, isTroop, messageList);
        messageList.setAdapter(messageAdapter);
        messageAdapter.reloadMessages(true);
        if (!TextUtils.isEmpty(conversation.getDraft())) {
            inputView.setText(conversation.getDraft());
        }
        // Anchor info, intimacy and orders apply only to one-to-one chats.
        if (isTroop != 1) {
            loadAnchorInfo();
            loadIntimacy();
            refreshChatOrderInfo();
        }
    }

    private void initViews() {
        messageList = findViewById(R.id.chat_list);
        inputView = findViewById(R.id.chat_input);
        bottomBar = findViewById(R.id.chat_select_bar);
        topBanner = findViewById(R.id.chat_rule_banner);
        bottomBanner = findViewById(R.id.chat_order_banner);
        intimacyView = findViewById(R.id.chat_intimacy);
        findViewById(R.id.chat_send).setOnClickListener(this);
        findViewById(R.id.chat_photo).setOnClickListener(this);
        findViewById(R.id.chat_camera).setOnClickListener(this);
        findViewById(R.id.chat_small_video).setOnClickListener(this);
        findViewById(R.id.chat_file).setOnClickListener(this);
        findViewById(R.id.chat_voice_call).setOnClickListener(this);
        findViewById(R.id.chat_video_call).setOnClickListener(this);
        findViewById(R.id.chat_info).setOnClickListener(this);
        findViewById(R.id.chat_forward).setOnClickListener(this);
        findViewById(R.id.chat_delete).setOnClickListener(this);
        // The select bar and the rule banner start hidden. The order banner is INVISIBLE, so it
        // keeps its space, and loadChatRules shows the rule banner only while the order banner is
        // not VISIBLE.
        bottomBar.setVisibility(View.GONE);
        topBanner.setVisibility(View.GONE);
        bottomBanner.setVisibility(View.INVISIBLE);
        boolean single = isTroop != 1;
        findViewById(R.id.chat_voice_call).setVisibility(single ? View.VISIBLE : View.GONE);
        findViewById(R.id.chat_video_call).setVisibility(single ? View.VISIBLE : View.GONE);
        intimacyView.setVisibility(single ? View.VISIBLE : View.GONE);
        messageList.setOnItemLongClickListener((parent, view, position, id) -> {
            showMessageMenu(position);
            return true;
        });
        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Reaching the top while the list is idle loads older messages. Selecting the
                // number added keeps the former top row in view; for example, 20 older rows put
                // the old first row at position 20.
                if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0 && messageAdapter != null) {
                    int added = messageAdapter.loadOlder();
                    if (added > 0) {
                        messageList.setSelection(added);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void registerImReceiver() {
        IntentFilter filter = new IntentFilter(SlothChat.getInstance().getSlothMsgRecvBroAction());
        filter.addAction(SlothChat.getInstance().getSlothMsgRecallBroAction());
        filter.addAction(SlothChat.getInstance().getImChatActivityBroAction());
        // RECEIVER_NOT_EXPORTED keeps broadcasts of these actions from other apps out of this
        // receiver.
        registerReceiver(msgReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * A message of this conversation that is not shown yet (received, or a recall reminder) reloads
     * the list from the database; a delivery report redraws its row; a recall by the other side
     * reloads the rows; type 8100 reloads the orders.
     */
    void onImBroadcast(Intent intent) {
        String action = intent.getAction();
        // The activity action carries no message id, so it is checked before the id is read.
        if (SlothChat.getInstance().getImChatActivityBroAction().equals(action)) {
            if (intent.getIntExtra(SlothChat.BROADCAST_PARAM_TYPE, 0) == 8100) {
                refreshChatOrderInfo();
            }
            return;
        }
        String msgId = intent.getStringExtra(SlothChat.BROADCAST_PARAM_MSG_UUID);
        if (msgId == null) {
            return;
        }
        if (SlothChat.getInstance().getSlothMsgRecallBroAction().equals(action)) {
            // Recalls are matched by the conversation id in the extra, without loading the
            // message.
            if (intent.getLongExtra(SlothChat.BROADCAST_PARAM_ID, 0L) == conversationId) {
                messageAdapter.reloadMessages(false);
            }
            return;
        }
        SlothMsg msg = ImDbOpera.getInstance().getSlothMsgByUuid(msgId);
        // Messages of other conversations are ignored. getConversationId is a boxed value, so the
        // != comparison unboxes it and compares it with the long.
        if (msg == null || msg.getConversationId() == null || msg.getConversationId() != conversationId) {
            return;
        }
        // replaceMessage returns false when the message is not in the list yet, and the whole list
        // is then reloaded from the database.
        if (!messageAdapter.replaceMessage(msg)) {
            messageAdapter.reloadMessages(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this conversation as the one on screen while the screen is visible; onPause sets
        // it back to 0.
        SlothChatManager.setNowConversationId(conversationId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SlothChatManager.setNowConversationId(0L);
        if (conversation != null && inputView != null) {
            // The draft is saved even when it is empty, which replaces an earlier draft, and the
            // save runs on the database pool.
            conversation.setDraft(inputView.getText().toString());
            SlothChat.getInstance().imDbOperaThreadPool.submit(() -> ImDbOpera.getInstance().updateConv(conversation));
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which is ignored here. That happens when onCreate returned early because no
            // conversation was found.
            unregisterReceiver(msgReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        // Clears the intimacy callback only while it still belongs to this screen, so a callback
        // set by a newer chat screen stays in place.
        if (IntimacyManager.functionOpen instanceof IntimacyOpenCallback
                && ((IntimacyOpenCallback) IntimacyManager.functionOpen).chatActivity == this) {
            IntimacyManager.setFunctionOpen(null);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.chat_send) {
            sendText();
        } else if (id == R.id.chat_photo) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(Intent.createChooser(intent, null), REQUEST_ALBUM);
        } else if (id == R.id.chat_camera) {
            openCameraForPhoto();
        } else if (id == R.id.chat_small_video) {
            XXPermissions.with(this).permission(Manifest.permission.CAMERA)
                    .permission(Manifest.permission.RECORD_AUDIO)
                    .request(new SmallVideoPermissionCallback(this));
        } else if (id == R.id.chat_file) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(intent, null), REQUEST_FILE);
        } else if (id == R.id.chat_voice_call) {
            startVoiceCall();
        } else if (id == R.id.chat_video_call) {
            startVideoCall();
        } else if (id == R.id.chat_info) {
            ActivityNavigator.openChatInfo(this, conversationId);
        } else if (id == R.id.chat_forward) {
            ArrayList<SlothMsg> selected = messageAdapter.getSelectedMessages();
            if (!selected.isEmpty()) {
                // Forwarding calls the dialog listener directly, with a null dialog and index 0.
                new ForwardDialogClickListener(this, selected).onClick(null, 0);
            }
        } else if (id == R.id.chat_delete) {
            ArrayList<SlothMsg> selected = messageAdapter.getSelectedMessages();
            if (!selected.isEmpty()) {
                MessageDialog3 d = new MessageDialog3(this);
                d.setTitle(R.string.chat_delete_title);
                d.setPositiveButton(R.string.chat_delete, new DeleteDialogClickListener(this, selected));
                d.setNegativeButton(R.string.dialog_cancel, new DismissClickListener(this, d));
                d.show();
            }
        }
    }

    // ─── text ───────────────────────────────────────────────────────────

    private void sendText() {
        final String text = inputView.getText().toString();
        // Whitespace-only input sends nothing; other text is sent as typed, without trimming.
        if (text.trim().isEmpty()) {
            return;
        }
        final SlothMsg msg = SlothMsgFactory.createSendTextSlothMsg(conversationId, text, isTroop);
        // The message is built before the gate and kept only if the gate reports success. Limit
        // and coin fields are set before InsertMsgTask runs on the database pool.
        checkStateThen((success, code) -> {
            if (success) {
                applyLimitSettings(msg);
                attachCoinInfo(msg);
                SlothChat.getInstance().imDbOperaThreadPool.submit(new InsertMsgTask(this, msg, msg));
            }
        });
    }

    // ─── charge gate ────────────────────────────────────────────────────

    /**
     * Runs callback once this message may be sent: at once for free chats and while free
     * messages remain; after a notice when the last free one is used; otherwise after the
     * message price was frozen from the balance (FreezeResultCallback offers to charge on failure).
     */
    void checkStateThen(VipBalanceManager.ChargeCallback callback) {
        if (!hasCoinReward) {
            callback.onFreezeResult(true, 0);
            return;
        }
        // While free messages remain, one is counted and the send goes ahead without a charge.
        if (CoinMessageCache.hasValidFreeNum()) {
            CoinMessageCache.incrementCoinCount();
            callback.onFreezeResult(true, 0);
            return;
        }
        // Until isFreeMsgEnded reports true, a send with no free message left shows this notice
        // and goes on only through ProceedClickListener. After that, the price is frozen without
        // asking.
        if (!CoinMessageCache.isFreeMsgEnded()) {
            MessageDialog3 d = new MessageDialog3(this);
            d.setTitle(R.string.charge_dialog_title);
            d.setMessage(getString(R.string.chat_free_used_up, coinAmount));
            d.setCanceledOnTouchOutside(false);
            d.setPositiveButton(R.string.charge_dialog_confirm, new ProceedClickListener(this, callback));
            d.setNegativeButton(R.string.dialog_cancel, new DismissClickListener(this, d));
            d.show();
            return;
        }
        proceedWithCallback(callback);
    }

    void proceedWithCallback(VipBalanceManager.ChargeCallback callback) {
        VipBalanceManager.freezeCoins(coinAmount, new FreezeResultCallback(this, callback));
    }

    /** Paid messages carry their price; the anchor receives it (needReceiveCoin). */
    void attachCoinInfo(SlothMsg msg) {
        // Applies only after the free messages have ended. The price and coin_type 1 are written
        // on both the message and its body.
        if (hasCoinReward && CoinMessageCache.isFreeMsgEnded()) {
            msg.setCoin_type(1);
            msg.setCoin(coinAmount);
            msg.gainBody().setCoin_type(1);
            msg.gainBody().setCoin(coinAmount);
            msg.allotNeedReceiveCoin(true);
        }
    }

    /** Messages in an AI chat are limited to the AI session. */
    void applyLimitSettings(SlothMsg msg) {
        if (isAiChat) {
            msg.setLimitType(aiType);
            msg.gainBody().setLimit_type(aiType);
        }
    }

    /** Coins of paid messages sent before msgTime are no longer waiting to be received. */
    void markExpiredCoins(long msgTime) {
        SlothChat.getInstance().imDbOperaThreadPool.submit(() -> {
            // Only one page (PAGE_SIZE) of messages before msgTime is checked. Sent messages with
            // coin_type 1 become coin_type 2 and are saved one by one.
            List<SlothMsg> list = ImDbOpera.getInstance().loadMoreSlothMsg(conversationId, msgTime, ImMessageAdapter.PAGE_SIZE);
            if (list == null) {
                return;
            }
            for (SlothMsg m : list) {
                if (m.getCoin_type() == 1 && m.getIsSend() != null && m.getIsSend() == 1) {
                    m.setCoin_type(2);
                    ImDbOpera.getInstance().updateSlothMsg(m);
                }
            }
        });
    }

    /** 1 when the pending coin messages, the anchor type and its switch make this chat paid. */
    boolean checkChatPermission(int pendingCount, int anchorType, int fcSwitch) {
        // && binds tighter than ||. So this is true either when the anchor type is positive, the
        // switch is 1 and the current user's own anchor type is 0 or less, or when coin messages
        // are pending and the anchor type is positive. For example, pendingCount 2, anchorType 1
        // and fcSwitch 0 give true.
        return anchorType > 0 && fcSwitch == 1 && SessionManager.getInstance().getAnchorType() <= 0 || pendingCount > 0 && anchorType > 0;
    }

    // ─── anchor info, rules, orders ─────────────────────────────────────

    private void loadAnchorInfo() {
        // A troop chat or missing contact is replaced by an empty Contact for the callback.
        AnchorInfoCache.requestAnchorInfo(conversationId, new AnchorInfoCallback(this, contact == null ? new Contact() : contact));
    }

    /** Called once the anchor info is known: shows the charge rules for anchors. */
    void refreshAnchorCard() {
        if (anchorInfo == null || anchorInfo.getAnchorType() <= 0) {
            topBanner.setVisibility(View.GONE);
            return;
        }
        loadChatRules();
    }

    void loadChatRules() {
        if (anchorInfo == null) {
            return;
        }
        List<ChatRuleModel> rules = new ArrayList<>();
        // Order rules come before time rules in the banner.
        if (anchorInfo.getOrderRule() != null) {
            rules.addAll(anchorInfo.getOrderRule());
        }
        if (anchorInfo.getTimeRule() != null) {
            rules.addAll(anchorInfo.getTimeRule());
        }
        if (rules.isEmpty()) {
            topBanner.setVisibility(View.GONE);
            return;
        }
        // The adapter is created once; later calls only give it new data.
        if (ruleAdapter == null) {
            ruleAdapter = new ImChatRuleAdapter(this, conversationId, rules, anchorInfo, new RuleAdapterListener(this));
            topBanner.setAdapter(ruleAdapter);
        } else {
            ruleAdapter.setDatas(rules);
        }
        // The rule banner is shown, and the list padded 134 dp at the top for it, only while the
        // order banner is not VISIBLE.
        if (bottomBanner.getVisibility() != View.VISIBLE) {
            topBanner.setVisibility(View.VISIBLE);
            messageList.setPadding(0, BitmapUtil.dpToPx(134), 0, BitmapUtil.dpToPx(5));
        }
        // Every rule load also asks for the orders again.
        refreshChatOrderInfo();
    }

    void refreshChatOrderInfo() {
        // Nothing is queried while no user is signed in.
        if (SessionManager.getInstance().getCurrentUser() == null) {
            return;
        }
        // Queries with type 3 and the current user's id; ChatOrderInfoCallback handles the answer.
        ChatOrderCache.queryChatOrders(3, SessionManager.getInstance().getUserId(), new ChatOrderInfoCallback(this));
    }

    /** AI chats and anchors: the anchor info is read again after a moment. */
    void refreshStatusAfterDelay() {
        // Reloads the anchor info after 30000 ms, that is, 30 seconds.
        BitmapUtil.postToMainDelayed(this::loadAnchorInfo, 30000);
    }

    // ─── intimacy ───────────────────────────────────────────────────────

    private void loadIntimacy() {
        IntimacyOpenCallback callback = new IntimacyOpenCallback(this);
        // The same callback is registered with IntimacyManager and given to getIntimacyModel;
        // onDestroy removes it again if it is still this screen's.
        IntimacyManager.setFunctionOpen(callback);
        IntimacyModel model = IntimacyManager.getIntimacyModel(conversationId, callback);
        if (model != null) {
            intimacyScore = model.getScore();
            // For example, a score of 250 is mid but not high. A null model leaves the score, both
            // flags and the view as they were.
            isHighIntimacy = intimacyScore >= 400;
            isMidIntimacy = intimacyScore >= 200;
            intimacyView.setShowPercent(intimacyScore);
        }
    }

    void showIntimacyAnimation() {
        intimacyView.setAlpha(0f);
        intimacyView.animate().alpha(1f).setDuration(600).start();
    }

    /** Tells the user in the chat that intimacy has unlocked calls and rooms with this friend. */
    void addNoticeMessage() {
        SlothMsg msg = SlothMsgFactory.createSendTextSlothMsg(conversationId, getString(R.string.chat_intimacy_open), 0);
        // Stored with isSend 0 and status succeeded, so it shows as received. It is added to the
        // conversation, the database and the list, but no send call is made.
        msg.setIsSend(0);
        msg.setMsgStatus(MessageType.MSG_STATUS_SUCCEED);
        ManagerConversation.getInstance().addSlothMsg(msg);
        SlothChat.getInstance().imDbOperaThreadPool.submit(() -> ImDbOpera.getInstance().insertSlothMsg(msg));
        messageAdapter.addMessage(msg);
    }

    // ─── calls and shared activities ────────────────────────────────────

    void startVoiceCall() {
        // No call starts while VideoCallManager reports busy.
        if (VideoCallManager.isBusy()) {
            ToastUtils.showToast(R.string.call_busy);
            return;
        }
        // Starts as the initiator with every charge flag false and NEEDUSER true; startVideoCall
        // passes the same flags and also sets VIDEO_CALL.
        startActivity(new Intent(this, VoiceCallActivity.class)
                .putExtra("com.fenvirel.im.CONVID", conversationId)
                .putExtra("com.fenvirel.im.CHARGE", false)
                .putExtra("com.fenvirel.im.CHARGERULE", false)
                .putExtra("com.fenvirel.im.CHARGE_OVERSEA", false)
                .putExtra("com.fenvirel.im.NEEDUSER", true)
                .putExtra("com.fenvirel.im.INITIATOR", true));
    }

    void startVideoCall() {
        if (VideoCallManager.isBusy()) {
            ToastUtils.showToast(R.string.call_busy);
            return;
        }
        startActivity(new Intent(this, CallActivity.class)
                .putExtra("com.fenvirel.im.CONVID", conversationId)
                .putExtra("com.fenvirel.im.VIDEO_CALL", true)
                .putExtra("com.fenvirel.im.INITIATOR", true)
                .putExtra("com.fenvirel.im.CHARGE", false)
                .putExtra("com.fenvirel.im.CHARGERULE", false)
                .putExtra("com.fenvirel.im.CHARGE_OVERSEA", false)
                .putExtra("com.fenvirel.im.NEEDUSER", true));
    }

    /** Invites this friend to share screens: the friend chooser's screen-share mode with this friend. */
    void requestScreenShare() {
        Intent intent = new Intent(this, ImFriChooseActivity.class);
        intent.putExtra("mode", 0);
        intent.putExtra("type", 5);
        intent.putExtra("receiverId", conversationId);
        startActivity(intent);
    }

    /** Movie and game rooms use the microphone: asked for first. */
    void requestRecordAudioForMovie() {
        XXPermissions.with(this).permission(Manifest.permission.RECORD_AUDIO).request(new SmallVideoPermissionCallback(this) {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                // The room chooser opens only when every requested permission was granted.
                if (all) {
                    Intent intent = new Intent(ImChatActivity.this, ImFriChooseActivity.class);
                    intent.putExtra("mode", 6);
                    intent.putExtra("type", 10);
                    intent.putExtra("receiverId", conversationId);
                    startActivity(intent);
                }
            }
        });
    }

    void requestRecordAudioForGame() {
        // Game rooms use the same microphone request and the same chooser extras as movie rooms.
        requestRecordAudioForMovie();
    }

    // ─── media ──────────────────────────────────────────────────────────

    private void openCameraForPhoto() {
        // A new file named by the current time in the external cache; onActivityResult sends it
        // only if it exists.
        cameraPhotoFile = new File(getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraPhotoFile));
        startActivityForResult(intent, REQUEST_CAMERA_PHOTO);
    }

    /** Camera for a short video (CameraPermissionCallback → CameraCaptureTask → uploadVideo). */
    void requestCameraPermission() {
        XXPermissions.with(this).permission(Manifest.permission.CAMERA)
                .permission(Manifest.permission.RECORD_AUDIO)
                .request(new CameraPermissionCallback(this));
    }

    /** Sends the video at localUrl. */
    void uploadVideo() {
        if (!TextUtils.isEmpty(localUrl)) {
            // Sent with from 0 and a width and height of 480; an empty or null localUrl sends
            // nothing.
            sendVideoMsg(localUrl, 0, 0, 480, 480);
        }
    }

    void sendVideoMsg(String path, int from, int playTime, int width, int height) {
        // The factory builds the message and hands it, with the path, to VideoMsgFactoryListener.
        SlothMsgFactory.createSendVideoSlothMsg(topicMode, null, conversationId, path, isTroop, from, 1, width, height,
                new VideoMsgFactoryListener(this, path));
    }

    private void sendImage(String path) {
        final SlothMsg msg = SlothMsgFactory.createSendImageSlothMsg(topicMode, null, conversationId, path, isTroop, 0);
        // Once the gate passes, the message is added to the conversation, the database and the
        // list before the upload starts. PhotoUploadCallback then hands the remote key to
        // sendImageMessage.
        checkStateThen((success, code) -> {
            if (!success) {
                return;
            }
            applyLimitSettings(msg);
            attachCoinInfo(msg);
            ManagerConversation.getInstance().addSlothMsg(msg);
            SlothChat.getInstance().imDbOperaThreadPool.submit(() -> ImDbOpera.getInstance().insertSlothMsg(msg));
            messageAdapter.addMessage(msg);
            ImageUploader.uploadPath(path, true, 0, new PhotoUploadCallback(this, msg));
        });
    }

    /** The uploaded photo's address: the message is completed and sent. */
    void sendImageMessage(String key, SlothMsg msg) {
        ((MsgImage) msg.gainBody()).setRemote_url(key);
        // The remote URL and the image path both become the uploaded key before sending; the
        // stored row is updated afterwards on the pool.
        msg.setImgPath(key);
        SlothChatManager.getInstance().sendSlothMsg(msg);
        messageAdapter.refresh();
        SlothChat.getInstance().imDbOperaThreadPool.submit(() -> ImDbOpera.getInstance().updateSlothMsg(msg));
    }

    private void sendFile(File file) {
        // Files do not go through checkStateThen. They are shown at once and uploaded as
        // GROUP_UNKNOWN_FILE.
        final SlothMsg msg = SlothMsgFactory.createSendFileSlothMsg(topicMode, null, conversationId, file, isTroop);
        ManagerConversation.getInstance().addSlothMsg(msg);
        SlothChat.getInstance().imDbOperaThreadPool.submit(() -> ImDbOpera.getInstance().insertSlothMsg(msg));
        messageAdapter.addMessage(msg);
        SlothMsgUploadManager.uploadFile(file, false, BigFileUploadUtils.MediaType.GROUP_UNKNOWN_FILE, new LocalFileUploadCallback(this, msg, file));
    }

    void uploadMediaFile(File file, BigFileUploadUtils.MediaType type, SlothMsg msg) {
        SlothMsgUploadManager.uploadFile(file, false, type, new FileUploadCallback(this, msg));
    }

    /** The uploaded file's key: the file, video or voice message is completed and sent. */
    void sendFileMessage(String key, SlothMsg msg) {
        // Only file and video bodies receive the key; other body types are sent unchanged.
        if (msg.gainBody() instanceof MsgFile) {
            ((MsgFile) msg.gainBody()).setRemote_url(key);
        } else if (msg.gainBody() instanceof MsgVideo) {
            ((MsgVideo) msg.gainBody()).setRemote_url(key);
        }
        SlothChatManager.getInstance().sendSlothMsg(msg);
        messageAdapter.refresh();
        SlothChat.getInstance().imDbOperaThreadPool.submit(() -> ImDbOpera.getInstance().updateSlothMsg(msg));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The forward screen's answer clears isForwarding whatever its result code.
        if (requestCode == REQUEST_FORWARD) {
            isForwarding = false;
            return;
        }
        if (requestCode == REQUEST_CHAT_INFO) {
            onChatInfoResult(resultCode);
            return;
        }
        // Camera, album and file requests act only on RESULT_OK.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAMERA_PHOTO) {
            if (cameraPhotoFile != null && cameraPhotoFile.exists()) {
                sendImage(cameraPhotoFile.getAbsolutePath());
            }
        } else if ((requestCode == REQUEST_ALBUM || requestCode == REQUEST_FILE) && data != null && data.getData() != null) {
            // Album and file picks are copied into the cache first, so sending works on a plain
            // file path.
            File local = copyToCache(data.getData());
            if (local == null) {
                return;
            }
            if (requestCode == REQUEST_ALBUM) {
                sendImage(local.getAbsolutePath());
            } else {
                sendFile(local);
            }
        }
    }

    /**
     * The chat settings answer 9 when the history was cleared, 10 when the chat was deleted and 8
     * when the troop was left: the messages go, and with them the conversation and this screen.
     * Back from the settings otherwise, the list shows what they stored (a block notice, say).
     */
    private void onChatInfoResult(int resultCode) {
        // Code 9 deletes this conversation's messages from the database and from memory on the
        // pool, then reloads the list.
        if (resultCode == 9) {
            SlothChat.getInstance().imDbOperaThreadPool.submit(() -> {
                ImDbOpera.getInstance().deletConvMsgs(conversationId);
                ManagerConversation.getInstance().cleanSlothMsg(conversation.msgs);
                conversation.msgs.clear();
                messageAdapter.reloadMessages(true);
            });
        } else if (resultCode == 10 || resultCode == 8) {
            SlothChat.getInstance().imDbOperaThreadPool.submit(() -> {
                ManagerConversation.getInstance().deleteConversation(conversationId);
                BitmapUtil.runOnWorker(this::finish);
            });
        } else {
            // Any other code only reloads the list.
            messageAdapter.reloadMessages(true);
        }
    }

    private File copyToCache(Uri uri) {
        // The last path segment, reduced to a file name, names the copy; for example, a segment
        // "a/b.jpg" gives "b.jpg". Without a segment, the current time is used.
        String name = uri.getLastPathSegment() == null ? String.valueOf(System.currentTimeMillis()) : new File(uri.getLastPathSegment()).getName();
        File out = new File(getCacheDir(), name);
        try (java.io.InputStream in = getContentResolver().openInputStream(uri);
             java.io.OutputStream os = new java.io.FileOutputStream(out)) {
            // When the resolver gives no stream, null is returned; try-with-resources closes
            // whichever streams were opened.
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KB blocks until read returns -1 at the end of the stream.
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return out;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // ─── message menu: copy, recall, select ────────────────────────────

    private void showMessageMenu(final int position) {
        final SlothMsg msg = messageAdapter.getItem(position);
        if (msg == null) {
            return;
        }
        // Only messages this user sent (isSend 1) offer recall. For those, select is the second
        // entry, so which 0 means recall only when mine is true.
        final boolean mine = msg.getIsSend() != null && msg.getIsSend() == 1;
        String[] items = mine
                ? new String[]{getString(R.string.chat_recall), getString(R.string.chat_select)}
                : new String[]{getString(R.string.chat_select)};
        new android.app.AlertDialog.Builder(this).setItems(items, (dialog, which) -> {
            if (mine && which == 0) {
                recallMessage(msg, position);
            } else {
                // Select mode starts with the pressed message already picked and shows the select
                // bar.
                setInputMode(true, msg, true);
            }
        }).show();
    }

    private void recallMessage(SlothMsg target, int position) {
        // The recall names its target by the target's time and unique id; a null topic type is
        // sent as 0.
        SlothMsg recall = SlothMsgFactory.createSendRecallMsg(conversationId, getString(R.string.chat_recalled), target.getMsgTime(),
                target.getMsgUniqueId(), isTroop, target.getTopicType() == null ? 0 : target.getTopicType(), target.getTopicUuid());
        // Sent synchronously; RecallResultCallback receives the recall, the target and the
        // target's row position.
        SlothChatManager.getInstance().sendSyncSlothMsg(recall, new RecallResultCallback(this, recall, target, position));
    }

    /** Select mode on (with the first message) or off; the select bar follows. */
    void setInputMode(boolean select, SlothMsg first, boolean showBar) {
        isSelectMode = select;
        if (select) {
            messageAdapter.enterSelectMode(first);
        }
        bottomBar.setVisibility(select && showBar ? View.VISIBLE : View.GONE);
        // Typing is disabled while selecting.
        inputView.setEnabled(!select);
    }

    public void scrollToBottom() {
        // Selects the last row, at index count minus 1.
        messageList.setSelection(messageAdapter.getCount() - 1);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves select mode, and only the next press closes the chat.
        if (isSelectMode) {
            setInputMode(false, null, false);
            messageAdapter.exitSelectMode();
            return;
        }
        super.onBackPressed();
    }
}
