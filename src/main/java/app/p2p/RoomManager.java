/*
 * Keeps one RoomHolder per type byte, plus the settings rooms read from it: the RtcClient, the
 * participant factory, the refresh delay, the rejoin delay and the connection limit used in
 * reports. Setting the refresh delay or the connection limit pushes the change to every room, by
 * rescheduling its refresh loop or trying a rejoin. Rooms that have a room name are exposed as
 * sessions under the client lock, which clearRoom also holds.
 */
package app.p2p;

import app.util.Logger;

import app.model.ChannelInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class RoomManager implements SessionListProvider {
    final RtcClient client;
    final RoomHolder.PeerFactory factory;
    private final Map<Byte, RoomHolder> rooms = new ConcurrentHashMap<>();
    /**
     * -1 keeps every refresh loop off until a positive delay is set.
     */
    int retryDelay = -1;
    int rejoinDelay = 2;
    int maxConnections = 5;

    RoomManager(RtcClient client, RoomHolder.PeerFactory factory) {
        this.client = client;
        this.factory = factory;
    }

    void releaseAll() {
        for (RoomHolder holder : rooms.values()) {
            holder.clearRoom();
        }
    }

    /**
     * Finds the room by the first channel, then the participant by the second; paused is passed
     * on to a new participant.
     */
    Participant getOrCreatePeer(ChannelInfo first, ChannelInfo second, boolean create, boolean paused) {
        RoomHolder holder = findRoom(first);
        if (holder != null) {
            return holder.getOrCreateParticipant(second, create, paused);
        }

        return null;
    }

    RoomHolder getOrCreateRoom(byte type) {
        RoomHolder holder = rooms.get(type);

        if (holder == null) {
            holder = new RoomHolder(this, type);
            rooms.put(type, holder);
        }

        return holder;
    }

    /**
     * Linear scan over the rooms' joined channels; it logs and returns null when no room has that
     * channel.
     */
    RoomHolder findRoom(ChannelInfo channel) {
        for (RoomHolder holder : rooms.values()) {
            if (channel.equals(holder.channel)) {
                return holder;
            }
        }

        Logger.error("Rooms", "not found room:" + channel);
        return null;
    }

    RoomHolder getRoom(byte type) {
        return rooms.get(type);
    }

    void clear() {
        releaseAll();
        rooms.clear();
    }

    void removeRoom(byte type) {
        RoomHolder holder = rooms.remove(type);

        if (holder != null) {
            holder.clearRoom();
            onCleared();
        }
    }

    @Override
    public List<SessionListProvider.Session> getSessions() {
        // Same lock as RoomHolder.clearRoom, so a room is never listed mid-teardown.
        synchronized (client) {
            List<SessionListProvider.Session> sessions = new ArrayList();

            for (RoomHolder holder : rooms.values()) {
                if (holder.roomId != null) {
                    sessions.add(holder);
                }
            }

            return sessions;
        }
    }

    void setRetryDelay(int delay) {
        retryDelay = delay;
        for (RoomHolder holder : rooms.values()) {
            holder.refresh();
        }
    }

    /**
     * Called after a room is paused or removed; its body is empty.
     */
    void onCleared() {
    }

    /**
     * Each room may rejoin right away, since a rejoin report carries the new limit.
     */
    void setMaxConnections(int max) {
        this.maxConnections = max;
        for (RoomHolder holder : rooms.values()) {
            holder.tryRejoin();
        }
    }
}
