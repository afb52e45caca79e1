/*
 * Defines the key and display text that every filter choice supplies, plus a shared ALL option.
 */
package com.lanlatra.video.modules.index.filter;

public interface FilterOption {

    /**
     * Shared sentinel for the unfiltered choice, shown as "全部".
     */
    FilterOption ALL = new FilterOption() {

        @Override
        public String getKey() {
            // A null key marks this option; callers must handle null rather than an empty string.
            return null;
        }

        @Override
        public String getDisplayString() {
            return "全部";
        }
    };

    String getKey();

    String getDisplayString();
}
