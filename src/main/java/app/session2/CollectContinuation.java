/*
 * Keeps the saved value, callback, label and result of ConnectionManager.collect between
 * suspensions. On resume it records the result, sets the top bit of label and re-enters collect
 * with null arguments, passing itself as the continuation.
 */
package app.session2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;

public final class CollectContinuation extends ContinuationImpl {
    public Object saved;
    public Function1 callback;
    public Object result;
    public int label;
    public final ConnectionManager owner;

    public CollectContinuation(ConnectionManager owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= 0x80000000;
        return owner.collect(null, null, this);
    }
}
