/*
 * Shows a chat panel with a list of sent and received messages, and sends text and voice through
 * the ResultCallback given to setSendCallback, which must be set before anything is sent because
 * it is called without a check. A text goes out at once with an id from msgCounter and stays in
 * status 0 until onSendResult reports 1 or -1 for that id. A voice message is recorded while the
 * button is held, added to the list, uploaded through SlothMsgUploadManager and sent by sendVoice
 * once UploadResultHandler and UploadCompleteTask return a key. Other members' messages come in
 * through onMessageReceived, and MsgAdapter draws every row with one of six layouts.
 */
package com.fenvirel.chatroom.cinema;

import app.crypto.ChatFormatUtils;
import app.crypto.VideoHomePaths;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.cyvirex.jniapp.MP3RecorderManager;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.MessageChatBody;
import com.fenvirel.im.chat.MessageFileBody;
import com.fenvirel.im.chat.MessageType;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothMsgUploadManager;
import com.fenvirel.im.chat.VoicePlayClickListener;
import com.fenvirel.im.chat.chatbodys.MsgRemind;
import com.fenvirel.im.chat.chatbodys.MsgText;
import com.fenvirel.im.chat.chatbodys.MsgVoice;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.chatroom.model.RoomMemberModel;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;
import com.fenvirel.utils.BigFileUploadUtils;
import com.fenvirel.view.MsgEditTextView;
import com.fenvirel.view.WebImageView;
import com.fenvirel.view.bubbleview.BubbleLayout;
import com.fenvirel.view.emotion.EmotionLayout;

import span.LinkClickSpan;

import app.util2.BitmapUtil;
import app.util2.EmojiHelper;
import app.util2.EmotionPanelController;
import app.util2.TimeFormat;
import app.util2.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import chatroom.ResultCallback;

/**
 * 影院聊天室 Fragment
 *
 * <p>发送并展示文字消息与语音消息（录音、上传、下载、播放）。
 */
public class CinemaChatFragment extends Fragment implements View.OnClickListener {

    /**消息发送回调，用于将文本和语音发出*/
    private ResultCallback chatSender;

    /**
     * Acquired when the record button is pressed and released on release or cancel; every release
     * path checks isHeld first, so a failed start does not release twice.
     */
    private PowerManager.WakeLock wakeLock; /** 电源管理唤醒锁 */
    private MP3RecorderManager voiceRecorder; /** 语音录制管理器  */
    /**
     * Next local message id, shared by texts and voice messages; each send takes the current value
     * and then advances it. For example, two texts get 0 and 1, a voice message then gets 2 and
     * the next text gets 3.
     */
    private long msgCounter =0; /** 消息发送计数器 */
    /**
     * Read once when the fragment object is built, and attached only to texts sent from this
     * panel.
     */
    private String headIcon = SessionManager.getInstance().getCurrentUserOrRestore().getHeadIcon(); /** 当前用户头像 */
    /**
     * Package-private so UploadCompleteTask and UploadResultHandler can reach the list through the
     * fragment.
     */
    MsgAdapter msgAdapter; /** 消息适配器 */

    // ===== UI 组件 =====
    private ImageView leftIcon;
    private TextView recordHint;  /**录音提示文字 */
    private ListView msgListView; /**消息列表*/
    private LinearLayout bottomBar;
    private ImageView emotionButton; /**表情按钮 */
    private ImageView voiceModeButton;  /**语音模式切换按钮 */
    private ImageView textModeButton; /**文字模式 切换按钮*/
    private RelativeLayout recordOverlay; /**录音悬浮面板*/
    private RelativeLayout scrollDownButton; /**滚动到底部按钮*/
    private MsgEditTextView inputBox; /**消息输入框*/
    private EmotionLayout emotionLayout; /** 表情面板 */
    private EmotionPanelController emotionHelper; /** 表情面板控制器 */
    private Button sendButton; /** 发送按钮 */
    private View recordButton; /**按住说话按钮*/
    private View panelView;
    private View rootView; /**根布局*/
    /**正在播放的语音消息Id*/
    public String playingMsgId;

    /** 按住录音，上滑后松开则取消录音 */
    class RecordTouchListener implements View.OnTouchListener {
        /**
         * Returning true on a press claims the gesture, so the move and release events reach this
         * listener; returning false after a failed start stops them.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    try {
                        v.setPressed(true);
                        v.setBackgroundResource(R.drawable.Q1);
                        // The lock is taken before recording starts, and the up, cancel and
                        // failure paths each release it.
                        wakeLock.acquire();
                        // Stops any voice message that is playing, so playback and recording do
                        // not overlap.
                        if (VoicePlayClickListener.isPlaying)
                            VoicePlayClickListener.currentPlayListener.stopPlayVoice();
                        recordOverlay.setVisibility(View.VISIBLE);
                        recordOverlay.bringToFront();
                        recordHint.setText(R.string.v9);
                        recordHint.setBackgroundColor(0);
                        voiceRecorder.startRecorderWithMp3();
                    } catch (Exception e) {
                        // Undoes every step taken before the failure: press state, wake lock,
                        // partial recording and overlay, then shows a toast.
                        e.printStackTrace();
                        v.setPressed(false);
                        if (wakeLock.isHeld())
                            wakeLock.release();
                        if (voiceRecorder != null) {
                            voiceRecorder.discardRecording();
                        }
                        recordOverlay.setVisibility(View.INVISIBLE);
                        ToastUtils.showToastRes(R.string.x9);
                        return false;
                    }
                    return true;

                case MotionEvent.ACTION_MOVE:
                    // The Y value is relative to the button, so a negative value means the finger
                    // is above its top edge; the hint switches to the other string and background,
                    // and switches back when the finger returns.
                    if (event.getY() < 0)
                    {
                        recordHint.setText(R.string.w9);
                        recordHint.setBackgroundResource(R.drawable.I);
                    }else
                    {
                        recordHint.setText(R.string.v9);
                        recordHint.setBackgroundColor(0);
                    }
                    return true;

                case MotionEvent.ACTION_UP:
                    v.setPressed(false);
                    v.setBackgroundResource(R.drawable.P1);
                    recordOverlay.setVisibility(View.INVISIBLE);
                    if (wakeLock.isHeld())
                        wakeLock.release();
                    // Releasing above the button discards the recording; releasing on it keeps the
                    // recording.
                    if (event.getY() < 0) {
                        voiceRecorder.discardRecording();
                    } else {
                        try {
                            int length = voiceRecorder.stopRecorder();
                            // Integer division truncates, so a value of 1999 from stopRecorder
                            // gives 1 and is sent, while 999 gives 0 and is rejected with a toast.
                            int len = length / 1000;
                            if (len >= 1){
                                // The row is added before the upload starts, so it shows at once;
                                // sendVoice runs only after the upload returns a key.
                                SlothMsg msg = buildVoiceMsg(voiceRecorder.getVoiceFilePath(), len);
                                msgAdapter.msgList.add(msg);
                                msgAdapter.notifyDataSetChanged();
                                uploadVoice(new File(voiceRecorder.getVoiceFilePath()), BigFileUploadUtils.MediaType.MEDIA_TYPE_VIDEO, msg);
                            } else {
                                ToastUtils.showToastRes(R.string.y9);
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showToastRes(R.string.Fd);
                        }
                    }
                    return true;

                // Cancel and any other action end the gesture as a discard, resetting the button,
                // the overlay and the wake lock.
                default:
                    v.setPressed(false);
                    v.setBackgroundResource(R.drawable.P1);
                    recordOverlay.setVisibility(View.INVISIBLE);
                    if (wakeLock.isHeld())
                        wakeLock.release();
                    if (voiceRecorder != null)
                        voiceRecorder.discardRecording();
                    return false;
            }
        }
    }

    private void uploadVoice(File file, BigFileUploadUtils.MediaType mediaType, final SlothMsg msg) {
        // The handler carries this fragment and the message, so the upload result can mark the
        // message as failed, or pass the returned key to sendVoice through UploadCompleteTask.
        SlothMsgUploadManager.uploadFile(file, false, mediaType, new UploadResultHandler(this, msg));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The adapter, wake lock and recorder are created once per fragment object, before any
        // view exists; getContext must be non-null here.
        super.onCreate(savedInstanceState);
        msgAdapter = new MsgAdapter(getContext());
        wakeLock = ((PowerManager) getContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "sloth:");
        voiceRecorder = new MP3RecorderManager(getContext(), VideoHomePaths.audioDir());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Looks up every view in the inflated layout and wires the list, the emotion panel and the
        // buttons; the panel helper is given the scroll-down button along with the input views.
        rootView = inflater.inflate(R.layout.V1, container, false);
        recordOverlay = (RelativeLayout) rootView.findViewById(R.id.d4);
        leftIcon = (ImageView) rootView.findViewById(R.id.c4);
        recordHint = (TextView) rootView.findViewById(R.id.e4);
        msgListView = (ListView)rootView.findViewById(R.id.W3);
        panelView = rootView.findViewById(R.id.V3);
        bottomBar = (LinearLayout) rootView.findViewById(R.id.O3);
        voiceModeButton = (ImageView) rootView.findViewById(R.id.a4);
        textModeButton = (ImageView) rootView.findViewById(R.id.Z3);
        recordButton = rootView.findViewById(R.id.b4);
        scrollDownButton = (RelativeLayout)rootView.findViewById(R.id.Q3);
        inputBox = (MsgEditTextView)rootView.findViewById(R.id.P3);
        emotionButton = (ImageView)rootView.findViewById(R.id.Y3);
        sendButton = (Button)rootView.findViewById(R.id.f4);
        emotionLayout = rootView.findViewById(R.id.R3);
        emotionHelper = new EmotionPanelController(emotionLayout, emotionButton, inputBox, scrollDownButton);
        msgListView.setAdapter(msgAdapter);

        // Recording is driven entirely by touch events, not by clicks.
        recordButton.setOnTouchListener(new RecordTouchListener());

        // All four buttons share onClick, which tells them apart by identity.
        sendButton.setOnClickListener(this);
        voiceModeButton. setOnClickListener(this);
        textModeButton.setOnClickListener(this);
        scrollDownButton.setOnClickListener(this);
        return rootView;
    }

    /**
     * The remote URL is stored on the body before sending. The payload is JSON with "url" and
     * "length", and true marks it as voice. The id sent is the one set in buildVoiceMsg, even if
     * texts were sent while the upload ran.
     */
    final void sendVoice(String url, SlothMsg msg) {
        ((MessageFileBody)msg.gainBody()).setRemote_url(url);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("url",url);
        jsonObject.put("length",((MsgVoice)msg.gainBody()).getLength());
        // The true flag marks a voice message to the receiver; the id is the one buildVoiceMsg
        // reserved, so onSendResult updates this row.
        chatSender.onResult(true, msg.getId(),jsonObject.toJSONString());
    }

    /** A text line shown as sent and sent: the user's, or the room's own note. */
    void sendText(String text) {
        // The row is shown at once in status 0, which bindTextMsg draws as sending until
        // onSendResult changes it.
        SlothMsg msg = new SlothMsg();
        MsgText body = new MsgText();
        body.setSender_id(SlothChat.getInstance().getUserId());
        body.setContent(text);
        msg.setId(msgCounter);
        msg.setMsgStatus(0);
        msg.allotBody(body);
        msg.setIsSend(1);
        msg.setImgPath(headIcon);
        msg.setMsgTime(System.currentTimeMillis());
        msgAdapter.msgList.add(msg);
        msgAdapter.notifyDataSetChanged();
        // The post-increment hands the callback the same id that was set on the message, then
        // advances the counter. For example, with msgCounter at 4, the message and the callback
        // both get 4 and the counter becomes 5.
        chatSender.onResult(false, msgCounter++, text);
    }

    /** The room server's answer to the line sent with that id: sent (1) or failed (-1). */
    public void onSendResult(long id, boolean sent) {
        // The scan and the refresh run together in one task posted through BitmapUtil.runOnWorker.
        BitmapUtil.runOnWorker(() -> {
            for (Object line : msgAdapter.msgList) {
                SlothMsg msg = (SlothMsg) line;
                // Received rows never get an id, so only outgoing rows can match. Texts and voice
                // messages share the counter, so an id names one outgoing message.
                if (msg.getIsSend() == 1 && msg.getId() != null && msg.getId() == id) {
                    msg.setMsgStatus(sent ? 1 : -1);
                }
            }
            msgAdapter.notifyDataSetChanged();
        });
    }

    /** The room sends what the panel sends: true marks a voice message, false a text. */
    public void setSendCallback(ResultCallback callback) {
        chatSender = callback;
    }

    /**
     * Another member's message, as the room receives it: type 11023 is a voice message (the
     * {"url","length"} JSON that sendVoice sends), any other type a text.
     */
    public void onMessageReceived(int type, RoomMemberModel sender, String content) {
        SlothMsg msg = new SlothMsg();
        // The content must parse as a JSON object; getIntValue gives 0 when "length" is absent.
        if (type == 11023) {
            JSONObject json = JSONObject.parseObject(content);
            MsgVoice body = new MsgVoice();
            body.setRemote_url(json.getString("url"));
            body.setLength(json.getIntValue("length"));
            msg.allotBody(body);
        } else {
            MsgText body = new MsgText();
            body.setContent(content);
            msg.allotBody(body);
        }
        // Direction 0 selects the received layouts and the sender's name; no id is set, so
        // onSendResult never touches this row.
        msg.setIsSend(0);
        msg.setImgPath(sender.getHeadIcon());
        msg.setTalkerName(sender.getUserName());
        msg.setTalkerId(sender.getUserId());
        msg.setMsgTime(System.currentTimeMillis());
        // The add, the refresh and the scroll run in one posted task, so the scroll sees the new
        // row count.
        BitmapUtil.runOnWorker(() -> {
            msgAdapter.msgList.add(msg);
            msgAdapter.notifyDataSetChanged();
            scrollToBottom();
        });
    }

    /**
     * Text mode shows the input box, the send button and the voice toggle, and hides the record
     * button and the text toggle.
     */
    private void showTextInput() {
        scrollDownButton.setVisibility(View.VISIBLE);
        voiceModeButton.setVisibility(View.VISIBLE);
        textModeButton.setVisibility(View.GONE);
        inputBox.requestFocus();
        recordButton.setVisibility(View.GONE);
        sendButton.setVisibility(View.VISIBLE);
    }

    /**
     * Voice mode is the reverse of showTextInput, and it also hides the scroll-down button and the
     * emotion panel.
     */
    private void showVoiceInput() {
        scrollDownButton.setVisibility(View.GONE);
        voiceModeButton.setVisibility(View.GONE);
        textModeButton.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);
        recordButton.setVisibility(View.VISIBLE);
        hideEmotionPanel();
    }
    class MsgAdapter extends BaseAdapter
    {
        /**
         * A raw list of SlothMsg, which the fragment adds to directly and then refreshes with
         * notifyDataSetChanged.
         */
        private List msgList = new ArrayList();

        /**
         * The context is not kept; views are inflated with the fragment's getContext.
         */
        public MsgAdapter(Context context)
        {
        }

        private void bindRemindMsg(SlothMsg msg, View view)
        {
            try
            {
                TextView remindView = (TextView)view.findViewById(R.id.Vy);
                MessageChatBody body = (MsgRemind)msg.gainBody();
                ((RelativeLayout)view.findViewById(R.id.Cb)).setVisibility(View.GONE);
                remindView.setVisibility(View.VISIBLE);
                remindView.setSingleLine();
                // The text is kept to one line, at most 20 ems and 250 dp wide, and cut with an
                // ellipsis at the end.
                remindView.setMaxEms(20);
                remindView.setMaxWidth(BitmapUtil.dpToPx(250));
                remindView.setEllipsize(TextUtils.TruncateAt.END);
                remindView.setText(body.getContent());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        private void bindTextMsg(SlothMsg msg, final ViewHolder holder, final int pos)
        {
            // Emoji codes are turned into image spans first; the URL spans found in the displayed
            // text are then each covered by a LinkClickSpan over the same range.
            Spannable spannable = EmojiHelper.buildEmojiSpannable(getContext(),msg.getContent());
            holder.contentText.setText(spannable, TextView.BufferType.SPANNABLE);
            holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
            // Read back from the view, so the spans set just before can be queried.
            CharSequence text = holder.contentText.getText();

            if ((text != null) && ((text instanceof Spannable)))
            {
                int end = text.length();
                Spannable sp = (Spannable)text;
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                int count = urls.length;
                int i = 0;
                while (i < count)
                {
                    URLSpan urlSpan = urls[i];
                    style.setSpan(new LinkClickSpan(getActivity(), urlSpan.getURL()), sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    i += 1;
                }
                // The copy with the click spans replaces the text; the original URL spans stay
                // underneath.
                holder.contentText.setText(style);
            }
            // Only outgoing rows show send state. Status 0 shows the spinner, 1 shows nothing and
            // -1 shows the fail icon; any other value leaves the views as the recycled row had
            // them.
            if (msg.getIsSend().intValue() == 1)
            {
                switch (msg.getMsgStatus())
                {
                    default:
                        break;
                    case 0:
                        holder.sendingProgress.setVisibility(View.VISIBLE);
                        holder.failIcon.setVisibility(View.GONE);
                        // A row still in status 0 more than 2000 ms after its send time is flagged
                        // for resend when it is bound. For example, a message sent at time t and
                        // bound at t+2500 gets isReSend 1.
                        if (System.currentTimeMillis() - msg.getMsgTime() > 2000L) {
                            msg.setIsReSend(Integer.valueOf(1));
                        }
                        break;
                    case 1:
                        holder.sendingProgress.setVisibility(View.GONE);
                        holder.failIcon.setVisibility(View.GONE);
                        break;
                    case -1:
                        holder.sendingProgress.setVisibility(View.GONE);
                        holder.failIcon.setVisibility(View.VISIBLE);
                }
            }
        }

        private void bindVoiceMsg(SlothMsg msg, final ViewHolder holder, final int pos, View view)
        {
            MsgVoice body = (MsgVoice)msg.gainBody();
            // A new play listener is built on every bind, so it always holds this row's message
            // and views.
            holder.durationText.setText(ChatFormatUtils.formatDuration(body.getLength()));
            holder.bubble.setOnClickListener(new VoicePlayClickListener(msg, holder.bubble, holder.durationText, holder.voiceIcon, holder.unreadDot, this, getActivity()));

            // The playing row gets the playing colours; otherwise received rows and sent rows each
            // get their own colour and icon.
            if ((playingMsgId != null) && (playingMsgId.equals(msg.getMsgUniqueId())) && (VoicePlayClickListener.isPlaying)) {
                holder.durationText.setTextColor(view.getResources().getColor(R.color.j));
                holder.voiceIcon.setImageResource(R.drawable.I0);
                holder.bubble.setBubbleColor(getResources().getColor(R.color.R));
            } else if (msg.getIsSend().intValue() == 0) {
                holder.durationText.setTextColor(view.getResources().getColor(R.color.R));
                holder.voiceIcon.setImageResource(R.drawable.y1);
            } else {
                holder.durationText.setTextColor(view.getResources().getColor(R.color.j));
                holder.voiceIcon.setImageResource(R.drawable.I0);
            }
            // Received rows show the unread dot until the message's isListened is no longer 0.
            if (msg.getIsSend().intValue() == 0) {
                if (((MsgVoice) msg.gainBody()).getIsListened() == 0)
                    holder.unreadDot.setVisibility(View.VISIBLE);
                else
                    holder.unreadDot.setVisibility(View.INVISIBLE);
                // In this file isDownload is 0 when not yet fetched, 1 when the local file is
                // present, 2 while downloading, 3 when the download failed, 4 when the upload
                // failed and 5 when the upload finished. Setting 2 before starting stops a rebind
                // from starting a second download.
                if (msg.getIsDownload().intValue() == 0) {
                    holder.sendingProgress.setVisibility(View.VISIBLE);
                    msg.setIsDownload(Integer.valueOf(2));
                    SlothMsgUploadManager.downloadFile(msg, true, new SlothMsgUploadManager.ISMDownloadCallBack() {
                        public void onFailure(int httpCode, String errorMsg)
                        {
                            super.onFailure(httpCode, errorMsg);
                            BitmapUtil.runOnWorker(new Runnable()
                            {
                                public void run()
                                {
                                    holder.sendingProgress.setVisibility(View.INVISIBLE);
                                    msg.setIsDownload(Integer.valueOf(3));
                                    MsgAdapter.this.onDataChanged();
                                }
                            });
                        }

                        public void onLoading(long total, long current, final String localUrl)
                        {
                            // Only progress that reaches the total is acted on; it stores the
                            // local path, saves the message through ManagerConversation and
                            // redraws.
                            if (total == current)
                                BitmapUtil.runOnWorker(new Runnable()
                                {
                                    public void run()
                                    {
                                        msg.setIsDownload(Integer.valueOf(1));
                                        ((MessageFileBody)msg.gainBody()).setLocal_url(localUrl);
                                        ManagerConversation.getInstance().updateSlothMsg(msg);
                                        MsgAdapter.this.onDataChanged();
                                        holder.sendingProgress.setVisibility(View.INVISIBLE);
                                        MsgAdapter.this.notifyDataSetChanged();
                                    }
                                });
                        }
                    });
                } else {
                    holder.sendingProgress.setVisibility(View.INVISIBLE);
                }
            } else {
                // Outgoing voice rows use the same status mapping as texts.
                switch (msg.getMsgStatus()) {
                    default:
                        return;
                    case 0:
                        holder.sendingProgress.setVisibility(View.VISIBLE);
                        holder.failIcon.setVisibility(View.GONE);
                        break;
                    case 1:
                        holder.sendingProgress.setVisibility(View.GONE);
                        holder.failIcon.setVisibility(View.GONE);
                        break;
                    case -1:
                        holder.sendingProgress.setVisibility(View.GONE);
                        holder.failIcon.setVisibility(View.VISIBLE);
                }
            }
        }

        public SlothMsg getItem(int pos)
        {
            return (SlothMsg)this.msgList.get(pos);
        }

        /**
         * Has an empty body, so the upload failure paths that call it do not redraw the list
         * themselves.
         */
        public void onDataChanged()
        {
        }

        @Override
        public int getCount()
        {
            return msgList.size();
        }

        @Override
        public long getItemId(int pos)
        {
            return pos;
        }

        /** One type per layout that getView inflates, so a row is reused only for its own kind. */
        @Override
        public int getItemViewType(int pos)
        {
            SlothMsg msg = getItem(pos);
            // The kind is 0 for voice, 1 for a voice call and 2 for anything else; direction adds
            // 0 for received and 1 for sent. For example, an outgoing voice call gives 1*2+1=3 and
            // a received text gives 4, so the values 0–5 match getViewTypeCount.
            int kind = msg.getMsgChatType() == MessageType.MSG_VOICE ? 0 : msg.getMsgChatType() == MessageType.MSG_VOICE_CALL ? 1 : 2;
            return kind * 2 + (msg.getIsSend() == 0 ? 0 : 1);
        }

        @Override
        public int getViewTypeCount()
        {
            return 6;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent)
        {
            SlothMsg msg = getItem(pos);
            ViewHolder holder = null;
            View convertView2 = null;

            // A fresh row is inflated from the layout for its kind and direction, and its holder
            // is filled for that kind; a recycled row comes from the same view type, so its tagged
            // holder has the same fields.
            if (convertView == null) {
                holder = new ViewHolder();

                if (msg.getMsgChatType().intValue() == MessageType.MSG_VOICE) {
                    if (msg.getIsSend().intValue() == 0)
                        convertView2 = View.inflate(getContext(), R.layout.a4, null);
                    else
                        convertView2 = View.inflate(getContext(), R.layout.m4, null);
                } else if (msg.getMsgChatType().intValue() == MessageType.MSG_VOICE_CALL) {
                    if (msg.getIsSend().intValue() == 0)
                        convertView2 = View.inflate(getContext(), R.layout.b4, null);
                    else
                        convertView2 = View.inflate(getContext(), R.layout.n4, null);
                } else if (msg.getIsSend().intValue() == 0) {
                    convertView2 = View.inflate(getContext(), R.layout.U3, null);
                } else {
                    convertView2 = View.inflate(getContext(), R.layout.g4, null);
                }
                convertView2.setTag(holder);

                holder.container = (RelativeLayout) convertView2.findViewById(R.id.Cb);
                holder.checkBox = (CheckBox) convertView2.findViewById(R.id.Dd);
                holder.checkBox.setVisibility(View.GONE);
                if (msg.getMsgChatType().intValue() == MessageType.MSG_VOICE) {
                    try {
                        holder.voiceIcon = (ImageView) convertView2.findViewById(R.id.Df);
                        holder.avatar = (WebImageView) convertView2.findViewById(R.id.Cf);
                        holder.avatar.setDefaultDrawable(R.mipmap.h);
                        // Caps the avatar bitmap at the width set in the layout.
                        holder.avatar.setMaxBitmapSize(holder.avatar.getLayoutParams().width);
                        holder.durationText = (TextView) convertView2.findViewById(R.id.Wz);
                        holder.sendingProgress = (ProgressBar) convertView2.findViewById(R.id.Lk);
                        holder.failIcon = (ImageView) convertView2.findViewById(R.id.Lh);
                        // Only received layouts have a name view, so nameText stays null in sent
                        // holders.
                        if (msg.getIsSend().intValue() == 0)
                            holder.nameText = (TextView) convertView2.findViewById(R.id.hA);
                        holder.unreadDot = (ImageView) convertView2.findViewById(R.id.Bf);
                        holder.bubble = (BubbleLayout) convertView2.findViewById(R.id.zc);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                } else if (msg.getMsgChatType().intValue() == MessageType.MSG_VOICE_CALL) {
                    holder.failIcon = (ImageView) convertView2.findViewById(R.id.Lh);
                    if (msg.getIsSend().intValue() == 0)
                        holder.nameText = (TextView) convertView2.findViewById(R.id.hA);
                    holder.avatar = (WebImageView) convertView2.findViewById(R.id.Cf);
                    holder.avatar.setDefaultDrawable(R.mipmap.h);
                    holder.avatar.setMaxBitmapSize(holder.avatar.getLayoutParams().width);
                    holder.contentText = (TextView) convertView2.findViewById(R.id.Oz);
                } else {
                    try
                    {
                        holder.sendingProgress = (ProgressBar) convertView2.findViewById(R.id.Lk);
                        holder.failIcon = (ImageView) convertView2.findViewById(R.id.Lh);
                        holder.avatar = (WebImageView) convertView2.findViewById(R.id.Cf);
                        holder.avatar.setDefaultDrawable(R.mipmap.h);
                        holder.avatar.setMaxBitmapSize(holder.avatar.getLayoutParams().width);
                        holder.contentText = (TextView) convertView2.findViewById(R.id.Oz);
                        if (msg.getIsSend().intValue() == 0)
                            holder.nameText = (TextView) convertView2.findViewById(R.id.hA);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            } else {
                holder = (ViewHolder)convertView.getTag();
                convertView2 = convertView;
            }

            // Only received rows set the name, which matches the holders that have a name view.
            holder.avatar.setCircleAvatarImageUrls(msg.getImgPath());
            if (msg.getIsSend().intValue() == 0) {
                holder.nameText.setText(msg.getTalkerName());
            }
            // Voice rows, reminder rows and all other rows, including voice calls, each use their
            // own bind method.
            if (msg.getMsgChatType().intValue() == MessageType.MSG_VOICE) {
                bindVoiceMsg(msg, holder, pos, convertView2);
            }else if (msg.getMsgChatType().intValue() == MessageType.MSG_REMIND) {
                bindRemindMsg(msg, convertView2);
            } else {
                bindTextMsg(msg, holder, pos);
            }
            // The time label is hidden when TimeFormat.isWithinTwoMinutes holds for this row's
            // time and the previous row's time; the first row always shows it. Reminder rows skip
            // this because that view holds their text.
            if (msg.getMsgChatType().intValue() != MessageType.MSG_REMIND)
            {
                TextView timeView = (TextView)convertView2.findViewById(R.id.Vy);
                if ((pos > 0) && (TimeFormat.isWithinTwoMinutes(msg.getMsgTime(), getItem(pos - 1).getMsgTime())))
                {
                    timeView.setVisibility(View.GONE);
                    return convertView2;
                }
                timeView.setText(TimeFormat.formatSmartTime(new Date(msg.getMsgTime().longValue())));
                timeView.setVisibility(View.VISIBLE);
            }
            return convertView2;
        }

        /**
         * Which fields are filled depends on the row kind; the others stay null.
         */
        class ViewHolder
        {
            RelativeLayout container;
            CheckBox checkBox;
            ImageView voiceIcon;
            ProgressBar sendingProgress;
            ImageView failIcon;
            ImageView unreadDot;
            TextView nameText;
            TextView contentText;
            TextView durationText;
            WebImageView avatar;
            BubbleLayout bubble;

            ViewHolder()
            {
            }
        }
    }

    private SlothMsg buildVoiceMsg(String content, int duration) {
        // The duration is the whole number of seconds from the touch listener, and isDownload 1
        // marks the recorded file as present.
        SlothMsg msg = new SlothMsg();
        MsgVoice body = new MsgVoice();
        body.setLocal_url(content);
        body.setLength(duration);
        msg.allotBody(body);
        msg.setIsDownload(1);
        msg.setIsSend(1);
        // The counter is advanced here, so texts sent during the upload get their own ids.
        msg.setId(msgCounter++);
        msg.setMsgTime(System.currentTimeMillis());
        return msg;
    }

    private void scrollToBottom() {
        // Selects the last position; it is called after each received message is added and from
        // the scroll-down button.
        msgListView.setSelection(msgListView.getCount() - 1);
    }

    /**
     * 隐藏表情面板
     */
    private void hideEmotionPanel() {
        // The null check covers calls made before onCreateView has built the helper.
        if (emotionHelper != null && emotionHelper.isShowing()) {
            emotionHelper.hide();
        }
    }

    /**
     * 表情面板显示时将其隐藏，返回是否做了隐藏
     */
    public boolean hideEmotionIfShowing() {
        // Needs onCreateView to have run, since emotionHelper is used unchecked; returns true only
        // when the panel was showing and is now hidden.
        if (emotionHelper.isShowing()) {
            emotionHelper.hide();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view)
    {
        if (view == voiceModeButton)
        {
            showVoiceInput();
            return;
        }
        if (view == sendButton)
        {
            String text = inputBox.getEditableText().toString();
            // Only an exactly empty string is refused; text made only of spaces is sent.
            if (!text.isEmpty()) {
                sendText(text);
                // The box is cleared and the emotion panel hidden only after the text has been
                // handed to sendText.
                inputBox.setText("");
                hideEmotionIfShowing();
            }else
            {
                ToastUtils.showToast(getString(R.string.Y9));
            }
            return;
        }
        if (view == textModeButton)
        {
            showTextInput();
            return;
        }
        if (view == scrollDownButton)
            scrollToBottom();
        return ;
    }
}
