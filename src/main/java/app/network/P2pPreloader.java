/*
 * Picks stream keys whose stored URL lists are mostly accepted locally and asks the RTC client to
 * listen on them while channel slots remain free. Keys live in two preference-backed caches. The
 * memory cache holds ordinary entries; the persistent cache holds entries that load only while the
 * account's track store contains their key. addEntry fills the caches, and createReader wraps a
 * stored entry as a playback loader. preload runs on a single scheduler thread: it builds a
 * score-sorted candidate list, claims an index from CacheManager and starts at most one request
 * per run.
 */
package app.network;

import android.os.SystemClock;

import app.core.App2;
import app.filter.UrlFilter;
import app.filter.UrlFilters;
import app.p2p.RtcClient;
import app.p2p.SessionListProvider;
import app.p2p.StringMatcher;
import app.store.TrackStore;
import app.task.Tasks;
import app.concurrent.NamedThreadFactory;
import app.util.Logger;

import cn.fxlcy.pcdn.collection.PrefsLruCache;
import cn.fxlcy.pcdn.collection.StringListSet;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class P2pPreloader {

	private static volatile P2pPreloader instance;

	public static P2pPreloader getInstance() {
		if (instance == null) {
			synchronized (P2pPreloader.class) {
				if (instance == null)
					instance = new P2pPreloader();
			}
		}
		return instance;
	}

	private final App2.Preferences preloadPrefs =
			App2.getInstance().getPreferences("p2p_preload");

	private final App2.Preferences lookupPrefs =
			App2.getInstance().getPreferences("p2p_preload_persistent");

	private final TrackStore whitelist =
			App2.getInstance().getAccount().getTrackStore();

	/**
	 * load returns an entry only for keys the track store contains, so for any other key get
	 * yields null.
	 */
	private final PrefsLruCache<String, CacheEntry> persistentCache =
			new PrefsLruCache<String, CacheEntry>(
					Integer.MAX_VALUE,
			    lookupPrefs,
					false
			) {
				@Override
				protected CacheEntry load(String key) {
					if (whitelist != null &&
							whitelist.contains(key)) {
						return new CacheEntry(key, prefs, null, true);
					} else {
						return null;
					}
				}
			};

	/**
	 * load always builds a non-persistent entry that reads its URLs from preloadPrefs.
	 */
	private final PrefsLruCache<String, CacheEntry> memoryCache =
			new PrefsLruCache<String, CacheEntry>(100, preloadPrefs) {
				@Override
				protected CacheEntry load(String key) {
					return new CacheEntry(key, prefs, null, false);
				}
			};

	private final ScheduledExecutorService scheduler =
			Executors.newSingleThreadScheduledExecutor(
					new NamedThreadFactory("", "")
			);

	/**
	 * Minimum gap between two preload requests for the same entry; a retry is scheduled this long
	 * plus 10 000 ms later.
	 */
	private int delayMs = 30_000;

	/**
	 * Sorted candidates are reused across runs until cleared, and they are read and written only
	 * inside scheduler tasks.
	 */
	private List<CacheEntry> candidates;

	private static class CacheEntry implements UrlProvider, Comparable<CacheEntry> {

		private final String key;
		private final App2.Preferences prefs;
		private float score;
		private SoftReference<List<String>> cachedPieces;
		TrackStore.TrackEntry hashState = null;
		/**
		 * Holds the elapsed-realtime of the last preload request for this entry, and -1 until the
		 * first request.
		 */
		long lastRequestTime = -1L;
		private final TrackStore trackedStore;
		private final boolean persistent;

		/**
		 * Non-persistent entries are always available; persistent ones are available only while
		 * the track store still holds the key.
		 */
		public boolean isAvailable() {
			return !persistent || trackedStore.contains(key);
		}

		/**
		 * Orders by descending score, so sorting puts the best-scoring entries first.
		 */
		@Override
		public int compareTo(CacheEntry o) {
			if (o.score > score) return 1;
			if (o.score < score) return -1;
			return 0;
		}

		/**
		 * URLs are read from preferences only when the soft reference is unset or cleared. A set
		 * that is already a List is used as is; any other set is copied into a new list.
		 */
		@Override
		public List<String> getUrls() {
			final SoftReference<List<String>> ref = this.cachedPieces;
			List<String> list = null;
			if (ref == null || ((list = ref.get()) == null)) {
				final Set<String> s = prefs.getStringSet(key);
				if (s instanceof List<?>) {
					//noinspection unchecked
					list = (List<String>) s;
				} else {
					list = new ArrayList<>(s);
				}
				cachedPieces = new SoftReference<>(list);
			}
			return list;
		}

		private CacheEntry(
				String key,
				App2.Preferences prefs,
				List<String> cachedUrls,
				boolean persistent
		) {
			this.key = key;
			this.prefs = prefs;
			if (cachedUrls != null) {
				this.cachedPieces = new SoftReference<>(cachedUrls);
			}
			if (persistent) {
				this.trackedStore = App2.getInstance().getAccount().getTrackStore();
			} else {
				this.trackedStore = null;
			}
			this.persistent = persistent;
		}
	}

	/**
	 * Removes persistent entries that are no longer available, and takes a fresh snapshot only if
	 * something was removed.
	 */
	private Map<String, CacheEntry> evictExpired() {
		final Map<String, CacheEntry> map = persistentCache.snapshot();
		boolean dirty = false;
		for (final Map.Entry<String, CacheEntry> entry : map.entrySet()) {
			if (!entry.getValue().isAvailable()) {
				persistentCache.remove(entry.getKey());
				dirty = true;
			}
		}
		if (dirty) {
			return persistentCache.snapshot();
		} else {
			return map;
		}
	}

	/**
	 * Merges memory entries with the available persistent ones; on a shared key the persistent
	 * entry wins because putAll runs second. Each entry is scored as the share of its URLs that
	 * count as local, those at or above minRatio are kept, and the list is sorted best first.
	 */
	private List<CacheEntry> buildCandidates(final float minRatio) {
		return Tasks.run(
				"",
				1000,
				new Tasks.Task<List<CacheEntry>>() {
			@Override
			public List<CacheEntry> invoke() {
				final UrlFilter filter = UrlFilters.getInstance();
				final Map<String, CacheEntry> map = memoryCache.snapshot();
				map.putAll(evictExpired());
				final List<CacheEntry> candidates =
						new ArrayList<>(map.size());
				final TrackStore store = App2.getInstance()
						.getAccount().getTrackStore();

				Map.Entry<String, CacheEntry> entry;
				CacheEntry cacheEntry; List<String> pieces; int count;
				TrackStore.TrackEntry trackEntry;

				for (final Iterator<Map.Entry<String, CacheEntry>> itor = map.entrySet().iterator();
						itor.hasNext();) {
					count = 0;

					entry = itor.next();
					cacheEntry = entry.getValue();
					pieces = cacheEntry.getUrls();
					// For persistent entries a URL also counts when the track entry lists it. The
					// cached track entry is refetched from the store when it is missing or
					// invalid.
					if (cacheEntry.persistent) {
					  trackEntry = cacheEntry.hashState;
						if (store != null &&
								(trackEntry == null ||
									!trackEntry.isValid())) {
							trackEntry = store.getEntry(cacheEntry.key);
							cacheEntry.hashState = trackEntry;
						}

						for (final String url : pieces) {
							if (filter.accepts(url) ||
									(trackEntry != null &&
											trackEntry.find(url) != null)) {
								count++;
							}
						}
					} else {
						for (final String url : pieces) {
							if (filter.accepts(url)) {
								count++;
							}
						}
					}
					
					// With 3 of 4 URLs accepted the score is 0.75, which is kept when minRatio is
					// 0.5. An empty list gives 0/0 = NaN, which fails the comparison and is
					// dropped.
					final float score = (count / (float) pieces.size());
					if (score >= minRatio) {
						cacheEntry.score = score;
						candidates.add(cacheEntry);
					}
				}
				Collections.sort(candidates);
				return candidates;
			}
		});
	}

	private static class PieceHandle implements Sources.Source {

		private final byte index;

		private final CacheEntry entry;

		@Override
		public List<String> getUrls() {
			return entry.getUrls();
		}

		@Override
		public byte getIndex() {
			return index;
		}

		private PieceHandle(byte index, CacheEntry entry) {
			this.index = index;
			this.entry = entry;
		}
	}

	/**
	 * Stores URLs only when the chosen cache returns nothing for the key. The list is written to
	 * that cache's preferences before the entry is cached, so a later load can read it back.
	 */
	public void addEntry(
			String key, UrlProvider provider, boolean persistent) {
		final PrefsLruCache<String, CacheEntry> cache =
				persistent ? persistentCache : memoryCache;
		if (cache.get(key) == null) {
			final List<String> urls = provider.getUrls();
			cache.prefs.edit()
					.putStringSet(key, new StringListSet(urls))
					.commit();
			cache.put(
					key, new CacheEntry(key, cache.prefs, urls, persistent)
			);
		}
	}

	/**
	 * Persistent entries get a PlaybackCacheEntry that checks URLs against the track store; others
	 * get a FilteredLoader using the global URL filter. Returns null when the cache has no entry
	 * for the key.
	 */
	public Sources createReader(
			byte index,
			PlayPosition.PositionFactory factory,
			String key,
			boolean persistent
	) {
		final PrefsLruCache<String, CacheEntry> cache =
				persistent ? persistentCache : memoryCache;
		final CacheEntry entry = cache.get(key);
		if (entry != null) {
			if (persistent) {
				return new PlaybackCacheEntry(new PieceHandle(index, entry), factory, key);
			} else {
				return new FilteredLoader(UrlFilters.getInstance(),
						new PieceHandle(index, entry), factory, key);
			}
		}
		return null;
	}

	/**
	 * Loader for background requests, built without a position factory; it reports unlimited and
	 * the default strategy.
	 */
	private static class PreloadRequest extends FilteredLoader {

		PreloadRequest(Sources.Source source, String key) {
			super(UrlFilters.getInstance(), source, null, key);
		}

		@Override
		public boolean isUnlimited() {
			return true;
		}

		@Override
		public CacheInfo.Strategy getStrategy(int max) {
			return Sources.DEFAULT;
		}
	}

	public P2pPreloader() {
	}

	public void preload(final float minRatio, final SessionListProvider provider,
			final Object lock) {
		final App2 app2 = App2.getInstance();
		// Returns at once when P2P is disabled; otherwise all further work runs on the scheduler
		// thread.
		if (!app2.isP2pEnabled()) return;
		scheduler.execute(() -> {
			final CacheManager cacheManager = CacheManager.getInstance();
			
			// When sessions already fill the limit, a grow task runs and the check is repeated. If
			// the limit is still full, the candidates are discarded and the run ends.
			if (provider.getSessions().size() >= cacheManager.getMaxCacheSize()) {
				Tasks.run("", 100, new GrowCacheTask(this));
				if (provider.getSessions().size() >= cacheManager.getMaxCacheSize()) {
					candidates = null;
					return;
				}
			}
			
			List<CacheEntry> candidates = this.candidates;
			if (candidates == null) {
				candidates = buildCandidates(minRatio);
				this.candidates = candidates;
			}

			final int count = candidates.size();
			// A non-empty candidate list runs a shrink task, lowering the limit by one.
			if (count > 0) {
				Tasks.run("", 100, new ShrinkCacheTask(this));
			}

			// The session list is re-read and checked against the limit while holding the caller's
			// lock.
			synchronized (lock) {
				final List<SessionListProvider.Session> currentSessions =
						provider.getSessions();
				if (currentSessions.size() < cacheManager.getMaxCacheSize()) {
					for (final CacheEntry entry : candidates) {
						final String key = entry.key;
						long now = SystemClock.elapsedRealtime();
						// Entries requested less than delayMs ago, and keys already matched by a
						// current session, are skipped. The first remaining entry is stamped and
						// given an index with pieceCount 0 and unlimited set. The run then ends
						// whether or not allocation succeeded.
						if ((now - entry.lastRequestTime) >= delayMs) {
							if (!StringMatcher.containsAny(currentSessions, key)) {
								entry.lastRequestTime = now;
								final byte index = cacheManager.allocateIndex(key, 0, true);
								if (index >= 0) {
									RtcClient.getInstance().listen(index, key,
											new PreloadRequest(
													new PieceHandle(index, entry),
													key
											));
								} else {
									Logger.error("", "");
								}
								return;
							}
						}
					}
					// Every candidate was skipped, so the list is rebuilt next run. A retry is
					// scheduled only when both caches hold entries.
					this.candidates = null;
					if (memoryCache.size() > 0 &&
							persistentCache.size() > 0) {
						// nothing was requested this round; try again later
						scheduler.schedule(() -> {
							preload(minRatio, provider, lock);
						}, delayMs + 10_000, TimeUnit.MILLISECONDS);
					}
				} else {
					this.candidates = null;
				}
			}
		});
	}

	public void setDelayMs(int delayMs) {
		this.delayMs = delayMs;
	}
}
