/*
 * Keeps QuotaCache.getGrowthStatus's locals (cache, the d_2 in mutex, key) across a suspension; on
 * resume, invokeSuspend records the result, sets labelBits' sign bit and re-enters getGrowthStatus
 * with itself.
 */
package app.session2;

import d7.d_2;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class GrowthStatusContinuation extends ContinuationImpl {
    public QuotaCache cache;
    public d_2 mutex;
    public String key;
    public Object result;
    public int labelBits;
    public final QuotaCache host;

    public GrowthStatusContinuation(QuotaCache cache, Continuation continuation) {
        super(continuation);
        this.host = cache;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.labelBits |= Integer.MIN_VALUE;
        return this.host.getGrowthStatus(this);
    }
}
