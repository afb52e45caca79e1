// Stand-in for WebRTC's org.webrtc.MediaConstraints (no constraints are read).
package org.webrtc;

public class MediaConstraints {
}
