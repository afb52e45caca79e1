/*
 * Stand-in for the ad SDK's interstitial loader: there is no ad network here, so every load answers
 * "no fill" through onError.
 */
package com.lanlatra.advlib;

import android.app.Activity;

public class InterstitialLoader {
    public static final int ERROR_NO_FILL = 20001;

    public interface Ad {
        void show();
    }

    public interface Callback {
        void onError(AdError error);

        void onLoaded(Ad ad);

        void onClose();
    }

    InterstitialLoader() {
    }

    public void load(Activity activity, String slotId, Callback callback) {
        callback.onError(new AdError(ERROR_NO_FILL, "no ad to show: " + slotId));
    }
}
