/*
 * Part of the API-server stand-in: the search screen's paths (classes, recommended keywords, hot and
 * weekly rank boards, the find-video count, search by name over the "videos" data).
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class SearchRoutes {
    private SearchRoutes() {
    }

    static void register(ApiServer server) {
        JsonObject data = server.data();

        server.route("GET", "api/index/type", call -> {
            String from = call.param("from");
            synchronized (data) {
                JsonArray types = data.getAsJsonObject("categories").getAsJsonArray(from == null ? "else" : from);
                if (types == null) {
                    throw new ApiServer.ApiError(404, 404, "not found");
                }
                return types.deepCopy();
            }
        });
        // 推荐搜索词：searchRecommend 之后接 searchRecommendMore
        server.route("GET", "stats/search/{appId}/reco.json", call -> {
            checkAppId(data, call.pathParam("appId"));
            List<JsonElement> words = new ArrayList<>();
            copy(data, "searchRecommend").forEach(words::add);
            copy(data, "searchRecommendMore").forEach(words::add);
            return IndexRoutes.page(words, 1, Integer.MAX_VALUE);
        });
        // 热搜：按日播放量；升降与本周此前的排名比较
        server.route("GET", "stats/search/{appId}/hot.json", call -> {
            checkAppId(data, call.pathParam("appId"));
            return IndexRoutes.page(board(data, 0, "hitsDay", "hitsWeek"), 1, Integer.MAX_VALUE);
        });
        // 分类排行：week 按周播放量，与本月此前的排名比较；day 与本周此前比较
        server.route("GET", "stats/{appid}/rank/{typeId}/{sort}/{page}.json", call -> {
            checkAppId(data, call.pathParam("appid"));
            String sort = call.pathParam("sort");
            List<JsonObject> list;
            if (sort.equals("week")) {
                list = board(data, Integer.parseInt(call.pathParam("typeId")), "hitsWeek", "hitsMonth");
            } else if (sort.equals("day")) {
                list = board(data, Integer.parseInt(call.pathParam("typeId")), "hitsDay", "hitsWeek");
            } else {
                throw new ApiServer.ApiError(404, 404, "not found");
            }
            return IndexRoutes.page(list, Integer.parseInt(call.pathParam("page")), 10);
        });
        server.route("GET", "api/findvideo/count", call -> {
            JsonObject result = new JsonObject();
            synchronized (data) {
                result.addProperty("count", data.get("findVideoCount").getAsInt());
            }
            return result;
        });
        // type 1 联想（第 1 页），type 2 分页结果；typeId 不传为全部
        server.route("GET", "api/v2/index/search", call -> {
            String wd = call.param("wd") == null ? "" : call.param("wd").trim();
            int typeId = call.intParam("typeId", -1);
            int limit = call.intParam("limit", 20);
            int page = call.intParam("type", 2) == 1 ? 1 : call.intParam("pageIndex", 1);
            List<JsonObject> found = new ArrayList<>();
            if (!wd.isEmpty()) {
                for (JsonElement element : copy(data, "videos")) {
                    JsonObject video = element.getAsJsonObject();
                    if (contains(video.get("name").getAsString(), wd)
                            && (typeId == -1 || video.get("typeId").getAsInt() == typeId)) {
                        found.add(searchBean(data, video, wd));
                    }
                }
            }
            return IndexRoutes.page(found, page, limit);
        });
    }

    private static void checkAppId(JsonObject data, String appId) throws ApiServer.ApiError {
        synchronized (data) {
            if (!data.get("appId").getAsString().equals(appId)) {
                throw new ApiServer.ApiError(404, 404, "not found");
            }
        }
    }

    private static JsonArray copy(JsonObject data, String name) {
        synchronized (data) {
            JsonArray array = data.getAsJsonArray(name);
            return array == null ? new JsonArray() : array.deepCopy();
        }
    }

    private static boolean contains(String text, String wd) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(wd.toLowerCase(Locale.ROOT));
    }

    /** 榜单：按 field 降序；rankChange 比较此前（total - field）的名次，1 升 -1 降 0 不变 */
    private static List<JsonObject> board(JsonObject data, int typeId, String field, String total) {
        List<JsonObject> videos = new ArrayList<>();
        for (JsonElement element : copy(data, "videos")) {
            JsonObject video = element.getAsJsonObject();
            if (typeId == 0 || video.get("typeId").getAsInt() == typeId) {
                videos.add(video);
            }
        }
        List<JsonObject> before = new ArrayList<>(videos);
        before.sort(Comparator.comparingInt((JsonObject v) -> v.get(total).getAsInt() - v.get(field).getAsInt()).reversed());
        videos.sort(Comparator.comparingInt((JsonObject v) -> v.get(field).getAsInt()).reversed());
        List<JsonObject> list = new ArrayList<>();
        for (int i = 0; i < videos.size(); i++) {
            JsonObject video = videos.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("vodId", video.get("id").getAsInt());
            item.addProperty("vodName", video.get("name").getAsString());
            item.addProperty("rankChange", Integer.signum(before.indexOf(video) - i));
            list.add(item);
        }
        return list;
    }

    private static JsonObject searchBean(JsonObject data, JsonObject video, String wd) {
        String name = video.get("name").getAsString();
        String performer = video.has("performer") ? video.get("performer").getAsString() : "";
        JsonObject bean = new JsonObject();
        bean.addProperty("id", video.get("id").getAsInt());
        bean.addProperty("vodId", video.get("id").getAsInt());
        bean.addProperty("vodName", name);
        bean.addProperty("vodActor", performer);
        bean.add("vodPic", video.get("pic"));
        bean.add("vodScore", video.get("score"));
        bean.addProperty("typeName", typeName(data, video.get("typeId").getAsInt()));
        bean.add("vodYear", video.get("vodYear"));
        bean.add("vodArea", video.get("vodArea"));
        bean.addProperty("title", name);
        bean.addProperty("subtitle", performer);
        JsonObject highlight = new JsonObject();
        highlight.addProperty("title", contains(name, wd) ? wd : "");
        highlight.addProperty("subtitle", contains(performer, wd) ? wd : "");
        bean.add("highlight", highlight);
        return bean;
    }

    private static String typeName(JsonObject data, int typeId) {
        for (JsonElement type : copy(data.getAsJsonObject("categories"), "else")) {
            if (type.getAsJsonObject().get("id").getAsInt() == typeId) {
                return type.getAsJsonObject().get("name").getAsString();
            }
        }
        return "";
    }
}
