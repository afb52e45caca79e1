/*
 * Stand-in for the app's API server: a small HTTP server on 127.0.0.1 (a free port), started in
 * process by the tests and by the start command. Its data is seeded from apiserver/seed.json and kept
 * in memory; it answers only the paths the app calls, each registered by a Routes class, with
 * the {code, msg, data} envelope of the real server. It issues a session cookie, checks the bearer
 * token of paths that need a signed-in user (401 otherwise), and keeps a log of what it received.
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer {
    public static final int CODE_SUCCESS = 200;

    /** A route's work: returns the data of a successful answer, or throws ApiError. */
    public interface Handler {
        Object handle(Call call) throws ApiError;
    }

    /** A failure answered with an HTTP status, or with status 200 and a non-success code. */
    public static final class ApiError extends Exception {
        final int httpStatus;
        final int code;

        public ApiError(int httpStatus, int code, String msg) {
            super(msg);
            this.httpStatus = httpStatus;
            this.code = code;
        }

        public static ApiError of(int code, String msg) {
            return new ApiError(200, code, msg);
        }
    }

    /** One received request. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, List<String>> headers;
        public final Map<String, String> query;
        public final String body;
        final Map<String, String> pathParams = new LinkedHashMap<>();
        String userToken;

        Call(String method, String path, Map<String, List<String>> headers, Map<String, String> query, String body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.query = query;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(name) && !entry.getValue().isEmpty()) {
                    return entry.getValue().get(0);
                }
            }
            return null;
        }

        /** The JSON body (the app sends form fields as JSON), or an empty object. */
        public JsonObject json() {
            if (body == null || body.isEmpty()) {
                return new JsonObject();
            }
            JsonElement element = JsonParser.parseString(body);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        }

        /** A parameter from the query or the JSON body. */
        public String param(String name) {
            String value = query.get(name);
            if (value == null) {
                JsonElement element = json().get(name);
                value = element == null || element.isJsonNull() ? null : element.getAsString();
            }
            return value;
        }

        public int intParam(String name, int defaultValue) {
            String value = param(name);
            return value == null || value.isEmpty() ? defaultValue : Integer.parseInt(value);
        }

        /** A {name} segment of the route's path, decoded. */
        public String pathParam(String name) {
            return pathParams.get(name);
        }

        /** The signed-in user's token, for paths registered with needsLogin. */
        public String userToken() {
            return userToken;
        }
    }

    private final HttpServer server;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, Boolean> loginRoutes = new ConcurrentHashMap<>();
    /** Routes with {name} segments, tried in the order registered. */
    private final List<String[]> patternRoutes = new CopyOnWriteArrayList<>();
    private final List<Call> received = Collections.synchronizedList(new ArrayList<>());
    private final JsonObject data;
    private final Gson gson = new Gson();

    private ApiServer() throws IOException {
        data = loadSeed();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
    }

    /** Starts a server with every route the app calls. */
    public static ApiServer start() throws IOException {
        ApiServer apiServer = new ApiServer();
        Routes.register(apiServer);
        apiServer.server.start();
        return apiServer;
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    /** The address the app's host setting points at, e.g. http://127.0.0.1:40123/ */
    public String getBaseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    /** The seeded data, changed in place by the routes. */
    public JsonObject data() {
        return data;
    }

    /** Requests received so far, oldest first. */
    public List<Call> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** path may hold {name} parts, each matching within one segment, e.g. "store/{appid}/index/banner/{typeId}.json". */
    public void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
        if (path.contains("{")) {
            patternRoutes.add(new String[]{method, path});
        }
    }

    /** A route that answers 401 unless the bearer token belongs to a seeded or signed-in user. */
    public void routeWithLogin(String method, String path, Handler handler) {
        route(method, path, handler);
        loginRoutes.put(method + " " + path, true);
    }

    private static JsonObject loadSeed() throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/apiserver/seed.json")) {
            if (in == null) {
                throw new IOException("apiserver/seed.json is not on the class path");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath().replaceFirst("^/+", "");
        Call call = new Call(exchange.getRequestMethod(), path, exchange.getRequestHeaders(),
                parseQuery(exchange.getRequestURI().getRawQuery()), readBody(exchange.getRequestBody()));
        received.add(call);
        String cookie = call.header("Cookie");
        if (cookie == null || !cookie.contains("session=")) {
            exchange.getResponseHeaders().add("Set-Cookie", "session=" + UUID.randomUUID() + "; Path=/");
        }
        String key = call.method + " " + path;
        Handler handler = routes.get(key);
        for (int i = 0; handler == null && i < patternRoutes.size(); i++) {
            String[] route = patternRoutes.get(i);
            if (route[0].equals(call.method) && matchPath(route[1], path, call.pathParams)) {
                key = route[0] + " " + route[1];
                handler = routes.get(key);
            }
        }
        int status = 200;
        Map<String, Object> envelope = new LinkedHashMap<>();
        try {
            if (handler == null) {
                throw new ApiError(404, 404, "not found");
            }
            if (loginRoutes.containsKey(key)) {
                call.userToken = bearerToken(call);
                if (call.userToken == null || Users.byToken(this, call.userToken) == null) {
                    throw new ApiError(401, 401, "unauthorized");
                }
            }
            Object result = handler.handle(call);
            if (result instanceof byte[]) {
                // 文件下载：原样返回字节
                exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
                exchange.sendResponseHeaders(200, ((byte[]) result).length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write((byte[]) result);
                }
                return;
            }
            envelope.put("code", CODE_SUCCESS);
            envelope.put("msg", "ok");
            envelope.put("data", result);
        } catch (ApiError error) {
            status = error.httpStatus;
            envelope.put("code", error.code);
            envelope.put("msg", error.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            envelope.put("code", 500);
            envelope.put("msg", String.valueOf(e));
        }
        byte[] bytes = gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static boolean matchPath(String pattern, String path, Map<String, String> params) {
        StringBuilder regex = new StringBuilder();
        List<String> names = new ArrayList<>();
        Matcher part = Pattern.compile("\\{(\\w+)}").matcher(pattern);
        int last = 0;
        while (part.find()) {
            regex.append(Pattern.quote(pattern.substring(last, part.start()))).append("([^/]+?)");
            names.add(part.group(1));
            last = part.end();
        }
        regex.append(Pattern.quote(pattern.substring(last)));
        Matcher matcher = Pattern.compile(regex.toString()).matcher(path);
        if (!matcher.matches()) {
            return false;
        }
        try {
            for (int i = 0; i < names.size(); i++) {
                params.put(names.get(i), URLDecoder.decode(matcher.group(i + 1), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    private static String bearerToken(Call call) {
        String authorization = call.header("Authorization");
        return authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                query.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    <T> T fromJson(JsonElement element, TypeToken<T> type) {
        return gson.fromJson(element, type.getType());
    }
}
