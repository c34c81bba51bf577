package com.fenvirel.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.fenvirel.dlanmediarender.center.DlnaMediaModel;
import com.fenvirel.dlanmediarender.center.DmrManager;
import com.fenvirel.dlanmediarender.center.IDMRReceiveAction;
import com.fenvirel.dlanmediarender.util.DeviceInfo;
import com.fenvirel.synchfun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The DLNA renderer demo screen (declared, started by nothing) and the renderer's command
 * bridge. The renderer itself is a native library (platinum-jni) that this host can't load, so
 * the engine's start/stop isn't run here.
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaDemoActivityTest {

    @Test
    public void theDeviceNameIsEditedAndShownWithTheStatus() {
        DlnaDemoActivity demo = Robolectric.buildActivity(DlnaDemoActivity.class).setup().get();
        EditText name = demo.findViewById(R.id.M8);
        assertFalse(name.isEnabled());
        assertTrue(((TextView) demo.findViewById(R.id.Rz)).getText().toString().contains("status: close"));

        demo.findViewById(R.id.f2).performClick();
        name.setText("living room");
        demo.findViewById(R.id.f2).performClick();

        assertFalse(name.isEnabled());
        assertEquals("living room", DeviceInfo.dev_name);
        assertEquals(12, DeviceInfo.uuid.length());
    }

    @Test
    public void rendererCommandsReachTheReceiverOnTheMainThread() {
        List<String> calls = new ArrayList<>();
        IDMRReceiveAction receiver = (IDMRReceiveAction) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IDMRReceiveAction.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + (args != null && args[0] instanceof DlnaMediaModel
                            ? " " + ((DlnaMediaModel) args[0]).getTitle() : args != null ? " " + args[0] : ""));
                    return null;
                });
        DmrManager manager = new DmrManager(null, null);
        manager.setIdmrReceiveAction(receiver);

        DmrManager.onActionReflection(DmrManager.CMD_SET_AV_URL, "http://127.0.0.1/film.mp4",
                "<DIDL-Lite><item><dc:title>Film</dc:title></item></DIDL-Lite>");
        DmrManager.onActionReflection(DmrManager.CMD_SEEK, "00:01:30", null);
        DmrManager.onActionReflection(DmrManager.CMD_SET_VOLUME, "loud", null);
        assertTrue(calls.isEmpty());
        ShadowLooper.idleMainLooper();

        assertEquals("onReceiveVideoInfo Film", calls.get(0));
        assertEquals("onRenderSeek 90000", calls.get(1));
        assertEquals("onReceiveErrorInfo", calls.get(2));
    }
}
