/*
 * Holds every filter row of the video store as received. Categories use VideoStoreType, and area,
 * year, language, initial, sort and tag rows use DefaultVideoStoreFilter lists. Each getter
 * returns the stored list itself, so a change one caller makes is seen by every other reader.
 * Lists the response leaves out stay null.
 */
package com.lanlatra.video.modules.index.bean2;

import java.util.List;

/**
 * 片库的筛选项：分类、地区、年份、语言、首字母、排序、标签。
 */
public class VideoStoreFilters {
    private List<VideoStoreType> types;
    private List<DefaultVideoStoreFilter> areas;
    private List<DefaultVideoStoreFilter> years;
    private List<DefaultVideoStoreFilter> languages;
    private List<DefaultVideoStoreFilter> initials;
    private List<DefaultVideoStoreFilter> sorts;
    private List<DefaultVideoStoreFilter> tags;

    public List<VideoStoreType> getTypes() {
        return types;
    }

    public List<DefaultVideoStoreFilter> getAreas() {
        return areas;
    }

    public List<DefaultVideoStoreFilter> getYears() {
        return years;
    }

    public List<DefaultVideoStoreFilter> getLanguages() {
        return languages;
    }

    public List<DefaultVideoStoreFilter> getInitials() {
        return initials;
    }

    public List<DefaultVideoStoreFilter> getSorts() {
        return sorts;
    }

    public List<DefaultVideoStoreFilter> getTags() {
        return tags;
    }
}
