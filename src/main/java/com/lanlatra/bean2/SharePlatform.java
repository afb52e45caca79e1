/*
 * A share target whose id and icon go through ResNameAdapter, so the JSON may give them as numbers
 * or as "type/name" resource strings.
 */
package com.lanlatra.bean2;

import com.google.gson.annotations.JsonAdapter;

/**
 * 分享平台：id 对应界面上的按钮，name 为显示名称，icon 为图标资源。
 */
public class SharePlatform {
    @JsonAdapter(ResNameAdapter.class)
    private int id;
    private String name;
    @JsonAdapter(ResNameAdapter.class)
    private int icon;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
