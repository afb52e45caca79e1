/*
 * Part of the API-server stand-in: community topics — a topic with its author and like state, its
 * comments in pages, likes (type 1 like, 2 unlike), commenting, deleting one's own topic or comment.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class TopicRoutes {
    private TopicRoutes() {
    }

    static void register(ApiServer server) {
        JsonObject data = server.data();
        server.route("GET", "api/topic", call -> {
            JsonObject topic = find(data, "topics", call.intParam("id", 0));
            JsonObject result = withAuthor(data, topic);
            result.addProperty("likeCount", likers(data, "topicLikes", topic.get("id").getAsInt()).size());
            result.addProperty("status", liked(server, call, "topicLikes", topic.get("id").getAsInt()) ? 1 : 2);
            return result;
        });
        server.route("GET", "api/topiccommentList", call -> {
            int topicId = call.intParam("topicId", 0);
            List<JsonObject> comments = new ArrayList<>();
            synchronized (data) {
                for (JsonElement element : data.getAsJsonArray("topicComments")) {
                    JsonObject comment = element.getAsJsonObject();
                    if (comment.get("topicId").getAsInt() == topicId) {
                        JsonObject result = withAuthor(data, comment);
                        int id = comment.get("id").getAsInt();
                        result.addProperty("likeCount", likers(data, "topicCommentLikes", id).size());
                        result.addProperty("status", liked(server, call, "topicCommentLikes", id) ? 1 : 2);
                        comments.add(result);
                    }
                }
            }
            comments.sort(Comparator.comparing((JsonObject c) -> c.get("time").getAsLong()).reversed());
            return IndexRoutes.page(comments, call.intParam("pageIndex", 1), call.intParam("pageSize", 20));
        });
        server.routeWithLogin("POST", "api/topic/like", call -> like(server, call, "topicLikes"));
        server.routeWithLogin("POST", "api/topiccomment/like", call -> like(server, call, "topicCommentLikes"));
        server.routeWithLogin("POST", "api/topiccomment", call -> {
            synchronized (data) {
                find(data, "topics", call.intParam("topicId", 0));
                JsonObject comment = new JsonObject();
                comment.addProperty("id", nextId(data, "topicComments"));
                comment.addProperty("topicId", call.intParam("topicId", 0));
                comment.addProperty("uid", user(server, call).get("id").getAsInt());
                comment.addProperty("content", call.param("content"));
                comment.addProperty("time", System.currentTimeMillis() / 1000);
                data.getAsJsonArray("topicComments").add(comment);
            }
            return null;
        });
        server.routeWithLogin("DELETE", "api/topic/{topic_id}",
                call -> deleteOwn(server, call, "topics", Integer.parseInt(call.pathParam("topic_id"))));
        server.routeWithLogin("DELETE", "api/topiccomment/{topic_comment_id}",
                call -> deleteOwn(server, call, "topicComments", Integer.parseInt(call.pathParam("topic_comment_id"))));
    }

    private static JsonObject user(ApiServer server, ApiServer.Call call) {
        return Users.byToken(server, call.userToken());
    }

    private static JsonObject find(JsonObject data, String name, int id) throws ApiServer.ApiError {
        JsonObject item = IndexRoutes.byId(data, name, id);
        if (item == null) {
            throw ApiServer.ApiError.of(404, "内容不存在");
        }
        return item;
    }

    /** 带上作者的昵称和头像 */
    private static JsonObject withAuthor(JsonObject data, JsonObject item) {
        synchronized (data) {
            JsonObject result = item.deepCopy();
            JsonObject author = IndexRoutes.byId(data, "users", item.get("uid").getAsInt());
            result.add("nickname", author.get("nickname"));
            result.add("avatar", author.get("avatar"));
            return result;
        }
    }

    private static JsonArray likers(JsonObject data, String name, int id) {
        synchronized (data) {
            JsonObject likes = data.getAsJsonObject(name);
            JsonArray users = likes.getAsJsonArray(String.valueOf(id));
            if (users == null) {
                users = new JsonArray();
                likes.add(String.valueOf(id), users);
            }
            return users;
        }
    }

    private static boolean liked(ApiServer server, ApiServer.Call call, String name, int id) {
        JsonObject user = IndexRoutes.userOf(server, call);
        return user != null && likers(server.data(), name, id).contains(user.get("id"));
    }

    private static Object like(ApiServer server, ApiServer.Call call, String name) throws ApiServer.ApiError {
        JsonObject user = user(server, call);
        synchronized (server.data()) {
            JsonArray users = likers(server.data(), name, call.intParam("id", 0));
            users.remove(user.get("id"));
            if (call.intParam("type", 1) == 1) {
                users.add(user.get("id"));
            }
        }
        return null;
    }

    private static Object deleteOwn(ApiServer server, ApiServer.Call call, String name, int id) throws ApiServer.ApiError {
        JsonObject user = user(server, call);
        synchronized (server.data()) {
            JsonObject item = find(server.data(), name, id);
            if (item.get("uid").getAsInt() != user.get("id").getAsInt()) {
                throw ApiServer.ApiError.of(403, "只能删除自己的内容");
            }
            server.data().getAsJsonArray(name).remove(item);
        }
        return null;
    }

    private static int nextId(JsonObject data, String name) {
        int max = 0;
        for (JsonElement element : data.getAsJsonArray(name)) {
            max = Math.max(max, element.getAsJsonObject().get("id").getAsInt());
        }
        return max + 1;
    }
}
