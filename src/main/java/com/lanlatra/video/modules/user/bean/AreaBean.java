package com.lanlatra.video.modules.user.bean;

/**
 * 地区列表的一项。
 */
public class AreaBean {
}
