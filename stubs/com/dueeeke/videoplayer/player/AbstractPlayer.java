/*
 * Stand-in for DKVideoPlayer (dkplayer-java): the player engine type that VideoView is parameterised
 * with. The stand-in VideoView keeps its own playback clock, so no engine is created.
 */
package com.dueeeke.videoplayer.player;

public abstract class AbstractPlayer {
}
