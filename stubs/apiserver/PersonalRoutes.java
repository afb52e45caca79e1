/*
 * Part of the API-server stand-in: the personal page — whether the signed-in user follows a member,
 * and following / unfollowing one (kept in the seed's follows).
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class PersonalRoutes {
    private PersonalRoutes() {
    }

    static void register(ApiServer server) {
        JsonObject data = server.data();
        // status 1 已关注, 2 未关注
        server.routeWithLogin("GET", "api/member/focusfansstatus", call -> {
            int me = Users.byToken(server, call.userToken()).get("id").getAsInt();
            JsonObject result = new JsonObject();
            result.addProperty("status", follows(data, me, memberId(call)) ? 1 : 2);
            return result;
        });
        // type 1 关注, 2 取消关注
        server.routeWithLogin("POST", "api/member/focusfans", call -> {
            int me = Users.byToken(server, call.userToken()).get("id").getAsInt();
            int memberId = memberId(call);
            if (memberId == me) {
                throw ApiServer.ApiError.of(400, "不能关注自己");
            }
            synchronized (data) {
                JsonArray follows = data.getAsJsonArray("follows");
                boolean following = follows(data, me, memberId);
                if (call.intParam("type", 1) == 1 && !following) {
                    JsonObject follow = new JsonObject();
                    follow.addProperty("from", me);
                    follow.addProperty("to", memberId);
                    follows.add(follow);
                } else if (call.intParam("type", 1) == 2) {
                    for (int i = follows.size() - 1; i >= 0; i--) {
                        JsonObject follow = follows.get(i).getAsJsonObject();
                        if (follow.get("from").getAsInt() == me && follow.get("to").getAsInt() == memberId) {
                            follows.remove(i);
                        }
                    }
                }
            }
            return null;
        });
    }

    private static int memberId(ApiServer.Call call) throws ApiServer.ApiError {
        int memberId = call.intParam("memberId", 0);
        if (memberId == 0) {
            throw ApiServer.ApiError.of(400, "缺少 memberId");
        }
        return memberId;
    }

    private static boolean follows(JsonObject data, int from, int to) {
        synchronized (data) {
            for (JsonElement element : data.getAsJsonArray("follows")) {
                JsonObject follow = element.getAsJsonObject();
                if (follow.get("from").getAsInt() == from && follow.get("to").getAsInt() == to) {
                    return true;
                }
            }
        }
        return false;
    }
}
