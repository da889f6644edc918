/*
 * Saved frame for AppLanguageStore.resolveLanguageTag; it carries the resumed result and the state
 * bits.
 */
package app.session2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResultContinuation extends ContinuationImpl {
    public Object result;
    public int stateBits;
    public final AppLanguageStore outer;

    public ResultContinuation(AppLanguageStore outer, ContinuationImpl continuation) {
        super(continuation);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.stateBits |= Integer.MIN_VALUE;
        // resolveLanguageTag takes only this frame, so no other arguments are passed again on
        // resumption.
        return this.outer.resolveLanguageTag(this);
    }
}
