// Stand-in for Google WebRTC Android (org.webrtc): no real media; only the members the app calls.
// Once its connection is up, a channel is open to the other end's channel: what one sends arrives,
// in order, at the other's observer (held until one registers).
package org.webrtc;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataChannel {
    public static class Init {
        public boolean ordered = true;
        public int maxRetransmitTimeMs = -1;
        public int maxRetransmits = -1;
        public String protocol = "";
        public boolean negotiated;
        public int id = -1;
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);
        void onStateChange();
        void onMessage(Buffer buffer);
    }

    public enum State { CONNECTING, OPEN, CLOSING, CLOSED }

    /** Carries every channel's messages, one at a time, as the network would. */
    private static final ExecutorService NETWORK = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "webrtc-network");
        t.setDaemon(true);
        return t;
    });

    private final String label;
    private Observer observer;
    private State state = State.CONNECTING;
    private DataChannel peer;
    private final List<Buffer> pending = new ArrayList<>();

    DataChannel(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    public synchronized void registerObserver(Observer observer) {
        this.observer = observer;
        for (Buffer buffer : pending) {
            observer.onMessage(buffer);
        }
        pending.clear();
    }

    /** Opens this channel and the other end's to each other. */
    void open(DataChannel far) {
        peer = far;
        far.peer = this;
        state = State.OPEN;
        far.state = State.OPEN;
        if (observer != null) {
            observer.onStateChange();
        }
    }

    private synchronized void arrive(Buffer buffer) {
        if (observer != null) {
            observer.onMessage(buffer);
        } else {
            pending.add(buffer);
        }
    }

    public void unregisterObserver() {
        this.observer = null;
    }

    public State state() {
        return state;
    }

    public boolean send(Buffer buffer) {
        DataChannel far = peer;
        if (state != State.OPEN || far == null) {
            return false;
        }
        ByteBuffer data = buffer.data.duplicate();
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        NETWORK.execute(() -> far.arrive(new Buffer(ByteBuffer.wrap(bytes), buffer.binary)));
        return true;
    }

    public void close() {
        state = State.CLOSED;
        if (peer != null) {
            peer.state = State.CLOSED;
        }
    }

    public void dispose() {
        close();
    }
}
