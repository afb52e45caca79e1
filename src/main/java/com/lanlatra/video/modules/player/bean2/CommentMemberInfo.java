/*
 * Read-only profile of a comment author, holding age, avatar, constellation, gender, location,
 * nickname and signature.
 */
package com.lanlatra.video.modules.player.bean2;

/**
 * No setter or constructor assigns these fields, so they are filled only from outside this class,
 * for example by reflection-based deserialization.
 */
public class CommentMemberInfo {
    /**
     * 年龄
     */
    private String age;
    /**
     * 头像
     */
    private String avatar;
    /**
     * 星座
     */
    private String constellation;
    /**
     * 性别
     */
    private int gender;
    /**
     * 所在地
     */
    private String location;
    /**
     * 昵称
     */
    private String nickname;
    /**
     * 签名
     */
    private String personalSign;

    public String getAge() {
        return age;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getConstellation() {
        return constellation;
    }

    /**
     * Gender is a plain int, and no mapping of its values is defined here.
     */
    public int getGender() {
        return gender;
    }

    public String getLocation() {
        return location;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPersonalSign() {
        return personalSign;
    }
}
