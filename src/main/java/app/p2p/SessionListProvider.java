/*
 * Supplies the active sessions, each known by a peer id string.
 */
package app.p2p;

import java.util.List;

public interface SessionListProvider {
    List<Session> getSessions();

    public interface Session {
        String getPeerId();
    }
}
