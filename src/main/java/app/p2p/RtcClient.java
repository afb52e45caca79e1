/*
 * Coordinates peer-to-peer sharing of channels over a signaling socket and WebRTC connections. A
 * lazily created singleton opens a socket whose query carries a timestamped MD5 signature. Socket
 * events arrive through SocketEvent listeners, and most of them hop onto one scheduled executor
 * thread. The server's config event decides whether the client is online, offline or still
 * undecided. Rooms live in a RoomManager that creates participants through Peer::new; each Peer
 * shares one RtcPeer with every other participant of the same remote uuid, and routes data-channel
 * requests and responses to result collectors and stream channels. Pause timeouts and timeout
 * limits come from the latest P2pConfig, with fixed defaults until one arrives.
 */
package app.p2p;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import cn.fxlcy.anative.Native;

import app.concurrent.NamedThreadFactory;
import app.connectivity.NetworkMonitor;
import app.core.App2;
import app.flow.FlowStatistic;
import app.model.ChannelInfo;
import app.network.CacheInfo;
import app.network.CacheManager;
import app.network.P2pPreloader;
import app.network.Sources;
import app.p2p.protocol.PeerMessage;
import app.p2p.protocol.PeerRequest;
import app.p2p.protocol.PeerResponse;
import app.p2p.protocol.StreamChannel;
import app.p2p.signaling.SdpMessage;
import app.util.CommonUtils;
import app.util.Converter;
import app.util.Disposable;
import app.util.Logger;
import app.util.VersionInfo;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.EngineIOException;

import java.io.Closeable;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;

public final class RtcClient {

    /**
     * Volatile so the double-checked locking in getInstance works; release(true, …) sets it back
     * to null, and onChannelEvent reads it without a lock.
     */
    private static volatile RtcClient instance = null;
    /**
     * runOnSocketThread compares the caller's thread group with this group to tell whether it is
     * already on the executor's thread.
     */
    private final ThreadGroup threadGroup = new ThreadGroup("rtcClient-single-thread-group");
    /**
     * A single thread, so queued socket events, session-map updates and scheduled pause tasks run
     * one after another rather than in parallel.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(
            new NamedThreadFactory("rtcClient-single-thread", "RtcClient", threadGroup));
    /**
     * Stays null until the first config event builds it once; an RtcPeer created before then
     * receives null.
     */
    private List<PeerConnection.IceServer> iceServers;
    private P2pConfig config;
    private Socket socket;
    private SocketHandler socketHandler;
    private IO.Options socketOptions;
    /**
     * Three states: null before a config event arrives for the current socket, TRUE when the
     * config enables p2p, FALSE when it disables it or after a 401 error.
     */
    private Boolean online = null;
    private final RoomManager peerManager = new RoomManager(this, Peer::new);

    /**
     * Recreates the socket only when online is explicitly FALSE and there is no connected socket;
     * while online is null, a network change leaves the socket alone.
     */
    private final NetworkMonitor.NetworkListener networkListener = new NetworkMonitor.NetworkListener() {

        @Override
        public void onNetworkChanged(NetworkMonitor.NetworkEvent event) {
            if (event.isAvailable() && isOffline()) {
                Socket current = RtcClient.this.socket;
                if (current == null || !current.connected()) {
                    createSocket();
                }
            }
        }
    };
    final PeerConnectionFactory factory;
    /**
     * Server time of the current signature in milliseconds; -1 forces refreshSign to sign again.
     */
    private long signTime = -1L;

    /**
     * Reads the sender side of a signaling message, from_uuid and from_scene, as opposed to
     * parseLocalId's channel and scene.
     */
    private static ChannelInfo parseRemoteId(JSONObject data) throws JSONException {
        return ChannelInfo.of(data.getString("from_uuid"), data.getInt("from_scene"));
    }

    /**
     * Keyed by remote uuid, so participants with the same uuid in different scenes or rooms share
     * one RtcPeer.
     */
    private final Map<String, RtcPeer> sessions = new HashMap<>();

    /**
     * A new RtcPeer is built with whatever iceServers holds at that moment; an existing one with
     * an open channel skips negotiation by sending "reusing" and marking the participant connected
     * at once.
     */
    private RtcPeer getOrCreateSession(Participant participant) {
        String peerId = participant.getId().getUuid();
        RtcPeer peer = sessions.get(peerId);
        if (peer == null) {
            peer = new RtcPeer(this, iceServers, peerId);
            sessions.put(peerId, peer);
        } else if (peer.isChannelOpen()) {
            participant.sendSignal("reusing");
            participant.markConnected();
        }
        return peer;
    }

    /**
     * Static entry point that does nothing when no instance exists.
     */
    public static void onChannelEvent(byte channelNo) {
        RtcClient client = instance;
        if (client != null) {
            client.disposeChannel(channelNo);
        }
    }

    /**
     * createSocket rethrows signing or socket failures as RuntimeException, so a failure here
     * propagates out of getInstance and leaves instance null.
     */
    private RtcClient() {
        NetworkMonitor.getInstance()
                .addListener(networkListener);
        factory = PeerConnectionFactoryHolder.getInstance()
                .getFactory();
        createSocket();
    }

    public static RtcClient getInstance() {
        if (instance == null) {
            synchronized (RtcClient.class) {
                if (instance == null) {
                    instance = new RtcClient();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the signed query string sent with the socket connection.
     */
    private String buildSignQuery(long timestamp) throws Throwable {
        // The raw string carries app_sign and key, which never appear in the query; the server
        // gets only appid, rand, timestamp and the MD5 of the raw string.
        App2 app = App2.getInstance();
        App2.Config cfg = app.getConfig();
        Context context = app.getContext();
        // Math.random is below 1, so rand is an integer from 0 to 65534.
        String rand = String.valueOf((int) (Math.random() * 65535d));
        String raw = "app_sign=" + Native.b()
                + "&appid=" + cfg.getAppId()
                + "&key=" + Native.a()
                + "&package_name=" + CommonUtils.getAppPackage(context)
                + "&rand=" + rand
                + "&timestamp=" + timestamp;
        String md5 = CommonUtils.md5(raw);
        StringBuilder sb = new StringBuilder();
        sb.append("appid=")
                .append(cfg.getAppId()).append("&")
                .append("rand=").append(rand).append("&")
                .append("timestamp=").append(timestamp).append("&")
                .append("sign=").append(md5).append("&")
                .append("type=").append(1).append("&")
                .append("v=").append(VersionInfo.getVersionTag()).append("&")
                .append("p=").append("1");
        // In debug builds the raw string is appended with '&' and '=' turned into '|', so it
        // cannot break the query into extra parameters.
        if (App2.getInstance().getConfig().isDebug()) {
            sb.append("&origin=").append(
                    raw.replace('&', '|').replace('=', '|'));
        }
        return sb.toString();
    }

    /**
     * Implementations are looked up by the message "type" field in SocketHandler.handlers.
     */
    private interface MessageHandler {

        void handleMessage(Participant participant, String eventName, JSONObject data);
    }

    private void log(int level, String msg) {
        Logger.log(level, "RtcClient", msg);
    }

    /**
     * Number of consecutive timeouts before a peer is reported as rejected.
     */
    int getOvertimeNum() {
        P2pConfig c = config;
        return c == null ? 10 : c.getOvertimeNum();
    }

    private static ChannelInfo parseLocalId(JSONObject data) throws JSONException {
        return ChannelInfo.of(data.getString("channel"), data.getInt("scene"));
    }

    /**
     * Used as a delay in seconds by schedulePause, so the default is three minutes.
     */
    int getPauseTimeout() {
        P2pConfig c = config;
        return c == null ? 180 : c.getPeerFreeTime();
    }

    public boolean hasChannel(byte channelNo) {
        return peerManager.getRoom(channelNo) != null;
    }

    /**
     * Replaces the room's URL and gives it a fresh CacheInfo built from the channel number and
     * sources.
     */
    synchronized public void listen(byte channelNo, String url, Sources sources) {
        peerManager.getOrCreateRoom(channelNo)
                .updateRoom(url, new CacheInfo(channelNo, sources));
    }

    /**
     * Runs only after a config has arrived and only when its cache rate is positive.
     */
    private void startPreload() {
        P2pConfig c = config;
        if (c == null)
            return;
        float cacheRate = c.getCacheRate();
        if (cacheRate > 0)
            P2pPreloader.getInstance()
                    .preload(cacheRate, peerManager, this);
    }

    /**
     * False when not online or when the socket is unusable; the join payload is built by the room
     * only at send time.
     */
    boolean join(RoomHolder h) {
        return isOnline() && emit("join", (JsonSupplier) h::buildJoinPayload);
    }

    /**
     * ensureConnected(false) means a dead socket is not recreated here; startPreload runs whether
     * or not "leave" was sent.
     */
    void leave(ChannelInfo info) {
        if (isOnline() && ensureConnected(false, "leave")) {
            emit("leave", info.getUuid(), info.getScene());
        }
        startPreload();
    }

    /**
     * fail shuts the executor, clears the singleton and clears rooms outright instead of releasing
     * their peers; close resets online to null. It holds the same class lock as getInstance, so no
     * new instance is created while it runs.
     */
    private void release(boolean fail, boolean close) {
        synchronized (RtcClient.class) {
            if (fail) {
                executor.shutdown();
                instance = null;
            }
            if (close) online = null;
            releaseSocket();
            if (fail) peerManager.clear();
            else peerManager.releaseAll();
            Logger.error("RtcClient", "socket released");
        }
    }

    /**
     * Returns false only when not online; a missing or non-reportable room still returns true. The
     * filter drops the event when buildReport yields null, and the callback that sends "dispatch"
     * and clears the pending flag runs only after a report was actually emitted.
     */
    public boolean report(byte channelNo) {
        if (!isOnline())
            return false;
        RoomHolder room = peerManager.getRoom(channelNo);
        if (room == null || !room.canReport())
            return true;
        sendEvent("report", args -> args != null && args[0] != null, () -> {
            if (room.hasPendingDispatch()) {
                ChannelInfo ch = room.channel;
                if (ch != null)
                    emit("dispatch", ch.getUuid(), ch.getScene());
                room.clearPending();
            }
        }, (JsonSupplier) room::buildReport);
        return true;
    }

    /**
     * A no-op when the channel has no room.
     */
    public void closeChannel(byte channelNo) {
        RoomHolder room = peerManager.getRoom(channelNo);
        if (room != null) {
            disposeChannel(channelNo);
        }
    }

    /**
     * An empty URL yields code -1, while being offline or having no room yields the offline
     * response; a matched response immediately opens a stream on the participant that matched.
     */
    public PeerResponse createPeerMessage(byte channelNo, String url) {
        if (TextUtils.isEmpty(url)) {
            return PeerResponse.withCode((short) -1);
        }
        if (!isOnline())
            return PeerResponse.offline();
        RoomHolder room = peerManager.getRoom(channelNo);
        if (room == null)
            return PeerResponse.offline();
        PeerResponse response = room.send(url);
        if (response.isMatched()) {
            response.getMatchedParticipant()
                    .openStream(response, url);
        }
        return response;
    }

    /**
     * Builds a socket only when there is no handler or the current one was closed; a live but
     * disconnected socket is left to reconnect itself.
     */
    void resume() {
        SocketHandler sh = this.socketHandler;
        if (sh == null || sh.closed) {
            createSocket();
            log(Log.ERROR, "resume");
        }
    }

    /**
     * The uuid's entry is dropped only when the RtcPeer's own removeSession returns true, so other
     * participants keep the shared connection.
     */
    private void removeSession(RtcPeer peer, Participant p) {
        String peerId = peer.getPeerId();
        if (peer.removeSession(p) && peerId != null) {
            sessions.remove(peerId);
        }
    }

    /**
     * The future is attached after scheduling so that disposing the returned task can cancel it.
     */
    Disposable schedule(Runnable r, long delaySeconds) {
        CancellableTask task = CancellableTask.create(r);
        task.setFuture(executor.schedule(task, delaySeconds, TimeUnit.SECONDS));
        return task;
    }

    /**
     * Both isOffline and isOnline are false while online is null.
     */
    boolean isOffline() {
        Boolean val = online;
        return val != null && !val;
    }

    boolean isOnline() {
        Boolean val = online;
        return val != null && val;
    }

    /**
     * The handler is closed before listeners are removed, so any event already queued for the
     * executor sees closed and is dropped.
     */
    private synchronized void releaseSocket() {
        if (socketHandler != null) {
            socketHandler.closeSocket();
            socketHandler = null;
        }
        if (socket != null) {
            socket.off();
            socket.close();
            socket = null;
        }
    }

    private boolean checkSocket(String from) {
        return ensureConnected(true, from);
    }

    /**
     * With recover, a dead socket releases all room peers and is recreated; the result is false
     * either way, so the caller sends nothing this time.
     */
    private synchronized boolean ensureConnected(boolean recover, String from) {
        if (socket == null || !socket.connected()) {
            if (recover) {
                peerManager.releaseAll();
                createSocket();
                Logger.error("RtcClient", "socket abnormal state:" + from);
            }
            return false;
        } else return true;
    }

    private void connectSocket() {
        if (!socket.connected())
            socket.connect();
    }

    /**
     * Any existing socket is torn down first, and signTime is reset so refreshSign always signs
     * the new options.
     */
    private synchronized void createSocket() {
        Logger.error("RtcClient", "socket created");
        releaseSocket();
        try {
            signTime = -1;
            IO.Options opts = new IO.Options();
            // Websocket is the only transport; the randomization factor adds jitter to the socket
            // library's reconnection delays.
            opts.transports = new String[]{"websocket"};
            opts.randomizationFactor = 0.6f;
            socketOptions = opts;
            // The signed query must be in the options before IO.socket is called, since the socket
            // reads its query from them.
            if (!refreshSign())
                throw new RuntimeException("create sign fail");
            socket = IO.socket(App2.getInstance().getConfig()
                    .getSocketUrl(), opts);
        } catch (Throwable e) {
            log(Log.ERROR, Log.getStackTraceString(e));
            throw new RuntimeException(e);
        }
        // online returns to null for every new socket until its config event arrives; in that
        // state neither isOnline nor isOffline holds.
        online = null;
        // All listeners are registered before connectSocket, so no early event is missed.
        socketHandler = new SocketHandler();
        socketHandler.listenSocket("connect_error", socketHandler.connectErrorEvent);
        socketHandler.listenSocket("message", socketHandler.messageEvent);
        socketHandler.listenSocket("joined", socketHandler.joinedEvent);
        socketHandler.listenSocket("connecting", socketHandler.connectingEvent);
        socketHandler.listenSocket("connect", socketHandler.connectEvent);
        socketHandler.listenSocket("disconnect", socketHandler.disconnectEvent);
        socketHandler.listenSocket("reconnect", socketHandler.reconnectEvent);
        socketHandler.listenSocket("config", socketHandler.configEvent);
        socketHandler.listenSocket("kick_peer", socketHandler.kickPeerEvent);
        connectSocket();
    }

    /**
     * Re-signs the connection query when it is missing or older than 3 seconds.
     */
    private boolean refreshSign() {
        // Example: with a signature made at server time 10000, a call at 12500 keeps it and a call
        // at 13500 signs again; the absolute value also re-signs when the clock moves back more
        // than 3000.
        io.socket.engineio.client.Socket.Options options = socketOptions;
        if (options == null)
            return false;
        try {
            long timestamp = App2.getInstance().getServerTime();
            if (options.query == null || signTime == -1 || Math.abs(timestamp - signTime) > 3000) {
                signTime = timestamp;
                options.query = buildSignQuery(signTime);
            }
            return true;
        } catch (Throwable e) {
            log(Log.ERROR, Log.getStackTraceString(e));
            return false;
        }
    }

    /**
     * Arguments of this type are replaced in the args array by their result just before emitting.
     */
    public interface JsonSupplier {

        JSONObject get() throws Throwable;
    }

    /**
     * Sends with no filter and no success callback.
     */
    private boolean emit(String event, Object... args) {
        return sendEvent(event, null, null, args);
    }

    /**
     * Returns true whenever the socket was usable, even when the filter rejected the event or a
     * payload builder threw; false means offline or a dead socket, and the dead-socket case also
     * starts recovery. With online still null the event is sent.
     */
    private boolean sendEvent(String event, Converter<Object[], Boolean> filter, Runnable onSuccess, Object... args) {
        boolean offline = isOffline();
        int idx = 0;
        if (!offline && checkSocket(event)) {
            try {
                // JSON payloads are built lazily right before sending
                for (; idx < args.length; idx++) {
                    Object arg = args[idx];
                    if (arg instanceof JsonSupplier) {
                        args[idx] = ((JsonSupplier) arg).get();
                    }
                }
                // The filter sees the built payloads, not the suppliers.
                if (filter == null || filter.invoke(args)) {
                    socket.emit(event, args);
                    log(Log.ERROR, "sendEvent(" + event + "):" + Arrays.toString(args));
                    if (onSuccess != null) {
                        onSuccess.run();
                    }
                }
            } catch (Throwable e) {
                log(Log.ERROR, Log.getStackTraceString(e));
            }
            return true;
        }
        return false;
    }

    @SafeVarargs
    private final void sendMessage(ChannelInfo from, ChannelInfo to, String type, Pair<String, String>... extras) {
        emit("message", (JsonSupplier) () -> {
            JSONObject data = new JSONObject();
            data.put("channel", from.getUuid());
            data.put("from_scene", from.getScene());
            data.put("scene", to.getScene());
            data.put("to_uuid", to.getUuid());
            data.put("type", type);
            for (Pair<String, String> extra : extras) {
                data.put(extra.first, extra.second);
            }
            return data;
        });
    }

    /**
     * Synchronized on the client, like listen, so room removal does not interleave with room
     * updates.
     */
    private synchronized void disposeChannel(byte channelNo) {
        peerManager.removeRoom(channelNo);
    }

    /**
     * Runs inline when already on the executor's thread group, so code on that thread runs at once
     * instead of waiting behind itself.
     */
    void runOnSocketThread(Runnable r) {
        if (Thread.currentThread()
                .getThreadGroup() == threadGroup)
            new CaptureRunnable(r).run();
        else
            executor.execute(new CaptureRunnable(r));
    }

    /**
     * One remote participant in one room; negotiation and data transfer go through the shared
     * RtcPeer, while connection state, streams and pending results are kept per participant.
     */
    private class Peer implements Participant {

        private volatile Disposable pauseTask;
        private final ChannelInfo channel;
        private final RoomHolder room;
        private final RtcPeer rtcPeer;
        private final RequestDispatcher dispatcher;
        /**
         * getState maps null to 0, false to 1 and true to 2.
         */
        private Boolean connected = null;
        private String lastReason = null;
        /**
         * elapsedRealtime in milliseconds of the last accepted schedulePause call; -1 when no
         * pause is pending.
         */
        private long lastPauseTime = -1;
        private volatile boolean started = false;
        private final ConcurrentHashMap<Integer, StreamChannel> streams = new ConcurrentHashMap<>();
        private final ConcurrentHashMap<Integer, ResultCollector> pendingResults = new ConcurrentHashMap<>();
        private final AtomicInteger rejectCount = new AtomicInteger(0);
        /**
         * Zero means not computed yet, so a key whose hash is really 0 is recomputed on each call.
         */
        private int cachedHash = 0;
        private volatile boolean released = false;

        /**
         * Reports only when the state or reason changed; the new state is recorded only if the
         * room has its own channel, so without one each call retries, yet onPeerStateChanged still
         * runs.
         */
        private void updateState(boolean conn, String reason) {
            if (connected == null || connected != conn || !Objects.equals(reason, lastReason)) {
                ChannelInfo own = room.channel;
                if (own != null) {
                    // peer_state carries own uuid, remote uuid, own scene and a JSON object with
                    // state 1 or 0 and the reason.
                    emit("peer_state", own.getUuid(), channel.getUuid(), own.getScene(), (JsonSupplier) () -> {
                        JSONObject s = new JSONObject();
                        s.put("state", conn ? 1 : 0);
                        s.put("reason", reason);
                        return s;
                    });
                    connected = conn;
                    lastReason = reason;
                }
                room.onPeerStateChanged(this);
            }
        }

        private boolean canSend() {
            if (released) return false;
            return rtcPeer.isChannelOpen();
        }

        /**
         * Calls within 3000 ms of the last accepted one are ignored, so the earlier deadline
         * stands. Example with the default 180 s: scheduled at t=0, a call at t=2 s is ignored, a
         * call at t=5 s replaces the task, which then fires at 185 s and disconnects with
         * "breakoff".
         */
        synchronized void schedulePause() {
            long now = SystemClock.elapsedRealtime();
            if (lastPauseTime != -1 && now - lastPauseTime < 3000) {
                return;
            }
            Disposable old = pauseTask;
            if (old != null) {
                old.dispose();
                pauseTask = null;
            }
            lastPauseTime = now;
            pauseTask = schedule(() -> {
                pauseTask = null;
                lastPauseTime = -1;
                Logger.error("RtcClient", "peer:" + channel + " pause");
                disconnect("breakoff");
            }, RtcClient.this.getPauseTimeout());
        }

        private Peer(ChannelInfo channel, RoomHolder room, boolean paused) {
            this.channel = channel;
            this.room = room;
            // channel and room must already be set: getOrCreateSession may call markConnected on
            // this participant, and markConnected uses both.
            rtcPeer = getOrCreateSession(this);
            // Joins the RtcPeer after lookup so the shared connection knows this participant.
            rtcPeer.addSession(this);
            this.dispatcher = new RequestDispatcher(this, rtcPeer);
        }

        @Override
        public int getState() {
            if (connected == null) {
                return 0;
            } else if (connected) {
                return 2;
            } else {
                return 1;
            }
        }

        @Override
        public boolean handleRequest(PeerRequest req, ResultCollector collector) {
            if (!canSend()) return false;
            collector.register(this, req);
            pendingResults.put(req.getSequence(), collector);
            send(req);
            return true;
        }

        @Override
        public String getSid() {
            return room.roomId;
        }

        /**
         * An empty reason means repeated calls in the connected state emit nothing new, but each
         * call restarts the pause timer.
         */
        @Override
        public void markConnected() {
            updateState(true, "");
            if (!released) schedulePause();
        }

        @Override
        public void setTimedOut(boolean timedOut) {
            // Example with the default of 10: nine timeouts report nothing, the tenth and any
            // later one report "rejected" until a success resets the count.
            if (timedOut) {
                // After getOvertimeNum consecutive timeouts (10 without config) the peer is
                // reported as rejected; any call without a timeout resets the count.
                if (rejectCount.incrementAndGet() >= getOvertimeNum()) {
                    updateState(false, "rejected");
                }
            } else {
                rejectCount.set(0);
            }
        }

        /**
         * Requests restart the pause timer and reset the room; the second argument is true only
         * for type 5 messages.
         */
        @Override
        public boolean send(PeerMessage msg) {
            if (msg instanceof PeerRequest) {
                restartIfAlive();
            }
            return rtcPeer.sendMessage(msg.getBuffer(), msg.getType() == 5);
        }

        @Override
        public byte getRole() {
            return room.type;
        }

        @Override
        public ChannelInfo getId() {
            return channel;
        }

        /**
         * The stream is registered before request code 2 is sent, so type 4 and 5 responses with
         * that sequence find it; closing it removes it and sends code 100 unless the remote side
         * closed it.
         */
        @Override
        public void openStream(PeerResponse resp, String url) {
            StreamChannel stream = resp.getStream();
            stream.setCloseHandler(new Closeable() {
                @Override
                public void close() {
                    streams.remove(Integer.valueOf(stream.getId()));
                    if (!stream.isClosedByPeer()) {
                        PeerRequest req = new PeerRequest((short) 100, url, getSessionKey(true), resp.getSequence());
                        send(req);
                    }
                }
            });
            streams.put(stream.getId(), stream);
            send(new PeerRequest((short) 2, url, getSessionKey(true), resp.getSequence()));
        }

        /**
         * The remote key hashes the room's own uuid with the remote scene; the local key comes
         * from the room.
         */
        @Override
        public int getSessionKey(boolean remote) {
            if (remote) {
                if (cachedHash == 0) {
                    cachedHash = ChannelInfo.of(room.channel.getUuid(), channel.getScene()).hashCode();
                }
                return cachedHash;
            } else {
                return room.getSessionKey();
            }
        }

        @Override
        public void addIceCandidate(IceCandidate candidate) {
            rtcPeer.addIceCandidate(candidate, this);
        }

        /**
         * Only the first call notifies the room.
         */
        @Override
        public void start() {
            if (!started) {
                started = true;
                room.onPeerStart(this);
            }
        }

        /**
         * Requests go to the dispatcher, and a matched reply also starts the peer and restarts its
         * timer. Type 3 responses complete and remove their collector, so only the first one
         * counts; type 4 and 5 responses write into the stream or set status 2 when unmatched.
         */
        @Override
        public void receive(PeerMessage message) {
            if (released) return;
            if (message instanceof PeerRequest) {
                try {
                    PeerRequest request = (PeerRequest) message;
                    PeerResponse response = dispatcher.dispatch(request);
                    if (response != null) {
                        if (response.isMatched()) {
                            start();
                            restartIfAlive();
                        }
                        send(response);
                    }
                } catch (Throwable e) {
                    log(Log.ERROR, Log.getStackTraceString(e));
                }
            } else if (message instanceof PeerResponse) {
                int seq = message.getSequence();
                PeerResponse response = (PeerResponse) message;
                short type = response.getType();
                if (type == 3) {
                    ResultCollector collector = pendingResults.remove(Integer.valueOf(seq));
                    if (collector != null) {
                        collector.complete(response, this);
                    }
                } else if (type == 4 || type == 5) {
                    StreamChannel ch = streams.get(seq);
                    if (ch != null) {
                        if (response.isMatched()) {
                            byte[] payload = response.getPayload();
                            try {
                                ch.write(payload, 0, payload.length, response.isBinary());
                            } catch (Throwable e) {
                                // A failed write is printed and the stream is left as is.
                                e.printStackTrace();
                            }
                        } else {
                            ch.setStatus(2);
                        }
                    }
                }
            }
        }

        @Override
        public void acknowledge() {
            rtcPeer.acknowledge();
        }

        @Override
        @SafeVarargs
        public final void sendSignal(String type, Pair<String, String>... extras) {
            ChannelInfo own = room.channel;
            if (own != null) {
                sendMessage(own, channel, type, extras);
            }
        }

        /**
         * Resetting connected to null makes the next updateState emit whatever the outcome is.
         */
        @Override
        public void createOffer() {
            rtcPeer.createOffer(this);
            connected = null;
        }

        @Override
        public int nextMessageId() {
            return rtcPeer.nextMessageId(this);
        }

        @Override
        public int getRetries() {
            return room.getRetryCount();
        }

        /**
         * Requests must carry this room's local session key; responses must carry this peer's role
         * in the high byte of their sequence.
         */
        @Override
        public boolean accepts(PeerMessage msg) {
            if (isReleased()) return false;
            if (msg instanceof PeerRequest) {
                PeerRequest request = (PeerRequest) msg;
                return request.getKey() == getSessionKey(false);
            } else if (msg instanceof PeerResponse) {
                byte role = RtcPeer.highByte(msg.getSequence());
                return getRole() == role;
            }
            return false;
        }

        /**
         * Cancels the pause task, queues removal from the shared RtcPeer on the socket thread,
         * flushes pending collectors, then closes streams and the dispatcher.
         */
        @Override
        synchronized public void release() {
            if (released)
                return;
            Disposable old = pauseTask;
            if (old != null) {
                old.dispose();
                pauseTask = null;
            }
            runOnSocketThread(() -> {
                synchronized (Peer.this) {
                    removeSession(rtcPeer, this);
                    released = true;
                }
            });
            for (ResultCollector collector : pendingResults.values()) {
                collector.flush();
            }
            pendingResults.clear();
            if (streams.size() > 0) {
                for (Object obj : streams.values()
                        .toArray()) {
                    try {
                        StreamChannel ch = (StreamChannel) obj;
                        ch.setCloseHandler(null);
                        ch.close();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                streams.clear();
            }
            dispatcher.close();
            // Set here as well because the queued removal may run later.
            released = true;
            Logger.error("RtcClient", "peer:" + channel + " released");
        }

        /**
         * A null reason removes the peer without a state report; kicks and failing message
         * handlers use this.
         */
        @Override
        public void disconnect(String reason) {
            if (reason != null) {
                updateState(false, reason);
            }
            room.removePeer(channel);
        }

        @Override
        public void answerOffer() {
            rtcPeer.answerOffer(this);
            connected = null;
        }

        @Override
        public void setRemoteSdp(SdpMessage message) {
            rtcPeer.setRemoteSdp(message);
        }

        /**
         * Does nothing once released, so a late message cannot schedule a new pause.
         */
        void restartIfAlive() {
            if (released)
                return;
            schedulePause();
            room.reset();
        }

        synchronized public boolean isReleased() {
            return released;
        }
    }

    /**
     * Async events run prepare on the calling thread and handle on the socket thread; sync events
     * run handle inline. The closed check runs before and after the hop, so events queued before a
     * socket was released are dropped.
     */
    private abstract class SocketEvent implements Emitter.Listener {

        private final String eventName;
        private final boolean async;
        private final SocketHandler handler;

        public SocketEvent(SocketHandler handler, String eventName) {
            this(handler, eventName, true, true);
        }

        /**
         * With getHandler false the event has no handler and is never treated as closed.
         */
        public SocketEvent(SocketHandler handler, String eventName, boolean async, boolean getHandler) {
            this.eventName = eventName;
            this.async = async;
            if (getHandler) {
                this.handler = handler;
            } else {
                this.handler = null;
            }
        }

        private boolean isHandlerClosed() {
            return this.handler != null ? this.handler.closed : false;
        }

        public abstract void handle(Object... data);

        protected void prepare(Object... data) {

        }

        @Override
        final public void call(Object... data) {
            if (isHandlerClosed()) return;
            log(Log.ERROR, eventName + ":" + Arrays.toString(data));
            if (!async) {
                handle(data);
                return;
            }
            prepare(data);
            runOnSocketThread(new Runnable() {

                @Override
                public void run() {
                    if (isHandlerClosed())
                        return;
                    handle(data);
                }
            });
        }
    }

    /**
     * One instance per socket; closed marks it stale so its listeners stop acting after the socket
     * is released.
     */
    private class SocketHandler {

        /**
         * Volatile because event threads and the socket thread read it while releaseSocket sets
         * it.
         */
        private volatile boolean closed = false;
        private final Map<String, MessageHandler> handlers = new HashMap<>();

        private void listenSocket(String event, Emitter.Listener listener) {
            socket.on(event, listener);
        }

        /**
         * Runs inline: re-signs for the reconnection attempt and releases every room's peers,
         * since their signaling channel is gone.
         */
        private final SocketEvent disconnectEvent = new SocketEvent(this, "onDisConnected", false, true) {

            @Override
            public void handle(Object... data) {
                refreshSign();
                peerManager.releaseAll();
            }
        };
        private final SocketEvent connectEvent = new SocketEvent(this, "onConnected", true, true) {

            @Override
            public void handle(Object... data) {
            }
        };
        /**
         * Runs inline so the query is fresh before each connection attempt.
         */
        private final SocketEvent connectingEvent = new SocketEvent(this, "onConnecting", false, true) {

            @Override
            public void handle(Object... data) {
                refreshSign();
            }
        };
        /**
         * Created without a handler, so it still re-signs after this handler is closed.
         */
        private final SocketEvent reconnectEvent = new SocketEvent(this, "onReconnect", false, false) {

            @Override
            public void handle(Object... data) {
                refreshSign();
            }
        };
        /**
         * prepare re-signs on the event thread before the hop, so the next retry uses a fresh
         * query even before handle runs.
         */
        private final SocketEvent connectErrorEvent = new SocketEvent(this, "onConnectError") {

            @Override
            protected void prepare(Object... data) {
                refreshSign();
            }

            @Override
            public void handle(Object... data) {
                if (data.length > 0 && data[0] instanceof EngineIOException) {
                    Throwable cause = ((EngineIOException) data[0]).getCause();
                    if (cause instanceof ProtocolException) {
                        String msg = cause.getMessage();
                        // A 401 is recognised only through the text of the ProtocolException's
                        // message.
                        if (msg != null && msg.contains("'401 Unauthorized'")) {
                            log(Log.ERROR, "401 Unauthorized");
                            // After a 401, online is FALSE and the socket is released without
                            // clearing rooms; from then on sendEvent sends nothing, and the
                            // network listener recreates the socket once the network is available.
                            online = false;
                            release(false, false);
                        }
                    }
                }
            }
        };
        private final SocketEvent joinedEvent = new SocketEvent(this, "onJoined") {

            // Parses a peer entry of the form "<uuid>-<scene>".
            private ChannelInfo parsePeer(String value) {
                if (value == null)
                    return null;
                int index = value.lastIndexOf("-");
                if (index < 0)
                    return null;
                try {
                    String uuid = value.substring(0, index);
                    int scene = Integer.parseInt(value.substring(index + 1));
                    return ChannelInfo.of(uuid, scene);
                } catch (Throwable e) {
                    return null;
                }
            }

            @Override
            public void handle(Object... data) {
                // The room is found by channel_no when present, otherwise by the channel and
                // scene.
                try {
                    JSONObject json = (JSONObject) data[0];
                    ChannelInfo channel = parseLocalId(json);
                    RoomHolder holder;
                    Byte no = null;
                    if (!json.isNull("channel_no")) {
                        no = (byte) json.getInt("channel_no");
                        holder = peerManager.getRoom(no);
                    } else {
                        holder = peerManager.findRoom(channel);
                    }
                    // A join for a room that no longer exists is answered with "leave".
                    if (holder == null) {
                        leave(channel);
                        return;
                    }
                    FlowStatistic flowStatistic = FlowStatistic.getInstance(holder.type);
                    String uuid = json.getString("uuid");
                    flowStatistic.setUuid(uuid);
                    App2.getInstance()
                            .getConfig()
                            .getUserStore()
                            .saveUuid(uuid);
                    if (!json.isNull("token")) {
                        String token = json.getString("token");
                        if (!TextUtils.isEmpty(token))
                            flowStatistic.setToken(token);
                    }
                    Boolean success = null;
                    if (json.has("code")) {
                        // A code of 0 counts as failure and any other value as success. With no
                        // code, success stays null: the join is accepted, but the room is not
                        // removed and startPreload is skipped.
                        success = json.getInt("code") == 0 ? false : true;
                    }
                    // Each listed peer gets a participant and an offer from this side.
                    if (success == null || success) {
                        holder.markJoined(channel);
                        if (!json.isNull("peers")) {
                            JSONArray peers = json.getJSONArray("peers");
                            for (int i = 0; i < peers.length(); i++) {
                                ChannelInfo other = parsePeer(peers.getString(i));
                                if (other != null) {
                                    holder.getOrCreateParticipant(other, true, true)
                                            .createOffer();
                                }
                            }
                        }
                        holder.updateJoinable();
                    }
                    if (success != null) {
                        // Only a failed join that names a channel number removes the room and its
                        // cache entry.
                        if (!success && no != null) {
                            peerManager.removeRoom(no);
                            CacheManager.getInstance()
                                    .remove(no);
                        }
                        startPreload();
                    }
                } catch (Throwable e) {
                    log(Log.ERROR, Log.getStackTraceString(e));
                }
            }
        };
        /**
         * Local id comes from channel and scene, remote id from from_uuid and from_scene; types
         * without a handler are ignored, and a handler that throws disconnects the peer without a
         * reason.
         */
        private final SocketEvent messageEvent = new SocketEvent(this, "onMessage") {

            @Override
            public void handle(Object... data) {
                try {
                    JSONObject json = (JSONObject) data[0];
                    String type = json.getString("type");
                    ChannelInfo from = parseLocalId(json);
                    ChannelInfo to = parseRemoteId(json);
                    Participant peer = peerManager.getOrCreatePeer(from, to, true, false);
                    if (peer != null) {
                        MessageHandler handler = handlers.get(type);
                        if (handler != null) {
                            try {
                                handler.handleMessage(peer, type, json);
                            } catch (Throwable e) {
                                peer.disconnect(null);
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        private final SocketEvent configEvent = new SocketEvent(this, "onConfig") {

            // Runs only on the first config; the set removes duplicate URLs, two fixed STUN
            // entries are always added, and URLs that fail to build are skipped.
            private void applyIceServers(P2pConfig c) {
                if (iceServers != null)
                    return;
                List<String> list = c.getStunServers();
                Set<String> set = new HashSet<>();
                if (list != null && !list.isEmpty()) {
                    set.addAll(list);
                }
                set.add("stun:stun.ideasip.com");
                set.add("stun:stun.schlund.de");
                List<PeerConnection.IceServer> iceServers = new ArrayList<>();
                for (String url : set) {
                    try {
                        iceServers.add(PeerConnection.IceServer.builder(url).createIceServer());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                RtcClient.this.
                        iceServers = iceServers;
            }

            @Override
            public void handle(Object... data) {
                try {
                    boolean firstLaunch = config == null;
                    // parse is told whether ICE servers are still unset, that is, whether this is
                    // the first config to supply them.
                    P2pConfig c = P2pConfig.parse((JSONObject) data[0], iceServers == null);
                    config = c;
                    CacheManager.getInstance()
                            .setMaxCacheSize(c.getMaxChannel());
                    applyIceServers(c);
                    // From here isOnline or isOffline holds, depending on whether p2p is enabled.
                    RtcClient.this.online = c.isP2pEnabled();
                    App2.getInstance()
                            .getConfig()
                            .getUserStore()
                            .saveConfig(c);
                    FlowStatistic.setReportInterval(c.getFlowReportInterval());
                    FlowStatistic.setReportHost(c.getReportHost());
                    peerManager.setRetryDelay(c.getCacheReportInterval());
                    // Online applies the connection limit; offline releases the socket but keeps
                    // the rooms, leaving the network listener to recreate it.
                    if (isOnline()) {
                        peerManager.setMaxConnections(c.getSection());
                    } else if (isOffline()) {
                        release(false, false);
                    }
                    // The preloader delay and the first preload happen only for the first config
                    // this client receives.
                    if (firstLaunch) {
                        P2pPreloader.getInstance()
                                .setDelayMs(c.getSendCache());
                        startPreload();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        /**
         * Arguments are channel uuid, peer uuid, channel scene and peer scene; scenes may be
         * Integers or numeric strings. Lookup never creates a peer.
         */
        private final SocketEvent kickPeerEvent = new SocketEvent(this, "onKickPeer") {

            private int toInt(Object value) {
                if (value instanceof Integer) {
                    return (int) value;
                }
                return Integer.parseInt(value.toString());
            }

            @Override
            public void handle(Object... data) {
                try {
                    String channelUuid = data[0].toString();
                    String peerUuid = data[1].toString();
                    int channelScene = toInt(data[2]);
                    int peerScene = toInt(data[3]);
                    Participant peer = peerManager.getOrCreatePeer(ChannelInfo.of(channelUuid, channelScene), ChannelInfo.of(peerUuid, peerScene), false, false);
                    if (peer != null) {
                        peer.disconnect(null);
                    } else {
                        Logger.error("RtcClient", "kick peer not found");
                    }
                } catch (Throwable e) {
                    Logger.error("RtcClient", Log.getStackTraceString(e));
                }
            }
        };

        /**
         * Disconnects before marking closed, so listeners run during the disconnect still see the
         * handler open.
         */
        private void closeSocket() {
            socket.disconnect();
            closed = true;
        }

        /**
         * Maps message types to their handlers; other types are ignored by messageEvent.
         */
        private SocketHandler() {
            handlers.put("offer", new OfferHandler());
            handlers.put("answer", new AnswerHandler());
            handlers.put("candidate", new CandidateHandler());
            handlers.put("reusing", new ReusingHandler());
        }
    }

    private class AnswerHandler implements MessageHandler {

        @Override
        public void handleMessage(Participant peer, String eventName, JSONObject data) {
            try {
                peer.setRemoteSdp(new SdpMessage(eventName, data.getString("sdp")));
            } catch (Throwable e) {
                log(Log.ERROR, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * The remote SDP must be set before answering, since the answer is created against it.
     */
    private class OfferHandler implements MessageHandler {

        @Override
        public void handleMessage(Participant peer, String eventName, JSONObject data) {
            try {
                peer.setRemoteSdp(new SdpMessage(eventName, data.getString("sdp")));
                peer.answerOffer();
            } catch (Throwable e) {
                log(Log.ERROR, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * The line index arrives as a string and is parsed; a parse error is logged and the candidate
     * dropped.
     */
    private class CandidateHandler implements MessageHandler {

        @Override
        public void handleMessage(Participant peer, String eventName, JSONObject data) {
            if (peer != null) {
                try {
                    peer.addIceCandidate(new IceCandidate(data.getString("sdp_mid"), Integer.parseInt(data.getString("sdp_mline_index")), data.getString("candidate")));
                } catch (Throwable e) {
                    log(Log.ERROR, Log.getStackTraceString(e));
                }
            }
        }
    }

    private static class ReusingHandler implements MessageHandler {

        @Override
        public void handleMessage(Participant peer, String eventName, JSONObject data) {

        }
    }
}
