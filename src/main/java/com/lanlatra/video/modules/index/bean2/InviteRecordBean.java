package com.lanlatra.video.modules.index.bean2;

/**
 * 邀请记录
 */
public class InviteRecordBean {
}
