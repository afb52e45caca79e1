/*
 * Part of the API-server stand-in: the popularize (invite) paths: device registration
 * with an invite code, the device's own invite code and invite count, its free-ad time, and the
 * invite-share report.
 */
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class PopularizeRoutes {
    private PopularizeRoutes() {
    }

    static void register(ApiServer server) {
        JsonObject data = server.data();

        // 设备登记：新设备分到自己的邀请码；带上别人的邀请码时，邀请人的免广告时间顺延
        server.route("POST", "api/v2/device/registration", call -> {
            String device = call.param("device");
            synchronized (data) {
                JsonObject popularize = data.getAsJsonObject("popularize");
                if (findDevice(data, device) == null) {
                    JsonObject entry = newDevice(data, device);
                    String invitedBy = call.param("invitCode");
                    JsonObject inviter = invitedBy == null ? null : findByCode(data, invitedBy);
                    if (inviter != null) {
                        entry.addProperty("invitedBy", invitedBy);
                        long now = System.currentTimeMillis() / 1000;
                        long until = Math.max(now, inviter.get("freeAdUntil").getAsLong());
                        inviter.addProperty("freeAdUntil", until + popularize.get("freeAdSecondsPerInvite").getAsLong());
                    }
                }
            }
            return null;
        });
        // 本设备的邀请码与已邀请人数
        server.route("GET", "api/v2/device/invitenumandcode", call -> {
            synchronized (data) {
                JsonObject entry = deviceOf(data, call);
                String code = entry.get("inviteCode").getAsString();
                int inviteNum = 0;
                for (JsonElement element : data.getAsJsonObject("popularize").getAsJsonArray("devices")) {
                    JsonElement invitedBy = element.getAsJsonObject().get("invitedBy");
                    if (invitedBy != null && !invitedBy.isJsonNull() && code.equals(invitedBy.getAsString())) {
                        inviteNum++;
                    }
                }
                JsonObject result = new JsonObject();
                result.addProperty("inviteCode", code);
                result.addProperty("inviteNum", inviteNum);
                return result;
            }
        });
        // 免广告截止时间（秒）
        server.route("GET", "api/v2/device/invitetime", call -> {
            synchronized (data) {
                JsonObject result = new JsonObject();
                result.add("timestamp", deviceOf(data, call).get("freeAdUntil"));
                return result;
            }
        });
        // 邀请分享上报：按设备计数
        server.route("GET", "api/deviceinviteshare", call -> {
            synchronized (data) {
                JsonObject entry = deviceOf(data, call);
                entry.addProperty("shares", entry.get("shares").getAsInt() + 1);
            }
            return null;
        });
    }

    /** The device of the request header; registered on first sight. */
    private static JsonObject deviceOf(JsonObject data, ApiServer.Call call) {
        String device = String.valueOf(call.header("device"));
        JsonObject entry = findDevice(data, device);
        return entry != null ? entry : newDevice(data, device);
    }

    private static JsonObject newDevice(JsonObject data, String device) {
        JsonObject popularize = data.getAsJsonObject("popularize");
        int next = popularize.get("nextCode").getAsInt();
        popularize.addProperty("nextCode", next + 1);
        JsonObject entry = new JsonObject();
        entry.addProperty("device", device);
        entry.addProperty("inviteCode", "LT" + next);
        entry.add("invitedBy", null);
        entry.addProperty("freeAdUntil", 0L);
        entry.addProperty("shares", 0);
        popularize.getAsJsonArray("devices").add(entry);
        return entry;
    }

    private static JsonObject findDevice(JsonObject data, String device) {
        for (JsonElement element : data.getAsJsonObject("popularize").getAsJsonArray("devices")) {
            if (element.getAsJsonObject().get("device").getAsString().equals(device)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject findByCode(JsonObject data, String code) {
        for (JsonElement element : data.getAsJsonObject("popularize").getAsJsonArray("devices")) {
            if (element.getAsJsonObject().get("inviteCode").getAsString().equalsIgnoreCase(code)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }
}
