/*
 * Part of the API-server stand-in: the video schedule (api/video/schedule), videos scheduled on
 * days of the months around the server's date.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class ScheduleRoutes {
    private ScheduleRoutes() {
    }

    static void register(ApiServer server) {
        // typeId 0 为综合（全部分类）
        server.route("GET", "api/video/schedule", call -> {
            String day = call.param("day");
            int typeId = call.intParam("typeId", 0);
            return IndexRoutes.page(scheduled(server.data(), day, typeId), call.intParam("pageIndex", 1), call.intParam("pageSize", 20));
        });
    }

    /**
     * 排期项 {videoId, monthOffset, day, time, remarks}：日期为服务器当月之后第 monthOffset 个月的第 day 天
     * （超过当月天数时取最后一天）。
     */
    private static List<JsonObject> scheduled(JsonObject data, String day, int typeId) {
        LocalDate firstOfMonth = LocalDate.now().withDayOfMonth(1);
        List<JsonObject> result = new ArrayList<>();
        synchronized (data) {
            for (JsonElement element : data.getAsJsonArray("schedule")) {
                JsonObject entry = element.getAsJsonObject();
                LocalDate month = firstOfMonth.plusMonths(entry.get("monthOffset").getAsInt());
                LocalDate date = month.withDayOfMonth(Math.min(entry.get("day").getAsInt(), month.lengthOfMonth()));
                JsonObject video = IndexRoutes.byId(data, "videos", entry.get("videoId").getAsInt());
                if (!date.toString().equals(day) || video == null
                        || (typeId != 0 && video.get("typeId").getAsInt() != typeId)) {
                    continue;
                }
                JsonObject item = video.deepCopy();
                item.add("time", entry.get("time"));
                item.add("remarks", entry.get("remarks"));
                result.add(item);
            }
        }
        result.sort(Comparator.comparing((JsonObject item) -> item.get("time").getAsString()));
        return result;
    }
}
