/*
 * Gives each stream key a channel index from 0 to 126 and keeps the live assignments in a
 * size-bounded LRU. Live assignments are saved to the channel-index preferences, and the
 * constructor restores them. When the LRU evicts an entry, everything tied to its index is
 * released and the entry moves into a persisted recycler. getCachedValue can revive it from there
 * under the same index. allocateIndex skips indices held by the recycler. Lookups, allocation,
 * removal and position access lock on lruCache.
 */
package app.network;

import android.annotation.SuppressLint;

import app.model.ChannelInfo;
import app.core.App2;
import app.flow.FlowStatistic;
import app.p2p.RtcClient;
import app.store.PieceStore;

import cn.fxlcy.pcdn.collection.IndexLruCache;
import cn.fxlcy.pcdn.collection.PrefsLruCache;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class CacheManager {

	private static volatile CacheManager instance;

	private final App2.Preferences m3u8MapPrefs = App2.getInstance()
			.getPreferences("p2p_m3u8_map_recycler");

	private final App2.Preferences configPrefs = App2.getInstance()
			.getPreferences("p2p_config");

	/**
	 * Holds the live entries by index, mirroring lruCache; both eviction and remove drop the index
	 * from this map.
	 */
	private final Map<Byte, IndexLruCache.Entry> entriesById = new HashMap<>();

	/**
	 * Holds evicted entries, persisted as strings keyed by the decimal index; load parses that
	 * string back into an entry.
	 */
	private final PrefsLruCache<Byte, IndexLruCache.Entry> recycler = 
			new PrefsLruCache<Byte, IndexLruCache.Entry>(50, m3u8MapPrefs) {

		@Override
		protected IndexLruCache.Entry load(Byte key) {
			return IndexLruCache.parse(prefs.getString(keyToString(key), null));
		}

		@Override
		protected Byte parseKey(String str) {
			return Byte.parseByte(str);
		}
	};

	/**
	 * Play positions per index are created lazily by positionFactory or getPosition and dropped in
	 * removeEntry.
	 */
	private final Map<Byte, PlayPosition> positions = new HashMap<>();

	final LegacyFileCache fileCache;

	private int maxCacheSize;

	private final IndexLruCache lruCache;

	final PlayPosition.PositionFactory positionFactory;

	private final App2.Preferences index;

	private CacheManager(LegacyFileCache fileCache) {
		this.fileCache = fileCache;
		// The stored limit is raised to at least 3, so a saved 1 becomes 3.
		maxCacheSize = Math.max(
				configPrefs.getInt("lruCacheMaxSize", 3), 3);
		lruCache = new IndexLruCache(effectiveMaxSize()) {
			// Only evictions release the index here. The entry is marked recycled and written to
			// the recycler and its preferences so the same index can be revived; explicit removals
			// go through remove() instead.
			@Override
			protected void onRemoved(boolean evicted, IndexLruCache.Entry value, Byte oldValue, Byte newValue) {
				if (evicted) {
					entriesById.remove(oldValue);
					removeEntry(oldValue);
					value.markRecycled();
					recycler.put(oldValue, value);
					m3u8MapPrefs.edit()
							.putString(String.valueOf(oldValue), value.toString())
							.commit();
				}
			}

			@Override
			protected int countOf(IndexLruCache.Entry entry) {
				return entry.isIdle() ? 0 : 1;
			}

			@Override
			protected int reservedCountOf(IndexLruCache.Entry entry) {
				return 0;
			}
		};
		// Returns the shared PlayPosition for an index, creating one with size -1 (unbounded) on
		// first request while holding the lruCache lock.
		positionFactory = index -> {
			PlayPosition position;
			synchronized (lruCache) {
				position = positions.get(index);
				if (position == null) {
					position = PlayPosition.create();
					positions.put(index, position);
				}
			}
			return position;
		};
		index = App2.getInstance().getPreferences("p2p_channel_index");

		// restore the entries that were in use before
		for (String s: index.keys()) {
			try {
				final IndexLruCache.Entry entry =
						IndexLruCache.parse(index.getString(s, null));
				if (entry != null) {
					putEntry(entry, Byte.parseByte(s), false);
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	public static CacheManager getInstance() {
		if (instance == null) {
			synchronized (CacheManager.class) {
				if (instance == null) {
					instance = new CacheManager(
							new LegacyFileCache()
					);
				}
			}
		}
		return instance;
	}

	/**
	 * Caps the size handed to lruCache at 126, so a setting of 200 yields 126.
	 */
	private int effectiveMaxSize() {
		return Math.min(maxCacheSize, 126);
	}

	/**
	 * A dirty put clears the recycled flag and writes the entry to the channel-index preferences;
	 * restoring passes false because the record is already stored there.
	 */
	@SuppressLint("ApplySharedPref")
	private void putEntry(IndexLruCache.Entry entry, byte index, boolean dirty) {
		if (dirty) {
			entry.setRecycled(false);
		}
		lruCache.put(entry, index);
		entriesById.put(index, entry);
		if (dirty) {
			this.index.edit()
					.putString(
							String.valueOf(index),
							entry.toString()
					)
					.commit();
		}
	}

	/**
	 * Releases everything tied to the index (position, flow statistics, RTC channel, legacy file
	 * and stored pieces), then deletes the saved record.
	 */
	private void removeEntry(byte index) {
		positions.remove(index);
		FlowStatistic.release(index);
		RtcClient.onChannelEvent(index);
		fileCache.delete(index);
		PieceStore.remove(index);
		this.index.edit()
				.remove(String.valueOf(index))
				.commit();
	}

	public int getMaxCacheSize() {
		return maxCacheSize;
	}

	/**
	 * Live entries are checked first. Otherwise the entry is taken out of the recycler, its
	 * recycled record is deleted, and it is re-put as dirty under the same index. Returns null
	 * when neither holds the index.
	 */
	public String getCachedValue(byte index) {
		synchronized (lruCache) {
			IndexLruCache.Entry entry = entriesById.get(index);
			if (entry != null) {
				return entry.getValue();
			}
			IndexLruCache.Entry recycled = recycler.remove(index);
			if (recycled != null) {
				m3u8MapPrefs.edit()
						.remove(String.valueOf(index))
						.commit();
				putEntry(recycled, index, true);
				return recycled.getValue();
			}
			return null;
		}
	}

	/**
	 * Returns the index lruCache already reports for the new entry. Otherwise the lowest index
	 * from 0 to 126 that is neither live nor recycled is claimed and saved. Returns -1 when all
	 * 127 are taken.
	 */
	byte allocateIndex(String key, int pieceCount, boolean unlimited) {
		synchronized (lruCache) {
			IndexLruCache.Entry newEntry =
					IndexLruCache.create(key, pieceCount, unlimited);
			Byte index = lruCache.indexOf(newEntry);
			if (index == null) {
				// take the first index that is neither in use nor recycled
				final Set<Byte> recycled = recycler.keySet();
				Byte candidate;
				for (int i = 0; i < 127; i++) {
					candidate = (byte) i;
					if (!lruCache.containsIndex(candidate) &&
							!recycled.contains(candidate)) {
						putEntry(newEntry, candidate, true);
						return candidate;
					}
				}
				return -1;
			} else {
				return index;
			}
		}
	}

	public void remove(byte index) {
		synchronized (lruCache) {
			IndexLruCache.Entry entry = entriesById.remove(index);
			if (entry != null) {
				lruCache.remove(entry);
			}
			removeEntry(index);
		}
	}

	public void registerTask(ChannelInfo task, boolean dirty) {
		lruCache.register(task, dirty);
	}

	/**
	 * The value is raised to at least 3 and saved when it differs. Only growth updates the field
	 * and resizes lruCache; a smaller value is only saved, for the constructor to read.
	 */
	public void setMaxCacheSize(int maxCacheSize) {
		maxCacheSize = Math.max(maxCacheSize, 3);
		if (this.maxCacheSize != maxCacheSize) {
			configPrefs.edit().putInt("lruCacheMaxSize", maxCacheSize).commit();
			if (maxCacheSize > this.maxCacheSize) {
				synchronized (lruCache) {
					this.maxCacheSize = maxCacheSize;
					lruCache.resize(effectiveMaxSize());
				}
			}
		}
	}

	public void unregisterTask(ChannelInfo task, boolean dirty) {
		lruCache.unregister(task, dirty);
	}

	public void adjustLimit(int delta) {
		lruCache.adjustLimit(delta);
	}

	/**
	 * Keeps one PlayPosition per index; a size change replaces it with one carrying the old range
	 * at the new size. The position is then set on whichever instance is stored.
	 */
	PlayPosition getPosition(byte index, int position, int totalSize) {
		synchronized (lruCache) {
			PlayPosition p = positions.get(index);
			if (p == null) {
				p = new PlayPosition(totalSize);
				positions.put(index, p);
			} else if (p.getSize() != totalSize) {
				p = new PlayPosition(p, totalSize);
				positions.put(index, p);
			}
			p.setPosition(position);
			return p;
		}
	}
}
