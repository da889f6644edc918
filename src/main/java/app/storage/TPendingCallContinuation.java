/*
 * Holds the suspended state of ScopeHolder.awaitResult: the owner, the last resume result and the
 * label. On resume it records the result and re-enters awaitResult with itself, passing null as
 * the first argument.
 */
package app.storage;

import app.common.ScopeHolder;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TPendingCallContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ScopeHolder owner;

    public TPendingCallContinuation(ScopeHolder scopeHolder, Continuation continuation) {
        super(continuation);
        this.owner = scopeHolder;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // flags the resumed call for the owner's state machine
        this.label |= Integer.MIN_VALUE;
        return this.owner.awaitResult(null, this);
    }
}
