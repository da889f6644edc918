/*
 * Shared constant sets and a retry delay table, built once when the class loads. getRetryDelays
 * returns the same array instance each time, so any write to its elements is seen by every reader.
 */
package app.session2;

import java.util.Set;

import app.model.ConnectSource;

public abstract class PlayerConstants {
    public static final Set NOTICE_CODES = w6.k.C(new String[]{"N3", "T1"});
    /* Delay steps, doubling up to a cap of 4000. */
    public static final long[] RETRY_DELAYS = {500, 1000, 2000, 4000, 4000, 4000};
    public static final Set ACTIVE_STATES = w6.k.C(new String[]{"connecting", "connected", "reconnecting"});
    public static final Set RECONNECT_SOURCES = w6.k.C(new ConnectSource[]{ConnectSource.OTHER, ConnectSource.PROBE_FAILED, ConnectSource.STALLED, ConnectSource.NETWORK_CHANGED, ConnectSource.AUTO_SWITCH});

    /**
     * Returns the shared array itself rather than a copy.
     */
    public static final long[] getRetryDelays() {
        return RETRY_DELAYS;
    }
}
