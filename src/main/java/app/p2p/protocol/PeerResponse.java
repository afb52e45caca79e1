/*
 * Carries both wire responses and local lookup results. The public constructor builds frames with
 * code 0. withCode, offline and empty build type-3 miss results that carry only a status code.
 * After a hit, setMatch records which participant and request matched. getStream lazily creates
 * the StreamChannel that holds the data for this sequence.
 */
package app.p2p.protocol;

import java.nio.ByteBuffer;

import org.webrtc.DataChannel;

import app.p2p.Participant;

/**
 * 3 查询应答 (命中标志), 4 数据, 5 需 ack 的数据; 不带命中标志的 4/5 表示流结束。
 * 本地结果另带 code (-1 无从查询, -2 离线)、命中的参与者、耗时与数据流。
 */
public final class PeerResponse extends PeerMessage {
    private final boolean matched;
    private final byte[] payload;
    private final boolean binary;
    private final short code;
    /**
     * owner, request, costTime and stream are set after construction and never go into the frame
     * written by getBuffer.
     */
    private Participant owner;
    private PeerRequest request;
    private int costTime;
    private StreamChannel stream;

    public PeerResponse(short type, int sequence, boolean matched, byte[] payload, boolean binary) {
        this(type, sequence, matched, payload, binary, (short) 0);
    }

    private PeerResponse(short type, int sequence, boolean matched, byte[] payload, boolean binary, short code) {
        super(type, sequence);
        this.matched = matched;
        this.payload = payload;
        this.binary = binary;
        this.code = code;
    }

    public static PeerResponse withCode(short code) {
        // The sequence is 0 and the payload empty, so only the code tells these results apart.
        return new PeerResponse((short) 3, 0, false, new byte[0], true, code);
    }

    public static PeerResponse offline() {
        return withCode((short) -2);
    }

    /** 无任何应答 */
    public static PeerResponse empty() {
        return withCode((short) 0);
    }

    public short getCode() {
        return code;
    }

    public boolean isMatched() {
        return matched;
    }

    public byte[] getPayload() {
        return payload;
    }

    public boolean isBinary() {
        return binary;
    }

    public Participant getMatchedParticipant() {
        return owner;
    }

    public void setMatch(Participant owner, PeerRequest request) {
        this.owner = owner;
        this.request = request;
    }

    public int getCostTime() {
        return costTime;
    }

    public void setCostTime(int costTime) {
        this.costTime = costTime;
    }

    /** 命中后读取分片数据的流, id 为本次查询的 sequence */
    public synchronized StreamChannel getStream() {
        // synchronized, so concurrent callers share one StreamChannel per response.
        if (stream == null) {
            stream = new StreamChannel(sequence);
        }
        return stream;
    }

    @Override
    public DataChannel.Buffer getBuffer() {
        // A frame is 6 header bytes, plus 1 flag byte, plus the payload; a 16 KiB chunk becomes
        // 16391 bytes.
        ByteBuffer data = ByteBuffer.allocate(HEADER + 1 + payload.length);
        data.putShort(type).putInt(sequence).put((byte) (matched ? 1 : 0)).put(payload).flip();
        return new DataChannel.Buffer(data, binary);
    }

    @Override
    public String toString() {
        return "PeerResponse{type=" + type + ", seq=" + Integer.toHexString(sequence) + ", matched=" + matched
                + ", code=" + code + ", len=" + payload.length + '}';
    }
}
