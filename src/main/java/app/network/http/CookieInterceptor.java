/*
 * Adds each cookie that SetCookieInterceptor stored in the config preferences to the outgoing
 * request, one Cookie header per stored name=value pair, and then passes the request on.
 */
package app.network.http;

import android.content.Context;
import android.util.Log;

import com.lanlatra.basic.app.App;

import java.io.IOException;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 拦截器
 */
public class CookieInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        //添加cookie
        Set<String> cookies = App.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE)
                .getStringSet("cookie", null);
        if (cookies != null) {
            for (String cookie : cookies) {
                // addHeader keeps earlier values, so each pair goes out as its own Cookie header;
                // the log line shows no cookie value.
                builder.addHeader("Cookie", cookie);
                Log.v("OkHttp", "Adding Header: Cookie");
            }
        }

        return chain.proceed(builder.build());
    }
}
