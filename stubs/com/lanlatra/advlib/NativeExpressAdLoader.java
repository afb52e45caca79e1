/*
 * Stand-in for the ad SDK's native express ad loader: there is no ad network here, so every load
 * answers "no fill" through onAdFailed.
 */
package com.lanlatra.advlib;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

public class NativeExpressAdLoader {
    public static final int ERROR_NO_FILL = 20001;

    public interface Listener {
        void onAdLoaded(View view, TTNativeExpressAd ad, Float width, Float height);

        void onClose();

        void onAdFailed(String message, int code);
    }

    NativeExpressAdLoader() {
    }

    public void load(String slotId, int count, Context context, Listener listener) {
        listener.onAdFailed("no ad to show: " + slotId, ERROR_NO_FILL);
    }
}
