/*
 * Stores the incoming result in data, sets the sign bit of helpStrings and calls
 * SuspendRunner.runCatchingWithFallback again with false, null, null and itself; loginStrings,
 * callback and canPurchase are not written here.
 */
package app.session2;

public final class StateContinuation extends B6.c_2 {

    public Object loginStrings;
    public J6.b_2 callback;
    public boolean canPurchase;
    public Object data;
    public int helpStrings;
    public final SuspendRunner this$0;

    public StateContinuation(SuspendRunner suspendRunner, B6.c_2 continuation) {
        super(continuation);
        this.this$0 = suspendRunner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.data = obj;
        this.helpStrings |= Integer.MIN_VALUE;
        return this.this$0.runCatchingWithFallback(false, null, null, this);
    }
}
