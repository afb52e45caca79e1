// Stand-in for WebRTC's org.webrtc.PeerConnection: two connections in this process pair through their offer/answer
// (each SDP names its connection), then the offerer's data channels open on both sides.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class PeerConnection {
    private static final Map<String, PeerConnection> connections = new ConcurrentHashMap<>();
    private static final AtomicInteger ids = new AtomicInteger();
    private static final String MARK = "a=stand-in-pc:";
    private final String id = "pc" + ids.incrementAndGet();
    private final Observer observer;
    private final List<DataChannel> channels = new ArrayList<>();
    private final ExecutorService signaling = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "webrtc-signaling");
        t.setDaemon(true);
        return t;
    });
    private SessionDescription local;
    private SessionDescription remote;
    private PeerConnection paired;

    PeerConnection(Observer observer) {
        this.observer = observer;
        connections.put(id, this);
    }

    /**
     * The Init settings (ordering, retransmits, negotiated id) are ignored in this stub, while
     * libwebrtc applies them.
     */
    public synchronized DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel channel = new DataChannel(label);
        channels.add(channel);
        return channel;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        create(sdpObserver, SessionDescription.Type.OFFER);
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (remote == null) {
            signaling.execute(() -> sdpObserver.onCreateFailure("no remote offer"));
        } else {
            create(sdpObserver, SessionDescription.Type.ANSWER);
        }
    }

    private void create(SdpObserver sdpObserver, SessionDescription.Type type) {
        // Constraints are ignored, and the SDP is a fixed minimal text whose marker line names
        // this connection, not a full libwebrtc offer or answer.
        String sdp = "v=0\r\no=- " + id + " 2 IN IP4 127.0.0.1\r\nm=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\n" + MARK + id + "\r\n";
        signaling.execute(() -> sdpObserver.onCreateSuccess(new SessionDescription(type, sdp)));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription description) {
        synchronized (this) {
            local = description;
        }
        signaling.execute(() -> {
            sdpObserver.onSetSuccess();
            // Each setLocalDescription raises exactly one loopback candidate, and
            // onSignalingChange and onIceGatheringChange are never called, unlike libwebrtc.
            observer.onIceCandidate(new IceCandidate("0", 0, "candidate:1 1 udp 2122260223 127.0.0.1 9 typ host " + id));
            tryConnect();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription description) {
        int at = description.description.indexOf(MARK);
        // A remote description is accepted only if its marker names a connection still registered
        // in this process, whereas libwebrtc parses any valid SDP.
        PeerConnection other = at < 0 ? null : connections.get(description.description.substring(at + MARK.length()).trim());
        if (other == null) {
            signaling.execute(() -> sdpObserver.onSetFailure("unknown remote description"));
            return;
        }
        synchronized (this) {
            remote = description;
            paired = other;
        }
        signaling.execute(() -> {
            sdpObserver.onSetSuccess();
            tryConnect();
        });
    }

    /** The offerer, once it holds the answer, opens its channels on both sides. */
    private void tryConnect() {
        PeerConnection other;
        List<DataChannel> own;
        synchronized (this) {
            if (local == null || remote == null || local.type != SessionDescription.Type.OFFER
                    || remote.type != SessionDescription.Type.ANSWER) {
                return;
            }
            other = paired;
            own = new ArrayList<>(channels);
            local = null;
        }
        for (DataChannel channel : own) {
            DataChannel remoteChannel = new DataChannel(channel.label());
            synchronized (other) {
                other.channels.add(remoteChannel);
            }
            channel.pair(remoteChannel);
            other.observer.onDataChannel(remoteChannel);
            channel.open();
            remoteChannel.open();
        }
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        other.observer.onIceConnectionChange(IceConnectionState.CONNECTED);
    }

    /**
     * Candidates are ignored and always accepted; the connection reaches CONNECTED without any ICE
     * checks.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        return true;
    }

    public void dispose() {
        List<DataChannel> own;
        synchronized (this) {
            own = new ArrayList<>(channels);
            channels.clear();
        }
        for (DataChannel channel : own) {
            channel.close();
        }
        connections.remove(id);
        signaling.shutdown();
    }

    public enum SignalingState {STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED}

    public enum IceConnectionState {NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED}

    public enum IceGatheringState {NEW, GATHERING, COMPLETE}

    public enum PeerConnectionState {NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED}

    public static class IceServer {
        final String url;

        IceServer(String url) {
            this.url = url;
        }

        public static Builder builder(String url) {
            return new Builder(url);
        }

        public static class Builder {
            private final String url;

            Builder(String url) {
                this.url = url;
            }

            public IceServer createIceServer() {
                return new IceServer(url);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        default void onStandardizedIceConnectionChange(IceConnectionState newState) {
        }

        default void onConnectionChange(PeerConnectionState newState) {
        }

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        default void onSelectedCandidatePairChanged(CandidatePairChangeEvent event) {
        }

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();
    }
}
