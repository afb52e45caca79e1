/*
 * Part of the API-server stand-in: the APK that checkupdate's downloadUrl points at
 * (appVersion.downloadUrl in seed.json, under the server's base).
 */
package apiserver;

import com.google.gson.JsonObject;

final class UpdateRoutes {
    /** 安装包大小：足够分几次报告下载进度 */
    static final int APK_SIZE = 64 * 1024;

    private UpdateRoutes() {
    }

    static void register(ApiServer server) {
        String path;
        synchronized (server.data()) {
            JsonObject version = server.data().getAsJsonObject("appVersion");
            path = version.get("downloadUrl").getAsString();
        }
        server.route("GET", path, call -> apk());
    }

    /** A ZIP-headed byte block standing for the APK. */
    static byte[] apk() {
        byte[] bytes = new byte[APK_SIZE];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31 + 7);
        }
        bytes[0] = 'P';
        bytes[1] = 'K';
        bytes[2] = 3;
        bytes[3] = 4;
        return bytes;
    }
}
