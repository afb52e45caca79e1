package com.lanlatra.video.modules.user.bean;

/**
 * 用户当前会员等级。
 */
public class LevelBean {
}
