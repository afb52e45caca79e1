/*
 * A single process-wide monitor that reports connectivity. getNetworkInfo() reads the active
 * network each time it is called. While at least one listener is registered, one
 * CONNECTIVITY_ACTION receiver on the app context re-reads the network on each broadcast and
 * passes the same snapshot to every listener. register() creates that receiver only when none
 * exists, and unregister() removes it once the list is empty, so a listener that is never removed
 * keeps the receiver registered. Both methods are synchronized, so the receiver is created and
 * released once.
 */
package com.lanlatra.basic.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.lanlatra.basic.app.App;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 网络状态监听：有监听者时接收系统的网络变化广播，变化时通知所有监听者。
 */
public final class NetworkMonitor {
    private static final NetworkMonitor INSTANCE = new NetworkMonitor();

    /**
     * Copy-on-write, so the loop in onReceive never hits a concurrent modification when register
     * or unregister changes the list on another thread.
     */
    private final List<OnNetworkChangedListener> listeners = new CopyOnWriteArrayList<>();
    private BroadcastReceiver receiver;

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    /** 当前网络状态 */
    public NetworkInfo getNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as unavailable and gives a
        // null type name.
        boolean available = info != null && info.isConnected();
        return new NetworkInfo(available, available ? info.getTypeName() : null);
    }

    public synchronized void register(OnNetworkChangedListener listener) {
        // A listener that is registered twice is stored only once, so a single unregister call
        // removes it.
        if (!listeners.contains(listener)) listeners.add(listener);
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    NetworkInfo info = getNetworkInfo();
                    for (OnNetworkChangedListener l : listeners) {
                        l.onNetworkChanged(info);
                    }
                }
            };
            App.getContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public synchronized void unregister(OnNetworkChangedListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && receiver != null) {
            App.getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public interface OnNetworkChangedListener {
        void onNetworkChanged(NetworkInfo network);
    }

    public static final class NetworkInfo {
        private final boolean available;
        private final String typeName;

        NetworkInfo(boolean available, String typeName) {
            this.available = available;
            this.typeName = typeName;
        }

        public boolean isAvailable() {
            return available;
        }

        /** 网络类型名（如 "WIFI"、"MOBILE"），没有网络时为 null */
        public String getTypeName() {
            return typeName;
        }
    }
}
