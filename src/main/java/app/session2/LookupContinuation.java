/*
 * Coroutine frame for TunnelController.clearRecentError, with a controller slot and a key slot
 * besides the resume value and label. On resume it calls the static clearRecentError with the
 * owner given at construction, a null key argument and this frame.
 */
package app.session2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LookupContinuation extends ContinuationImpl {
    public TunnelController controller;
    public String key;
    public Object result;
    public int resumeLabel;
    public final TunnelController owner;

    public LookupContinuation(TunnelController tunnelController, ContinuationImpl continuation) {
        super(continuation);
        this.owner = tunnelController;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.resumeLabel |= Integer.MIN_VALUE;
        return TunnelController.clearRecentError(this.owner, null, this);
    }
}
