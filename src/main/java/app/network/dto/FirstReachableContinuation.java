/*
 * Holds the state of a suspended BaseUrlResolver.firstReachable call: the candidate iterator, the
 * current candidate, the fallback function, the resolver, the latest result and label.
 */
package app.network.dto;

import java.util.Iterator;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function0;

/** Continuation for {@link BaseUrlResolver#firstReachable}. */
public final class FirstReachableContinuation extends ContinuationImpl {
    public final BaseUrlResolver outer;
    public Iterator iterator;
    public ApiBaseUrlCandidate candidate;
    public Function0 fallback;
    public BaseUrlResolver resolver;
    public Object result;
    public int label;

    public FirstReachableContinuation(BaseUrlResolver outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of label and re-enters firstReachable; the two null arguments are
        // placeholders, so the resumed call works from these saved fields.
        this.label |= Integer.MIN_VALUE;
        return outer.firstReachable(null, null, this);
    }
}
