/*
 * Stand-in for the app's chat and room servers: a websocket relay on localhost (Java-WebSocket
 * carries the transport). Clients on the same path (room) get each text message that another
 * client sends there.
 */
package standin;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RelayServer extends WebSocketServer {

    private static RelayServer server;
    /** Every message received, in order: "path message". Tests read it. */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<>());

    private RelayServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    static synchronized void start(int port) {
        if (server != null) {
            return;
        }
        server = new RelayServer(port);
        server.setDaemon(true);
        server.start();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.setAttachment(handshake.getResourceDescriptor().split("\\?")[0]);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        String room = conn.getAttachment();
        received.add(room + " " + message);
        for (WebSocket other : getConnections()) {
            if (other != conn && room.equals(other.getAttachment())) {
                other.send(message);
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            System.err.println("standin relay: " + ex);
        }
    }

    @Override
    public void onStart() {
    }
}
