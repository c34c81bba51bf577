// Stand-in for Autobahn Android's de.tavendo.autobahn.WebSocketConnection (not on Maven Central),
// carried over the served Java-WebSocket client (org.java-websocket). As in Autobahn, the events
// are delivered on the looper of the thread that called connect() (the main looper if it has none).
// Each connect() makes a new client; the connection counts as connected while its current client is
// open, whatever an earlier client (a handshake left pending by another connect()) still reports.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class WebSocketConnection implements WebSocket {

    private volatile WebSocketClient client;

    public WebSocketConnection() {
    }

    @Override
    public void connect(String wsUri, final ConnectionHandler handler) throws WebSocketException {
        if (isConnected()) {
            throw new WebSocketException("already connected");
        }
        final URI uri;
        try {
            uri = new URI(wsUri);
        } catch (Exception e) {
            throw new WebSocketException("invalid WebSockets URI", e);
        }
        if (uri.getScheme() == null || !(uri.getScheme().equals("ws") || uri.getScheme().equals("wss"))) {
            throw new WebSocketException("unsupported scheme for WebSockets URI");
        }
        Looper looper = Looper.myLooper();
        final Handler events = new Handler(Looper.getMainLooper());
        client = new WebSocketClient(uri) {
            private boolean opened;

            @Override
            public void onOpen(ServerHandshake handshake) {
                opened = true;
                events.post(new Runnable() {
                    public void run() {
                        handler.onOpen();
                    }
                });
            }

            @Override
            public void onMessage(final String message) {
                events.post(new Runnable() {
                    public void run() {
                        handler.onTextMessage(message);
                    }
                });
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                final byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                events.post(new Runnable() {
                    public void run() {
                        handler.onBinaryMessage(data);
                    }
                });
            }

            @Override
            public void onClose(int code, final String reason, boolean remote) {
                final int closeCode = !opened ? ConnectionHandler.CLOSE_CANNOT_CONNECT
                        : remote ? ConnectionHandler.CLOSE_CONNECTION_LOST : ConnectionHandler.CLOSE_NORMAL;
                events.post(new Runnable() {
                    public void run() {
                        handler.onClose(closeCode, reason);
                    }
                });
            }

            @Override
            public void onError(Exception ex) {
                // onClose follows every error.
            }
        };
        client.connect();
    }

    @Override
    public void disconnect() {
        WebSocketClient c = client;
        if (c != null) {
            c.close();
        }
    }

    @Override
    public boolean isConnected() {
        WebSocketClient c = client;
        return c != null && c.isOpen();
    }

    @Override
    public void sendTextMessage(String payload) {
        client.send(payload);
    }

    @Override
    public void sendRawTextMessage(byte[] payload) {
        client.send(new String(payload, StandardCharsets.UTF_8));
    }

    @Override
    public void sendBinaryMessage(byte[] payload) {
        client.send(payload);
    }
}
