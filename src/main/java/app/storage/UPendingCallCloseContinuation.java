/*
 * Carries a suspended ClientKey.awaitResult call across a resume, keeping the owning key, the
 * latest resume result and the label. When resumed it saves the result and re-enters awaitResult,
 * passing null and itself.
 */
package app.storage;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class UPendingCallCloseContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ClientKey owner;

    public UPendingCallCloseContinuation(ClientKey clientKey, Continuation continuation) {
        super(continuation);
        this.owner = clientKey;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // flags the resumed call for the owner's state machine
        this.label |= Integer.MIN_VALUE;
        return this.owner.awaitResult(null, this);
    }
}
