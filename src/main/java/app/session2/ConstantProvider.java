/*
 * Function0 whose invoke returns null for every kind; the two shared instances differ only in the
 * kind they store.
 */
package app.session2;

import kotlin.jvm.functions.Function0;

public final class ConstantProvider implements Function0 {

    /**
     * Kind 0 and kind 1 both reach a return of null, so either instance yields the same result.
     */
    public static final ConstantProvider zeroProvider = new ConstantProvider(0);
    public static final ConstantProvider emptyProvider = new ConstantProvider(1);

    public final int kind;

    public ConstantProvider(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {

        switch (kind) {
            case 0: return null;
            default: return null;
        }
    }
}
