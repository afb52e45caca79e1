/*
 * Adds a video's display fields to a history record so it can be listed through ISimpleVideo;
 * values arrive only by parsing, since the class has no setters.
 */
package com.lanlatra.bean2;

import android.text.TextUtils;

import androidx.annotation.Nullable;

public class VideoHistoryDetail extends VideoHistory implements ISimpleVideo {

    private String vodActor;
    private String vodClass;
    private float vodDoubanScore;
    private int vodIsend;
    protected String vodArea;
    private String serialStr;
    protected String vodYear;
    private String typeName;
    private String vodName;
    private String vodPicThumb;
    private int vodTotal;
    // 当前集数, 也有可能是最大集数
    private int vodSerial;

    @Override
    public String getClassName() {
        // TextUtils.isEmpty treats both null and "" as missing, so typeName stands in whenever
        // vodClass is absent or blank.
        if (TextUtils.isEmpty(vodClass)) {
            return typeName;
        }
        return vodClass;
    }

    @Override
    public String getVodYear() {
        return vodYear;
    }

    public String getVodActor() {
        return vodActor;
    }

    @Override
    public String getTypeName() {
        return typeName;
    }

    public float getVodDoubanScore() {
        return vodDoubanScore;
    }

    public String getVodName() {
        return vodName;
    }

    public String getVodPicThumb() {
        return vodPicThumb;
    }

    @Override
    public int getSerialCount() {
        return vodTotal;
    }

    @Override
    public String getVodArea() {
        return vodArea;
    }

    @Nullable
    @Override
    public String getLastName() {
        return lastName;
    }

    private String lastName;

    @Override
    public int getVodSerial() {
        return vodSerial;
    }


    @Override
    public boolean isEnd() {
        return vodIsend == 1;
    }

    private String tag;
}
