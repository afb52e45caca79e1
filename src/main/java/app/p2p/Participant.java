package app.p2p;

import android.util.Pair;

import app.model.ChannelInfo;
import app.p2p.signaling.SdpMessage;
import app.p2p.protocol.PeerMessage;
import app.p2p.protocol.PeerRequest;
import app.p2p.protocol.PeerResponse;

import org.webrtc.IceCandidate;

/**
 * One peer connection inside a room, keyed by its ChannelInfo.
 */
public interface Participant {
    byte getRole();

    ChannelInfo getId();

    String getSid();

    void reset();

    void addIceCandidate(IceCandidate candidate);

    void setListener(SdpMessage result);

    void setMuted(boolean muted);

    void start();

    void stop();

    boolean isSubscribed(PeerMessage message);

    void subscribe(PeerMessage message);

    boolean unsubscribe(PeerMessage message);

    void sendSignal(String user, Pair<String, String>... items);

    void pause();

    void resume();

    void release();

    /**
     * True means the request went out; RoomHolder counts these to decide how many answers to wait
     * for.
     */
    boolean handleRequest(PeerRequest request, ResultCollector collector);

    void onError(PeerResponse response, String error);

    int getRetries();

    int getBitrate(boolean isUploading);

    /**
     * RoomHolder treats state 2 as subscribed.
     */
    int getState();

    int getCount();

    void setName(String name);
}
