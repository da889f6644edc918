/*
 * Saved state for a suspended CheckoutViewModel.confirmEntitlement run, keeping the model and
 * checkout session between suspensions.
 */
package app.session2;

/** Continuation of {@code CheckoutViewModel.confirmEntitlement}. */
public final class SourceContinuation extends B6.ContinuationImpl {
    public final CheckoutViewModel owner;
    public CheckoutViewModel cachedModel;
    public CheckoutSession cachedSession;
    public int stateFlags;
    public Object result;

    public SourceContinuation(CheckoutViewModel owner, B6.ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object resumed) {
        this.result = resumed;
        // Sets the sign bit and re-enters confirmEntitlement with a null first argument, so
        // resumption depends on the cached fields here.
        this.stateFlags |= Integer.MIN_VALUE;
        return owner.confirmEntitlement(null, this);
    }
}
