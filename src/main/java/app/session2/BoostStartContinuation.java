/*
 * Holds the suspended state of BoostCoordinator.startBoost: a flag in Z$0, and the coordinator, a
 * String and a BoostSession in L$0 to L$2. invokeSuspend stores the result, sets label's sign bit
 * and calls the static startBoost with the coordinator, two nulls and this object.
 */
package app.session2;

import coroutines.ContinuationImpl;

public final class BoostStartContinuation extends ContinuationImpl {
    public boolean Z$0;
    public BoostCoordinator L$0;
    public String L$1;
    public BoostSession L$2;
    public int label;
    public Object result;
    public final BoostCoordinator this$0;

    public BoostStartContinuation(BoostCoordinator boostCoordinator, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = boostCoordinator;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return BoostCoordinator.startBoost(this.this$0, null, null, this);
    }
}
