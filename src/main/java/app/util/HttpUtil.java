/*
 * Shared OkHttp setup and helpers: URL-safe Base64 without padding or wrapping, a lazily built
 * singleton client, and a blocking JSON POST whose response is wrapped in HttpResponse. post goes
 * through getClient, so every request shares the same timeout, header logging and proxy settings.
 */
package app.util;

import android.util.Base64;

import androidx.annotation.NonNull;

import java.net.Proxy;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.proxy.NullProxySelector;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import app.http.HttpResponse;

public class HttpUtil {

    private static final MediaType jsonType = MediaType.get("application/json; charset=UTF-8");
    private static volatile OkHttpClient client;
    private static final Charset charset = StandardCharsets.UTF_8;

    private HttpUtil() {
    }

    public static String base64Decode(String value) {
        // Input must use the URL-safe alphabet that base64Encode produces; the decoded bytes are
        // read as UTF-8.
        byte[] bytes = Base64.decode(value.getBytes(StandardCharsets.US_ASCII), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        return new String(bytes, charset);
    }

    public static String base64Encode(String value) {
        return Base64.encodeToString(value.getBytes(charset), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public static OkHttpClient getClient() {
        // Double-checked locking; the volatile field makes the built client visible to other
        // threads.
        if (client == null) {
            synchronized (HttpUtil.class) {
                if (client == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.readTimeout(5000, TimeUnit.MILLISECONDS);
                    HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                        @Override
                        public void log(@NonNull String message) {
                            // keep the bearer token out of the log
                            if (message.regionMatches(true, 0, "Authorization:", 0, 14)) {
                                message = "Authorization: ***";
                            }
                            Logger.debug("Http", message);
                        }
                    });
                    // The HEADERS level logs request and response lines and headers, not bodies,
                    // and Logger drops them unless debug is on.
                    interceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
                    builder.addInterceptor(interceptor);
                    // Both proxy settings are cleared, so requests go direct whatever the system
                    // proxy configuration is.
                    builder.proxySelector(new NullProxySelector());
                    builder.proxy(Proxy.NO_PROXY);
                    client = builder.build();
                }
            }
        }
        return client;
    }

    public static HttpResponse post(String url, Map<String, String> headers, Map<String, Object> params) throws Exception {
        String jsonString = "";
        // Null or empty params still send a POST, with an empty body.
        if (params != null && params.size() > 0) {
            jsonString = new JSONObject(params).toString();
        }

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(RequestBody.create(jsonType, jsonString));
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        Request request = builder.build();
        // execute blocks the calling thread, and I/O errors propagate to the caller.
        Response response = getClient().newCall(request).execute();
        return HttpResponse.from(response);
    }

}
