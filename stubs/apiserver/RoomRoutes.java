/*
 * Part of the API-server stand-in: watch-together rooms. Rooms live in the seed's rooms (each with
 * its members); creating, joining, leaving and deleting a room also does what the real server does
 * on the IM service (io.rong stand-in, ImHub): it creates/destroys the chat room and writes the
 * room's key-value entries vodId, memberList and memberCount. Also the theater list and the film
 * search used to pick a film for a room, and the clipboard invite-code check.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.rong.imlib.ImHub;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

final class RoomRoutes {
    /** 房间号在进程内递增（IM 的聊天室跨测试存在） */
    private static final AtomicInteger NEXT_ROOM = new AtomicInteger(5000);
    private static final int PUBLIC = 1;
    private static final int PRIVATE = 2;

    private RoomRoutes() {
    }

    static void register(ApiServer server) {
        JsonObject data = server.data();
        synchronized (data) {
            for (JsonElement element : data.getAsJsonArray("rooms")) {
                JsonObject room = element.getAsJsonObject();
                ImHub.get().destroyRoom(room.get("roomId").getAsString());
                openChatRoom(room);
            }
        }
        server.route("GET", "api/videochatroom/list", call -> {
            List<JsonObject> list = new ArrayList<>();
            synchronized (data) {
                for (JsonElement element : data.getAsJsonArray("rooms")) {
                    JsonObject room = element.getAsJsonObject();
                    JsonObject item = new JsonObject();
                    item.add("roomId", room.get("roomId"));
                    item.add("vodId", room.get("vodId"));
                    item.add("vodName", room.get("vodName"));
                    item.add("vodPic", room.get("vodPic"));
                    item.add("hostNickName", room.getAsJsonObject("master").get("nickName"));
                    item.add("hostAvatar", room.getAsJsonObject("master").get("avatar"));
                    item.addProperty("peopleCount", room.getAsJsonArray("members").size());
                    item.add("privateStatus", room.get("privateStatus"));
                    list.add(item);
                }
            }
            return IndexRoutes.page(list, 1, list.size() + 1);
        });
        server.routeWithLogin("POST", "api/videochatroom/register", call -> {
            JsonObject user = Users.byToken(server, call.userToken());
            JsonObject result = new JsonObject();
            result.addProperty("token", ImHub.get().registerToken(user.get("id").getAsString()));
            result.addProperty("memberId", user.get("id").getAsString());
            return result;
        });
        // 为影片开房：一个用户同时只能有一个房间
        server.routeWithLogin("POST", "api/videochatroom", call -> {
            JsonObject user = Users.byToken(server, call.userToken());
            int vodId = call.intParam("vodId", 0);
            JsonObject video = roomVideo(data, vodId);
            synchronized (data) {
                if (video == null) {
                    throw ApiServer.ApiError.of(1001, "影片不存在");
                }
                for (JsonElement element : data.getAsJsonArray("rooms")) {
                    if (element.getAsJsonObject().getAsJsonObject("master").get("id").getAsInt() == user.get("id").getAsInt()) {
                        throw ApiServer.ApiError.of(1001, "你已经在其他放映厅中了");
                    }
                }
                JsonObject room = new JsonObject();
                room.addProperty("roomId", String.valueOf(NEXT_ROOM.incrementAndGet()));
                room.addProperty("vodId", vodId);
                room.add("vodName", video.get("vodName"));
                room.add("vodPic", video.get("cover"));
                room.add("master", member(user));
                room.addProperty("privateStatus", PUBLIC);
                room.addProperty("privateCode", "");
                room.addProperty("inviteCode", "R" + room.get("roomId").getAsString());
                room.addProperty("maxNumber", data.get("roomMaxNumber").getAsInt());
                JsonArray members = new JsonArray();
                members.add(member(user));
                room.add("members", members);
                data.getAsJsonArray("rooms").add(room);
                openChatRoom(room);
                JsonObject result = new JsonObject();
                result.add("roomId", room.get("roomId"));
                result.add("memberId", user.get("id"));
                result.addProperty("vodId", vodId);
                result.add("roomName", video.get("vodName"));
                result.add("code", room.get("inviteCode"));
                result.addProperty("shareText", shareText(data, room));
                result.add("maxNumber", room.get("maxNumber"));
                return result;
            }
        });
        // 1001 房间不存在/已满，1002 私密房间密码不对（邀请进入 jumpCheckPrivate=1 时不查密码）
        server.routeWithLogin("POST", "api/videochatroom/join", call -> {
            JsonObject user = Users.byToken(server, call.userToken());
            synchronized (data) {
                JsonObject room = room(data, call.param("roomId"));
                if (room == null) {
                    throw ApiServer.ApiError.of(1001, "该放映厅已解散");
                }
                if (!isMember(room, user) && room.get("privateStatus").getAsInt() == PRIVATE
                        && call.intParam("jumpCheckPrivate", 0) != 1
                        && !room.get("privateCode").getAsString().equals(call.param("code"))) {
                    throw ApiServer.ApiError.of(1002, "密码错误，请重新输入");
                }
                return join(server, data, room, user);
            }
        });
        server.routeWithLogin("POST", "api/videochatroom/randomjoin", call -> {
            JsonObject user = Users.byToken(server, call.userToken());
            synchronized (data) {
                for (JsonElement element : data.getAsJsonArray("rooms")) {
                    JsonObject room = element.getAsJsonObject();
                    if (room.get("privateStatus").getAsInt() == PUBLIC && !isMember(room, user)
                            && room.getAsJsonArray("members").size() < room.get("maxNumber").getAsInt()) {
                        JsonObject result = new JsonObject();
                        result.add("roomId", room.get("roomId"));
                        return result;
                    }
                }
            }
            throw ApiServer.ApiError.of(1003, "当前无可匹配的放映厅");
        });
        server.routeWithLogin("PUT", "api/videochatroom/private", call -> {
            JsonObject user = Users.byToken(server, call.userToken());
            int status = call.intParam("status", PUBLIC);
            String code = call.param("code") == null ? "" : call.param("code");
            synchronized (data) {
                JsonObject room = masterRoom(data, call.param("roomId"), user);
                if (status == PRIVATE && code.length() != 4) {
                    throw ApiServer.ApiError.of(400, "请输入4位密码");
                }
                room.addProperty("privateStatus", status);
                room.addProperty("privateCode", status == PRIVATE ? code : "");
            }
            return null;
        });
        // 房主离开即解散（IM 聊天室随之销毁），成员离开只更新成员列表
        server.routeWithLogin("DELETE", "api/videochatroom", call -> {
            JsonObject user = Users.byToken(server, call.userToken());
            synchronized (data) {
                JsonObject room = room(data, call.param("roomId"));
                if (room == null) {
                    return null;
                }
                String roomId = room.get("roomId").getAsString();
                if (room.getAsJsonObject("master").get("id").getAsInt() == user.get("id").getAsInt()) {
                    data.getAsJsonArray("rooms").remove(room);
                    ImHub.get().destroyRoom(roomId);
                } else {
                    JsonArray members = room.getAsJsonArray("members");
                    for (int i = members.size() - 1; i >= 0; i--) {
                        if (members.get(i).getAsJsonObject().get("id").getAsInt() == user.get("id").getAsInt()) {
                            members.remove(i);
                        }
                    }
                    writeMembers(room);
                }
            }
            return null;
        });
        // 剪贴板口令：文本里含房间的邀请码 #Rxxxx#
        server.route("GET", "api/videochatroom/checkcode", call -> {
            String text = call.param("text") == null ? "" : call.param("text");
            JsonObject result = new JsonObject();
            synchronized (data) {
                for (JsonElement element : data.getAsJsonArray("rooms")) {
                    JsonObject room = element.getAsJsonObject();
                    if (text.contains("#" + room.get("inviteCode").getAsString() + "#")) {
                        String nick = room.getAsJsonObject("master").get("nickName").getAsString();
                        result.addProperty("canJoin", 1);
                        result.add("roomId", room.get("roomId"));
                        result.add("memberId", room.getAsJsonObject("master").get("id"));
                        result.addProperty("hostNickName", nick);
                        result.addProperty("toast", nick + "邀请你一起看《" + room.get("vodName").getAsString() + "》");
                        return result;
                    }
                }
            }
            result.addProperty("canJoin", 0);
            result.addProperty("toast", "该放映厅已解散");
            return result;
        });
        server.route("GET", "api/theater/{page}.json", call ->
                IndexRoutes.page(roomVideos(data), Integer.parseInt(call.pathParam("page")), data.get("roomVideoPageSize").getAsInt()));
        // type 1 联想（第 1 页），type 2 分页结果
        server.route("GET", "api/index/search", call -> {
            String wd = call.param("wd") == null ? "" : call.param("wd").trim().toLowerCase(Locale.ROOT);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject video : roomVideos(data)) {
                if (!wd.isEmpty() && video.get("vodName").getAsString().toLowerCase(Locale.ROOT).contains(wd)) {
                    found.add(video);
                }
            }
            int page = call.intParam("type", 2) == 1 ? 1 : call.intParam("pageIndex", 1);
            return IndexRoutes.page(found, page, call.intParam("limit", 20));
        });
    }

    private static List<JsonObject> roomVideos(JsonObject data) {
        List<JsonObject> list = new ArrayList<>();
        synchronized (data) {
            for (JsonElement element : data.getAsJsonArray("roomVideos")) {
                list.add(element.getAsJsonObject().deepCopy());
            }
        }
        return list;
    }

    private static JsonObject roomVideo(JsonObject data, int vodId) {
        for (JsonObject video : roomVideos(data)) {
            if (video.get("id").getAsInt() == vodId) {
                return video;
            }
        }
        return null;
    }

    private static JsonObject room(JsonObject data, String roomId) {
        for (JsonElement element : data.getAsJsonArray("rooms")) {
            if (element.getAsJsonObject().get("roomId").getAsString().equals(roomId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject masterRoom(JsonObject data, String roomId, JsonObject user) throws ApiServer.ApiError {
        JsonObject room = room(data, roomId);
        if (room == null || room.getAsJsonObject("master").get("id").getAsInt() != user.get("id").getAsInt()) {
            throw ApiServer.ApiError.of(403, "只有房主可以设置");
        }
        return room;
    }

    private static JsonObject member(JsonObject user) {
        JsonObject member = new JsonObject();
        member.add("id", user.get("id"));
        member.add("nickName", user.get("nickname"));
        member.add("avatar", user.get("avatar"));
        return member;
    }

    private static boolean isMember(JsonObject room, JsonObject user) {
        for (JsonElement element : room.getAsJsonArray("members")) {
            if (element.getAsJsonObject().get("id").getAsInt() == user.get("id").getAsInt()) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject join(ApiServer server, JsonObject data, JsonObject room, JsonObject user) throws ApiServer.ApiError {
        JsonArray members = room.getAsJsonArray("members");
        if (!isMember(room, user)) {
            if (members.size() >= room.get("maxNumber").getAsInt()) {
                throw ApiServer.ApiError.of(1001, "放映厅人数已满");
            }
            members.add(member(user));
            writeMembers(room);
        }
        JsonObject result = new JsonObject();
        result.add("roomId", room.get("roomId"));
        result.addProperty("token", ImHub.get().registerToken(user.get("id").getAsString()));
        result.add("masterId", room.getAsJsonObject("master").get("id"));
        result.add("maxNumber", room.get("maxNumber"));
        result.addProperty("shareText", shareText(data, room));
        result.addProperty("shareUrl", server.getBaseUrl() + "room/" + room.get("roomId").getAsString());
        return result;
    }

    private static String shareText(JsonObject data, JsonObject room) {
        return String.format(data.get("roomShareText").getAsString(), room.get("vodName").getAsString(),
                room.get("inviteCode").getAsString());
    }

    /** 聊天室与它的 vodId / memberList / memberCount 条目 */
    private static void openChatRoom(JsonObject room) {
        String roomId = room.get("roomId").getAsString();
        ImHub.get().createRoom(roomId);
        ImHub.get().putEntry(roomId, "vodId", room.get("vodId").getAsString());
        writeMembers(room);
    }

    private static void writeMembers(JsonObject room) {
        String roomId = room.get("roomId").getAsString();
        ImHub.get().putEntry(roomId, "memberList", room.getAsJsonArray("members").toString());
        ImHub.get().putEntry(roomId, "memberCount", String.valueOf(room.getAsJsonArray("members").size()));
    }
}
