/*
 * Packs two non-negative ints into one long, with start in the high 32 bits and end in the low 32
 * bits. It can also clamp a packed pair to a given length.
 */
package app.vpn;

import helpers.RangesKt;
import textrange.SelectionRange;

public abstract class RangeUtils {
    public static final long coerceRange(int i, long j) {
        int defaultRange = SelectionRange.DEFAULT;
        int start = RangesKt.coerceIn((int) (j >> 32), 0, i);
        int end = RangesKt.coerceIn((int) (j & 4294967295L), 0, i);
        // Returns j unchanged when neither half needed clamping. For example, i=5 with start 3 and
        // end 9 clamps end to 5 and repacks the pair as (3, 5).
        return (start == ((int) (j >> 32)) && end == ((int) (j & 4294967295L))) ? j : RangeUtils.packRange(start, end);
    }

    public static final long packRange(int i, int i2) {
        if (i < 0) {
            throw new IllegalArgumentException(("start cannot be negative. [start: " + i + ", end: " + i2 + ']').toString());
        }
        if (i2 < 0) {
            throw new IllegalArgumentException(("end cannot be negative. [start: " + i + ", end: " + i2 + ']').toString());
        }
        int defaultRange = SelectionRange.DEFAULT;
        // start in the high 32 bits, end in the low 32 bits
        return (((long) i) << 32) | (((long) i2) & 4294967295L);
    }
}
