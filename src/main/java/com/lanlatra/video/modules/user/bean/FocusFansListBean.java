package com.lanlatra.video.modules.user.bean;

/**
 * 关注/粉丝列表的一项。
 */
public class FocusFansListBean {
}
