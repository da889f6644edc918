/*
 * Saved state for AcceptanceHandoffController.retry: an object, a d7.a_2 value, two strings, a
 * controller and the resume label. invokeSuspend records the result, sets the label's sign bit,
 * and calls retry with itself as the only argument.
 */
package app.session2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/* Suspend state for AcceptanceHandoffController.retry. */
public final class RetryContinuation2 extends ContinuationImpl {
    public int label;
    public Object L$0;
    public d7.a_2 L$1;
    public String L$2;
    public String L$3;
    public AcceptanceHandoffController L$4;
    public Object result;
    public final AcceptanceHandoffController this$0;

    public RetryContinuation2(AcceptanceHandoffController acceptanceHandoffController, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = acceptanceHandoffController;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.retry(this);
    }
}
