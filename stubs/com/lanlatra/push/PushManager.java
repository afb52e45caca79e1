/*
 * Stand-in for the push SDK's topic subscription (not on Maven Central): topics are kept as the
 * device's tags in PushTagManager; subscribing to all is remembered as a flag.
 */
package com.lanlatra.push;

public final class PushManager {
    private static volatile boolean subscribedAll;

    private PushManager() {
    }

    public static void subscribe(String... topics) {
        for (String topic : topics) {
            PushTagManager.addTag(topic);
        }
    }

    public static void subscribeAll() {
        subscribedAll = true;
    }

    public static boolean isSubscribedAll() {
        return subscribedAll;
    }
}
