/*
 * Runs the lifecycle of one room, for a single type byte, and of the participants in it.
 * updateRoom records the room name and cache info and schedules a join through RtcClient after the
 * manager's rejoin delay. markJoined, called with the joined channel, starts a periodic report
 * loop (refresh) and a pause timer that tears the room down when it fires. send fans a request out
 * to every participant and blocks on a latch-based collector until one matches or the timeout
 * ends. Room state is mirrored to CacheManager and the stats registry as it changes.
 */
package app.p2p;

import android.os.SystemClock;
import android.text.TextUtils;

import app.network.CacheInfo;
import app.network.CacheManager;
import app.util.Disposable;
import app.util.Logger;

import app.model.ChannelInfo;
import app.stats.StatsRecorder;
import app.p2p.protocol.PeerRequest;
import app.p2p.protocol.PeerResponse;
import app.core.App2;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Per-type room: up to 5 participants, the room id used as session peer id, and its scheduled
 * retry, refresh and pause tasks.
 */
final class RoomHolder implements SessionListProvider.Session {
    /**
     * Set by markJoined and reset by clearRoom, so a repeated markJoined for the same channel
     * restarts the timers only after a clear.
     */
    private volatile boolean initialized;
    private final ConcurrentMap<ChannelInfo, Participant> participants;
    /**
     * Pending delayed join from scheduleRetry. It is null while none is queued, which updateRoom
     * reads as no retry pending.
     */
    private Disposable retryTask;
    /**
     * Delay the refresh loop was last scheduled with. It starts at -1, so the first positive delay
     * always schedules.
     */
    private int lastRetryDelay;
    /**
     * Set when a join fails or the room is cleared, and cleared on a successful join or when a new
     * retry is scheduled; tryRejoin acts only while it is set.
     */
    private volatile boolean needsRejoin;
    private volatile boolean paused;
    /**
     * Gate read by canAcceptParticipant. onPaused and resetJoinable close it; updateJoinable
     * reopens it while fewer than 5 participants remain.
     */
    private boolean joinable;
    private Disposable refreshTask;
    private Disposable pauseTask;
    /**
     * elapsedRealtime of the last pause scheduling, or -1 when none, used for the 3 s cooldown in
     * schedulePause.
     */
    private long lastAttempt;
    final byte type;
    final RtcClient client;
    final RoomManager manager;
    private final ReportBuilder reportBuilder;
    private final StatsRecorder stats;
    final PeerFactory factory;
    /**
     * Room name handed to the client; volatile because scheduled tasks and RoomManager.getSessions
     * read it.
     */
    volatile String roomId;
    /**
     * Joined channel, set by markJoined and nulled by clearRoom; canReport and the stats
     * registration depend on it being non-null.
     */
    ChannelInfo channel;
    private volatile boolean pendingDispatch;
    private volatile int retryCount;

    RoomHolder(RoomManager manager, byte type) {
        this.initialized = false;
        this.participants = new ConcurrentHashMap<>();
        this.lastRetryDelay = -1;
        this.needsRejoin = false;
        this.paused = false;
        this.lastAttempt = -1L;
        this.type = type;
        this.manager = manager;
        this.client = manager.client;
        this.factory = manager.factory;
        this.reportBuilder = new ReportBuilder(this);
        this.stats = new StatsRecorder(type);
    }

    /**
     * Run by the pause timer: marks the room paused, blocks new participants, and tears all
     * participants down.
     */
    synchronized void onPaused() {
        this.paused = true;
        this.joinable = false;
        clearRoom();
        manager.onCleared();
    }

    /**
     * Only valid after markJoined has set channel; derived from the channel's hashCode.
     */
    int getSessionKey() {
        return channel.hashCode();
    }

    /**
     * Decides between a stats-only update and a full teardown-and-rejoin for the given room name
     * and cache info.
     */
    void updateRoom(String roomName, CacheInfo cacheInfo) {
        // Same room, not paused and no retry pending means only the stats need refreshing.
        boolean unchanged = Objects.equals(roomName, roomId) && !paused && retryTask == null;
        // Cache info is recorded before the check. A false result from updateCache clears the room
        // and forces the full path.
        stats.setCache(cacheInfo);
        if (!reportBuilder.updateCache(cacheInfo)) {
            clearRoom();
            unchanged = false;
        }

        // On the unchanged path only the room name is reapplied to stats, which are re-registered
        // if the room has a channel.
        if (unchanged) {
            stats.setRoomName(roomName);

            if (channel != null) {
                App2.getInstance().getConfig().getStatsRegistry().add(stats);
            }
            return;
        }

        cancelRetry();

        // Offline: record a failed join so needsRejoin lets tryRejoin retry later.
        if (client.isOffline()) {
            joinFailed(roomName);
            unregisterCache(true);
            return;
        }

        // A new room name clears the old room before the join is scheduled; a first name is just
        // recorded.
        if (roomId != null && !roomId.equals(roomName)) {
            roomId = roomName;
            stats.setRoomName(roomName);
            clearRoom();
        } else if (roomId == null) {
            roomId = roomName;
            stats.setRoomName(roomName);
        }

        // Every changed path that is online ends with a fresh delayed join, replacing any earlier
        // one.
        scheduleRetry();
        unregisterCache(true);
    }

    void refresh() {
        if (channel == null) {
            return;
        }
        Disposable prev = refreshTask;
        final int delay = manager.retryDelay;

        // Skips when a task for the same delay is already pending, so repeated calls with one
        // value keep a single loop.
        if (lastRetryDelay == delay && prev != null) {
            return;
        }

        // A non-positive delay, such as the manager's initial -1, leaves the loop off.
        if (delay <= 0) {
            return;
        }

        lastRetryDelay = delay;
        refreshTask = client.schedule(() -> {
            // The handle is cleared before reporting, so the nested refresh call sees no pending
            // task and reschedules. The loop stops the first time client.report returns false.
            refreshTask = null;

            if (client.report(type)) {
                refresh();
            }
        }, delay);
    }

    /**
     * All three must hold; e.g. with 5 participants it refuses even while joinable.
     */
    boolean canAcceptParticipant() {
        return this.joinable && this.participants.size() < 5 && !this.reportBuilder.cacheEnabled;
    }

    /**
     * Only ever reopens the gate; closing it is left to onPaused and resetJoinable.
     */
    void updateJoinable() {
        if (this.participants.size() < 5) {
            this.joinable = true;
        }
    }

    private void scheduleRetry() {
        cancelRetry();

        // Cleared so tryRejoin does not start a second join while this one is queued.
        needsRejoin = false;

        retryTask = client.schedule(new Runnable() {
            @Override
            public void run() {
                retryTask = null;
                // roomId is read when the task fires, so a name set after scheduling is the one
                // joined.
                tryJoin(roomId);
            }
        }, manager.rejoinDelay);
    }

    /**
     * A failed join sets needsRejoin so tryRejoin can retry it.
     */
    private void tryJoin(String roomId) {
        this.roomId = roomId;

        if (client.join(this)) {
            needsRejoin = false;
            return;
        }

        joinFailed(roomId);
    }

    private void joinFailed(String roomId) {
        // Counts every failed attempt, including offline ones from updateRoom.
        retryCount++;
        Logger.error("Room", "join:" + roomId + " connect fail");

        this.roomId = roomId;
        needsRejoin = true;
    }

    private void unregisterCache(boolean cleared) {
        String roomId = this.roomId;
        CacheInfo cacheInfo = reportBuilder.cacheInfo;

        // Both a room name and cache info are needed, because the CacheManager key is built from
        // the name and the cache type.
        if (roomId == null || cacheInfo == null) {
            return;
        }

        // Joining paths pass true, which sends false; clearRoom passes false, which sends true.
        CacheManager.getInstance().unregisterTask(ChannelInfo.of(roomId, cacheInfo.getType()), !cleared);
    }

    private void cancelRetry() {
        Disposable task = retryTask;
        if (task != null) {
            task.dispose();
            retryTask = null;
        }
    }

    /**
     * Also resets lastAttempt, so the next schedulePause is not held back by the 3 s cooldown.
     */
    private synchronized void cancelPause() {
        Disposable task = pauseTask;
        if (task != null) {
            task.dispose();
            pauseTask = null;
        }
        lastAttempt = -1L;
    }

    private void cancelRefresh() {
        Disposable task = refreshTask;
        if (task != null) {
            task.dispose();
            refreshTask = null;
        }
    }

    /**
     * Builds the join report from the room name, type and the manager's connection limit, then
     * marks stats active and pushes them if the room is joined.
     */
    JSONObject buildJoinPayload() throws Throwable {
        JSONObject report = reportBuilder.buildReport(roomId, type, manager.maxConnections);
        activateStats();

        return report;
    }

    /**
     * Like buildJoinPayload, but uses the cache report, which takes only the connection limit.
     */
    JSONObject buildReport() throws Throwable {
        JSONObject report = reportBuilder.buildCacheReport(manager.maxConnections);
        activateStats();

        return report;
    }

    // asks every participant for the key and waits for the first matching answer
    PeerResponse send(String key) {
        // A null or empty key returns code -1 without contacting any participant.
        if (TextUtils.isEmpty(key)) {
            return PeerResponse.withCode((short) -1);
        }
        long start = SystemClock.elapsedRealtime();
        // reset resumes a paused room or pushes the pause deadline out (at most once per 3 s), so
        // each lookup keeps the room alive.
        reset();
        // Iterating a snapshot keeps the loop stable while participants are added or removed
        // concurrently.
        Object[] snapshot = participants.values().toArray();
        CountDownLatchWrapper collector = new CountDownLatchWrapper();
        int sent = 0;
        for (Object item : snapshot) {
            Participant participant = (Participant) item;
            // Only participants whose handleRequest returns true are counted, and the collector
            // waits for exactly that many answers.
            if (participant.handleRequest(new PeerRequest((short) 1, key, participant.getSessionKey(true), participant.nextMessageId()), collector)) {
                sent++;
            }
        }
        if (sent > 0) {
            // Returns when all counted answers arrive, one matches, a flush comes, or the scaled
            // timeout ends.
            collector.awaitCompletion(sent);
            PeerResponse response = collector.getResponse();
            if (response.isMatched()) {
                Participant matched = response.getMatchedParticipant();
                if (matched != null) {
                    // Only the participant that matched is started.
                    matched.start();
                }
            }
            // Cost time is the milliseconds elapsed since entry, including the reset and the wait.
            response.setCostTime((int) (SystemClock.elapsedRealtime() - start));
            return response;
        }
        // No participant took the request: the same -1 code as for an empty key.
        return PeerResponse.withCode((short) -1);
    }

    /**
     * paused is still true while updateRoom runs, so it never takes the unchanged path and
     * always schedules a fresh join; paused is cleared only afterwards.
     */
    synchronized void resumeRoom() {
        client.resume();
        if (roomId != null && reportBuilder.cacheInfo != null) {
            updateRoom(roomId, reportBuilder.cacheInfo);
        }
        paused = false;
    }

    /**
     * Prefers the cache type, falls back to the joined channel's scene, and returns 0 when neither
     * exists.
     */
    int getChannelCode() {
        CacheInfo cacheInfo = this.reportBuilder.cacheInfo;
        if (cacheInfo != null) {
            return cacheInfo.getType();
        }
        ChannelInfo channelInfo = this.channel;
        return channelInfo != null ? channelInfo.getScene() : 0;
    }

    /**
     * A first or different channel starts fresh (a different one clears the old room first); the
     * same channel only refreshes and starts the pause timer again after clearRoom reset
     * initialized.
     */
    synchronized void markJoined(ChannelInfo channel) {
        stats.setRoomId(channel);

        if (this.channel == null) {
            this.channel = channel;
            unregisterCache(true);
            refresh();
            startPauseTimer();
        } else if (!this.channel.equals(channel)) {
            clearRoom();
            this.channel = channel;
            unregisterCache(true);
            refresh();
            startPauseTimer();
        } else if (!initialized) {
            refresh();
            startPauseTimer();
        }
        // Set on every path, so further calls with the same channel do nothing until clearRoom
        // resets it.
        initialized = true;
    }

    void removePeer(ChannelInfo key) {
        Participant participant = participants.remove(key);
        if (participant != null) {
            participant.release();
            stats.removeChannel(key);
            // Removing a participant frees a slot, so joinable is reopened for the next one.
            updateJoinable();
            syncStats();
        }
    }

    void clearRoom() {
        // Takes the client lock, the same one RoomManager.getSessions holds, so a session list
        // never sees a half-cleared room.
        synchronized (client) {
            unregisterCache(false);

            for (Participant participant : participants.values()) {
                participant.release();
                stats.removeChannel(participant.getId());
            }

            participants.clear();
            // With the map already empty, this registers a not-subscribed status, provided cache
            // info and a room name exist.
            updateStatus(false);

            if (channel != null) {
                client.leave(channel);
            }

            if (channel != null) {
                App2.getInstance().getConfig().getStatsRegistry().remove(stats);
            }

            // Retry and refresh tasks are cancelled here, but the pause timer is left as it is.
            cancelRetry();
            cancelRefresh();
            // Marks the room for tryRejoin. roomId and cache info stay, so it can rejoin the same
            // room.
            needsRejoin = true;
            initialized = false;
            channel = null;
        }
    }

    @Override
    public String getPeerId() {
        return roomId;
    }

    /**
     * Rejoins only with cache info, a pending rejoin, and a room that is not paused.
     */
    void tryRejoin() {
        if (reportBuilder.cacheInfo == null) {
            return;
        }
        if (needsRejoin && !isPaused() && client.join(this)) {
            unregisterCache(true);
            needsRejoin = false;
        }
    }

    /**
     * Paused rooms are torn down; others register stats and schedule the pause timer.
     */
    private void startPauseTimer() {
        if (isPaused()) {
            clearRoom();
        } else {
            App2.getInstance().getConfig().getStatsRegistry().add(stats);
            schedulePause();
        }
    }

    private void syncStats() {
        if (channel != null) {
            App2.getInstance().getConfig().getStatsRegistry().update(stats);
        }
    }

    private void activateStats() {
        stats.setActive(true);
        syncStats();
    }

    /**
     * Records the participant's new state and passes state 2 on as subscribed; for any other
     * state, updateStatus scans the rest.
     */
    void onPeerStateChanged(Participant participant) {
        stats.update(participant.getId(), participant.getState());
        syncStats();
        updateStatus(participant.getState() == 2);
    }

    void onParticipantRemoved(Participant participant) {
        stats.removeParticipant(participant.getId());
        syncStats();
    }

    void updateStatus(boolean subscribed) {
        boolean status = subscribed;

        // A false argument is overridden when any participant is in state 2; e.g. one such
        // participant keeps the room registered as subscribed.
        if (!subscribed) {
            for (Participant participant : participants.values()) {
                if (participant.getState() == 2) {
                    status = true;
                    break;
                }
            }
        }

        CacheInfo cacheInfo = this.reportBuilder.cacheInfo;
        String roomId = this.roomId;

        if (cacheInfo == null || roomId == null) {
            return;
        }

        CacheManager.getInstance().registerTask(ChannelInfo.of(roomId, cacheInfo.getType()), status);
    }

    private synchronized void schedulePause() {
        long now = SystemClock.elapsedRealtime();
        final long cooldown = 3000L;
        // Calls within 3000 ms of the last scheduling are ignored. E.g. with a schedule at t=0, a
        // call at t=2000 keeps the old deadline, while one at t=3500 replaces it.
        if (lastAttempt != -1L && now - lastAttempt < cooldown) {
            return;
        }

        // cancelPause resets lastAttempt, which is then set to now for this schedule.
        cancelPause();
        lastAttempt = now;
        pauseTask = client.schedule(new Runnable() {
            @Override
            public void run() {
                // Clears its own handle and the cooldown before onPaused, so a later call can
                // schedule anew.
                RoomHolder.this.pauseTask = null;
                RoomHolder.this.lastAttempt = -1L;
                RoomHolder.this.onPaused();
            }
        }, client.getPauseTimeout());
    }

    Participant getOrCreateParticipant(ChannelInfo key, boolean create, boolean paused) {
        Participant participant = participants.get(key);

        if (participant != null) {
            return participant;
        } else if (!create) {
            return null;
        }

        // A new participant gets the paused flag and is recorded in stats with its initial state;
        // capacity is not checked here.
        participant = factory.create(key, this, paused);
        participants.put(key, participant);
        stats.addChannel(key);
        stats.update(key, participant.getState());
        syncStats();

        return participant;
    }

    boolean canReport() {
        return channel != null;
    }

    /**
     * A participant that starts exchanging data owes the server a dispatch after the next report.
     */
    void onPeerStart(Participant participant) {
        pendingDispatch = true;
    }

    boolean hasPendingDispatch() {
        return pendingDispatch;
    }

    void clearPending() {
        pendingDispatch = false;
    }

    /**
     * Failed join attempts of this room.
     */
    int getRetryCount() {
        return retryCount;
    }

    void resetJoinable() {
        joinable = false;
    }

    synchronized boolean isPaused() {
        return paused;
    }

    /**
     * Paused rooms are resumed, which rejoins and clears paused; otherwise a pause is
     * scheduled, subject to the cooldown.
     */
    void reset() {
        if (isPaused()) {
            resumeRoom();
        } else {
            schedulePause();
        }
    }

    /**
     * Builds a participant for a channel in the given room; RoomManager supplies it to every room.
     */
    interface PeerFactory {
        Participant create(ChannelInfo channelInfo, RoomHolder holder, boolean paused);
    }

    /**
     * Collects answers for one send call. Answers can arrive before awaitCompletion creates the
     * latch, so they are counted in beforeCountDownNum and the latch is sized to the rest.
     * afterCountDownNum counts releases, so a match or flush can release exactly what is left of
     * countDownCount and wake the waiter at once.
     */
    private static class CountDownLatchWrapper implements ResultCollector {
        private final Map<Participant, PeerRequest> registered;
        private volatile CountDownLatch latch;
        private int beforeCountDownNum;
        private boolean success;
        private volatile int afterCountDownNum;
        private volatile int countDownCount;
        private volatile boolean finished;
        /**
         * Last answer seen until one matches; after a match it stays the matched answer.
         */
        private volatile PeerResponse response;

        private CountDownLatchWrapper() {
            this.beforeCountDownNum = 0;
            this.success = false;
            this.afterCountDownNum = 0;
            this.finished = false;
            this.registered = new HashMap<>();
        }

        @Override
        public synchronized void flush() {
            // Releases every count still held, waking awaitCompletion early; before any latch
            // exists both counters are 0 and it returns.
            int n = this.countDownCount - this.afterCountDownNum;
            if (n <= 0) {
                return;
            }
            if (this.latch != null) {
                int i = 0;
                while (i < n) {
                    this.latch.countDown();
                    this.afterCountDownNum += 1;
                    i += 1;
                }
            }
        }

        @Override
        public synchronized void register(Participant participant, PeerRequest request) {
            registered.put(participant, request);
        }

        @Override
        public synchronized void complete(PeerResponse response, Participant participant) {
            // Answers that arrive after awaitCompletion has returned are ignored.
            if (finished) {
                return;
            }
            // Every participant that answers in time is marked as not timed out.
            participant.setTimedOut(false);
            // Once a match is found, later answers only drop their registration.
            if (success) {
                registered.remove(participant);
                return;
            }
            this.response = response;
            PeerRequest request = registered.remove(participant);
            // A match counts only if this participant had registered its request.
            if (response.isMatched() && request != null) {
                response.setMatch(participant, request);
                success = true;
            }
            // With no latch yet the answer is only counted, so the latch is built smaller; e.g. 3
            // sent and 1 early answer give a latch of 2.
            if (latch == null) {
                ++beforeCountDownNum;
            } else if (success) {
                final int n = countDownCount - afterCountDownNum;
                if (n <= 0) {
                    return;
                }
                for (int i = 0; i < n; i = i + 1) {
                    latch.countDown();
                    ++afterCountDownNum;
                }
            } else {
                latch.countDown();
                ++afterCountDownNum;
            }
        }

        public void awaitCompletion(int count) {
            CountDownLatch newLatch = null;
            synchronized (this) {
                int n = count - beforeCountDownNum;
                // No latch is built when a match already arrived or every answer is already in.
                if (!success && n > 0) {
                    newLatch = new CountDownLatch(n);
                    latch = newLatch;
                    countDownCount = n;
                }
            }
            if (newLatch != null) {
                try {
                    long timeout = App2.getInstance().getConfig().getLatchTimeout();
                    float scale = App2.getInstance().getScale();
                    // The timeout shrinks as scale rises above 1 and has a 50 ms floor. E.g. 1000
                    // ms at scale 2 becomes 650 ms, while at scale 1 it stays 1000 ms.
                    timeout = Math.max((int) (timeout * (1.0F - (scale - 1.0F) * 0.35F)), 50);
                    newLatch.await(timeout, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            synchronized (this) {
                // From here complete ignores late answers, so the response no longer changes.
                finished = true;
            }
        }

        public PeerResponse getResponse() {
            if (response == null) {
                // With no answer at all, an empty response is returned, which send still stamps
                // with its cost time.
                return PeerResponse.empty();
            }
            return response;
        }

        @Override
        public String toString() {
            return "CountDownLatchWrapper{beforeCountDownNum=" + beforeCountDownNum + ", success=" + success + ", afterCountDownNum=" + afterCountDownNum + ", countDownCount=" + countDownCount + '}';
        }
    }
}
