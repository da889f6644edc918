/*
 * Holds the suspended state of a call into collector.a so that call can be resumed later. When
 * resumed, invokeSuspend stores the incoming result, sets the sign bit of stateBits, and calls
 * collector.a(null, this) again so that method can pick up its saved state from this object.
 */
package app.servers;

import X6.p_2;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FetchContinuation extends ContinuationImpl {
    public p_2 upstream;
    public Object result;
    public int stateBits;
    public final p_2 collector;

    public FetchContinuation(p_2 collector, Continuation completion) {
        super(completion);
        this.collector = collector;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // flag the resumed state before re-entering the suspend function
        this.stateBits |= Integer.MIN_VALUE;
        p_2 collector = this.collector;
        return collector.a(null, this);
    }
}
