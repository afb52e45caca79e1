package com.lanlatra.video.modules.index.bean;

/**
 * 首页动态列表。
 */
public class DynamicListBean {

    /** 动态列表的一项 */
    public static class ListBean {
    }
}
