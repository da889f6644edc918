/*
 * Saved frame for VipViewModel.refreshPlans, keeping a VipViewModel and two CryptoPaywallAccount
 * values across suspension.
 */
package app.session2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RefreshPlansContinuation extends ContinuationImpl {
    public VipViewModel first;
    public CryptoPaywallAccount second;
    public int stateBits;
    public Object result;
    public CryptoPaywallAccount third;
    public final VipViewModel value;

    public RefreshPlansContinuation(VipViewModel first, ContinuationImpl continuation) {
        super(continuation);
        // The constructor argument named first is stored in value, not in the first field, and
        // refreshPlans is later called on value.
        this.value = first;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.stateBits |= Integer.MIN_VALUE;
        return VipViewModel.refreshPlans(this.value, this);
    }
}
