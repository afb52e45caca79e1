/*
 * Contract for one remote peer in a room: it has a role, a ChannelInfo id and a session id. It
 * takes WebRTC signaling (ICE candidates, remote SDP, offer and answer), exchanges PeerMessages,
 * and answers PeerRequests by reporting to a ResultCollector. RoomHolder creates participants
 * through its PeerFactory, reads their state, and calls release when it drops them.
 */
package app.p2p;

import android.util.Pair;

import app.model.ChannelInfo;
import app.p2p.signaling.SdpMessage;
import app.p2p.protocol.PeerMessage;
import app.p2p.protocol.PeerRequest;
import app.p2p.protocol.PeerResponse;

import org.webrtc.IceCandidate;

public interface Participant {
    byte getRole();

    ChannelInfo getId();

    String getSid();

    void markConnected();

    void addIceCandidate(IceCandidate candidate);

    void setRemoteSdp(SdpMessage sdp);

    void setTimedOut(boolean timedOut);

    void start();

    void acknowledge();

    boolean send(PeerMessage message);

    void receive(PeerMessage message);

    boolean accepts(PeerMessage message);

    void sendSignal(String type, Pair<String, String>... items);

    void createOffer();

    void answerOffer();

    void release();

    boolean handleRequest(PeerRequest request, ResultCollector collector);

    void openStream(PeerResponse response, String url);

    int getRetries();

    int getSessionKey(boolean remote);

    int getState();

    int nextMessageId();

    void disconnect(String reason);
}
