/*
 * Runs a shared work room in several stages. It first fetches the room id from the intent's type
 * and target, then opens the room socket. After that it logs in, queries the room and joins it, in
 * that order, driven by the socket callbacks. Local whiteboard edits are normalized to the view
 * size and sent to the room, and remote edits, full snapshots and file changes are drawn back into
 * the same WhiteboardView. The member list filled by join and member events also picks the peer
 * for a one-to-one video call, which runs through a request and answer sent over the socket before
 * MultiCallManager connects.
 */
package com.fenvirel.chatroom.workbench;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.chatroom.model.ChatRoomModel;
import com.fenvirel.chatroom.model.RoomMemberModel;
import com.fenvirel.chatroom.workbench.whiteboard.WhiteboardAction;
import com.fenvirel.chatroom.workbench.whiteboard.WhiteboardView;
import com.fenvirel.chatroom.workbench.whiteboard.model.CanvasTransform;
import com.fenvirel.chatroom.workbench.whiteboard.model.DrawElement;
import com.fenvirel.chatroom.workbench.whiteboard.model.PathDrawElement;
import com.fenvirel.chatroom.workbench.whiteboard.model.ShapeDrawElement;
import com.fenvirel.chatroom.workbench.whiteboard.model.SynchElementsModel;
import com.fenvirel.chatroom.workbench.whiteboard.model.SynchFileInfo;
import com.fenvirel.chatroom.workbench.whiteboard.model.TextDrawElement;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.chatbodys.MsgVideoCall;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.gift.svga.models.GiftDataModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.chatroom.websocket.RoomEventListener;
import app.chatroom.websocket.RoomWebSocketClient;
import app.rtc.MultiCallManager;
import app.util2.BitmapUtil;

/**
 * Work room: a shared whiteboard and an office document, kept in step through the room socket
 * (app.chatroom.websocket.RoomWebSocketClient), with the members listed and an optional one-to-one
 * video call. Started by ActivityNavigator.openWorkbench / openWorkbenchWithFile (extras type,
 * target_id, file_path).
 */
public class WorkbenchActivity extends BaseActivity implements RoomEventListener, WhiteboardAction,
        MultiCallManager.MediaEventListener {

    /** Business type of the private rooms on the room socket. */
    private static final int B_TYPE = 1;
    /** Picks a document in WorkbenchDocListActivity. */
    private static final int REQUEST_DOC = 1;
    /**
     * Whiteboard element, its transform and the shared file, sent to the room (pushed to the
     * others as xxx3). Geometry goes out normalized to the view size; receivers scale it to theirs.
     */
    private static final int TYPE_ELEMENT = 10241;
    private static final int TYPE_TRANSFORM = 10231;
    private static final int TYPE_FILE = 10221;
    /** Video call request and answer inside the room. */
    private static final int SIGNAL_VIDEO_REQUEST = 1;
    private static final int SIGNAL_VIDEO_ANSWER = 2;

    /**
     * Stays 0 until the room id arrives from outside this class; sendToRoom drops every message
     * while it is 0 or less.
     */
    long roomId;
    VisitorAdapter visitorAdapter;
    MultiCallManager rtcManager;
    /**
     * The other side of the one-to-one call. requestVideo sets it, and answers and the peer
     * connection are addressed to it.
     */
    long remoteSenderId;

    /**
     * Read once when the activity object is built, so it keeps this session's user id for the
     * activity's whole life.
     */
    private final long selfUserId = SessionManager.getInstance().getUserId();
    /**
     * Every write happens inside a task posted to the main thread and holds this list's lock;
     * VisitorAdapter reads it by position.
     */
    private final List<RoomMemberModel> members = new ArrayList<>();
    private RoomWebSocketClient client;
    private WhiteboardView whiteboardView;
    private TextView fileNameView;
    private View cameraContainer;
    private SynchFileInfo fileInfo;

    @Override
    protected int myLayoutId() {
        return R.layout.activity_workbench;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        whiteboardView = findViewById(R.id.workbench_whiteboard);
        whiteboardView.setWhiteboardAction(this);
        fileNameView = findViewById(R.id.workbench_file_name);
        cameraContainer = findViewById(R.id.workbench_camera_container);
        RecyclerView visitorList = findViewById(R.id.workbench_members);
        visitorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        visitorAdapter = new VisitorAdapter();
        visitorList.setAdapter(visitorAdapter);
        findViewById(R.id.workbench_doc_button).setOnClickListener(
                v -> startActivityForResult(new Intent(this, WorkbenchDocListActivity.class), REQUEST_DOC));
        findViewById(R.id.workbench_clear_button).setOnClickListener(v -> whiteboardView.clear());
        findViewById(R.id.workbench_undo_button).setOnClickListener(v -> whiteboardView.undo());
        findViewById(R.id.workbench_video_button).setOnClickListener(v -> requestVideo());

        int type = getIntent().getIntExtra("type", 0);
        long targetId = getIntent().getLongExtra("target_id", 0L);
        // Only the room id lookup starts here; the socket is not created until initSignal runs, so
        // sends made before that are dropped.
        WorkbenchRoomManager.fetchWorkRoomId(type, targetId, new RoomIdCallbackImpl(this));
    }

    /** Connects the room socket once roomId is known; login and the room query follow on open. */
    void initSignal() {
        client = new RoomWebSocketClient(this);
        client.connect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a reply without data, leaves the current file unchanged.
        if (requestCode == REQUEST_DOC && resultCode == RESULT_OK && data != null) {
            SynchFileInfo info = JSON.parseObject(data.getStringExtra("synch_file_info"), SynchFileInfo.class);
            if (info != null) {
                // The file is shown locally first and then broadcast as a JSON string under
                // file_info, so the sender does not wait for the room to echo it back.
                showFile(info);
                HashMap<String, Object> map = new HashMap<>();
                map.put("file_info", JSON.toJSONString(info));
                sendToRoom(TYPE_FILE, map);
            }
        }
    }

    private void showFile(SynchFileInfo info) {
        fileInfo = info;
        BitmapUtil.postToMain(() -> fileNameView.setText(info.getName()));
    }

    private void sendToRoom(int type, HashMap<String, Object> map) {
        // Messages are not queued: any edit made before the socket exists or before the room id is
        // known is lost for the other members.
        if (client != null && roomId > 0) {
            client.sendRoomMessage(type, B_TYPE, roomId, 0L, map);
        }
    }

    private void sendElement(DrawElement element) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("element_data", JSON.toJSONString(element));
        sendToRoom(TYPE_ELEMENT, map);
    }

    // ---- WhiteboardAction: local edits go to the room ----

    @Override
    public void onDragPaint(CanvasTransform canvasTransform) {
        HashMap<String, Object> map = new HashMap<>();
        // The transform is scaled against the current view width and height at send time, so a
        // resize between edits changes the normalized values that are sent.
        map.put("element_data", JSON.toJSONString(
                canvasTransform.gainNormalizationShape(whiteboardView.getWidth(), whiteboardView.getHeight())));
        sendToRoom(TYPE_TRANSFORM, map);
    }

    @Override
    public void onAddPathPaint(PathDrawElement pathDrawElement) {
        sendElement(pathDrawElement.gainNormalizationShape(whiteboardView.getWidth(), whiteboardView.getHeight()));
    }

    @Override
    public void onAddTextPaint(TextDrawElement textDrawElement) {
        sendElement(textDrawElement.gainNormalizationShape(whiteboardView.getWidth(), whiteboardView.getHeight()));
    }

    @Override
    public void onAddShapePaint(ShapeDrawElement shapeDrawElement) {
        sendElement(shapeDrawElement.gainNormalizationShape(whiteboardView.getWidth(), whiteboardView.getHeight()));
    }

    /**
     * Text edits are not sent to the room; only newly added text goes out, through onAddTextPaint.
     */
    @Override
    public void onEditTextView(TextDrawElement textDrawElement) {
    }

    // ---- video call ----

    private void requestVideo() {
        // Fewer than two members means there is nobody but this user to call.
        if (members.size() < 2) {
            BitmapUtil.showToastResId(R.string.workbench_no_member);
            return;
        }
        // Picks the first member in list order whose id differs from this user's. For example,
        // with members [self, B, C], B is called. If every entry carries this user's id, nothing
        // is sent.
        for (RoomMemberModel member : members) {
            if (member.getUserId() != selfUserId) {
                remoteSenderId = member.getUserId();
                sendVideoSignal(SIGNAL_VIDEO_REQUEST, true);
                return;
            }
        }
    }

    private void sendVideoSignal(int signalType, boolean agree) {
        if (client == null) {
            return;
        }
        MsgVideoCall call = new MsgVideoCall();
        call.setSignal_type(signalType);
        // is_agree goes out as 1 or 0; requests always pass true.
        call.setIs_agree(agree ? 1 : 0);
        call.setSender_id(selfUserId);
        call.setReceiver_id(remoteSenderId);
        call.setBusiness_type(B_TYPE);
        // Answers also go to remoteSenderId, so that field must name the asker before
        // sendVideoResponse is called.
        client.sendVideoCall(B_TYPE, roomId, remoteSenderId, call);
    }

    void sendVideoResponse(boolean agree) {
        sendVideoSignal(SIGNAL_VIDEO_ANSWER, agree);
    }

    /** Starts the call manager; the side that asked makes the offer when the answer is yes. */
    void initCamera(boolean isInitiator) {
        // The manager is built once and reused for later calls. Its constructor arguments are
        // fixed apart from roomId and this listener.
        if (rtcManager == null) {
            rtcManager = new MultiCallManager(this, getApplicationContext(), null, null, null, true, roomId, 2, this);
        }
        // Only the asking side adds the peer connection and makes the offer; the answering side
        // just creates the manager and waits.
        if (isInitiator) {
            rtcManager.addPeerConnection(remoteSenderId, true, false, 0, "", "");
        }
    }

    void setCameraVisible(boolean visible) {
        BitmapUtil.postToMain(() -> cameraContainer.setVisibility(visible ? View.VISIBLE : View.GONE));
    }

    // ---- RoomEventListener ----

    @Override
    public void onConnectionChanged(boolean connected) {
        if (connected) {
            // Each time the socket connects it logs in again and then queries the room, whose
            // reply arrives in onRoomInfoGot. A disconnect does nothing here.
            client.login(selfUserId, SlothChat.getInstance().getCookie());
            client.onResult(B_TYPE, roomId);
        }
    }

    @Override
    public void onLoginSuccess() {
    }

    @Override
    public void onRoomCreated(int code, int bType, ChatRoomModel room) {
    }

    @Override
    public void onRoomInfoGot(int code, int bType, ChatRoomModel room) {
        if (code == 0) {
            // Joins only after the room query succeeds; any nonzero code shows a toast and the
            // room is never joined.
            client.joinInOutRoom(B_TYPE, selfUserId, roomId, true);
        } else {
            BitmapUtil.showToastResId(R.string.c7);
        }
    }

    @Override
    public void onJoinInOut(int code, int bType, ChatRoomModel room) {
        if (code == 0 && room != null && room.getMembers() != null) {
            // The whole list is replaced by the server's members on the main thread, and only
            // after that is the adapter notified, so it never counts a half-filled list.
            BitmapUtil.postToMain(() -> {
                synchronized (members) {
                    members.clear();
                    for (RoomMemberModel member : room.getMembers()) {
                        members.add(member);
                    }
                }
                visitorAdapter.notifyDataSetChanged();
            });
        }
    }

    @Override
    public void onMemberInOut(int bType, RoomMemberModel member, long host, boolean isIn, boolean active) {
        if (member == null) {
            return;
        }
        BitmapUtil.postToMain(() -> {
            synchronized (members) {
                // remove followed by add keeps one entry for a member who comes back and moves
                // that entry to the end. remove matches entries by the model's equals.
                members.remove(member);
                if (isIn) {
                    members.add(member);
                }
            }
        });
        // Posted after the list update, so on the main queue it runs once the list already holds
        // the change.
        BitmapUtil.postToMain(new MemberUpdateRunnable(this, member));
    }

    @Override
    public void onMemberUpdated(int bType, RoomMemberModel member) {
    }

    @Override
    public void onResponse(int code, int type, int bType, long userId) {
    }

    @Override
    public void onClockSync(long clock) {
    }

    @Override
    public void onHostChanged(int bType, long host) {
    }

    @Override
    public void onPermissionChanged(int bType, int permission) {
    }

    @Override
    public void onTextReceived(int bType, String content) {
    }

    @Override
    public void onVideoCallReceived(int bType, RoomMemberModel sender, MsgVideoCall call) {
        // Trace: A taps video, which sets remoteSenderId to B and sends signal 1. B gets the
        // request on the main thread and answers with signal 2. If the answer is agree 1, A calls
        // initCamera(true) and shows the camera; if it is 0, A shows a toast.
        if (call.getSignal_type() == SIGNAL_VIDEO_REQUEST) {
            BitmapUtil.postToMain(new VideoRequestRunnable(this, call));
        } else if (call.getSignal_type() == SIGNAL_VIDEO_ANSWER && call.getIs_agree() == 1) {
            initCamera(true);
            setCameraVisible(true);
        } else if (call.getSignal_type() == SIGNAL_VIDEO_ANSWER) {
            BitmapUtil.showToastResId(R.string.workbench_video_refused);
        } else if (rtcManager != null) {
            rtcManager.reconnectPeer(sender.getUserId(), false, false);
        }
    }

    @Override
    public void onRoomUpdate(int bType) {
    }

    @Override
    public void onGiftReceived(int bType, RoomMemberModel sender, GiftDataModel gift) {
    }

    @Override
    public void onAckReceived(int type, int bType, int code, long id) {
    }

    @Override
    public void onMemberMessage(int type, int bType, RoomMemberModel sender, String content) {
    }

    @Override
    public void onFileInfoReceived(SynchFileInfo info) {
        if (info != null) {
            showFile(info);
        }
    }

    @Override
    public void onPageChanged(int currentPage) {
    }

    @Override
    public void onFullSync(SynchFileInfo info, SynchElementsModel drawInfo, int currentPage) {
        if (info != null) {
            showFile(info);
        }
        if (drawInfo != null && drawInfo.getElements() != null) {
            // The snapshot elements are scaled back to this view's size and copied into a new
            // list, which replaces the board's content. currentPage is not used.
            BitmapUtil.postToMain(() -> whiteboardView.restoreSnapshot(new ArrayList<>(
                    drawInfo.gainDeNormalizationShape(whiteboardView.getWidth(), whiteboardView.getHeight()).getElements())));
        }
    }

    @Override
    public void onCanvasTransform(CanvasTransform canvasTransform) {
        // Unlike clear, remote drags and new elements go straight to the view without being posted
        // to the main thread here.
        whiteboardView.addRemoteDrag(canvasTransform);
    }

    @Override
    public void onTextElementAdded(TextDrawElement element) {
        whiteboardView.addRemoteText(element);
    }

    @Override
    public void onPathElementAdded(PathDrawElement element) {
        whiteboardView.addRemotePathPaint(element);
    }

    @Override
    public void onShapeElementAdded(ShapeDrawElement element) {
        whiteboardView.addRemoteShapePaint(element);
    }

    @Override
    public void onCanvasCleared(Object data) {
        BitmapUtil.postToMain(() -> whiteboardView.clear());
    }

    @Override
    public void onCanvasReset(Object data) {
        // A reset has the same local effect as a clear.
        BitmapUtil.postToMain(() -> whiteboardView.clear());
    }

    @Override
    public void onCustomEvent(int type, int bType, long clock, RoomMemberModel sender, HashMap<String, Object> data) {
    }

    // ---- MultiCallManager.MediaEventListener ----

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onPeerError(long peerId) {
    }

    @Override
    public void onData(long peerId, byte[] data) {
    }

    @Override
    public void onPeerDisconnected(long peerId, boolean closed, String reason) {
        // Hides the camera for any peer that drops, whatever the reason or closed flag.
        setCameraVisible(false);
    }

    @Override
    public void onPeerStatus(long peerId, boolean status) {
    }

    @Override
    protected void onDestroy() {
        if (client != null) {
            // Leaves the room before the call manager is disconnected and before the base class is
            // destroyed.
            client.leaveRoom(B_TYPE, selfUserId, roomId);
        }
        if (rtcManager != null) {
            rtcManager.disconnect();
        }
        super.onDestroy();
    }

    /** Names of the members in the room. */
    class VisitorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            // setPadding takes pixels, so the gaps do not scale with screen density.
            view.setPadding(12, 4, 12, 4);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(members.get(position).getUserName());
        }

        @Override
        public int getItemCount() {
            return members.size();
        }
    }
}
