/*
 * A process-wide cache of values by key for the initialization center.
 */
package kd.hrmp.hric.common.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HricCacheUtils {
    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    /**
     * Returns null when nothing, or a value of another type, is cached under the key.
     */
    public static <T> T get(String key, Class<T> type) {
        Object value = CACHE.get(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }

    /**
     * A null value removes the key.
     */
    public static void put(String key, Object value) {
        if (value == null) {
            CACHE.remove(key);
        } else {
            CACHE.put(key, value);
        }
    }
}
