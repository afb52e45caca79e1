/*
 * Performs blocking HTTP GET requests through OkHttp and turns each response into a Result. fetch
 * builds a request with a User-Agent header and runs it on the client given to the constructor, or
 * on HttpUtil's shared client when that is null. buildResult then maps the status, content type,
 * body stream, length, gzip flag and headers of the response into the Result.
 */
package app.network;

import androidx.annotation.Nullable;

import app.server.http.response.Result;
import app.server.http.response.StatusCodes;
import app.server.http.response.StatusInfo;
import app.util.HttpUtil;
import app.util.Logger;
import app.util.VersionInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpFetcher {
    private final OkHttpClient client;

    public HttpFetcher(@Nullable OkHttpClient client) {
        if (client == null) {
            this.client = createDefaultClient();
        } else {
            this.client = client;
        }
    }

    private OkHttpClient createDefaultClient() {
        return HttpUtil.getClient();
    }

    private Result buildResult(Response response, String url) {
        int statusCode = response.code();
        boolean success = response.isSuccessful();
        if (!success) {
            // A failed status is only logged; the Result is still built and returned.
            Logger.error(null, "request " + url + " fail,code:" + statusCode);
        }
        // StatusCodes returns null for codes it doesn't know, and these get a placeholder status
        // whose description is "unknown".
        StatusInfo status = StatusCodes.fromCode(statusCode);
        if (status == null) {
            status = new StatusInfo() {
                @Override
                public String getDescription() {
                    return "unknown";
                }
            };
        }
        String contentType = response.header("content-type");
        ResponseBody body = response.body();
        InputStream in = null;
        if (body != null) {
            in = body.byteStream();
        }
        // -1 marks an unknown length: a missing header makes requireNonNull throw and a bad number
        // makes parseLong throw, and both are swallowed.
        long len = -1;
        boolean gzip = false;
        try {
            len = Long.parseLong(Objects.requireNonNull(response.header("content-length")));
        } catch (Throwable ignored) {
        }
        // Without a known length, a gzip-encoded body is passed on with unknown length
        if (len <= 0)
            gzip = "gzip".equalsIgnoreCase(response.header("content-encoding"));
        // For example, content-length 0 with gzip encoding gives length -1 and gzip true, while
        // content-length 512 gives 512 and gzip false whatever the encoding.
        Result result = Result.of(status, contentType, in, gzip ? -1 : len);
        result.setGzip(gzip);
        Headers headers = response.headers();
        // OkHttp's Headers.get returns the last value for a name, so a repeated header is copied
        // once, with its last value.
        for (String key : headers.names()) {
            result.addHeader(key, headers.get(key));
        }
        return result;
    }

    public Result fetch(String url) {
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(url);

            builder.addHeader("User-Agent", VersionInfo.userAgent("normal"));
            okhttp3.Call call = client.newCall(builder.build());
            Response response = call.execute();
            return buildResult(response, url);
        } catch (IOException e) {
            // On an IOException the stack trace is printed and fetch returns null, so callers must
            // check for null.
            e.printStackTrace();
        }
        return null;
    }
}
