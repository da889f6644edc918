/*
 * Comparator whose kind selects the sort key, compared in both cases through
 * FileExecutorKt.nullsFirstCompare. Kind 0 compares the u field of each v6.m_2 as a String; any
 * other kind compares TunnelExit.timestampMillis.
 */
package app.session2;

import app.update.FileExecutorKt;
import java.util.Comparator;

public final class OrderComparator implements Comparator {
    public final int kind;

    public OrderComparator(int n) {
        this.kind = n;
    }

    @Override
    public final int compare(Object object, Object object2) {
        switch (this.kind) {
            default: {
                TunnelExit tunnelExit = (TunnelExit)object;
                TunnelExit tunnelExit2 = (TunnelExit)object2;
                return FileExecutorKt.nullsFirstCompare(tunnelExit.timestampMillis, tunnelExit2.timestampMillis);
            }
            case 0:
        }
        // The u field must be a String or null, or the cast below throws.
        v6.m_2 pair = (v6.m_2)object;
        v6.m_2 pair2 = (v6.m_2)object2;
        return FileExecutorKt.nullsFirstCompare((String)pair.u, (String)pair2.u);
    }
}
