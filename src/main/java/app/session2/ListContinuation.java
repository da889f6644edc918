/*
 * Saved frame for ReachabilityProbe.probeAll, which keeps three List fields, a Function1, a long,
 * two ints and a ReachabilityProbe while the method is suspended.
 */
package app.session2;

import java.util.List;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;

public final class ListContinuation extends ContinuationImpl {
    public Object result;
    public final ReachabilityProbe owner;
    public List indexI;
    public List indexJ;
    public Function1 value;
    public int stateBits;
    public long cont;
    public ReachabilityProbe list;
    public int flow;
    public int key;
    public List first;

    public ListContinuation(ReachabilityProbe owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // probeAll is re-entered with null, 0 and null for its own arguments, so these fields are
        // the only state carried back into it.
        this.stateBits |= Integer.MIN_VALUE;
        return this.owner.probeAll(null, 0, null, this);
    }
}
