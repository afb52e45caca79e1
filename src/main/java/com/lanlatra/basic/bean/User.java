package com.lanlatra.basic.bean;

import com.lanlatra.basic.global.GlobalData;
import com.lanlatra.basic.util.GsonUtil;

import core.store.Prefs;

/**
 * 当前登录用户，保存在 GlobalData 中并持久化；未登录时为一个没有 token 的空用户。
 */
public class User {
    private static final String KEY_USER = "current_user";

    private int id;
    private String token;
    private String nickname;
    private String avatar;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public static User getInstance() {
        GlobalData globalData = GlobalData.getInstance();
        User user = globalData.get(User.class);
        if (user == null) {
            String json = Prefs.getString(KEY_USER);
            user = json == null ? new User() : GsonUtil.getGson().fromJson(json, User.class);
            globalData.put(User.class, user);
        }
        return user;
    }

    public static boolean isLogin() {
        String token = getToken();
        return token != null && !token.isEmpty();
    }

    public static String getToken() {
        return getInstance().token;
    }

    public static void login(User user) {
        Prefs.put(KEY_USER, GsonUtil.getGson().toJson(user));
        GlobalData.getInstance().put(User.class, user);
    }

    public static void logout() {
        Prefs.remove(KEY_USER);
        GlobalData.getInstance().put(User.class, new User());
    }
}
