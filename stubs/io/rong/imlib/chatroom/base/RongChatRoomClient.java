/*
 * Stand-in for RongCloud's chat-room client (im_chatroom): joining and quitting chat rooms of the
 * in-process hub (ImHub), their key-value entries with sync/update/remove listeners, and the static
 * member and room-state listeners. Callbacks arrive on the main thread, later.
 */
package io.rong.imlib.chatroom.base;

import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.ImHub;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.model.ChatRoomMemberAction;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class RongChatRoomClient {
    public interface KVStatusListener {
        void onChatRoomKVSync(String roomId);

        void onChatRoomKVUpdate(String roomId, Map<String, String> chatRoomKvMap);

        void onChatRoomKVRemove(String roomId, Map<String, String> chatRoomKvMap);
    }

    public interface ChatRoomAdvancedActionListener {
        void onJoining(String roomId);

        void onJoined(String roomId);

        void onReset(String roomId);

        void onQuited(String roomId);

        void onDestroyed(String roomId, IRongCoreEnum.ChatRoomDestroyType type);

        void onError(String roomId, IRongCoreEnum.CoreErrorCode errorCode);
    }

    public interface ChatRoomMemberActionListener {
        void onMemberChange(List<ChatRoomMemberAction> actions, String roomId);
    }

    private static final RongChatRoomClient INSTANCE = new RongChatRoomClient();
    private static ChatRoomAdvancedActionListener actionListener;
    private static ChatRoomMemberActionListener memberListener;
    private final List<KVStatusListener> kvListeners = new CopyOnWriteArrayList<>();

    public static RongChatRoomClient getInstance() {
        return INSTANCE;
    }

    public static void setChatRoomAdvancedActionListener(ChatRoomAdvancedActionListener listener) {
        actionListener = listener;
    }

    public static void setChatRoomMemberListener(ChatRoomMemberActionListener listener) {
        memberListener = listener;
    }

    public void addKVStatusListener(KVStatusListener listener) {
        kvListeners.add(listener);
    }

    public void removeKVStatusListener(KVStatusListener listener) {
        kvListeners.remove(listener);
    }

    /** On success the room's entries follow as an update, then the sync notice. */
    public void joinExistChatRoom(String roomId, int defMessageCount, IRongCoreCallback.OperationCallback callback) {
        ImHub.Session session = RongCoreClient.session();
        if (actionListener != null) {
            ChatRoomAdvancedActionListener listener = actionListener;
            RongCoreClient.post(() -> listener.onJoining(roomId));
        }
        // defMessageCount is ignored here, so no earlier room messages follow a join, unlike the
        // SDK, which fetches that many recent messages.
        boolean joined = session != null && session.join(roomId);
        RongCoreClient.post(() -> {
            if (!joined) {
                if (callback != null) {
                    callback.onError(session == null ? IRongCoreEnum.CoreErrorCode.RC_NET_UNAVAILABLE
                            : IRongCoreEnum.CoreErrorCode.RC_CHATROOM_NOT_EXIST);
                }
                return;
            }
            if (callback != null) {
                callback.onSuccess();
            }
            if (actionListener != null) {
                actionListener.onJoined(roomId);
            }
            Map<String, String> entries = session.entries(roomId);
            if (entries != null && !entries.isEmpty()) {
                kvUpdate(roomId, entries);
            }
            for (KVStatusListener listener : kvListeners) {
                listener.onChatRoomKVSync(roomId);
            }
        });
    }

    public void quitChatRoom(String roomId, IRongCoreCallback.OperationCallback callback) {
        ImHub.Session session = RongCoreClient.session();
        if (session != null) {
            session.quit(roomId);
        }
        RongCoreClient.post(() -> {
            if (callback != null) {
                callback.onSuccess();
            }
            if (actionListener != null) {
                actionListener.onQuited(roomId);
            }
        });
    }

    public void forceSetChatRoomEntry(String roomId, String key, String value, boolean sendNotification,
                                      boolean autoDelete, String notificationExtra,
                                      IRongCoreCallback.OperationCallback callback) {
        ImHub.Session session = RongCoreClient.session();
        // sendNotification and notificationExtra are ignored, so no notification message is posted
        // to the room, as the SDK does when sendNotification is true.
        boolean set = session != null && session.setEntry(roomId, key, value, autoDelete);
        RongCoreClient.post(() -> {
            if (set) {
                callback.onSuccess();
            } else {
                callback.onError(IRongCoreEnum.CoreErrorCode.NOT_IN_CHATROOM);
            }
        });
    }

    /** Answers a one-entry map, or RC_CHATROOM_KV_NOT_EXIST. */
    public void getChatRoomEntry(String roomId, String key, IRongCoreCallback.ResultCallback<Map<String, String>> callback) {
        ImHub.Session session = RongCoreClient.session();
        Map<String, String> entries = session == null ? null : session.entries(roomId);
        RongCoreClient.post(() -> {
            if (entries == null) {
                callback.onError(IRongCoreEnum.CoreErrorCode.NOT_IN_CHATROOM);
            } else if (!entries.containsKey(key)) {
                callback.onError(IRongCoreEnum.CoreErrorCode.RC_CHATROOM_KV_NOT_EXIST);
            } else {
                callback.onSuccess(Collections.singletonMap(key, entries.get(key)));
            }
        });
    }

    public void kvUpdate(String roomId, Map<String, String> entries) {
        for (KVStatusListener listener : kvListeners) {
            listener.onChatRoomKVUpdate(roomId, entries);
        }
    }

    public void kvRemove(String roomId, Map<String, String> entries) {
        for (KVStatusListener listener : kvListeners) {
            listener.onChatRoomKVRemove(roomId, entries);
        }
    }

    public static void memberActions(String roomId, List<ChatRoomMemberAction> actions) {
        if (memberListener != null) {
            memberListener.onMemberChange(actions, roomId);
        }
    }

    public static void destroyed(String roomId) {
        if (actionListener != null) {
            // Every destruction is reported as MANUAL here, while the SDK also reports AUTO for
            // rooms destroyed automatically.
            actionListener.onDestroyed(roomId, IRongCoreEnum.ChatRoomDestroyType.MANUAL);
        }
    }
}
