/*
 * Lazily created singleton that registers one default-network callback with ConnectivityManager.
 * It relays each onAvailable or onLost as a single NetworkEvent shared by all registered
 * listeners. The constructor reads the context through App2, so App2.init must run before the
 * first getInstance. Listeners sit in a copy-on-write list, so one added during a notification is
 * allowed and first hears the next event.
 */
package app.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import app.core.App2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 监听默认网络的可用/丢失, 通知各监听者。
 */
public final class NetworkMonitor {
    private static volatile NetworkMonitor instance;
    private final List<NetworkListener> listeners = new CopyOnWriteArrayList<>();

    private NetworkMonitor() {
        ConnectivityManager cm = (ConnectivityManager) App2.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                notifyListeners(true);
            }

            @Override
            public void onLost(Network network) {
                notifyListeners(false);
            }
        });
    }

    /**
     * Double-checked locking on the volatile field: only the first caller builds the instance and
     * registers the callback, and later callers return it without locking.
     */
    public static NetworkMonitor getInstance() {
        if (instance == null) {
            synchronized (NetworkMonitor.class) {
                if (instance == null) {
                    instance = new NetworkMonitor();
                }
            }
        }
        return instance;
    }

    public void addListener(NetworkListener listener) {
        listeners.add(listener);
    }

    private void notifyListeners(boolean available) {
        NetworkEvent event = new NetworkEvent(available);
        for (NetworkListener listener : listeners) {
            listener.onNetworkChanged(event);
        }
    }

    public interface NetworkListener {
        void onNetworkChanged(NetworkEvent event);
    }

    public static final class NetworkEvent {
        private final boolean available;

        NetworkEvent(boolean available) {
            this.available = available;
        }

        public boolean isAvailable() {
            return available;
        }
    }
}
