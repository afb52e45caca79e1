/*
 * Encodes and decodes data-channel frames. parse reads the six-byte header and builds a
 * PeerRequest or PeerResponse according to type. Each subclass writes the same layout back in
 * getBuffer.
 */
package app.p2p.protocol;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.webrtc.DataChannel;

/**
 * 数据通道帧。帧头: type (short), sequence (int); 请求接 key (int) 与 UTF-8 url,
 * 应答接命中标志 (1 字节) 与负载。类型 1/2/100 为请求, 3/4/5 为应答。
 */
public abstract class PeerMessage {
    static final int HEADER = 6;
    final short type;
    final int sequence;

    PeerMessage(short type, int sequence) {
        this.type = type;
        this.sequence = sequence;
    }

    /** 格式不对时返回 null */
    public static PeerMessage parse(DataChannel.Buffer buffer) {
        // duplicate leaves the caller's buffer position untouched while the header and body are
        // read.
        ByteBuffer data = buffer.data.duplicate();
        // At least one body byte is required, so a response always has its hit flag. A 7-byte
        // request still fails the key check below.
        if (data.remaining() < HEADER + 1) {
            return null;
        }
        short type = data.getShort();
        int sequence = data.getInt();
        switch (type) {
            case 1:
            case 2:
            case 100: {
                if (data.remaining() < 4) return null;
                int key = data.getInt();
                // The URL takes every byte after the key, so an empty URL is accepted.
                byte[] url = new byte[data.remaining()];
                data.get(url);
                return new PeerRequest(type, new String(url, StandardCharsets.UTF_8), key, sequence);
            }
            case 3:
            case 4:
            case 5: {
                boolean matched = data.get() != 0;
                byte[] payload = new byte[data.remaining()];
                data.get(payload);
                return new PeerResponse(type, sequence, matched, payload, buffer.binary);
            }
            default:
                return null;
        }
    }

    public abstract DataChannel.Buffer getBuffer();

    public short getType() {
        return type;
    }

    public int getSequence() {
        return sequence;
    }
}
