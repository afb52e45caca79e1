/*
 * Stand-in for RongCloud IMLib's ReceivedProfile: the receive details handed with a message (none are read).
 */
package io.rong.imlib.model;

public class ReceivedProfile {
}
