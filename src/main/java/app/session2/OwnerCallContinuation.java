/*
 * Saved state for a suspended BoostCoordinator.handleCallback run, holding the helper, session and
 * callback between suspensions.
 */
package app.session2;

import kotlin.jvm.functions.Function0;

/** Continuation of {@code BoostCoordinator.handleCallback}. */
public final class OwnerCallContinuation extends B6.ContinuationImpl {
    public final BoostCoordinator owner;
    public BoostCoordinator helper;
    public int stateFlags;
    public Object result;
    public TimedScope session;
    public Function0 callback;

    public OwnerCallContinuation(BoostCoordinator owner, B6.ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object firstResult) {
        this.result = firstResult;
        // Sets the sign bit of stateFlags and re-enters handleCallback with null for all four
        // ordinary arguments, so resumption relies on the fields stored here.
        this.stateFlags |= Integer.MIN_VALUE;
        return owner.handleCallback(null, null, null, null, this);
    }
}
