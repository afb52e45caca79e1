package com.lanlatra.video.modules.index.bean2;

/**
 * 积分奖励
 */
public class ScoreAwardBean {
}
