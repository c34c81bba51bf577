/*
 * Registers a proxy RoomEventListener for room 88 on the ChatRoomManager singleton. It feeds two
 * 5032 pushes, one for room 88 and one for room 99, into handleRoomMessage, then unregisters. The
 * calls are checked right after, so delivery must happen inside handleRoomMessage.
 */
package chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvirel.chatroom.model.ChatRoomModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Room pushes arriving on the IM socket reach the listener registered for their room,
 * and only that one.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomManagerTest {

    @Test
    public void roomPushReachesTheRoomsListener() {
        List<Object[]> calls = new ArrayList<>();
        RoomEventListener listener = (RoomEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{RoomEventListener.class}, (proxy, method, args) -> {
                    // Calls inherited from Object are not recorded, so calls holds only listener
                    // methods.
                    if (method.getDeclaringClass() != Object.class) {
                        calls.add(new Object[]{method.getName(), args});
                    }
                    return null;
                });
        // The returned key is what unregisterCallBack takes; removing the listener keeps it from
        // receiving pushes later on the shared singleton.
        String key = ChatRoomManager.getInstance().registerCallBack(88, listener);

        ChatRoomManager.getInstance().handleRoomMessage("{\"type\":5032,\"b_type\":2,\"code\":0,\"room_id\":88,\"room\":{\"room_id\":88}}");
        // The same push for room 99 must not reach the listener registered for 88, so exactly one
        // call is expected.
        ChatRoomManager.getInstance().handleRoomMessage("{\"type\":5032,\"b_type\":2,\"code\":0,\"room_id\":99,\"room\":{\"room_id\":99}}");
        ChatRoomManager.getInstance().unregisterCallBack(key);

        assertEquals(1, calls.size());
        assertEquals("onRoomInfoGot", calls.get(0)[0]);
        Object[] args = (Object[]) calls.get(0)[1];
        // The listener's second argument carries b_type 2 from the push, and its third the room
        // parsed with id 88.
        assertEquals(2, args[1]);
        assertTrue(args[2] instanceof ChatRoomModel);
        assertEquals(88L, ((ChatRoomModel) args[2]).getId());
    }
}
