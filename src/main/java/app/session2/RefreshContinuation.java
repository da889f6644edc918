/*
 * Saved state for a suspended TunnelController.handleDeviceLimit run, holding the controller,
 * helper and session between suspensions.
 */
package app.session2;

/** Continuation of {@code TunnelController.handleDeviceLimit}. */
public final class RefreshContinuation extends B6.ContinuationImpl {
    public final TunnelController owner;
    public TunnelController viewModel;
    public BoostCoordinator helper;
    public int stateFlags;
    public Object result;
    public BoostSession session;

    public RefreshContinuation(TunnelController owner, B6.ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object resumed) {
        this.result = resumed;
        this.stateFlags |= Integer.MIN_VALUE;
        // handleDeviceLimit is static, so the owner is passed explicitly alongside this
        // continuation after the sign bit is set.
        return TunnelController.handleDeviceLimit(owner, this);
    }
}
