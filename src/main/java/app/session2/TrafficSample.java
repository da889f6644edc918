/*
 * Immutable pair of a start time and a byte count, with value equality over both fields.
 */
package app.session2;

import app.vpn.control.LocaleStrings;

public final class TrafficSample {
    public final long bytes;
    public final long startsAt;

    /**
     * The constructor takes the start time first, the reverse of the field order.
     */
    public TrafficSample(long startsAt, long bytes) {
        this.startsAt = startsAt;
        this.bytes = bytes;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TrafficSample)) {
            return false;
        }
        TrafficSample trafficSample = (TrafficSample) obj;
        return this.startsAt == trafficSample.startsAt && this.bytes == trafficSample.bytes;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Example with startsAt 1 and bytes 2: Long.hashCode gives 1 and 2, so the hash is 2 + 1 *
        // 31 = 33. It uses the same two fields as equals, so equal samples always get equal
        // hashes.
        return Long.hashCode(this.bytes) + (Long.hashCode(this.startsAt) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        StringBuilder sb = new StringBuilder("TrafficSample(startsAt=");
        sb.append(this.startsAt);
        sb.append(", bytes=");
        // LocaleStrings.finish receives bytes, the closing parenthesis and the builder, and
        // completes the text.
        return LocaleStrings.finish(this.bytes, ")", sb);
    }
}
