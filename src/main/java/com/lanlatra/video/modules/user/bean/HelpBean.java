package com.lanlatra.video.modules.user.bean;

/**
 * 帮助与反馈页的帮助信息。
 */
public class HelpBean {
}
