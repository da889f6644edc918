/*
 * Stores the resumed result in value and calls SuspendRunner.awaitCondition again, passing false,
 * null, null and itself as the last argument.
 */
package app.session2;

import kotlin.jvm.functions.Function0;

public final class CallbackContinuation extends B6.c_2 {

    public Function0 coins;
    public Object value;
    public int helpStrings;
    public final SuspendRunner this$0;

    public CallbackContinuation(SuspendRunner suspendRunner, B6.c_2 continuation) {
        super(continuation);
        this.this$0 = suspendRunner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        // Sets the sign bit of helpStrings and keeps its lower bits, before awaitCondition is
        // entered again.
        this.helpStrings |= Integer.MIN_VALUE;
        return this.this$0.awaitCondition(false, null, null, this);
    }
}
