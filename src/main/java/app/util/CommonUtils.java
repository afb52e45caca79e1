/*
 * Static helpers: append an app-built query string to a URL, compute a hex MD5 of a string, and
 * read the package name of the innermost base context.
 */
package app.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.Log;

import app.core.App2;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class CommonUtils {

    public static String appendQuery(String url) {
        String query = App2.getInstance().buildQuery(url);
        if (!TextUtils.isEmpty(query)) {
            // With query "k=v": "u" gives "u?k=v", "u?a=1" gives "u?a=1&k=v", and "u?a=1&" gives
            // "u?a=1&k=v".
            if (url.contains("?")) {
                if (url.endsWith("&")) {
                    url += query;
                } else {
                    url += "&" + query;
                }
            } else {
                url += "?" + query;
            }
        }
        return url;
    }

    /**
     * 32位十六进制MD5摘要
     *
     * @param content 待计算内容
     */
    public static String md5(String content) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] bytes = messageDigest.digest(content.getBytes());
            // Signum 1 keeps the value positive; toString(16) drops leading zeros, and the loop
            // restores them up to 32 digits.
            BigInteger bigInteger = new BigInteger(1, bytes);
            stringBuilder = new StringBuilder(bigInteger.toString(16));
            while (stringBuilder.length() < 32) {
                stringBuilder.insert(0, "0");
            }
        } catch (NoSuchAlgorithmException e) {
            // On failure the result is the empty string.
            Log.e("MD5", "md5" + e.getMessage());
        }
        return stringBuilder.toString();
    }

    public static String getAppPackage(Context context) {
        // Unwraps nested wrappers down to the base context.
        while (context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context.getPackageName();
    }

}
