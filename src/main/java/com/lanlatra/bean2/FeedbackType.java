/*
 * Read-only id and display name of one feedback category.
 */
package com.lanlatra.bean2;

/**
 * 反馈类型。
 */
public class FeedbackType {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
