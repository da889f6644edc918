/*
 * Event marker holding an epoch-millisecond deadline, with equality, hash and text all derived
 * from that single long.
 */
package app.session2;

public final class VerboseStarted implements EventMarker {
    public final long untilEpochMillis;

    public VerboseStarted(long j) {
        this.untilEpochMillis = j;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof VerboseStarted) && this.untilEpochMillis == ((VerboseStarted) obj).untilEpochMillis;
    }

    @Override
    public final int hashCode() {
        // Equal deadlines always give equal hashes, consistent with equals.
        return Long.hashCode(this.untilEpochMillis);
    }

    @Override
    public final String toString() {
        return "VerboseStarted(untilEpochMillis=" + this.untilEpochMillis + ")";
    }
}
