/*
 * Stand-in for RongCloud IMLib's ReceivedProfile: where a received message stands in the stream.
 */
package io.rong.imlib.model;

public class ReceivedProfile {
    private final int left;

    public ReceivedProfile(int left) {
        this.left = left;
    }

    public int getLeft() {
        return left;
    }
}
