/*
 * Carries the state of AccountOwner.runWithRetry across suspensions: a timeout in milliseconds,
 * the owner, a RoutingTemplate, a callback, the current item and value, and a U6.g0_2 job.
 * Resuming records the result, sets the top bit of label and calls runWithRetry again with three
 * nulls and itself.
 */
package app.session2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;

public final class RetryContinuation3 extends ContinuationImpl {
    public long timeoutMillis;
    public Object result;
    public int label;
    public AccountOwner savedOwner;
    public RoutingTemplate template;
    public Function1 callback;
    public Object item;
    public Object value;
    public U6.g0_2 job;
    public final AccountOwner owner;

    public RetryContinuation3(AccountOwner owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= 0x80000000;
        return owner.runWithRetry(null, null, null, this);
    }
}
