/*
 * Answers one peer's data-channel requests. A query is answered at once from PieceStore. An open
 * starts a FutureTask on the peer's send executor, which streams the stored piece back through the
 * Participant. A cancel interrupts that task. The streams map, keyed by request sequence, is
 * shared by dispatch, the streaming task and close. A task keeps sending only while its sequence
 * is still mapped, so removing the entry is how every path stops a stream. After close, dispatch
 * answers nothing.
 */
package app.p2p;

import app.data.FlowInfo;
import app.flow.FlowStatistic;
import app.p2p.protocol.PeerRequest;
import app.p2p.protocol.PeerResponse;
import app.store.PieceStore;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * 服务一个对端: 查询 (1) 答以是否持有 (3); 打开 (2) 在发送线程上把分片分块回传,
 * 每 4 块中的最后一块为需 ack 的 5, 其余为 4, 最后一个不带命中标志的 4 表示结束;
 * 取消 (100) 停止该流。
 */
final class RequestDispatcher {
    /**
     * A 40 KiB piece goes out as chunks of 16, 16 and 8 KiB.
     */
    static final int CHUNK = 16 * 1024;
    private final Participant participant;
    private final RtcPeer peer;
    private final Map<Integer, Future<?>> streams = new ConcurrentHashMap<>();
    private volatile boolean closed;

    RequestDispatcher(Participant participant, RtcPeer peer) {
        this.participant = participant;
        this.peer = peer;
    }

    PeerResponse dispatch(PeerRequest request) {
        if (closed) return null;
        int seq = request.getSequence();
        switch (request.getType()) {
            case 1:
                boolean hit = PieceStore.get(participant.getRole(), request.getUrl()) != null;
                return new PeerResponse((short) 3, seq, hit, new byte[0], true);
            case 2:
                FutureTask<Void> task = new FutureTask<>(() -> stream(request), null);
                // The task is registered before it is submitted, so its first containsKey check
                // already finds its own sequence.
                streams.put(seq, task);
                peer.getSendExecutor().execute(task);
                return null;
            case 100:
                Future<?> running = streams.remove(seq);
                if (running != null) running.cancel(true);
                return null;
            default:
                return null;
        }
    }

    private void stream(PeerRequest request) {
        int seq = request.getSequence();
        byte[] data = PieceStore.get(participant.getRole(), request.getUrl());
        if (data != null) {
            for (int off = 0, n = 1; off < data.length; off += CHUNK, n++) {
                if (closed || Thread.currentThread().isInterrupted() || !streams.containsKey(seq)) return;
                byte[] chunk = Arrays.copyOfRange(data, off, Math.min(off + CHUNK, data.length));
                short type = (short) (n % 4 == 0 ? 5 : 4);
                if (!participant.send(new PeerResponse(type, seq, true, chunk, true))) {
                    // A failed send drops the stream without sending the closing empty 4.
                    streams.remove(seq);
                    return;
                }
                FlowStatistic.getInstance(participant.getRole()).addFlow(new FlowInfo(2, true, chunk.length));
            }
        }
        // Only the path that still finds the entry sends the end marker, so a cancelled or failed
        // stream gets none. A missing piece yields just the end marker.
        if (streams.remove(seq) != null) {
            participant.send(new PeerResponse((short) 4, seq, false, new byte[0], true));
        }
    }

    void close() {
        closed = true;
        for (Future<?> task : streams.values()) {
            task.cancel(true);
        }
        streams.clear();
    }
}
