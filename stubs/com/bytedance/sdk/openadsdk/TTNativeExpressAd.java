/*
 * Stand-in for the Pangle ad SDK's native express ad (not on Maven Central). The ad loader stand-in
 * never fills, so no instance is ever handed out.
 */
package com.bytedance.sdk.openadsdk;

public interface TTNativeExpressAd {
}
