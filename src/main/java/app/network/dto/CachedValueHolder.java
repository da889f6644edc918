/*
 * Holds one string in a volatile field, so other threads see each write without locking.
 */
package app.network.dto;

public final class CachedValueHolder {
    public volatile String cachedValue;
}
