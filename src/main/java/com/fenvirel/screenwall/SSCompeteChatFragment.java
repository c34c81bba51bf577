/*
 * Hosts a chat panel with a message list, text input and hold-to-record voice input. Outgoing text
 * is filtered, appended to ChatAdapter with status 0 and handed at once to the ResultCallback set
 * through setSendCallback, together with a local id from msgIdCounter. Outgoing voice is recorded
 * to a file, appended, uploaded through SlothMsgUploadManager, and reaches the same callback only
 * after VoiceUploadCallback and UploadKeyTask obtain a media key. The host reports delivery back
 * through updateMessageStatus using that id, and pushes incoming messages through
 * onMessageReceived. setSendCallback must be called before the first send, since both send paths
 * call messageSender directly.
 */
package com.fenvirel.screenwall;

import app.crypto.ChatFormatUtils;
import app.crypto.VideoHomePaths;

import span.LinkClickSpan;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.cyvirex.jniapp.MP3RecorderManager;
import com.fenvirel.chatroom.model.RoomMemberModel;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.MessageFileBody;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothMsgUploadManager;
import com.fenvirel.im.chat.VoicePlayClickListener;
import com.fenvirel.im.chat.chatbodys.MsgRemind;
import com.fenvirel.im.chat.chatbodys.MsgText;
import com.fenvirel.im.chat.chatbodys.MsgVoice;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;
import com.fenvirel.utils.BigFileUploadUtils;
import com.fenvirel.view.EditTextPreIme;
import com.fenvirel.view.WebImageView;
import com.fenvirel.view.bubbleview.BubbleLayout;
import com.fenvirel.view.emotion.EmotionLayout;

import app.permission.PermissionInterceptor;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import chatroom.ResultCallback;

import app.text.filter.SensitiveWordReplacer;

import app.util2.EmotionPanelController;
import app.util2.EmojiHelper;
import app.util2.ToastUtils;
import app.util2.BitmapUtil;
import app.util2.TimeFormat;

public class SSCompeteChatFragment extends Fragment implements View.OnClickListener {
	private View rootView;
	private ListView chatList;
	private RelativeLayout scrollDownLayout;
	private View emotionBar;

	private ImageView keyboardButton;
	private ImageView voiceButton;
	private ImageView emojiButton;
	private TextView recordHintView;
	private View voiceRecordArea;
	private EditTextPreIme inputEditText;
	private TextView sendButton;
	private EmotionLayout emotionLayout;
	private EmotionPanelController emotionController;

	/**
	 * Held only during a recording. It is acquired on ACTION_DOWN in VoiceRecordTouchListener, and
	 * released on ACTION_UP, on any other action, or when starting the recorder throws.
	 */
	private PowerManager.WakeLock wakeLock;
	private MP3RecorderManager voiceRecorder;
	/**
	 * Read by bindVoiceMessage together with VoicePlayClickListener.isPlaying to choose the
	 * playing look for the matching row. Null means no row gets that look.
	 */
	public String playingMessageKey;
	/**
	 * Local id for outgoing messages. Each message gets the current value and the counter then
	 * advances; the same value is passed to messageSender.onResult, so updateMessageStatus can
	 * find the row by id.
	 */
	private long msgIdCounter = 0;
	/**
	 * Receives every outgoing message as (isVoice, local id, payload). Text sends the filtered
	 * text; voice sends a JSON string with url and length.
	 */
	private ResultCallback messageSender;
	/**
	 * Cached RECORD_AUDIO result. Once it is true the touch listener stops checking; while it is
	 * false, every ACTION_DOWN checks again.
	 */
	private boolean hasRecordPermission = false;
	private Activity hostActivity;
	/**
	 * Reached directly by VoiceUploadCallback and UploadKeyTask. It is created in onCreate, so it
	 * exists before the view and before any message arrives.
	 */
	ChatAdapter chatAdapter;

	private void scrollToBottom() {
		// Jumps to the last row without animation.
		chatList.setSelection(chatList.getCount() - 1);
	}

	private void hideEmotionPanel() {
		// emotionController is only created in onCreateView, so it is null before that.
		if (emotionController != null && emotionController.isShowing()) {
			emotionController.hide();
		}
	}

	/**
	 * Called from UploadKeyTask once the upload has returned a media key. The key becomes the
	 * remote URL. The message's own id is passed, so updateMessageStatus finds the row made by
	 * buildVoiceMessage. Example: key k1 and length 3 give a JSON object with url k1 and length 3.
	 */
	final void sendVoiceMessage(String fileUrl, SlothMsg voiceMessage) {
		MsgVoice voiceBody = (MsgVoice) voiceMessage.gainBody();
		voiceBody.setRemote_url(fileUrl);
		JSONObject json = new JSONObject();
		json.put("url", fileUrl);
		json.put("length", voiceBody.getLength());
		// true marks a voice message
		this.messageSender.onResult(true, voiceMessage.getId(), json.toJSONString());
	}

	private void sendTextMessage(String textContent) {
		// The filtered text, not the typed text, is both shown in the list and sent.
		textContent = SensitiveWordReplacer.getInstance().filter(textContent);
		SlothMsg textMessage = new SlothMsg();
		MsgText textBody = new MsgText();
		textBody.setSender_id(SlothChat.getInstance().getUserId());
		textBody.setContent(textContent);
		// The row and the callback both use the current counter value; the post-increment in the
		// callback call advances it afterwards. Example: counter 4 gives this message id 4 and
		// leaves the counter at 5.
		textMessage.setId(this.msgIdCounter);
		// Status 0 shows the sending spinner until updateMessageStatus sets it to 1 or -1.
		textMessage.setMsgStatus(0);
		textMessage.allotBody(textBody);
		textMessage.setIsSend(1);
		textMessage.setImgPath(SessionManager.getInstance().getCurrentUser().getHeadIcon());
		textMessage.setMsgTime(System.currentTimeMillis());
		this.chatAdapter.chatMessages.add(textMessage);
		this.chatAdapter.notifyDataSetChanged();
		this.inputEditText.setText("");
		this.messageSender.onResult(false, this.msgIdCounter++, textContent);
	}

	/**
	 * Text mode, reached from a voiceButton click. It shows the text field, the send button and
	 * scrollDownLayout, and hides the record area.
	 */
	private void showTextInput() {
		scrollDownLayout.setVisibility(View.VISIBLE);
		keyboardButton.setVisibility(View.VISIBLE);
		voiceButton.setVisibility(View.GONE);
		inputEditText.requestFocus();
		voiceRecordArea.setVisibility(View.GONE);
		sendButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Voice mode, reached from a keyboardButton click. It hides the text controls, shows the
	 * hold-to-record area and closes the emoji panel.
	 */
	private void showVoiceInput() {
		scrollDownLayout.setVisibility(View.GONE);
		keyboardButton.setVisibility(View.GONE);
		voiceButton.setVisibility(View.VISIBLE);
		sendButton.setVisibility(View.GONE);
		voiceRecordArea.setVisibility(View.VISIBLE);
		hideEmotionPanel();
	}

	/**
	 * isDownload 1 because the file is already local. The id is taken from msgIdCounter, which
	 * advances here; sendVoiceMessage passes the same id once the upload has succeeded.
	 */
	private SlothMsg buildVoiceMessage(String filePath, int duration) {
		SlothMsg voiceMessage = new SlothMsg();
		MsgVoice voiceBody = new MsgVoice();
		voiceBody.setLocal_url(filePath);
		voiceBody.setLength(duration);
		voiceMessage.allotBody(voiceBody);
		voiceMessage.setIsDownload(1);
		voiceMessage.setIsSend(1);
		voiceMessage.setId(this.msgIdCounter++);
		voiceMessage.setMsgTime(System.currentTimeMillis());
		return voiceMessage;
	}

	/**
	 * The callback keeps this message, so the later upload result updates that same row.
	 */
	private void uploadVoiceFile(File voiceFile, BigFileUploadUtils.MediaType mediaType, SlothMsg voiceMessage) {
		SlothMsgUploadManager.uploadFile(voiceFile, false, mediaType,
				new VoiceUploadCallback(this, voiceMessage));
	}

	public EmotionPanelController getEmotionController() {
		return this.emotionController;
	}

	/**
	 * Incoming messages are built and added inside a Runnable posted through
	 * BitmapUtil.runOnWorker, not in the caller. messageType 11023 is read as voice, and every
	 * other type is shown as text with the raw body.
	 */
	public void onMessageReceived(int messageType, RoomMemberModel sender, String messageBody) {

		BitmapUtil.runOnWorker(new Runnable() {
			@Override
			public void run() {
		SlothMsg messageEntity = new SlothMsg();
		// For 11023 the body is parsed as JSON with url and length. Voice rows get chat type 7007
		// and text rows get 7001; getItemViewType and getView pick layouts by that type.
		if (messageType == 11023) { // 语音消息
			JSONObject json = JSON.parseObject(messageBody);
			MsgVoice chatText = new MsgVoice();
			chatText.setRemote_url(json.getString("url"));
			chatText.setLength(json.getInteger("length"));
			messageEntity.allotBody(chatText);
			messageEntity.setMsgChatType(7007);
		} else  { // 文本消息
			messageEntity.setContent(messageBody);
			messageEntity.setMsgChatType(7001);
		}

		// isSend 0 marks a received row, for which getView shows the sender name and the avatar
		// path stored here.
		messageEntity.setIsSend(0);
		messageEntity.setImgPath(sender.getHeadIcon());
		messageEntity.setTalkerName(sender.getUserName());
		messageEntity.setTalkerId(sender.getUserId());
		messageEntity.setMsgTime(System.currentTimeMillis());
		chatAdapter.chatMessages.add(messageEntity);
		chatAdapter.notifyDataSetChanged();
		// Jumps to the new last row after every received message.
		chatList.setSelection(chatAdapter.getCount() - 1);
			}
		});

	}

	/**
	 * Only errorCode decides the new row status. 0 gives 1 (sent) and any other value gives -1
	 * (failed).
	 */
	public void updateMessageStatus(int status, int errorCode, long messageId) {

		BitmapUtil.runOnWorker(new Runnable() {
			@Override
			public void run() {

		int listCount = chatAdapter.getCount();
		int newStatus = 1;
		// Scans from the last row backwards and stops at the first id match. An unknown id changes
		// no row, but the list is still redrawn. Example: ids 3, 4, 5 with messageId 4 and
		// errorCode 7 set row 4 to -1.
		for (int i = listCount - 1; i >= 0; i--) {
			SlothMsg msg = chatAdapter.getItem(i);
			if (msg.getId() == messageId) {
				if (errorCode != 0) {
					newStatus = -1;
				}
				msg.setMsgStatus(newStatus);
				break;
			}
		}
		chatAdapter.notifyDataSetChanged();

			}
		});

	}

	public void setSendCallback(ResultCallback callback) {
		this.messageSender = callback;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Kept for the permission calls in VoiceRecordTouchListener.
		hostActivity = getActivity();
	}

	@Override
	public void onClick(View v) {
		if (v == rootView) {// 消除软件盘隐藏表情盘
			emotionController.hide();
		} else if (v == keyboardButton) {
			showVoiceInput();
		} else if (v == sendButton) {
			String textContent = inputEditText.getEditableText().toString();
			// Empty input shows a toast and sends nothing. Whitespace-only text is not empty, so
			// it is sent.
			if (textContent.isEmpty()) {
				ToastUtils.showText(getString(R.string.Y9));
				return;
			}
			sendTextMessage(textContent);
		} else if (v == voiceButton) {
			showTextInput();
		} else if (v == scrollDownLayout) {
			scrollToBottom();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		chatAdapter = new ChatAdapter(getContext());
		PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
		// SCREEN_DIM_WAKE_LOCK keeps the screen at least dimmed on while held.
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "sloth:");
		// One recorder is reused for every voice message. It writes under
		// VideoHomePaths.audioDir(), and the file path is read back through getVoiceFilePath after
		// stopping.
		voiceRecorder = new MP3RecorderManager(getContext(), VideoHomePaths.audioDir());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.F5, container, false);
		recordHintView = (TextView) rootView.findViewById(R.id.e4);
		chatList = (ListView) rootView.findViewById(R.id.W3);
		keyboardButton = (ImageView) rootView.findViewById(R.id.a4);
		voiceButton = (ImageView) rootView.findViewById(R.id.Z3);
		voiceRecordArea = rootView.findViewById(R.id.b4);
		scrollDownLayout = (RelativeLayout) rootView.findViewById(R.id.Q3);
		emotionBar = rootView.findViewById(R.id.O3);
		inputEditText = (EditTextPreIme) rootView.findViewById(R.id.P3);
		emojiButton = (ImageView) rootView.findViewById(R.id.Y3);
		sendButton = (TextView) rootView.findViewById(R.id.f4);
		emotionLayout = (EmotionLayout) rootView.findViewById(R.id.R3);

		// Ties the emoji panel to its toggle button, input field and bar. In this file the
		// fragment only calls isShowing and hide on it.
		emotionController = new EmotionPanelController(emotionLayout, emojiButton, inputEditText, emotionBar);
		// Touching the list closes the emoji panel. Returning false leaves the touch to the
		// ListView, so scrolling and item taps still work.
		chatList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideEmotionPanel();
				return false;
			}
		});
		chatList.setAdapter(chatAdapter);
		// Recording is driven by raw touches on the record area, not by clicks.
		voiceRecordArea.setOnTouchListener(new VoiceRecordTouchListener());
		sendButton.setOnClickListener(this);
		keyboardButton.setOnClickListener(this);
		voiceButton.setOnClickListener(this);
		scrollDownLayout.setOnClickListener(this);
		rootView.setOnClickListener(this);

		return rootView;
	}

	/**
	 * Holds the messages in the order they were added. The fragment and the upload callbacks
	 * append to chatMessages directly and then call notifyDataSetChanged. Only voice download
	 * results are written back through ManagerConversation.
	 */
	class ChatAdapter extends BaseAdapter {

		/**
		 * Raw list; every element added in this file is a SlothMsg, which getItem casts to.
		 */
		private List chatMessages;
		public ChatAdapter(Context context) {
			this.chatMessages = new ArrayList();
		}

		@Override
		public SlothMsg getItem(int position) {
			return (SlothMsg) this.chatMessages.get(position);
		}

		@Override
		public int getCount() {
			return this.chatMessages.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 0/1: received/sent voice, 2/3: received/sent text
		@Override
		public int getItemViewType(int position) {
			// Tip rows of type 7000 fall into the text types 2 and 3, so they reuse the text
			// layouts.
			SlothMsg msgEntity = getItem(position);
			if (msgEntity.getMsgChatType() == 7007) {
				if (msgEntity.getIsSend() == 0) {
					return 0;
				} else {
					return 1;
				}
			} else {
				if (msgEntity.getIsSend() == 0) {
					return 2;
				} else {
					return 3;
				}
			}
		}

		@Override
		public int getViewTypeCount() {
			// Must match the values 0 to 3 from getItemViewType, so a recycled convertView always
			// comes from the same layout.
			return 4;
		}

		/**
		 * Voice fields are filled only for 7007 rows, and textContent only for the others.
		 * Recycling by view type keeps each holder paired with a matching layout.
		 */
		class ViewHolder {
			ProgressBar sendingProgress;
			ImageView sendFailIcon;
			WebImageView avatar;
			TextView textContent;
			View voiceBubble;
			ImageView voiceIcon;
			TextView voiceDuration;
			ImageView unreadDot;
			TextView senderName;
			RelativeLayout contentContainer;
			CheckBox selectCheckBox;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SlothMsg chatMessage = getItem(position);
			final ViewHolder holder;
			View view = null;
			// A new view is inflated using the same type split as getItemViewType. Otherwise the
			// recycled view and its holder are reused.
			if (convertView == null) {
				holder = new ViewHolder();

				if (chatMessage.getMsgChatType() == 7007) {
					if(chatMessage.getIsSend() == 0){
						view = View.inflate(getContext(), R.layout.a4, null);
					} else {
						view = View.inflate(getContext(), R.layout.m4, null);
					}
				} else {
					if(chatMessage.getIsSend() == 0){
						view = View.inflate(getContext(), R.layout.U3, null);
					} else {
						view = View.inflate(getContext(), R.layout.g4, null);
					}
				}
				view.setTag(holder);
				holder.contentContainer = (RelativeLayout) view.findViewById(R.id.Cb);
				holder.selectCheckBox = (CheckBox) view.findViewById(R.id.Dd);
				// Selection checkboxes are always hidden in this list.
				holder.selectCheckBox.setVisibility(View.GONE);

				if (chatMessage.getMsgChatType() == 7007) {
					holder.voiceIcon = (ImageView) view.findViewById(R.id.Df);
					holder.voiceDuration = (TextView) view.findViewById(R.id.Wz);
					holder.unreadDot = (ImageView) view.findViewById(R.id.Bf);
					holder.voiceBubble = view.findViewById(R.id.zc);
				}  else {
					holder.textContent = (TextView) view.findViewById(R.id.Oz);
				}
				holder.avatar = (WebImageView) view.findViewById(R.id.Cf);
				holder.avatar.setDefaultDrawable(R.mipmap.h);
				// Caps decoded avatar bitmaps at the avatar's layout width in pixels.
				holder.avatar.setMaxBitmapSize(holder.avatar.getLayoutParams().width);
				holder.sendingProgress = (ProgressBar) view.findViewById(R.id.Lk);
				holder.senderName = (TextView) view.findViewById(R.id.hA);
				holder.sendFailIcon = (ImageView) view.findViewById(R.id.Lh);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			// Sent rows always show the current user's avatar from SlothChat, not the path stored
			// on the message.
			if (chatMessage.getIsSend() == 1) {
				holder.avatar.setCircleAvatarImageUrls(SlothChat.getInstance().getUserAvatar());
			} else {
				holder.avatar.setCircleAvatarImageUrls(chatMessage.getImgPath());
			}

			// Only received rows set a sender name.
			if (chatMessage.getIsSend() == 0) {
				holder.senderName.setText(chatMessage.getTalkerName());
			}

			if (chatMessage.getMsgChatType() == 7007) { // 语音消息
				bindVoiceMessage(chatMessage, holder, position, view);
			} else if (chatMessage.getMsgChatType() == 7000) {
				bindTipMessage(chatMessage, view);
			} else  {
				bindTextMessage(chatMessage, holder, position);
			}

			// Tip rows skip the timestamp, because bindTipMessage uses the same R.id.Vy view for
			// the tip text.
			if (chatMessage.getMsgChatType()  != 7000) {
				TextView timeView = (TextView) view.findViewById(R.id.Vy);
				// A time header shows on the first row, and whenever TimeFormat.isWithinTwoMinutes
				// is false for this row's time and the previous row's time. Otherwise the row
				// shares the earlier header.
				if (position <= 0 || ! TimeFormat.isWithinTwoMinutes(chatMessage.getMsgTime(), getItem(position - 1).getMsgTime())) {
					timeView.setText(TimeFormat.formatSmartTime(new Date(chatMessage.getMsgTime())));
					timeView.setVisibility(View.VISIBLE);
				} else {
					timeView.setVisibility(View.GONE);
				}
			}
			return view;
		}

		private void bindTextMessage(final SlothMsg message, ViewHolder holder, int position) {
			// Emoji codes in the content become image spans before any links are handled.
			Spannable emojiSpannable = EmojiHelper.buildEmojiSpannable(getContext(), message.getContent());
			holder.textContent.setText(emojiSpannable, TextView.BufferType.SPANNABLE);
			// LinkMovementMethod makes the clickable spans react to taps.
			holder.textContent.setMovementMethod(LinkMovementMethod.getInstance());
			CharSequence contentText = holder.textContent.getText();
			// Each URLSpan gets a LinkClickSpan over the same range, so a tap reaches
			// LinkClickSpan with the host activity. The copied builder still carries the original
			// URLSpans, and content without URLSpans passes through unchanged.
			if (contentText != null && contentText instanceof Spannable) {
				int end = contentText.length();
				Spannable sp = (Spannable) contentText;
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder style = new SpannableStringBuilder(contentText);
				for (URLSpan url : urls) {
					style.setSpan(new LinkClickSpan(getActivity(), url.getURL()), sp.getSpanStart(url),
							sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				holder.textContent.setText(style);
			}
			// On sent rows, status drives the indicators: 0 shows the spinner, 1 shows neither,
			// and -1 shows the failure icon. Any other value leaves both as the recycled view had
			// them.
			if (message.getIsSend() == 1) {
				int status = message.getMsgStatus();
				switch (status) {
				case 1:
					holder.sendingProgress.setVisibility(View.GONE);
					holder.sendFailIcon.setVisibility(View.GONE);
					break;
				case -1:
					holder.sendingProgress.setVisibility(View.GONE);
					holder.sendFailIcon.setVisibility(View.VISIBLE);
					break;
				case 0:
					holder.sendingProgress.setVisibility(View.VISIBLE);
					holder.sendFailIcon.setVisibility(View.GONE);
					// A row still at status 0 more than 2000 ms after its send time is flagged for
					// resend when it is bound. Example: sent at 10000 and bound at 12500 gives
					// 2500, which is over 2000, so isReSend becomes 1.
					if (System.currentTimeMillis() - message.getMsgTime() > 2000) {
						message.setIsReSend(1);
					}
					break;
				}
			}
		}

		private void bindVoiceMessage(final SlothMsg message, final ViewHolder holder, final int position, final View contentView) {
			MsgVoice voiceBody = (MsgVoice) message.gainBody();
			holder.voiceDuration.setText(ChatFormatUtils.formatDuration(voiceBody.getLength()));
			// A new listener is attached on every bind, so after recycling it always refers to
			// this row's message.
			holder.voiceBubble.setOnClickListener(new VoicePlayClickListener(
					message, holder.voiceBubble, holder.voiceDuration, holder.voiceIcon, holder.unreadDot,
					this, getActivity()));//播放时使用

			// Only the row whose unique id equals playingMessageKey while playback is active gets
			// the playing colors and icon. Every other row gets the plain received or sent look.
			if (playingMessageKey != null
					&& playingMessageKey.equals(message.getMsgUniqueId())
					&& VoicePlayClickListener.isPlaying) {
				holder.voiceDuration.setTextColor(contentView.getResources().getColor(R.color.j));
				holder.voiceIcon.setImageResource(R.drawable.I0);
				((BubbleLayout)holder.voiceBubble).setBubbleColor(getResources().getColor(R.color.R));
			} else {
				if (message.getIsSend() == 0) {
					holder.voiceDuration.setTextColor(contentView.getResources().getColor(R.color.R));
					holder.voiceIcon.setImageResource(R.drawable.y1);
				} else {
					holder.voiceDuration.setTextColor(contentView.getResources().getColor(R.color.j));
					holder.voiceIcon.setImageResource(R.drawable.I0);
				}
			}
			if (message.getIsSend() == 0) {
				// The unread dot shows while the voice body's isListened is 0. INVISIBLE keeps the
				// dot's space in the layout.
				if (((MsgVoice) message.gainBody()).getIsListened() == 0) {
					holder.unreadDot.setVisibility(View.VISIBLE);
				} else {
					holder.unreadDot.setVisibility(View.INVISIBLE);
				}
				// isDownload 0 starts a download and moves to 2 at once, so a rebind during the
				// transfer does not start a second one. Completion sets 1 and failure sets 3.
				if (message.getIsDownload() == 0) {
					holder.sendingProgress.setVisibility(View.VISIBLE);
					message.setIsDownload(2);
					SlothMsgUploadManager.downloadFile(message, true, new SlothMsgUploadManager.ISMDownloadCallBack() {
						@Override
						public void onLoading(long loaded, long total, String path) {
							// Only the progress call with loaded equal to total finishes the
							// download. It records the local path, stores the message through
							// ManagerConversation and redraws the list.
							if (loaded == total) {
								BitmapUtil.runOnWorker(new Runnable() {
									@Override
									public void run() {
										message.setIsDownload(1);
										MessageFileBody remoteVoice = (MessageFileBody) message.gainBody();
										remoteVoice.setLocal_url(path);
										ManagerConversation.getInstance().updateSlothMsg(message);
										refresh();
										holder.sendingProgress.setVisibility(View.INVISIBLE);
										notifyDataSetChanged();
									}
								});
							}
						}

						@Override
						public void onFailure(int errorCode, String msg) {
							super.onFailure(errorCode, msg);

							BitmapUtil.runOnWorker(new Runnable() {
								@Override
								public void run() {
									holder.sendingProgress.setVisibility(View.INVISIBLE);
									message.setIsDownload(3);
									refresh();
								}
							});
						}
					});
				} else {
					// Any isDownload value other than 0 just hides the spinner on this bind.
					holder.sendingProgress.setVisibility(View.INVISIBLE);
				}

			} else {
				// Sent voice rows use the same status mapping as sent text rows, but without the
				// resend flag.
				int status = message.getMsgStatus();
				switch (status) {
				case 1:
					holder.sendingProgress.setVisibility(View.GONE);
					holder.sendFailIcon.setVisibility(View.GONE);
					break;
				case -1:
					holder.sendingProgress.setVisibility(View.GONE);
					holder.sendFailIcon.setVisibility(View.VISIBLE);
					break;
				case 0:
					holder.sendingProgress.setVisibility(View.VISIBLE);
					holder.sendFailIcon.setVisibility(View.GONE);
					break;
				}
			}
		}

		/**
		 * Tip rows hide the bubble container and show the MsgRemind content in the time view: one
		 * line, at most 250 dp wide, cut with an ellipsis at the end. Any exception, such as a
		 * ClassCastException when the body is not a MsgRemind, is printed and the row is left as
		 * it was.
		 */
		private void bindTipMessage(SlothMsg message, View contentView) {
			try {
				TextView txtContent = (TextView) contentView.findViewById(R.id.Vy);
				MsgRemind tipBody = (MsgRemind) message.gainBody();
				RelativeLayout contentContainer = (RelativeLayout) contentView.findViewById(R.id.Cb);
				contentContainer.setVisibility(View.GONE);
				txtContent.setVisibility(View.VISIBLE);
				txtContent.setSingleLine();
				txtContent.setMaxEms(20);
				txtContent.setMaxWidth(BitmapUtil.dpToPx(250));
				txtContent.setEllipsize(TextUtils.TruncateAt.END);
				txtContent.setText(tipBody.getContent());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void refresh() {
		}

	}

	/**
	 * Hold-to-record gesture. A press starts recording, and dragging above the area's top edge
	 * changes the hint. Releasing above that edge discards the recording, while releasing inside
	 * stops it and sends it. Any other action, such as a cancel, discards it.
	 */
	class VoiceRecordTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Permission is checked on a press only while it has not yet been granted. A missing
			// grant starts an asynchronous request, but the current gesture is still swallowed
			// below, so recording starts on a later press once permission is granted.
			if (!hasRecordPermission && event.getAction() == MotionEvent.ACTION_DOWN) {
				hasRecordPermission = XXPermissions.isGranted(hostActivity, Permission.RECORD_AUDIO);
				if (!hasRecordPermission) {
					XXPermissions.with(hostActivity)
						.permission(Permission.RECORD_AUDIO)
				        .interceptor(new PermissionInterceptor(R.string.Z4))
				        .request(new OnPermissionCallback() {
							@Override
							public void onGranted(List<String> permissions, boolean all) {
								hasRecordPermission = true;
							}

							@Override
							public void onDenied(List<String> permissions, boolean never) {
								if (never) { // 如果是被永久拒绝就跳转到应用权限系统设置页面
									XXPermissions.startPermissionActivity(hostActivity, permissions);
								} else {
									hasRecordPermission = false;
								}
							}
						});
				}
			}

			// Returning true consumes the whole gesture while permission is missing, so nothing
			// falls through to other handlers.
			if (!hasRecordPermission) {
				return true;
			}

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				try {
					v.setPressed(true);
					wakeLock.acquire();
					// Any voice that is playing is stopped before recording starts.
					if (VoicePlayClickListener.isPlaying) {
						VoicePlayClickListener.currentPlayListener.stopPlayVoice();
					}
					recordHintView.setVisibility(View.VISIBLE);
					recordHintView.setText(R.string.v9);
					voiceRecorder.startRecorderWithMp3();
				} catch (Exception e) {
					e.printStackTrace();
					v.setPressed(false);
					if (wakeLock.isHeld())
						wakeLock.release();
					if (voiceRecorder != null)
						voiceRecorder.discardRecording();
					recordHintView.setVisibility(View.INVISIBLE);
					ToastUtils.showResText(R.string.x9);
					return false;
				}
				return true;
			case MotionEvent.ACTION_MOVE: {
				// refresh status and mode
				if (event.getY() < 0) {
					recordHintView.setText(R.string.w9);

				} else {
					recordHintView.setText(R.string.v9);
				}
				return true;
			}

			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				recordHintView.setVisibility(View.INVISIBLE);
				if (wakeLock.isHeld())
					wakeLock.release();
				// The choice depends on the release position only, not on the last move.
				if (event.getY() < 0) {
					// discard the recorded audio.
					voiceRecorder.discardRecording();

				} else {
					// stop recording and send voice file
					try {
						// Integer division by 1000 truncates. A return of 1800 gives length 1 and
						// is sent; 900 gives 0 and only shows R.string.y9.
						int length = voiceRecorder.stopRecorder() / 1000;
						if (length >= 1) {
							// The row is added before the upload, but it only reaches
							// messageSender after the upload returns a key.
							SlothMsg voiceMessage = buildVoiceMessage(voiceRecorder.getVoiceFilePath(), length);
							chatAdapter.chatMessages.add(voiceMessage);
							chatAdapter.notifyDataSetChanged();
							uploadVoiceFile(new File(voiceRecorder.getVoiceFilePath()), BigFileUploadUtils.MediaType.MEDIA_TYPE_VIDEO, voiceMessage);
						} else {
							ToastUtils.showResText(R.string.y9);
						}
					} catch (Exception e) {
						// A failure while stopping or uploading shows R.string.Ed. The wake lock
						// has already been released above.
						e.printStackTrace();
						ToastUtils.showResText(R.string.Ed);
						return true;
					}
				}
				return true;

			// Other actions, such as ACTION_CANCEL when a parent takes the gesture, hide the hint,
			// release the wake lock, discard the recording and return false.
			default:
				recordHintView.setVisibility(View.INVISIBLE);
				if (wakeLock.isHeld())
					wakeLock.release();
				if (voiceRecorder != null)
					voiceRecorder.discardRecording();
				return false;
			}
		}
	}

}
