/*
 * Lists the extra row types the adapter adds; LOAD_MORE's type also selects the item_load_more
 * layout.
 */
package com.lanlatra.basic.adapter;

/**
 * 列表中基类添加的行的类型（普通行的类型是它的布局 id）。
 */
public enum ItemViewType {
    /** 底部"加载更多" */
    LOAD_MORE(0x10000001);

    private final int type;

    ItemViewType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
