/*
 * Owns one WebRTC peer connection and its single data channel, which are shared by a list of
 * Participant sessions. Signaling calls from the session side and most WebRTC callbacks are posted
 * onto one single-thread executor, so connection and negotiation state change in order on that
 * thread. A negotiation stores the session to signal in pendingSession and arms a timeout. An open
 * channel marks every session connected, while ICE loss, channel close, SDP failures or the
 * timeout disconnect them all. Incoming messages are acked when needed, parsed and handed to the
 * first session that accepts them. Removing the last session closes the peer.
 */
package app.p2p;

import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;

import app.concurrent.NamedThreadFactory;
import app.core.App2;
import app.p2p.protocol.PeerMessage;
import app.p2p.signaling.SdpMessage;
import app.util.Converter;
import app.util.Disposable;
import app.util.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.webrtc.CandidatePairChangeEvent;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * WebRTC calls these observer methods on its own threads, and several of them re-post their work
 * onto executor before touching negotiation or session state.
 */
public final class RtcPeer implements SdpObserver, PeerConnection.Observer, DataChannel.Observer {

    private static final String TAG = "RtcPeer";


    /**
     * sdpMediaConstraints
     */
    private static final MediaConstraints mediaConstraints = new MediaConstraints();


    /**
     * Created on the executor thread through runAndWait in the constructor, and disposed on that
     * thread by close.
     */
    @NonNull
    private final PeerConnection peerConnection;

    /**
     * Applies only when this side creates the channel: ordered delivery with up to 30
     * retransmissions.
     */
    private final DataChannel.Init channelInit;

    private final String peerId;

    /**
     * Supplies the PeerConnectionFactory and the scheduler used for the negotiation timeout.
     */
    private final RtcClient client;

    /**
     * 协商流程下当前正在被协商的session对象
     */
    private Participant pendingSession;

    /**
     * True from scheduleSwapTimeout until clearNegotiation. While it is set, createOffer does
     * nothing and no second timeout is armed.
     */
    private volatile boolean negotiating = false;
    /**
     * A Vector, so add and remove are synchronized. Readers iterate a toArray snapshot rather than
     * the live list.
     */
    private final List<Participant> sessions = new Vector<>();
    /**
     * Counter behind nextMessageId.
     */
    private final AtomicInteger sequence = new AtomicInteger(0);
    /**
     * Passed to the executor's thread factory. closeChannel compares the current thread's group
     * with it to decide whether to close inline.
     */
    private final ThreadGroup threadGroup = new ThreadGroup("webrtc-thread-group");
    /**
     * The single thread that runs all peer connection work. It is shut down in close, after which
     * post drops new tasks.
     */
    private final ExecutorService executor;
    /**
     * datachannel
     */
    private volatile DataChannel dataChannel;
    /**
     * Cached channel state. It is refreshed by getChannelState(true) in onStateChange and read by
     * isChannelOpen without calling into the channel.
     */
    private DataChannel.State dataChannelState;
    /**
     * Set once by close. Posted tasks check it again because they may run after close.
     */
    private boolean closed = false;
    /**
     * 上次创建连接的时间, 用于限制创建频率
     */
    private static long lastConnectTime = 0;

    /**
     * 单字节的ack消息
     */
    private static final byte[] ackPayload = new byte[] {0x06};

    /**
     * Handle to the pending negotiation timeout, disposed by clearNegotiation.
     */
    private Disposable timeoutTask;
    /**
     * Monitor for the ack handshake between sendBuffer and acknowledge.
     */
    private final Object sendLock = new Object();

    /**
     * Set before a checked send and cleared by acknowledge. It is read both outside and inside
     * sendLock.
     */
    private volatile boolean waitingAck = false;

    /**
     * Created lazily by getSendExecutor and shut down in close.
     */
    private volatile ExecutorService sendExecutor;

    RtcPeer(RtcClient client, List<PeerConnection.IceServer> stunServers, String peerId) {
        this.peerId = peerId;
        final PeerConnectionFactory pcFactory = client.factory;
        this.client = client;
        executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("webrtc-thread", TAG, threadGroup));
        long now = SystemClock.elapsedRealtime();
        long lastTime = lastConnectTime;
        // A connection built within 200 ms of the previous one sleeps a full 200 ms first, so a
        // peer created 50 ms after another waits 200 ms, not the remaining 150. lastConnectTime is
        // static, so this spacing applies across all peers.
        if (lastTime > 0 && now - lastTime < 200) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            lastConnectTime = SystemClock.elapsedRealtime();
        } else {
            lastConnectTime = now;
        }
        final PeerConnection.RTCConfiguration configuration = new PeerConnection.RTCConfiguration(stunServers);
        // createPeerConnection runs on the executor thread while the constructor blocks. A null
        // result becomes a NullPointerException, which runAndWait rethrows here.
        peerConnection = runAndWait(input ->
                Objects.requireNonNull(pcFactory.createPeerConnection(configuration, RtcPeer.this))
        );
        this.channelInit = new DataChannel.Init();
        channelInit.negotiated = false;
        channelInit.ordered = true;
        channelInit.maxRetransmits = 30; // 最大重试次数
    }

    private void logEvent(String text) {
        Logger.log(Log.INFO, TAG, text);
    }

    /**
     * Repeated calls return at once. The channel and the connection are disposed by a task queued
     * before shutdown, so it still runs on the executor thread, while negotiation state is cleared
     * on the caller's thread.
     */
    private void close() {
        if (closed) {
            return;
        }
        closed = true;
        post(() -> {
            closeChannel(true);
            peerConnection.dispose();
        });
        executor.shutdown();
        // Shutting down the send executor lets queued sends run but accepts no new ones.
        ExecutorService currentSendExecutor = sendExecutor;
        if (currentSendExecutor != null) {
            currentSendExecutor.shutdown();
            sendExecutor = null;
        }
        clearNegotiation();
    }

    private void post(Runnable runnable) {
        // Tasks posted once executor is shut down are dropped. Any exception from execute is
        // logged, not thrown.
        try {
            if (!executor.isShutdown()) {
                synchronized (this) {
                    if (!executor.isShutdown()) {
                        executor.execute(runnable);
                    }
                }
            }
        } catch (Throwable e) {
            Logger.error(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * 在webrtc线程中执行并同步等待结果
     */
    private <T> T runAndWait(Converter<Void, T> converter) {
        // Slot 0 holds the result, slot 1 whether the task finished, and slot 2 a RuntimeException
        // the task threw.
        final Object[] res = new Object[3];
        res[1] = false;
        Runnable task = () -> {
            synchronized (res) {
                try {
                    res[0] = converter.invoke(null);
                } catch (RuntimeException e) {
                    // Kept for the caller, which is woken all the same and rethrows it.
                    res[2] = e;
                }
                res[1] = true;
                try {
                    res.notify();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        // The res lock is held across execute and wait, so the task cannot set the flag or notify
        // until this thread waits, and the wakeup is not lost. The caller must not be the executor
        // thread itself, or the task would queue behind the waiting caller.
        synchronized (res) {
            try {
                executor.execute(task);
                if (!(boolean)res[1]) {
                    res.wait();
                }
            } catch (Throwable e) {
                // If execute is rejected, the exception is only printed and the method returns
                // null.
                e.printStackTrace();
            }
        }
        if (res[2] != null) {
            throw (RuntimeException) res[2];
        }
        //noinspection unchecked
        return (T) res[0];
    }

    /**
     * 发送dataChannel消息
     */
    private boolean sendBuffer(DataChannel dataChannel, DataChannel.Buffer buffer, boolean checkAck) {
        try {
            // With checkAck, waitingAck is raised before send so a quick ack is not missed. The
            // caller then blocks on sendLock for up to the configured ack timeout and returns
            // false if no ack cleared the flag. Only one pending ack is tracked, so one ack
            // releases every checked sender waiting. Any exception from send is logged and yields
            // false.
            if (checkAck) {
                waitingAck = true;
                dataChannel.send(buffer);
                synchronized (sendLock) {
                    if (waitingAck) {
                        try {
                            sendLock.wait(App2.getInstance().getConfig().getAckTimeout());
                        } catch (Throwable ignored) {

                        }
                        if (waitingAck) {
                            return false;
                        }
                    }
                }
            } else {
                dataChannel.send(buffer);
            }
            return true;
        } catch (Throwable e) {
            Logger.error(TAG, Log.getStackTraceString(e));
        }
        return false;
    }

    private void scheduleSwapTimeout() {
        // Only the first call arms a timer, set for 60 in the time unit of client.schedule. If
        // negotiation is still open when the timer fires, it clears the negotiation and
        // disconnects every session with breakoff.
        if (negotiating) {
            return;
        }
        negotiating = true;
        timeoutTask = client.schedule(new Runnable() {
            @Override
            public void run() {
                timeoutTask = null;
                if (negotiating) {
                    clearNegotiation();
                    Logger.error(TAG, "swap sdp timeout");
                    notifySessions(false, "breakoff");
                }
            }
        }, 60L);
    }

    /**
     * 清空协商的临时排他变量
     */
    private synchronized void clearNegotiation() {
        // Reached from executor tasks and also directly from close and onDataChannel. The lock
        // keeps the three fields reset together.
        negotiating = false;
        pendingSession = null;
        if (timeoutTask != null) {
            timeoutTask.dispose();
            timeoutTask = null;
        }
    }

    /**
     * 判断是否接收到ack消息
     */
    private boolean handleAck(DataChannel.Buffer buf) {
        // An ack is a non-binary buffer holding the single byte 0x06, the same byte
        // ackPayload carries.
        if (!buf.binary) {
            if (buf.data.remaining() == 1 && buf.data.get(0) == 0x06) {
                // If no checked send is waiting, acknowledge returns false, and the ack byte goes
                // on to onMessage's normal parsing.
                return acknowledge();
            } else {
                ((Buffer) buf.data).rewind();
            }
        }
        return false;
    }

    /**
     * 通知所有的连接 webrtc会话已经就绪或已断开
     */
    private void notifySessions(boolean state, String reason) {
        // On failure the channel is dropped before sessions hear of it. On success sessions are
        // marked connected; on failure the reason is passed to disconnect.
        if (!state) {
            closeDataChannel();
        }
        Object[] items = sessions.toArray();
        for (Object item : items) {
            if (state) {
                ((Participant)item).markConnected();
            } else {
                ((Participant)item).disconnect(reason);
            }
        }
    }

    private void createDataChannel() {
        if (closed) {
            return;
        }
        // Any existing channel is closed first. The new channel is labelled "dc:" plus peerId, and
        // this peer observes its state changes and messages.
        closeChannel(true);
        dataChannel = peerConnection.createDataChannel("dc:" + peerId, channelInit);
        dataChannel.registerObserver(this);
    }

    private void closeDataChannel() {
        closeChannel(false);
    }

    private void closeChannel(boolean useThread) {
        DataChannel channel = dataChannel;
        // The fields are cleared before closing, so sends and state reads from this point on see
        // no channel.
        dataChannel = null;
        dataChannelState = null;
        if (channel != null) {
            // Closes inline when useThread is true or when already on an executor thread;
            // otherwise the close is handed to the executor.
            if (useThread || Thread.currentThread().getThreadGroup() == threadGroup) {
                try {
                    channel.close();
                    channel.dispose();
                } catch (Throwable e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            } else {
                post(() -> {
                    try {
                        channel.close();
                        channel.dispose();
                    } catch (Throwable e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                });
            }
        }
    }

    /**
     * 取消息id的最高字节
     */
    static byte highByte(int i) {
        // Reverses nextMessageId's packing: 0x02000007 gives 0x02.
        return (byte) (i >> 24);
    }

    /**
     * 根据PeerMessage判断发给哪一个Participant
     */
    private Participant findSession(PeerMessage msg) {
        if (sessions.isEmpty()) {
            return null;
        }
        Object[] objs = sessions.toArray();
        for (Object obj : objs) {
            // The first participant that accepts the message receives it.
            if (((Participant)obj).accepts(msg)) {
                return (Participant)obj;
            }
        }
        return null;
    }

    private DataChannel.State getChannelState(boolean update) {
        // With update false it returns the cached state; with update true it asks the channel and
        // caches the answer. It returns null and clears the cache after close, with no channel, or
        // when state() throws.
        if (closed) {
            return null;
        }
        DataChannel channel = dataChannel;
        if (channel != null) {
            DataChannel.State state = dataChannelState;
            if (!update) {
                return state;
            }
            try {
                // Re-reads the field because another thread may have cleared it since the check
                // above.
                DataChannel current = dataChannel;
                dataChannelState = state = current != null ? current.state() : null;
                return state;
            } catch (Throwable e) {
                Logger.error(TAG, Log.getStackTraceString(e));
            }
        }
        dataChannelState = null;
        return null;
    }

    //----------------------------------
    // 从P2p接收webrtc信令消息后调用的方法
    //----------------------------------

    /**
     * sdp 已经从信令接收到,设置给webrtc
     */
    void setRemoteSdp(final SdpMessage msg) {
        // Checked before posting and again inside the task, since close may happen while the task
        // is queued.
        if (closed) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (closed) {
                    return;
                }
                // The type string from signaling must be a canonical SDP type such as offer or
                // answer.
                peerConnection.setRemoteDescription(RtcPeer.this, new SessionDescription(
                        SessionDescription.Type.fromCanonicalForm(msg.getType()),
                        msg.getSdp()
                ));
            }
        });
    }

    /**
     * candidate已经从信令接收到
     */
    void addIceCandidate(final IceCandidate candidate, Participant session) {
        if (closed) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (closed) {
                    return;
                }
                peerConnection.addIceCandidate(candidate);
            }
        });
    }

    void addSession(Participant session) {
        sessions.add(session);
    }

    /**
     * Removing the last session closes the whole peer, and the return value tells the caller the
     * list emptied. Removing an absent session still closes the peer if the list is empty.
     */
    boolean removeSession(Participant session) {
        sessions.remove(session);
        boolean empty = sessions.isEmpty();
        if (empty) {
            close();
        }
        return empty;
    }

    void answerOffer(Participant session) {
        if (closed) {
            return;
        }
        // Set on the caller's thread before the task runs, so the answer and later local
        // candidates go to this session. WebRTC needs the remote offer applied by an earlier
        // setRemoteSdp before createAnswer succeeds.
        pendingSession = session;
        post(new Runnable() {
            @Override
            public void run() {
                if (closed) {
                    return;
                }
                peerConnection.createAnswer(RtcPeer.this, mediaConstraints);
                // Answering does not check negotiating, so an incoming offer always takes
                // pendingSession. The timeout is armed only if none is running.
                scheduleSwapTimeout();
            }
        });
    }

    void createOffer(Participant session) {
        if (closed) {
            return;
        }
        post(() -> {
            if (closed) {
                return;
            }
            // 只给单一的participant创建offer
            if (!negotiating && dataChannel == null) {
                // A call made while negotiating, or while a channel already exists, does nothing,
                // so later sessions get no offer of their own.
                pendingSession = session;
                try {
                    createDataChannel();
                } catch (Throwable e) {
                    Logger.error(TAG, Log.getStackTraceString(e));
                    // If the channel cannot be created, negotiation is cleared and every session
                    // is disconnected before any offer is made.
                    clearNegotiation();
                    notifySessions(false, "disconnect");
                    return;
                }
                peerConnection.createOffer(RtcPeer.this, mediaConstraints);
                scheduleSwapTimeout();
            }
        });

    }

    /**
     * 发送消息
     */
    boolean sendMessage(DataChannel.Buffer msg, boolean checkAck) {
        if (closed) {
            return false;
        }
        // Returns false without sending when closed, when there is no channel, or when the cached
        // state is not OPEN.
        DataChannel channel = dataChannel;
        if (channel == null || !isChannelOpen()) {
            return false;
        }
        return sendBuffer(channel, msg, checkAck);
    }

    boolean acknowledge() {
        // Wakes every checked sender waiting on sendLock. It returns true if an ack was pending at
        // the first check, even when another thread cleared it first.
        if (waitingAck) {
            synchronized (sendLock) {
                if (waitingAck) {
                    waitingAck = false;
                    try {
                        sendLock.notifyAll();
                    } catch (Throwable ignored) {

                    }
                }
                return true;
            }
        }
        return false;
    }

    //----------------------
    // SdpObserver中的方法
    //----------------------
    /**
     * 本地创建完成offer或者answer消息后的回调
     */
    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        logEvent("onCreateSuccess");
        Thread.currentThread();
        // The local description is applied on the executor thread. The SDP is signalled under its
        // type name, such as offer or answer, only if pendingSession is still set; after a timeout
        // has cleared it, nothing is sent.
        post(() -> {
            peerConnection.setLocalDescription(RtcPeer.this, sessionDescription);
            Participant session = pendingSession;
            if (session != null) {
                session.sendSignal(sessionDescription.type.canonicalForm(), new Pair<>("sdp", sessionDescription.description));
            }
        });

    }

    @Override
    public void onSetSuccess() {
        logEvent("onSetSuccess");
    }

    @Override
    public void onCreateFailure(String s) {
        logEvent("onCreateFailure(" + s + ")");
        // Failing to create an SDP ends the negotiation and disconnects every session with
        // disconnect.
        post(() -> {
            clearNegotiation();
            Logger.error(TAG, "create failure");
            notifySessions(false, "disconnect");
        });
    }

    @Override
    public void onSetFailure(String s) {
        Logger.error(TAG, "onSetFailure(" + s + ")");
        // Failing to apply an SDP has the same effect as a creation failure.
        post(() -> {
            clearNegotiation();
            notifySessions(false, "disconnect");
        });
    }

    //------------------------------
    // PeerConnection.Observer中的方法
    //------------------------------

    /**
     * 本地收集到新的ice候选以后
     */
    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        logEvent("onIceCandidate(" + iceCandidate.serverUrl + ")");
        // Local candidates reach the remote side only through pendingSession. Once negotiation is
        // cleared, any later candidates are dropped.
        post(() -> {
            Participant session = pendingSession;
            if (session != null) {
                session.sendSignal("candidate",
                        new Pair<>("candidate", iceCandidate.sdp),
                        new Pair<>("sdp_mline_index", String.valueOf(iceCandidate.sdpMLineIndex)),
                        new Pair<>("sdp_mid", iceCandidate.sdpMid));
            }
        });
    }

    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] iceCandidates) {
        logEvent("onIceCandidatesRemoved");
    }

    @Override
    public void onSelectedCandidatePairChanged(CandidatePairChangeEvent candidatePairChangeEvent) {
        logEvent("onSelectedCandidatePairChanged:");
    }

    /**
     * 远端创建datachannel通道时回调
     */
    @Override
    public void onDataChannel(DataChannel dataChannel) {
        logEvent("onDataChannel");
        // Runs on the calling WebRTC thread, not the executor. The remote-created channel replaces
        // any local one; the old one is closed inline on an executor thread, or else through a
        // posted task.
        clearNegotiation();
        closeDataChannel();
        this.dataChannel = dataChannel;
        dataChannel.registerObserver(this);
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
    }

    @Override
    public void onRenegotiationNeeded() {
        logEvent("onRenegotiationNeeded");
    }

    /**
     * 信令状态发生变化的通知
     */
    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        logEvent("onSignalingChange(" + signalingState.name() + ")");
    }

    /**
     * 标准化的Ice连接状态
     */
    @Override
    public void onStandardizedIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        logEvent("onStandardizedIceConnectionChange:(" + iceConnectionState.name() + ")");
    }

    /**
     * Ice连接状态
     */
    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        logEvent("onIceConnectionChange(" + iceConnectionState.name() + ")");
        post(() -> {
            // DISCONNECTED maps to the reason breakoff and FAILED to disconnect. Every other state
            // is only logged.
            if (iceConnectionState == PeerConnection.IceConnectionState.DISCONNECTED) {
                clearNegotiation();
                Logger.error(TAG, "ice disconnect");
                notifySessions(false, "breakoff");
            } else if (iceConnectionState == PeerConnection.IceConnectionState.FAILED) {
                clearNegotiation();
                Logger.error(TAG, "ice connect failed");
                notifySessions(false, "disconnect");
            }
        });
    }

    /**
     * 接收变化的连接通知
     */
    @Override
    public void onIceConnectionReceivingChange(boolean b) {
        logEvent("onIceConnectionReceivingChange:" + b);
    }

    /**
     * Ice收集状态改变通知
     */
    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
        logEvent("onIceGatheringChange(" + iceGatheringState.name() + ")");
    }

    /**
     * 连接状态改变
     */
    @Override
    public void onConnectionChange(PeerConnection.PeerConnectionState peerConnectionState) {
        logEvent("onConnectionChange:(" + peerConnectionState.name() + ")");
    }

    //---------------------------
    // DataChannel.Observer接口中的方法
    //---------------------------

    /**
     * 仅记录日志
     */
    @Override
    public void onBufferedAmountChange(long l) {
        logEvent("onBufferedAmountChange(" + l + ")");
    }

    /**
     * DataChannel状态改变
     */
    @Override
    public void onStateChange() {
        post(() -> {
            // Any non-null state ends negotiation. OPEN marks every session connected and CLOSED
            // disconnects them with breakoff, while other states change nothing more.
            DataChannel.State state = getChannelState(true);
            if (state != null) {
                logEvent("onStateChange(" + state.name() + ")");
                clearNegotiation();
                if (state == DataChannel.State.CLOSED) {
                    Logger.error(TAG, "dc closed");
                    notifySessions(false, "breakoff");
                } else if (state == DataChannel.State.OPEN) {
                    notifySessions(true, "");
                }
            }
        });
    }

    /**
     * DataChannel接收到消息
     */
    @Override
    public void onMessage(DataChannel.Buffer buffer) {
        // Acks are consumed here on the WebRTC thread, so a blocked sender is released without
        // queuing behind executor tasks.
        final boolean acked = handleAck(buffer);
        if (acked) {
            return;
        }
        // The native data is freed once onMessage returns, so the executor parses a copy.
        byte[] bytes = new byte[buffer.data.remaining()];
        buffer.data.duplicate().get(bytes);
        final DataChannel.Buffer message = new DataChannel.Buffer(ByteBuffer.wrap(bytes), buffer.binary);
        post(() -> {
            PeerMessage msg = PeerMessage.parse(message);
            if (msg == null) {
                logEvent("onMessage:null");
                return;
            }
            int event = msg.getType();
            // Type 5 messages are answered at once with the single 0x06 byte, sent unchecked, and
            // are then dispatched like any other message.
            if (event == 5) {
                sendMessage(new DataChannel.Buffer(ByteBuffer.wrap(ackPayload), false), false);
            }
            logEvent("onMessage:" + msg);
            // A message that no session accepts is logged and dropped.
            Participant session = findSession(msg);
            if (session != null) {
                session.receive(msg);
            } else {
                Logger.error(TAG, "not found peer:" + msg);
            }
        });
    }

    String getPeerId() {
        return peerId;
    }

    ExecutorService getSendExecutor() {
        // Double-checked lazy creation; the volatile field makes the new executor visible to other
        // threads.
        if (sendExecutor == null) {
            synchronized (this) {
                if (sendExecutor == null) {
                    sendExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("send-thread", TAG));
                }
            }
        }
        return sendExecutor;
    }

    /**
     * 消息id: 高8位为角色, 低位为自增序号
     */
    int nextMessageId(Participant target) {
        // The sequence is reset to 0 once it reaches 0x007FFFFF, so ids stay within 23 bits, and
        // the role fills the top byte. For example, role 2 and sequence 7 give 0x02000007.
        int id = sequence.incrementAndGet();
        if (id == 0x007FFFFF) {
            sequence.compareAndSet(id, 0);
        }
        return (target.getRole() << 24) | id;
    }

    boolean isChannelOpen() {
        // Reads only the cached state, so it reflects the last onStateChange refresh.
        return getChannelState(false) == DataChannel.State.OPEN;
    }
}
