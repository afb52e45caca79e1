/*
 * Stand-in for the native key library (a JNI .so for Android ABIs only): returns the signing keys
 * from the "keys" of apiserver/seed.json, the setting the API-server stand-in checks signatures with.
 */
package cn.fxlcy.anative;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class Native {
    private static JsonObject keys;

    private Native() {
    }

    private static synchronized String key(String name) {
        if (keys == null) {
            try (InputStream in = Native.class.getResourceAsStream("/apiserver/seed.json")) {
                keys = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonObject("keys");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return keys.get(name).getAsString();
    }

    /** 签名密钥 */
    public static String a() {
        return key("a");
    }

    /** 应用签名 */
    public static String b() {
        return key("b");
    }

    /** 加密与签名用的公共密钥 */
    public static String gpk() {
        return key("gpk");
    }
}
