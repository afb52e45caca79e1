/*
 * Part of the API-server stand-in: the signed-in member's watch history and liked videos (paged,
 * deleted by ids) and film requests (求片), which raise the request count.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class RecordRoutes {
    private RecordRoutes() {
    }

    static void register(ApiServer server) {
        JsonObject data = server.data();
        server.routeWithLogin("GET", "api/hisotryList", call -> records(server, call, "histories"));
        server.routeWithLogin("GET", "api/videoLikeList", call -> records(server, call, "videoCollects"));
        server.routeWithLogin("DELETE", "api/hisotryDelete/{ids}", call -> {
            List<String> ids = Arrays.asList(call.pathParam("ids").split(","));
            int member = member(server, call);
            synchronized (data) {
                JsonArray histories = data.getAsJsonArray("histories");
                for (int i = histories.size() - 1; i >= 0; i--) {
                    JsonObject item = histories.get(i).getAsJsonObject();
                    if (ids.contains(item.get("id").getAsString()) && item.get("memberId").getAsInt() == member) {
                        histories.remove(i);
                    }
                }
            }
            return null;
        });
        server.route("POST", "api/findvideo", call -> {
            String name = call.param("name");
            if (name == null || name.trim().isEmpty()) {
                throw ApiServer.ApiError.of(400, "请输入影片名称");
            }
            synchronized (data) {
                JsonObject request = new JsonObject();
                request.addProperty("name", name);
                request.addProperty("keyword", call.param("keyword"));
                data.getAsJsonArray("findVideos").add(request);
                data.addProperty("findVideoCount", data.get("findVideoCount").getAsInt() + 1);
            }
            return null;
        });
    }

    /** 会员的记录，最新的在前，带上影片名与封面 */
    private static JsonObject records(ApiServer server, ApiServer.Call call, String name) {
        JsonObject data = server.data();
        int member = member(server, call);
        List<JsonObject> list = new ArrayList<>();
        synchronized (data) {
            for (JsonElement element : data.getAsJsonArray(name)) {
                JsonObject record = element.getAsJsonObject();
                if (record.get("memberId").getAsInt() == member) {
                    JsonObject item = record.deepCopy();
                    JsonObject video = IndexRoutes.byId(data, "videos", record.get("vodId").getAsInt());
                    if (video != null) {
                        item.add("vodName", video.get("name"));
                        item.add("vodPic", video.get("pic"));
                    }
                    list.add(0, item);
                }
            }
        }
        return IndexRoutes.page(list, call.intParam("pageIndex", 1), call.intParam("pageSize", 10));
    }

    private static int member(ApiServer server, ApiServer.Call call) {
        return Users.byToken(server, call.userToken()).get("id").getAsInt();
    }
}
