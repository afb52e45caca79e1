/*
 * Stand-in for the ad SDK's entry point (the SDK is not on Maven Central): hands out loaders that never
 * fill.
 */
package com.lanlatra.advlib;

public class AdManager {
    private final AdConfig config;

    private AdManager(AdConfig config) {
        this.config = config;
    }

    public static AdManager get(AdConfig config) {
        return new AdManager(config);
    }

    public InterstitialLoader interstitial() {
        return new InterstitialLoader();
    }

    public NativeExpressAdLoader getNativeExpressAdLoader() {
        return new NativeExpressAdLoader();
    }
}
