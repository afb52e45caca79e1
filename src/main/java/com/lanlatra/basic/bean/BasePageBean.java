/*
 * An empty page has a null list and total 0, and because isLastPage starts true, hasMore is false
 * until data sets otherwise.
 */
package com.lanlatra.basic.bean;

import java.util.List;

/**
 * 分页数据：一页的列表、总数和是否最后一页；无参构造为空页。
 */
public class BasePageBean<T> {
    private List<T> list;
    private int total;
    private boolean isLastPage = true;

    public BasePageBean() {
    }

    public List<T> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public boolean isLastPage() {
        return isLastPage;
    }

    public boolean hasMore() {
        return !isLastPage;
    }
}
