/*
 * Saves cookies from Set-Cookie response headers into the config preferences that
 * CookieInterceptor reads. For each response carrying such headers, its cookies are merged by name
 * into the stored set, and the set is written back before the response is returned.
 */
package app.network.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.lanlatra.basic.app.App;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Response;

public class SetCookieInterceptor implements Interceptor {

    @SuppressLint("ApplySharedPref")
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());

        // The stored set is copied into a new HashSet, because the set returned by
        // SharedPreferences must not be modified in place.
        if (!response.headers("Set-Cookie").isEmpty()) {
            // Each cookie set replaces the stored one of the same name; the others stay.
            Set<String> cookies = new HashSet<>(App.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE)
                    .getStringSet("cookie", Collections.<String>emptySet()));
            for (String header : response.headers("Set-Cookie")) {
                // Only name=value is replayed; the attributes after ';' are for the client.
                String cookie = header.split(";", 2)[0].trim();
                // The name keeps its trailing '=', so prefix matching removes only the same name.
                // Example: with a=1 and b=2 stored, the header a=3; Path=/ removes a=1 and leaves
                // b=2 and a=3, and a cookie named ab is untouched.
                String name = cookie.split("=", 2)[0] + "=";
                for (Iterator<String> stored = cookies.iterator(); stored.hasNext(); ) {
                    if (stored.next().startsWith(name)) stored.remove();
                }
                cookies.add(cookie);
            }
            SharedPreferences.Editor editor = App.getInstance()
                    .getSharedPreferences("config", Context.MODE_PRIVATE)
                    .edit();
            editor.putStringSet("cookie", cookies);
            // commit writes synchronously, so the next request's CookieInterceptor reads the
            // updated set.
            editor.commit();
        }
        return response;
    }
}
