/*
 * Continuation frame used when ClientKey.handle suspends. It records the resume value and a state
 * int, then re-enters handle with itself so the call continues from that state.
 */
package app.storage;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadStateContinuation extends ContinuationImpl {
    public Object result;

    public int state;
    public final ClientKey owner;

    public LoadStateContinuation(ClientKey owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Flags the call as resumed before re-entering the suspend function.
        this.state |= Integer.MIN_VALUE;
        // handle gets null for its first argument, with this frame as the continuation.
        return this.owner.handle(null, this);
    }
}
