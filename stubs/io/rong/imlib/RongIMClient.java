/*
 * Stand-in for RongCloud IMLib's RongIMClient: init, connect by token (to the in-process hub,
 * ImHub), disconnect and sending messages, with the callback types and error codes the app uses.
 */
package io.rong.imlib;

import android.content.Context;

import io.rong.imlib.model.Message;

public class RongIMClient {
    private static final RongIMClient INSTANCE = new RongIMClient();
    private static String appKey;

    public enum DatabaseOpenStatus {
        DATABASE_OPEN_SUCCESS,
        DATABASE_OPEN_ERROR
    }

    public enum ConnectionErrorCode {
        RC_CONN_TOKEN_INCORRECT(31004),
        RC_CONNECT_TIMEOUT(34006),
        RC_CONNECTION_EXIST(34001),
        RC_CONN_TOKEN_EXPIRE(31020),
        RC_CLIENT_NOT_INIT(33001);

        public final int code;

        ConnectionErrorCode(int code) {
            this.code = code;
        }
    }

    public enum ErrorCode {
        NOT_IN_CHATROOM(23406),
        RC_NET_UNAVAILABLE(30002);

        public final int code;

        ErrorCode(int code) {
            this.code = code;
        }
    }

    public abstract static class ConnectCallback {
        public abstract void onDatabaseOpened(DatabaseOpenStatus status);

        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void init(Context context, String key) {
        appKey = key;
    }

    /** An open connection answers RC_CONNECTION_EXIST; an unknown token RC_CONN_TOKEN_INCORRECT. */
    public static RongIMClient connect(String token, int timeLimit, ConnectCallback callback) {
        // timeLimit is ignored here, so RC_CONNECT_TIMEOUT never arises, unlike the SDK, which
        // gives up with that code once a positive limit in seconds runs out.
        if (appKey == null) {
            RongCoreClient.post(() -> callback.onError(ConnectionErrorCode.RC_CLIENT_NOT_INIT));
            return INSTANCE;
        }
        if (RongCoreClient.session() != null) {
            RongCoreClient.post(() -> callback.onError(ConnectionErrorCode.RC_CONNECTION_EXIST));
            return INSTANCE;
        }
        ImHub.Session session = RongCoreClient.open(token);
        RongCoreClient.post(() -> {
            if (session == null) {
                callback.onError(ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT);
            } else {
                callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
                callback.onSuccess(session.userId);
            }
        });
        return INSTANCE;
    }

    public void disconnect() {
        RongCoreClient.close();
    }

    /** Sends to the chat room the message targets; the sender id is set on success. */
    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        ImHub.Session session = RongCoreClient.session();
        callback.onAttached(message);
        // pushContent and pushData are ignored here, while the SDK passes them on as the push
        // notification's text and data for receivers who are offline.
        boolean sent = session != null && session.send(message);
        RongCoreClient.post(() -> {
            if (sent) {
                callback.onSuccess(message);
            } else {
                callback.onError(message, session == null ? ErrorCode.RC_NET_UNAVAILABLE : ErrorCode.NOT_IN_CHATROOM);
            }
        });
    }
}
