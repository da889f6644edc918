/*
 * Holds the state of a suspended BaseUrlResolver.fetchHosts call: the forceRefresh flag, the
 * collected list, the resolver, the latest result and label.
 */
package app.network.dto;

import java.util.ArrayList;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Continuation for {@link BaseUrlResolver#fetchHosts}. */
public final class FetchHostsContinuation extends ContinuationImpl {
    public final BaseUrlResolver outer;
    public boolean forceRefresh;
    public ArrayList collected;
    public BaseUrlResolver resolver;
    public Object result;
    public int label;

    public FetchHostsContinuation(BaseUrlResolver outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of label and re-enters fetchHosts; the false argument is a
        // placeholder, so the resumed call works from these saved fields.
        this.label |= Integer.MIN_VALUE;
        return outer.fetchHosts(false, this);
    }
}
