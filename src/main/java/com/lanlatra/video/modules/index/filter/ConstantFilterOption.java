/*
 * Wraps a single string as a FilterOption, so the same value serves as both the key and the
 * display text.
 */
package com.lanlatra.video.modules.index.filter;

public class ConstantFilterOption implements FilterOption {
    private final String value;

    public ConstantFilterOption(String value) {
        this.value = value;
    }

    @Override
    public String getKey() {
        return value;
    }

    @Override
    public String getDisplayString() {
        return value;
    }
}
