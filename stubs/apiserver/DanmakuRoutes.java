/*
 * Part of the API-server stand-in: danmaku (bullet comments) of a video episode by play-progress
 * window, sending one at a play position, likes and reports.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class DanmakuRoutes {
    private DanmakuRoutes() {
    }

    static void register(ApiServer server) {
        JsonObject data = server.data();
        // 进度在 [startProgress, endProgress) 秒内的弹幕，按进度排列
        server.route("GET", "api/bulletchat", call -> {
            int start = call.intParam("startProgress", 0);
            int end = call.intParam("endProgress", 0);
            int videoId = call.intParam("videoId", 0);
            int index = call.intParam("setnumberIndex", 0);
            JsonArray result = new JsonArray();
            synchronized (data) {
                for (JsonElement element : data.getAsJsonArray("danmakus")) {
                    JsonObject danmaku = element.getAsJsonObject();
                    int progress = danmaku.get("progress").getAsInt();
                    if (danmaku.get("videoId").getAsInt() == videoId && danmaku.get("setnumberIndex").getAsInt() == index
                            && progress >= start && progress < end) {
                        result.add(danmaku.deepCopy());
                    }
                }
            }
            return result;
        });
        server.routeWithLogin("POST", "api/bulletchat", call -> {
            String content = call.param("content");
            if (content == null || content.trim().isEmpty()) {
                throw ApiServer.ApiError.of(400, "弹幕内容不能为空");
            }
            JsonObject danmaku = new JsonObject();
            synchronized (data) {
                JsonArray danmakus = data.getAsJsonArray("danmakus");
                int id = 0;
                for (JsonElement element : danmakus) {
                    id = Math.max(id, element.getAsJsonObject().get("id").getAsInt());
                }
                danmaku.addProperty("id", id + 1);
                danmaku.addProperty("content", content);
                danmaku.addProperty("progress", call.intParam("progress", 0));
                danmaku.addProperty("videoId", call.intParam("videoId", 0));
                danmaku.addProperty("setnumberIndex", call.intParam("setnumberIndex", 0));
                danmaku.addProperty("color", call.param("color"));
                danmaku.addProperty("positionType", call.intParam("positionType", 0));
                danmaku.addProperty("memberId", member(server, call));
                danmakus.add(danmaku);
                return danmaku.deepCopy();
            }
        });
        // type 1 点赞，其他取消
        ApiServer.Handler likeHandler = call -> {
            String id = String.valueOf(call.intParam("id", 0));
            JsonPrimitive member = new JsonPrimitive(member(server, call));
            synchronized (data) {
                JsonObject likes = data.getAsJsonObject("danmakuLikes");
                if (!likes.has(id)) {
                    likes.add(id, new JsonArray());
                }
                JsonArray likers = likes.getAsJsonArray(id);
                likers.remove(member);
                if (call.intParam("type", 0) == 1) {
                    likers.add(member);
                }
            }
            return null;
        };
        ApiServer.Handler reportHandler = call -> {
            JsonObject report = new JsonObject();
            report.addProperty("id", call.intParam("id", 0));
            report.addProperty("type", call.intParam("type", 0));
            report.addProperty("content", call.param("content"));
            report.addProperty("memberId", member(server, call));
            synchronized (data) {
                data.getAsJsonArray("danmakuReports").add(report);
            }
            return null;
        };
        // 播放页发到 api/，个人主页的动态页发到 api/v2/
        for (String base : new String[]{"api/", "api/v2/"}) {
            server.routeWithLogin("POST", base + "bulletchat/like", likeHandler);
            server.routeWithLogin("POST", base + "bulletchat/report", reportHandler);
        }
    }

    private static int member(ApiServer server, ApiServer.Call call) {
        return Users.byToken(server, call.userToken()).get("id").getAsInt();
    }
}
