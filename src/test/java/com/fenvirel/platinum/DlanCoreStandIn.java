package com.fenvirel.platinum;

import com.fenvirel.dlanmediarender.center.DmrManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the native DLNA media renderer (platinum-jni, reached through DlanCore), which this
 * host can't load; registered for every run in robolectric.properties. A started renderer is
 * announced under its name on this machine's "LAN" (this process); a control point finds it by that
 * name and casts a video to it, which reaches the app as the renderer's SetAVTransportURI command
 * (DmrManager.onActionReflection). What the app reports back (responseGenaEvent) is kept in order.
 */
@Implements(DlanCore.class)
public class DlanCoreStandIn {

    /** Running renderers: name by uuid. */
    private static final Map<String, String> renderers = new ConcurrentHashMap<>();
    /** The renderer's replies to the control point: "cmd name". */
    public static final List<String> events = new ArrayList<>();

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static boolean enableLogPrint(boolean enable) {
        return true;
    }

    @Implementation
    protected static int startMediaRender(byte[] friendName, byte[] uuid) {
        renderers.put(new String(uuid, StandardCharsets.UTF_8), new String(friendName, StandardCharsets.UTF_8));
        return 0;
    }

    @Implementation
    protected static int stopMediaRender() {
        renderers.clear();
        return 0;
    }

    @Implementation
    protected static boolean respActionEvent(int cmd, byte[] name, byte[] value) {
        synchronized (events) {
            events.add(cmd + " " + new String(name, StandardCharsets.UTF_8));
        }
        return true;
    }

    /** What a control point on the LAN finds: the names of the running renderers. */
    public static List<String> discover() {
        return new ArrayList<>(renderers.values());
    }

    /** A control point casts a video to the renderer of that name; false when none runs. */
    public static boolean cast(String renderer, String url, String title) {
        if (!renderers.containsValue(renderer)) {
            return false;
        }
        DmrManager.onActionReflection(DmrManager.CMD_SET_AV_URL, url,
                "<DIDL-Lite><item><dc:title>" + title + "</dc:title></item></DIDL-Lite>");
        return true;
    }
}
