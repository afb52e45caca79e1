/*
 * Part of the API-server stand-in: points and tasks (sign-in, daily and newbie tasks with their
 * awards, pendants, the points history, the points mall, spending points on skins), the push
 * settings and followed-video ids, the usage log reports and the keep-alive config file. Signed
 * requests are checked with the native key of the seed ("keys"."a").
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class TaskRoutes {
    private TaskRoutes() {
    }

    static void register(ApiServer server) {
        JsonObject data = server.data();
        server.routeWithLogin("GET", "api/signininfo", call -> signInfo(data, member(server, call)));
        server.routeWithLogin("POST", "api/signin", call -> {
            checkSign(data, call, "version=" + call.param("version"));
            String member = member(server, call);
            synchronized (data) {
                JsonObject signIn = memberObject(data, "signIns", member);
                String today = LocalDate.now().toString();
                if (today.equals(string(signIn, "last"))) {
                    throw ApiServer.ApiError.of(400, "今天已经签到过了");
                }
                int days = LocalDate.now().minusDays(1).toString().equals(string(signIn, "last"))
                        ? signIn.get("days").getAsInt() + 1 : 1;
                signIn.addProperty("days", days);
                signIn.addProperty("last", today);
                JsonArray scores = data.getAsJsonArray("signInScores");
                addScore(data, member, scores.get((days - 1) % scores.size()).getAsInt(), "签到");
                return signInfo(data, member);
            }
        });
        server.route("GET", "api/signinconfig", call -> {
            JsonObject config = new JsonObject();
            synchronized (data) {
                config.add("scores", data.getAsJsonArray("signInScores").deepCopy());
            }
            return config;
        });
        server.routeWithLogin("GET", "api/task/config", call -> tasks(data, "dailyTasks", member(server, call)));
        server.routeWithLogin("GET", "api/task/status", call -> tasks(data, "newbieTasks", member(server, call)));
        server.routeWithLogin("POST", "api/task/award", call -> {
            checkSign(data, call, "taskId=" + call.param("taskId") + "+version=" + call.param("version"));
            String member = member(server, call);
            String taskId = call.param("taskId");
            synchronized (data) {
                JsonObject states = memberObject(data, "taskStatus", member);
                int state = states.has(taskId) ? states.get(taskId).getAsInt() : 0;
                if (state != 1) {
                    throw ApiServer.ApiError.of(400, state == 2 ? "奖励已经领取过了" : "任务还没有完成");
                }
                JsonObject task = task(data, Integer.parseInt(taskId));
                states.addProperty(taskId, 2);
                addScore(data, member, task.get("score").getAsInt(), task.get("name").getAsString());
                JsonObject result = new JsonObject();
                result.addProperty("status", 2);
                result.addProperty("score", score(data, member));
                return result;
            }
        });
        server.routeWithLogin("GET", "api/pendant/list", call -> pendants(data, member(server, call)));
        server.routeWithLogin("POST", "api/pendant/hang", call -> {
            String member = member(server, call);
            int pendantId = call.intParam("pendantId", 0);
            synchronized (data) {
                if (IndexRoutes.byId(data, "pendants", pendantId) == null) {
                    throw ApiServer.ApiError.of(404, "挂件不存在");
                }
                data.getAsJsonObject("pendantHung").addProperty(member, pendantId);
                return pendants(data, member);
            }
        });
        // ptype 0 全部，1 获得，2 消费
        server.routeWithLogin("GET", "api/secoreloglist", call -> {
            String member = member(server, call);
            int ptype = call.intParam("ptype", 0);
            List<JsonObject> list = new ArrayList<>();
            synchronized (data) {
                for (JsonElement element : data.getAsJsonArray("scoreLogs")) {
                    JsonObject log = element.getAsJsonObject();
                    int score = log.get("score").getAsInt();
                    if (log.get("memberId").getAsString().equals(member)
                            && (ptype == 0 || (ptype == 1) == (score > 0))) {
                        list.add(0, log.deepCopy());
                    }
                }
            }
            return IndexRoutes.page(list, call.intParam("pageIndex", 1), call.intParam("pageSize", 20));
        });
        server.route("GET", "store/score/mall.json", call -> {
            synchronized (data) {
                List<JsonObject> list = new ArrayList<>();
                data.getAsJsonArray("scoreMall").forEach(element -> list.add(element.getAsJsonObject().deepCopy()));
                return IndexRoutes.page(list, 1, list.size());
            }
        });
        server.routeWithLogin("POST", "api/mall/consume/score", call -> {
            checkSign(data, call, "pid=" + call.param("pid") + "+version=" + call.param("version"));
            String member = member(server, call);
            synchronized (data) {
                JsonObject goods = IndexRoutes.byId(data, "scoreMall", call.intParam("pid", 0));
                if (goods == null || goods.get("stock").getAsInt() <= 0) {
                    throw ApiServer.ApiError.of(400, "商品已兑完");
                }
                spend(data, member, goods.get("score").getAsInt(), "兑换" + goods.get("name").getAsString());
                goods.addProperty("stock", goods.get("stock").getAsInt() - 1);
                JsonObject result = new JsonObject();
                result.addProperty("pid", goods.get("id").getAsInt());
                result.addProperty("score", score(data, member));
                return result;
            }
        });
        // type 为兑换的东西（皮肤类型），handleId 为消费的对象（可无）
        server.routeWithLogin("POST", "api/member/consume/score", call -> {
            String member = member(server, call);
            String type = call.param("type");
            synchronized (data) {
                JsonElement price = data.getAsJsonObject("consumePrices").get(type);
                if (price == null) {
                    throw ApiServer.ApiError.of(404, "没有这个商品");
                }
                spend(data, member, price.getAsInt(), "兑换皮肤");
                JsonObject result = new JsonObject();
                result.addProperty("type", Integer.parseInt(type));
                result.addProperty("handleId", call.intParam("handleId", 0));
                result.addProperty("score", score(data, member));
                data.getAsJsonArray("consumes").add(result.deepCopy());
                return result;
            }
        });
        server.routeWithLogin("GET", "api/member/disturb", call -> {
            synchronized (data) {
                JsonElement setting = data.getAsJsonObject("messageSettings").get(member(server, call));
                return setting == null ? new JsonObject() : setting.deepCopy();
            }
        });
        server.routeWithLogin("GET", "api/member/followList", call -> {
            int member = Integer.parseInt(member(server, call));
            JsonArray ids = new JsonArray();
            synchronized (data) {
                for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("videoFollows").entrySet()) {
                    if (entry.getValue().getAsJsonArray().contains(new com.google.gson.JsonPrimitive(member))) {
                        ids.add(Integer.parseInt(entry.getKey()));
                    }
                }
            }
            JsonObject result = new JsonObject();
            result.add("ids", ids);
            return result;
        });
        server.route("POST", "stats/logreport", call -> {
            synchronized (data) {
                data.getAsJsonArray("logReports").add(call.json());
            }
            return "ok";
        });
        server.route("GET", "keep/buly.ini", call -> {
            synchronized (data) {
                return data.getAsJsonObject("keepConfig").toString().getBytes(StandardCharsets.UTF_8);
            }
        });
    }

    /** 任务、签到、兑换的签名：md5(key + "+" + 参数 + "+" + key) */
    private static void checkSign(JsonObject data, ApiServer.Call call, String params) throws ApiServer.ApiError {
        String key;
        synchronized (data) {
            key = data.getAsJsonObject("keys").get("a").getAsString();
        }
        if (!md5(key + "+" + params + "+" + key).equals(call.param("sign"))) {
            throw ApiServer.ApiError.of(400, "签名错误");
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String member(ApiServer server, ApiServer.Call call) {
        return Users.byToken(server, call.userToken()).get("id").getAsString();
    }

    private static JsonObject memberObject(JsonObject data, String name, String member) {
        JsonObject map = data.getAsJsonObject(name);
        if (!map.has(member)) {
            map.add(member, new JsonObject());
        }
        return map.getAsJsonObject(member);
    }

    private static String string(JsonObject object, String name) {
        return object.has(name) ? object.get(name).getAsString() : null;
    }

    private static int score(JsonObject data, String member) {
        JsonElement score = data.getAsJsonObject("scores").get(member);
        return score == null ? 0 : score.getAsInt();
    }

    /** 记一条积分变动：{memberId, score, type, time(秒)} */
    private static void addScore(JsonObject data, String member, int score, String type) {
        data.getAsJsonObject("scores").addProperty(member, score(data, member) + score);
        JsonObject log = new JsonObject();
        log.addProperty("memberId", Integer.parseInt(member));
        log.addProperty("score", score);
        log.addProperty("type", type);
        log.addProperty("time", System.currentTimeMillis() / 1000);
        data.getAsJsonArray("scoreLogs").add(log);
    }

    private static void spend(JsonObject data, String member, int price, String type) throws ApiServer.ApiError {
        if (score(data, member) < price) {
            throw ApiServer.ApiError.of(400, "积分不足");
        }
        addScore(data, member, -price, type);
    }

    private static JsonObject signInfo(JsonObject data, String member) {
        synchronized (data) {
            JsonObject signIn = memberObject(data, "signIns", member);
            String last = string(signIn, "last");
            String today = LocalDate.now().toString();
            boolean current = today.equals(last) || LocalDate.now().minusDays(1).toString().equals(last);
            JsonObject result = new JsonObject();
            result.addProperty("days", current && signIn.has("days") ? signIn.get("days").getAsInt() : 0);
            result.addProperty("isSigned", today.equals(last) ? 1 : 0);
            result.addProperty("score", score(data, member));
            return result;
        }
    }

    private static JsonObject task(JsonObject data, int id) {
        JsonObject task = IndexRoutes.byId(data, "dailyTasks", id);
        return task != null ? task : IndexRoutes.byId(data, "newbieTasks", id);
    }

    /** 任务列表，带上会员的状态（0 未完成，1 可领取，2 已领取） */
    private static JsonArray tasks(JsonObject data, String name, String member) {
        synchronized (data) {
            JsonObject states = memberObject(data, "taskStatus", member);
            JsonArray list = new JsonArray();
            for (JsonElement element : data.getAsJsonArray(name)) {
                JsonObject task = element.getAsJsonObject().deepCopy();
                String id = task.get("id").getAsString();
                task.addProperty("status", states.has(id) ? states.get(id).getAsInt() : 0);
                list.add(task);
            }
            return list;
        }
    }

    private static JsonObject pendants(JsonObject data, String member) {
        synchronized (data) {
            JsonObject result = new JsonObject();
            JsonElement hung = data.getAsJsonObject("pendantHung").get(member);
            result.addProperty("currentId", hung == null ? 0 : hung.getAsInt());
            result.add("list", data.getAsJsonArray("pendants").deepCopy());
            return result;
        }
    }
}
