/*
 * Wraps an LRUMap created with maxCacheSize in a synchronized map, so the handler's worker threads
 * can read, store and clear entries concurrently; get returns null on a miss, which callers treat
 * as absent.
 */
package kd.cosmic.coding.assistant.documentation.sdkdoc.localhost.miniserver;

import java.util.Collections;
import java.util.Map;

public class Cache<T> {
    private Map<String, T> contentCache;
    
    public Cache(int maxCacheSize) {
        this.contentCache = Collections.synchronizedMap(new LRUMap<>(maxCacheSize));
    }
    
    public T get(String key) {
        return this.contentCache.get(key);
    }

    public void set(String key, T content) {
        this.contentCache.put(key, content);
    }

    public void clear() {
        this.contentCache.clear();
    }
    
}
