/*
 * Stand-in for RongCloud IMLib's IRongCoreListener: the connection status listener.
 */
package io.rong.imlib;

public interface IRongCoreListener {
    interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED,
            CONNECTING,
            UNCONNECTED,
            KICKED_OFFLINE_BY_OTHER_CLIENT,
            SIGN_OUT
        }

        void onChanged(ConnectionStatus status);
    }
}
