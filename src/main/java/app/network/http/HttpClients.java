/*
 * Builds the app's OkHttp clients and provides helpers that ApiInterceptor uses to restore typed
 * parameter values. Every client starts from createClient, which adds body-level logging and sets
 * up the proxy; createAppClient then adds the cookie and API interceptors. Two shared clients are
 * built lazily through holder classes: a default one with 5-second timeouts and HTTP DNS lookup,
 * and one for long transfers whose read and write timeouts are effectively unlimited.
 */
package app.network.http;

import com.lanlatra.basic.annotation.JsonParam;
import com.lanlatra.basic.app.App;
import com.lanlatra.basic.util.GsonUtil;

import app.network.ParamValue;
import core.log.Logger;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.internal.proxy.NullProxySelector;
import okhttp3.logging.HttpLoggingInterceptor;

public final class HttpClients {

  private static final List<Class<? extends Annotation>> jsonArrayAnnotations
      = Collections.singletonList(JsonParam.class);

  public static OkHttpClient.Builder createDefaultClient() {
    return createClient(true);
  }

  public static OkHttpClient.Builder createClient(boolean addLoggingInterceptor) {
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    if (addLoggingInterceptor) {
      // As a network interceptor at BODY level, the logger records full headers and bodies as sent
      // on the wire, including the headers added by the application interceptors.
      HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
          Logger.debug("HttpUtils", message);
        }
      });
      loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
      builder.addNetworkInterceptor(loggingInterceptor);
    }
    // isProxyEnabled returns a constant false, so clients connect directly and ignore any system
    // proxy.
    if (isProxyEnabled()) {
      builder.proxySelector(new LocalAwareProxySelector());
    } else {
      builder.proxy(Proxy.NO_PROXY);
      builder.proxySelector(new NullProxySelector());
    }
    return builder;
  }

  /**
   * Turns the form text of a JsonParam parameter back into a value. With an array annotation, the
   * text is parsed as a JSON string array; otherwise it is returned unchanged. Example: the text
   * ["a","b"] with isArray becomes a two-element String[].
   */
  public static Object parseParam(Annotation[] annotations, String value) {
    for (Annotation annotation : annotations) {
      if (annotation instanceof JsonParam) {
        JsonParam jsonArray = (JsonParam) annotation;
        if (jsonArray.isArray()) {
          return GsonUtil.getGson().fromJson(value, String[].class);
        }
      }
    }
    return value;
  }

  public static OkHttpClient.Builder createAppClient() {
    OkHttpClient.Builder builder = createDefaultClient();
    // Application interceptors run in the order they are added, so CookieInterceptor and
    // SetCookieInterceptor wrap ApiInterceptor and see its backup-host retry as a single call.
    builder.addInterceptor(new CookieInterceptor());
    builder.addInterceptor(new SetCookieInterceptor());
    builder.addInterceptor(new ApiInterceptor());
    return builder;
  }

  /**
   * A wrapped parameter tells ApiInterceptor to put the object itself into the JSON body instead
   * of its form string.
   */
  public static ParamValue wrap(Object object) {
    return new ValueWrapper(object);
  }

  private static class ValueWrapper implements ParamValue {
    private final Object value;

    @Override
    public Object getValue() {
      return value;
    }

    private ValueWrapper(Object value) {
      this.value = value;
    }
  }


  /**
   * The holder class defers building the client until getClient is first called, and JVM class
   * initialization makes that build happen only once across threads.
   */
  private static class DefaultClientHolder {
    private static final OkHttpClient OK_HTTP_CLIENT;
    static {
      OkHttpClient.Builder builder = HttpClients.createAppClient();
      builder.readTimeout(5 * 1000L, TimeUnit.MILLISECONDS);
      builder.writeTimeout(5 * 1000L, TimeUnit.MILLISECONDS);
      builder.connectTimeout(5 * 1000L, TimeUnit.MILLISECONDS);
      builder.dns(new HttpDnsLookup(App.getInstance()));
      OK_HTTP_CLIENT = builder.build();
    }
  }

  public static OkHttpClient getClient() {
    return DefaultClientHolder.OK_HTTP_CLIENT;
  }

  private static class LongTimeoutClientHolder {
    private static final OkHttpClient LONG_TIMEOUT_CLIENT;
    static {
      OkHttpClient.Builder builder = HttpClients.createAppClient();
      // Integer.MAX_VALUE milliseconds is about 24.8 days, so reads and writes effectively never
      // time out, while connecting still fails after 5 seconds. No custom DNS is set, so this
      // client uses the system resolver.
      builder.readTimeout(Integer.MAX_VALUE, TimeUnit.MILLISECONDS);
      builder.writeTimeout(Integer.MAX_VALUE, TimeUnit.MILLISECONDS);
      builder.connectTimeout(5 * 1000L, TimeUnit.MILLISECONDS);
      LONG_TIMEOUT_CLIENT = builder.build();
    }
  }

  public static OkHttpClient getLongTimeoutClient() {
    return LongTimeoutClientHolder.LONG_TIMEOUT_CLIENT;
  }


  public static boolean hasJsonArrayAnnotation(Annotation[] annotations) {
    for (Annotation annotation : annotations) {
      if (jsonArrayAnnotations.contains(annotation.annotationType())) {
        return true;
      }
    }
    return false;
  }

  public static boolean isProxyEnabled() {
    return false;
  }



  /**
   * Routes requests through the system proxy, except for loopback hosts, which connect directly.
   * If there is no system selector, every URI connects directly.
   */
  private static class LocalAwareProxySelector extends ProxySelector {
    private final ProxySelector systemSelector = ProxySelector.getDefault();

    private boolean isLocalHost(URI uri) {
      String host = uri.getHost();
      return "127.0.0.1".equals(host) || "localhost".equals(host);
    }

    /**
     * Only null arguments are checked, and nothing is recorded, so later selections are not
     * affected.
     */
    @Override public void connectFailed(URI uri, SocketAddress socketAddress, IOException exp) {
      if (uri == null || socketAddress == null || exp == null) {
        throw new IllegalArgumentException("Arguments can't be null.");
      }
    }

    @Override public List<Proxy> select(URI uri) {
      if (uri == null){
        throw new IllegalArgumentException("uri must not be null");
      }
      if (systemSelector == null || isLocalHost(uri)) {
        return Collections.singletonList(Proxy.NO_PROXY);
      }
      return systemSelector.select(uri);
    }
  }

}
