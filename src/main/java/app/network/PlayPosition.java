/*
 * Tracks the playback position of one channel within a total size and maps that position to a
 * piece number. A size of -1 marks an unbounded stream. setPosition raises a dirty flag that
 * setRange clears.
 */
package app.network;

import app.util.Logger;

public class PlayPosition {

	private final int size;

	private int position;

	private boolean dirty;

	private int rangeStart = -1, rangeEnd = -1;

	PlayPosition(PlayPosition last, int newSize) {
		this.size = newSize;
		this.rangeStart = last.rangeStart;
		this.rangeEnd = last.rangeEnd;
	}

	static PlayPosition create() {
		return new PlayPosition(-1);
	}

	/**
	 * Scales the position into piece units. With size 1000, 4 pieces and position 600, the result
	 * is 600 / 250 = 2; the result is clamped to pieceCount - 1.
	 */
	synchronized int indexFor(int pieceCount) {
		return Math.min(
				(int) (position / ((float) size / pieceCount)),
				pieceCount - 1
		);
	}

	public int getCurrent() {
		return position;
	}

	public int getSize() {
		return size;
	}

	synchronized boolean needsUpdate() {
		return dirty;
	}

	boolean isUnbounded() {
		return size == -1;
	}

	/**
	 * Storing a new range also clears the pending-update flag.
	 */
	synchronized void setRange(int start, int end) {
		this.rangeStart = start;
		this.rangeEnd = end;
		this.dirty = false;
	}

	PlayPosition(int size) {
		this.size = size;
	}

	public synchronized void setPosition(int currentPos) {
		if (this.position != currentPos) {
			Logger.info(null, "currentPos:" + currentPos);
			this.position = currentPos;
			if (rangeStart != -1 && rangeEnd != -1) {
				int i = indexFor(rangeEnd);
				if (i != this.rangeStart) {
					dirty = true;
				}
			}
		}
	}

	public interface PositionFactory {

		PlayPosition forKey(byte index);
	}
}
