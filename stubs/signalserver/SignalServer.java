/*
 * Stand-in for the P2P signalling server (socket.io): on 127.0.0.1, over netty-socketio. Checks the signed
 * connection query with the keys of the native key stand-in, sends the config (its traffic report host is the
 * app's host setting, URLConfig.baseUrl, i.e. the API-server stand-in), keeps rooms per channel
 * (join/joined with the peer list, leave), relays "message" between peers, takes report, peer_state and
 * dispatch, and can kick a peer. What the clients sent is kept in events() for tests.
 */
package signalserver;

import cn.fxlcy.anative.Native;

import com.lanlatra.basic.config.URLConfig;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.HandshakeData;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SignalServer implements AutoCloseable {
    /** Sent to every client on connect; tests may change it before clients connect. */
    public final Map<String, Object> config = new LinkedHashMap<>();
    /** channels whose next join is refused (joined with code 0) */
    public final java.util.Set<String> refuse = ConcurrentHashMap.newKeySet();
    private final String appSign;
    private final String key;
    private final String packageName;
    private final SocketIOServer server;
    private final int port;
    private final Map<String, SocketIOClient> clients = new ConcurrentHashMap<>();
    /** channel → (uuid → scene) */
    private final Map<String, Map<String, Integer>> rooms = new ConcurrentHashMap<>();
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    public SignalServer(String packageName) {
        this(packageName, Native.b(), Native.a());
    }

    public SignalServer(String packageName, String appSign, String key) {
        this.packageName = packageName;
        this.appSign = appSign;
        this.key = key;
        config.put("p2p", "on");
        config.put("section", 5);
        config.put("flow_report_interval", 35);
        config.put("cache_report_interval", 10);
        config.put("overtime_num", 10);
        config.put("peer_free_time", 3);
        config.put("cache_rate", 25);
        config.put("max_channel", 5);
        config.put("stun_servers", new ArrayList<>());
        config.put("flow_report_host", URLConfig.getBaseUrl());
        config.put("send_cache", 30);
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Configuration cfg = new Configuration();
        cfg.setHostname("127.0.0.1");
        cfg.setPort(port);
        cfg.setAuthorizationListener(this::isSigned);
        server = new SocketIOServer(cfg);
        server.addConnectListener(client -> {
            clients.put(uuid(client), client);
            client.sendEvent("config", config);
        });
        server.addDisconnectListener(client -> {
            String uuid = uuid(client);
            clients.remove(uuid);
            for (Map<String, Integer> room : rooms.values()) room.remove(uuid);
        });
        server.addEventListener("join", Map.class, (client, data, ack) -> join(client, data));
        server.addMultiTypeEventListener("leave", (client, args, ack) -> {
            Map<String, Integer> room = rooms.get(args.<String>get(0));
            if (room != null) room.remove(uuid(client));
            record("leave", client, args.get(0), args.get(1));
        }, String.class, Integer.class);
        server.addEventListener("report", Map.class, (client, data, ack) -> record("report", client, data));
        server.addMultiTypeEventListener("dispatch", (client, args, ack) ->
                record("dispatch", client, args.get(0), args.get(1)), String.class, Integer.class);
        server.addMultiTypeEventListener("peer_state", (client, args, ack) -> {
            Map<?, ?> state = args.get(3);
            record("peer_state", client, args.get(0), args.get(1), state.get("state"), state.get("reason"));
        }, String.class, String.class, Integer.class, Map.class);
        server.addEventListener("message", Map.class, (client, data, ack) -> relay(client, data));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + port;
    }

    /** Lines "event uuid args…" in arrival order. */
    public List<String> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** Members of a channel as "uuid-scene". */
    public List<String> members(String channel) {
        List<String> list = new ArrayList<>();
        Map<String, Integer> room = rooms.get(channel);
        if (room != null) room.forEach((uuid, scene) -> list.add(uuid + "-" + scene));
        return list;
    }

    /** Tells client toUuid to drop peer peerUuid from its room on channel. */
    public void kick(String toUuid, String channel, int channelScene, String peerUuid, int peerScene) {
        SocketIOClient client = clients.get(toUuid);
        if (client != null) client.sendEvent("kick_peer", channel, peerUuid, channelScene, peerScene);
    }

    private static String uuid(SocketIOClient client) {
        return client.getSessionId().toString();
    }

    private void record(String event, SocketIOClient client, Object... args) {
        events.add(event + " " + uuid(client) + " " + Arrays.toString(args));
    }

    private void join(SocketIOClient client, Map<?, ?> data) {
        String channel = String.valueOf(data.get("channel"));
        int scene = ((Number) data.get("scene")).intValue();
        String uuid = uuid(client);
        Map<String, Integer> room = rooms.computeIfAbsent(channel, c -> new ConcurrentHashMap<>());
        List<String> peers = new ArrayList<>();
        room.forEach((other, otherScene) -> {
            if (!other.equals(uuid)) peers.add(other + "-" + otherScene);
        });
        boolean refused = refuse.remove(channel);
        if (!refused) room.put(uuid, scene);
        record("join", client, channel, scene);
        Map<String, Object> joined = new LinkedHashMap<>();
        joined.put("channel", channel);
        joined.put("scene", scene);
        joined.put("channel_no", data.get("channel_no"));
        joined.put("uuid", uuid);
        joined.put("token", "token-" + uuid);
        joined.put("code", refused ? 0 : 1);
        joined.put("peers", peers);
        client.sendEvent("joined", joined);
    }

    private void relay(SocketIOClient from, Map<?, ?> data) {
        SocketIOClient to = clients.get(String.valueOf(data.get("to_uuid")));
        if (to == null) return;
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : data.entrySet()) {
            String name = String.valueOf(e.getKey());
            if (!name.equals("to_uuid") && !name.equals("from_scene")) out.put(name, e.getValue());
        }
        out.put("from_uuid", uuid(from));
        out.put("from_scene", data.get("from_scene"));
        to.sendEvent("message", out);
    }

    private boolean isSigned(HandshakeData data) {
        String raw = "app_sign=" + appSign + "&appid=" + data.getSingleUrlParam("appid") + "&key=" + key
                + "&package_name=" + packageName + "&rand=" + data.getSingleUrlParam("rand")
                + "&timestamp=" + data.getSingleUrlParam("timestamp");
        return md5(raw).equals(data.getSingleUrlParam("sign"));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() {
        server.stop();
    }
}
