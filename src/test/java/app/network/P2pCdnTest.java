/*
 * Exercises the app.network streaming stack end to end under Robolectric. A JDK HttpServer on a
 * loopback port answers the CDN requests, serving classpath files under /cdn/, while a
 * SignalServer and an ApiServer are started only by the tests that need them. Each test builds
 * playlists through SourceManager and StreamSource, fetches the rewritten local URLs with OkHttp,
 * and then checks what reached PieceStore, CacheManager, FlowStatistic and the signal server's
 * event log. setUp resets library singletons and FlowStatistic statics by reflection, and tearDown
 * releases every RtcClient a test created, so no state passes between tests.
 */
package app.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import apiserver.ApiServer;
import app.core.App2;
import app.data.FlowInfo;
import app.flow.FlowStatistic;
import app.media.source.SourceManager;
import app.media.source.StreamSource;
import app.p2p.RtcClient;
import app.p2p.SessionListProvider;
import app.server.http.response.Result;
import app.store.PieceStore;
import app.store.TrackStore;

import com.lanlatra.basic.config.URLConfig;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import signalserver.SignalServer;

/** HLS through the local server, CDN fetch, channel bookkeeping, preloading and traffic reports. */
@RunWith(RobolectricTestRunner.class)
public class P2pCdnTest {
    private HttpServer cdn;
    /**
     * Synchronized because the server's handler thread appends while the test thread reads.
     */
    private final List<String> userAgents = Collections.synchronizedList(new ArrayList<>());
    private SignalServer signal;
    private ApiServer api;
    /**
     * Holds each RtcClient a test creates or obtains, so that tearDown can release it.
     */
    private final List<Object> clients = new ArrayList<>();
    private final OkHttpClient http = new OkHttpClient();

    @Before
    public void setUp() throws Exception {
        cdn = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Records each User-Agent and tags every response with X-Cdn: test, which the fetcher test
        // looks for.
        cdn.createContext("/", exchange -> {
            userAgents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
            String path = exchange.getRequestURI().getPath();
            exchange.getResponseHeaders().add("X-Cdn", "test");
            try (OutputStream out = exchange.getResponseBody()) {
                if (path.equals("/gz")) {
                    exchange.getResponseHeaders().add("Content-Encoding", "gzip");
                    // A length of 0 makes the JDK server send the body chunked, without
                    // Content-Length, which is why the fetcher later reports -1 for it.
                    exchange.sendResponseHeaders(200, 0);
                    // Closing the gzip stream writes its trailer before the outer try closes the
                    // exchange body.
                    try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
                        gz.write("zipped".getBytes());
                    }
                    return;
                }
                // Only the last path segment picks the file, so /live/seg-0.ts and /seg-0.ts give
                // the same bytes, and the host root gives index.m3u8.
                byte[] body = resource(path.equals("/") ? "index.m3u8" : path.substring(path.lastIndexOf('/') + 1));
                if (body == null) {
                    // A length of -1 tells the JDK server there is no body.
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.getResponseHeaders().add("Content-Type", path.endsWith(".ts") ? "video/mp2t" : "text/plain");
                    exchange.sendResponseHeaders(200, body.length);
                    out.write(body);
                }
            }
        });
        cdn.start();
        // The default setup passes no socket URL; tests that need signaling call init again with
        // their SignalServer's URL.
        init(null);
        // the library's singletons outlive one Robolectric application
        setStatic(CacheManager.class, "instance", null);
        setStatic(P2pPreloader.class, "instance", null);
        setStatic(SourceManager.class, "INSTANCE", null);
        setStatic(FlowStatistic.class, "prefs", null);
        setStatic(FlowStatistic.class, "reportHost", null);
        // FlowStatistic's statics and per-index instances are cleared too, so counters and report
        // settings from an earlier test don't carry over.
        setStatic(FlowStatistic.class, "reportInterval", -1);
        ((Map<?, ?>) getStatic(FlowStatistic.class, "instances")).clear();
    }

    @After
    public void tearDown() throws Exception {
        // release is private, so it is reached by reflection and called with the same flags for
        // every client.
        Method release = RtcClient.class.getDeclaredMethod("release", boolean.class, boolean.class);
        release.setAccessible(true);
        for (Object client : clients) release.invoke(client, false, true);
        setStatic(RtcClient.class, "instance", null);
        // The keys are copied to an array first, so release may change the map during the loop.
        for (Object index : ((Map<?, ?>) getStatic(FlowStatistic.class, "instances")).keySet().toArray()) {
            FlowStatistic.release((Byte) index);
        }
        cdn.stop(0);
        // signal and api are set only by the tests that start them.
        if (signal != null) signal.close();
        if (api != null) api.stop();
    }

    @Test
    public void hlsUrlServesRewrittenPlaylistAndSegmentsFromCdnOrPeer() throws Exception {
        String playlist = cdnUrl("live/index.m3u8");
        signal = new SignalServer(RuntimeEnvironment.getApplication().getPackageName());
        init(signal.url());
        RtcClient peer = newClient();
        await(() -> isOnline(peer));
        PieceStore.put((byte) 9, cdnUrl("live/seg-2.ts"), "from a peer".getBytes());
        peer.listen((byte) 9, playlist, new ArrayPieceInfo());
        RtcClient self = RtcClient.getInstance();
        clients.add(self);
        await(() -> isOnline(self));

        // A segment URL gets no source, while a playlist URL with a query appended still does.
        assertNull(SourceManager.getInstance().getSource(cdnUrl("live/seg-0.ts")));
        StreamSource source = SourceManager.getInstance().getSource(playlist + "?t=1");
        String local = source.buildUrl(null, playlist, true);
        assertTrue(local.startsWith("http://127.0.0.1:"));
        // The rewritten index.m3u8 keeps its layout: EXT-X-MAP at index 3, then EXTINF and URI
        // pairs. So indexes 5, 7 and 9 are the three segments, each on the local /seg/ path, and
        // the init map points at /raw/.
        String[] lines = get(local).split("\n");
        assertEquals("#EXTINF:4.0,", lines[4]);
        assertTrue(lines[3].startsWith("#EXT-X-MAP:URI=\"http://127.0.0.1:") && lines[3].contains("/raw/"));
        List<String> segments = Arrays.asList(lines[5], lines[7], lines[9]);
        for (String segment : segments) assertTrue(segment, segment.contains("/seg/"));
        // Waits for two peer_state events, so the link to the peer is up before any segment is
        // fetched.
        await(() -> signal.events().stream().filter(e -> e.startsWith("peer_state")).count() >= 2);

        assertArrayEquals(resource("seg-0.ts"), bytes(segments.get(0)));
        assertArrayEquals(resource("seg-1.ts"), bytes(segments.get(1)));
        assertArrayEquals("from a peer".getBytes(), bytes(segments.get(2)));
        // Splitting on double quotes takes the URI inside EXT-X-MAP:URI.
        assertArrayEquals(resource("init.mp4"), bytes(lines[3].split("\"")[1]));
        // Allocating a key that is already held returns its existing index, as the channel test
        // shows, so this finds the playlist's channel.
        byte index = CacheManager.getInstance().allocateIndex(playlist, 0, false);
        assertArrayEquals(resource("seg-0.ts"), PieceStore.get(index, cdnUrl("live/seg-0.ts")));
        // seg-0 is 700 bytes and seg-1 is 900, as the report and fetcher tests assert, so counter
        // 3 holds 1600. Counter 2 holds 11, the length of the peer's from a peer piece.
        assertEquals(700 + 900, FlowStatistic.getInstance(index).getFlow(3, false));
        assertEquals(11, FlowStatistic.getInstance(index).getFlow(2, false));
    }

    @Test
    public void playlistAtTheHostRootResolvesItsSegments() throws Exception {
        String root = "http://127.0.0.1:" + cdn.getAddress().getPort();
        StreamSource source = SourceManager.getInstance().getSource(cdnUrl("live/index.m3u8"));
        // The source was made for live/index.m3u8 but is built against the bare host. The CDN
        // answers the root with index.m3u8, and its segments must resolve against that root.
        String[] lines = get(source.buildUrl("root", root, false)).split("\n");
        // "seg-0.ts" and "/live/seg-1.ts" both lie under the host
        assertArrayEquals(resource("seg-0.ts"), bytes(lines[5]));
        assertArrayEquals(resource("seg-1.ts"), bytes(lines[7]));
    }

    @Test
    public void httpFetcherPassesStatusTypeLengthHeadersAndGzip() throws Exception {
        // With a null client the fetcher still reaches the server, sending the User-Agent checked
        // below.
        Result result = new HttpFetcher(null).fetch(cdnUrl("live/seg-1.ts"));
        assertEquals(200, result.getStatus().getCode());
        assertEquals("video/mp2t", result.getContentType());
        assertEquals(900, result.getLength());
        assertFalse(result.isGzip());
        assertTrue(result.getHeaders().entrySet().stream().anyMatch(h -> h.getKey().equalsIgnoreCase("X-Cdn") && h.getValue().equals("test")));
        assertArrayEquals(resource("seg-1.ts"), read(result.getBody()));
        assertEquals("okhttp/p2p-1.3/normal", userAgents.get(0));

        // A 404 still comes back as a Result that carries the status.
        assertEquals(404, new HttpFetcher(null).fetch(cdnUrl("none.ts")).getStatus().getCode());
        // a client that asks for gzip itself gets the encoded body, of unknown length
        OkHttpClient gzipClient = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(
                chain.request().newBuilder().header("Accept-Encoding", "gzip").build())).build();
        Result zipped = new HttpFetcher(gzipClient).fetch(cdnUrl("gz"));
        assertTrue(zipped.isGzip());
        // The -1 follows from the chunked gzip reply, which has no Content-Length.
        assertEquals(-1, zipped.getLength());
        // Nothing listens on loopback port 1, so the connection fails and fetch gives null instead
        // of throwing.
        assertNull(new HttpFetcher(null).fetch("http://127.0.0.1:1/closed.ts"));
    }

    @Test
    public void channelIndexesAreBoundedSurviveRestartAndEvictionDropsTheChannel() throws Exception {
        CacheManager manager = CacheManager.getInstance();
        // With room for three channels, a, b and c get 0, 1 and 2, and asking for b again returns
        // its index instead of a new one.
        manager.setMaxCacheSize(3);
        new GrowCacheTask(null).invoke(); // a preload round with every channel in a room
        byte a = manager.allocateIndex("a", 1, false), b = manager.allocateIndex("b", 1, false);
        byte c = manager.allocateIndex("c", 1, false);
        assertEquals(Arrays.asList((byte) 0, (byte) 1, (byte) 2), Arrays.asList(a, b, c));
        assertEquals(b, manager.allocateIndex("b", 1, false));

        PieceStore.put(a, "http://cdn/a.ts", new byte[]{1});
        // A file named after a's index in the files/0 folder, which eviction must delete along
        // with a's pieces.
        File legacy = new File(new File(RuntimeEnvironment.getApplication().getFilesDir(), "0"), String.valueOf(a));
        legacy.getParentFile().mkdirs();
        assertTrue(legacy.createNewFile());
        FlowStatistic statistic = FlowStatistic.getInstance(a);
        // Touching b and c before d makes a the evicted channel, as the asserts below expect, and
        // d gets 3 rather than a's freed 0.
        manager.allocateIndex("b", 1, false);
        manager.allocateIndex("c", 1, false);
        assertEquals(3, manager.allocateIndex("d", 1, false));
        assertNull(PieceStore.get(a, "http://cdn/a.ts"));
        assertFalse(legacy.exists());
        assertNotSame(statistic, FlowStatistic.getInstance(a));

        // Dropping the singleton acts as a restart. The new manager must still map b to 1, d to 3
        // and index 2 back to c, so the mapping has to persist.
        setStatic(CacheManager.class, "instance", null);
        CacheManager restarted = CacheManager.getInstance();
        assertEquals(b, restarted.allocateIndex("b", 1, false));
        assertEquals(3, restarted.allocateIndex("d", 1, false));
        assertEquals("c", restarted.getCachedValue(c));
    }

    @Test
    public void preloadJoinsRememberedPlaylistsCachedAtLeastTheRateAndRetriesAfterTheDelay() throws Exception {
        signal = new SignalServer(RuntimeEnvironment.getApplication().getPackageName());
        // Refusing h.m3u8 makes its first join end without a channel, as the await for losing
        // channel 0 expects.
        signal.config.put("cache_rate", 50);
        signal.config.put("send_cache", 5);
        signal.refuse.add("http://cdn/h.m3u8");
        TrackStore tracks = new TrackStore();
        init(signal.url(), tracks);
        // h holds both of its 2 segments, one in PieceStore and one in the tracks, while l holds
        // only 1 of 3. With cache_rate 50, only h is expected to be joined.
        List<String> high = Arrays.asList("http://cdn/h/1.ts", "http://cdn/h/2.ts");
        List<String> low = Arrays.asList("http://cdn/l/1.ts", "http://cdn/l/2.ts", "http://cdn/l/3.ts");
        P2pPreloader.getInstance().addEntry("http://cdn/h.m3u8", () -> high, true);
        P2pPreloader.getInstance().addEntry("http://cdn/l.m3u8", () -> low, true);
        // held: the first high piece on disk, the second in the account's tracks; one low piece on disk
        PieceStore.put((byte) 40, high.get(0), new byte[]{1});
        PieceStore.put((byte) 40, low.get(0), new byte[]{1});
        tracks.put("http://cdn/h.m3u8", Collections.singleton(high.get(1)));
        tracks.put("http://cdn/l.m3u8", Collections.emptySet());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // Robolectric's clock stands still
        RtcClient client = RtcClient.getInstance();
        clients.add(client);
        await(() -> joins("http://cdn/h.m3u8") == 1);
        await(() -> !client.hasChannel((byte) 0));
        // peerManager is private and is passed to the preloader as its SessionListProvider.
        Field rooms = RtcClient.class.getDeclaredField("peerManager");
        rooms.setAccessible(true);
        // Preloading again right after the refusal must not rejoin, so there is still one join 300
        // ms later.
        P2pPreloader.getInstance().preload(0.5f, (SessionListProvider) rooms.get(client), client);
        Thread.sleep(300);
        assertEquals(1, joins("http://cdn/h.m3u8"));

        // After another 5 s of looper time the retry is due. This round joins h, giving the signal
        // server one member and the client channel 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        P2pPreloader.getInstance().preload(0.5f, (SessionListProvider) rooms.get(client), client);
        await(() -> signal.members("http://cdn/h.m3u8").size() == 1);
        assertTrue(client.hasChannel((byte) 0));
        assertEquals(0, joins("http://cdn/l.m3u8"));
    }

    @Test
    public void playedPlaylistHeldAtTheRateIsSeededAfterRestart() throws Exception {
        String playlist = cdnUrl("live/index.m3u8");
        String[] lines = get(SourceManager.getInstance().getSource(playlist).buildUrl(null, playlist, false)).split("\n");
        // Fetching two of the playlist's three segments without signaling caches them. The
        // singletons are then reset as on a restart, and the preloader is expected to join the
        // playlist's channel once after 5 s of looper time.
        bytes(lines[5]);
        bytes(lines[7]);
        setStatic(CacheManager.class, "instance", null);
        setStatic(P2pPreloader.class, "instance", null);
        signal = new SignalServer(RuntimeEnvironment.getApplication().getPackageName());
        signal.config.put("cache_rate", 50);
        signal.config.put("send_cache", 5);
        init(signal.url());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        clients.add(RtcClient.getInstance());
        await(() -> joins(playlist) == 1);
    }

    @Test
    public void replayedPlaylistRejoinsItsRoomAfterItsIndexWasEvicted() throws Exception {
        String playlist = cdnUrl("live/index.m3u8");
        signal = new SignalServer(RuntimeEnvironment.getApplication().getPackageName());
        init(signal.url());
        RtcClient client = RtcClient.getInstance();
        clients.add(client);
        await(() -> isOnline(client));
        // Fetching the local playlist while the client is online leads to one join.
        String local = SourceManager.getInstance().getSource(playlist).buildUrl(null, playlist, true);
        get(local);
        await(() -> joins(playlist) == 1);
        // Five new keys push the playlist's index out, which the awaited loss of channel 0
        // confirms; fetching the same local URL again must then join a second time.
        for (String key : new String[]{"a", "b", "c", "d", "e"}) CacheManager.getInstance().allocateIndex(key, 1, false);
        await(() -> !client.hasChannel((byte) 0));
        get(local);
        await(() -> joins(playlist) == 2);
    }

    @Test
    public void trafficIsPostedEveryIntervalAndSubtractedOnSuccessOnly() throws Exception {
        api = ApiServer.start();
        String playlist = cdnUrl("live/index.m3u8");
        StreamSource source = SourceManager.getInstance().getSource(playlist);
        // The first argument of buildUrl is the cache key, so allocateIndex with movie-1 finds the
        // same index, and one 700-byte segment sets counter 3 to 700.
        String[] lines = get(source.buildUrl("movie-1", playlist, false)).split("\n");
        bytes(lines[5]);
        byte index = CacheManager.getInstance().allocateIndex("movie-1", 0, false);
        FlowStatistic statistic = FlowStatistic.getInstance(index);
        assertEquals(700, statistic.getFlow(3, false));

        FlowStatistic.setReportInterval(1);
        // Posts to this path aren't expected to succeed, so the counter keeps its 700.
        FlowStatistic.setReportHost(api.getBaseUrl() + "none");
        statistic.setUuid("device-1");
        statistic.setToken("token-device-1");
        assertEquals(700, statistic.getFlow(3, false));

        // the signalling config names the report host: the app's host setting
        URLConfig.setBaseUrl(api.getBaseUrl());
        signal = new SignalServer(RuntimeEnvironment.getApplication().getPackageName());
        // With a 1 s report interval from the signaling config, the counter drops to 0 once a post
        // succeeds. The last received call then carries the token as a Bearer header and 700 as
        // http_d.
        signal.config.put("flow_report_interval", 1);
        init(signal.url());
        clients.add(RtcClient.getInstance());
        await(() -> statistic.getFlow(3, false) == 0);
        ApiServer.Call post = api.received().get(api.received().size() - 1);
        assertEquals("Bearer token-device-1", post.header("Authorization"));
        assertEquals(700, post.json().get("http_d").getAsLong());
        assertEquals(700, api.data().getAsJsonObject("channelFlows").getAsJsonObject("device-1").get("http_d").getAsLong());

        // turned off, reporting stops once the post already scheduled has run
        FlowStatistic.setReportInterval(0);
        // The 2.5 s wait lets the post already scheduled run; the 100 bytes added afterwards must
        // still be there a second later.
        Thread.sleep(2500);
        statistic.addFlow(new FlowInfo(3, false, 100));
        Thread.sleep(1000);
        assertEquals(100, statistic.getFlow(3, false));
    }

    // --- helpers ---

    private String cdnUrl(String path) {
        return "http://127.0.0.1:" + cdn.getAddress().getPort() + "/" + path;
    }

    private int joins(String channel) {
        // Matches join events whose bracketed list holds the channel followed by a comma, so one
        // URL can't match a longer URL that starts with it.
        return (int) signal.events().stream().filter(e -> e.startsWith("join ") && e.contains("[" + channel + ",")).count();
    }

    private static void init(String socketUrl) {
        init(socketUrl, null);
    }

    private static void init(String socketUrl, TrackStore tracks) {
        // Re-initializes App2 with a fixed app id, latch and ack timeouts of 2000 ms, and an
        // Account built from 0 and the given tracks, which may be null.
        App2.init(RuntimeEnvironment.getApplication(), new App2.Config().setAppId("app-1").setSocketUrl(socketUrl)
                .setLatchTimeout(2000).setAckTimeout(2000).setAccount(new App2.Account(0, tracks)));
    }

    private RtcClient newClient() throws Exception {
        // RtcClient's constructor is private; building one directly gives a second client beside
        // the singleton, tracked for tearDown.
        Constructor<RtcClient> constructor = RtcClient.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        RtcClient client = constructor.newInstance();
        clients.add(client);
        return client;
    }

    private static boolean isOnline(RtcClient client) {
        // Reflection errors become AssertionError, so this can run inside BooleanSupplier lambdas,
        // which can't throw checked exceptions.
        try {
            Method online = RtcClient.class.getDeclaredMethod("isOnline");
            online.setAccessible(true);
            return (boolean) online.invoke(client);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        // Reads a static field, hence the null receiver; setStatic writes one the same way.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private String get(String url) throws Exception {
        return new String(bytes(url));
    }

    private byte[] bytes(String url) throws Exception {
        try (Response response = http.newCall(new Request.Builder().url(url).build()).execute()) {
            // The URL is the failure message, so a failing fetch names the URL.
            assertEquals(url, 200, response.code());
            return response.body().bytes();
        }
    }

    private static byte[] resource(String name) throws IOException {
        InputStream in = P2pCdnTest.class.getResourceAsStream("/cdn/" + name);
        // Gives null for a missing resource, which the CDN handler turns into a 404.
        return in == null ? null : read(in);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream input = in) {
            byte[] buf = new byte[4096];
            for (int n; (n = input.read(buf)) != -1; ) out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Polls every 50 ms in real time for up to 45 s. Unlike idleUntil, it doesn't run the main
     * looper, so other threads must advance the condition.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 45_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }
}
