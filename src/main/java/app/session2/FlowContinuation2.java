package app.session2;

import kotlinx.coroutines.sync.Mutex;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Saved frame for getGrowthStatus; the Mutex and key are kept while suspended.
 */
public final class FlowContinuation2 extends ContinuationImpl {
    public ForegroundMonitor monitor;
    public Object result;
    public int stateBits;
    public final ForegroundMonitor owner;
    public Mutex flow;
    public String key;

    public FlowContinuation2(ForegroundMonitor owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // The sign bit tells getGrowthStatus to resume from this frame.
        this.stateBits |= Integer.MIN_VALUE;
        return this.owner.getGrowthStatus(this);
    }
}
