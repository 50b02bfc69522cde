/*
 * Bounded map that drops the least recently accessed entry once it holds more than max entries.
 */
package kd.cosmic.coding.assistant.documentation.sdkdoc.localhost.miniserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 按访问顺序淘汰最久未用项的缓存表
 */
public class LRUMap<K, V> extends LinkedHashMap<K, V> {
    private final int max;

    public LRUMap(int max) {
        // The third argument turns on access order, so a get moves an entry to the end and the
        // eldest entry is the least recently used one.
        super(16, 0.75f, true);
        this.max = max;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // LinkedHashMap asks this after each insert. With max 2, the steps put a, put b, get a,
        // put c evict b and leave a and c.
        return size() > max;
    }
}
