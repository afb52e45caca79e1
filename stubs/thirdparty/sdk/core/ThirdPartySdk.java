/*
 * Stand-in for the third-party SDK initialisation (ads, statistics, push SDKs that are not on Maven
 * Central): there are no such SDKs here; it counts the initialisations.
 */
package thirdparty.sdk.core;

import android.content.Context;

public final class ThirdPartySdk {
    private static int initCount;

    private ThirdPartySdk() {
    }

    public static synchronized void initialize(Context context, boolean debugMode) {
        initCount++;
    }

    public static synchronized int getInitCount() {
        return initCount;
    }
}
