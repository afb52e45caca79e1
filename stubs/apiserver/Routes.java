/*
 * Part of the API-server stand-in: the paths the app calls, under the hosts of
 * com.lanlatra.basic.config.URLConfig (api/, api/v2/, stats/, ...).
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeMap;

final class Routes {
    private Routes() {
    }

    static void register(ApiServer server) {
        // 用户等级：观看时长（分钟）累计后按 levels 的门槛计算等级
        server.routeWithLogin("GET", "api/level/info", call -> level(server, Users.byToken(server, call.userToken())));
        server.routeWithLogin("POST", "api/member/level", call -> {
            JsonObject user = Users.byToken(server, call.userToken());
            synchronized (server.data()) {
                // 签名同应用的 SignUtils：packageName（即 device）与 playTime（即 minutes）
                Map<String, String> signed = new TreeMap<>();
                signed.put("packageName", call.param("device"));
                signed.put("playTime", call.param("minutes"));
                if (!IndexRoutes.sign(signed, server.data().getAsJsonObject("keys").get("a").getAsString()).equals(call.param("sign"))) {
                    throw ApiServer.ApiError.of(400, "签名错误");
                }
                int minutes = user.has("minutes") ? user.get("minutes").getAsInt() : 0;
                user.addProperty("minutes", minutes + call.json().get("minutes").getAsInt());
            }
            return level(server, user);
        });
        IndexRoutes.register(server);
        UpdateRoutes.register(server);
        ScheduleRoutes.register(server);
        PopularizeRoutes.register(server);
        LoginRoutes.register(server);
        VideoRoutes.register(server);
        CommentRoutes.register(server);
        DanmakuRoutes.register(server);
        SearchRoutes.register(server);
        TopicRoutes.register(server);
        PersonalRoutes.register(server);
        FilmRoutes.register(server);
        TaskRoutes.register(server);
        RecordRoutes.register(server);
        RoomRoutes.register(server);
        P2pStatsRoutes.register(server);
    }

    private static JsonObject level(ApiServer server, JsonObject user) {
        synchronized (server.data()) {
            int minutes = user.has("minutes") ? user.get("minutes").getAsInt() : 0;
            int level = 0;
            JsonArray levels = server.data().getAsJsonArray("levels");
            for (JsonElement element : levels) {
                if (minutes >= element.getAsJsonObject().get("minutes").getAsInt()) {
                    level = element.getAsJsonObject().get("level").getAsInt();
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("level", level);
            result.addProperty("minutes", minutes);
            return result;
        }
    }
}
