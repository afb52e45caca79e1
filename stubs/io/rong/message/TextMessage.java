/*
 * Stand-in for RongCloud IMLib's TextMessage: text content with an extra field.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * obtain sets only the text; extra stays null until setExtra.
 */
public class TextMessage extends MessageContent {
    private String content;
    private String extra;

    public static TextMessage obtain(String text) {
        TextMessage message = new TextMessage();
        message.content = text;
        return message;
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
