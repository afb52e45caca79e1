/*
 * Stand-in for the ad SDK's configuration (the ad SDK is not on Maven Central): the app id of the ad
 * account, as the remote config gives it.
 */
package com.lanlatra.advlib;

public class AdConfig {
    private String appId;

    public String getAppId() {
        return appId;
    }
}
