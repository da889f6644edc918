/*
 * Saved state for a suspended BoostCoordinator.resumeWithOwner run, keeping the block, flow and
 * results between suspensions.
 */
package app.session2;

/** Continuation of {@code BoostCoordinator.resumeWithOwner}. */
public final class OwnerContinuation extends B6.ContinuationImpl {
    public final BoostCoordinator owner;
    public J6.b_2 block;
    public int stateFlags;
    public d7.d_2 flow;
    public Object result;
    public Object suspendResult;

    public OwnerContinuation(BoostCoordinator owner, B6.ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object firstResult) {
        suspendResult = firstResult;
        // The resumed value goes to suspendResult, not result. The sign bit on stateFlags is set
        // before re-entering resumeWithOwner with a null first argument.
        stateFlags |= Integer.MIN_VALUE;
        return owner.resumeWithOwner(null, this);
    }
}
