/*
 * LinkedHashMap that keeps at most 1024 entries and accepts only List keys and Terms values on its
 * read and remove paths. Each lookup, containment and removal override first checks the argument
 * types. On a mismatch it returns null, false or the given default without touching the map.
 * Eviction follows access order only when accessOrder is true at construction.
 */
package app.servers;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class KeyedLruCache extends LinkedHashMap
{
    public KeyedLruCache(final int initialCapacity, final float loadFactor, final boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
    }
    
    // drops the least recently used entry once the cache holds more than 1024 entries
    @Override
    public final boolean removeEldestEntry(final Map.Entry entry) {
        // Example: at 1024 entries, adding a new key makes the size 1025, so the eldest entry is
        // dropped and the size returns to 1024.
        return super.size() > 1024;
    }
    
    @Override
    public final Object remove(final Object o) {
        if (!(o instanceof List)) {
            return null;
        }
        return (Terms)super.remove((List)o);
    }
    
    @Override
    public final boolean remove(final Object o, final Object o2) {
        if (!(o instanceof List)) {
            return false;
        }
        if (!(o2 instanceof Terms)) {
            return false;
        }
        return super.remove((List)o, (Terms)o2);
    }
    
    @Override
    public final boolean containsKey(final Object o) {
        if (!(o instanceof List)) {
            return false;
        }
        return super.containsKey((List)o);
    }
    
    @Override
    public final boolean containsValue(final Object o) {
        if (!(o instanceof Terms)) {
            return false;
        }
        return super.containsValue((Terms)o);
    }
    
    @Override
    public final Object get(final Object o) {
        if (!(o instanceof List)) {
            return null;
        }
        return (Terms)super.get((List)o);
    }
    
    @Override
    public final Object getOrDefault(final Object o, final Object defaultValue) {
        if (!(o instanceof List)) {
            return defaultValue;
        }
        // defaultValue is cast to Terms before the lookup, so it must be a Terms or null.
        return (Terms)super.getOrDefault((List)o, (Terms)defaultValue);
    }
}
