/*
 * Saved locals and resume label for AcceptanceHandoffController.fetch: an object, two strings, a
 * d7.a_2 value and a controller. invokeSuspend records the result, sets the label's sign bit, and
 * calls fetch again with null and itself.
 */
package app.session2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/* Suspend state for AcceptanceHandoffController.fetch. */
public final class FetchContinuation2 extends ContinuationImpl {
    public int label;
    public Object L$0;
    public String L$1;
    public d7.a_2 L$2;
    public String L$3;
    public AcceptanceHandoffController L$4;
    public Object result;
    public final AcceptanceHandoffController this$0;

    public FetchContinuation2(AcceptanceHandoffController acceptanceHandoffController, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = acceptanceHandoffController;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.fetch(null, this);
    }
}
