/*
 * Wraps a one-argument callback as a no-argument function that always passes one fixed value,
 * picked by caseIndex, and then returns Unit.
 */
package app.session2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class CallbackAdapter implements Function0 {
    /**
     * Cases 0 and 4 send EntryReason values and cases 1 to 3 send Booleans, so the callback given
     * must accept whatever type its index sends.
     */
    public final int caseIndex;
    public final Function1 callback;

    public CallbackAdapter(Function1 callback, int i) {
        this.caseIndex = i;
        this.callback = callback;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.caseIndex) {
            case 0:
                this.callback.invoke(EntryReason.TRAFFIC_EXHAUSTED);
                return Unit.INSTANCE;
            case 1:
                this.callback.invoke(Boolean.FALSE);
                return Unit.INSTANCE;
            case 2:
                this.callback.invoke(Boolean.TRUE);
                return Unit.INSTANCE;
            case 3:
                this.callback.invoke(Boolean.FALSE);
                return Unit.INSTANCE;
            case 4:
                this.callback.invoke(EntryReason.DEFAULT);
                return Unit.INSTANCE;
            // Any index outside 0 to 4 behaves like case 4 and sends EntryReason.DEFAULT.
            default:
                this.callback.invoke(EntryReason.DEFAULT);
                return Unit.INSTANCE;
        }
    }
}
