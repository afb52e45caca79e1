/*
 * Part of the API-server stand-in: SMS-code login at the server root (URLConfig.URL_BASE). There is
 * no SMS: the code sent to a mobile is kept in data().smsCodes, where tests read it.
 */
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Random;
import java.util.UUID;

final class LoginRoutes {
    private static final Random RANDOM = new Random();

    private LoginRoutes() {
    }

    static void register(ApiServer server) {
        JsonObject data = server.data();

        // 发送验证码：每个手机号保留最近一次的验证码
        server.route("POST", "sendSmsVerifyCode", call -> {
            String mobile = call.param("mobile");
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                throw ApiServer.ApiError.of(400, "请输入正确的手机号");
            }
            synchronized (data) {
                smsCodes(data).addProperty(mobile, String.format("%06d", RANDOM.nextInt(1_000_000)));
            }
            return null;
        });
        // 验证码登录：验证码用过即失效；新手机号第一次登录时注册新用户
        server.route("POST", "login", call -> {
            String mobile = call.param("mobile");
            String captcha = call.param("captcha");
            synchronized (data) {
                JsonElement expected = smsCodes(data).get(mobile);
                if (mobile == null || captcha == null || expected == null || !expected.getAsString().equals(captcha)) {
                    throw ApiServer.ApiError.of(400, "验证码错误");
                }
                smsCodes(data).remove(mobile);
                JsonObject user = byMobile(data, mobile);
                if (user == null) {
                    user = newUser(data, mobile);
                }
                JsonObject result = new JsonObject();
                result.add("id", user.get("id"));
                result.add("nickname", user.get("nickname"));
                result.add("avatar", user.get("avatar"));
                result.add("token", user.get("token"));
                return result;
            }
        });
        server.routeWithLogin("POST", "logout", call -> null);
        server.routeWithLogin("GET", "memberInfo", call -> {
            synchronized (data) {
                JsonObject member = Users.byToken(server, call.userToken());
                JsonObject user = new JsonObject();
                user.add("id", member.get("id"));
                user.add("nickname", member.get("nickname"));
                user.add("avatar", member.get("avatar"));
                user.add("token", member.get("token"));
                return user;
            }
        });
        // 修改资料：昵称与头像（图片的 data URI）存在用户上，性别、生日、签名存在他的主页资料里
        server.routeWithLogin("POST", "updateprofile", call -> {
            synchronized (data) {
                JsonObject member = Users.byToken(server, call.userToken());
                JsonObject profile = PersonalRoutes.profile(data, member.get("id").getAsInt());
                if (call.param("nickname") != null) {
                    member.addProperty("nickname", call.param("nickname"));
                }
                if (call.param("avatar") != null) {
                    member.addProperty("avatar", call.param("avatar"));
                }
                profile.addProperty("gender", call.intParam("gender", 0));
                profile.addProperty("birthday", call.param("birthday"));
                profile.addProperty("motto", call.param("personalSign"));
                return null;
            }
        });
    }

    private static JsonObject smsCodes(JsonObject data) {
        if (!data.has("smsCodes")) {
            data.add("smsCodes", new JsonObject());
        }
        return data.getAsJsonObject("smsCodes");
    }

    private static JsonObject byMobile(JsonObject data, String mobile) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.has("mobile") && mobile.equals(user.get("mobile").getAsString())) {
                return user;
            }
        }
        return null;
    }

    private static JsonObject newUser(JsonObject data, String mobile) {
        int id = 0;
        for (JsonElement element : data.getAsJsonArray("users")) {
            id = Math.max(id, element.getAsJsonObject().get("id").getAsInt());
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", id + 1);
        user.addProperty("nickname", "用户" + mobile.substring(mobile.length() - 4));
        user.addProperty("avatar", "");
        user.addProperty("token", "token-" + UUID.randomUUID());
        user.addProperty("mobile", mobile);
        user.addProperty("minutes", 0);
        data.getAsJsonArray("users").add(user);
        // 新用户的主页资料：空图片与签名，动态、追剧、收藏、片单都公开
        data.getAsJsonObject("profiles").add(String.valueOf(id + 1), JsonParser.parseString("{\"pageAvatar\": \"\", "
                + "\"pendantImage\": \"\", \"motto\": \"\", \"gender\": 0, \"location\": \"\", \"medalId\": 0, \"medalLevel\": 0, "
                + "\"medalCount\": 0, \"showDynamic\": 1, \"showFollowDrama\": 1, \"showCollect\": 1, \"showFilmList\": 1}"));
        return user;
    }
}
