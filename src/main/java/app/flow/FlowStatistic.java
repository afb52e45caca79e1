/*
 * Keeps running traffic totals per app type, keyed by data type and direction, stores them in
 * preferences and posts them periodically to a report host. getInstance hands out one instance per
 * app type byte, held in a static map until release. The report host and interval are static and
 * shared by all instances. An instance starts its cycle only once it has a uuid, a token, a
 * positive interval and a host; report then runs and reschedules itself on one shared scheduler
 * thread. After a successful post the sent amounts are subtracted from the counters.
 */
package app.flow;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import app.core.App2;
import app.data.FlowInfo;
import app.data.LogSink;
import app.http.HttpResponse;
import app.util.HttpUtil;
import app.util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class FlowStatistic {

    private static final Map<Byte, FlowStatistic> instances = new HashMap<>();
    /**
     * -1 means not yet read; getInstance replaces it with the stored value, or -2 when none is
     * stored, so the read happens once and reporting stays off, since canReport needs a value
     * above 0.
     */
    private static volatile int reportInterval = -1;
    /**
     * null means not yet loaded; an empty string from preferences counts as loaded but keeps
     * canReport false.
     */
    private static volatile String reportHost;
    /**
     * Created lazily by startReport and shared by all instances, so every report runs on one
     * thread.
     */
    private static ScheduledExecutorService scheduler;

    private static App2.Preferences prefs;
    private String uuid = null;
    private final byte appType;
    /**
     * Maps a buildKey string to its running total; a key is present only after a positive load or
     * an addFlow.
     */
    private final Map<String, Counter> counters;
    private final Map<String, String> headers;
    private final LogSink logSink;

    private volatile boolean started;
    private boolean released;
    /**
     * Maps a JSON field name to its counter key, so that after a successful post the right counter
     * can be reduced.
     */
    private final Map<String, String> paramNames;
    private ScheduledFuture<?> future;
    private String token;

    private FlowStatistic(byte appType) {
        this.counters = new ConcurrentHashMap<>();
        this.headers = new HashMap<>();
        this.logSink = App2.getInstance().getConfig().getLogSink();
        this.started = false;
        this.paramNames = new HashMap<>();

        this.appType = appType;
        this.paramNames.put("p2p_d", buildKey(2, false));
        this.paramNames.put("p2p_u", buildKey(2, true));
        this.paramNames.put("http_d", buildKey(3, false));
        // The token that setToken saved under "token_" + appType is reloaded here, so the auth
        // header is set before any report.
        this.token = getPrefs().getString("token_" + appType, null);
        applyAuthHeader();
        // Totals survive restarts through preferences; a zero or missing value creates no counter,
        // and getFlow then returns 0.
        loadCounter(2, false);
        loadCounter(2, true);
        loadCounter(3, false);
        // A new instance has no uuid, so this returns early; in practice the cycle begins from
        // setUuid or setToken.
        tryStart();
    }

    private static boolean canReport() {
        if (reportInterval <= 0) {
            return false;
        }
        return !TextUtils.isEmpty(reportHost);
    }

    public synchronized static FlowStatistic getInstance(byte appType) {
        if (reportInterval == -1) {
            reportInterval = getPrefs().getInt("report_interval", -2);
        }
        if (reportHost == null) {
            reportHost = getPrefs().getString("report_host", "");
        }
        // 创建对象
        FlowStatistic flowStatistic = instances.get(appType);
        // One instance per app type; after release the same type gets a fresh instance that
        // reloads its totals and token from preferences.
        if (flowStatistic == null) {
            flowStatistic = new FlowStatistic(appType);
            instances.put(appType, flowStatistic);
        }
        return flowStatistic;
    }

    private static App2.Preferences getPrefs() {
        if (prefs == null) {
            prefs = App2.getInstance().getPreferences("p2p_flow_info");
        }
        return prefs;
    }

    private void applyAuthHeader() {
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", "Bearer " + token);
        }
    }

    /**
     * For example, appType 1, dataType 3, upload false gives "1_3_false". The same string is the
     * preferences key.
     */
    private String buildKey(int dataType, boolean upload) {
        return this.appType + "_" + dataType + "_" + upload;
    }

    private synchronized void cancelSchedule() {
        ScheduledFuture<?> future = this.future;
        if (future != null) {
            future.cancel(false);
            this.future = null;
        }
    }

    public static synchronized void release(byte appType) {
        FlowStatistic flowStatistic = instances.remove(appType);
        if (flowStatistic != null) {
            // The flag makes the next scheduleReport end the cycle, and cancel(false) lets a
            // report that is already running finish.
            flowStatistic.released = true;
            flowStatistic.cancelSchedule();
        }
    }

    /**
     * Sends the three known totals. It ends by scheduling the next run, unless reporting is off.
     */
    @SuppressLint("ApplySharedPref")
    private void report() {
        Map<String, Object> map = new HashMap<>();
        boolean empty = true;
        map.put("p2p_d", getFlow(2, false));
        map.put("p2p_u", getFlow(2, true));
        map.put("http_d", getFlow(3, false));
        for (Object item : map.values()) {
            if ((long) item > 0) {
                empty = false;
                break;
            }
        }
        // Nothing to send, so the post is skipped but the cycle keeps going.
        if (empty) {
            scheduleReport();
            return;
        }
        String api = reportHost + "api/channel/report/flows";
        String key = appType + "_request_id";
        // The random id is stored per app type and removed only after a successful post.
        if (getPrefs().getString(key, null) == null) {
            getPrefs().edit().putString(key, UUID.randomUUID().toString()).commit();
        }
        // uuid is added after the emptiness check, because that check casts every value to long
        // and would fail on a String.
        map.put("uuid", uuid);
        try {

            HttpResponse resp = HttpUtil.post(api, headers, map);
            if (resp.isSuccessful()) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    Object item = entry.getValue();
                    // The instanceof test skips the uuid entry.
                    if (item instanceof Long && (long) item > 0) {
                        String name = paramNames.get(entry.getKey());
                        Counter counter = counters.get(name);
                        if (counter != null) {
                            // Subtracting the sent amount instead of resetting keeps flow that
                            // addFlow added while the request was in flight; for example, 500 is
                            // sent, the counter grows to 520 meanwhile, and 20 is left.
                            counter.add(-(long) item);
                            saveCounter(name, counter);
                        }
                    }
                }
                getPrefs().edit().remove(key).commit();
                Logger.error("FlowStatistic", "post flowInfo success:" + map.toString());
            } else {
                Logger.error("FlowStatistic", "post flowInfo fail");
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        scheduleReport();
    }

    private synchronized void scheduleReport() {
        // Turned off or released: the cycle ends here, and a later setter may start it again.
        if (released || !canReport()) {
            started = false;
            return;
        }
        // reportInterval is read anew on each call, so a changed interval applies from the next
        // schedule; a pending future keeps its old delay.
        future = scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                report();
            }
        }, reportInterval, TimeUnit.SECONDS);
    }

    private void loadCounter(int dataType, boolean upload) {
        String name = buildKey(dataType, upload);
        long flow = getPrefs().getLong(name, 0L);
        if (flow > 0) {
            counters.put(name, new Counter(flow));
        }
    }

    private void saveCounter(String name, Counter counter) {
        getPrefs().edit().putLong(name, counter.get()).apply();
    }


    public static void setReportHost(String host) {
        if (host == null) return;
        if (!host.startsWith("http://") && !host.startsWith("https://")) {
            host = "http://" + host;
        }
        if (!host.endsWith("/")) {
            host += "/";
        }
        synchronized (FlowStatistic.class) {
            // The comparison runs after normalising, so an equivalent host causes no write and no
            // restart.
            if (Objects.equals(host, reportHost)) {
                return;
            }
            reportHost = host;
            getPrefs().edit().putString("report_host", host).apply();
            restartAll();
        }
    }

    public static synchronized void setReportInterval(int interval) {
        if (reportInterval != interval) {
            reportInterval = interval;
            getPrefs().edit().putInt("report_interval", interval).apply();
            restartAll();
        }
    }

    private void startReport() {
        if (scheduler == null) {
            synchronized (FlowStatistic.class) {
                if (scheduler == null) {
                    scheduler = Executors.newSingleThreadScheduledExecutor();
                }
            }
        }
        // This first report, including its blocking HTTP post, runs on the calling thread; later
        // reports run on the scheduler.
        report();
    }

    /**
     * try start flow statistic if have necessary
     */
    private void tryStart() {
        if (started) {
            return;
        }
        // uuid and token belong to each instance, while the interval and host are shared and come
        // from the static setters.
        if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(token) || reportInterval <= 0 || !canReport()) {
            return;
        }
        startReport();
        started = true;
    }

    private static void restartAll() {
        // Only instances that are not started are affected, because tryStart returns early for
        // those already running.
        if (canReport() && instances.size() > 0) {
            for (FlowStatistic instance : instances.values()) {
                instance.tryStart();
            }
        }
    }

    /**
     * @param dataType 2: p2p流量, 3: http流量
     * @param isUpload 上传或下载
     */
    public long getFlow(int dataType, boolean isUpload) {
        Counter counter = counters.get(buildKey(dataType, isUpload));
        return counter == null ? 0 : counter.get();
    }

    public synchronized void addFlow(FlowInfo flowInfo) {
        // report reads only the three keys built in the constructor; any other key is stored but
        // never sent.
        String key = flowInfo.key(appType);
        Counter counter = counters.get(key);
        if (counter == null) {
            counter = new Counter();
            counters.put(key, counter);
        }
        counter.add(flowInfo.getValue());
        // Each addition is written to preferences at once.
        saveCounter(key, counter);
        logSink.record(flowInfo);
    }

    @SuppressLint("ApplySharedPref")
    public void setToken(String token) {
        if (!Objects.equals(this.token, token)) {
            this.token = token;
            applyAuthHeader();
            // commit writes synchronously, so the token is stored before tryStart can post.
            getPrefs().edit().putString("token_" + appType, token).commit();
            tryStart();
        }
    }

    public void setUuid(String uuid) {
        if (!Objects.equals(this.uuid, uuid)) {
            this.uuid = uuid;
            tryStart();
        }
    }

    /**
     * The AtomicLong lets report subtract on the scheduler thread while addFlow adds on other
     * threads.
     */
    private static class Counter {

        private final AtomicLong value;

        public void add(long value) {
            this.value.addAndGet(value);
        }

        public long get() {
            return this.value.get();
        }

        private Counter() {
            this(0L);
        }

        private Counter(Long value) {
            this.value = new AtomicLong(value);
        }
    }
}
