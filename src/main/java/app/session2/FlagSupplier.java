/*
 * Zero-argument function that calls u0.d_2.O with its stored flag and u0.P_2.z. Both switch paths
 * make the same call, so kind does not change the result.
 */
package app.session2;

import kotlin.jvm.functions.Function0;

public final class FlagSupplier implements Function0 {
    public final int kind;
    public final boolean flag;

    public FlagSupplier(int n, boolean bl) {
        this.kind = n;
        this.flag = bl;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            default: {
                return u0.d_2.O(this.flag, u0.P_2.z);
            }
            case 0:
        }
        return u0.d_2.O(this.flag, u0.P_2.z);
    }
}
