/*
 * Collects one room's state for display. Volatile fields hold the room's cache, name, id and
 * active flag. A synchronized map holds one integer state per channel. toString reads everything
 * under the same lock as the map's writers.
 */
package app.stats;

import app.model.ChannelInfo;
import app.network.CacheInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一个房间及其参与者状态的监控记录, 推送到 App2 的 StatsRegistry。
 */
public final class StatsRecorder {
    private final byte type;
    private volatile CacheInfo cache;
    private volatile String roomName;
    private volatile ChannelInfo roomId;
    private volatile boolean active;
    /**
     * LinkedHashMap keeps channels in the order they were first added. update keeps an existing
     * channel in its position.
     */
    private final Map<ChannelInfo, Integer> states = new LinkedHashMap<>();

    public StatsRecorder(byte type) {
        this.type = type;
    }

    public void setCache(CacheInfo cache) {
        this.cache = cache;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setRoomId(ChannelInfo roomId) {
        this.roomId = roomId;
    }

    public synchronized void addChannel(ChannelInfo channel) {
        // A channel starts at state 0, and adding it again resets any earlier state.
        states.put(channel, 0);
    }

    public synchronized void removeChannel(ChannelInfo channel) {
        states.remove(channel);
    }

    public synchronized void update(ChannelInfo channel, int state) {
        states.put(channel, state);
    }

    public synchronized void removeParticipant(ChannelInfo channel) {
        states.remove(channel);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public synchronized String toString() {
        return "StatsRecorder{type=" + type + ", room=" + roomName + ", id=" + roomId + ", active=" + active
                + ", cache=" + (cache != null) + ", peers=" + states + '}';
    }
}
