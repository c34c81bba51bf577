package app.websocket;

import android.content.Context;

import com.fenvirel.dlanmediarender.center.DlnaMediaModel;
import com.fenvirel.dlanmediarender.center.DmrManager;
import com.fenvirel.dlanmediarender.center.IDMRReceiveAction;
import com.fenvirel.dlanmediarender.util.DlnaUtils;

/**
 * The cinema room as a DLNA renderer on the LAN: runs DmrManager under the given name and hands
 * a video cast to it, a cast that could not be read, and the renderer's on/off state to one
 * listener.
 */
public class DlnaManager implements DmrManager.IDevUpdateListener, IDMRReceiveAction {

    public interface DlnaStatusListener {
        void onVideoParseError();

        void onMediaReceived(DlnaMediaModel model);

        void onDmrStatusChanged(boolean show);
    }

    private static DlnaManager instance;

    private DmrManager dmrManager;
    private DlnaStatusListener listener;

    public static synchronized DlnaManager getInstance() {
        if (instance == null) {
            instance = new DlnaManager();
        }
        return instance;
    }

    /** Starts the renderer under deviceName; a running one is restarted for the new listener. */
    public synchronized void start(Context context, String deviceName, DlnaStatusListener statusListener) {
        stop();
        listener = statusListener;
        Context app = context.getApplicationContext();
        DmrManager.setDeviceInfo(deviceName, DlnaUtils.creat12BitUUID(app));
        dmrManager = new DmrManager(app, this);
        dmrManager.setIdmrReceiveAction(this);
        dmrManager.startEngine();
    }

    public synchronized void stop() {
        if (dmrManager != null) {
            dmrManager.releaseDmrManager();
            dmrManager = null;
        }
        listener = null;
    }

    @Override
    public void onUpdate(boolean isEnabled) {
        DlnaStatusListener l = listener;
        if (l != null) {
            l.onDmrStatusChanged(isEnabled);
        }
    }

    @Override
    public void onReceiveVideoInfo(DlnaMediaModel mediaInfo) {
        DlnaStatusListener l = listener;
        if (l != null) {
            l.onMediaReceived(mediaInfo);
        }
    }

    @Override
    public void onReceiveErrorInfo() {
        DlnaStatusListener l = listener;
        if (l != null) {
            l.onVideoParseError();
        }
    }

    // The room plays videos only: music, pictures and the sender's remote controls are not used.

    @Override
    public void onReceiveMusicInfo(DlnaMediaModel mediaInfo) {
    }

    @Override
    public void onReceivePictureInfo(DlnaMediaModel mediaInfo) {
    }

    @Override
    public void onRenderPlay() {
    }

    @Override
    public void onRenderPause() {
    }

    @Override
    public void onRenderStop() {
    }

    @Override
    public void onRenderSeek(int seekTime) {
    }

    @Override
    public void onRenderSetVolume(int volume) {
    }

    @Override
    public void onRenderSetMute() {
    }
}
