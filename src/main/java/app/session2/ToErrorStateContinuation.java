/*
 * Suspended state of VpnViewModel.toErrorState, holding the view model and a Throwable; on resume
 * it stores the result, sets label's sign bit and calls toErrorState with null and itself.
 */
package app.session2;

import coroutines.ContinuationImpl;

public final class ToErrorStateContinuation extends ContinuationImpl {
    public VpnViewModel L$0;
    public Throwable L$1;
    public int label;
    public Object result;
    public final VpnViewModel this$0;

    public ToErrorStateContinuation(VpnViewModel vpnViewModel, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = vpnViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.toErrorState(null, this);
    }
}
