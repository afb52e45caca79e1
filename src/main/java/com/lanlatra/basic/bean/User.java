package com.lanlatra.basic.bean;

import com.lanlatra.basic.global.GlobalData;

/**
 * 当前登录用户，保存在 GlobalData 中；未登录时为一个没有 token 的空用户。
 */
public class User {
    private int id;
    private String token;
    private String nickname;
    private String avatar;
    private int gender;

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

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public static User getInstance() {
        User user = GlobalData.getInstance().get(User.class);
        return user == null ? new User() : user;
    }

    public static boolean isLogin() {
        String token = getToken();
        return token != null && !token.isEmpty();
    }

    public static String getToken() {
        return getInstance().token;
    }
}
