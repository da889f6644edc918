/*
 * Holds the state of a suspended BaseUrlResolver.resolveBaseUrl call: the lock object, the base
 * URL, the current resolver, the hosts, the latest result and label.
 */
package app.network.dto;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Continuation for {@link BaseUrlResolver#resolveBaseUrl}. */
public final class ResolveBaseUrlContinuation extends ContinuationImpl {
    public final BaseUrlResolver outer;
    public d7.a_2 lock;
    public Object baseUrl;
    public BaseUrlResolver current;
    public Object hosts;
    public Object result;
    public int label;

    public ResolveBaseUrlContinuation(BaseUrlResolver outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of label and re-enters resolveBaseUrl; the null argument is a
        // placeholder, so the resumed call works from these saved fields.
        this.label |= Integer.MIN_VALUE;
        return outer.resolveBaseUrl(null, this);
    }
}
