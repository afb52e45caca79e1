/*
 * Gathers the answers to one request fanned out to several participants: register, complete,
 * flush.
 */
package app.p2p;

import app.p2p.protocol.PeerRequest;
import app.p2p.protocol.PeerResponse;

public interface ResultCollector {
    void flush();

    void register(Participant participant, PeerRequest request);

    void complete(PeerResponse response, Participant participant);
}
