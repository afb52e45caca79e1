/*
 * Reports whether the value contains any session's peer id as a substring; an empty session list
 * gives false.
 */
package app.p2p;

import java.util.List;

public final class StringMatcher {
    public static boolean containsAny(List<SessionListProvider.Session> sessions, String value) {
        for (SessionListProvider.Session session : sessions) {
            if (value.contains(session.getPeerId())) {
                return true;
            }
        }

        return false;
    }
}
