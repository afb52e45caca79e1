/*
 * Process-wide holder for the SDK state: application context, Config, cached preference wrappers
 * and playback speed. getInstance throws until init has run, so every class reaching App2 depends
 * on that call order. Most accessors forward to Config, whose error handler and query builder are
 * replaceable Converter functions with defaults. Preferences wraps SharedPreferences and stores
 * string sets as JSON arrays so their order survives, and Editor forwards writes to the platform
 * editor.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.data.FlowInfo;
import app.data.LogSink;
import app.p2p.P2pConfig;
import app.stats.StatsRegistry;
import app.store.TrackStore;
import app.util.Converter;

import cn.fxlcy.pcdn.collection.StringListSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * P2P SDK 核心: 上下文, 配置, 服务器时间, 偏好存储, 当前账号与 p2p 总开关。
 * 使用前调用 init。
 */
public final class App2 {

    /**
     * Volatile so a thread calling getInstance sees the instance published by init on another
     * thread.
     */
    private static volatile App2 instance;
    private final Context context;
    private final Config config;
    private final Map<String, Preferences> preferences = new HashMap<>();
    /**
     * Volatile so a speed set on one thread is seen by readers on others; starts at normal speed
     * 1.
     */
    private volatile float scale = 1f;

    private App2(Context context, Config config) {
        // Prefers the application context so a short-lived component passed in is not retained,
        // falling back to the given context when getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.config = config;
    }

    /**
     * Each call builds a fresh instance, so a second init discards the earlier preferences cache
     * and scale.
     */
    public static synchronized void init(Context context, Config config) {
        instance = new App2(context, config);
    }

    public static App2 getInstance() {
        // Reads the volatile field once so the null check and the return see the same instance.
        App2 app = instance;
        if (app == null) {
            throw new IllegalStateException("App2.init not called");
        }
        return app;
    }

    public Config getConfig() {
        return config;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Local wall-clock time shifted by the configured offset; for example, a local time of
     * 1,000,000 ms with an offset of -2,500 gives 997,500.
     */
    public long getServerTime() {
        return System.currentTimeMillis() + config.serverTimeOffset;
    }

    /**
     * Synchronized because the HashMap is not thread-safe; each name gets one wrapper, created on
     * first request and reused afterwards.
     */
    public synchronized Preferences getPreferences(String name) {
        Preferences prefs = preferences.get(name);
        if (prefs == null) {
            prefs = new Preferences(context.getSharedPreferences(name, Context.MODE_PRIVATE));
            preferences.put(name, prefs);
        }
        return prefs;
    }

    /** CDN 地址附加的查询串, 可为空 */
    public String buildQuery(String url) {
        // Delegates to the configured builder, which by default returns an empty string for any
        // url.
        return config.queryBuilder.invoke(url);
    }

    public Account getAccount() {
        return config.account;
    }

    public boolean isP2pEnabled() {
        return config.p2pEnabled;
    }

    /**
     * false 表示未处理, 调用方随即退出进程。
     */
    public boolean handleError(Throwable e) {
        // The default handler returns true for every throwable, so errors count as handled unless
        // a handler is set.
        return config.errorHandler.invoke(e);
    }

    /** 播放倍速, 越快等待对端应答的时间越短 */
    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /** 设置项; setter 可链式调用 */
    public static final class Config {
        private String appId = "";
        private boolean debug;
        private String socketUrl;
        /**
         * Default ack wait is 3000 ms and the peer-query wait below is 1000 ms.
         */
        private long ackTimeout = 3000;
        private long latchTimeout = 1000;
        private long serverTimeOffset;
        private boolean internalTracer;
        private boolean p2pEnabled = true;
        /**
         * The default account has id 0 and a null track store, so callers of getTrackStore must
         * handle null until setAccount is called.
         */
        private Account account = new Account(0, null);
        /**
         * The default sink drops flow samples and writes log lines to logcat at the given level.
         */
        private LogSink logSink = new LogSink() {
            @Override
            public void record(FlowInfo info) {
            }

            @Override
            public void write(int level, String tag, String msg) {
                Log.println(level, tag, msg);
            }
        };
        /**
         * Both are final and created with the Config, so no setter can replace them.
         */
        private final StatsRegistry statsRegistry = new StatsRegistry();
        private final UserStore userStore = new UserStore();
        private Converter<Throwable, Boolean> errorHandler = e -> true;
        private Converter<String, String> queryBuilder = url -> "";

        public String getAppId() {
            return appId;
        }

        public Config setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public boolean isDebug() {
            return debug;
        }

        public Config setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public String getSocketUrl() {
            return socketUrl;
        }

        public Config setSocketUrl(String socketUrl) {
            this.socketUrl = socketUrl;
            return this;
        }

        /** 需确认的数据帧等待 ack 的毫秒数 */
        public long getAckTimeout() {
            return ackTimeout;
        }

        public Config setAckTimeout(long ackTimeout) {
            this.ackTimeout = ackTimeout;
            return this;
        }

        /** 向对端查询分片时等待应答的毫秒数 */
        public long getLatchTimeout() {
            return latchTimeout;
        }

        public Config setLatchTimeout(long latchTimeout) {
            this.latchTimeout = latchTimeout;
            return this;
        }

        public Config setServerTimeOffset(long offsetMs) {
            this.serverTimeOffset = offsetMs;
            return this;
        }

        public boolean isInternalTracer() {
            return internalTracer;
        }

        public Config setInternalTracer(boolean internalTracer) {
            this.internalTracer = internalTracer;
            return this;
        }

        public Config setP2pEnabled(boolean p2pEnabled) {
            this.p2pEnabled = p2pEnabled;
            return this;
        }

        public Config setAccount(Account account) {
            this.account = account;
            return this;
        }

        public LogSink getLogSink() {
            return logSink;
        }

        public Config setLogSink(LogSink logSink) {
            this.logSink = logSink;
            return this;
        }

        public Config setErrorHandler(Converter<Throwable, Boolean> errorHandler) {
            this.errorHandler = errorHandler;
            return this;
        }

        public Config setQueryBuilder(Converter<String, String> queryBuilder) {
            this.queryBuilder = queryBuilder;
            return this;
        }

        public StatsRegistry getStatsRegistry() {
            return statsRegistry;
        }

        public UserStore getUserStore() {
            return userStore;
        }
    }

    /** 当前账号: id 与其本地分片记录 (可为 null) */
    public static final class Account {
        private final long id;
        private final TrackStore trackStore;

        public Account(long id, TrackStore trackStore) {
            this.id = id;
            this.trackStore = trackStore;
        }

        public long getId() {
            return id;
        }

        public TrackStore getTrackStore() {
            return trackStore;
        }
    }

    /** 信令服务下发的 uuid 与配置 */
    public static final class UserStore {
        /**
         * Both fields are volatile, so writes are visible to other threads without locking; each
         * stays null until saved.
         */
        private volatile String uuid;
        private volatile P2pConfig config;

        public void saveUuid(String uuid) {
            this.uuid = uuid;
        }

        public void saveConfig(P2pConfig config) {
            this.config = config;
        }

        public String getUuid() {
            return uuid;
        }

        public P2pConfig getConfig() {
            return config;
        }
    }

    /** SharedPreferences 包装; 字符串集合按顺序存为 JSON 数组 */
    public static final class Preferences {
        private final SharedPreferences prefs;

        Preferences(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public int getInt(String key, int def) {
            return prefs.getInt(key, def);
        }

        public long getLong(String key, long def) {
            return prefs.getLong(key, def);
        }

        public String getString(String key, String def) {
            return prefs.getString(key, def);
        }

        /**
         * Reads the JSON array written by Editor.putStringSet: a missing key reads as an empty
         * array, and text that is not a valid JSON array yields an empty set. The parsed list is
         * wrapped in StringListSet in stored order.
         */
        public Set<String> getStringSet(String key) {
            List<String> list = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(prefs.getString(key, "[]"));
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
            } catch (JSONException ignored) {
            }
            return new StringListSet(list);
        }

        /**
         * Copies the keys into a new list so callers iterate a snapshot rather than the map
         * returned by getAll.
         */
        public Iterable<String> keys() {
            return new ArrayList<>(prefs.getAll().keySet());
        }

        public Editor edit() {
            return new Editor(prefs.edit());
        }
    }

    /**
     * Chaining wrapper; nothing is persisted until commit or apply.
     */
    public static final class Editor {
        private final SharedPreferences.Editor editor;

        Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor putString(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        public Editor putInt(String key, int value) {
            editor.putInt(key, value);
            return this;
        }

        public Editor putLong(String key, long value) {
            editor.putLong(key, value);
            return this;
        }

        /**
         * Stored as a JSON array string rather than a platform string set, following the set's
         * iteration order, so it must be read back with getStringSet.
         */
        public Editor putStringSet(String key, Set<String> value) {
            editor.putString(key, new JSONArray(value).toString());
            return this;
        }

        public Editor remove(String key) {
            editor.remove(key);
            return this;
        }

        /**
         * commit writes synchronously and reports success; apply queues the write and returns at
         * once.
         */
        public boolean commit() {
            return editor.commit();
        }

        public void apply() {
            editor.apply();
        }
    }
}
