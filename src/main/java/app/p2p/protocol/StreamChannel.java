/*
 * Buffers incoming bytes for one stream and hands them to a blocking reader. write appends to
 * pending and wakes readers, setStatus marks the peer side as finished, and read drains snapshots
 * of pending. All state is guarded by the object monitor. close calls the handler after leaving
 * the monitor, so the handler runs without holding the lock.
 */
package app.p2p.protocol;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * 对端数据流到本地读者的管道。状态 2 = 对端已发完或没有数据;
 * 本地关闭而对端未结束时, 关闭处理器发出取消请求。
 */
public final class StreamChannel extends InputStream {
    private final int id;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private byte[] chunk = new byte[0];
    private int chunkPos;
    private int status;
    private boolean closed;
    private Closeable closeHandler;

    StreamChannel(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public synchronized void setCloseHandler(Closeable closeHandler) {
        this.closeHandler = closeHandler;
    }

    public synchronized boolean isClosedByPeer() {
        return status == 2;
    }

    public synchronized void write(byte[] data, int off, int len, boolean binary) throws IOException {
        if (closed) {
            throw new IOException("stream closed");
        }
        pending.write(data, off, len);
        notifyAll();
    }

    public synchronized void setStatus(int status) {
        this.status = status;
        notifyAll();
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
    }

    @Override
    public synchronized int read(byte[] b, int off, int len) throws IOException {
        // Pending data is still returned after status 2 or close, so end of stream comes only once
        // everything written has been read.
        while (chunkPos == chunk.length) {
            if (pending.size() > 0) {
                // Takes all pending bytes at once. With 10 bytes pending and len 4, successive
                // calls return 4, 4 and 2 from this snapshot.
                chunk = pending.toByteArray();
                chunkPos = 0;
                pending.reset();
            } else if (status == 2 || closed) {
                return -1;
            } else {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // Interruption is reported as an IOException because read cannot throw
                    // InterruptedException.
                    throw new IOException(e);
                }
            }
        }
        int n = Math.min(len, chunk.length - chunkPos);
        System.arraycopy(chunk, chunkPos, b, off, n);
        chunkPos += n;
        return n;
    }

    @Override
    public void close() throws IOException {
        Closeable handler;
        synchronized (this) {
            // A second close does nothing, so the handler runs at most once.
            if (closed) return;
            closed = true;
            handler = closeHandler;
            notifyAll();
        }
        if (handler != null) {
            handler.close();
        }
    }
}
