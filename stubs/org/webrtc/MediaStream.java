// Stand-in for WebRTC's org.webrtc.MediaStream (data-channel use only: never created).
package org.webrtc;

public class MediaStream {
}
