/*
 * Part of the API-server stand-in: video comments (reviews) and their replies — pages in hot or new
 * order, publishing (one review per member and video), likes, deleting one's own, reports, a
 * member's reviews.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class CommentRoutes {
    /** 评论页里随评论带出的回复条数 */
    private static final int INLINE_REPLIES = 2;

    private CommentRoutes() {
    }

    static void register(ApiServer server) {
        JsonObject data = server.data();
        server.route("GET", "comment/{appid}/{videoId}/{sort}/{page}.json", call -> {
            int videoId = Integer.parseInt(call.pathParam("videoId"));
            List<JsonObject> comments = new ArrayList<>();
            for (JsonObject comment : list(data, "comments")) {
                if (comment.get("videoId").getAsInt() == videoId) {
                    comments.add(comment(server, call, comment));
                }
            }
            Comparator<JsonObject> order = "2".equals(call.pathParam("sort"))
                    ? Comparator.comparing((JsonObject c) -> c.get("likeCount").getAsInt()).reversed()
                    : Comparator.comparing((JsonObject c) -> c.get("time").getAsLong()).reversed();
            comments.sort(order);
            return IndexRoutes.page(comments, Integer.parseInt(call.pathParam("page")), 20);
        });
        server.route("GET", "api/comment/{id}", call -> {
            JsonObject comment = find(data, "comments", Integer.parseInt(call.pathParam("id")));
            JsonObject result = comment(server, call, comment);
            if (call.intParam("needVodInfo", 0) == 1) {
                JsonObject video = IndexRoutes.byId(data, "videos", comment.get("videoId").getAsInt());
                result.add("createTime", result.get("time"));
                result.add("vodId", video.get("id"));
                result.add("vodName", video.get("name"));
                result.add("vodPic", video.get("pic"));
                result.add("vodActor", video.get("performer"));
            }
            return result;
        });
        server.route("GET", "api/commentreplyList", call -> {
            int commentId = call.intParam("commentId", 0);
            List<JsonObject> replies = replies(server, call, commentId);
            if (call.intParam("sort", 2) == 2) {
                replies.sort(Comparator.comparing((JsonObject r) -> r.get("likeCount").getAsInt()).reversed());
            }
            return IndexRoutes.page(replies, call.intParam("pageIndex", 1), call.intParam("pageSize", 10));
        });
        server.routeWithLogin("POST", "api/comment", call -> {
            synchronized (data) {
                // 每人每片一条影评：再次评分时替换原来那条，沿用它的 id
                int videoId = call.intParam("videoId", 0);
                int member = member(server, call);
                int id = nextId(data, "comments");
                for (JsonObject old : list(data, "comments")) {
                    if (old.get("videoId").getAsInt() == videoId && old.get("userId").getAsInt() == member) {
                        id = old.get("id").getAsInt();
                        data.getAsJsonArray("comments").remove(old);
                    }
                }
                JsonObject comment = new JsonObject();
                comment.addProperty("id", id);
                comment.addProperty("videoId", videoId);
                comment.addProperty("userId", member);
                comment.addProperty("content", call.param("content"));
                comment.addProperty("score", (float) call.intParam("rank", 0));
                comment.addProperty("time", System.currentTimeMillis() / 1000);
                data.getAsJsonArray("comments").add(comment);
            }
            return null;
        });
        server.routeWithLogin("POST", "api/commentReply", call -> {
            synchronized (data) {
                int replyId = call.intParam("replyId", 0);
                JsonObject target = replyId == 0 ? null : find(data, "commentReplies", replyId);
                JsonObject reply = new JsonObject();
                reply.addProperty("id", nextId(data, "commentReplies"));
                reply.addProperty("commentId", call.intParam("commentId", 0));
                reply.addProperty("userId", member(server, call));
                reply.addProperty("content", call.param("content"));
                reply.addProperty("toUserId", target == null ? 0 : target.get("userId").getAsInt());
                reply.addProperty("time", System.currentTimeMillis() / 1000);
                data.getAsJsonArray("commentReplies").add(reply);
            }
            return null;
        });
        server.routeWithLogin("POST", "api/commentReply/like", call -> {
            int type = call.intParam("type", 0);
            int member = member(server, call);
            synchronized (data) {
                JsonArray likers = IndexRoutes.likers(data, "reply", call.intParam("replyId", 0));
                likers.remove(new com.google.gson.JsonPrimitive(member));
                if (type == 1) {
                    likers.add(member);
                }
            }
            return null;
        });
        server.routeWithLogin("DELETE", "api/comment/{id}", call -> {
            removeOwn(server, call, "comments", Integer.parseInt(call.pathParam("id")));
            return null;
        });
        server.routeWithLogin("DELETE", "api/commentReply/{id}", call -> {
            removeOwn(server, call, "commentReplies", Integer.parseInt(call.pathParam("id")));
            return null;
        });
        server.routeWithLogin("POST", "api/report", call -> {
            JsonObject report = call.json();
            report.addProperty("memberId", member(server, call));
            synchronized (data) {
                data.getAsJsonArray("reports").add(report);
            }
            return null;
        });
        server.route("GET", "api/commentList", call -> {
            int memberId = call.intParam("memberId", 0);
            List<JsonObject> comments = new ArrayList<>();
            for (JsonObject comment : list(data, "comments")) {
                if (comment.get("userId").getAsInt() == memberId) {
                    JsonObject item = comment(server, call, comment);
                    JsonObject video = IndexRoutes.byId(data, "videos", comment.get("videoId").getAsInt());
                    item.add("vodName", video.get("name"));
                    item.add("vodPic", video.get("pic"));
                    comments.add(item);
                }
            }
            comments.sort(Comparator.comparing((JsonObject c) -> c.get("time").getAsLong()).reversed());
            return IndexRoutes.page(comments, call.intParam("pageIndex", 1), call.intParam("pageSize", 10));
        });
    }

    /** 评论加上作者、点赞数、当前用户的点赞状态、回复数和前两条回复 */
    private static JsonObject comment(ApiServer server, ApiServer.Call call, JsonObject stored) throws ApiServer.ApiError {
        if (stored == null) {
            throw ApiServer.ApiError.of(404, "评论不存在");
        }
        JsonObject data = server.data();
        synchronized (data) {
            JsonObject comment = stored.deepCopy();
            int id = comment.get("id").getAsInt();
            addAuthor(data, comment);
            addLikes(server, call, comment, IndexRoutes.likers(data, "comment", id));
            personalFields(comment, "commentId");
            List<JsonObject> replies = replies(server, call, id);
            comment.addProperty("replyCount", replies.size());
            JsonArray inline = new JsonArray();
            replies.stream().limit(INLINE_REPLIES).forEach(inline::add);
            comment.add("replies", inline);
            return comment;
        }
    }

    private static List<JsonObject> replies(ApiServer server, ApiServer.Call call, int commentId) {
        JsonObject data = server.data();
        List<JsonObject> replies = new ArrayList<>();
        synchronized (data) {
            for (JsonObject stored : list(data, "commentReplies")) {
                if (stored.get("commentId").getAsInt() == commentId) {
                    JsonObject reply = stored.deepCopy();
                    addAuthor(data, reply);
                    int toUserId = reply.get("toUserId").getAsInt();
                    if (toUserId != 0) {
                        reply.add("toNickname", IndexRoutes.byId(data, "users", toUserId).get("nickname"));
                    }
                    addLikes(server, call, reply, IndexRoutes.likers(data, "reply", reply.get("id").getAsInt()));
                    personalFields(reply, "replyId");
                    if (toUserId != 0) {
                        JsonObject parent = new JsonObject();
                        parent.add("nickname", reply.get("toNickname"));
                        reply.add("parent", parent);
                    }
                    replies.add(reply);
                }
            }
        }
        return replies;
    }

    /** 个人主页的评论弹窗读的字段名 */
    private static void personalFields(JsonObject item, String idName) {
        item.add(idName, item.get("id"));
        item.add("memberId", item.get("userId"));
        item.add("like", item.get("likeCount"));
        item.add("isLike", item.get("likeStatus"));
        item.add("createdAt", item.get("time"));
        item.add("updatedAt", item.get("time"));
        item.addProperty("status", 1);
    }

    private static void addAuthor(JsonObject data, JsonObject item) {
        JsonObject user = IndexRoutes.byId(data, "users", item.get("userId").getAsInt());
        item.add("nickname", user.get("nickname"));
        item.add("avatar", user.get("avatar"));
    }

    /** likeStatus：1 已点赞，2 未点赞（未登录也为 2） */
    private static void addLikes(ApiServer server, ApiServer.Call call, JsonObject item, JsonArray likers) {
        JsonObject user = IndexRoutes.userOf(server, call);
        item.addProperty("likeCount", likers.size());
        item.addProperty("likeStatus", user != null && likers.contains(user.get("id")) ? 1 : 2);
    }

    private static void removeOwn(ApiServer server, ApiServer.Call call, String name, int id) throws ApiServer.ApiError {
        JsonObject data = server.data();
        synchronized (data) {
            JsonObject item = find(data, name, id);
            if (item == null) {
                throw ApiServer.ApiError.of(404, "不存在");
            }
            if (item.get("userId").getAsInt() != member(server, call)) {
                throw ApiServer.ApiError.of(403, "只能删除自己的内容");
            }
            data.getAsJsonArray(name).remove(item);
        }
    }

    private static int member(ApiServer server, ApiServer.Call call) {
        return Users.byToken(server, call.userToken()).get("id").getAsInt();
    }

    private static JsonObject find(JsonObject data, String name, int id) {
        for (JsonObject item : list(data, name)) {
            if (item.get("id").getAsInt() == id) {
                return item;
            }
        }
        return null;
    }

    private static int nextId(JsonObject data, String name) {
        int max = 0;
        for (JsonObject item : list(data, name)) {
            max = Math.max(max, item.get("id").getAsInt());
        }
        return max + 1;
    }

    private static List<JsonObject> list(JsonObject data, String name) {
        List<JsonObject> items = new ArrayList<>();
        synchronized (data) {
            for (JsonElement element : data.getAsJsonArray(name)) {
                items.add(element.getAsJsonObject());
            }
        }
        return items;
    }
}
