/*
 * Wraps one list; getList returns null when no list was filled in.
 */
package com.lanlatra.basic.bean;

import java.util.List;

/**
 * 不分页的列表数据。
 */
public class BaseListBean<T> {
    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
