/*
 * Continuation for a suspended ClientKey.handle call. It stores the resume value, flags its state
 * and hands itself back to handle to continue the call.
 */
package app.storage;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SaveStateContinuation extends ContinuationImpl {
    public Object result;

    public int state;
    public final ClientKey owner;

    public SaveStateContinuation(ClientKey owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Flags the call as resumed before re-entering the suspend function.
        this.state |= Integer.MIN_VALUE;
        // handle is re-entered with null and with this frame as its continuation.
        return this.owner.handle(null, this);
    }
}
