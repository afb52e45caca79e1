package com.lanlatra.video.modules.community.bean;

/**
 * 社区接口的返回类型
 */
public class TopicListBean {
}
