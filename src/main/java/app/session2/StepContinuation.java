/*
 * Saved frame for ReferralViewModel2.loadReferralStatus, keeping a ReferralViewModel2 and a
 * ReferralUiState across suspension.
 */
package app.session2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StepContinuation extends ContinuationImpl {
    public Object result;
    public ReferralViewModel2 owner;
    public int stateBits;
    public final ReferralViewModel2 outer;
    public ReferralUiState value;

    public StepContinuation(ReferralViewModel2 outer, ContinuationImpl continuation) {
        super(continuation);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.stateBits |= Integer.MIN_VALUE;
        // loadReferralStatus is re-entered on outer with this frame after the sign bit marks the
        // call as resumed.
        return this.outer.loadReferralStatus(this);
    }
}
