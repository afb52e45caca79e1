/*
 * Exposes a video store type as a FilterOption whose key is the type id as a decimal string and
 * whose display text is the type name.
 */
package com.lanlatra.video.modules.index.bean2;

import com.lanlatra.video.modules.index.filter.FilterOption;

public class VideoStoreType implements FilterOption {
    private int typeId;
    private String typeName;

    /**
     * Example: a typeId of 7 yields the key "7".
     */
    @Override
    public String getKey() {
        return String.valueOf(typeId);
    }

    public int getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    @Override
    public String getDisplayString() {
        return typeName;
    }
}
