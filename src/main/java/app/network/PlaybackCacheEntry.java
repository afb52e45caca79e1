/*
 * Loader for persistent entries that accepts a URL only when the account's track store lists it
 * under this key, and reports priority 1.
 */
package app.network;

import app.core.App2;
import app.store.TrackStore;

class PlaybackCacheEntry extends BaseLoader {

	private final String pieceKey;
	private final TrackStore trackStore =
			App2.getInstance().getAccount().getTrackStore();
	private TrackStore.TrackEntry pieceMap;

	PlaybackCacheEntry(Sources.Source source, PlayPosition.PositionFactory factory, String pieceKey) {
		super(source, factory);
		this.pieceKey = pieceKey;
	}

	@Override
	protected boolean matchesFilter(String url) {
		if (trackStore == null) return false;
		TrackStore.TrackEntry entry = this.pieceMap;
		// The cached track entry is refetched from the store only when it is missing or no longer
		// valid, so lookups reuse it in between.
		if (entry == null || !entry.isValid()) {
			this.pieceMap = trackStore.getEntry(pieceKey);
		}
		entry = this.pieceMap;
		return entry != null && entry.find(url) != null;
	}

	@Override
	public int getPriority() {
		return 1;
	}
}
