/*
 * Drives the call screen: it shows the caller's name, avatar and a status line, swaps between the
 * answer buttons and the in-call layout, and forwards accept, hang-up and cancel taps to a
 * CallListener. The setters only store flags and data, and onStart applies them to the views, so
 * they take effect at the next start. Accepting first requests runtime permissions through
 * XXPermissions and calls onAgree only after they are granted.
 */
package com.fenvirel.im.videocall;

import android.Manifest;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.im.table.Contact;
import com.fenvirel.im.table.Conversation;
import com.fenvirel.synchfun.R;
import com.fenvirel.utils.OnNoMultiClickListener;
import com.fenvirel.view.WebImageView;

import app.permission.PermissionInterceptor;

import java.util.List;

import app.util2.BitmapUtil;
import app.util2.ToastUtils;

/**
 * 视频电话界面状态
 */
public class VideoCallControllerFragment extends Fragment {
    private TextView statusView;
    private ImageView acceptButton;
    private ImageView hangupButton;
    private ImageView cancelButton;
    private TextView tipView;
    private TextView hintView;
    private TextView extraView;
    private TextView nameView;
    private WebImageView avatarView;
    private Conversation conversation = null;
    private CallListener listener;
    private TextView durationView;
    private TextView extraDurationView;
    /**
     * Defaults to true until setIncoming changes it; it decides the status text in onStart and
     * which permissions accepting requests.
     */
    private boolean isIncoming = true;
    /**
     * Set through setAccepted; when true, onStart switches to the in-call layout.
     */
    private boolean isAccepted = false;
    private boolean isConnected = false;
    private boolean showDuration = false;
    /**
     * The duration line is shown only when the call is connected and this value is above zero.
     */
    private long durationSeconds = 0;
    //控件创建
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up once here, and the other methods that touch views assume
        // onCreateView has already run.
        View rootView = inflater.inflate(R.layout.d3, container, false);
        nameView = rootView.findViewById(R.id.De);
        avatarView = rootView.findViewById(R.id.Ce);
        avatarView.setDefaultDrawable(R.mipmap.h);
        avatarView.setRoundCorners(true, 0);
        // Caps the size of decoded avatar bitmaps at the view's layout width.
        avatarView.setMaxBitmapSize(avatarView.getLayoutParams().width);
        statusView = rootView.findViewById(R.id.Ee);
        acceptButton = rootView.findViewById(R.id.ve);
        hangupButton = rootView.findViewById(R.id.Ae);
        cancelButton = rootView.findViewById(R.id.xe);
        tipView = rootView.findViewById(R.id.we);
        hintView = rootView.findViewById(R.id.Be);
        extraView = rootView.findViewById(R.id.ye);
        durationView = rootView.findViewById(R.id.ue);
        // Both duration views start hidden, and only onStart reveals them.
        durationView.setVisibility(View.INVISIBLE);
        extraDurationView = rootView.findViewById(R.id.te);
        extraDurationView.setVisibility(View.INVISIBLE);
        //接受按钮
        acceptButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View view) {
                if (listener != null) {
                    // Outgoing calls and calls already marked accepted need only the microphone;
                    // an incoming call that is not yet accepted also needs the camera. For
                    // example, isIncoming=true with isAccepted=false takes the camera branch.
                    if (!isIncoming || isAccepted) {
                        XXPermissions.with(getActivity()).permission(Manifest.permission.RECORD_AUDIO).interceptor(new PermissionInterceptor(R.string.Y4)).request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean allGranted) {
                                listener.onAgree();
                                statusView.setText(R.string.F5);
                                showCallingState();
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                // When the user chose not to be asked again, the permission
                                // settings page is opened instead of showing a toast.
                                if (doNotAskAgain) {
                                    XXPermissions.startPermissionActivity(getActivity(), permissions);
                                } else {
                                    //权限请求失败
                                    ToastUtils.showTextRes(R.string.u9);
                                }
                            }
                        });
                    } else {
                        XXPermissions.with(getActivity()).permission(Manifest.permission.CAMERA).permission(Manifest.permission.RECORD_AUDIO).interceptor(new PermissionInterceptor(R.string.X4)).request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean allGranted) {
                                // Both camera and microphone must be granted; a partial grant only
                                // shows a toast and leaves the screen as it was.
                                if (allGranted) {
                                    listener.onAgree();
                                    statusView.setText(R.string.F5);
                                    showCallingState();
                                } else {
                                    //权限请求失败
                                    ToastUtils.showTextRes(R.string.Md);
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                if (doNotAskAgain) {
                                    XXPermissions.startPermissionActivity(getActivity(), permissions);
                                } else {
                                    //权限请求失败
                                    ToastUtils.showTextRes(R.string.Md);
                                }
                            }
                        });
                    }
                }
            }
        });
        //挂断按钮
        hangupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hang-up and cancel taps are ignored while no listener is set.
                if (listener != null) {
                    listener.onHangup();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        return rootView;
    }

    /**
     * In-call layout: every control except the cancel button is hidden, leaving cancel as the only
     * visible action.
     */
    private void showCallingState() {
        acceptButton.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
        hangupButton.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        extraView.setVisibility(View.GONE);
    }
    //设置接受状态
    public void setAccepted(boolean accepted) {
        this.isAccepted = accepted;
    }

    //更新UI界面
    public void showCallingText() {
        // Sets the in-call status text through BitmapUtil.runOnWorker rather than setting it
        // directly.
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                statusView.setText(R.string.F5);
            }
        });
    }

    //UI显示 是否为来电方
    public void setIncoming(boolean incoming) {
        this.isIncoming = incoming;
    }

    public void setListener(CallListener listener) {
        this.listener = listener;
    }

    //通话显示计时
    public void setDuration(boolean isConnected, boolean showDuration, long seconds) {
        // Only stored here; the duration line is refreshed at the next onStart.
        this.isConnected = isConnected;
        this.showDuration = showDuration;
        this.durationSeconds = seconds;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The status text depends only on isIncoming, so setIncoming must be called before the
        // fragment starts.
        if (isIncoming) {
            //来电方
            statusView.setText(R.string.Oa);
        } else {
            //去电方
            statusView.setText(R.string.Na);
        }
        if (conversation != null) {
            //会话标题
            nameView.setText(conversation.getConvName());
            //显示头像
            Contact friend = ManagerContact.getInstance().getOneContact(conversation.getConversationId());
            if (friend != null) {
                avatarView.setImageUrl(friend.getHeadicon());
            } else {
                Contact stranger = ManagerContact.getInstance().getStranger(conversation.getConversationId());
                if (stranger != null) {
                    avatarView.setImageUrl(stranger.getHeadicon());
                }
            }
        }
        // Applied again on every start, so a recreated view keeps the in-call layout once the call
        // has been accepted.
        if (isAccepted) {
            showCallingState();
        }
        // For example, a connected call with 42 seconds shows the label, ": 42" and the unit
        // string, and extraDurationView appears only when showDuration is also true.
        if (isConnected && durationSeconds > 0) {
            durationView.setVisibility(View.VISIBLE);
            durationView.setText(this.getString(R.string.eo) + ": " + durationSeconds + this.getString(R.string.xn));
            if (showDuration) {
                extraDurationView.setVisibility(View.VISIBLE);
            }
        }
    }

    //事件监听
    public interface CallListener {
        void onAgree();

        void onHangup();

        void onCancel();
    }
}
