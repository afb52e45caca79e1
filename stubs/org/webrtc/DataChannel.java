// Stand-in for WebRTC's org.webrtc.DataChannel: delivers each sent buffer, in order, to the paired channel's observer.
package org.webrtc;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataChannel {
    private final String label;
    private final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "webrtc-datachannel");
        t.setDaemon(true);
        return t;
    });
    private volatile State state = State.CONNECTING;
    private volatile Observer observer;
    private volatile DataChannel peer;

    DataChannel(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    void pair(DataChannel other) {
        this.peer = other;
        other.peer = this;
    }

    void open() {
        setState(State.OPEN);
    }

    private void setState(State newState) {
        state = newState;
        events.execute(() -> {
            Observer o = observer;
            if (o != null) o.onStateChange();
        });
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public void unregisterObserver() {
        this.observer = null;
    }

    public State state() {
        return state;
    }

    /**
     * Here the payload is copied and queued to the paired channel's own event thread, and
     * onBufferedAmountChange is never called; libwebrtc sends over its SCTP transport instead.
     */
    public boolean send(Buffer buffer) {
        DataChannel other = peer;
        if (state != State.OPEN || other == null) {
            return false;
        }
        ByteBuffer data = buffer.data.duplicate();
        byte[] copy = new byte[data.remaining()];
        data.get(copy);
        boolean binary = buffer.binary;
        other.events.execute(() -> {
            Observer o = other.observer;
            if (o != null) o.onMessage(new Buffer(ByteBuffer.wrap(copy), binary));
        });
        return true;
    }

    /**
     * Goes straight to CLOSED and also closes the paired channel, without the CLOSING state that
     * libwebrtc reports.
     */
    public void close() {
        if (state == State.CLOSED) return;
        setState(State.CLOSED);
        DataChannel other = peer;
        if (other != null && other.state != State.CLOSED) {
            other.close();
        }
    }

    public void dispose() {
        observer = null;
        events.shutdown();
    }

    public enum State {CONNECTING, OPEN, CLOSING, CLOSED}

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
}
