/*
 * Part of the API-server stand-in: the index module's paths (app config, ad activities, update check,
 * home channels, columns, banners and the video library on store/, the square feed and its likes,
 * notifications, the member page).
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

final class IndexRoutes {
    /** 首页推荐频道 */
    private static final int RECOMMEND_CHANNEL = 0;
    private static final int COLUMN_PAGE_SIZE = 12;
    private static final int RANK_PAGE_SIZE = 10;
    private static final int LIBRARY_PAGE_SIZE = 18;

    private IndexRoutes() {
    }

    static void register(ApiServer server) {
        JsonObject data = server.data();

        // 广告活动：全部返回，是否在有效期由客户端判断
        server.route("GET", "api/activityList", call -> copy(data, "activities"));
        server.route("POST", "api/activityReport", call -> reportActivity(data, call));
        server.route("GET", "system/checkupdate", call -> checkUpdate(data, call));

        // 首页（store/{appid}/…）：频道、推荐、栏目、轮播图、分类、排行、片库
        server.route("GET", "store/{appid}/index/cloumn/column.json", call -> {
            checkAppId(data, call);
            return copy(data, "channels");
        });
        server.route("GET", "store/{appid}/index/new.json", call -> {
            checkAppId(data, call);
            JsonObject recommend = new JsonObject();
            recommend.add("bannerList", banners(data, RECOMMEND_CHANNEL));
            recommend.add("columnList", columns(data, RECOMMEND_CHANNEL));
            return recommend;
        });
        server.route("GET", "store/{appid}/index/cloumn/{typeId}.json", call -> {
            checkAppId(data, call);
            JsonObject result = new JsonObject();
            result.add("list", columns(data, Integer.parseInt(call.pathParam("typeId"))));
            return result;
        });
        server.route("GET", "store/{appid}/index/cloumn/{columnId}/{page}.json", call -> {
            checkAppId(data, call);
            JsonObject column = byId(data, "columns", Integer.parseInt(call.pathParam("columnId")));
            if (column == null) {
                throw new ApiServer.ApiError(404, 404, "栏目不存在");
            }
            return page(columnVideos(data, column), Integer.parseInt(call.pathParam("page")), COLUMN_PAGE_SIZE);
        });
        server.route("GET", "store/{appid}/index/banner/{typeId}.json", call -> {
            checkAppId(data, call);
            return banners(data, Integer.parseInt(call.pathParam("typeId")));
        });
        server.route("GET", "store/{appid}/category/{from}.json", call -> {
            checkAppId(data, call);
            return categories(data, call.pathParam("from"));
        });
        server.route("GET", "store/{appid}/rank/category.json", call -> {
            checkAppId(data, call);
            return categories(data, "else");
        });
        server.route("GET", "store/{appid}/rank/{typeId}/{sort}/{page}.json", call -> {
            checkAppId(data, call);
            return rank(data, call);
        });
        server.route("GET", "store/{appid}/config/lib-new.json", call -> {
            checkAppId(data, call);
            synchronized (data) {
                return data.getAsJsonObject("storeFilters").deepCopy();
            }
        });
        server.route("GET", "store/{appid}/config/app.json", call -> {
            checkAppId(data, call);
            synchronized (data) {
                return data.getAsJsonObject("config").deepCopy();
            }
        });
        server.route("GET", "store/search/{appId}/reco.json", call -> {
            if (!appId(data).equals(call.pathParam("appId"))) {
                throw new ApiServer.ApiError(404, 404, "not found");
            }
            return page(list(copy(data, "searchRecommend")), 1, Integer.MAX_VALUE);
        });
        server.route("GET", "videolibrary/v2/{appid}/{typeId}/{typeId2}/{tagId}/{sort}/{region}/{year}/{endState}/{page}.json",
                call -> {
                    checkAppId(data, call);
                    return library(data, call);
                });
        server.route("GET", "api/v2/guesslike", call -> guessLike(data, call));

        // 广场：每台设备一个翻页位置，isRefresh=1 从头开始
        Map<String, Integer> squareOffsets = new ConcurrentHashMap<>();
        server.route("GET", "api/v2/film/square", call -> square(server, squareOffsets, call));
        server.routeWithLogin("POST", "api/comment/like", call -> like(server, call, "comment", call.intParam("id", 0)));
        server.routeWithLogin("POST", "api/v2/member/film/like", call -> like(server, call, "film", call.intParam("filmId", 0)));

        // 消息：只处理登录用户自己的
        server.routeWithLogin("GET", "api/notificationindex", call -> {
            List<JsonElement> own = notifications(server, call);
            own.sort(Comparator.comparing((JsonElement n) -> n.getAsJsonObject().get("createdAt").getAsString()).reversed());
            return page(own, call.intParam("pageIndex", 1), call.intParam("pageSize", 20));
        });
        server.routeWithLogin("DELETE", "api/notificationmultidelete/{ids}", call -> {
            List<Integer> ids = ids(call.pathParam("ids"));
            synchronized (data) {
                JsonArray all = data.getAsJsonArray("notifications");
                for (JsonElement notification : notifications(server, call)) {
                    if (ids.contains(notification.getAsJsonObject().get("id").getAsInt())) {
                        all.remove(notification);
                    }
                }
            }
            return null;
        });
        server.routeWithLogin("POST", "api/notificationmultiread", call -> {
            List<Integer> ids = ids(call.param("ids"));
            synchronized (data) {
                for (JsonElement notification : notifications(server, call)) {
                    if (ids.contains(notification.getAsJsonObject().get("id").getAsInt())) {
                        notification.getAsJsonObject().addProperty("isRead", 1);
                    }
                }
            }
            return null;
        });
        server.routeWithLogin("PUT", "api/notification/multiRead", call -> {
            int type = call.intParam("types", 0);
            synchronized (data) {
                for (JsonElement notification : notifications(server, call)) {
                    if (notification.getAsJsonObject().get("type").getAsInt() == type) {
                        notification.getAsJsonObject().addProperty("isRead", 1);
                    }
                }
            }
            return null;
        });
        server.routeWithLogin("GET", "api/notification/unread", call -> {
            // type：1 系统，2 评论，3 点赞，4 回复，5 关注
            String[] names = {"systemCount", "commentCount", "likeCount", "replyCount", "followCount"};
            int[] counts = new int[names.length];
            synchronized (data) {
                for (JsonElement element : notifications(server, call)) {
                    JsonObject notification = element.getAsJsonObject();
                    int type = notification.get("type").getAsInt();
                    if (notification.get("isRead").getAsInt() == 0 && type >= 1 && type <= names.length) {
                        counts[type - 1]++;
                    }
                }
            }
            JsonObject result = new JsonObject();
            for (int i = 0; i < names.length; i++) {
                result.addProperty(names[i], counts[i]);
            }
            return result;
        });

        // 会员
        server.routeWithLogin("GET", "api/memberInfo", call -> {
            JsonObject member = member(server, call);
            JsonObject user = new JsonObject();
            user.add("id", member.get("id"));
            user.add("nickname", member.get("nickname"));
            user.add("avatar", member.get("avatar"));
            PersonalRoutes.profile(data, member.get("id").getAsInt()).entrySet().forEach(e -> user.add(e.getKey(), e.getValue()));
            return user;
        });
        server.routeWithLogin("GET", "api/member/page", call -> memberPage(data, member(server, call).get("id").getAsInt()));
    }

    private static Object reportActivity(JsonObject data, ApiServer.Call call) throws ApiServer.ApiError {
        Map<String, String> params = new TreeMap<>();
        for (Map.Entry<String, JsonElement> entry : call.json().entrySet()) {
            if (!entry.getKey().equals("sign") && !entry.getValue().isJsonNull()) {
                params.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        String sign = call.param("sign");
        synchronized (data) {
            if (sign == null || !sign.equals(sign(params, data.getAsJsonObject("keys").get("gpk").getAsString()))) {
                throw ApiServer.ApiError.of(400, "签名错误");
            }
            int activityId = call.intParam("activityId", 0);
            JsonObject activity = byId(data, "activities", activityId);
            if (activity == null) {
                throw ApiServer.ApiError.of(404, "活动不存在");
            }
            String device = call.param("device");
            boolean reported = false;
            for (JsonElement element : data.getAsJsonArray("activityReports")) {
                JsonObject report = element.getAsJsonObject();
                reported |= report.get("activityId").getAsInt() == activityId && report.get("device").getAsString().equals(device);
            }
            activity.addProperty("reportCount", activity.get("reportCount").getAsInt() + 1);
            JsonObject result = new JsonObject();
            if (reported) {
                result.addProperty("score", 0);
                result.addProperty("message", "已参加过该活动");
            } else {
                JsonObject report = new JsonObject();
                report.addProperty("activityId", activityId);
                report.addProperty("device", device);
                data.getAsJsonArray("activityReports").add(report);
                result.addProperty("score", activity.get("score").getAsInt());
                result.addProperty("message", "参与成功，获得" + activity.get("score").getAsInt() + "积分");
            }
            return result;
        }
    }

    /** 与应用的 SignUtils 相同：参数按名称排序拼接，接 &key=密钥，取 MD5 */
    static String sign(Map<String, String> sortedParams, String key) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : sortedParams.entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        text.append("&key=").append(key);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object checkUpdate(JsonObject data, ApiServer.Call call) {
        JsonObject latest;
        synchronized (data) {
            latest = data.getAsJsonObject("appVersion").deepCopy();
        }
        String version = call.param("version");
        JsonObject result = new JsonObject();
        result.addProperty("hasUpdate", version != null && compareVersions(version, latest.get("versionName").getAsString()) < 0);
        result.add("updateType", latest.get("updateType"));
        result.add("force", latest.get("force"));
        result.add("description", latest.get("description"));
        result.addProperty("downloadUrl", "http://" + call.header("Host") + "/" + latest.get("downloadUrl").getAsString());
        return result;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static String appId(JsonObject data) {
        synchronized (data) {
            return data.get("appId").getAsString();
        }
    }

    private static void checkAppId(JsonObject data, ApiServer.Call call) throws ApiServer.ApiError {
        if (!appId(data).equals(call.pathParam("appid"))) {
            throw new ApiServer.ApiError(404, 404, "not found");
        }
    }

    private static JsonArray copy(JsonObject data, String name) {
        synchronized (data) {
            return data.getAsJsonArray(name).deepCopy();
        }
    }

    private static List<JsonElement> list(JsonArray array) {
        List<JsonElement> list = new ArrayList<>();
        array.forEach(list::add);
        return list;
    }

    static JsonObject byId(JsonObject data, String name, int id) {
        synchronized (data) {
            for (JsonElement element : data.getAsJsonArray(name)) {
                if (element.getAsJsonObject().get("id").getAsInt() == id) {
                    return element.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** 一页：{list, total, isLastPage}，page 从 1 开始 */
    static JsonObject page(List<? extends JsonElement> items, int page, int pageSize) {
        int from = (int) Math.min((long) Math.max(page - 1, 0) * pageSize, items.size());
        int to = (int) Math.min((long) from + pageSize, items.size());
        JsonArray list = new JsonArray();
        items.subList(from, to).forEach(list::add);
        JsonObject result = new JsonObject();
        result.add("list", list);
        result.addProperty("total", items.size());
        result.addProperty("isLastPage", to >= items.size());
        return result;
    }

    private static JsonArray banners(JsonObject data, int channelId) {
        JsonArray banners = new JsonArray();
        for (JsonElement banner : copy(data, "banners")) {
            if (banner.getAsJsonObject().get("channelId").getAsInt() == channelId) {
                banners.add(banner);
            }
        }
        return banners;
    }

    /** 频道下的栏目，各带前一页影片 */
    private static JsonArray columns(JsonObject data, int channelId) {
        JsonArray columns = new JsonArray();
        for (JsonElement element : copy(data, "columns")) {
            JsonObject column = element.getAsJsonObject();
            if (column.get("channelId").getAsInt() == channelId) {
                JsonObject result = new JsonObject();
                result.add("id", column.get("id"));
                result.add("name", column.get("name"));
                result.add("list", page(columnVideos(data, column), 1, COLUMN_PAGE_SIZE).get("list"));
                columns.add(result);
            }
        }
        return columns;
    }

    private static List<JsonElement> columnVideos(JsonObject data, JsonObject column) {
        List<JsonElement> videos = new ArrayList<>();
        for (JsonElement id : column.getAsJsonArray("videoIds")) {
            JsonObject video = byId(data, "videos", id.getAsInt());
            if (video != null) {
                videos.add(video.deepCopy());
            }
        }
        return videos;
    }

    private static JsonArray categories(JsonObject data, String from) throws ApiServer.ApiError {
        synchronized (data) {
            JsonArray categories = data.getAsJsonObject("categories").getAsJsonArray(from);
            if (categories == null) {
                throw new ApiServer.ApiError(404, 404, "not found");
            }
            return categories.deepCopy();
        }
    }

    /** 排行：typeId 0 为全部，按日/周/月播放量排序 */
    private static Object rank(JsonObject data, ApiServer.Call call) throws ApiServer.ApiError {
        String field;
        switch (call.pathParam("sort")) {
            case "day":
                field = "hitsDay";
                break;
            case "week":
                field = "hitsWeek";
                break;
            case "month":
                field = "hitsMonth";
                break;
            default:
                throw new ApiServer.ApiError(404, 404, "not found");
        }
        int typeId = Integer.parseInt(call.pathParam("typeId"));
        List<JsonElement> videos = new ArrayList<>();
        for (JsonElement video : copy(data, "videos")) {
            if (typeId == 0 || video.getAsJsonObject().get("typeId").getAsInt() == typeId) {
                videos.add(video);
            }
        }
        videos.sort(Comparator.comparingInt((JsonElement v) -> v.getAsJsonObject().get(field).getAsInt()).reversed());
        return page(videos, Integer.parseInt(call.pathParam("page")), RANK_PAGE_SIZE);
    }

    /**
     * 片库筛选，-1 为不限。各段装的是应用的筛选项：typeId 分类，typeId2 语言，tagId 标签，sort 排序，
     * region 地区，year 年份，endState 首字母；选项 id 按 storeFilters 换成名称再比较。
     */
    private static Object library(JsonObject data, ApiServer.Call call) {
        JsonObject filters;
        synchronized (data) {
            filters = data.getAsJsonObject("storeFilters").deepCopy();
        }
        String typeId = call.pathParam("typeId");
        String language = optionName(filters, "languages", call.pathParam("typeId2"));
        String tag = optionName(filters, "tags", call.pathParam("tagId"));
        String area = optionName(filters, "areas", call.pathParam("region"));
        String year = optionName(filters, "years", call.pathParam("year"));
        String initial = optionName(filters, "initials", call.pathParam("endState"));
        List<JsonElement> videos = new ArrayList<>();
        for (JsonElement element : copy(data, "videos")) {
            JsonObject video = element.getAsJsonObject();
            boolean tagged = tag == null;
            for (JsonElement t : video.getAsJsonArray("tags")) {
                tagged |= t.getAsString().equals(tag);
            }
            if ((typeId.equals("-1") || video.get("typeId").getAsString().equals(typeId))
                    && (language == null || video.get("language").getAsString().equals(language))
                    && (area == null || video.get("vodArea").getAsString().equals(area))
                    && (year == null || video.get("vodYear").getAsString().equals(year))
                    && (initial == null || video.get("initial").getAsString().equals(initial))
                    && tagged) {
                videos.add(video);
            }
        }
        // 排序：2 最新，3 评分，其余按月播放量
        String sort = call.pathParam("sort");
        Comparator<JsonElement> order = sort.equals("2")
                ? Comparator.comparing((JsonElement v) -> v.getAsJsonObject().get("createdAt").getAsString())
                : sort.equals("3")
                ? Comparator.comparingDouble((JsonElement v) -> v.getAsJsonObject().get("score").getAsDouble())
                : Comparator.comparingInt((JsonElement v) -> v.getAsJsonObject().get("hitsMonth").getAsInt());
        videos.sort(order.reversed());
        return page(videos, Integer.parseInt(call.pathParam("page")), LIBRARY_PAGE_SIZE);
    }

    /** 选项 id 对应的名称；-1 为 null（不限），未知的 id 不匹配任何影片 */
    private static String optionName(JsonObject filters, String name, String id) {
        if (id.equals("-1")) {
            return null;
        }
        for (JsonElement option : filters.getAsJsonArray(name)) {
            if (option.getAsJsonObject().get("id").getAsString().equals(id)) {
                return option.getAsJsonObject().get("name").getAsString();
            }
        }
        return "";
    }

    /** 猜你喜欢：按上线时间从新到旧；带 createdAt 时从比它早的开始 */
    private static Object guessLike(JsonObject data, ApiServer.Call call) {
        String createdAt = call.param("createdAt");
        List<JsonElement> videos = new ArrayList<>();
        for (JsonElement video : copy(data, "videos")) {
            if (createdAt == null || createdAt.isEmpty()
                    || video.getAsJsonObject().get("createdAt").getAsString().compareTo(createdAt) < 0) {
                videos.add(video);
            }
        }
        videos.sort(Comparator.comparing((JsonElement v) -> v.getAsJsonObject().get("createdAt").getAsString()).reversed());
        int pageIndex = createdAt == null || createdAt.isEmpty() ? call.intParam("pageIndex", 1) : 1;
        return page(videos, pageIndex, call.intParam("pageSize", 20));
    }

    /** 请求带的 bearer token 对应的用户，不带时为 null（不要求登录的接口用） */
    static JsonObject userOf(ApiServer server, ApiServer.Call call) {
        String authorization = call.header("Authorization");
        return authorization != null && authorization.startsWith("Bearer ")
                ? Users.byToken(server, authorization.substring(7)) : null;
    }

    private static Object square(ApiServer server, Map<String, Integer> offsets, ApiServer.Call call) {
        JsonObject data = server.data();
        JsonObject user = userOf(server, call);
        int pageSize = call.intParam("pageSize", 20);
        String client = String.valueOf(call.header("device"));
        int from = call.intParam("isRefresh", 0) == 1 ? 0 : offsets.getOrDefault(client, 0);
        JsonArray list = new JsonArray();
        int total;
        synchronized (data) {
            JsonArray squares = data.getAsJsonArray("squares");
            total = squares.size();
            for (int i = from; i < Math.min(from + pageSize, total); i++) {
                JsonObject square = squares.get(i).getAsJsonObject().deepCopy();
                JsonObject author = byId(data, "users", square.get("userId").getAsInt());
                square.add("nickname", author.get("nickname"));
                square.add("headImg", author.get("avatar"));
                JsonArray likers = likers(data, square.get("type").getAsInt() == 1 ? "film" : "comment", square.get("id").getAsInt());
                square.addProperty("likeCount", likers.size());
                square.addProperty("likeStatus", user != null && likers.contains(user.get("id")) ? 1 : 2);
                list.add(square);
            }
        }
        int to = Math.min(from + pageSize, total);
        offsets.put(client, to);
        JsonObject result = new JsonObject();
        result.add("list", list);
        result.addProperty("total", total);
        result.addProperty("isLastPage", to >= total);
        return result;
    }

    /** kind 的 id 被哪些用户赞过 */
    static JsonArray likers(JsonObject data, String kind, int id) {
        JsonObject likes = data.getAsJsonObject("likes").getAsJsonObject(kind);
        if (!likes.has(String.valueOf(id))) {
            likes.add(String.valueOf(id), new JsonArray());
        }
        return likes.getAsJsonArray(String.valueOf(id));
    }

    /** type 1 点赞，2 取消点赞 */
    private static Object like(ApiServer server, ApiServer.Call call, String kind, int id) throws ApiServer.ApiError {
        int type = call.intParam("type", 0);
        if (type != 1 && type != 2) {
            throw ApiServer.ApiError.of(400, "参数错误");
        }
        JsonObject user = Users.byToken(server, call.userToken());
        synchronized (server.data()) {
            JsonArray likers = likers(server.data(), kind, id);
            likers.remove(user.get("id"));
            if (type == 1) {
                likers.add(user.get("id"));
            }
        }
        return null;
    }

    private static List<JsonElement> notifications(ApiServer server, ApiServer.Call call) {
        int userId = Users.byToken(server, call.userToken()).get("id").getAsInt();
        List<JsonElement> own = new ArrayList<>();
        synchronized (server.data()) {
            for (JsonElement notification : server.data().getAsJsonArray("notifications")) {
                if (notification.getAsJsonObject().get("userId").getAsInt() == userId) {
                    own.add(notification);
                }
            }
        }
        return own;
    }

    private static List<Integer> ids(String text) {
        List<Integer> ids = new ArrayList<>();
        if (text != null) {
            for (String id : text.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(Integer.parseInt(id.trim()));
                }
            }
        }
        return ids;
    }

    /** memberId 指定的会员，没有时为登录用户 */
    private static JsonObject member(ApiServer server, ApiServer.Call call) throws ApiServer.ApiError {
        String memberId = call.param("memberId");
        if (memberId == null) {
            return Users.byToken(server, call.userToken());
        }
        JsonObject member = byId(server.data(), "users", Integer.parseInt(memberId));
        if (member == null) {
            throw ApiServer.ApiError.of(404, "用户不存在");
        }
        return member;
    }

    /** 获赞：他的评论收到的赞（与收到的赞列表同源）；粉丝、关注：follows 里指向他的、他发出的 */
    private static JsonObject memberPage(JsonObject data, int memberId) {
        int likeCount = 0;
        int fansCount = 0;
        int focusCount = 0;
        synchronized (data) {
            for (JsonElement element : data.getAsJsonArray("comments")) {
                JsonObject comment = element.getAsJsonObject();
                if (comment.get("userId").getAsInt() == memberId) {
                    likeCount += likers(data, "comment", comment.get("id").getAsInt()).size();
                }
            }
            for (JsonElement element : data.getAsJsonArray("follows")) {
                JsonObject follow = element.getAsJsonObject();
                fansCount += follow.get("to").getAsInt() == memberId ? 1 : 0;
                focusCount += follow.get("from").getAsInt() == memberId ? 1 : 0;
            }
        }
        JsonObject page = new JsonObject();
        page.addProperty("likeCount", likeCount);
        page.addProperty("fansCount", fansCount);
        page.addProperty("focusCount", focusCount);
        return page;
    }
}
