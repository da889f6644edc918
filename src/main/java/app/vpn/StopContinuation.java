/*
 * Stores the state of a suspended Analytics.awaitStop call, with fields for two Function0 values
 * and two ints.
 */
package app.vpn;

import continuations.Continuation;
import session.Analytics;

import kotlin.jvm.functions.Function0;

public final class StopContinuation extends Continuation {
    public Analytics L$0;
    public Function0 L$1;
    public Function0 L$2;
    public int I$0;
    public int I$1;
    public int label;
    public Object result;
    public final Analytics this$0;

    public StopContinuation(Analytics analytics, Continuation continuation) {
        super(continuation);
        this.this$0 = analytics;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // Saves the result, sets the sign bit of label, and calls awaitStop again with null
        // arguments and this object as its continuation.
        return this.this$0.awaitStop(null, null, this);
    }
}
