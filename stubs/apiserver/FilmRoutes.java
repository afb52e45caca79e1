/*
 * Part of the API-server stand-in: film lists (片单) — a member's films, one film with its videos, and
 * its owner changing the title, recommend reason (intro), tags and videos (kept in the seed's films).
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class FilmRoutes {
    private FilmRoutes() {
    }

    static void register(ApiServer server) {
        JsonObject data = server.data();
        server.route("GET", "api/v2/member/page/film", call -> {
            List<JsonObject> films = new ArrayList<>();
            synchronized (data) {
                for (JsonElement element : data.getAsJsonArray("films")) {
                    if (element.getAsJsonObject().get("memberId").getAsInt() == call.intParam("memberId", 0)) {
                        films.add(withAuthor(data, element.getAsJsonObject()));
                    }
                }
            }
            return IndexRoutes.page(films, call.intParam("pageIndex", 1), call.intParam("pageSize", 20));
        });
        server.route("GET", "api/v2/member/film", call -> {
            synchronized (data) {
                return withAuthor(data, film(data, call));
            }
        });
        server.route("GET", "api/v2/member/filmlist", call -> {
            List<JsonObject> videos = new ArrayList<>();
            synchronized (data) {
                for (JsonElement id : film(data, call).getAsJsonArray("vodIds")) {
                    JsonObject video = IndexRoutes.byId(data, "videos", id.getAsInt());
                    JsonObject item = new JsonObject();
                    item.add("id", video.get("id"));
                    item.add("vodId", video.get("id"));
                    item.add("vodName", video.get("name"));
                    item.add("vodPic", video.get("pic"));
                    item.add("score", video.get("score"));
                    videos.add(item);
                }
            }
            return IndexRoutes.page(videos, 1, Math.max(videos.size(), 1));
        });
        // vods：逗号分隔的视频 id；intro 为推荐理由
        server.routeWithLogin("PUT", "api/v2/member/film", call -> {
            int me = Users.byToken(server, call.userToken()).get("id").getAsInt();
            synchronized (data) {
                JsonObject film = film(data, call);
                if (film.get("memberId").getAsInt() != me) {
                    throw ApiServer.ApiError.of(403, "只能修改自己的片单");
                }
                film.addProperty("title", call.param("title"));
                film.addProperty("intro", call.param("intro"));
                JsonArray tags = new JsonArray();
                JsonArray vods = new JsonArray();
                for (String tag : call.param("tags").split(",")) {
                    if (!tag.isEmpty()) {
                        tags.add(tag);
                    }
                }
                for (String vod : call.param("vods").split(",")) {
                    if (!vod.isEmpty()) {
                        vods.add(Integer.parseInt(vod.trim()));
                    }
                }
                film.add("tag", tags);
                film.add("vodIds", vods);
            }
            return null;
        });
    }

    private static JsonObject film(JsonObject data, ApiServer.Call call) throws ApiServer.ApiError {
        JsonObject film = IndexRoutes.byId(data, "films", call.intParam("filmId", 0));
        if (film == null) {
            throw ApiServer.ApiError.of(404, "片单不存在");
        }
        return film;
    }

    /** 片单加上作者，视频 id 连成字符串 */
    private static JsonObject withAuthor(JsonObject data, JsonObject stored) {
        JsonObject film = stored.deepCopy();
        JsonObject user = IndexRoutes.byId(data, "users", film.get("memberId").getAsInt());
        film.add("nickname", user.get("nickname"));
        film.add("avatar", user.get("avatar"));
        JsonArray ids = film.remove("vodIds").getAsJsonArray();
        film.addProperty("vodIds", joined(ids));
        film.addProperty("vodCount", ids.size());
        return film;
    }

    private static String joined(JsonArray ids) {
        StringBuilder text = new StringBuilder();
        for (JsonElement id : ids) {
            text.append(text.length() == 0 ? "" : ",").append(id.getAsInt());
        }
        return text.toString();
    }
}
