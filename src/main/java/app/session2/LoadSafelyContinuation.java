/*
 * Resumes QuotaCache.loadSafely: invokeSuspend stores the result, sets labelBits' sign bit and
 * calls the static loadSafely with host and itself. A COROUTINE_SUSPENDED marker passes through
 * unchanged; any other value is wrapped in a kotlin.Result before returning.
 */
package app.session2;

import kotlin.Result;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadSafelyContinuation extends ContinuationImpl {
    public Object result;
    public int labelBits;
    public final QuotaCache host;

    public LoadSafelyContinuation(QuotaCache cache, ContinuationImpl continuation) {
        super(continuation);
        this.host = cache;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.labelBits |= Integer.MIN_VALUE;
        Object suspendResult = QuotaCache.loadSafely(this.host, this);
        if (suspendResult == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return suspendResult;
        }
        return new Result(suspendResult);
    }
}
