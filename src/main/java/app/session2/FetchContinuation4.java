/*
 * Carries resumable state for VpnViewModel.resolveError, with a snapshot and spilled slots;
 * invokeSuspend records the resumed value in result, sets the top bit of label and calls
 * resolveError again with two null arguments and this object as continuation.
 */
package app.session2;

import app.network.dto.RequestSessionSnapshot;
import B6.ContinuationImpl;

public final class FetchContinuation4 extends ContinuationImpl {

    public final VpnViewModel viewModel;

    public RequestSessionSnapshot snapshot;
    public VpnViewModel spilledViewModel;
    public Object spilled1;
    public Object result;
    public int label;

    public FetchContinuation4(VpnViewModel vpnViewModel, ContinuationImpl continuation) {
        super(continuation);
        this.viewModel = vpnViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.viewModel.resolveError(null, null, this);
    }
}
