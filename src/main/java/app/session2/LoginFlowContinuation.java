/*
 * Coroutine frame for RetryingSender.sendWithRetry, with slots for a ReconnectPolicy and a
 * TrafficSyncState plus the resume value and label. Resuming it calls sendWithRetry again, with
 * both ordinary arguments null and this frame.
 */
package app.session2;

import app.main.RetryingSender;
import app.model.TrafficSyncState;
import app.reconnect.ReconnectPolicy;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoginFlowContinuation extends ContinuationImpl {
    public ReconnectPolicy pipeline;
    public TrafficSyncState source;
    public Object result;
    public int resumeLabel;

    public LoginFlowContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.resumeLabel |= Integer.MIN_VALUE;
        return RetryingSender.sendWithRetry(null, null, this);
    }
}
