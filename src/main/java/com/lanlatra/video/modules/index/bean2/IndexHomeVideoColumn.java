/*
 * One home column: its id, title and videos. HomeFragment shows name as a heading and hands list
 * to a SimpleVideoAdapter.
 */
package com.lanlatra.video.modules.index.bean2;

import com.lanlatra.bean2.SimpleVideo;

import java.util.List;

/**
 * 首页栏目：名称和栏目下的影片。
 */
public class IndexHomeVideoColumn {
    private int id;
    private String name;
    private List<SimpleVideo> list;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<SimpleVideo> getList() {
        return list;
    }
}
