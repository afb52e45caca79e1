/*
 * Stand-in for the tag-based push SDK (not on Maven Central): keeps the device's subscribed tags in
 * memory, as the push service would hold them for this device.
 */
package com.lanlatra.push;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class PushTagManager {
    private static final Set<String> tags = new LinkedHashSet<>();

    private PushTagManager() {
    }

    public static synchronized void addTag(String tag) {
        tags.add(tag);
    }

    public static synchronized void removeTag(String tag) {
        tags.remove(tag);
    }

    public static synchronized Set<String> getTags() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(tags));
    }
}
