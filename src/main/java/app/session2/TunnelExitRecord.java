/*
 * An immutable value holding a pid, a reason, an importance and a millisecond timestamp, with
 * equality that compares each field, a hash combined from all four fields and a toString that
 * labels each field.
 */
package app.session2;

import app.util.HashCombiner;
import app.vpn.control.LocaleStrings;

public final class TunnelExitRecord {

    public final int pid;
    public final long timestampMillis;
    public final int reason;
    public final int importance;

    /**
     * The constructor takes pid, reason, importance, then timestamp, which is not the order of the
     * fields or of toString.
     */
    public TunnelExitRecord(int pid, int reason, int importance, long timestampMillis) {
        super();
        this.pid = pid;
        this.timestampMillis = timestampMillis;
        this.reason = reason;
        this.importance = importance;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof TunnelExitRecord)) {
            return false;
        }
        TunnelExitRecord other = (TunnelExitRecord) object;
        if (this.pid != other.pid) {
            return false;
        }
        if (this.timestampMillis != other.timestampMillis) {
            return false;
        }
        if (this.reason != other.reason) {
            return false;
        }
        return this.importance == other.importance;
    }

    @Override
    public final int hashCode() {
        // Combines pid times 31 with timestampMillis, then reason, through HashCombiner, and adds
        // importance last; it uses exactly the four fields that equals compares, so equal records
        // get equal hashes.
        int mixed = HashCombiner.mixLong(Integer.hashCode(this.pid) * 31, 31, this.timestampMillis);
        int combined = HashCombiner.mixInt(this.reason, mixed, 31);
        return Integer.hashCode(this.importance) + combined;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("TunnelExitRecord(pid=");
        stringBuilder.append(this.pid);
        stringBuilder.append(", timestampMillis=");
        stringBuilder.append(this.timestampMillis);
        stringBuilder.append(", reason=");
        stringBuilder.append(this.reason);
        stringBuilder.append(", importance=");
        // The last field and the closing parenthesis go to LocaleStrings.finish together with the
        // builder, and its return value is the result.
        return LocaleStrings.finish(this.importance, ")", stringBuilder);
    }
}
