// Stand-in for WebRTC's org.webrtc.CandidatePairChangeEvent (never raised here).
package org.webrtc;

public class CandidatePairChangeEvent {
}
