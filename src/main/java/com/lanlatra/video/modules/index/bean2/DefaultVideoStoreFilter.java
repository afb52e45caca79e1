/*
 * Adapts a store filter entry to FilterOption, with its integer id turned into a decimal string
 * key and its name used as display text.
 */
package com.lanlatra.video.modules.index.bean2;

import com.lanlatra.video.modules.index.filter.FilterOption;

public class DefaultVideoStoreFilter implements FilterOption {
    private int id;
    private String name;

    @Override
    public String getKey() {
        return String.valueOf(id);
    }

    @Override
    public String getDisplayString() {
        return name;
    }
}
