/*
 * Carries the suspended state of VpnViewModel.applyUpdate: a view model, request and snapshot in
 * L$0 to L$2, plus label and result; invokeSuspend re-enters applyUpdate with this object.
 */
package app.session2;

import app.model.UpdateRequest;
import app.model.UpdateSnapshot;
import coroutines.ContinuationImpl;

public final class ApplyUpdateContinuation extends ContinuationImpl {
    public VpnViewModel L$0;
    public UpdateRequest L$1;
    public UpdateSnapshot L$2;
    public Object result;
    public int label;
    public final VpnViewModel this$0;

    public ApplyUpdateContinuation(VpnViewModel vpnViewModel, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = vpnViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR-ing in Integer.MIN_VALUE sets only the sign bit, so a label of 1 becomes -2147483647
        // and its low bits stay intact.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.applyUpdate(null, this);
    }
}
