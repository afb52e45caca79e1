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
    /** 个人主页顶部背景图 */
    private String pageAvatar;
    /** 头像挂件 */
    private String pendantImage;
    /** 个性签名 */
    private String motto;
    /** 佩戴的勋章，0 为没有 */
    private int medalId;
    private int medalLevel;
    private String medalName;
    /** 拥有的勋章数 */
    private int medalCount;
    private String location;
    /** 主页各标签是否对他人展示，1 展示 */
    private int showDynamic;
    private int showFollowDrama;
    private int showCollect;
    private int showFilmList;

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

    public String getPageAvatar() {
        return pageAvatar;
    }

    public String getPendantImage() {
        return pendantImage;
    }

    public String getMotto() {
        return motto;
    }

    public int getMedalId() {
        return medalId;
    }

    public int getMedalLevel() {
        return medalLevel;
    }

    public String getMedalName() {
        return medalName;
    }

    public int getMedalCount() {
        return medalCount;
    }

    public String getLocation() {
        return location;
    }

    public int getShowDynamic() {
        return showDynamic;
    }

    public int getShowFollowDrama() {
        return showFollowDrama;
    }

    public int getShowCollect() {
        return showCollect;
    }

    public int getShowFilmList() {
        return showFilmList;
    }
}
