package com.fenvirel.chatroom;

import android.content.ComponentName;
import android.widget.AdapterView;

import com.fenvirel.AppSteps;
import com.fenvirel.im.ImTestServer;
import com.fenvirel.im.service.CoreService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import standin.RelayServer;

/**
 * What the room tests do alike: wait while the main looper runs on (its clock too) for a condition
 * or a list item, keep the IM service away, record the calls a room client makes to its listener,
 * look up what the relay got.
 */
public final class RoomSteps {

    private RoomSteps() {
    }

    /** Runs the main looper, 50 ms of its clock at a time, until done holds; fails when it does not hold after 300 turns. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i == 300) {
                throw new AssertionError("still not so after 300 turns of the main looper");
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the list shows an item that matches; answers the first one's position. */
    public static int awaitItem(AdapterView<?> list, Predicate<Object> matches) throws InterruptedException {
        int[] position = {-1};
        await(() -> {
            for (int j = 0; position[0] < 0 && list.getAdapter() != null && j < list.getAdapter().getCount(); j++) {
                if (matches.test(list.getAdapter().getItem(j))) {
                    position[0] = j;
                }
            }
            return position[0] >= 0;
        });
        return position[0];
    }

    /** The IM service is not up: what the room sends there waits. */
    public static void imAway() throws Exception {
        ImTestServer.freshChatManager();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), CoreService.class));
    }

    /** A listener of the given interface that keeps, by method name, the arguments of its last call. */
    public static <T> T recorder(Class<T> type, Map<String, Object[]> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            calls.put(method.getName(), args == null ? new Object[0] : args);
            return null;
        }));
    }

    /** Runs the main looper until the recorder has had a call to the method of that name. */
    public static void await(Map<String, Object[]> calls, String name) throws InterruptedException {
        AppSteps.await(() -> calls.containsKey(name));
    }

    /** The first message the relay got that holds all the parts, or null. */
    public static String relayed(String... parts) {
        synchronized (RelayServer.received) {
            for (String m : RelayServer.received) {
                boolean all = true;
                for (String part : parts) {
                    all &= m.contains(part);
                }
                if (all) {
                    return m;
                }
            }
        }
        return null;
    }
}
