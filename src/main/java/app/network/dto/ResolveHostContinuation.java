/*
 * Holds the state of a suspended BaseUrlResolver.resolveHost call: the host, the fallback, the
 * mismatch and entry values, the resolver, the latest result and label.
 */
package app.network.dto;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Continuation for {@link BaseUrlResolver#resolveHost}. */
public final class ResolveHostContinuation extends ContinuationImpl {
    public final BaseUrlResolver outer;
    public String host;
    public Object fallback;
    public Object mismatch;
    public Object entry;
    public BaseUrlResolver resolver;
    public Object result;
    public int label;

    public ResolveHostContinuation(BaseUrlResolver outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of label and re-enters resolveHost; the three null arguments are
        // placeholders, so the resumed call works from these saved fields.
        this.label |= Integer.MIN_VALUE;
        return outer.resolveHost(null, null, null, this);
    }
}
