/*
 * Suspended state of TunnelController.maybePromptAutoSelect, holding a flag, the controller and an
 * AutoSelectCandidate; on resume it stores the result, sets label's sign bit and calls
 * maybePromptAutoSelect with null, false and itself.
 */
package app.session2;

import coroutines.ContinuationImpl;

public final class PromptAutoSelectContinuation extends ContinuationImpl {
    public boolean Z$0;
    public TunnelController L$0;
    public AutoSelectCandidate L$1;
    public int label;
    public Object result;
    public final TunnelController this$0;

    public PromptAutoSelectContinuation(TunnelController controller, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = controller;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.maybePromptAutoSelect(null, false, this);
    }
}
