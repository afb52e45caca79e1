/*
 * A StreamSource whose player URLs point at a local HTTP server. buildUrl and mapUrl base64-encode
 * the real URL into the local path, and handle decodes it and dispatches by the first path
 * segment. A Page per playlist URL records its channel index and p2p permission, and segments are
 * mapped against it, so a playlist must be served before its segments map into a channel.
 * Downloaded byte counts are recorded per channel.
 */
package app.network;

import android.net.Uri;

import app.data.FlowInfo;
import app.filter.UrlFilters;
import app.flow.FlowStatistic;
import app.media.source.StreamSource;
import app.p2p.RtcClient;
import app.p2p.protocol.PeerResponse;
import app.p2p.protocol.StreamChannel;
import app.server.http.LocalHttpServer;
import app.server.http.response.Result;
import app.server.http.response.StatusCodes;
import app.store.PieceStore;
import app.util.CommonUtils;
import app.util.HttpUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * HLS 播放源: 127.0.0.1 上的本地服务器给出改写后的播放列表 (/hls/), 其分片 (/seg/<频道序号>/)
 * 先取本地存储, 再问对端, 最后走 CDN; 取得的分片存入 PieceStore 供对端取用。
 * 不映射的资源 (/raw/) 原样从 CDN 转来。
 */
public final class ResourceLoader implements StreamSource {
    /**
     * Only the most recently created loader is kept, for mapUrlDirect to route through.
     */
    private static volatile ResourceLoader current;

    private final HttpFetcher fetcher = new HttpFetcher(null);
    /** 播放列表地址 → 其频道 */
    private final Map<String, Page> pages = new ConcurrentHashMap<>();
    private LocalHttpServer server;

    /**
     * If the server cannot start, server stays null and the loader reports itself shut down, so
     * mapUrlDirect returns URLs unchanged.
     */
    private ResourceLoader() {
        try {
            server = new LocalHttpServer(this::handle);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static StreamSource createHlsSource() {
        ResourceLoader loader = new ResourceLoader();
        current = loader;
        return loader;
    }

    /** 不缓存的资源由播放器直接向 CDN 取, 其余经本地服务器转发 */
    static String mapUrlDirect(String url, boolean cacheEnabled) {
        ResourceLoader loader = current;
        // Returns the original URL when caching is off or no loader is running; otherwise the URL
        // goes base64-encoded under /raw/ for handle to forward unchanged.
        if (!cacheEnabled || loader == null || loader.isShutdown()) return url;
        return loader.base() + "/raw/" + HttpUtil.base64Encode(url);
    }

    /**
     * 分片映射到所属播放列表 (pageUrl) 的频道; key 给出时映射到该 key 的频道。子播放列表映射为本地播放列表。
     */
    String mapUrl(String url, boolean p2p, String pageUrl, String key, boolean cacheEnabled) {
        // Nested playlists become local /hls/ URLs under the same key and p2p flag.
        if (isPlaylist(url)) return buildUrl(key, url, p2p);
        Page page = pages.get(pageUrl);
        // A segment whose playlist has no Page, because servePlaylist has not run for it, is
        // treated like an unmapped resource.
        if (page == null) return mapUrlDirect(url, cacheEnabled);
        byte index = key == null ? page.index : CacheManager.getInstance().allocateIndex(key, 0, false);
        // p=1 only when the caller asks for p2p and the Page allows it; c carries the caching flag
        // that serveSegment uses to decide storing.
        return base() + "/seg/" + index + "/" + HttpUtil.base64Encode(url)
                + "?p=" + (p2p && page.p2p ? 1 : 0) + "&c=" + (cacheEnabled ? 1 : 0);
    }

    private static boolean isPlaylist(String url) {
        // The query is dropped before the suffix check, so a.m3u8?t=x counts as a playlist while
        // a.m3u8.ts does not.
        int q = url.indexOf('?');
        return (q < 0 ? url : url.substring(0, q)).endsWith(".m3u8");
    }

    private String base() {
        return "http://127.0.0.1:" + server.getPort();
    }

    @Override
    public int getState() {
        return isShutdown() ? 0 : 1;
    }

    @Override
    public boolean canHandle(Uri uri) {
        return !isShutdown() && "127.0.0.1".equals(uri.getHost()) && uri.getPort() == server.getPort();
    }

    /** key 为频道 (房间) 名, null 时用播放列表地址 */
    @Override
    public String buildUrl(String key, String url, boolean isP2p) {
        // Without a room name the playlist URL itself serves as the channel key.
        return base() + "/hls/" + HttpUtil.base64Encode(url) + ".m3u8?k="
                + HttpUtil.base64Encode(key == null ? url : key) + "&p=" + (isP2p ? 1 : 0);
    }

    @Override
    public boolean isShutdown() {
        return server == null || server.isClosed();
    }

    private Result handle(String target) {
        Uri uri = Uri.parse(target);
        List<String> path = uri.getPathSegments();
        try {
            if (path.size() == 2 && path.get(0).equals("hls")) {
                String name = path.get(1);
                // Strips the 5-character .m3u8 suffix that buildUrl appended before decoding.
                return servePlaylist(HttpUtil.base64Decode(name.substring(0, name.length() - 5)),
                        HttpUtil.base64Decode(uri.getQueryParameter("k")), "1".equals(uri.getQueryParameter("p")));
            } else if (path.size() == 3 && path.get(0).equals("seg")) {
                return serveSegment(Byte.parseByte(path.get(1)), HttpUtil.base64Decode(path.get(2)),
                        "1".equals(uri.getQueryParameter("p")), "1".equals(uri.getQueryParameter("c")));
            } else if (path.size() == 2 && path.get(0).equals("raw")) {
                return fetch(HttpUtil.base64Decode(path.get(1)));
            }
        } catch (RuntimeException e) {
            return Result.of(StatusCodes.BAD_REQUEST, null, null, 0);
        }
        // Paths matching no route yield null rather than an error result.
        return null;
    }

    private Result fetch(String url) {
        Result result = fetcher.fetch(CommonUtils.appendQuery(url));
        // A null fetcher result becomes 502, so callers always get a Result.
        return result != null ? result : Result.of(StatusCodes.BAD_GATEWAY, null, null, 0);
    }

    private Result servePlaylist(String url, String key, boolean p2p) {
        byte index = CacheManager.getInstance().allocateIndex(key, 0, false);
        // A negative index means no channel was allocated, which also turns p2p off for this
        // playlist.
        if (index < 0) p2p = false;
        // Stored before fetching so segment URLs mapped while the playlist is rendered find it;
        // the previous Page, if any, shows whether this playlist was served before.
        Page known = pages.put(url, new Page(index, p2p));
        Result result = fetch(url);
        // Non-200 responses go to the player unchanged, while the new Page stays recorded.
        if (result.getStatus().getCode() != 200) return result;
        RemotePageSource page = new RemotePageSource(url, result.getBody(), this, true, true);
        // The index is assigned before getBytes triggers parsing and rendering.
        page.index = index;
        byte[] bytes = page.getBytes();
        if (known == null || p2p && !RtcClient.getInstance().hasChannel(index)) {
            // 第一次播放, 或其频道已被淘汰: 记下列表供后台做种, 并加入其房间
            P2pPreloader.getInstance().addEntry(key, page::getUrls, false);
            if (p2p) {
                RtcClient.getInstance().listen(index, key, new FilteredLoader(UrlFilters.getInstance(), page,
                        CacheManager.getInstance().positionFactory, key));
            }
        }
        // Marks the document loaded only after its bytes exist and any room has been joined.
        page.markLoaded();
        return Result.of(StatusCodes.OK, "application/vnd.apple.mpegurl", new ByteArrayInputStream(bytes), bytes.length);
    }

    private Result serveSegment(byte index, String url, boolean p2p, boolean cacheEnabled) {
        // A local hit skips peers and HTTP and records no flow.
        byte[] data = PieceStore.get(index, url);
        String contentType = "video/mp2t";
        if (data == null && p2p) {
            PeerResponse response = RtcClient.getInstance().createPeerMessage(index, url);
            // Only a matched peer response is read; an empty or failed read counts as a miss and
            // falls through to HTTP, and peer bytes are counted as downloaded p2p flow, type 2.
            if (response.isMatched()) {
                try (StreamChannel stream = response.getStream()) {
                    data = readAll(stream);
                } catch (IOException e) {
                    data = null;
                }
                if (data != null && data.length == 0) data = null;
                if (data != null) addFlow(index, new FlowInfo(2, false, data.length));
            }
        }
        if (data == null) {
            Result result = fetch(url);
            // Errors and gzip bodies are returned untouched, so they are neither counted nor
            // cached.
            if (result.getStatus().getCode() != 200 || result.isGzip()) return result;
            try {
                data = readAll(result.getBody());
            } catch (IOException e) {
                return Result.of(StatusCodes.BAD_GATEWAY, null, null, 0);
            }
            // A present upstream content type replaces the default video/mp2t.
            if (result.getContentType() != null) contentType = result.getContentType();
            addFlow(index, new FlowInfo(3, false, data.length));
        }
        // With caching on, every served segment is stored, including one just read from
        // PieceStore; a storage error is only printed and the segment is still served.
        if (cacheEnabled) {
            try {
                PieceStore.put(index, url, data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return Result.of(StatusCodes.OK, contentType, new ByteArrayInputStream(data), data.length);
    }

    private static void addFlow(byte index, FlowInfo info) {
        FlowStatistic.getInstance(index).addFlow(info);
    }

    /**
     * Reads to end of stream in 8 KB chunks and closes the stream even on error.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream input = in) {
            byte[] buf = new byte[8192];
            for (int n; (n = input.read(buf)) != -1; ) out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Channel index and p2p permission recorded per served playlist; mapUrl reads them for that
     * playlist's segments.
     */
    private static final class Page {
        final byte index;
        final boolean p2p;

        Page(byte index, boolean p2p) {
            this.index = index;
            this.p2p = p2p;
        }
    }
}
