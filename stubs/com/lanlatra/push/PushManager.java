/*
 * Stand-in for the push SDK's topic subscription (not on Maven Central): keeps the subscribed
 * topics, and whether all topics are subscribed, in memory as the push service would hold them.
 */
package com.lanlatra.push;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class PushManager {
    private static final Set<String> topics = new LinkedHashSet<>();
    private static boolean subscribedAll;

    private PushManager() {
    }

    public static synchronized void subscribe(String... names) {
        Collections.addAll(topics, names);
    }

    public static synchronized void subscribeAll() {
        subscribedAll = true;
    }

    public static synchronized Set<String> getTopics() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(topics));
    }

    public static synchronized boolean isSubscribedAll() {
        return subscribedAll;
    }
}
