/*
 * Remembers the last network type and its detail together with the time they were stored. It
 * reports the type only while it is younger than five minutes, with the time read through an
 * injectable clock.
 */
package app.session2;

import java.util.Set;

import kotlin.jvm.functions.Function0;

public final class NetworkTypeCache {
    public static final Set NETWORK_TYPES = w6.k.C(new String[]{"WiFi", "Cellular", "Ethernet", "Other"});
    public String cachedNetwork;
    public String cachedDetail;
    public long cachedAtMillis;
    public int cacheMisses;
    public String lastSource;
    public final int maxMisses;
    /**
     * 300000 ms is five minutes.
     */
    public final long ttlMillis;
    public final Function0 clock;

    public NetworkTypeCache() {
        Function0 function0 = CurrentTimeMillisFunction.CURRENT_TIME;
        this.maxMisses = 3;
        this.ttlMillis = 300000L;
        this.clock = function0;
    }

    public final String getFreshNetwork() {
        String str = this.cachedNetwork;
        // The age check is strict. Stored at 1000 with the clock at 301000, the age is exactly
        // 300000 and the type is still returned; at 301001 the result is null.
        if (str == null || ((Number) this.clock.invoke()).longValue() - this.cachedAtMillis > this.ttlMillis) {
            return null;
        }
        return str;
    }

    /**
     * cachedAtMillis keeps its old value, but a null network already makes getFreshNetwork return
     * null.
     */
    public final void reset() {
        this.cachedNetwork = null;
        this.cachedDetail = null;
        this.cacheMisses = 0;
    }

    public final void store(String str, String str2) {
        // str must not be null. The miss count restarts only when the type changes, so storing the
        // same type again keeps the count.
        if (!str.equals(this.cachedNetwork)) {
            this.cacheMisses = 0;
        }
        this.cachedNetwork = str;
        this.cachedDetail = str2;
        this.cachedAtMillis = ((Number) this.clock.invoke()).longValue();
    }

    public static void store$default(NetworkTypeCache networkTypeCache, String str) {
        networkTypeCache.store(str, null);
    }
}
