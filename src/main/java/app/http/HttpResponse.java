/*
 * Captures only the status code, then closes the response through try-with-resources without
 * reading the body; success means 200 through 299.
 */
package app.http;

import okhttp3.Response;

/**
 * 读取 OkHttp 响应的状态码并关闭它。
 */
public final class HttpResponse {
    private final int code;

    private HttpResponse(int code) {
        this.code = code;
    }

    public static HttpResponse from(Response response) {
        try (Response r = response) {
            return new HttpResponse(r.code());
        }
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }
}
