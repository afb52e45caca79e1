package app.network.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.lanlatra.basic.app.App;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Saves Set-Cookie values from responses for CookieInterceptor to replay.
 */
public class SetCookieInterceptor implements Interceptor {

    @SuppressLint("ApplySharedPref")
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());

        if (!response.headers("Set-Cookie").isEmpty()) {
            // Each response with Set-Cookie replaces the whole stored set rather than merging; the
            // HashSet drops duplicates and order.
            Collection<String> cookies = new HashSet<>(response.headers("Set-Cookie"));
            SharedPreferences.Editor editor = App.getInstance()
                    .getSharedPreferences("config", Context.MODE_PRIVATE)
                    .edit();
            // Values are stored as full header values, attributes included, and replayed as such.
            editor.putStringSet("cookie", (Set<String>) cookies);
            // commit writes synchronously, so the next request already sees the new cookies.
            editor.commit();
        }
        return response;
    }
}
