/*
 * Keeps QuotaCache.checkQuota's locals (key, state, the d_2 in mutex, startTime, deadline) across
 * a suspension; on resume, invokeSuspend stores the result, sets labelBits' sign bit and re-enters
 * checkQuota with itself.
 */
package app.session2;

import d7.d_2;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CheckQuotaContinuation extends ContinuationImpl {
    public String key;
    public Object state;
    public d_2 mutex;
    public long startTime;
    public int labelBits;
    public Object result;
    public long deadline;
    public final QuotaCache host;

    public CheckQuotaContinuation(QuotaCache cache, ContinuationImpl continuation) {
        super(continuation);
        this.host = cache;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.labelBits |= Integer.MIN_VALUE;
        return this.host.checkQuota(this);
    }
}
