/*
 * Holds the state of a suspended BaseUrlResolver.probeCandidate call: the lock object, the
 * candidate, the previous value, the latest result and label.
 */
package app.network.dto;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Continuation for {@link BaseUrlResolver#probeCandidate}. */
public final class ProbeCandidateContinuation extends ContinuationImpl {
    public final BaseUrlResolver outer;
    public d7.d_2 lock;
    public ApiBaseUrlCandidate candidate;
    public Object previous;
    public Object result;
    public int label;

    public ProbeCandidateContinuation(BaseUrlResolver outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of label and re-enters probeCandidate; the 0L argument is a
        // placeholder, so the resumed call works from these saved fields.
        this.label |= Integer.MIN_VALUE;
        return outer.probeCandidate(0L, this);
    }
}
