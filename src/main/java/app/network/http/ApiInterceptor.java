/*
 * Rewrites each outgoing API request and then handles its response. It adds version, device, app
 * and platform headers, plus a bearer token when a user is logged in. It also turns a non-empty
 * form body from a Retrofit call into a JSON object built from the call's arguments. A failed
 * call, a 3xx or 4xx other than 401, or a 503 is retried once on the backup host when the request
 * went to the main or second host, and the matching used flag in URLConfig is set. A 401 or 402
 * for a logged-in user is reported to AccountService through ThreadUtil, and the response Date
 * header is passed to TimeUtil.
 */
package app.network.http;

import com.lanlatra.basic.app.App;
import com.lanlatra.basic.bean.User;
import com.lanlatra.basic.global.AppConfig;
import com.lanlatra.basic.config.URLConfig;
import com.lanlatra.basic.util.AppInfoUtil;
import com.lanlatra.basic.util.GsonUtil;
import com.lanlatra.basic.util.ThreadUtil;
import com.lanlatra.basic.util.TimeUtil;

import app.account.service.AccountService;
import app.network.ParamValue;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit2.Invocation;

import com.lanlatra.basic.service.ServiceLocator;

public class ApiInterceptor implements Interceptor {

    private static final MediaType JSON_MEDIA_TYPE =
            MediaType.parse("application/json; charset=utf-8");

    /**
     * Read once at class load and then sent as headers on every request.
     */
    private static final String appId = AppConfig.Platform.getAppId();
    private static final String platformId = AppConfig.Platform.getPlatformId();
    /**
     * Shared by all instances and threads, so every access goes through hostCacheLock.
     */
    private static final Map<String, String> hostCache = new HashMap<>();
    private static final Object hostCacheLock = new Object();

    private final boolean addCommonParams;

    public ApiInterceptor() {
        addCommonParams = true;
    }

    /**
     * Returns the host of a URL and parses each URL only on first use. If the URL cannot be
     * parsed, HttpUrl.parse yields null and requireNonNull throws, so the raw URL string is
     * returned uncached and compared against the request host as it is.
     */
    private static String getCachedHost(String url) {
        synchronized (hostCacheLock) {
            try {
                String host = hostCache.get(url);
                if (host == null) {
                    host = Objects.requireNonNull(HttpUrl.parse(url)).host();
                    hostCache.put(url, host);
                }
                return host;
            } catch (Throwable throwable) {
                return url;
            }
        }
    }

    /**
     * Interceptor.intercept may only throw IOException, so IOExceptions pass through unchanged and
     * any other throwable is wrapped.
     */
    private static IOException toIOException(Throwable throwable) {
        if (throwable instanceof IOException) {
            return (IOException) throwable;
        }
        return new IOException(throwable);
    }

    @Override
    public Response intercept(Chain chain)
            throws IOException {

        Request request = chain.request();
        App app = App.getInstance();
        if (addCommonParams) {
            Request.Builder builder = request.newBuilder();
            //添加公共参数
            builder.addHeader("versionNumber", String.valueOf(AppInfoUtil.getVersionCode(app)));
            builder.addHeader("versionName", AppInfoUtil.getVersionName(app));
            builder.addHeader("device", AppInfoUtil.getDevice(app));
            //appId和平台号
            builder.addHeader("appId", appId);
            builder.addHeader("platformId", platformId);

            if (User.isLogin()) { //添加用户Token
                builder.addHeader("Authorization", "Bearer " + User.getToken());
            }

            RequestBody body = request.body();
            if ((body instanceof FormBody)) {
                FormBody formBody = (FormBody) body;
                int size = formBody.size();
                if (size > 0) {
                    // Only Retrofit-built requests carry the Invocation tag. It supplies the
                    // method's arguments and parameter annotations, which are needed to recover
                    // each field's original value.
                    Invocation invocation = request.tag(Invocation.class);
                    if (invocation != null) {
                        LinkedHashMap<String, Object> jsonMap = new LinkedHashMap<>(size);
                        //从注解上获取数据类型
                        List<?> arguments = invocation.arguments();
                        Annotation[][] argsAnnotations = invocation.method().getParameterAnnotations();
                        // Retrofit adds no form field for a null argument, so empty counts the
                        // skipped nulls and form field i maps to argument i + empty. Example:
                        // arguments (a, null, c) give fields a and c; at i = 1, argument 1 is
                        // null, empty becomes 1, and argument 2 supplies c.
                        for (int i = 0, empty = 0; i < size; i++) {
                            String name = formBody.name(i);
                            Object value;
                            // Fields beyond the known arguments or annotations fall back to their
                            // URL-decoded form string.
                            if (arguments.size() <= i || argsAnnotations.length <= i) {
                                value = URLDecoder.decode(formBody.encodedValue(i), "utf-8");
                            } else {
                                while ((value = arguments.get(i + empty)) == null) {
                                    empty++;
                                    //忽略空的参数
                                }
                                // A JsonParam parameter is re-parsed from its form text, so an
                                // array annotation yields a real JSON array. A ParamValue
                                // contributes its wrapped object, which keeps numbers and nested
                                // values typed in the JSON.
                                if (HttpClients.hasJsonArrayAnnotation(argsAnnotations[i + empty])) {
                                    value = HttpClients.parseParam(argsAnnotations[i + empty], URLDecoder.decode(formBody.encodedValue(i), "utf-8"));
                                } else if (value instanceof ParamValue) {
                                    value = ((ParamValue) value).getValue();
                                }

                            }
                            jsonMap.put(name, value);
                        }
                        String json = GsonUtil.getGson().toJson(jsonMap);

                        // The JSON body replaces the form body with the same HTTP method, and the
                        // headers added above stay on the builder.
                        RequestBody newBody = RequestBody.create(JSON_MEDIA_TYPE, json);
                        builder.method(request.method(), newBody);
                    }
                }
            }
            request = builder.build();
        }

        Response response = null;
        Throwable err = null;
        try {
            // An exception is kept rather than thrown, so the backup host can still be tried.
            response = chain.proceed(request);
        } catch (Throwable e) {
            err = e;
        }

        // 请求失败时切换到备用地址重试
        if (response == null || (response.code() >= 300 && response.code() < 500
                && response.code() != 401) || response.code() == 503) {
            // Example: a 404 or a thrown connection error qualifies for a retry, while 200, 401
            // and 500 do not.
            String host = request.url().host();
            // Only the host is swapped, and path, query, headers and body are kept. If the retry
            // fails, its own error is thrown and the original error is dropped.
            if (getCachedHost(URLConfig.getMainUrl()).equals(host) && URLConfig.mainBackupUrl != null) {
                try {
                    Request.Builder builder = request.newBuilder();
                    HttpUrl.Builder urlBuilder = request.url().newBuilder();
                    urlBuilder.host(getCachedHost(URLConfig.mainBackupUrl));
                    builder.url(urlBuilder.build());
                    // The first answer is closed so its connection is freed for the retry.
                    if (response != null) response.close();
                    response = chain.proceed(builder.build());
                    URLConfig.mainBackupUsed = true;
                } catch (Throwable throwable) {
                    throw toIOException(throwable);
                }
            } else if (getCachedHost(URLConfig.getSecondUrl()).equals(host) && URLConfig.secondBackupUrl != null) {
                try {
                    Request.Builder builder = request.newBuilder();
                    HttpUrl.Builder urlBuilder = request.url().newBuilder();
                    urlBuilder.host(getCachedHost(URLConfig.secondBackupUrl));
                    builder.url(urlBuilder.build());
                    if (response != null) response.close();
                    response = chain.proceed(builder.build());
                    URLConfig.secondBackupUsed = true;
                } catch (Throwable throwable) {
                    throw toIOException(throwable);
                }
            } else if (err != null){
                throw toIOException(err);
            }
        }
        // The response is non-null here, because a null response was either replaced by the retry
        // or led to a throw. The account callbacks are posted through ThreadUtil instead of
        // running inside the network call.
        if (response.code() == 401 && User.isLogin()) {
            ThreadUtil.post(() -> {
                AccountService mainService = ServiceLocator
                        .getService(AccountService.class);
                if (mainService != null) {
                    mainService.onUnauthorized();
                }
            });
        }
        if (response.code() == 402 && User.isLogin()) {
            ThreadUtil.post(() -> {
                AccountService mainService = ServiceLocator
                        .getService(AccountService.class);
                if (mainService != null) {
                    mainService.onPaymentRequired();
                }
            });
        }

        // 用响应头中的服务器时间校准本地时间
        try {
            String host = request.url().host();
            // Requests to the time-excluded host do not adjust the clock, and a missing header or
            // any error leaves the clock unchanged without failing the request.
            if (!getCachedHost(URLConfig.getTimeExcludedUrl()).equals(host)) {
                Date date = response.headers().getDate("Date");
                if (date != null) {
                    TimeUtil.syncServerTime(date.getTime());
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return response;
    }
}
