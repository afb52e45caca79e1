/*
 * Part of the API-server stand-in: the video detail and its actions (views, likes, collects,
 * follows, play history, recommendations, problem feedback), the episode files that the play
 * URLs point at (media/...) and the placeholder cover (media/cover.png).
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class VideoRoutes {
    private VideoRoutes() {
    }

    static void register(ApiServer server) {
        JsonObject data = server.data();
        server.route("GET", "static/video/detail/{id}.json", call -> detail(server, Integer.parseInt(call.pathParam("id"))));
        server.route("PUT", "api/videoviews/{id}", call -> {
            synchronized (data) {
                JsonObject views = data.getAsJsonObject("videoViews");
                String id = call.pathParam("id");
                views.addProperty(id, (views.has(id) ? views.get(id).getAsInt() : 0) + 1);
            }
            return null;
        });
        server.route("GET", "api/videolike/{id}", call -> top(server, call, Integer.parseInt(call.pathParam("id"))));
        server.routeWithLogin("POST", "api/video/like", call -> {
            int id = call.intParam("id", 0);
            setMember(data, "videoTops", id, member(server, call), call.intParam("type", 0) == 1);
            return null;
        });
        server.route("GET", "api/videodownload", call -> {
            JsonObject result = new JsonObject();
            synchronized (data) {
                // 影片详情里 downloadEnable 为 false 时不可下载
                JsonObject extra = data.getAsJsonObject("videoDetails")
                        .getAsJsonObject(String.valueOf(call.intParam("vodId", 0)));
                result.addProperty("downloadEnable",
                        extra == null || !extra.has("downloadEnable") || extra.get("downloadEnable").getAsBoolean());
            }
            return result;
        });
        server.routeWithLogin("GET", "api/member/follow", call -> {
            JsonObject result = new JsonObject();
            result.addProperty("isFollowed", hasMember(data, "videoFollows", call.intParam("vodId", 0), member(server, call)));
            return result;
        });
        server.routeWithLogin("POST", "api/member/follow", call -> {
            setMember(data, "videoFollows", call.intParam("vodId", 0), member(server, call), call.intParam("type", 0) == 1);
            return null;
        });
        server.routeWithLogin("GET", "api/videoLikeDetail", call -> record(data, "videoCollects", member(server, call), call.intParam("vodId", 0)));
        server.routeWithLogin("POST", "api/videoLikeAdd", call -> addRecord(data, "videoCollects", member(server, call), call));
        server.routeWithLogin("DELETE", "api/videoLikeDelete/{ids}", call -> {
            int member = member(server, call);
            synchronized (data) {
                JsonArray collects = data.getAsJsonArray("videoCollects");
                for (String id : call.pathParam("ids").split(",")) {
                    for (int i = collects.size() - 1; i >= 0; i--) {
                        JsonObject item = collects.get(i).getAsJsonObject();
                        if (item.get("id").getAsString().equals(id) && item.get("memberId").getAsInt() == member) {
                            collects.remove(i);
                        }
                    }
                }
            }
            return null;
        });
        server.routeWithLogin("GET", "api/hisotryDetail", call -> record(data, "histories", member(server, call), call.intParam("vodId", 0)));
        server.routeWithLogin("POST", "api/hisotryAdd", call -> {
            int member = member(server, call);
            synchronized (data) {
                JsonObject old = record(data, "histories", member, call.intParam("vodId", 0));
                if (old != null) {
                    data.getAsJsonArray("histories").remove(old);
                }
            }
            addRecord(data, "histories", member, call);
            return null;
        });
        server.route("GET", "{appid}/video/morereco/{typeId}_{vodId}_{size}.json", call -> {
            int typeId = Integer.parseInt(call.pathParam("typeId"));
            int vodId = Integer.parseInt(call.pathParam("vodId"));
            int size = Integer.parseInt(call.pathParam("size"));
            JsonArray result = new JsonArray();
            synchronized (data) {
                for (JsonElement element : data.getAsJsonArray("videos")) {
                    JsonObject video = element.getAsJsonObject();
                    if (result.size() < size && video.get("id").getAsInt() != vodId
                            && video.get("typeId").getAsInt() == typeId) {
                        result.add(element.deepCopy());
                    }
                }
            }
            return result;
        });
        server.route("GET", "api/typelist", call -> {
            synchronized (data) {
                return data.getAsJsonArray("feedbackTypes").deepCopy();
            }
        });
        server.route("POST", "api/addfeedback", call -> {
            synchronized (data) {
                data.getAsJsonArray("feedbacks").add(call.json());
            }
            return null;
        });
        // 封面占位图（各影片的 vodPic）
        server.route("GET", "media/cover.png", call -> cover());
        // 剧集文件：内容为路径本身，每集不同
        server.route("GET", "media/{name}", call -> ("episode " + call.pathParam("name")).getBytes(StandardCharsets.UTF_8));
    }

    /** 列表里的影片加上 videoDetails 中的详情字段；播放地址里的 {base} 换成本服务器地址 */
    private static JsonObject detail(ApiServer server, int id) throws ApiServer.ApiError {
        JsonObject data = server.data();
        JsonObject video = IndexRoutes.byId(data, "videos", id);
        if (video == null) {
            throw new ApiServer.ApiError(404, 404, "video not found");
        }
        synchronized (data) {
            JsonObject detail = video.deepCopy();
            JsonObject extra = data.getAsJsonObject("videoDetails").getAsJsonObject(String.valueOf(id));
            if (extra != null) {
                extra.entrySet().forEach(entry -> detail.add(entry.getKey(), entry.getValue().deepCopy()));
            }
            if (detail.has("vodPlayUrl")) {
                detail.addProperty("vodPlayUrl", detail.get("vodPlayUrl").getAsString().replace("{base}", server.getBaseUrl()));
            }
            return detail;
        }
    }

    private static byte[] cover() throws ApiServer.ApiError {
        try (InputStream in = VideoRoutes.class.getResourceAsStream("/apiserver/cover.png")) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new ApiServer.ApiError(500, 500, e.getMessage());
        }
    }

    private static JsonObject top(ApiServer server, ApiServer.Call call, int id) {
        JsonObject data = server.data();
        JsonObject user = IndexRoutes.userOf(server, call);
        JsonObject result = new JsonObject();
        synchronized (data) {
            JsonArray members = data.getAsJsonObject("videoTops").getAsJsonArray(String.valueOf(id));
            result.addProperty("topCount", members == null ? 0 : members.size());
            result.addProperty("isTop", user != null && hasMember(data, "videoTops", id, user.get("id").getAsInt()));
        }
        return result;
    }

    private static int member(ApiServer server, ApiServer.Call call) {
        return Users.byToken(server, call.userToken()).get("id").getAsInt();
    }

    private static boolean hasMember(JsonObject data, String name, int vodId, int member) {
        synchronized (data) {
            JsonArray members = data.getAsJsonObject(name).getAsJsonArray(String.valueOf(vodId));
            return members != null && members.contains(new com.google.gson.JsonPrimitive(member));
        }
    }

    private static void setMember(JsonObject data, String name, int vodId, int member, boolean add) {
        synchronized (data) {
            JsonObject map = data.getAsJsonObject(name);
            JsonArray members = map.getAsJsonArray(String.valueOf(vodId));
            if (members == null) {
                members = new JsonArray();
                map.add(String.valueOf(vodId), members);
            }
            members.remove(new com.google.gson.JsonPrimitive(member));
            if (add) {
                members.add(member);
            }
        }
    }

    private static JsonObject record(JsonObject data, String name, int member, int vodId) {
        synchronized (data) {
            for (JsonElement element : data.getAsJsonArray(name)) {
                JsonObject item = element.getAsJsonObject();
                if (item.get("memberId").getAsInt() == member && item.get("vodId").getAsInt() == vodId) {
                    return item;
                }
            }
        }
        return null;
    }

    /** 记录 {id, memberId, vodId, playLine, serial, duration} */
    private static JsonObject addRecord(JsonObject data, String name, int member, ApiServer.Call call) {
        synchronized (data) {
            JsonArray records = data.getAsJsonArray(name);
            List<Integer> ids = new ArrayList<>();
            records.forEach(element -> ids.add(element.getAsJsonObject().get("id").getAsInt()));
            JsonObject record = new JsonObject();
            record.addProperty("id", ids.stream().max(Integer::compare).orElse(0) + 1);
            record.addProperty("memberId", member);
            record.addProperty("vodId", call.intParam("vodId", 0));
            record.addProperty("playLine", call.intParam("playLine", 0));
            record.addProperty("serial", call.intParam("serial", 0));
            record.addProperty("duration", Long.parseLong(call.param("duration")));
            records.add(record);
            return record;
        }
    }
}
