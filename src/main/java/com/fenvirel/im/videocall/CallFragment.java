/*
 * Shows the call controls and forwards each button press to the hosting activity through Listener,
 * which onAttach picks up only when the activity implements it. Once onConnected is called, a
 * self-rescheduling task on the main thread updates the shown call time every second and passes
 * the same text and length to onCallNotification. onDestroy clears the connected flag and removes
 * the task, which stops it. The conversation can be set before or after the view exists, since
 * both setConversation and onCreateView write the name.
 */
package com.fenvirel.im.videocall;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvirel.im.table.Conversation;
import com.fenvirel.synchfun.R;

import java.util.Locale;

/**
 * Controls of a connected call (CallActivity): peer name, running call time, hang up, switch
 * camera, beauty effects, mute the microphone, mute the peer. While connected it reports the
 * time once a second for the ongoing-call notification.
 */
public class CallFragment extends Fragment {

    public interface Listener {
        void onHangup();

        void onCameraSwitch();

        void onShowEffect();

        void onIdle();

        void onAudioMuteChanged(boolean muted);

        void onAudioMuteChangedRemote(boolean muted);

        void onVideoSizeChanged(int width, int height, int controlFlag);

        void onCallNotification(CharSequence content, long videoLength);
    }

    public interface CaptureFormatListener {
        void onCaptureFormatChange(int width, int height, int framerate);
    }

    /**
     * Bound to the main looper so the ticker touches views on the UI thread whichever thread calls
     * onConnected.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private Conversation conversation;
    private TextView nameView;
    private TextView durationView;
    private ImageButton micButton;
    private ImageButton speakerButton;
    private boolean micMuted;
    private boolean remoteMuted;
    private long connectedAtMs;
    private boolean connected;

    /**
     * Checks connected first so a run already queued when onDestroy clears the flag ends without
     * rescheduling; durationView can still be null if the call connects before the view is
     * created.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!connected) {
                return;
            }
            long length = getCallLength();
            String text = formatLength(length);
            if (durationView != null) {
                durationView.setText(text);
            }
            if (listener != null) {
                listener.onCallNotification(text, length);
            }
            handler.postDelayed(this, 1000L);
        }
    };

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
        // The null checks let this run before onCreateView, which then applies the stored
        // conversation.
        if (nameView != null && conversation != null) {
            nameView.setText(conversation.getConvName());
        }
    }

    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        if (activity instanceof Listener) {
            listener = (Listener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.call_fragment, container, false);
        nameView = root.findViewById(R.id.call_name);
        durationView = root.findViewById(R.id.call_duration);
        micButton = root.findViewById(R.id.call_mic);
        speakerButton = root.findViewById(R.id.call_remote_audio);
        if (conversation != null) {
            nameView.setText(conversation.getConvName());
        }
        durationView.setText(formatLength(getCallLength()));
        root.findViewById(R.id.call_hangup).setOnClickListener(v -> {
            if (listener != null) {
                listener.onHangup();
            }
        });
        root.findViewById(R.id.call_switch_camera).setOnClickListener(v -> {
            if (listener != null) {
                listener.onCameraSwitch();
            }
        });
        root.findViewById(R.id.call_effect).setOnClickListener(v -> {
            if (listener != null) {
                listener.onShowEffect();
            }
        });
        // Each press flips the flag, and the button's selected state mirrors it; the speaker
        // button below works the same way for the peer's audio.
        micButton.setOnClickListener(v -> {
            micMuted = !micMuted;
            micButton.setSelected(micMuted);
            if (listener != null) {
                listener.onAudioMuteChanged(micMuted);
            }
        });
        speakerButton.setOnClickListener(v -> {
            remoteMuted = !remoteMuted;
            speakerButton.setSelected(remoteMuted);
            if (listener != null) {
                listener.onAudioMuteChangedRemote(remoteMuted);
            }
        });
        // A tap on an empty area of the screen reports onIdle.
        root.setOnClickListener(v -> {
            if (listener != null) {
                listener.onIdle();
            }
        });
        return root;
    }

    /** The call is connected: the call time starts. */
    public void onConnected() {
        // Guarded so a repeated call neither resets the start time nor posts a second ticker,
        // which would update twice a second.
        if (!connected) {
            connected = true;
            connectedAtMs = System.currentTimeMillis();
            handler.post(ticker);
        }
    }

    /** Whole seconds since the call connected; 0 before. */
    public long getCallLength() {
        if (!connected) {
            return 0;
        }
        // Integer division drops the partial second, e.g. 125,900 ms gives 125.
        return (System.currentTimeMillis() - connectedAtMs) / 1000L;
    }

    @Override
    public void onDestroy() {
        // Clearing the flag also makes getCallLength return 0 from here on.
        connected = false;
        handler.removeCallbacks(ticker);
        super.onDestroy();
    }

    private static String formatLength(long seconds) {
        // Minutes are not capped at 59: 125 s gives 02:05 and 3725 s gives 62:05; Locale.US keeps
        // the digits ASCII.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
