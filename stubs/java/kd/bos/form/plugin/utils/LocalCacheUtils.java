// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): local (per-node) cache.
package kd.bos.form.plugin.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A local cache of values by key. */
public final class LocalCacheUtils {
    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    private LocalCacheUtils() {
    }

    public static Object get(String key) {
        return CACHE.get(key);
    }

    public static void put(String key, Object value) {
        CACHE.put(key, value);
    }

    public static void remove(String key) {
        CACHE.remove(key);
    }
}
