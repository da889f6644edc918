/*
 * Pairs a request session snapshot with a timestamp in milliseconds, both fixed at construction;
 * the constructor takes the time first.
 */
package app.session2;

import app.network.dto.RequestSessionSnapshot;

public final class TimedScope {
    public final RequestSessionSnapshot scope;
    public final long timestampMillis;

    public TimedScope(long j, RequestSessionSnapshot requestSessionSnapshot) {
        this.scope = requestSessionSnapshot;
        this.timestampMillis = j;
    }
}
