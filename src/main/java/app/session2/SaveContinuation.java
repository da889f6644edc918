/*
 * Saved state for a suspended TunnelController.switchToReachableRoute run. It carries the route
 * request, messages, cached ids and the force and quiet flags between suspensions.
 */
package app.session2;

import app.session2.ConnectLadder;

/** Continuation of {@code TunnelController.switchToReachableRoute}. */
public final class SaveContinuation extends B6.ContinuationImpl {
    public TunnelController viewModel;
    public ConnectLadder editState;
    public String key;
    public GroupedServer request;
    public String title;
    public String message;
    public ServerIdSet cache;
    public boolean force;
    public boolean quiet;
    public int stateFlags;
    public Object result;
    public final TunnelController ownerRef;

    public SaveContinuation(TunnelController owner, B6.ContinuationImpl completion) {
        super(completion);
        this.ownerRef = owner;
    }

    @Override
    public final Object invokeSuspend(Object resumed) {
        this.result = resumed;
        this.stateFlags |= Integer.MIN_VALUE;
        // Re-enters with null for five references and false for both flags, so the real values
        // must come from the fields stored on this continuation.
        return ownerRef.switchToReachableRoute(
                null, null, null, null, null, false, false, this);
    }
}
