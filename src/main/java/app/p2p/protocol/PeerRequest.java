/*
 * Holds one outgoing or parsed request and serialises it into a binary buffer as the header, then
 * the key, then the UTF-8 URL.
 */
package app.p2p.protocol;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.webrtc.DataChannel;

/**
 * 1 查询分片, 2 打开数据流, 100 取消数据流; key 须等于对端房间的会话键。
 */
public final class PeerRequest extends PeerMessage {
    private final String url;
    private final int key;

    public PeerRequest(short type, String url, int key, int sequence) {
        super(type, sequence);
        this.url = url;
        this.key = key;
    }

    public String getUrl() {
        return url;
    }

    public int getKey() {
        return key;
    }

    @Override
    public DataChannel.Buffer getBuffer() {
        byte[] bytes = url.getBytes(StandardCharsets.UTF_8);
        // The size is 6 header bytes, plus 4 key bytes, plus the URL's UTF-8 length; a 20-byte URL
        // gives 30.
        ByteBuffer data = ByteBuffer.allocate(HEADER + 4 + bytes.length);
        // flip sets the limit to the written length, so exactly those bytes are sent.
        data.putShort(type).putInt(sequence).putInt(key).put(bytes).flip();
        return new DataChannel.Buffer(data, true);
    }

    @Override
    public String toString() {
        return "PeerRequest{type=" + type + ", seq=" + Integer.toHexString(sequence) + ", key=" + key + ", url=" + url + '}';
    }
}
