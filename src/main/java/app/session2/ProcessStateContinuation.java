/*
 * Saves the controller and Profile across suspensions of TunnelController.rememberProfile. On
 * resume it stores the result, sets the top bit of label and calls the static rememberProfile with
 * its owner, a null profile and itself as the continuation.
 */
package app.session2;

import app.model.Profile;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProcessStateContinuation extends ContinuationImpl {
    public TunnelController savedController;
    public Profile profile;
    public Object result;
    public int label;
    public final TunnelController owner;

    public ProcessStateContinuation(TunnelController owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        TunnelController owner;
        this.result = result;
        label |= 0x80000000;
        owner = this.owner;
        return TunnelController.rememberProfile(owner, null, this);
    }
}
