/*
 * Holds one message with content, title, type and read flag, where the creation time is converted
 * by a custom Gson adapter into a long.
 */
package com.lanlatra.video.modules.index.bean2;

import com.google.gson.annotations.JsonAdapter;
import com.lanlatra.basic.gson.TimeTypeAdapter;

public class Message {
    private String content;
    /**
     * Gson parses this field through TimeTypeAdapter instead of its default number handling.
     */
    @JsonAdapter(TimeTypeAdapter.class)
    private long createdAt;
    private int id;
    private int isRead;
    private String title;
    private int type;

    public String getContent() {
        return content;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getId() {
        return id;
    }


    public int getIsRead() {
        return isRead;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The read flag is the only field with a setter, so it alone can change after the object is
     * built.
     */
    public void setIsRead(int value) {
        this.isRead = value;
    }

    public int getType() {
        return type;
    }
}
