// Stand-in for WebRTC's org.webrtc.Loggable.
package org.webrtc;

public interface Loggable {
    void onLogMessage(String message, Logging.Severity severity, String tag);
}
