/*
 * Stand-in for the ad SDK's interstitial loader: there is no ad network here, so every load answers
 * "no fill" through onError; the slots asked for are kept, as the ad network would count the requests.
 */
package com.lanlatra.advlib;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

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

    private static final List<String> requests = new ArrayList<>();

    InterstitialLoader() {
    }

    /** The slot ids of every load so far, oldest first. */
    public static synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    public void load(Activity activity, String slotId, Callback callback) {
        synchronized (InterstitialLoader.class) {
            requests.add(slotId);
        }
        callback.onError(new AdError(ERROR_NO_FILL, "no ad to show: " + slotId));
    }
}
