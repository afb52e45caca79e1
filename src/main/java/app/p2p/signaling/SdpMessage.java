/*
 * An immutable pair of an SDP description and its type, as carried in signaling.
 */
package app.p2p.signaling;

/**
 * 信令中的 SDP: type 为 "offer" 或 "answer"。
 */
public final class SdpMessage {
    private final String type;
    private final String sdp;

    public SdpMessage(String type, String sdp) {
        this.type = type;
        this.sdp = sdp;
    }

    public String getType() {
        return type;
    }

    public String getSdp() {
        return sdp;
    }
}
