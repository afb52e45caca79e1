package com.lanlatra.video.modules.user.bean;

/**
 * 勋章列表的一项。
 */
public class MedalListBean {
}
