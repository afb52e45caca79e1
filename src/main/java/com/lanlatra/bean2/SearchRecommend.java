/*
 * Read-only id and name of one recommended search term.
 */
package com.lanlatra.bean2;

/**
 * 搜索推荐热词。
 */
public class SearchRecommend {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
