/*
 * A read-only ordered string set: the constructor drops duplicates once, and with no add or set
 * overrides AbstractList rejects changes.
 */
package cn.fxlcy.pcdn.collection;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Spliterator;
import java.util.Spliterators;

/**
 * 保持顺序、不含重复的字符串集合, 同时也是 List。
 */
public final class StringListSet extends AbstractList<String> implements Set<String> {
    private final List<String> items;

    public StringListSet(List<String> items) {
        // Example: [a, b, a] becomes [a, b], keeping first occurrences.
        this.items = new ArrayList<>(new LinkedHashSet<>(items));
    }

    @Override
    public String get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public Spliterator<String> spliterator() {
        // List and Set each supply a default spliterator, so one must be chosen here.
        return Spliterators.spliterator(this, Spliterator.ORDERED | Spliterator.DISTINCT);
    }
}
