package com.lanlatra.video.modules.index.bean2;

/**
 * 邀请规则
 */
public class InviteRuleBean {
}
