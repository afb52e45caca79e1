/*
 * Wraps one emoji string that is set at construction and never changed.
 */
package com.lanlatra.video.modules.player.bean2;

/**
 * 一个表情：插入输入框的文字。
 */
public class EmojiBean {
    private String emoji;

    public EmojiBean(String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return emoji;
    }
}
