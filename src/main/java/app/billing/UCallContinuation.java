package app.billing;

import app.session2.ConnectionAdapter;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Suspension state of {@link ConnectionAdapter#connect}. */
public final class UCallContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final ConnectionAdapter this$0;

    public UCallContinuation(ConnectionAdapter connectionAdapter, Continuation continuation) {
        super(continuation);
        this.this$0 = connectionAdapter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks a resumption, so connect reuses this object and its stored
        // result.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.connect(null, this);
    }
}
