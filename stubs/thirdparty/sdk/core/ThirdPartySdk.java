/*
 * Stand-in for the third-party SDK initialisation (ads, statistics, push SDKs that are not on Maven
 * Central): there are no such SDKs here, so there is nothing to initialise.
 */
package thirdparty.sdk.core;

import android.content.Context;

public final class ThirdPartySdk {
    private ThirdPartySdk() {
    }

    public static void initialize(Context context, boolean debugMode) {
    }
}
