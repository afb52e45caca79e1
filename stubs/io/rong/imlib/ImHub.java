/*
 * Stand-in for the RongCloud IM service (io.rong.*): the in-process hub behind the client stand-in.
 * It holds the tokens the app server registered, the connected sessions (one per user; a second
 * connect with the same user kicks the first), and the chat rooms with their members and key-value
 * entries. The API-server stand-in uses it as a real server uses the IM server API (tokens, rooms,
 * entries, destroy); tests may connect further sessions to act as other members.
 */
package io.rong.imlib;

import io.rong.imlib.model.ChatRoomMemberAction;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ImHub {
    /** What a connected client hears from the hub. */
    public interface Listener {
        void onMessage(Message message);

        void onMemberActions(String roomId, List<ChatRoomMemberAction> actions);

        void onKvUpdate(String roomId, Map<String, String> entries);

        void onKvRemove(String roomId, Map<String, String> entries);

        void onDestroyed(String roomId);

        void onKicked();
    }

    /** One connected client. */
    public final class Session {
        public final String userId;
        final Listener listener;
        final Set<String> rooms = new LinkedHashSet<>();
        boolean open = true;

        Session(String userId, Listener listener) {
            this.userId = userId;
            this.listener = listener;
        }

        /** Joins an existing room; false when there is no such room. */
        public boolean join(String roomId) {
            List<Session> others;
            synchronized (ImHub.this) {
                Room room = room(roomId);
                if (room == null || !open) {
                    return false;
                }
                others = new ArrayList<>(room.members);
                room.members.add(this);
                rooms.add(roomId);
            }
            List<ChatRoomMemberAction> join = Collections.singletonList(
                    new ChatRoomMemberAction(userId, ChatRoomMemberAction.ChatRoomMemberActionType.CHAT_ROOM_MEMBER_JOIN));
            for (Session other : others) {
                if (other != this) {
                    other.listener.onMemberActions(roomId, join);
                }
            }
            return true;
        }

        public void quit(String roomId) {
            List<Session> others;
            Map<String, String> removed = new LinkedHashMap<>();
            synchronized (ImHub.this) {
                Room room = room(roomId);
                rooms.remove(roomId);
                if (room == null || !room.members.remove(this)) {
                    return;
                }
                for (Map.Entry<String, String> owner : new ArrayList<>(room.autoDelete.entrySet())) {
                    if (owner.getValue().equals(userId)) {
                        removed.put(owner.getKey(), room.entries.remove(owner.getKey()));
                        room.autoDelete.remove(owner.getKey());
                    }
                }
                others = new ArrayList<>(room.members);
            }
            List<ChatRoomMemberAction> quit = Collections.singletonList(
                    new ChatRoomMemberAction(userId, ChatRoomMemberAction.ChatRoomMemberActionType.CHAT_ROOM_MEMBER_QUIT));
            for (Session other : others) {
                other.listener.onMemberActions(roomId, quit);
                if (!removed.isEmpty()) {
                    other.listener.onKvRemove(roomId, removed);
                }
            }
        }

        /** Delivers to the room's other members; false when this session is not in the room. */
        public boolean send(Message message) {
            List<Session> others;
            synchronized (ImHub.this) {
                Room room = room(message.getTargetId());
                if (room == null || !room.members.contains(this)) {
                    return false;
                }
                others = new ArrayList<>(room.members);
            }
            message.setSenderUserId(userId);
            for (Session other : others) {
                if (other != this) {
                    other.listener.onMessage(message);
                }
            }
            return true;
        }

        /** Sets an entry as this member; false when not in the room. */
        public boolean setEntry(String roomId, String key, String value, boolean autoDelete) {
            synchronized (ImHub.this) {
                Room room = room(roomId);
                if (room == null || !room.members.contains(this)) {
                    return false;
                }
                if (autoDelete) {
                    room.autoDelete.put(key, userId);
                }
            }
            putEntry(roomId, key, value);
            return true;
        }

        public Map<String, String> entries(String roomId) {
            synchronized (ImHub.this) {
                Room room = room(roomId);
                return room == null ? null : new LinkedHashMap<>(room.entries);
            }
        }

        public void close() {
            for (String roomId : new ArrayList<>(rooms)) {
                quit(roomId);
            }
            synchronized (ImHub.this) {
                open = false;
                if (sessions.get(userId) == this) {
                    sessions.remove(userId);
                }
            }
        }
    }

    private static final class Room {
        final Set<Session> members = new LinkedHashSet<>();
        final Map<String, String> entries = new LinkedHashMap<>();
        /** key → the member whose quit removes it */
        final Map<String, String> autoDelete = new HashMap<>();
    }

    private static final ImHub INSTANCE = new ImHub();

    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Room> rooms = new HashMap<>();

    private ImHub() {
    }

    public static ImHub get() {
        return INSTANCE;
    }

    private Room room(String roomId) {
        return roomId == null ? null : rooms.get(roomId);
    }

    /** Server API: a token for the user (the same user always gets the same token). */
    public synchronized String registerToken(String userId) {
        String token = "im-" + userId;
        tokens.put(token, userId);
        return token;
    }

    /** Connects with a token; null when the token is unknown. */
    public Session connect(String token, Listener listener) {
        Session old;
        Session session;
        synchronized (this) {
            String userId = token == null ? null : tokens.get(token);
            if (userId == null) {
                return null;
            }
            old = sessions.get(userId);
            session = new Session(userId, listener);
            sessions.put(userId, session);
        }
        if (old != null) {
            old.close();
            old.listener.onKicked();
        }
        return session;
    }

    /** Server API: creates a room (kept if it exists). */
    public synchronized void createRoom(String roomId) {
        if (!rooms.containsKey(roomId)) {
            rooms.put(roomId, new Room());
        }
    }

    /** Server API: sets an entry and tells every member. */
    public void putEntry(String roomId, String key, String value) {
        List<Session> members;
        synchronized (this) {
            Room room = room(roomId);
            if (room == null) {
                return;
            }
            room.entries.put(key, value);
            members = new ArrayList<>(room.members);
        }
        Map<String, String> changed = Collections.singletonMap(key, value);
        for (Session member : members) {
            member.listener.onKvUpdate(roomId, changed);
        }
    }

    /** Server API: destroys a room; its members are told. */
    public void destroyRoom(String roomId) {
        Room room;
        synchronized (this) {
            room = rooms.remove(roomId);
        }
        if (room != null) {
            for (Session member : room.members) {
                member.rooms.remove(roomId);
                member.listener.onDestroyed(roomId);
            }
        }
    }

    /** Server API: the user ids in a room, in join order. */
    public synchronized List<String> members(String roomId) {
        List<String> ids = new ArrayList<>();
        Room room = room(roomId);
        if (room != null) {
            for (Session member : room.members) {
                ids.add(member.userId);
            }
        }
        return ids;
    }
}
