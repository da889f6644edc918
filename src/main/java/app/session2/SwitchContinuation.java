/*
 * Saved state for BoostCoordinator.execute: a coordinator, six untyped object slots, a TimedScope,
 * a string, a BillingRequest, two flags, a long and the resume label. invokeSuspend records the
 * result, sets the label's sign bit, and re-enters execute with null and false arguments plus
 * itself.
 */
package app.session2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import app.billing.BillingRequest;

/* Suspend state for BoostCoordinator.execute. */
public final class SwitchContinuation extends ContinuationImpl {
    public Object L$6;
    public TimedScope L$7;
    public String L$8;
    public BillingRequest L$9;
    public boolean Z$0;
    public boolean Z$1;
    public long J$0;
    public Object result;
    public int label;
    public BoostCoordinator L$0;
    public Object L$1;
    public Object L$2;
    public Object L$3;
    public Object L$4;
    public Object L$5;
    public final BoostCoordinator this$0;

    public SwitchContinuation(BoostCoordinator boostCoordinator, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = boostCoordinator;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.execute(null, null, null, false, false, null, null, null, this);
    }
}
