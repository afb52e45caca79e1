/*
 * Read-only contract for a video card; getLastName is the only member annotated as possibly null.
 */
package com.lanlatra.bean2;

import androidx.annotation.Nullable;

/**
 * 影片卡片的最少信息：分类、年份、地区与更新集数。
 */
public interface ISimpleVideo {
    String getClassName();

    String getVodYear();

    String getTypeName();

    int getSerialCount();

    String getVodArea();

    @Nullable
    String getLastName();

    int getVodSerial();

    boolean isEnd();
}
