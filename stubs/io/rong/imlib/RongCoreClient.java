/*
 * Stand-in for RongCloud IMLib's RongCoreClient: this device's connection to the in-process hub
 * (ImHub), with the static connection-status and receive-message listeners. Everything the hub
 * tells it reaches the app's listeners on the main thread, later, as the SDK's callbacks do.
 */
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.chatroom.base.RongChatRoomClient;
import io.rong.imlib.listener.OnReceiveMessageWrapperListener;
import io.rong.imlib.model.ChatRoomMemberAction;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.ReceivedProfile;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class RongCoreClient {
    private static final List<IRongCoreListener.ConnectionStatusListener> statusListeners = new CopyOnWriteArrayList<>();
    private static final List<OnReceiveMessageWrapperListener> receiveListeners = new CopyOnWriteArrayList<>();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static volatile ImHub.Session session;

    public static void addConnectionStatusListener(IRongCoreListener.ConnectionStatusListener listener) {
        statusListeners.add(listener);
    }

    public static void removeConnectionStatusListener(IRongCoreListener.ConnectionStatusListener listener) {
        statusListeners.remove(listener);
    }

    public static void addOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        receiveListeners.add(listener);
    }

    public static void removeOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        receiveListeners.remove(listener);
    }

    /** The open session, or null while not connected. */
    public static ImHub.Session session() {
        return session;
    }

    public static void post(Runnable task) {
        main.post(task);
    }

    static ImHub.Session open(String token) {
        ImHub.Session opened = ImHub.get().connect(token, HUB_LISTENER);
        session = opened;
        return opened;
    }

    static void close() {
        ImHub.Session current = session;
        session = null;
        if (current != null) {
            current.close();
        }
    }

    /**
     * Being kicked is the only status change this stub reports, while the SDK also reports states
     * such as CONNECTING, CONNECTED and NETWORK_UNAVAILABLE to these listeners.
     */
    private static void changed(IRongCoreListener.ConnectionStatusListener.ConnectionStatus status) {
        for (IRongCoreListener.ConnectionStatusListener listener : statusListeners) {
            listener.onChanged(status);
        }
    }

    private static final ImHub.Listener HUB_LISTENER = new ImHub.Listener() {
        @Override
        public void onMessage(Message message) {
            post(() -> {
                for (OnReceiveMessageWrapperListener listener : receiveListeners) {
                    // Each listener gets a new, empty ReceivedProfile here, unlike the SDK, whose
                    // profile tells how many messages are still to come and whether this one
                    // arrived offline.
                    listener.onReceivedMessage(message, new ReceivedProfile());
                }
            });
        }

        @Override
        public void onMemberActions(String roomId, List<ChatRoomMemberAction> actions) {
            post(() -> RongChatRoomClient.memberActions(roomId, actions));
        }

        @Override
        public void onKvUpdate(String roomId, Map<String, String> entries) {
            post(() -> RongChatRoomClient.getInstance().kvUpdate(roomId, entries));
        }

        @Override
        public void onKvRemove(String roomId, Map<String, String> entries) {
            post(() -> RongChatRoomClient.getInstance().kvRemove(roomId, entries));
        }

        @Override
        public void onDestroyed(String roomId) {
            post(() -> RongChatRoomClient.destroyed(roomId));
        }

        @Override
        public void onKicked() {
            session = null;
            post(() -> changed(IRongCoreListener.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT));
        }
    };
}
