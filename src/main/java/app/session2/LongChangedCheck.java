/*
 * Suspend predicate that compares an observed long with a threshold fixed at construction and
 * returns true when the two differ.
 */
package app.session2;

import app.update.ResultKt;

/** Predicate on a long value: true when it differs from {@code threshold}. */
public final class LongChangedCheck extends B6.SuspendLambda implements J6.Function2 {
    public final long threshold;

    public long observed;

    public LongChangedCheck(long threshold, z6.Continuation completion) {
        super(2, completion);
        this.threshold = threshold;
    }

    @Override
    public final z6.Continuation create(Object value, z6.Continuation completion) {
        LongChangedCheck sub = new LongChangedCheck(threshold, completion);
        // Accepts any Number. longValue truncates fractions, so 5.9 is observed as 5.
        sub.observed = ((Number) value).longValue();
        return sub;
    }

    @Override
    public final Object invoke(Object stored, Object completion) {
        // invoke unboxes the value and then reboxes it, so create always receives a Long.
        final long value = ((Number) stored).longValue();
        return ((LongChangedCheck)create(Long.valueOf(value), (z6.Continuation)completion))
                .invokeSuspend(v6.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        A6.CoroutineSingletons $COROUTINE_SUSPENDED = A6.CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure($result);
        // Example: with threshold 5, an observed 5 gives false and an observed 6 gives true. The
        // test is strict inequality, not greater-than.
        return this.observed != this.threshold;
    }
}
