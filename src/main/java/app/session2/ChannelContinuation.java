/*
 * Saved frame for ForegroundMonitor.refreshEntry, keeping the name, timeout, Mutex, Function1 and
 * a value across suspension.
 */
package app.session2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;

public final class ChannelContinuation extends ContinuationImpl {
    public ForegroundMonitor owner;
    public int stateBits;
    public String name;
    public long timeout;
    public kotlinx.coroutines.sync.Mutex channel;
    public Object result;
    public Function1 flow;
    public Object value;
    public final ForegroundMonitor outer;

    public ChannelContinuation(ForegroundMonitor outer, ContinuationImpl continuation) {
        super(continuation);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // After the sign bit is set, refreshEntry is re-entered with null, 0L, null and null for
        // its own arguments, leaving this frame as the only source of state.
        this.stateBits |= Integer.MIN_VALUE;
        return this.outer.refreshEntry(null, 0L, null, null, this);
    }
}
