/*
 * Part of the API-server stand-in: the personal page — whether the signed-in user follows a member,
 * following / unfollowing one (kept in the seed's follows), the fans and following lists, a member's
 * interactions (comments, replies, danmaku), liked and collected videos, and the likes one received.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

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
        // type 1 关注列表，2 粉丝列表
        server.route("GET", "api/member/focusfanslist", call -> {
            JsonObject viewer = IndexRoutes.userOf(server, call);
            int memberId = memberId(call);
            boolean fans = call.intParam("type", 1) == 2;
            List<JsonObject> items = new ArrayList<>();
            synchronized (data) {
                for (JsonElement element : data.getAsJsonArray("follows")) {
                    JsonObject follow = element.getAsJsonObject();
                    if (follow.get(fans ? "to" : "from").getAsInt() == memberId) {
                        int other = follow.get(fans ? "from" : "to").getAsInt();
                        JsonObject user = IndexRoutes.byId(data, "users", other);
                        JsonObject item = new JsonObject();
                        item.addProperty("memberId", other);
                        item.add("nickname", user.get("nickname"));
                        item.add("avatar", user.get("avatar"));
                        item.add("motto", profile(data, other).get("motto"));
                        item.addProperty("fansNum", count(data, "to", other));
                        item.addProperty("status", viewer != null && follows(data, viewer.get("id").getAsInt(), other) ? 1 : 2);
                        items.add(item);
                    }
                }
            }
            return IndexRoutes.page(items, call.intParam("pageIndex", 1), call.intParam("pageSize", 20));
        });
        // 评论 type 1、回复 type 2、弹幕 type 3，新的在前
        server.route("GET", "api/member/interactionlist", call -> {
            JsonObject viewer = IndexRoutes.userOf(server, call);
            int memberId = memberId(call);
            List<JsonObject> items = new ArrayList<>();
            synchronized (data) {
                for (JsonElement element : data.getAsJsonArray("comments")) {
                    JsonObject comment = element.getAsJsonObject();
                    if (comment.get("userId").getAsInt() == memberId) {
                        JsonObject item = interaction(data, 1, comment.get("id").getAsInt(), comment.get("videoId").getAsInt(), memberId, comment.get("time"));
                        item.add("commentContent", comment.get("content"));
                        addLikes(item, IndexRoutes.likers(data, "comment", comment.get("id").getAsInt()), viewer);
                        items.add(item);
                    }
                }
                for (JsonElement element : data.getAsJsonArray("commentReplies")) {
                    JsonObject reply = element.getAsJsonObject();
                    if (reply.get("userId").getAsInt() == memberId) {
                        JsonObject comment = IndexRoutes.byId(data, "comments", reply.get("commentId").getAsInt());
                        JsonObject item = interaction(data, 2, reply.get("commentId").getAsInt(), comment.get("videoId").getAsInt(), memberId, reply.get("time"));
                        // 同一条评论下的几条回复各占一行
                        item.addProperty("id", 2 * 100000 + reply.get("id").getAsInt());
                        item.add("replyId", reply.get("id"));
                        item.add("replyContent", reply.get("content"));
                        item.add("commentContent", comment.get("content"));
                        // 回复的对象：toUserId 为 0 时是评论的作者
                        int to = reply.get("toUserId").getAsInt() == 0 ? comment.get("userId").getAsInt() : reply.get("toUserId").getAsInt();
                        item.addProperty("replyMemberId", to);
                        item.add("nickname", IndexRoutes.byId(data, "users", to).get("nickname"));
                        addLikes(item, IndexRoutes.likers(data, "reply", reply.get("id").getAsInt()), viewer);
                        items.add(item);
                    }
                }
                for (JsonElement element : data.getAsJsonArray("danmakus")) {
                    JsonObject danmaku = element.getAsJsonObject();
                    if (danmaku.get("memberId").getAsInt() == memberId) {
                        JsonObject item = interaction(data, 3, danmaku.get("id").getAsInt(), danmaku.get("videoId").getAsInt(), memberId,
                                danmaku.has("time") ? danmaku.get("time") : new JsonPrimitive(0));
                        item.add("commentContent", danmaku.get("content"));
                        JsonArray likers = data.getAsJsonObject("danmakuLikes").getAsJsonArray(danmaku.get("id").getAsString());
                        addLikes(item, likers == null ? new JsonArray() : likers, viewer);
                        items.add(item);
                    }
                }
            }
            items.sort(Comparator.comparing((JsonObject item) -> item.get("createdAt").getAsLong()).reversed());
            return IndexRoutes.page(items, call.intParam("pageIndex", 1), call.intParam("pageSize", 20));
        });
        server.routeWithLogin("DELETE", "api/member/interactionbulletchat", call -> {
            int me = Users.byToken(server, call.userToken()).get("id").getAsInt();
            synchronized (data) {
                JsonArray danmakus = data.getAsJsonArray("danmakus");
                for (int i = 0; i < danmakus.size(); i++) {
                    JsonObject danmaku = danmakus.get(i).getAsJsonObject();
                    if (danmaku.get("id").getAsInt() == call.intParam("id", 0)) {
                        if (danmaku.get("memberId").getAsInt() != me) {
                            throw ApiServer.ApiError.of(403, "只能删除自己的弹幕");
                        }
                        danmakus.remove(i);
                        return null;
                    }
                }
            }
            throw ApiServer.ApiError.of(404, "弹幕不存在");
        });
        // 喜欢：videoLikeAdd 记下的视频；收藏：追的视频
        server.route("GET", "api/member/likePage", call -> {
            int memberId = memberId(call);
            List<JsonObject> items = new ArrayList<>();
            synchronized (data) {
                for (JsonElement element : data.getAsJsonArray("videoCollects")) {
                    JsonObject record = element.getAsJsonObject();
                    if (record.get("memberId").getAsInt() == memberId) {
                        items.add(likedVideo(data, record.get("vodId").getAsInt()));
                    }
                }
            }
            return IndexRoutes.page(items, call.intParam("pageIndex", 1), call.intParam("pageSize", 20));
        });
        server.route("GET", "api/v2/member/collectPage", call -> {
            int memberId = memberId(call);
            List<JsonObject> items = new ArrayList<>();
            synchronized (data) {
                for (java.util.Map.Entry<String, JsonElement> entry : data.getAsJsonObject("videoFollows").entrySet()) {
                    if (entry.getValue().getAsJsonArray().contains(new JsonPrimitive(memberId))) {
                        int vodId = Integer.parseInt(entry.getKey());
                        items.add(likedVideo(data, vodId));
                    }
                }
            }
            return IndexRoutes.page(items, call.intParam("pageIndex", 1), call.intParam("pageSize", 20));
        });
        // 自己的评论收到的赞
        server.routeWithLogin("GET", "api/member/receiveLikelist", call -> {
            int me = Users.byToken(server, call.userToken()).get("id").getAsInt();
            List<JsonObject> items = new ArrayList<>();
            synchronized (data) {
                for (JsonElement element : data.getAsJsonArray("comments")) {
                    JsonObject comment = element.getAsJsonObject();
                    if (comment.get("userId").getAsInt() != me) {
                        continue;
                    }
                    JsonObject video = IndexRoutes.byId(data, "videos", comment.get("videoId").getAsInt());
                    for (JsonElement liker : IndexRoutes.likers(data, "comment", comment.get("id").getAsInt())) {
                        JsonObject user = IndexRoutes.byId(data, "users", liker.getAsInt());
                        JsonObject item = new JsonObject();
                        item.add("videoId", video.get("id"));
                        item.add("videoPic", video.get("pic"));
                        item.add("avatar", user.get("avatar"));
                        item.add("nickname", user.get("nickname"));
                        item.addProperty("handleContent", "赞了你的评论");
                        item.add("comment", comment.get("content"));
                        item.add("updatedAt", comment.get("time"));
                        items.add(item);
                    }
                }
            }
            return IndexRoutes.page(items, call.intParam("pageIndex", 1), call.intParam("pageSize", 20));
        });
    }

    /** 资料里登录信息以外的部分（签名、性别、地区、勋章、各栏目是否公开），在 seed 的 profiles 里 */
    static JsonObject profile(JsonObject data, int memberId) {
        JsonObject profiles = data.getAsJsonObject("profiles");
        return profiles.has(String.valueOf(memberId)) ? profiles.getAsJsonObject(String.valueOf(memberId)) : new JsonObject();
    }

    private static int count(JsonObject data, String side, int memberId) {
        int count = 0;
        for (JsonElement element : data.getAsJsonArray("follows")) {
            count += element.getAsJsonObject().get(side).getAsInt() == memberId ? 1 : 0;
        }
        return count;
    }

    private static JsonObject interaction(JsonObject data, int type, int commentId, int vodId, int memberId, JsonElement time) {
        JsonObject video = IndexRoutes.byId(data, "videos", vodId);
        JsonObject item = new JsonObject();
        item.addProperty("id", type * 100000 + commentId);
        item.addProperty("type", type);
        item.addProperty("commentId", commentId);
        item.addProperty("memberId", memberId);
        item.addProperty("vodId", vodId);
        item.add("vodName", video.get("name"));
        item.add("vodPic", video.get("pic"));
        item.add("vodActor", video.get("performer"));
        item.add("createdAt", time);
        return item;
    }

    /** isLike 1 已点赞，2 未点赞 */
    private static void addLikes(JsonObject item, JsonArray likers, JsonObject viewer) {
        item.addProperty("likeCount", likers.size());
        item.addProperty("isLike", viewer != null && likers.contains(viewer.get("id")) ? 1 : 2);
    }

    /** id 与 vodId 都是视频 id */
    private static JsonObject likedVideo(JsonObject data, int vodId) {
        JsonObject video = IndexRoutes.byId(data, "videos", vodId);
        JsonObject detail = data.getAsJsonObject("videoDetails").getAsJsonObject(String.valueOf(vodId));
        JsonObject item = new JsonObject();
        item.addProperty("id", vodId);
        item.addProperty("vodId", vodId);
        item.add("vodName", video.get("name"));
        item.add("vodPic", video.get("pic"));
        item.add("score", video.get("score"));
        if (detail != null) {
            item.add("vodSerial", detail.get("vodSerial"));
            item.add("vodTotal", detail.get("total"));
            item.add("vodIsend", detail.get("vodIsend"));
        }
        return item;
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
